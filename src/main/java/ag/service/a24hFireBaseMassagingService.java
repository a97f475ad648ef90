/*
 * Handles Firebase Cloud Messaging callbacks. Each incoming message is turned into a
 * PushNotification and routed by its destination type: it is either run as a system command, or
 * stored through NotificationWrapper, announced to PushManager and the current MainActivity, and
 * posted as a system notification. The parser and onMessageReceived share the value field, so
 * parserRemoteMessage() must run before value is read for a message. Refreshed tokens are written
 * to the default shared preferences and passed to PushToken. Two helpers can also publish a
 * notification as an Android TV preview or watch-next program, numbering rows from a shared
 * "LongPushId" preference counter.
 */
package ag.service;

import ag.a24h.api.models.system.Destination;
import ag.a24h.api.models.system.PushNotification;
import ag.common.tools.GlobalVar;
import ag.common.tools.TimeFunc;
import ag.common.tools.WinTools;
import ag.common.wrapper.NotificationWrapper;
import ag.system.ActivityManager;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.tvprovider.media.tv.PreviewProgram;
import androidx.tvprovider.media.tv.TvContractCompat;
import androidx.tvprovider.media.tv.WatchNextProgram;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Map;

import ru.ag.mobilewebv3common.MainActivity;
import ru.ag.mobilewebv3common.R;
import ru.ag.mobilewebv3common.webtools.PushManager;
import ru.ag.mobilewebv3common.webtools.PushToken;

public class a24hFireBaseMassagingService extends FirebaseMessagingService {

    private static final String TAG = a24hFireBaseMassagingService.class.getName();

    /**
     * Holds the "value" data field of the current message, "0" when the message has none.
     */
    protected String value = "0";

    /**
     * Schedules the start activity to launch about 100 ms from now through AlarmManager. The fixed
     * request code 123456 with FLAG_CANCEL_CURRENT means a repeated wake-up replaces any pending
     * one instead of adding a second. RTC alarms do not wake a sleeping device.
     */
    private void wakeUP() {
        Intent mStartActivity = new Intent(getApplicationContext(), ActivityManager.getStartActivity());
        final PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), 123456, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
    }

    private static int pong = 0;

    /**
     * Only two commands act: "wakeUP" schedules the relaunch, and "metrics_ping" calls
     * WinTools.CurrentActivity() and discards the result. Any other value is ignored.
     */
    private void system(String value) {
        Log.i(TAG, "system:" + value);
        switch (value) {
            case "wakeUP":
                wakeUP();
                break;
            case "metrics_ping":
                WinTools.CurrentActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Fills the notification in two passes. The notification block sets the title, body and
     * destination title and description, then data keys are applied and overwrite them. Example:
     * notification title "A" with data notification_title "B" gives title "B", while
     * destination.title stays "A" unless a "title" key is present. Unknown keys are ignored, and
     * destination is never null on return.
     */
    protected PushNotification parserRemoteMessage(RemoteMessage remoteMessage) {
        PushNotification pushNotification = new PushNotification();
        pushNotification.destination = new Destination();
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification title: " + remoteMessage.getNotification().getTitle());
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            pushNotification.destination.title = remoteMessage.getNotification().getTitle();
            pushNotification.title = remoteMessage.getNotification().getTitle();
            pushNotification.body = remoteMessage.getNotification().getBody();
            pushNotification.destination.description = remoteMessage.getNotification().getBody();
        }

        Log.d(TAG, "remoteMessage.getData().size: " + remoteMessage.getData().size());
        // Reset for each message so a "value" from an earlier message is not reused; a message
        // without that key leaves "0".
        value = "0";
        if (!remoteMessage.getData().isEmpty()) {
            for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                Log.d(TAG, "key: " + entry.getKey() + " value:" + entry.getValue());
                if (entry.getKey().equals("type")) {
                    pushNotification.destination.type = entry.getValue();
                }
                if (entry.getKey().equals("value")) {
                    value = entry.getValue();
                }
                if (entry.getKey().equals("title")) {
                    pushNotification.destination.title = entry.getValue();
                }
                if (entry.getKey().equals("notification_title")) {
                    pushNotification.title = entry.getValue();
                }
                if (entry.getKey().equals("description")) {
                    pushNotification.body = entry.getValue();
                }
                if (entry.getKey().equals("subtitle")) {
                    pushNotification.destination.description = entry.getValue();
                }
                if (entry.getKey().equals("action")) {
                    pushNotification.action = entry.getValue();
                }
                if (entry.getKey().equals("icon")) {
                    pushNotification.icon = entry.getValue();
                }
                if (entry.getKey().equals("video_preview")) {
                    pushNotification.videoPreview = entry.getValue();
                }
                if (entry.getKey().equals("preview")) {
                    pushNotification.preview = entry.getValue();
                }
                // If TimeFunc.parse throws ArrayIndexOutOfBoundsException, timeToLive stays unset
                // and the rest of the message is still parsed; time_start below has no such guard.
                if (entry.getKey().equals("time_to_live")) {
                    try {
                        pushNotification.timeToLive = TimeFunc.parse(entry.getValue());
                        if (pushNotification.timeToLive != null)
                            Log.i(TAG, "pushNotification.timeToLive:" + pushNotification.timeToLive);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        Log.i(TAG, "ArrayIndexOutOfBoundsException", e);
                    }
                }
                if (entry.getKey().equals("time_start")) {
                    pushNotification.timeStart = TimeFunc.parse(entry.getValue());
                    if (pushNotification.timeStart != null)
                        Log.i(TAG, "pushNotification.timeStart:" + pushNotification.timeStart);
                }
                if (entry.getKey().equals("not_public")) {
                    // Only the exact lowercase string "true" sets notPublic; "True" or "1" give
                    // false.
                    pushNotification.notPublic = entry.getValue().equals("true");
                    Log.i(TAG, "not_public:" + pushNotification.notPublic);
                }
                // A non-numeric icon_type falls back to 0, which AndroidTV() treats as the 2:3
                // poster shape.
                try {
                    if (entry.getKey().equals("icon_type")) {
                        pushNotification.iconType = Integer.parseInt(entry.getValue());
                    }
                } catch (NumberFormatException e) {
                    pushNotification.iconType = 0;
                }
                // A non-numeric id becomes 0, and that 0 is later used as the system notification
                // id.
                if (entry.getKey().equals("id")) {
                    try {
                        pushNotification.id = Long.parseLong(entry.getValue());
                    } catch (NumberFormatException e) {
                        pushNotification.id = 0L;
                    }
                }
                // Malformed JSON for conditions or restrictions is logged and leaves the field as
                // it was, so the rest of the message still goes through. The outer catches cover
                // linkage errors raised while resolving the field or method.
                try {
                    if (entry.getKey().equals("conditions")) {
                        Gson gson = new Gson();
                        try {
                            pushNotification.conditions = gson.fromJson(entry.getValue(), PushNotification.Condition[].class);
                            Log.i(TAG, "conditions:" + entry.getValue());
                        } catch (JsonSyntaxException | IllegalArgumentException | UnsupportedOperationException | NoSuchMethodError e) {
                            Log.i(TAG, "JsonSyntaxException", e);
                        }
                    }
                } catch (NoSuchFieldError | NoSuchMethodError e) {
                    Log.i(TAG, "NoSuchFieldError", e);
                }
                try {
                    if (entry.getKey().equals("restrictions")) {
                        Gson gson = new Gson();
                        try {
                            pushNotification.restrictions = gson.fromJson(entry.getValue(), PushNotification.Restriction[].class);
                            Log.i(TAG, "restrictions:" + entry.getValue());
                        } catch (JsonSyntaxException | IllegalArgumentException | NoSuchMethodError e) {
                            Log.i(TAG, "JsonSyntaxException", e);
                        }

                    }
                } catch (NoSuchFieldError | NoSuchMethodError e) {
                    Log.i(TAG, "NoSuchFieldError", e);
                }
            }
        }

        return pushNotification;
    }

    /**
     * After parsing, the destination type decides the path. "system" only runs the command in
     * value and posts nothing. The listed content types take value as the destination id, "text"
     * and "image" store value as the description or image source, and any other type drops the
     * message. Example: data {type: "channel", value: "12", title: "News"} with no notification
     * block gives type "channel", an id set from "12", and title "News" through the fallback
     * below; the message is then stored and posted.
     */
    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        String from = remoteMessage.getFrom();
        Log.d(TAG, "From: " + from);
        PushNotification pushNotification = parserRemoteMessage(remoteMessage);
        // The parser already returns a non-null destination. A missing or empty type is treated as
        // "home", whose id then comes from value, which is "0" when absent.
        if (pushNotification.destination == null) {
            pushNotification.destination = new Destination(0, "home", 0);
        }
        if (pushNotification.destination.type == null || pushNotification.destination.type.isEmpty()) {
            pushNotification.destination.type = "home";
        }
        switch (pushNotification.destination.type) {
            case "system":
                system(value);
                return;
            case "rowset":
            case "row":
            case "content":
            case "program":
            case "packet":
            case "person":
            case "channel":
            case "filter":
            case "update":
            case "setting":
            case "video":
            case "promo_key":
            case "deeplink":
            case "home":
                try {
                    // setId may throw NumberFormatException for this value; the message is then
                    // dropped before anything is stored or shown.
                    pushNotification.destination.setId(value);
                } catch (NumberFormatException e) {
                    Log.i(TAG, "NumberFormatException", e);
                    return;
                }
                break;
            case "text":
                pushNotification.destination.description = value;
                break;
            case "image":
                pushNotification.destination.src = value;
                break;
            default:
                return;
        }

        Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        // Without a notification title, the destination title and description stand in, and the
        // body is replaced even when one was already set.
        if (pushNotification.title == null || pushNotification.title.isEmpty()) {
            pushNotification.title = pushNotification.destination.title;
            pushNotification.body = pushNotification.destination.description;
        }
        // These steps run before sendNotification(), so they still happen when posting the system
        // notification fails and is caught there.
        NotificationWrapper.setPushNotification(pushNotification);
        PushManager.collNewPushNotification();
        // isShow() is called only when an activity is current, and that activity must be a
        // MainActivity for the cast to succeed.
        if (WinTools.CurrentActivity() != null) {
            ((MainActivity) WinTools.CurrentActivity()).isShow();
        }
        sendNotification(pushNotification);
    }

    /**
     * Returns at once when NotificationWrapper reports no TV channel id (0). Otherwise it takes
     * the next id from the "LongPushId" preference (20000 if unset) and stores id + 1 straight
     * away, so each call gets a new row id, such as 20000 then 20001.
     */
    private void AndroidTV(PushNotification pushNotification) {
        String packageName = getPackageName();
        Log.i(TAG, "AndroidTV:start " + packageName);

        long androidChannelId = NotificationWrapper.getAndroidChannelId();

        Log.i(TAG, "AndroidChannelId:" + androidChannelId);

        if (androidChannelId == 0) return;
        long LongPushId = GlobalVar.GlobalVars().getPrefLong("LongPushId", 20000);

        GlobalVar.GlobalVars().setPrefLong("LongPushId", LongPushId + 1);

        PreviewProgram.Builder builder = new PreviewProgram.Builder();
        builder.setWeight((int) (System.currentTimeMillis() / 1000) * 10);

        String poster_art = pushNotification.icon;
        Log.i(TAG, "LongPushId:" + LongPushId);
        Log.i(TAG, "Weight:" + (int) (100 + LongPushId));
        builder
                .setChannelId(androidChannelId)
                .setType(TvContractCompat.PreviewPrograms.TYPE_TV_SERIES)
                .setTitle(pushNotification.title)
                .setDescription(pushNotification.body)
                .setId(LongPushId)
                .setContentId(String.valueOf(pushNotification.destination.getId()))
                .setWeight((int) (System.currentTimeMillis() / 1000))
                .setInternalProviderId(String.valueOf(LongPushId));

        if (poster_art != null && !poster_art.isEmpty()) {
            poster_art = poster_art.replace("http://", "https://");
        }
        builder.setPosterArtUri(Uri.parse(poster_art));
        Log.i(TAG, "PosterNormal: " + poster_art);
        Log.i(TAG, "iconType : " + pushNotification.iconType);
        // The aspect ratio is set only on API 26 and above; iconType 1 selects 16:9 and any other
        // value 2:3.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setPosterArtAspectRatio(TvContractCompat.PreviewPrograms.ASPECT_RATIO_2_3);
            Log.i(TAG, "ASPECT_RATIO: 3x2 4");
            if (pushNotification.iconType == 1) {
                builder.setPosterArtAspectRatio(TvContractCompat.PreviewPrograms.ASPECT_RATIO_16_9);
                Log.i(TAG, "ASPECT_RATIO: 16x90");
            } else {
                builder.setPosterArtAspectRatio(TvContractCompat.PreviewPrograms.ASPECT_RATIO_2_3);
                Log.i(TAG, "ASPECT_RATIO: 3x2 4");
            }
        }
        if (pushNotification.videoPreview != null && !pushNotification.videoPreview.isEmpty()) {
            Uri media = Uri.parse(pushNotification.videoPreview);
            Log.i(TAG, "Media: " + media);
            builder.setPreviewVideoUri(media);
        }
        builder.setLongDescription(pushNotification.destination.description);

        // Notifications that have an expiry time are marked transient in the TV provider.
        if (pushNotification.timeToLive != null) {
            builder.setTransient(true);
        }
        Intent intent = new Intent();
        String activityToStart = ActivityManager.deepActivity.getName();
        Log.i(TAG, "activityToStart:" + activityToStart);
        intent.setClassName(
                packageName,
                activityToStart
        );
        intent.setAction("NOTIFICATION");
        intent.setData(Uri.parse("content://" + packageName + "/notification/" + pushNotification.id));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("notification", new Gson().toJson(pushNotification));

        builder.setIntent(intent);

        Log.i(TAG, "builder: " + builder.toString());
        Log.i(TAG, "pushNotification: " + new Gson().toJson(pushNotification));
        // Any existing row with the same id is deleted first so the insert does not collide; a
        // failed delete is only logged.
        try {
            getContentResolver().delete(TvContractCompat.buildPreviewProgramUri(LongPushId), null, null);
        } catch (Exception e) {
            Log.e(TAG, "error:" + e.getMessage());
        }
        try {
            Uri programUri =
                    getContentResolver()
                            .insert(TvContractCompat.PreviewPrograms.CONTENT_URI, builder.build().toContentValues());
            Log.i(TAG, "AndroidTV:" + programUri);
        } catch (IllegalArgumentException | SQLiteException | SecurityException e) {
            e.printStackTrace();
        }
    }

    private void AndroidTVWatchNext(PushNotification pushNotification) {
        String packageName = getPackageName();
        Log.i(TAG, "AndroidTV:start " + packageName);

        long LongPushId = GlobalVar.GlobalVars().getPrefLong("LongPushId", 30000);

        GlobalVar.GlobalVars().setPrefLong("LongPushId", LongPushId + 1);

        WatchNextProgram.Builder builder = new WatchNextProgram.Builder();

        String poster_art = pushNotification.icon;
        Log.i(TAG, "LongPushId:" + LongPushId);
        Log.i(TAG, "Weight:" + (int) (100 + LongPushId));
        builder
                .setType(TvContractCompat.WatchNextPrograms.TYPE_CLIP)
                .setTitle(pushNotification.title)
                .setDescription(pushNotification.body)
                .setId(LongPushId)
                .setContentId(String.valueOf(pushNotification.destination.getId()))
                .setInternalProviderId(String.valueOf(LongPushId));

        if (poster_art != null && !poster_art.isEmpty()) {
            builder.setPosterArtUri(Uri.parse(poster_art));
            Log.i(TAG, "PosterNormal: " + poster_art);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setPosterArtAspectRatio(TvContractCompat.WatchNextPrograms.ASPECT_RATIO_2_3);
                Log.i(TAG, "ASPECT_RATIO_3_2: 4");
            }
        }
        Intent intent = new Intent();
        String activityToStart = packageName + ".TvLoginActivity";
        Log.i(TAG, "activityToStart:" + activityToStart);
        intent.setClassName(
                packageName,
                activityToStart
        );
        intent.setAction("NOTIFICATION");
        intent.setData(Uri.parse("content://" + packageName + "/" + "program" + "/" + LongPushId));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        builder.setIntent(intent);
        Log.i(TAG, "notification:" + intent);
        // Deletes through the preview-program URI for this id before inserting into the watch-next
        // table.
        try {
            getContentResolver().delete(TvContractCompat.buildPreviewProgramUri(LongPushId), null, null);
        } catch (Exception e) {
            Log.e(TAG, "error:" + e.getMessage());
        }
        try {
            Uri programUri =
                    getContentResolver()
                            .insert(TvContractCompat.WatchNextPrograms.CONTENT_URI, builder.build().toContentValues());
            // When insert returns null, the method calls itself, which takes the next id from the
            // counter and tries again; StackOverflowError is among the errors caught below.
            if (programUri == null) {
                AndroidTVWatchNext(pushNotification);
            }
            Log.i(TAG, "AndroidTV:" + programUri);
        } catch (IllegalArgumentException | SQLiteException | StackOverflowError | SecurityException | InternalError e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        sendRegistrationToServer(token);
    }

    /**
     * Two separate edits store the token and a "set" flag in the default shared preferences, and
     * apply() writes them asynchronously. The token is then handed to
     * PushToken.collPushTokenEvent().
     */
    private void sendRegistrationToServer(String token) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        sharedPreferences.edit().putString("push_token", token).apply();
        sharedPreferences.edit().putBoolean("push_token_set", true).apply();

        Log.i(TAG, "push_token:" + token);
        PushToken.collPushTokenEvent(token);
    }

    private void sendNotification(PushNotification pushNotification) {
        try {

            Log.i(TAG, "sendNotification: " + pushNotification.id + " title:" + pushNotification.title + " description: " + pushNotification.body);
            Intent intent = new Intent(this, ActivityManager.getStartActivity());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // destination.type is non-null here because onMessageReceived() defaults it to "home".
            if (pushNotification.destination != null && !pushNotification.destination.type.isEmpty()) {
                if (pushNotification.destination.type.equals("channel")) {
                    pushNotification.destination.type = "channels";
                }
                intent.setData(Uri.parse("content://" + this.getPackageName() + "/" + pushNotification.destination.type + "/" + pushNotification.destination.getStringId()));
            }
            Log.i(TAG, "deeplink: " + intent.getData());

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE
            );


            String channelId = NotificationWrapper.getChannelId();
            Log.i(TAG, "sendNotification:" + channelId);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.ic_channel)
                            .setContentTitle(pushNotification.title)
                            .setContentText(pushNotification.body)
                            .setAutoCancel(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                try {
                    // The notification id is the message id narrowed to int, so messages that
                    // share an id replace each other, and messages without a parseable id all
                    // share 0. The cast keeps the low 32 bits: 4294967297 becomes 1.
                    notificationManager.notify((int) pushNotification.id /* ID of pushNotification */, notificationBuilder.build());
                } catch (NullPointerException | VerifyError e) {
                    Log.i(TAG, "NullPointerException | VerifyError", e);
                }
            }
        } catch (NoSuchMethodError | NoSuchFieldError | IllegalArgumentException e) {
            Log.i(TAG, "NoSuchMethodError | NoSuchFieldError | IllegalArgumentException", e);
        }
    }
}
