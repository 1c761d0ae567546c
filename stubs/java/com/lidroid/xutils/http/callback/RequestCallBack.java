// Stand-in for the xUtils 2 library (com.lidroid.xutils.http.callback.RequestCallBack): the
// callbacks of HttpUtils.send, all run on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Lacks onLoading, which xUtils' RequestCallBack gets with upload or download progress.
 */
public abstract class RequestCallBack<T> {
    /** Called before the request is sent; nothing to do unless overridden. */
    public void onStart() {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
