/*
 * Checks that GlobalVar's setters write to the app's default SharedPreferences and return the
 * value set. It also covers how booleans that were never set are reported, what a numeric getter
 * gives for stored text, and how maskedText differs from maskedText2. The shared instance comes
 * from GlobalVars(); a second instance given the same Application writes to the same store.
 */
package ag.common.tools;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * GlobalVar's public calls once the Application has started.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalVarTest {
    private final GlobalVar vars = GlobalVar.GlobalVars();

    @Test
    public void preferencesAreKeptInTheAppsDefaultPreferences() {
        assertEquals("v", vars.setPrefStr("name", "v"));
        vars.setPrefLong("long", 5L);
        assertEquals(3, vars.setPrefInt("int", 3));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Read straight from the default preferences, bypassing GlobalVar, to show where the value
        // lives.
        assertEquals("v", prefs.getString("name", null));
        assertEquals(5L, vars.getPrefLong("long", 0));
        assertEquals(3, prefs.getInt("int", 0));

        vars.clear();
        // After clear() a missing string reads as an empty string, not null.
        assertEquals("", vars.getPrefStr("name"));

        GlobalVar plain = new GlobalVar();
        plain.setApp((Application) RuntimeEnvironment.getApplication());
        // The separate instance overwrites the shared one's 3 with 4, so the preferences, not the
        // instance, hold the data.
        plain.setPrefInt("int", 4);
        assertEquals(4, prefs.getInt("int", 0));
    }

    @Test
    public void preferenceRules() {
        // isSetPrefBoolean reports whether the key exists, not its value: storing false makes it
        // true.
        assertFalse(vars.isSetPrefBoolean("flag"));
        assertFalse(vars.setPrefBoolean("flag", false));
        assertTrue(vars.isSetPrefBoolean("flag"));

        vars.setPrefStr("count", "many");
        // The text many is not a number, so the given default 7 comes back instead of an
        // exception.
        assertEquals(7, vars.getPrefInt("count", 7));
        assertEquals(7, vars.getPrefInt("count"));
    }

    @Test
    public void maskedTextKeepsTrailingLiteralsUnlikeMaskedText2() {
        // With mask 0-0) and one digit, maskedText fills the first 0, drops the unfilled one and
        // keeps the trailing ), giving 1-); maskedText2 stops at 1-.
        assertEquals("1-)", GlobalVar.maskedText("0-0)", "1", '0'));
        assertEquals("1-", GlobalVar.maskedText2("0-0)", "1"));
        // Null text gives an empty string.
        assertEquals("", GlobalVar.maskedText("0-0", null, '0'));
    }
}
