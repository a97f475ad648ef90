package ag.common.tools;

import android.app.Activity;
import android.content.Context;

/**
 * The current activity (the one last resumed, until it is destroyed) and the application context.
 */
public class WinTools {
    private static Activity currentActivity = null;

    public static Activity CurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public static Context getContext() {
        return GlobalVar.GlobalVars().app();
    }
}
