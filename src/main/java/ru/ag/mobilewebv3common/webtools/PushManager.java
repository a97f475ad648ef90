/*
 * Bridges stored push notifications and push permission state to page JavaScript, and lets native
 * code fire page events for a new push or accepted permission. The constructor stores itself in a
 * static field, so both static coll methods act on the latest instance and return false, doing
 * nothing, until one is built. Permission queries only answer when the current activity is a
 * MainActivity; otherwise they report false.
 */
package ru.ag.mobilewebv3common.webtools;

import ag.a24h.api.models.system.PushNotification;
import ag.common.tools.WinTools;
import ag.common.wrapper.NotificationWrapper;
import ag.service.AppNotifyManager;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;

import ru.ag.mobilewebv3common.MainActivity;

public class PushManager extends WebClass {
    private static final String TAG = PushManager.class.getCanonicalName();

    public PushManager(Activity context, WebView webView) {
        super(context, webView);
        pushManager = this;
    }

    static private PushManager pushManager = null;

    @JavascriptInterface
    public int getPushCount() {
        int amount = NotificationWrapper.getNotificationStorage().size();
        Log.i(TAG, "size: " + amount);
        return amount;
    }

    @JavascriptInterface
    public boolean pushAccepted() {
        Activity a = WinTools.CurrentActivity();
        // Any other current activity, or none at all, yields false without asking anything.
        if (a instanceof MainActivity) {
            return ((MainActivity) a).pushAccepted();
        } else
            return false;
    }

    @JavascriptInterface
    public boolean requestAcceptState() {
        Activity a = WinTools.CurrentActivity();
        if (a instanceof MainActivity) {
            return ((MainActivity) a).callPushAccept();
        } else
            return false;
    }

    @JavascriptInterface
    public String getPush(int profileId, String hostName, String userState, int[] packages) {
        // The storage is queried with the profile, host, user state and package ids; Gson renders
        // a null result as the text null.
        PushNotification push = NotificationWrapper.getNotificationStorage().get(profileId, hostName, userState, packages);
        String jpush = new Gson().toJson(push);
        Log.i(TAG, "getPush: " + new Gson().toJson(push));
        return jpush;
    }

    @JavascriptInterface
    public void delete(int id) {
        NotificationWrapper.getNotificationStorage().removeId(id);
    }

    public static boolean collNewPushNotification() {
        Log.i(TAG, "collPushTokenEvent:");
        if (pushManager != null) {
            Log.i(TAG, "collPushTokenEvent:ok");
            // The script is posted to the UI thread because the WebView may only be driven from
            // there; true means the event was queued, not that the page handled it.
            pushManager.mContext.runOnUiThread(() ->
                    pushManager.webView.loadUrl("javascript:AndroidPushManagerEvent.onNewPush()")
            );
            return true;
        }
        Log.i(TAG, "collPushTokenEvent:skip");
        return false;
    }

    public static boolean collPushAccept() {
        Log.i(TAG, "collPushAccept:");
        if (pushManager != null) {
            Log.i(TAG, "collPushTokenEvent:ok");
            // Same pattern as the new-push event: the call only queues the script, and the static
            // reference decides which page receives it.
            pushManager.mContext.runOnUiThread(() ->
                    pushManager.webView.loadUrl("javascript:AndroidPushManagerEvent.onAcceptedPush()")
            );
            return true;
        }
        Log.i(TAG, "collPushAccept:skip");
        return false;
    }

    @JavascriptInterface
    public void send(String title, String text) {
        AppNotifyManager.sendTile(WinTools.getContext(), title, text);
    }
}
