package com.syteza.filemanager.storageimpl;

import android.content.Context;

import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.latest.util.LatestPrefs;

/**
 * Keeps the last path visited in each storage volume, so a volume can be reopened where the user
 * left it. A path that belongs to no mounted volume is not kept.
 */
public final class StoragePathSaver {

    private StoragePathSaver() {
    }

    public static void save(Context context, String path) {
        IStorage storage = StorageHelper.getStorageForPath(context, path);
        if (storage == null) {
            return;
        }
        LatestPrefs.putString(context, "last_path_" + storage.getStorageName(), path);
    }
}
