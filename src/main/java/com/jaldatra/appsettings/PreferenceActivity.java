/*
 * Shows the app's settings screen and lets the user wipe the app's stored data. onCreate places
 * the nested Fragment over the activity's content. That fragment loads the preference XML named by
 * sPreferenceName from the app's own package, or the bundled default, and binds it to shared
 * preferences named after the package. The three clearData overloads all run the same wipe. On
 * KitKat and later it asks the system to clear user data; on older releases it deletes every entry
 * of the app's data directory except "lib" and then closes the activity.
 */
package com.jaldatra.appsettings;

import android.app.ActivityManager;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.io.File;
import java.util.Map;

/**
 * Activity that shows the application settings in a {@link PreferenceFragment} and
 * lets the user clear the application data.
 */
public class PreferenceActivity extends AppCompatActivity {

    // Name of the optional game-specific preferences XML resource
    private static final String sPreferenceName = "appsettings";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment fragment = new Fragment();
        // Replacing android.R.id.content makes the fragment fill the activity's root view, so no
        // layout file is needed.
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    /**
     * Ignores its argument and runs the same wipe as clearData().
     */
    public void clearData(View button) {
        clearData();
    }

    public void clearData(Preference preference) {
        clearData();
    }

    public void clearData() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            am.clearApplicationUserData();
        } else {
            File cache = getCacheDir();
            if (!cache.exists())
                return;
            // The cache directory's parent is the app's data directory, and every entry in it
            // other than "lib" is removed recursively.
            File appDir = cache.getParentFile();
            if (!appDir.exists())
                return;
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteFile(new File(appDir, s));
                }
            }

            finish();
        }

    }

    /**
     * Deletes children first, because File.delete fails on a directory that still has entries.
     */
    private void deleteFile(File f) {
        if (f == null)
            return;
        if (f.isDirectory()) {
            String[] children = f.list();
            for (String s : children) {
                deleteFile(new File(f, s));
            }
        }
        f.delete();
    }

    public static class Fragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            String bundleId = getActivity().getPackageName();
            SharedPreferences prefs = getActivity().getSharedPreferences(bundleId, MODE_PRIVATE);

            // Setting the file name before adding preferences makes the widgets read and write the
            // same file that prefs reads below.
            getPreferenceManager().setSharedPreferencesName(bundleId);
            // getIdentifier returns 0 when this package has no XML resource named "appsettings",
            // and that selects R.xml.preferences.
            int resource = getResources().getIdentifier(sPreferenceName, "xml", bundleId);
            addPreferencesFromResource((resource <= 0) ? R.xml.preferences : resource);

            // Show the stored value as the summary of each text preference
            Map<String, ?> entries = prefs.getAll();
            for (String name : entries.keySet()) {
                Object value = entries.get(name);
                if (value instanceof String) {
                    Preference p = findPreference(name);
                    // Only EditTextPreference summaries are replaced; other preferences keep the
                    // summary from their XML.
                    if (p instanceof EditTextPreference) {
                        p.setSummary((String) value);
                    }
                }
            }
        }


    }
}
