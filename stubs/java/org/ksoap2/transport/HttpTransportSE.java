// Stand-in for the ksoap2-android library (org.ksoap2.transport.HttpTransportSE): posts the
// envelope to the service over HTTP (HttpURLConnection, so the http.proxyHost/http.proxyPort
// system properties apply) and reads the answer into the envelope.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Posts the written envelope with 20-second connect and read timeouts, then parses the answer when
 * the status is 200 or 500; any other status throws IOException.
 */
public class HttpTransportSE {
    private final String url;
    /** Set by the app; this stand-in keeps no request/answer dumps. */
    public boolean debug;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        byte[] out = envelope.write().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(20000);
        c.setReadTimeout(20000);
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type",
                "application/soap+xml;charset=utf-8;action=\"" + soapAction + "\"");
        c.setFixedLengthStreamingMode(out.length);
        try (OutputStream os = c.getOutputStream()) {
            os.write(out);
        }
        int status = c.getResponseCode();
        InputStream is = status < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        if (is != null) {
            try (InputStream in = is) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    answer.write(buf, 0, n);
                }
            }
        }
        if (status != 200 && status != 500) {
            throw new IOException("HTTP " + status + " from " + url);
        }
        envelope.parse(new ByteArrayInputStream(answer.toByteArray()));
    }
}
