// Stand-in for com.seeta.sdk.FaceAntiSpoofing of the SeetaFace6 Android SDK (not served). No model:
// a live face has skin texture, a photo or screen shows flat skin.
//
// Rule: s = standard deviation of the grey values of the bright (grey >= 100) pixels inside the
// face box, reality = min(1, s / 20). Predict returns REAL when reality >= the second threshold of
// SetThreshold (FaceUtil: 0.8, so s >= 16), SPOOF when reality < the first threshold (0.3, s < 6),
// FUZZY between. So skin drawn as a fine checker of greys 200 and 240 (s = 20) is REAL and skin
// of one flat grey is SPOOF.
package com.seeta.sdk;

public class FaceAntiSpoofing {

    public enum Status {
        REAL, SPOOF, FUZZY, DETECTING
    }

    private float clarity = 0.3f;
    private float fuse = 0.8f;

    public FaceAntiSpoofing(SeetaModelSetting setting) {
        if (setting.model.length == 0) {
            throw new IllegalArgumentException("no model file");
        }
    }

    public void SetThreshold(float clarity, float fuse) {
        this.clarity = clarity;
        this.fuse = fuse;
    }

    public Status Predict(SeetaImageData image, SeetaRect face, SeetaPointF[] points) {
        double sum = 0, sq = 0;
        int n = 0;
        for (int y = Math.max(0, face.y); y < Math.min(image.height, face.y + face.height); y++) {
            for (int x = Math.max(0, face.x); x < Math.min(image.width, face.x + face.width); x++) {
                int g = image.gray(x, y);
                if (g >= FaceDetector.BRIGHT) {
                    sum += g;
                    sq += (double) g * g;
                    n++;
                }
            }
        }
        if (n == 0) {
            return Status.DETECTING;
        }
        double mean = sum / n;
        double reality = Math.min(1, Math.sqrt(Math.max(0, sq / n - mean * mean)) / 20);
        if (reality >= fuse) {
            return Status.REAL;
        }
        return reality < clarity ? Status.SPOOF : Status.FUZZY;
    }
}
