/*
 * Finds mounted USB disks through hidden StorageManager, VolumeInfo and DiskInfo methods reached
 * by reflection, and offers each as an extra OTG root. The constructor calls buildRootPaths, which
 * fills parallel arrays of root paths and filesystem UUIDs with matching indices. It also records
 * which index equals this instance's own root path. getExtraRoot builds a new OtgStorage for one
 * of those paths, which rebuilds the arrays in its own constructor, and getUuidIndex maps a UUID
 * back to its position.
 */
package com.syteza.filemanager.storageimpl;

import android.content.Context;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.ExternalStorageUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class OtgStorage extends ExternalStorage {

    /**
     * Entry i is the mount path of the i-th USB volume found, matching entry i of uuids; both stay
     * null if the reflective scan fails.
     */
    private String[] rootPaths;
    private String[] uuids;
    /**
     * Stays 0 when getRootPath() matches none of the found paths.
     */
    private int rootIndex;

    public OtgStorage(Context context, IStorage.Name name) {
        this(context, name, null);
    }

    public OtgStorage(Context context, IStorage.Name name, String rootPath) {
        super(context, name, rootPath);
        buildRootPaths();
    }

    private void buildRootPaths() {

        // The primary storage path is left out when collecting volumes; when /storage/emulated/0
        // exists it replaces the path from ExternalStorageUtil as the one to leave out.
        File externalDir = ExternalStorageUtil.getExternalStorageDirectory();
        String externalPath = externalDir != null ? externalDir.getPath() : null;
        File externalDirReal = new File("/storage/emulated/0");
        if (externalDirReal.exists()) {
            externalPath = externalDirReal.getPath();
        }

        StorageManager sm =
                (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
        List<String> storageVolumePath = new ArrayList();
        List<String> storageVolumeUuid = new ArrayList();

        // A missing hidden class or method, or a failing reflective call, ends the scan before the
        // arrays are assigned, so getExtraRootCount then reports 0.
        try {
            Class<?> volumeInfoCs = Class.forName("android.os.storage.VolumeInfo"); // hide
            Class<?> diskInfoCs = Class.forName("android.os.storage.DiskInfo"); // hide
            Method method_getvolumes = sm.getClass().getMethod("getVolumes");
            Method method_getPath = volumeInfoCs.getMethod("getPath");
            Method method_getType = volumeInfoCs.getMethod("getType");
            Method method_getDisk = volumeInfoCs.getMethod("getDisk"); // hide
            Method method_getFsUuid = volumeInfoCs.getMethod("getFsUuid"); // hide
            Method method_isUsb = diskInfoCs.getMethod("isUsb"); // hide
            Method method_isSd = diskInfoCs.getMethod("isSd"); // hide
            Method method_isMountedReadable = volumeInfoCs.getMethod("isMountedReadable");
            List<?> volumes = (List<?>) method_getvolumes.invoke(sm);
            for (int i = 0; i < volumes.size(); i++) {
                Object storageVolumeElement = volumes.get(i);
                // Volumes not mounted readable are skipped, as are those whose getPath returns
                // null.
                boolean isMounted = (boolean) method_isMountedReadable
                        .invoke(storageVolumeElement);
                if (isMounted) {
                    String path = null;
                    Object file = method_getPath.invoke(storageVolumeElement);
                    if (file != null) {
                        File storageVolumeFile = (File) file;
                        path = storageVolumeFile.getPath();
                    }
                    if (path == null) {
                        continue;
                    }
                    int type = (int) method_getType.invoke(storageVolumeElement);
                    AppLogger.debug("OTGStorage", "buildRootPath :: VolumeInfo = " + storageVolumeElement + " , type = ");
                    // Only volumes of type 0 whose path differs from the primary path are looked
                    // at further; of these, only those whose disk reports isUsb are kept, together
                    // with their UUID.
                    boolean isSdCarMedia = type == 0;
                    if (!path.equals(externalPath) && isSdCarMedia) {
                        Object diskInfo = method_getDisk.invoke(storageVolumeElement);
                        // A volume without disk info cannot be a USB disk and is skipped.
                        if (diskInfo == null) {
                            continue;
                        }
                        boolean isSd = (boolean) method_isSd.invoke(diskInfo);
                        boolean isUsb = (boolean) method_isUsb.invoke(diskInfo);
                        String uuid = (String) method_getFsUuid.invoke(storageVolumeElement);
                        AppLogger.debug("OTGStorage", "buildRootPath :: path = " + path + " , isSd = " + isSd + " , isUsb = " + isUsb);
                        if (diskInfo != null) {
                            if (isUsb) {
                                storageVolumePath.add(path);
                                storageVolumeUuid.add(uuid);
                            }
                        }
                    }
                }
            }
            // Copies the lists into arrays with indices kept aligned, and sets rootIndex to the
            // last position whose path equals getRootPath().
            int N = storageVolumePath.size();
            rootPaths = new String[N];
            uuids = new String[N];
            for (int i = 0; i < N; i++) {
                String rootPath = storageVolumePath.get(i);
                if (rootPath != null && rootPath.equals(getRootPath())) {
                    rootIndex = i;
                }
                rootPaths[i] = rootPath;
                uuids[i] = storageVolumeUuid.get(i);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public int getExtraRootCount() {
        return rootPaths == null ? 0 : rootPaths.length;
    }

    /**
     * With no USB roots found, returns a storage for this instance's own root path. A position
     * outside 0 to length-1 yields a storage built with a null root path; e.g. with two roots,
     * position 2 gives null.
     */
    public ExternalStorage getExtraRoot(int position) {
        String rootPath = null;
        if (rootPaths == null || rootPaths.length == 0) {
            rootPath = getRootPath();
        } else {
            rootPath = position < rootPaths.length && position >= 0 ? rootPaths[position] : null;
        }
        AppLogger.debug("OTGStorage", "getExtraRoot "
                + position + " path " + rootPath);
        return new OtgStorage(mContext, IStorage.Name.OTG, rootPath);
    }

    public int getRootIndex() {
        return rootIndex;
    }

    /**
     * Returns the first index whose UUID equals the given one, or -1 when uuid is null or empty,
     * the arrays were never built, or nothing matches.
     */
    public int getUuidIndex(String uuid) {
        if (uuids == null || TextUtils.isEmpty(uuid)) {
            return -1;
        }
        for (int i = 0; i < uuids.length; i++) {
            if (uuid.equals(uuids[i])) {
                return i;
            }
        }
        return -1;
    }
}
