// Stand-in for com.seeta.sdk.FaceEyeStateDetector of the SeetaFace6 Android SDK (not served). No
// model: an eye is "open" when a dark pupil sits on its landmark, "close" otherwise.
//
// Rule: r = max(2, round(0.1 x distance between the two eye points)); the eye is open when at
// least half of the pixels in the square [point - r, point + r] have grey < 64, else closed.
// With FaceLandmarker's layout the eye distance is 0.4 x face width, so a dark disc of radius
// 0.07 x face width centred on each eye point reads open; plain skin there reads closed.
package com.seeta.sdk;

public class FaceEyeStateDetector {
    static final int DARK = 64;

    public FaceEyeStateDetector(String modelPath) {
        if (modelPath == null) {
            throw new IllegalArgumentException("no model file");
        }
    }

    public void Detect(SeetaImageData image, SeetaPointF[] points, SeetaEyeSatate state) {
        int r = (int) Math.max(2, Math.round(0.1 * Math.abs(points[1].x - points[0].x)));
        state.set(eye(image, points[0], r), eye(image, points[1], r));
    }

    private static String eye(SeetaImageData image, SeetaPointF p, int r) {
        int cx = (int) Math.round(p.x), cy = (int) Math.round(p.y), dark = 0, all = 0;
        for (int y = cy - r; y <= cy + r; y++) {
            for (int x = cx - r; x <= cx + r; x++) {
                if (x >= 0 && y >= 0 && x < image.width && y < image.height) {
                    all++;
                    if (image.gray(x, y) < DARK) {
                        dark++;
                    }
                }
            }
        }
        return all > 0 && 2 * dark >= all ? "open" : "close";
    }
}
