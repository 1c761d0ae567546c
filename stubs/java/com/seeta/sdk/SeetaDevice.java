// Stand-in for com.seeta.sdk.SeetaDevice of the SeetaFace6 Android SDK (not served): where a model runs.
package com.seeta.sdk;

public enum SeetaDevice {
    SEETA_DEVICE_AUTO
}
