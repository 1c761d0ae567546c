// Stand-in for org.opencv.android.Utils, the Android glue of OpenCV (not served): copies a Bitmap
// into a Mat of the served Java OpenCV (org.openpnp:opencv).
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

    /** Makes mat a CV_8UC4 Mat of the bitmap's size holding its pixels as R, G, B, A bytes. */
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] argb = new int[w * h];
        // getPixels un-premultiplies alpha; OpenCV's bitmapToMat copies premultiplied bytes.
        bmp.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] rgba = new byte[w * h * 4];
        for (int i = 0; i < argb.length; i++) {
            rgba[4 * i] = (byte) (argb[i] >> 16);
            rgba[4 * i + 1] = (byte) (argb[i] >> 8);
            rgba[4 * i + 2] = (byte) argb[i];
            rgba[4 * i + 3] = (byte) (argb[i] >>> 24);
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }
}
