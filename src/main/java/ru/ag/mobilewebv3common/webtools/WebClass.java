/*
 * Holds the activity and WebView each bridge subclass uses to run page script on the UI thread.
 */
package ru.ag.mobilewebv3common.webtools;

import android.app.Activity;
import android.webkit.WebView;

public class WebClass {
    protected Activity mContext = null;
    protected WebView webView = null;

    public WebClass(Activity context, WebView webView) {
        this.mContext = context;
        this.webView = webView;
    }
}
