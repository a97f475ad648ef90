/*
 * Exposes deep-link state to page JavaScript and lets native code tell the page about a new deep
 * link. The constructor stores itself in a static field, so newDeeplink targets the most recently
 * built instance and does nothing before one exists.
 */
package ru.ag.mobilewebv3common.webtools;

import ag.a24h.Managers.DeepLinkManger;
import ag.common.tools.WinTools;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;

public class DeepLinkTransport extends WebClass {
    private static final String TAG = DeepLinkTransport.class.getCanonicalName();

    public DeepLinkTransport(Activity context, WebView webView) {
        super(context, webView);
        deepLinkTransport = this;
    }

    @JavascriptInterface
    public boolean exist() {
        if(WinTools.CurrentActivity() != null)
            return DeepLinkManger.exist(WinTools.CurrentActivity().getIntent());
        else
            return false;
    }

    @JavascriptInterface
    public String get() {
        Gson gson = new Gson();
        // Gson turns the manager's result into JSON text for the page; a null result becomes the
        // text null.
        String dls = gson.toJson(DeepLinkManger.get());
        Log.i(TAG, "deepLink: " + dls);
        return dls;
    }

    static private DeepLinkTransport deepLinkTransport = null;

    static public void newDeeplink() {
        if(deepLinkTransport != null) {
            Log.i(TAG, "newDeeplink");
            // The WebView must be driven on the UI thread, but this static method can be called
            // from any thread.
            deepLinkTransport.mContext.runOnUiThread(() ->
                    deepLinkTransport.webView.loadUrl("javascript:DeepLinkEvent.onNewDeeplink()")
            );
        }
    }


}
