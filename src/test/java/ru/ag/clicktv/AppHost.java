/*
 * Launches the app under Robolectric and prints a summary instead of asserting. It prints the
 * Application class, the activity with its intent data, the URL the WebView last loaded and, for
 * each JavaScript bridge, the sorted names of its @JavascriptInterface methods. A deep link can be
 * passed through the deeplink system property; without it the activity starts with no data.
 */
package ru.ag.clicktv;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start (README): Robolectric starts the Application and the launcher
 * activity, with the deep link of -Ddeeplink=... if given, and this prints what the screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    @Test
    public void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        String deeplink = System.getProperty("deeplink", "");
        // An empty property sets no data, so DeepLinkManger.exist() is false for this start.
        if (!deeplink.isEmpty())
            intent.setData(Uri.parse(deeplink));
        // setup() runs the lifecycle through resume, so the WebView is built and its URL loaded
        // before anything is read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView screen = shadowOf(webView);
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("activity:    " + activity.getClass().getName() + " " + activity.getIntent().getData());
        System.out.println("WebView URL: " + screen.getLastLoadedUrl());
        // Reads ShadowWebView's javascriptInterfaces map by reflection; its keys are the names
        // MainActivity registered.
        Map<String, Object> bridges = ReflectionHelpers.getField(screen, "javascriptInterfaces");
        for (Map.Entry<String, Object> bridge : bridges.entrySet()) {
            Set<String> calls = new TreeSet<>();
            // getMethods() also returns inherited public methods, so only the annotation filter
            // leaves the bridge calls; the TreeSet sorts them so the output is stable.
            for (Method method : bridge.getValue().getClass().getMethods())
                if (method.isAnnotationPresent(JavascriptInterface.class))
                    calls.add(method.getName() + "()");
            System.out.println("bridge " + bridge.getKey() + ": " + String.join(" ", calls));
        }
    }
}
