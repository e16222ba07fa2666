/*
 * Returns the installed version code of the app that owns the current Unity activity, or 0 if the
 * lookup throws.
 */
package com.jaldatra.pegasus.build;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

public class Version {
    public static long GetVersionCode() {
        Activity context = UnityPlayer.currentActivity;
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            // getLongVersionCode exists only from API 28 (P); older releases expose just the int
            // versionCode field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return packageInfo.getLongVersionCode();
            } else {
                return packageInfo.versionCode;
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
