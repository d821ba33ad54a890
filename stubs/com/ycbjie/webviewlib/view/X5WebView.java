// Stand-in for the X5 web view: only its long-click switch is used here.
package com.ycbjie.webviewlib.view;

public class X5WebView {
    public static boolean isLongClick;
}
