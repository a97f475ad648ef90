/*
 * Holds one NotificationStorage for pushes, created on first use, and creates notification
 * channels on demand. setPushNotification adds to that shared storage. The channel getters
 * register their channel on Android O and later and return its id on every version, so callers can
 * build notifications either way.
 */
package ag.common.wrapper;

import ag.a24h.api.models.system.PushNotification;
import ag.common.tools.WinTools;
import ag.common.wrapper.tools.NotificationStorage;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import ru.ag.mobilewebv3common.R;

/**
 * The app's one NotificationStorage and its notification channels.
 */
public class NotificationWrapper {
    private static NotificationStorage notificationStorage = null;

    public static NotificationStorage getNotificationStorage() {
        // Created on first use; tests reset the static field to null through reflection to start
        // with an empty store.
        if (notificationStorage == null)
            notificationStorage = new NotificationStorage();
        return notificationStorage;
    }

    public static void setPushNotification(PushNotification pushNotification) {
        getNotificationStorage().add(pushNotification);
    }

    /**
     * The channel of incoming pushes.
     */
    public static String getChannelId() {
        return channel("push", R.string.channel_push, NotificationManager.IMPORTANCE_DEFAULT);
    }

    /**
     * The channel of the app's local notifications (AppNotifyManager).
     */
    public static String initChannelsRecommend() {
        return channel("recommend", R.string.channel_recommend, NotificationManager.IMPORTANCE_HIGH);
    }

    /**
     * No Android TV channel is kept, so AndroidTV() publishes nothing.
     */
    public static long getAndroidChannelId() {
        return 0;
    }

    private static String channel(String id, int name, int importance) {
        Context context = WinTools.getContext();
        // On versions before O, or while no Application has been handed to GlobalVar, no channel
        // is made but the id is still returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context != null) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            // Android accepts a repeated create for an existing id and only updates its name, so
            // the getters may be called every time a notification is built.
            manager.createNotificationChannel(new NotificationChannel(id, context.getString(name), importance));
        }
        return id;
    }
}
