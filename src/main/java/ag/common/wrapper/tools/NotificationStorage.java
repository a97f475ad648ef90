/*
 * Keeps a list of push notifications saved as one JSON array string in the "push_notification"
 * preference through GlobalVar, and picks the next one a caller may show. The constructor and
 * add() reload the list from the preference. removeId() and remove() edit the in-memory list and
 * then write the whole list back. get() walks the list from an index and deletes expired entries
 * as it goes. Dates are written and read with the same pattern, so they survive the round trip.
 */
package ag.common.wrapper.tools;

import ag.a24h.api.models.system.PushNotification;
import ag.common.tools.GlobalVar;

import android.util.Log;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

public class NotificationStorage {
    private static final String TAG = NotificationStorage.class.getSimpleName();
    // The one date pattern that save() writes and restore() reads.
    private static final String DATE_FORMAT = "MMM dd, yyyy HH:mm:ss";

    private ArrayList<PushNotification> pushNotifications = new ArrayList<>();

    public NotificationStorage() {
        restore();
    }

    /**
     * Serializes the whole list, so the preference holds the full current contents rather than a
     * change; an empty list is written as "[]".
     */
    protected void save() {
        Gson gson = new GsonBuilder()
                .setDateFormat(DATE_FORMAT)
                .create();
        String pushNotificationJson = gson.toJson(pushNotifications);
        Log.i(TAG, "save: " + pushNotificationJson);
        GlobalVar.GlobalVars().setPrefStr("push_notification", pushNotificationJson);
        Log.i(TAG, "size: " + pushNotifications.size());
    }

    /**
     * Throws away the in-memory list and rebuilds it from the preference; a missing or empty
     * string gives a fresh empty list.
     */
    protected void restore() {
        String pushNotificationJson = GlobalVar.GlobalVars().getPrefStr("push_notification");
        Log.i(TAG, "restore:" + pushNotificationJson);
        if (pushNotificationJson != null && !pushNotificationJson.isEmpty()) {
            Gson gson = new GsonBuilder()
                    .setDateFormat(DATE_FORMAT)
                    .create();
            // The anonymous TypeToken subclass carries the generic element type, so Gson builds
            // PushNotification objects instead of generic maps.
            Type collectionType = new TypeToken<ArrayList<PushNotification>>() {
            }.getType();
            Log.i(TAG, "type: " + collectionType);
            pushNotifications = gson.fromJson(pushNotificationJson, collectionType);
            Log.i(TAG, "restore size: " + pushNotifications.size());
        } else {
            Log.i(TAG, "restore empty");
            pushNotifications = new ArrayList<>();
        }
    }

    /**
     * Reloads before appending, so entries saved by another NotificationStorage instance since
     * this one was built are kept and not overwritten by save().
     */
    public void add(PushNotification pushNotification) {
        restore();
        Log.i(TAG, "Add: " + pushNotification.id);
        pushNotifications.add(pushNotification);
        save();
        Log.i(TAG, "size: " + size());
    }

    public int size() {
        int size = pushNotifications.size();
        Log.i(TAG, "size: " + size);
        return size;
    }

    /**
     * Removes only the first entry whose id matches, and saves even when none matches; unlike
     * add(), it works on the list as last loaded, without reloading.
     */
    public void removeId(int id) {
        PushNotification pushNotification = null;
        Iterator<PushNotification> iterator = pushNotifications.iterator();
        while (iterator.hasNext()) {
            PushNotification iPushNotification = iterator.next();
            if (iPushNotification.id == id) {
                pushNotification = iPushNotification;
                break;
            }
        }
        if (pushNotification != null)
            pushNotifications.remove(pushNotification);
        Log.i(TAG, "remove size: " + pushNotifications.size());
        save();
    }

    /**
     * ArrayList.remove(Object) drops the first element equal to the argument, so which entry goes
     * depends on PushNotification's equals.
     */
    public void remove(PushNotification pushNotification) {
        Log.i(TAG, "remove: " + pushNotification.id);
        pushNotifications.remove(pushNotification);
        Log.i(TAG, "remove size: " + pushNotifications.size());
        save();
    }

    public PushNotification get(int profileId, String hostName, String userState, int[] packages) {
        return get(0, profileId, hostName, userState, packages);
    }

    /**
     * Returns the first entry at or after index that passes access() and whose start time has
     * come. Entries that fail access() or have not started yet are skipped, and expired ones are
     * deleted and saved. Example: for [A expired, B starting tomorrow, C current], A is removed,
     * the scan restarts at 0 on [B, C], B is skipped and C is returned. Returns null once index
     * reaches size().
     */
    public PushNotification get(int index, int profileId, String hostName, String userState, int[] packages) {
        if (size() > index) {
            PushNotification pushNotification = pushNotifications.get(index);
            Log.i(TAG, "pushNotification.access: " + pushNotification.access(profileId, hostName, userState, packages));
            Log.i(TAG, "timeToLive:" + pushNotification.timeToLive);
            Log.i(TAG, "timeStart: " + pushNotification.timeStart);
            if (pushNotification.access(profileId, hostName, userState, packages)) {
                if (pushNotification.timeToLive != null && pushNotification.timeToLive.getTime() < System.currentTimeMillis()) {
                    Log.i(TAG, "remove timeToLive:" + pushNotification.timeToLive);
                    remove(pushNotification);
                    // Restarts the scan from index 0 on the shortened list, so entries before
                    // index are checked again.
                    return get(profileId, hostName, userState, packages);
                }
                if (pushNotification.timeStart != null && pushNotification.timeStart.getTime() > System.currentTimeMillis()) {
                    Log.i(TAG, "timeStart: next");
                    return get(index + 1, profileId, hostName, userState, packages);
                } else {
                    Log.i(TAG, "get ok: " + pushNotification.id);
                    return pushNotification;
                }
            }
            return get(index + 1, profileId, hostName, userState, packages);
        }
        return null;
    }
}
