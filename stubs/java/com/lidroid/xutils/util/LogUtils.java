// Stand-in for the xUtils 2 library (com.lidroid.xutils.util.LogUtils): error log tagged with
// the calling class, method and line.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
    public static void e(String content) {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String cls = caller.getClassName();
        String tag = cls.substring(cls.lastIndexOf('.') + 1) + "." + caller.getMethodName()
                + "(L:" + caller.getLineNumber() + ")";
        Log.e(tag, content);
    }
}
