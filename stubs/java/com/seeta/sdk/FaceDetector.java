// Stand-in for com.seeta.sdk.FaceDetector of the SeetaFace6 Android SDK (not served). No model: a
// plain pixel rule, the same one the native stand-in stubs/native/FaceDetectorUtils.c uses.
//
// Rule: a pixel is bright when its grey value ((299 R + 587 G + 114 B) / 1000) is at least 100.
// A face is a 4-connected region of bright pixels whose bounding box is at least the minimum face
// size wide and high (PROPERTY_MIN_FACE_SIZE, 20 until set; FaceUtil sets 80). Detect returns the
// bounding boxes of all such regions, in the order their top-left-most pixel is met scanning rows
// from the top. Dark features inside a face (eyes, nose, mouth) are holes of its region. So a
// frame is drawn as bright faces on a dark (grey < 100) background; a face narrower or lower than
// 80 px is not found.
package com.seeta.sdk;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector {

    public enum Property {
        PROPERTY_MIN_FACE_SIZE
    }

    static final int BRIGHT = 100;

    private double minFaceSize = 20;

    public FaceDetector(SeetaModelSetting setting) {
        if (setting.model.length == 0) {
            throw new IllegalArgumentException("no model file");
        }
    }

    public void set(Property property, double value) {
        if (property == Property.PROPERTY_MIN_FACE_SIZE) {
            minFaceSize = value;
        }
    }

    public SeetaRect[] Detect(SeetaImageData image) {
        int w = image.width, h = image.height;
        boolean[] open = new boolean[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                open[y * w + x] = image.gray(x, y) >= BRIGHT;
            }
        }
        List<SeetaRect> faces = new ArrayList<SeetaRect>();
        int[] stack = new int[w * h];
        for (int start = 0; start < open.length; start++) {
            if (!open[start]) {
                continue;
            }
            int top = 0, x0 = w, y0 = h, x1 = -1, y1 = -1;
            stack[top++] = start;
            open[start] = false;
            while (top > 0) {
                int p = stack[--top], x = p % w, y = p / w;
                x0 = Math.min(x0, x);
                x1 = Math.max(x1, x);
                y0 = Math.min(y0, y);
                y1 = Math.max(y1, y);
                if (x > 0 && open[p - 1]) { open[p - 1] = false; stack[top++] = p - 1; }
                if (x < w - 1 && open[p + 1]) { open[p + 1] = false; stack[top++] = p + 1; }
                if (y > 0 && open[p - w]) { open[p - w] = false; stack[top++] = p - w; }
                if (y < h - 1 && open[p + w]) { open[p + w] = false; stack[top++] = p + w; }
            }
            if (x1 - x0 + 1 >= minFaceSize && y1 - y0 + 1 >= minFaceSize) {
                faces.add(new SeetaRect(x0, y0, x1 - x0 + 1, y1 - y0 + 1));
            }
        }
        return faces.toArray(new SeetaRect[0]);
    }

    public void dispose() {
        // nothing to free: the stand-in holds no model
    }
}
