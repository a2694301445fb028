/*
 * Helpers that describe storage volumes: a size-and-model check, a list of volume paths read from
 * StorageManager through a hidden-API helper, a MediaStore LIKE clause built from those paths, and
 * a lookup of which entity storage a path belongs to. The filter clause depends on the path list.
 */
package com.syteza.filemanager.storageimpl;

import android.content.Context;
import android.os.Build;
import android.os.storage.StorageManager;
import android.provider.MediaStore;

import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.utils.HideApiUtils;

public class StorageUtils {
    public static final String STORAGE_EMULATED_9 = "/storage/emulated/9";
    public static final String SDCARD = "/sdcard";
    public static final String DIABLO_SPECIFIED_MODEL = "L71061";
    /**
     * The last factor is a long, so the product is computed as a long. For example, 600 * 1000 *
     * 1000 is 600,000,000, which still fits in an int, before it is multiplied by 1000L.
     */
    public static final long _600GB_IN_BYTE_ = 600 * 1000 * 1000 * 1000L;
    public static final long _1000GB_IN_BYTE_ = 1000 * 1000 * 1000 * 1000L;
    public static final long _640GB_IN_BYTE_ = 640 * 1000 * 1000 * 1000L;
    public static final long _50M_IN_BYTE = 50 * 1024 * 1024;

    private StorageUtils(){}

    public static boolean isDiabloSSDSpecifyEdition(long totalSize) {
        // The size range is (600e9, 1000e9]. A total size of 640e9 bytes passes, but the result is
        // true only if the model name also ends with the suffix.
        return totalSize > _600GB_IN_BYTE_ && totalSize <= _1000GB_IN_BYTE_ && Build.MODEL.endsWith(DIABLO_SPECIFIED_MODEL);
    }

    /**
     * get external storage paths.
     */
    public static String[] getExternalStoragePaths(Context context){
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        return HideApiUtils.getVolumePaths(sm);
    }

    /**
     * where condition,used to filter storage
     */
    public static String getFilterStorageCondition(Context context){
        if (context == null) {
            return "";
        }
        StringBuilder conditionSB = new StringBuilder();
        // The clause starts with " and " so callers can append it to an existing where clause. A
        // null context returns "" so nothing is appended, and no paths gives " and ( )".
        conditionSB.append(" and ( ");
        String[] paths = getExternalStoragePaths(context);
        int length = paths.length;
        for (int i = 0; i < length; i++) {
            String path = paths[i];
            conditionSB.append(MediaStore.Files.FileColumns.DATA + " like '" + path + "%'");
            // " or " goes only between terms, never after the last one.
            if (i < length - 1) {
                conditionSB.append(" or ");
            }
        }

        conditionSB.append(")");

        return conditionSB.toString();
    }



    /**
     * Tries EMMC, TFCARD, then OTG in that order and returns the first available storage that
     * matches. A path under /sdcard or /storage/emulated/9 matches whichever storage is available
     * first, whatever its root.
     */
    public static IStorage getEntityStorage(Context context, String path) {
        if (context == null || path == null) {
            return null;
        }
        IStorage.Name[] entities = {
                IStorage.Name.EMMC,
                IStorage.Name.TFCARD,
                IStorage.Name.OTG,
        };
        IStorage entityStorage = null;
        for (IStorage.Name name : entities) {
            entityStorage = new ExternalStorage(context, name);
            if(entityStorage.isAvailable()) {
                if (path.startsWith(entityStorage.getRootPath())
                    || path.startsWith(SDCARD)
                    || path.startsWith(STORAGE_EMULATED_9)) {
                    break;
                }
            }
            // This is reached only when there is no match, so the result stays null if no storage
            // matches.
            entityStorage = null;
        }
        return entityStorage;
    }
}
