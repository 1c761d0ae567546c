// Stand-in for the xUtils 2 library (com.lidroid.xutils.http.client.HttpRequest): the request
// methods HttpUtils.send takes.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    /**
     * Only POST; xUtils' HttpMethod also has GET, PUT, DELETE and more.
     */
    public enum HttpMethod {
        POST
    }
}
