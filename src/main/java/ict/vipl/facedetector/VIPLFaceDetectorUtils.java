/*
 * Binds Java calls to a native face detector; the library loads when the class initializes, and
 * all detection work happens in native code.
 */
package ict.vipl.facedetector;

public class VIPLFaceDetectorUtils {
    static
    {
        // If the library is absent, the first use of this class throws UnsatisfiedLinkError.
        System.loadLibrary("FaceDetectorUtils");
    }

    public native  boolean InitFaceDetector(String modelLocation);
    public native  boolean SetMinFace(int faceSize);
    public native  boolean SetScoreThresh(float thresh1, float thresh2, float thresh3);
    public native  boolean SetImagePyramidScaleFactor(float scale);
    public native  boolean ReleaseFaceDetector();
    //outFormat: Pt(x,y):0 Rtgn(Lx,Ly,Rx,Ry):1
    public native  int[] FaceDetect(byte[] imageData, int width, int height, int[] faceBuffer);
}
