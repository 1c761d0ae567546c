// Stand-in for the native part of android.graphics.YuvImage, which Robolectric lacks: a shadow
// doing compressToJpeg for NV21 frames (NV21 -> ARGB pixels -> JPEG through Bitmap.compress).
// The real constructor and getters run; registered by robolectric.properties (shadows=).
package standin;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(YuvImage.class)
public class ShadowYuvImage {
    @RealObject
    private YuvImage real;

    /**
     * Compresses the rectangle of an NV21 image (full-range BT.601, as JPEG's YCbCr) to JPEG;
     * false for another format or a rectangle outside the image.
     */
    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
        int w = real.getWidth(), h = real.getHeight();
        // Gives false for YUY2 or a rectangle outside the image; the real YuvImage encodes YUY2
        // and throws IllegalArgumentException for such a rectangle.
        if (real.getYuvFormat() != ImageFormat.NV21 || rect.left < 0 || rect.top < 0
                || rect.right > w || rect.bottom > h || rect.isEmpty()) {
            return false;
        }
        byte[] d = real.getYuvData();
        int[] strides = real.getStrides();
        int rw = rect.width(), rh = rect.height();
        int[] argb = new int[rw * rh];
        for (int y = 0; y < rh; y++) {
            for (int x = 0; x < rw; x++) {
                int sx = rect.left + x, sy = rect.top + y;
                int lum = d[sy * strides[0] + sx] & 0xff;
                int c = strides[0] * h + (sy / 2) * strides[1] + (sx & ~1);
                int v = (d[c] & 0xff) - 128, u = (d[c + 1] & 0xff) - 128;
                argb[y * rw + x] = 0xff000000 | clamp(lum + 1.402 * v) << 16
                        | clamp(lum - 0.344136 * u - 0.714136 * v) << 8 | clamp(lum + 1.772 * u);
            }
        }
        return Bitmap.createBitmap(argb, rw, rh, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(double c) {
        return (int) Math.max(0, Math.min(255, Math.round(c)));
    }
}
