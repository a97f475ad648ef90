/*
 * Holds a process-wide flag telling whether the app has started, plus a last-event string that no
 * method here changes from "". Setting the flag also calls event("app_start", 0), which reaches
 * the three-argument event overload. That overload, like the other back and event methods here,
 * has an empty body, so these calls have no further effect.
 */
package ag.counters;

import android.util.Log;

public class Metrics {

    private static final String TAG = Metrics.class.getSimpleName();

    private static long currentLibrary;
    private static long currentChannel;

    public static boolean appIsStarted;

    private static String lastEvent = "";

    public static void setAppIsStarted(boolean appIsStarted) {
        Metrics.appIsStarted = appIsStarted;
        event("app_start", 0);

    }

    public static boolean getAppIsStarted() {
        return appIsStarted;
    }

    /**
     * Private constructor: every member is static, and the class is not instantiated from outside.
     */
    private Metrics() {
        Log.i(TAG, "Metrics - start");
    }

    public static String getLastEvent() {
        return lastEvent;
    }

    public static void back(String object) {
    }

    public static void back(String object, long value) {
    }

    public static void backLast() {
    }

    public static void backPage() {
    }

    public static void backPage(long value) {
    }

    public static void event(String event) {
    }

    public static void initState() {
    }

    /**
     * Passes an empty metadata string to the three-argument overload.
     */
    public static void event(String event, long unique_value) {
        event(event, unique_value, "");
    }

    public static void event(String event, long unique_value, String metadata) {
    }

    public static void event(String event, long unique_value, String metadata, String master) {
    }

    private static void event(String event, String metadata, long unique_value) {
    }

    public static void eventGlobal(String event) {
    }

    public static void eventGlobal(String event, String metadata) {
    }

    private static void event(String event, String metadata, long unique_value, String master) {
    }

    public static void eventTarget(String event, long unique_value, String metadata) {
    }

    public static void eventUnique(String event) {
    }
}
