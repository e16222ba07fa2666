/*
 * Registers the key-value store file with Android's backup service. GetFileName and GetFile give
 * the file name and path that the storage manager also uses. onCreate adds a file backup helper
 * for that name under a single key.
 */
package com.jaldatra.pegasus.keyvaluestorage.androidbackup;

import android.app.backup.BackupAgentHelper;
import android.app.backup.FileBackupHelper;
import android.content.Context;
import android.util.Log;

import java.io.File;

public class KeyValueStoreBackupAgent extends BackupAgentHelper {
    private static final String _kBackupKey = "keyValueStorage";
    private static final String _kLogTag = "KVStorageBackupAgent";
    private static final String _kFileNameSuffix = "kvs.dat";

    /**
     * For example, package "com.example.game" gives "com.example.game.kvs.dat".
     */
    public static String GetFileName(String packageName) {
        return String.format("%s.%s", packageName, _kFileNameSuffix);
    }

    public static File GetFile(Context context) {
        return new File(context.getFilesDir(), GetFileName(context.getPackageName()));
    }

    @Override
    public void onCreate() {
        String path = GetFileName(getPackageName());
        // FileBackupHelper resolves the name relative to getFilesDir(), which is the same location
        // GetFile builds.
        FileBackupHelper helper = new FileBackupHelper(this, path);
        Log.v(_kLogTag, String.format("Creating helper for %s/%s", getFilesDir(), path));
        addHelper(_kBackupKey, helper);
    }
}
