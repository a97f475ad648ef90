package ag.service;

import ag.a24h.api.models.system.PushNotification;
import ag.common.tools.WinTools;
import ag.common.wrapper.NotificationWrapper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import ru.ag.mobilewebv3common.MainActivity;
import ru.ag.mobilewebv3common.R;

public class AppNotifyManager {

    private static final String TAG = AppNotifyManager.class.getName();

    /**
     * When an activity is showing, it must be a MainActivity or the cast throws
     * ClassCastException. launch() receives the runnable, and when it returns false this method
     * does not run it. With no current activity, the runnable runs at once.
     */
    public static void checkAccess(Runnable runnable) {
        Activity activity = WinTools.CurrentActivity();
        if (activity != null) {
            boolean go = ((MainActivity) activity )
                    .launch(runnable);
            if (go) {
                runnable.run();
            }
        } else {
            runnable.run();
        }
    }

    /**
     * Passing an empty destination type and id means sendInternal() attaches no deep link, so a
     * tap just opens MainActivity.
     */
    public static void sendTile(Context context, String title, String body) {
        checkAccess(()->{
            AppNotifyManager.sendInternal(context, title, body, "", "");
        });
    }

    /**
     * pushNotification.destination must be non-null, because its type and id are read inside the
     * deferred runnable.
     */
    public static void send(Context context, PushNotification pushNotification) {
        Log.i(TAG, "send: " + context);
        checkAccess(()->{
            AppNotifyManager.sendInternal(
                    context,
                    pushNotification.title,
                    pushNotification.body,
                    pushNotification.destination.type,
                    pushNotification.destination.getStringId());
        });
    }

    public static void sendInternal(Context context, String title, String body, String destinationType, String destinationId) {
        Log.i(TAG, "send: " + context);
        if (context != null) {
            Intent intent = new Intent(context, MainActivity.class);
            if (!destinationType.isEmpty()) {
                if (destinationType.equals("channel")) {
                    destinationType = "channels";
                }
                intent.setData(Uri.parse("content://" + context.getPackageName() + "/" + destinationType + "/" + destinationId));
            }
            Log.i(TAG, "deeplink: " + intent.getData());
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            String channelId = NotificationWrapper.initChannelsRecommend();
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(context, channelId)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(title)
                            .setContentText(body)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent);

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            // Because the id is fixed at -1, each notification posted here replaces the previous
            // one from this method instead of stacking.
            notificationManager.notify(-1, builder.build());
            Log.i(TAG, "notificationManager.notify");
        }
    }

}
