// Stand-in for the ksoap2-android library (org.ksoap2.serialization.MarshalBase64): lets an
// envelope send byte[] parameters as base64 text.
package org.ksoap2.serialization;

public class MarshalBase64 {
    public void register(SoapSerializationEnvelope envelope) {
        envelope.base64 = true;
    }
}
