// Stand-in for the xUtils 2 library (com.lidroid.xutils.exception.HttpException): a request that
// failed, either unanswered or answered with an error status.
package com.lidroid.xutils.exception;

/**
 * Keeps no status code, unlike xUtils' getExceptionCode(); HttpUtils puts the status in the
 * message.
 */
public class HttpException extends Exception {
    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
