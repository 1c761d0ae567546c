// Stand-in for com.seeta.sdk.FaceLandmarker of the SeetaFace6 Android SDK (not served). No model:
// the five points are placed in proportion to the face box (x, y, w, h) it is given:
//   0 left eye     (x + 0.30 w, y + 0.35 h)      1 right eye          (x + 0.70 w, y + 0.35 h)
//   2 nose tip     (x + 0.50 w, y + 0.60 h)
//   3 mouth left   (x + 0.35 w, y + 0.80 h)      4 mouth right corner (x + 0.65 w, y + 0.80 h)
// "Left" is the image's left. A frame that should show open eyes draws dark pupils on these eye
// points (see FaceEyeStateDetector). mark fills the points of the array it gets, which the caller
// allocates; a null element fails as writing into it would.
package com.seeta.sdk;

public class FaceLandmarker {
    static final double[][] LAYOUT = {
            {0.30, 0.35}, {0.70, 0.35}, {0.50, 0.60}, {0.35, 0.80}, {0.65, 0.80}};

    public FaceLandmarker(SeetaModelSetting setting) {
        if (setting.model.length == 0) {
            throw new IllegalArgumentException("no model file");
        }
    }

    public void mark(SeetaImageData image, SeetaRect face, SeetaPointF[] points) {
        for (int i = 0; i < points.length && i < LAYOUT.length; i++) {
            points[i].x = face.x + LAYOUT[i][0] * face.width;
            points[i].y = face.y + LAYOUT[i][1] * face.height;
        }
    }
}
