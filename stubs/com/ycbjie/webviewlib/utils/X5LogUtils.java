// Stand-in for the X5 web view library's logger.
package com.ycbjie.webviewlib.utils;

import android.util.Log;

public class X5LogUtils {
    private static boolean isLog;

    public static void setIsLog(boolean log) {
        isLog = log;
    }

    public static void i(String message) {
        if (isLog) {
            Log.i("X5LogUtils", message);
        }
    }
}
