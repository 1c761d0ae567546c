// Stand-in for com.seeta.sdk.FaceQuality of the SeetaFace6 Android SDK (not served). No model:
// each rule added gives a level, 0 (low), 1 (medium) or 2 (high), from the pixels of the face box fed.
// FaceUtil rejects a face (prompt "请调整距离") when rule 1, 2, 4 or 5 is 0.
//
//   0 exposure    share of box pixels with grey >= 250: <= 5 % -> 2, <= 20 % -> 1, else 0 (only logged)
//   1 clarity     mean grey of the box minus mean grey of the 4-px ring around it: >= 100 -> 2, >= 50 -> 1, else 0
//   2 integrity   distance of the box from the nearest frame edge: >= 4 px -> 2, >= 1 px -> 1, else 0
//   3 pose        imbalance |L - R| / (L + R) of bright (grey >= 100) pixels in the box's left and
//                 right halves: < 0.1 -> 2, < 0.2 -> 1, else 0
//   4 resolution  smaller side of the box: >= 120 px -> 2, >= 100 px -> 1, else 0 (too far)
//   5 brightness  mean grey of the box: >= 140 -> 2, >= 120 -> 1, else 0 (too dark)
// So a face 80..99 px wide (found, as the detector's minimum is 80) or a face whose box averages
// below grey 120 (for example skin of grey 112) gives "请调整距离".
package com.seeta.sdk;

import java.util.HashSet;
import java.util.Set;

public class FaceQuality {
    private final Set<Integer> rules = new HashSet<Integer>();
    private final int[] levels = new int[6];

    public void construct(String landmarkerModel, String poseModel, String qualityModel) {
        if (landmarkerModel == null || poseModel == null || qualityModel == null) {
            throw new IllegalArgumentException("no model file");
        }
    }

    public void addRule(int rule) {
        rules.add(rule);
    }

    public void feed(SeetaImageData image, SeetaRect face, SeetaPointF[] points) {
        long sum = 0;
        int n = 0, saturated = 0, left = 0, right = 0;
        for (int y = face.y; y < face.y + face.height; y++) {
            for (int x = face.x; x < face.x + face.width; x++) {
                int g = image.gray(x, y);
                sum += g;
                n++;
                if (g >= 250) {
                    saturated++;
                }
                if (g >= FaceDetector.BRIGHT) {
                    if (2 * (x - face.x) < face.width) {
                        left++;
                    } else {
                        right++;
                    }
                }
            }
        }
        long ringSum = 0;
        int ringN = 0;
        for (int y = face.y - 4; y < face.y + face.height + 4; y++) {
            for (int x = face.x - 4; x < face.x + face.width + 4; x++) {
                boolean inBox = x >= face.x && y >= face.y && x < face.x + face.width && y < face.y + face.height;
                if (!inBox && x >= 0 && y >= 0 && x < image.width && y < image.height) {
                    ringSum += image.gray(x, y);
                    ringN++;
                }
            }
        }
        double mean = (double) sum / n;
        double contrast = ringN == 0 ? 0 : mean - (double) ringSum / ringN;
        int margin = Math.min(Math.min(face.x, face.y),
                Math.min(image.width - face.x - face.width, image.height - face.y - face.height));
        double imbalance = left + right == 0 ? 1 : Math.abs(left - right) / (double) (left + right);
        int[] all = {saturated <= 0.05 * n ? 2 : saturated <= 0.2 * n ? 1 : 0, level(contrast, 100, 50), level(margin, 4, 1),
                imbalance < 0.1 ? 2 : imbalance < 0.2 ? 1 : 0, level(Math.min(face.width, face.height), 120, 100), level(mean, 140, 120)};
        for (int rule : rules) {
            levels[rule] = all[rule];
        }
    }

    private static int level(double value, double high, double medium) {
        return value >= high ? 2 : value >= medium ? 1 : 0;
    }

    public int query(int rule) {
        return levels[rule];
    }
}
