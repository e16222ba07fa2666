/*
 * Runs the settings screen under Robolectric and then makes the calls the game's Unity side makes,
 * printing each result instead of asserting it. It first stores a string in the package-named
 * shared preferences so a settings row has a summary. It then builds the activity, idles the main
 * looper so the preference fragment is attached, and prints every row's title and summary. Next it
 * sets UnityPlayer.currentActivity, which the version call reads, and runs a set/get/delete
 * sequence on one store. It ends with a restore request whose callback is a reflective proxy.
 */
package com.jaldatra;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.jaldatra.appsettings.PreferenceActivity;
import com.jaldatra.pegasus.build.Version;
import com.jaldatra.pegasus.keyvaluestorage.androidbackup.KeyValueStoreManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

/**
 * The README's start, not a test: Robolectric, as Android, launches the settings screen, then this plays the
 * calls that the game's Unity C# makes, printing each result.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        // A value the game stored, which the screen shows as its row's summary
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the value is in place before the activity below reads
        // it for the guestId row's summary.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("guestId", "guest-42").commit();

        PreferenceActivity activity = Robolectric.setupActivity(PreferenceActivity.class);
        // Fragment transactions run on the main looper; until it is idled, findFragmentById can
        // return null.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceScreen screen = ((PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(android.R.id.content)).getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference row = screen.getPreference(i);
            System.out.println("Settings row: " + row.getTitle() + " | " + row.getSummary());
        }

        // Unity's part
        UnityPlayer.currentActivity = activity;
        System.out.println("Version.GetVersionCode() = " + Version.GetVersionCode());

        KeyValueStoreManager store = new KeyValueStoreManager();
        store.Init(activity);
        System.out.println("SetData(coins, 120) = " + store.SetData("coins", "120"));
        System.out.println("SetData(level, 3) = " + store.SetData("level", "3"));
        System.out.println("GetData(coins) = " + store.GetData("coins"));
        // The first delete removes coins, so the GetData after it gives null and the repeated
        // delete reports false, as for any missing key; level is untouched.
        System.out.println("DeleteData(coins) = " + store.DeleteData("coins"));
        System.out.println("GetData(coins) = " + store.GetData("coins"));
        System.out.println("DeleteData(coins) = " + store.DeleteData("coins"));
        System.out.println("GetData(level) = " + store.GetData("level"));

        // Unity's AndroidJavaProxy: a proxy of the package-private callback interface, handed in by reflection
        Class<?> callbackType = Class.forName(KeyValueStoreManager.class.getName() + "$IRestoreCompleteCallback");
        // The callback interface is package-private and cannot be named here, so the proxy is
        // built from its Class; the handler prints the method name and its first argument, the
        // result code.
        Object callback = Proxy.newProxyInstance(callbackType.getClassLoader(), new Class<?>[] {callbackType},
                (proxy, method, args) -> {
                    System.out.println(method.getName() + "(" + args[0] + ")");
                    return null;
                });
        System.out.println("RequestRestore(callback)");
        // getMethod needs the parameter type found by name above; when the restore does not start,
        // the callback fires before this call returns.
        KeyValueStoreManager.class.getMethod("RequestRestore", callbackType).invoke(store, callback);
    }
}
