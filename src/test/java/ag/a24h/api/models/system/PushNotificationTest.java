/*
 * Checks PushNotification.access() on pushes built from JSON with Gson. Restrictions compare
 * against the app's version and build, and they only block while an activity is current in
 * WinTools. Conditions test the profile id, host, user state and package ids passed to access()
 * for inclusion or exclusion. When a push fails, getSkipCondition() names the key that failed it.
 */
package ag.a24h.api.models.system;

import ag.common.tools.WinTools;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.ag.clicktv.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules getPush() applies to a stored push: restrictions on the app (version 3.0, build 6),
 * then conditions on the page's filters.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private static PushNotification push(String restrictions, String conditions) {
        PushNotification push = new PushNotification();
        Gson gson = new Gson();
        push.restrictions = gson.fromJson(restrictions, PushNotification.Restriction[].class);
        push.conditions = gson.fromJson(conditions, PushNotification.Condition[].class);
        return push;
    }

    private static boolean restricted(String key, String comparison, String value) {
        String json = "[{\"key\":\"" + key + "\",\"type_of_comparison\":\"" + comparison + "\",\"values\":\"" + value + "\"}]";
        // No conditions, so only the restriction decides; profile 0, empty host and user state,
        // and no packages.
        return push(json, null).access(0, "", "", new int[0]);
    }

    private static boolean condition(String key, boolean included, String values, int profileId, String host, int... packages) {
        String json = "[{\"key\":\"" + key + "\",\"included\":" + included + ",\"values\":" + values + "}]";
        // The user state is always guest here; the last arguments become the package ids.
        return push(null, json).access(profileId, host, "guest", packages);
    }

    @Test
    public void restrictionsCompareTheAppsVersionAndBuild() {
        // Starting the activity makes it current in WinTools; the restriction checks below pass
        // without one, as the last assertion shows.
        Robolectric.buildActivity(MainActivity.class).setup();

        assertTrue(restricted("app_version", "eq", "3.0"));
        assertFalse(restricted("app_version", "low", "2.9"));
        assertTrue(restricted("app_version", "hi", "2.9"));
        // 3.0 counts as lower than 10, so versions compare as numbers; compared as text, 3.0 would
        // sort after 10.
        assertTrue(restricted("app_version", "low", "10"));
        assertFalse(restricted("app_version", "other", "3.0"));
        assertTrue(restricted("app_build", "hi", "5"));
        assertFalse(restricted("app_build", "eq", "7"));
        assertTrue(restricted("app_build", "other", "7"));
        // A value that is not a number does not block the push.
        assertTrue(restricted("app_build", "eq", "x"));
        assertTrue(restricted("unknown", "eq", "1"));

        // Fails on both a restriction (build 6 is not 7) and a condition (guest excluded); the
        // reported key is the restriction's.
        PushNotification both = push("[{\"key\":\"app_build\",\"type_of_comparison\":\"eq\",\"values\":\"7\"}]",
                "[{\"key\":\"user_state\",\"included\":false,\"values\":[\"guest\"]}]");
        assertFalse(both.access(0, "", "guest", new int[0]));
        assertEquals("app_build", both.getSkipCondition());

        WinTools.setCurrentActivity(null);
        assertTrue(restricted("app_build", "eq", "7"));
    }

    @Test
    public void conditionsIncludeOrExcludeThePagesValues() {
        // profile_type is matched against the host argument: tv passes, web fails, and excluding
        // tv fails a tv host.
        assertTrue(condition("profile_type", true, "[\"tv\"]", 0, "tv"));
        assertFalse(condition("profile_type", true, "[\"tv\"]", 0, "web"));
        assertFalse(condition("profile_type", false, "[\"tv\"]", 0, "tv"));
        // provider_id is matched against the profile id, and packet_id against any of the package
        // ids.
        assertTrue(condition("provider_id", true, "[\"12\"]", 12, ""));
        assertTrue(condition("packet_id", true, "[\"4\"]", 0, "", 3, 4));
        // Excluding package 4 passes when no packages are given, and an empty exclusion list
        // passes too.
        assertTrue(condition("packet_id", false, "[\"4\"]", 0, ""));
        assertTrue(condition("provider_id", false, "[]", 12, ""));
        // An unknown condition key fails the push, unlike an unknown restriction key, which
        // passes.
        assertFalse(condition("unknown", false, "[\"1\"]", 0, ""));
    }
}
