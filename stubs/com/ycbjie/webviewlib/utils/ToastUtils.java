// Stand-in for the X5 web view library's toast helper; nothing here shows a toast.
package com.ycbjie.webviewlib.utils;

import android.app.Application;

public class ToastUtils {
    public static void init(Application application) {
    }
}
