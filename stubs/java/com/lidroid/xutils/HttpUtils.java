// Stand-in for the xUtils 2 library (com.lidroid.xutils.HttpUtils): sends a url-encoded form
// request on a background thread and posts the callbacks to the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils {
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Returns nothing, unlike xUtils, whose send returns an HttpHandler that can cancel the
     * request; here a request, once started, cannot be cancelled.
     */
    public void send(final HttpRequest.HttpMethod method, final String url,
            final RequestParams params, final RequestCallBack<String> callBack) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ResponseInfo<String> info = request(method, url, params);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(info);
                        }
                    });
                } catch (final HttpException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }

    private static ResponseInfo<String> request(HttpRequest.HttpMethod method, String url,
            RequestParams params) throws HttpException {
        String form = params == null ? "" : params.encode();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            c.setRequestMethod(method.name());
            byte[] body = form.getBytes(StandardCharsets.UTF_8);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            c.setFixedLengthStreamingMode(body.length);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body);
            }
            int status = c.getResponseCode();
            if (status >= 300) {
                // The status reaches the callback only inside the message text, because this
                // stub's HttpException has no status code, unlike xUtils and its getExceptionCode.
                throw new HttpException(status + " " + c.getResponseMessage(), null);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            }
            return new ResponseInfo<String>(out.toString("UTF-8"));
        } catch (HttpException e) {
            throw e;
        } catch (Exception e) {
            throw new HttpException(String.valueOf(e), e);
        }
    }
}
