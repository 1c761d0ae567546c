// Stand-in for org.opencv.android.OpenCVLoader, the Android glue of OpenCV (not served): loads the
// served Java OpenCV (org.openpnp:opencv) and its native library for this machine.
package org.opencv.android;

public class OpenCVLoader {

    /** Loads OpenCV's native library; true when it is loaded. */
    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }
}
