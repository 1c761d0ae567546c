// Stand-in for the xUtils 2 library (com.lidroid.xutils.http.ResponseInfo): the answer handed to
// RequestCallBack.onSuccess.
package com.lidroid.xutils.http;

/**
 * Only the body here; xUtils' ResponseInfo also carries statusCode.
 */
public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
