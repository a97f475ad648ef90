/*
 * Starts the app. On creation it registers itself with GlobalVar, and WinTools.getContext() later
 * reads it back from there. It also watches every activity's lifecycle, so that WinTools names the
 * activity last resumed until that activity is destroyed.
 */
package ag.a24h;

import ag.common.tools.GlobalVar;
import ag.common.tools.WinTools;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The app's Application: hands itself to GlobalVar, so preferences persist, and keeps WinTools'
 * current activity up to date.
 */
public class a24hApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before anything asks WinTools for the context, since getContext() returns the
        // app held by GlobalVar.
        GlobalVar.GlobalVars().setApp(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Set on resume rather than on create, so returning to an older activity makes it
                // current again.
                WinTools.setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The identity check keeps a newer, already resumed activity from being cleared
                // when an older one is destroyed after it.
                if (WinTools.CurrentActivity() == activity)
                    WinTools.setCurrentActivity(null);
            }
        });
    }
}
