// Stand-in for com.seeta.sdk.SeetaModelSetting of the SeetaFace6 Android SDK (not served): the model
// files and device an engine is built with. The stand-in engines read no model; they only check one is named.
package com.seeta.sdk;

public class SeetaModelSetting {
    public int id;
    public String[] model;
    public SeetaDevice device;

    public SeetaModelSetting(int id, String[] model, SeetaDevice device) {
        this.id = id;
        this.model = model;
        this.device = device;
    }
}
