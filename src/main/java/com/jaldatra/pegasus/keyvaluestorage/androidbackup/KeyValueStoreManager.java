/*
 * Stores string key-value pairs as one serialized HashMap in the file that the backup agent backs
 * up. Init must run first, because it sets the activity used to locate the file and creates the
 * BackupManager that the other methods use. Each get, set or delete reloads the whole map from
 * disk. Each change rewrites the whole file and then notifies the backup service. RequestRestore
 * asks the system to restore from backup and reports the result code through a callback.
 */
package com.jaldatra.pegasus.keyvaluestorage.androidbackup;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class KeyValueStoreManager {

    /**
     * Receives either the code that requestRestore returns at once or the code from
     * restoreFinished, depending on which path reports.
     */
    interface IRestoreCompleteCallback {
        void OnRestorationCompleted(int errorCode);
    }

    private static final String _kLogTag = "KeyValueStoreManager";
    private BackupManager _backupManager;
    private Activity _activity;
    private IRestoreCompleteCallback _restoreCallback;

    public void Init(Activity activity) {
        Log.v(_kLogTag, "Initializing KeyValueStoreManager");
        _activity = activity;
        _backupManager = new BackupManager(_activity);
    }

    /**
     * Returns null both for an absent key and for a missing or unreadable file, because
     * ReadFromFile then yields an empty map.
     */
    public String GetData(String key) {
        HashMap<String, String> data = ReadFromFile();
        if (data.containsKey(key)) {
            return data.get(key);
        } else {
            return null;
        }
    }

    /**
     * Read-modify-write of the whole map; storing a null value keeps the key, and GetData then
     * returns null for it.
     */
    public boolean SetData(String key, String value) {
        HashMap<String, String> data = ReadFromFile();
        data.put(key, value);

        return WriteToFile(data);
    }

    /**
     * When the key is absent it returns false without writing, so dataChanged is not called.
     */
    public boolean DeleteData(String key) {
        HashMap<String, String> data = ReadFromFile();
        if (data.containsKey(key)) {
            data.remove(key);
            return WriteToFile(data);
        } else {
            return false;
        }
    }

    public void RequestRestore(IRestoreCompleteCallback restoreCallback) {
        Log.v(_kLogTag, "Starting restoration process.");
        // The observer reads this field when it fires, so a second request made before the first
        // finishes sends both results to the newer callback.
        _restoreCallback = restoreCallback;
        int errorCode = _backupManager.requestRestore(new RestoreObserver() {
            @Override
            public void restoreFinished(int error) {
                Log.v(_kLogTag, String.format("Restoration completed. Error code %d.", error));
                _restoreCallback.OnRestorationCompleted(error);
            }
        });

        // A nonzero code means the restore was not started, so the callback runs here
        // synchronously; otherwise it arrives later through restoreFinished.
        if (errorCode != 0) {
            Log.v(_kLogTag, String.format("Restoration failed. Error code %d.", errorCode));
            _restoreCallback.OnRestorationCompleted(errorCode);
        } else {
            Log.v(_kLogTag, "Restoration in progress...");
        }
    }

    /**
     * Replaces the file's contents with the serialized map and returns false if any step throws.
     */
    private boolean WriteToFile(HashMap<String, String> data) {
        boolean success = true;
        File file = KeyValueStoreBackupAgent.GetFile(_activity);
        Log.v(_kLogTag, String.format("Trying to write %s.", file.getPath()));

        ObjectOutputStream objectOutputStream = null;
        FileOutputStream fileOutputStream = null;

        try {
            fileOutputStream = new FileOutputStream(file.getPath());
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(data);
            // Pushes the object stream's buffered bytes to the file before the streams are closed.
            objectOutputStream.flush();
            Log.v(_kLogTag, String.format("Successfully wrote %s.", file.getPath()));
        } catch (Exception ex) {
            Log.v(_kLogTag, String.format("Failed to write %s.", file.getPath()));
            ex.printStackTrace();
            success = false;
        } finally {
            // Closes the object stream before the file stream beneath it; close errors are ignored
            // because success is already decided.
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (Exception ex) {

                }
            }

            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception ex) {

                }
            }
        }

        // Runs after the streams close, whether the write succeeded or not, so the backup service
        // schedules a backup of the file as it now stands.
        _backupManager.dataChanged();
        return success;
    }

    /**
     * Never returns null: a missing file or any exception while reading leads to an empty map.
     */
    private HashMap<String, String> ReadFromFile() {
        HashMap<String, String> data = null;
        File file = KeyValueStoreBackupAgent.GetFile(_activity);
        Log.v(_kLogTag, String.format("Trying to read %s.", file.getPath()));
        if (file.exists()) {
            FileInputStream fileInputStream = null;
            BufferedInputStream bufferedInputStream = null;
            ObjectInputStream objectInputStream = null;
            try {
                fileInputStream = new FileInputStream(file.getPath());
                bufferedInputStream = new BufferedInputStream(fileInputStream);
                objectInputStream = new ObjectInputStream(bufferedInputStream);
                data = (HashMap<String, String>) objectInputStream.readObject();
                Log.v(_kLogTag, String.format("Successfully read from : %s.", file.getPath()));
            } catch (Exception ex) {
                Log.v(_kLogTag, String.format("Failed to read %s.", file.getPath()));
                ex.printStackTrace();
            } finally {
                // Closes the streams from outermost to innermost, each in its own try, so a
                // failing close does not skip the rest.
                if (objectInputStream != null) {
                    try {
                        objectInputStream.close();
                    } catch (Exception ex) {

                    }
                }

                if (bufferedInputStream != null) {
                    try {
                        bufferedInputStream.close();
                    } catch (Exception ex) {

                    }
                }

                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (Exception ex) {

                    }
                }
            }
        } else {
            Log.v(_kLogTag, String.format("%s doesn't exist.", file.getPath()));
        }

        // data is still null here when the file was absent or the read threw.
        if (data == null) {
            return new HashMap<>();
        }

        return data;
    }
}
