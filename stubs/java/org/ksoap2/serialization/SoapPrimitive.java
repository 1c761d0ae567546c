// Stand-in for the ksoap2-android library (org.ksoap2.serialization.SoapPrimitive): an element
// of the answer that holds only text.
package org.ksoap2.serialization;

public class SoapPrimitive {
    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
