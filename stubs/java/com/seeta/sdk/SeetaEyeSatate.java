// Stand-in for com.seeta.sdk.SeetaEyeSatate of the SeetaFace6 Android SDK (not served, name as the
// app spells it): the eye states FaceEyeStateDetector writes, "open", "close", or "unknown" after reSet.
package com.seeta.sdk;

public class SeetaEyeSatate {
    private String leftState = "unknown";
    private String rightState = "unknown";

    public String getLeftState() {
        return leftState;
    }

    public String getRightState() {
        return rightState;
    }

    void set(String left, String right) {
        leftState = left;
        rightState = right;
    }

    public void reSet() {
        set("unknown", "unknown");
    }
}
