/*
 * Finds writable storage volumes and free space. StorageScanner scans once, in its constructor. It
 * first tries StorageManager's getVolumePaths through reflection, whose availability is checked
 * once and cached, keeping readable and writable non-usb volumes. If that finds nothing, it parses
 * *.fstab files under /system/etc for dev_mount mount points. If no such files exist, it uses the
 * primary external storage directory instead. StorageInfo sizes are in KiB. The static helpers
 * pick a directory with enough free bytes, test whether a path lies under the internal files dir,
 * and check whether a volume with a given UUID is mounted.
 */
package com.syteza.filemanager.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StorageVolumeUtils {
    private static final Map<String, Boolean> volumeStateCache = new ConcurrentHashMap<>();
    /**
     * This field is set only when canGetVolumePaths succeeds, and invokeGetVolumePaths depends on
     * that check having returned true first.
     */
    private static Method getVolumePathsMethod;
    // -1: not checked yet, 1: getVolumePaths is usable, 0: not usable
    private static byte reflectCheckState = -1;

    /**
     * Uses a tri-state cache: only the first call does the reflection lookup, and later calls
     * answer from reflectCheckState.
     */
    private static boolean canGetVolumePaths(StorageManager storageManager) {
        byte b = reflectCheckState;
        if (b == 1) {
            return true;
        }
        if (b == 0) {
            return false;
        }
        try {
            Method method = storageManager.getClass().getMethod("getVolumePaths", new Class[0]);
            // A non-public method, or a NoSuchMethodException, caches state 0. The lookup is then
            // never retried in this process.
            if (Modifier.isPublic(method.getModifiers())) {
                getVolumePathsMethod = method;
                method.setAccessible(true);
                reflectCheckState = 1;
                return true;
            }
        } catch (NoSuchMethodException e) {
            AppLogger.errorWithThrowable("ExternalStorage", "checkGetVolumePathsMethod exception:", e);
        }
        reflectCheckState = 0;
        return false;
    }

    /**
     * Holds one storage: availableBlocks is a raw block count, and availableSize and totalSize are
     * in KiB. equals and hashCode use only the path, while isSameStorage compares capacity figures
     * to spot one storage reachable under two paths.
     */
    public static class StorageInfo {
        public long availableSize;
        public int availableBlocks;
        public String path;
        public long totalSize;

        /**
         * Two entries count as the same storage only when all three capacity figures match and
         * this entry's availableBlocks is non-zero. So a completely full volume never matches
         * anything.
         */
        public boolean isSameStorage(Object obj) {
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof StorageInfo)) {
                return false;
            }
            StorageInfo storageInfo = (StorageInfo) obj;
            // For example, /a and /b both reporting 1000 free blocks, 4000 KiB free and 32000 KiB
            // total are treated as one storage.
            if (this.availableBlocks != 0 && this.availableSize == storageInfo.availableSize && this.availableBlocks == storageInfo.availableBlocks && this.totalSize == storageInfo.totalSize) {
                return true;
            }
            return false;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof StorageInfo)) {
                return false;
            }
            String path = this.path;
            String otherPath = ((StorageInfo) obj).path;
            if (path == otherPath || (path != null && path.equals(otherPath))) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Prefixing "" maps a null path to the hash of "null", which stays consistent with
            // equals treating two null paths as equal.
            return ("" + this.path).hashCode();
        }
    }

    /**
     * Scans in the constructor, and storages is not refreshed afterwards, so a new scanner is
     * needed to pick up mount changes.
     */
    public static final class StorageScanner {
        List<StorageInfo> storages;
        private final String fstabDir;
        private final String fstabSuffix;

        public StorageScanner() {
            fstabDir = "/system/etc/";
            fstabSuffix = ".fstab";
            initStorages();
        }

        public interface StorageCallback {
            void onStorage(StorageInfo storageInfo);
        }

        /**
         * The volume-path result is used on its own whenever it finds at least one storage.
         * Otherwise each fstab or default entry is added unless another entry already matches it
         * by path or by isSameStorage, so the first one seen wins.
         */
        private List<StorageInfo> scanStorages() {
            List<StorageInfo> arrayList = new ArrayList<>();
            if (collectVolumeStorages(arrayList)) {
                return arrayList;
            }
            iterateFileSystem(new StorageCallback() {
                @Override
                public void onStorage(StorageInfo storageInfo) {
                    boolean containsSameStorage = containsSameStorage(arrayList, storageInfo);
                    if (!arrayList.contains(storageInfo) && !containsSameStorage) {
                        arrayList.add(storageInfo);
                    }
                }

                private boolean containsSameStorage(List<StorageInfo> list, StorageInfo storageInfo) {
                    for (StorageInfo existing : list) {
                        if (existing.isSameStorage(storageInfo)) {
                            return true;
                        }
                    }
                    return false;
                }
            });
            return arrayList;
        }

        /**
         * For example, 1,000,000 total blocks of 4096 bytes give totalSize = 1,000,000 × 4096 /
         * 1024 = 4,000,000 KiB. Unlike parseFstab, this method does not skip a zero totalSize.
         */
        public void browseDefaultStorage(StorageCallback storageCallback) {
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            if (externalStorageDirectory != null && externalStorageDirectory.exists()) {
                String absolutePath = externalStorageDirectory.getAbsolutePath();
                StatFs statFs = new StatFs(absolutePath);
                StorageInfo storageInfo = new StorageInfo();
                storageInfo.availableBlocks = statFs.getAvailableBlocks();
                // Both factors are cast to long before multiplying, so large volumes do not
                // overflow int.
                storageInfo.availableSize = (((long) statFs.getAvailableBlocks()) * ((long) statFs.getBlockSize())) / 1024;
                storageInfo.totalSize = (((long) statFs.getBlockCount()) * ((long) statFs.getBlockSize())) / 1024;
                storageInfo.path = absolutePath;
                storageCallback.onStorage(storageInfo);
            }
        }

        protected boolean collectVolumeStorages(List<StorageInfo> list) {
            // "storage" is the STORAGE_SERVICE name, which returns the StorageManager.
            StorageManager storageManager = (StorageManager) ContextUtil.getContext().getSystemService("storage");
            if (!StorageVolumeUtils.canGetVolumePaths(storageManager)) {
                return false;
            }
            boolean found = false;
            String[] volumePaths = StorageVolumeUtils.invokeGetVolumePaths(storageManager);
            if (volumePaths != null) {
                for (String volumePath : volumePaths) {
                    // Skips empty paths and any path containing the lowercase substring "usb".
                    if (!TextUtils.isEmpty(volumePath) && !volumePath.contains("usb")) {
                        try {
                            File file = new File(volumePath);
                            if (file.exists()) {
                                StatFs statFs = new StatFs(volumePath);
                                // Keeps only volumes this process can read and write that report a
                                // non-zero block count and block size.
                                if (file.canRead() && file.canWrite() && statFs.getBlockCount() > 0 && statFs.getBlockSize() > 0) {
                                    StorageInfo storageInfo = new StorageInfo();
                                    storageInfo.availableBlocks = statFs.getAvailableBlocks();
                                    storageInfo.availableSize = (((long) statFs.getAvailableBlocks()) * ((long) statFs.getBlockSize())) / 1024;
                                    storageInfo.totalSize = (((long) statFs.getBlockCount()) * ((long) statFs.getBlockSize())) / 1024;
                                    storageInfo.path = volumePath;
                                    // Deduplicates by path only. Capacity-based deduplication
                                    // happens only on the fstab path.
                                    if (!list.contains(storageInfo)) {
                                        list.add(storageInfo);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A failure on one path is logged, and the loop moves on to the next
                            // path.
                            AppLogger.error("ExternalStorage", " findStorageInfoListByVolumePaths e : " + e);
                        }
                    }
                }
                // Reports success whenever the list is non-empty after the loop. scanStorages
                // always passes an empty list, so this means at least one volume was added.
                if (list.size() > 0) {
                    found = true;
                }
            }
            return found;
        }

        public int getStorageCount() {
            List<StorageInfo> list = this.storages;
            if (list == null) {
                return 0;
            }
            return list.size();
        }

        private void initStorages() {
            this.storages = scanStorages();
        }

        /**
         * Default storage is used only when no fstab file exists. If fstab files exist but yield
         * no entry, nothing at all is reported.
         */
        protected void iterateFileSystem(StorageCallback storageCallback) {
            File[] listFstabFiles = listFstabFiles();
            if (listFstabFiles == null || listFstabFiles.length == 0) {
                browseDefaultStorage(storageCallback);
                return;
            }
            for (File fstabFile : listFstabFiles) {
                parseFstab(storageCallback, fstabFile);
            }
        }

        /**
         * Reads each line that starts with "dev_mount", splits it on single whitespace characters,
         * and normalises the third token to an absolute path. For example, "dev_mount sdcard
         * /mnt/sdcard auto" gives "/mnt/sdcard". Two spaces in a row produce an empty token, which
         * shifts the index.
         */
        private void parseFstab(StorageCallback storageCallback, File file) {
            if (file.exists()) {
                InputStreamReader inputStreamReader = null;
                BufferedReader bufferedReader = null;
                try {
                    inputStreamReader = new InputStreamReader(new FileInputStream(file), "UTF-8");
                    bufferedReader = new BufferedReader(inputStreamReader);
                    for (String readLine = bufferedReader.readLine(); readLine != null; readLine = bufferedReader.readLine()) {
                        if (readLine.startsWith("dev_mount")) {
                            String[] split = readLine.split("\\s");
                            if (split != null && split.length >= 3) {
                                String mountPath = Paths.get(split[2], new String[0]).toAbsolutePath().normalize().toString();
                                if (!TextUtils.isEmpty(mountPath)) {
                                    File mountDir = new File(mountPath);
                                    // Only mount points this process can read and write are
                                    // measured, and an entry whose total size is 0 KiB is dropped.
                                    if (mountDir.canRead() && mountDir.canWrite()) {
                                        StatFs statFs = new StatFs(mountPath);
                                        StorageInfo storageInfo = new StorageInfo();
                                        storageInfo.availableBlocks = statFs.getAvailableBlocks();
                                        storageInfo.availableSize = ((1 * ((long) statFs.getAvailableBlocks())) * ((long) statFs.getBlockSize())) / 1024;
                                        storageInfo.totalSize = ((1 * ((long) statFs.getBlockCount())) * ((long) statFs.getBlockSize())) / 1024;
                                        storageInfo.path = mountPath;
                                        if (storageInfo.totalSize > 0) {
                                            storageCallback.onStorage(storageInfo);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    IoUtils.closeQuietly(inputStreamReader);
                    IoUtils.closeQuietly(bufferedReader);
                }
            }
        }

        /**
         * Returns null when /system/etc is missing or is a plain file. listFiles itself may also
         * return null, which iterateFileSystem treats like an empty list.
         */
        private File[] listFstabFiles() {
            File file = new File("/system/etc/");
            if (!file.exists() || file.isFile()) {
                return null;
            }
            return file.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name != null && name.endsWith(fstabSuffix);
                }
            });
        }
    }

    /**
     * Passes "external_primary" to isVolumeAvailable, which compares it against volume UUIDs. If
     * no mounted volume matches, it returns "external".
     */
    public static String getPrimaryVolumeName() {
        if (isVolumeAvailable(ContextUtil.getContext(), "external_primary")) {
            return "external_primary";
        }
        return "external";
    }

    /**
     * Returns the first directory with at least minFreeBytes free, external files dir before internal;
     * if neither has room it still returns one, the external one when available.
     */
    @TargetApi(8)
    public static File getWritableDir(Context context, long minFreeBytes) {
        File file;
        File externalFilesDir = null;
        // The external files dir is considered only when external storage is in the "mounted"
        // state, and getExternalFilesDir may still return null.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            externalFilesDir = context.getExternalFilesDir(null);
            if (externalFilesDir != null && getFreeSpace(externalFilesDir) >= minFreeBytes) {
                return externalFilesDir;
            }
        }
        // For example, with minFreeBytes of 100 MB, 50 MB free outside and 200 MB free inside, the
        // internal dir is returned.
        File internalDir = getInternalDir(context);
        if (getFreeSpace(internalDir) >= minFreeBytes) {
            return internalDir;
        }
        if (externalFilesDir != null) {
            file = externalFilesDir;
        } else {
            file = internalDir;
        }
        return file;
    }

    private static File getInternalDir(Context context) {
        return context.getFilesDir();
    }

    /**
     * Returns -1 for an unknown size, so with a minFreeBytes of 0 or more, an unknown size never
     * qualifies.
     */
    private static long getFreeSpace(File file) {
        return file != null ? getAvailableSpace(file.getAbsolutePath()) : -1;
    }

    @TargetApi(18)
    private static long getAvailableSpace(String path) {
        if (!TextUtils.isEmpty(path)) {
            try {
                StatFs statFs = new StatFs(path);
                // The result is in bytes, unlike the KiB figures in StorageInfo, and the long
                // getters avoid overflow.
                return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
            } catch (IllegalArgumentException e) {
                AppLogger.error("ExternalStorage", " getStorageAvailableSpace e : " + e);
            }
        }
        return -1;
    }

    /**
     * Returns null on any reflection failure, and collectVolumeStorages treats that as finding no
     * volumes.
     */
    private static String[] invokeGetVolumePaths(StorageManager storageManager) {
        try {
            return (String[]) getVolumePathsMethod.invoke(storageManager, new Object[0]);
        } catch (Exception e) {
            AppLogger.errorWithThrowable("ExternalStorage", "getVolumePathsByInvoke exception:", e);
            return null;
        }
    }

    /**
     * Checks whether the string begins with the absolute path of the internal files dir. The path
     * is not canonicalised before the check.
     */
    public static boolean isInternalPath(Context context, String path) {
        File internalDir;
        if (TextUtils.isEmpty(path) || (internalDir = getInternalDir(context)) == null) {
            return false;
        }
        return path.startsWith(internalDir.getAbsolutePath());
    }

    public static boolean isVolumeAvailable(Context context, String uuid) {
        try {
            // Matches uuid against the volume UUID; any exception, including a null uuid, yields
            // false.
            for (StorageVolume storageVolume : ((StorageManager) context.getSystemService("storage")).getStorageVolumes()) {
                if (uuid.equals(storageVolume.getUuid())) {
                    // Only the first volume whose UUID matches is checked, and its state must
                    // equal "mounted" exactly.
                    return storageVolume.getState().equals("mounted");
                }
            }
            return false;
        } catch (Exception e) {
            Log.e("ExternalStorage", uuid + "isVolumeAvailable exception is:" + e.getMessage());
            return false;
        }
    }
}
