// Stand-in for com.seeta.sdk.SeetaImageData of the SeetaFace6 Android SDK (not served): an image
// the stand-in engines read, row by row, channels bytes a pixel (3 = B, G, R as FaceUtil gives it).
package com.seeta.sdk;

public class SeetaImageData {
    public byte[] data;
    public int width;
    public int height;
    public int channels;

    public SeetaImageData(int width, int height, int channels) {
        this.width = width;
        this.height = height;
        this.channels = channels;
    }

    /** Grey value 0..255 of pixel (x, y): (299 R + 587 G + 114 B) / 1000. */
    int gray(int x, int y) {
        int i = (y * width + x) * channels;
        return (114 * (data[i] & 0xff) + 587 * (data[i + 1] & 0xff) + 299 * (data[i + 2] & 0xff)) / 1000;
    }
}
