/*
 * Covers MainActivity end to end under Robolectric. It checks the page URL and its three bridges,
 * and the notification permission round trip started by PushManager.send. It also checks a local
 * notification built by AppNotifyManager, and deep links read and announced through
 * DeepLinkTransport and vetted by DeepLinkManger. Before each test the current activity in
 * WinTools is cleared, so only an activity started within that test counts. Helpers build link
 * intents, reach the WebView's shadow and list posted notifications.
 */
package ru.ag.clicktv;

import ag.a24h.Managers.DeepLinkManger;
import ag.a24h.api.models.system.Destination;
import ag.a24h.api.models.system.PushNotification;
import ag.common.tools.WinTools;
import ag.service.AppNotifyManager;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

import ru.ag.mobilewebv3common.R;
import ru.ag.mobilewebv3common.webtools.DeepLinkTransport;
import ru.ag.mobilewebv3common.webtools.PushManager;
import ru.ag.mobilewebv3common.webtools.PushToken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screen, the permission, local notifications and deep links.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void noActivityYet() {
        app = RuntimeEnvironment.getApplication();
        // WinTools keeps the activity in a static field, which would otherwise carry an earlier
        // test's activity into this one.
        WinTools.setCurrentActivity(null);
    }

    private static Intent link(String uri) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setData(Uri.parse(uri));
    }

    private static ShadowWebView page(MainActivity activity) {
        // MainActivity sets the WebView as the content view, so it is the first child of
        // android.R.id.content.
        return shadowOf((WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void startShowsTheFrontEndWithItsBridges() {
        ShadowWebView page = page(Robolectric.buildActivity(MainActivity.class).setup().get());

        assertEquals(app.getString(R.string.web_url), page.getLastLoadedUrl());
        assertTrue(page.getJavascriptInterface("PushManager") instanceof PushManager);
        assertTrue(page.getJavascriptInterface("PushToken") instanceof PushToken);
        assertTrue(page.getJavascriptInterface("DeepLinkTransport") instanceof DeepLinkTransport);
    }

    @Test
    public void sendAsksForThePermissionAndPostsOnceGranted() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowWebView page = page(activity);
        PushManager pushManager = (PushManager) page.getJavascriptInterface("PushManager");

        // No permission has been granted yet, so pushAccepted is false.
        assertFalse(pushManager.pushAccepted());
        // send cannot post yet: it asks for POST_NOTIFICATIONS, and nothing is shown before the
        // answer.
        pushManager.send("Hello", "From the page");
        assertTrue(notifications().isEmpty());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);

        // The grant must be in place before the callback, because onRequestPermissionsResult
        // re-checks pushAccepted() rather than reading grantResults.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // The page hears onAcceptedPush, and the parked send then posts Hello.
        assertEquals("javascript:AndroidPushManagerEvent.onAcceptedPush()", page.getLastLoadedUrl());
        assertTrue(pushManager.pushAccepted());
        assertTrue(pushManager.requestAcceptState());
        assertEquals("Hello", shadowOf(notifications().get(0)).getContentTitle());
    }

    @Test
    public void refusedPermissionTellsThePageAndDropsTheTask() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PushManager pushManager = (PushManager) page(activity).getJavascriptInterface("PushManager");

        assertFalse(pushManager.requestAcceptState());
        pushManager.send("Hello", "From the page");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Even on a denial the page hears onAcceptedPush; it must ask pushAccepted to learn the
        // outcome, and the parked send is dropped.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals("javascript:AndroidPushManagerEvent.onAcceptedPush()", page(activity).getLastLoadedUrl());
        assertFalse(pushManager.pushAccepted());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void localNotificationWithoutAScreenOpensItsDeepLink() {
        PushNotification push = new PushNotification();
        push.title = "Match";
        push.body = "Starts now";
        push.destination = new Destination(5, "channel", 0);

        // No activity exists here, since the @Before cleared WinTools and none was built.
        AppNotifyManager.send(app, push);

        Notification notification = notifications().get(0);
        assertEquals("Match", shadowOf(notification).getContentTitle());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        // A tap opens the shared MainActivity with the destination as its data; type channel with
        // id 5 becomes the plural path channels/5.
        assertEquals(ru.ag.mobilewebv3common.MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("content://ru.ag.clicktv/channels/5", opens.getData().toString());
    }

    @Test
    public void deepLinkIsReadByThePageAndANewOneAnnounced() {
        // Started from a link intent, so the activity's own intent carries content/42.
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, link("content://ru.ag.clicktv/content/42")).setup();
        ShadowWebView page = page(controller.get());
        DeepLinkTransport deepLinks = (DeepLinkTransport) page.getJavascriptInterface("DeepLinkTransport");

        assertTrue(deepLinks.exist());
        assertTrue(deepLinks.get().contains("\"type\":\"content\""));
        // The JSON carries the id as a string, "42", not a number.
        assertTrue(deepLinks.get().contains("\"id\":\"42\""));

        // newIntent goes through onNewIntent, which replaces the intent and has the page told
        // through DeepLinkEvent.onNewDeeplink().
        controller.newIntent(link("content://ru.ag.clicktv/program/9"));

        assertEquals("javascript:DeepLinkEvent.onNewDeeplink()", page.getLastLoadedUrl());
        assertTrue(deepLinks.get().contains("\"id\":\"9\""));
    }

    @Test
    public void linksTheAppDoesNotBuildAreNotDeepLinks() {
        // No data at all; then the wrong authority, the wrong scheme, a non-numeric id and a
        // single path segment each fail.
        assertFalse(DeepLinkManger.exist(new Intent()));
        assertFalse(DeepLinkManger.exist(link("content://other.app/content/42")));
        assertFalse(DeepLinkManger.exist(link("http://ru.ag.clicktv/content/42")));
        assertFalse(DeepLinkManger.exist(link("content://ru.ag.clicktv/text/null")));
        assertFalse(DeepLinkManger.exist(link("content://ru.ag.clicktv/content")));

        ShadowWebView page = page(Robolectric.buildActivity(MainActivity.class).setup().get());
        DeepLinkTransport deepLinks = (DeepLinkTransport) page.getJavascriptInterface("DeepLinkTransport");
        // Without a link, exist() is false and get() gives the text null.
        assertFalse(deepLinks.exist());
        assertEquals("null", deepLinks.get());
    }
}
