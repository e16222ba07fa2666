/*
 * Checks that GetVersionCode returns the manifest version code of UnityPlayer.currentActivity, 7
 * here, and 0 once that field is null.
 */
package com.jaldatra.pegasus.build;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionTest {

    @Test
    public void versionCodeIsTheManifestsAndZeroWithoutAnActivity() {
        UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
        assertEquals(7, Version.GetVersionCode());

        UnityPlayer.currentActivity = null;
        assertEquals(0, Version.GetVersionCode());
    }
}
