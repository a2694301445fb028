/*
 * Static helpers for storage volumes: reading volume paths through StorageManager, a RAM-size and
 * device-model test, and finding the ExternalStorage that matches a path.
 */
package com.syteza.filemanager.storageimpl;

import android.content.Context;
import android.os.Build;
import android.os.storage.StorageManager;

import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.utils.HideApiUtils;

public class StorageHelper {

	/**
	 * Returns the volume paths reported by the StorageManager.
	 *
	 * @return String[] of volumes paths
	 */
	public static String[] getVolumePaths(Context ctx) {
		StorageManager sm = (StorageManager) ctx.getSystemService(Context.STORAGE_SERVICE);
		return HideApiUtils.getVolumePaths(sm);
	}

	/**
	 * Checks the size range together with a specific device model.
	 */
	public static boolean isTargetDevice(long ramSize) {
		// The size must be greater than 6×10^11 and at most 10^12. The L suffix on the last factor
		// makes the final multiplication long; the earlier int products (6×10^8 and 10^9) still
		// fit in int.
		return (ramSize > 600 * 1000 * 1000 * 1000L) && (ramSize <= 1000 * 1000 * 1000 * 1000L) &&
				(Build.MODEL.endsWith("L71061"));
	}

    public static IStorage getStorageForPath(Context ctx, String path){
    	if (ctx == null || path == null){
    		return null;
    	}
        // Checked in this order, and the first available match wins.
        final IStorage.Name[] names = { IStorage.Name.EMMC, IStorage.Name.TFCARD, IStorage.Name.OTG};

        for (IStorage.Name name:names){
            IStorage storage = new ExternalStorage(ctx, name);

            if (storage.isAvailable()){
				// The "/sdcard" and "/storage/emulated/9" prefixes match whatever storage is being
				// checked. For example, "/sdcard/a.txt" returns EMMC whenever EMMC is available.
				if (path.startsWith(storage.getRootPath()) || path.startsWith("/sdcard") ||
						path.startsWith("/storage/emulated/9")){
					return storage;
				}
            }
        }
        return null;
    }
}
