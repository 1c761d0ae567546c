// Stand-in for com.seeta.sdk.ImageDataFormatUtils of the SeetaFace6 Android SDK (not served).
package com.seeta.sdk;

public class ImageDataFormatUtils {

    /**
     * Turns the bytes of an ARGB_8888 Bitmap as copyPixelsToBuffer lays them out (R, G, B, A a pixel)
     * into B, G, R bytes, the order SeetaImageData holds.
     */
    public static byte[] ARGBToBGR(byte[] rgba, int width, int height) {
        byte[] bgr = new byte[width * height * 3];
        for (int i = 0, j = 0; j < bgr.length; i += 4, j += 3) {
            bgr[j] = rgba[i + 2];
            bgr[j + 1] = rgba[i + 1];
            bgr[j + 2] = rgba[i];
        }
        return bgr;
    }
}
