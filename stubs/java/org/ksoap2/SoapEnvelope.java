// Stand-in for the ksoap2-android library (org.ksoap2.SoapEnvelope): the SOAP version constant
// and the body going out and coming back.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER12 = 120;
    public static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";

    public Object bodyIn;
    public Object bodyOut;

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
