/*
 * Verifies that the backup agent named in the manifest backs up the file the key-value store
 * writes. It builds that agent, then reads through reflection the file helper registered under
 * "keyValueStorage", along with that helper's directory and file names. It then writes through a
 * manager and checks that the helper's first file now exists.
 */
package com.jaldatra.pegasus.keyvaluestorage.androidbackup;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.backup.BackupAgent;
import android.app.backup.BackupAgentHelper;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class KeyValueStoreBackupAgentTest {

    @Test
    public void manifestsAgentBacksUpTheStoresFile() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BackupAgentHelper agent = (BackupAgentHelper) Robolectric.setupBackupAgent(
                Class.forName(app.getApplicationInfo().backupAgentName).asSubclass(BackupAgent.class));
        // mHelpers, mFilesDir and mFiles are private framework fields, read by reflection because
        // the backup helper API exposes no getters for them.
        Map<String, ?> helpers = ReflectionHelpers.getField(agent.getDispatcher(), "mHelpers");
        Object helper = helpers.get("keyValueStorage");
        File dir = ReflectionHelpers.getField(helper, "mFilesDir");
        String[] files = ReflectionHelpers.getField(helper, "mFiles");

        KeyValueStoreManager manager = new KeyValueStoreManager();
        manager.Init(Robolectric.setupActivity(Activity.class));
        manager.SetData("coins", "120");

        // Only the first listed file is checked; the file appears only after SetData, because Init
        // alone writes nothing.
        assertTrue(new File(dir, files[0]).exists());
    }
}
