/*
 * Lets page JavaScript read the saved push token and pushes each new token into the page. The
 * constructor registers the instance statically, and collPushTokenEvent drops a token when no
 * instance exists yet.
 */
package ru.ag.mobilewebv3common.webtools;

import ag.common.tools.GlobalVar;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

public class PushToken extends WebClass {
    private static final String TAG = PushToken.class.getCanonicalName();

    protected PushTokenEvent pushTokenEvent = null;

    public PushToken(Activity context, WebView webView) {
        super(context, webView);
        pushToken = this;
    }

    static private PushToken pushToken = null;

    @JavascriptInterface
    public String getToken() {
        String token = GlobalVar.GlobalVars().getPrefStr("push_token");
        Log.i(TAG, "pushToken: " + token);
        return token;
    }

    /**
     * String.valueOf turns a null token into the text null before quoting, and quoting escapes
     * characters such as a double quote so the generated script stays valid.
     */
    public static void collPushTokenEvent(String token) {
        Log.i(TAG, "collPushTokenEvent:" + token);
        if (pushToken != null)
            // the token is passed as a quoted JS string literal
            pushToken.mContext.runOnUiThread(() ->
                    pushToken.webView.loadUrl("javascript:PushTokenEvent.onNewToken(" + JSONObject.quote(String.valueOf(token)) + ")")
            );
    }

    public interface PushTokenEvent {
        void onNewToken(String token);
    }

}
