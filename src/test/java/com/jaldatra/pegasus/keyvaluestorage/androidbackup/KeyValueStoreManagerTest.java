/*
 * Tests KeyValueStoreManager against the app's real files directory: persistence in the
 * package-named .kvs.dat file, missing keys, an unreadable file, and an unstarted restore. setUp
 * gives each test a fresh activity, an initialised manager and the expected file path.
 * dataChangedCount reads the shadow BackupManager's count of dataChanged calls. It shows one
 * notification per successful write or delete, and none when a delete finds nothing.
 */
package com.jaldatra.pegasus.keyvaluestorage.androidbackup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.backup.BackupManager;

import com.jaldatra.pegasus.keyvaluestorage.androidbackup.KeyValueStoreManager.IRestoreCompleteCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class KeyValueStoreManagerTest {
    private Activity activity;
    private KeyValueStoreManager manager;
    private File file;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        manager = new KeyValueStoreManager();
        manager.Init(activity);
        file = new File(activity.getFilesDir(), activity.getPackageName() + ".kvs.dat");
    }

    private int dataChangedCount() {
        return shadowOf(new BackupManager(activity)).getDataChangedCount();
    }

    @Test
    public void setGetAndDeletePersistInTheAppsFile() {
        assertTrue(manager.SetData("coins", "120"));
        assertTrue(file.exists());

        // A second manager on the same activity reads the value back from the file, and after its
        // delete the first manager also gets null.
        KeyValueStoreManager later = new KeyValueStoreManager();
        later.Init(activity);
        assertEquals("120", later.GetData("coins"));
        assertTrue(later.DeleteData("coins"));
        assertNull(manager.GetData("coins"));
        // One SetData plus one successful DeleteData gives 2.
        assertEquals(2, dataChangedCount());
    }

    @Test
    public void missingKeyGivesNullAndDeletingItWritesNothing() {
        assertNull(manager.GetData("coins"));
        assertFalse(manager.DeleteData("coins"));
        // A failed delete neither creates the file nor notifies backup.
        assertFalse(file.exists());
        assertEquals(0, dataChangedCount());
    }

    @Test
    public void fileWithoutAMapReadsAsEmpty() throws Exception {
        // Bytes that do not form a stored map are read as an empty store, and the next SetData
        // replaces them.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not a map".getBytes());
        }
        assertNull(manager.GetData("coins"));
        assertTrue(manager.SetData("coins", "5"));
        assertEquals("5", manager.GetData("coins"));
    }

    @Test
    public void restoreRequestThatDoesNotStartHandsTheErrorCodeAtOnce() {
        // Unity hands the callback as a proxy of the interface (AndroidJavaProxy).
        int[] codes = new int[1];
        // The handler keeps the first argument, the result code; under Robolectric the restore
        // does not start, so -1 arrives before RequestRestore returns.
        IRestoreCompleteCallback callback = (IRestoreCompleteCallback) Proxy.newProxyInstance(
                IRestoreCompleteCallback.class.getClassLoader(), new Class<?>[] {IRestoreCompleteCallback.class},
                (proxy, method, args) -> codes[0] = (Integer) args[0]);

        manager.RequestRestore(callback);

        assertArrayEquals(new int[] {-1}, codes);
    }
}
