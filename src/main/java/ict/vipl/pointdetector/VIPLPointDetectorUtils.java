/*
 * Binds Java calls to a native facial point detector whose library loads at class initialization;
 * PointDetect takes a face box and returns point coordinates as ints.
 */
package ict.vipl.pointdetector;

public class VIPLPointDetectorUtils {
    static
    {
        System.loadLibrary("PointDetectorUtils");
    }

    public native   boolean InitPointDetector(String modelLocation);
    public native   boolean ReleasePointDetector();
    //inFormat: Y:0 BGR:1 BGRA:2
    public native int[] PointDetect(byte[] imageData, int width, int height, int inFormat, int[] faceBox);
    // outFormat: [Pt_L_NoseHoleCenter(x,y), Pt_R_NoseHoleCenter, MouthLeftCorner, MouthRightCorner]
}
