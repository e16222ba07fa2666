/*
 * Checks the settings activity under Robolectric: which preference screen it builds, the summaries
 * it shows, and what its clear-data button does. fragmentOf idles the main looper so the fragment
 * is attached before lookup, and clearDataButton finds the button among the fragment list's
 * children. The game's own screen is used when the package has one, and a default screen
 * otherwise; a subclass that reports another package name exercises the default. The clear-data
 * tests cover both the ActivityManager path and the file-deleting path taken below KitKat,
 * selected by temporarily setting SDK_INT to 18.
 */
package com.jaldatra.appsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PreferenceActivityTest {

    private static PreferenceFragment fragmentOf(PreferenceActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Scans only the list's direct children and returns the first Button, failing with a named
     * AssertionError rather than a NullPointerException when none is there.
     */
    private static Button clearDataButton(PreferenceActivity activity) {
        ViewGroup list = fragmentOf(activity).getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof Button) {
                return (Button) list.getChildAt(i);
            }
        }
        throw new AssertionError("no clear data button on the screen");
    }

    @Test
    public void opensGameSpecificPreferencesWithStoredStringsAsSummaries() {
        Context app = RuntimeEnvironment.getApplication();
        // The int value is stored alongside the string, but only string values are asserted as
        // summaries.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("guestId", "guest-42").putInt("launches", 3).commit();

        PreferenceFragment fragment = fragmentOf(Robolectric.setupActivity(PreferenceActivity.class));

        assertEquals("Guest player ID", fragment.findPreference("guestId").getTitle());
        assertEquals("guest-42", fragment.findPreference("guestId").getSummary());
        assertEquals("Social network ID", fragment.findPreference("socialId").getTitle());
        // socialId has nothing stored, so the row shows its fallback text instead of a value.
        assertEquals("Not signed in", fragment.findPreference("socialId").getSummary());
    }

    /** A package without xml/appsettings, as a game that ships none. */
    public static class WithoutGameSettings extends PreferenceActivity {
        @Override
        public String getPackageName() {
            // With no settings resource under this package name, the activity falls back to its
            // default screen.
            return "com.example.nosettings";
        }
    }

    @Test
    public void opensDefaultPreferencesWhenThePackageHasNone() {
        PreferenceActivity activity = Robolectric.setupActivity(WithoutGameSettings.class);
        PreferenceFragment fragment = fragmentOf(activity);

        assertEquals("Guest ID", fragment.findPreference("guestId").getTitle());
        // Nothing is stored for guestId in this test, so the default row shows its empty-value
        // text.
        assertEquals("None", fragment.findPreference("guestId").getSummary());
        assertEquals("Clear data", clearDataButton(activity).getText().toString());
    }

    @Test
    public void clearDataButtonClearsUserData() {
        PreferenceActivity activity = Robolectric.setupActivity(PreferenceActivity.class);

        // At the runner's SDK level, the click clears data through ActivityManager, and the shadow
        // records the call.
        clearDataButton(activity).performClick();

        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        assertTrue(shadowOf(am).isApplicationUserDataCleared());
    }

    @Test
    public void clearDataBeforeKitKatDeletesAllButLibAndFinishes() throws Exception {
        PreferenceActivity activity = Robolectric.setupActivity(PreferenceActivity.class);
        // The cache directory's parent is the app's data directory, where both lib and files live.
        File appDir = activity.getCacheDir().getParentFile();
        File lib = new File(appDir, "lib/libgame.so");
        File saved = new File(appDir, "files/saves/slot1");
        // Both files must exist first, so the asserts can tell which survives: lib is kept and the
        // whole files directory goes.
        assertTrue(lib.getParentFile().mkdirs() && lib.createNewFile());
        assertTrue(saved.getParentFile().mkdirs() && saved.createNewFile());

        int sdk = Build.VERSION.SDK_INT;
        // clearApplicationUserData arrived in API 19, so 18 forces the older path; the finally
        // restores the real value, keeping later tests unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
        try {
            clearDataButton(activity).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        assertTrue(lib.exists());
        assertFalse(new File(appDir, "files").exists());
        assertTrue(activity.isFinishing());
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // On the pre-KitKat path the activity finishes itself and never calls ActivityManager.
        assertFalse(shadowOf(am).isApplicationUserDataCleared());
    }
}
