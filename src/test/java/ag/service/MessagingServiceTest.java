/*
 * Drives a24hFireBaseMassagingService as Firebase would while MainActivity's page runs. It checks
 * what reaches the preferences, the page, the NotificationStorage and the notification shade.
 * Setup empties the shared storage, grants POST_NOTIFICATIONS, starts the activity and takes its
 * WebView and PushManager bridge before creating the service. Each test then feeds a token or a
 * data message and reads the outcome through the bridge, Robolectric's shadows and the last URL
 * the page loaded.
 */
package ag.service;

import ag.common.tools.WinTools;
import ag.common.wrapper.NotificationWrapper;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import ru.ag.clicktv.MainActivity;
import ru.ag.mobilewebv3common.webtools.PushManager;
import ru.ag.mobilewebv3common.webtools.PushToken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Firebase calls the service while the page runs.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingServiceTest {
    private Application app;
    private ShadowWebView page;
    private PushManager pushManager;
    private a24hFireBaseMassagingService service;

    @Before
    public void startApp() {
        // NotificationWrapper keeps its storage in a static field; without this reset, pushes from
        // one test would be counted in the next.
        ReflectionHelpers.setStaticField(NotificationWrapper.class, "notificationStorage", null);
        app = RuntimeEnvironment.getApplication();
        // Granted before the activity starts, so pushAccepted() already holds and pushes are
        // posted without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity sets the WebView itself as the content view, so it is the first child of
        // android.R.id.content.
        page = shadowOf((WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        pushManager = (PushManager) page.getJavascriptInterface("PushManager");
        service = Robolectric.buildService(a24hFireBaseMassagingService.class).create().get();
    }

    private void receive(String... keysAndValues) {
        Bundle data = new Bundle();
        // Arguments come in key, value pairs; an odd count makes keysAndValues[i + 1] throw.
        for (int i = 0; i < keysAndValues.length; i += 2)
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        service.onMessageReceived(new RemoteMessage(data));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void newTokenIsKeptAndGivenToThePage() {
        service.onNewToken("token-1");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("token-1", prefs.getString("push_token", null));
        assertTrue(prefs.getBoolean("push_token_set", false));
        // The page gets the token as a quoted argument to PushTokenEvent.onNewToken.
        assertEquals("javascript:PushTokenEvent.onNewToken(\"token-1\")", page.getLastLoadedUrl());
        assertEquals("token-1", ((PushToken) page.getJavascriptInterface("PushToken")).getToken());
    }

    @Test
    public void pushesAreStoredGivenToThePageAndNotified() {
        // The first push sets its title through notification_title and the second through title;
        // both end up as the title.
        receive("type", "content", "value", "7", "id", "7", "notification_title", "Film", "description", "Tonight");
        receive("type", "channel", "value", "3", "id", "8", "title", "News", "subtitle", "Live");

        assertEquals(2, pushManager.getPushCount());
        // The page is told through onNewPush after each message, not given the push itself.
        assertEquals("javascript:AndroidPushManagerEvent.onNewPush()", page.getLastLoadedUrl());
        // Profile 0, empty host and user state, no packages: the first push, Film, is the one
        // returned.
        assertTrue(pushManager.getPush(0, "", "", new int[0]).contains("\"title\":\"Film\""));
        List<Notification> shown = notifications();
        assertEquals(2, shown.size());
        for (Notification notification : shown) {
            // The link is read from the intent the notification's tap would send.
            Uri link = shadowOf(notification.contentIntent).getSavedIntent().getData();
            if (shadowOf(notification).getContentTitle().equals("Film"))
                assertEquals("content://ru.ag.clicktv/content/7", link.toString());
            else
                assertEquals("content://ru.ag.clicktv/channels/3", link.toString());
        }

        // delete takes the push's id, 7, not its position in the list.
        pushManager.delete(7);
        assertEquals(1, pushManager.getPushCount());
        assertTrue(pushManager.getPush(0, "", "", new int[0]).contains("\"title\":\"News\""));
    }

    @Test
    public void badIdOrUnknownTypeDropsTheMessage() {
        // A non-numeric value for content, or an unknown type, stores nothing and posts nothing.
        receive("type", "content", "value", "abc", "id", "1");
        receive("type", "unknown", "value", "2", "id", "2");

        assertEquals(0, pushManager.getPushCount());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void systemWakeUpSchedulesTheStartActivity() {
        // The system wakeUP message stores no push; it schedules an alarm whose PendingIntent
        // starts the shared ru.ag.mobilewebv3common.MainActivity.
        receive("type", "system", "value", "wakeUP");

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(ru.ag.mobilewebv3common.MainActivity.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(0, pushManager.getPushCount());
    }

    @Test
    public void storedPushesKeepToTheirTimeWindow() {
        // Expired's time_to_live is in the past and Upcoming's time_start in the future; only
        // Current has no limits.
        receive("type", "text", "value", "Old", "id", "1", "title", "Expired", "time_to_live", "2000-01-01 00:00:00");
        receive("type", "text", "value", "Later", "id", "2", "title", "Upcoming", "time_start", "2999-01-01 00:00:00");
        receive("type", "text", "value", "Now", "id", "3", "title", "Current");

        // getPushCount counts every stored push, in its window or not.
        assertEquals(3, pushManager.getPushCount());
        assertTrue(pushManager.getPush(0, "", "", new int[0]).contains("\"title\":\"Current\""));
        // One push left the store while getPush looked for one to show, so three became two.
        assertEquals(2, pushManager.getPushCount());
        pushManager.delete(3);
        // With Current deleted, the one push left is outside its window: getPush gives the text
        // null yet keeps it stored.
        assertEquals("null", pushManager.getPush(0, "", "", new int[0]));
        assertEquals(1, NotificationWrapper.getNotificationStorage().size());
        // WinTools holds the activity in a static field, which would otherwise outlive this test.
        WinTools.setCurrentActivity(null);
    }
}
