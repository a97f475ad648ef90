/*
 * Stores static activity classes shared across the process, both initially the common
 * MainActivity; setStartActivity overwrites the start class that getStartActivity returns.
 */
package ag.system;

import android.util.Log;

/**
 * Класс предназначен для хранения данных об активити.
 */

public class ActivityManager {
    private static final String TAG = ActivityManager.class.getSimpleName();

    public static Class<?> startActivity = ru.ag.mobilewebv3common.MainActivity.class; //Первый запускаемый класс

    public static Class<?> deepActivity = ru.ag.mobilewebv3common.MainActivity.class;


    public static void setStartActivity(Class<?> startActivity) {
        ActivityManager.startActivity = startActivity;
        // A null argument is stored first, then getName throws NullPointerException.
        Log.i(TAG, "startActivity: " + startActivity.getName());
    }

    public static Class<?> getStartActivity() {
        return startActivity;
    }
}
