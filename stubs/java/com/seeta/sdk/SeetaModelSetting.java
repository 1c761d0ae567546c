// Stand-in for com.seeta.sdk.SeetaModelSetting of the SeetaFace6 Android SDK (not served): the model
// files an engine is built with (id and device are not kept). The stand-in engines read no model; they only check one is named.
package com.seeta.sdk;

public class SeetaModelSetting {
    public String[] model;

    public SeetaModelSetting(int id, String[] model, SeetaDevice device) {
        this.model = model;
    }
}
