// Stand-in for the ksoap2-android library (org.ksoap2.serialization.SoapSerializationEnvelope):
// writes the request body as a SOAP 1.2 envelope and reads the answer into nested SoapObjects.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds the request XML as text from a SoapObject and turns an answer body into nested
 * SoapObjects and SoapPrimitives, stopping with IOException on unreadable, empty or fault answers.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    /** .NET services expect the parameters in the namespace of the method element. */
    public boolean dotNet;
    boolean base64;

    /** Always writes SOAP 1.2 (the only version the app asks for). */
    public SoapSerializationEnvelope(int version) {
    }

    public String write() {
        SoapObject body = (SoapObject) bodyOut;
        String tag = dotNet ? body.name : "n0:" + body.name;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:v=\"").append(ENV12).append("\"><v:Header/><v:Body>");
        sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(escape(body.namespace)).append("\">");
        for (int i = 0; i < body.values.size(); i++) {
            String name = body.names.get(i);
            Object value = body.values.get(i);
            if (value == null) {
                sb.append('<').append(name).append("/>");
                continue;
            }
            String text;
            if (value instanceof byte[]) {
                if (!base64) {
                    throw new RuntimeException("Cannot serialize: " + value);
                }
                text = Base64.getEncoder().encodeToString((byte[]) value);
            } else {
                text = escape(value.toString());
            }
            // Parameters carry no xsi:type attribute here, whereas the library writes one for each
            // parameter unless its implicitTypes flag is set.
            sb.append('<').append(name).append('>').append(text).append("</").append(name).append('>');
        }
        sb.append("</").append(tag).append("></v:Body></v:Envelope>");
        return sb.toString();
    }

    /** Reads an answer envelope: the first element of the body becomes bodyIn. */
    public void parse(InputStream in) throws IOException {
        Element body;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element env = f.newDocumentBuilder().parse(in).getDocumentElement();
            body = firstElement(env, "Body");
        } catch (Exception e) {
            throw new IOException("unreadable SOAP answer", e);
        }
        Element first = body == null ? null : firstElement(body, null);
        if (first == null) {
            throw new IOException("SOAP answer without body");
        }
        if ("Fault".equals(first.getLocalName())) {
            // A fault becomes a plain IOException holding the fault's text, whereas the library
            // throws a SoapFault, an IOException subclass exposing the fault code and string.
            throw new IOException("SOAP fault: " + first.getTextContent().trim());
        }
        SoapObject in0 = new SoapObject(first.getNamespaceURI(), first.getLocalName());
        readChildren(first, in0);
        bodyIn = in0;
    }

    private static Element firstElement(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    /** Child elements with element children become SoapObjects, text-only ones primitives. */
    private static boolean readChildren(Element e, SoapObject target) {
        boolean any = false;
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                any = true;
                Element c = (Element) n;
                SoapObject child = new SoapObject(c.getNamespaceURI(), "anyType");
                Object value = child;
                if (!readChildren(c, child) && !c.getTextContent().isEmpty()) {
                    value = new SoapPrimitive(c.getTextContent());
                }
                target.addProperty(c.getLocalName(), value);
            }
        }
        return any;
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
