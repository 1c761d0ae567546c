// Stand-in for com.seeta.sdk.SeetaRect of the SeetaFace6 Android SDK (not served): a face box in pixels.
package com.seeta.sdk;

public class SeetaRect {
    public int x;
    public int y;
    public int width;
    public int height;

    public SeetaRect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
