/*
 * Hosts the web front end. onCreate builds a WebView with JavaScript on, attaches the PushManager,
 * PushToken and DeepLinkTransport bridges and loads the web_url resource. The activity records
 * whether it is on screen between onResume and onPause and passes each new intent on to
 * DeepLinkTransport. Notification work is gated on POST_NOTIFICATIONS: launch() either clears a
 * task to run at once or parks it until onRequestPermissionsResult.
 */
package ru.ag.mobilewebv3common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import ru.ag.mobilewebv3common.webtools.DeepLinkTransport;
import ru.ag.mobilewebv3common.webtools.PushManager;
import ru.ag.mobilewebv3common.webtools.PushToken;

/**
 * The app's one screen: the web front end in a WebView, with the bridges the page calls.
 */
public class MainActivity extends Activity {
    private static final int REQUEST_PUSH = 1;

    private boolean shown = false;
    /**
     * Holds at most one waiting task; a second launch before the user answers replaces the first.
     */
    private Runnable afterAccept = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new PushManager(this, webView), "PushManager");
        webView.addJavascriptInterface(new PushToken(this, webView), "PushToken");
        webView.addJavascriptInterface(new DeepLinkTransport(this, webView), "DeepLinkTransport");
        setContentView(webView);
        webView.loadUrl(getString(R.string.web_url));
    }

    @Override
    protected void onResume() {
        super.onResume();
        shown = true;
    }

    @Override
    protected void onPause() {
        shown = false;
        super.onPause();
    }

    public boolean isShow() {
        return shown;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets DeepLinkManger.get(), which reads getIntent(), see the
        // new link before the page is told of it.
        setIntent(intent);
        DeepLinkTransport.newDeeplink();
    }

    public boolean pushAccepted() {
        // Both must hold: the app-wide notification switch, and from Android 13 (TIRAMISU) the
        // runtime permission; below 13 the permission is not checked.
        return NotificationManagerCompat.from(this).areNotificationsEnabled()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * True when notifications are allowed; otherwise asks for them and returns false.
     */
    public boolean callPushAccept() {
        if (pushAccepted())
            return true;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_PUSH);
        return false;
    }

    /**
     * True when the caller may run the task now; otherwise the task runs once the user allows
     * notifications.
     */
    public boolean launch(Runnable runnable) {
        if (callPushAccept())
            return true;
        afterAccept = runnable;
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PUSH)
            return;
        // PushManager is told of every answer, granted or refused; MainActivityTest sees
        // onAcceptedPush reach the page even after a denial.
        PushManager.collPushAccept();
        Runnable task = afterAccept;
        // Cleared before running, so a parked task runs at most once. A refusal drops it, because
        // the task needs pushAccepted() to hold again, and grantResults is never read.
        afterAccept = null;
        if (task != null && pushAccepted())
            task.run();
    }
}
