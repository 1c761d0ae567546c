// Stand-in for com.seeta.sdk.SeetaPointF of the SeetaFace6 Android SDK (not served): one landmark.
package com.seeta.sdk;

public class SeetaPointF {
    public double x;
    public double y;
}
