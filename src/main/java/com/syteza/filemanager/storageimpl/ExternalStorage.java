/*
 * Implements IStorage for one local volume: internal storage (EMMC), an SD card (TFCARD) or a USB
 * disk (OTG). The constructor fixes the volume's root path and availability, either from a given
 * path or by reflecting over the hidden StorageManager volume list, and those two fields then gate
 * getRootPath, getItemList, moveItem and the StatFs capacity figures. Listing, copy, move, rename,
 * delete and folder creation work on java.io.File. Android data paths are routed to
 * AndroidDataAccess and DocumentFile, and paths inside the safe-box encode path also keep
 * SecretFileInfo rows in SafeBoxDbManager in step. A shared lock guards the cancel flag: moveItem
 * clears it, cancelMovingOption sets it, and copyToFile reads it after each chunk.
 */
package com.syteza.filemanager.storageimpl;

import android.app.usage.StorageStatsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.documentfile.provider.DocumentFile;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.safeBox.business.SafeBoxOperate;
import com.lenovo.leos.cloud.lcp.safeBox.data.db.SafeBoxDbManager;
import com.lenovo.leos.cloud.lcp.safeBox.data.entry.SecretFileInfo;
import com.lenovo.leos.cloud.lcp.safeBox.utils.SafeBoxFileUtil;
import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.absstorage.StorageException;
import com.syteza.filemanager.resources.LsfWrapper;
import com.syteza.filemanager.mirror.utils.AndroidDataAccess;
import com.syteza.filemanager.sort.Sort;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.ExternalStorageUtil;
import com.syteza.filemanager.utils.FileUtils;
import com.syteza.filemanager.utils.HideApiUtils;
import com.syteza.filemanager.utils.TaskThreadPool;
import com.syteza.filemanager.utils.ThumbUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class ExternalStorage implements IStorage {
    private static final String TAG = "ExternalStorage";
    protected Context mContext;
    public static final String EMMC_ROOT = "/storage/emulated/0/";
    /**
     * Paths at or under this directory are listed through a tree URI and DocumentFile in
     * generateDocumentFilesInSpecialDir rather than through java.io.File.
     */
    public static final String SPECIAL_DIR = "/storage/emulated/0/Android";
    public static final String DOCUMENT_ID_PREFIX = "primary:";
    /**
     * Document URI in the external storage documents provider for the document ID
     * "primary:Android", built from DOCUMENT_ID_PREFIX.
     */
    public static final Uri DOCUMENTROOT = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", DOCUMENT_ID_PREFIX + "Android");

    /**
     * Root of this volume, or null when no matching volume was found; in that case the StatFs
     * helpers report 0 and getItemList throws.
     */
    private String mRootPathString;
    private IStorage.Name mStorageName;
    private TaskThreadPool.BackgroundTask mGetFileRunnable = null;
    /**
     * getRootPath returns "" instead of the root unless this is true.
     */
    private boolean mIsAvailable = false;
    /**
     * Read and written only inside synchronized(lock), because cancelMovingOption may run on a
     * different thread from the copy that checks it.
     */
    private Boolean mCancelMovingOption = false;
    private final Object lock = new Object();
    /**
     * Set only for OTG, when buildRootPath picks a USB volume; it holds that volume's filesystem
     * UUID string.
     */
    protected String fsUuid;

    public ExternalStorage(Context context, IStorage.Name name) {
        // A null path makes the constructor derive the root from buildRootPath.
        this(context, name, null);
    }

    public ExternalStorage(Context context, IStorage.Name name, String path) {
        // Keeping the application context stops this storage object from holding on to an
        // Activity.
        mContext = context.getApplicationContext();
        mStorageName = name;
        if (path != null) {
            // The path is normalized before the prefix checks below, so they compare the same form
            // of the path.
            path = FileUtils.getNormalizedPath(path);
            AppLogger.debug(TAG, "ExternalStorage :: path = " + path);
        }
        switch (mStorageName) {
            case EMMC:
                if (path != null && path.length() != 0) {
                    // For EMMC, a given path is kept as the root only if it lies under
                    // /storage/emulated/9 and exists. Any other path, or no path, falls back to
                    // buildRootPath, e.g. "/sdcard/Download" ends up as the internal storage root.
                    if (path.startsWith("/storage/emulated/9")) {
                        if (new File(path).exists()) {
                            mRootPathString = path;
                        } else {
                            mRootPathString = buildRootPath();
                        }
                    } else {
                        mRootPathString = buildRootPath();
                    }
                } else {
                    mRootPathString = buildRootPath();
                }
                // EMMC is marked available even if buildRootPath returned null.
                mIsAvailable = true;
                break;

            case OTG:
            case TFCARD:
                if (path != null) {
                    File file = new File(path);
                    // Walks up to the nearest existing ancestor, e.g. a missing ".../DCIM/new"
                    // becomes ".../DCIM" if that exists. If no ancestor exists, file becomes null
                    // and the root stays unset.
                    while (file != null && !file.exists()) {
                        file = file.getParentFile();
                    }
                    if (file != null) {
                        mRootPathString = file.getAbsolutePath();
                        // The loop stopped at an existing file, so availability follows that
                        // file's existence.
                        mIsAvailable = file.exists();
                    } else {
                        mIsAvailable = false;
                    }
                } else {
                    // With no path, the root comes from the mounted-volume scan, and the storage
                    // is available only when that directory exists.
                    mRootPathString = buildRootPath();
                    if (mRootPathString != null) {
                        File file = new File(mRootPathString);
                        if (file.exists()) {
                            mIsAvailable = true;
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Returns the internal storage path for EMMC. For TFCARD and OTG it returns the first matching
     * removable volume's path, or null when none matches or reflection fails.
     */
    private String buildRootPath() {
        // 内部存储
        String tmpPathString = null;
        File file = ExternalStorageUtil.getExternalStorageDirectory();
        if (file != null) {
            tmpPathString = file.getPath();
        }
        // When "/storage/emulated/0" exists it replaces the ExternalStorageUtil result; removable
        // volumes must differ from this path to be considered.
        File externalStorage = new File("/storage/emulated/0");
        if (externalStorage.exists()) {
            tmpPathString = externalStorage.getPath();
        }
        // EMMC returns here without enumerating volumes, so the reflection below only runs for
        // removable storage.
        if (mStorageName == IStorage.Name.EMMC) {
            if (mRootPathString != null && mRootPathString.startsWith("/storage/emulated/9")) {
                // 分身空间根目录
                tmpPathString = getRootPath();
            }
            return tmpPathString;
        }

        StorageManager sm = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);

        try {
            // VolumeInfo and DiskInfo are hidden framework classes, so they are reached by
            // reflection; any lookup or invoke failure falls through to the catch blocks and the
            // method returns null.
            Class<?> volumeInfoClazz = Class.forName("android.os.storage.VolumeInfo");
            Class<?> diskInfoClazz = Class.forName("android.os.storage.DiskInfo");
            Method method_getVolumes = sm.getClass().getMethod("getVolumes");
            Method method_getPath = volumeInfoClazz.getMethod("getPath");
            Method method_getType = volumeInfoClazz.getMethod("getType");
            Method method_getDisk = volumeInfoClazz.getMethod("getDisk");
            Method method_getFsUuid = volumeInfoClazz.getMethod("getFsUuid");
            Method method_diskInfo_isUsb = diskInfoClazz.getMethod("isUsb");
            Method method_diskInfo_isSd = diskInfoClazz.getMethod("isSd");
            List<Object> infoList = (List<Object>) method_getVolumes.invoke(sm);
            for (int i = 0; i < infoList.size(); i++) {
                Object V = infoList.get(i);
                File pf = (File) method_getPath.invoke(V);
                if (pf != null) {
                    String p = pf.getPath();
                    int type = (int) method_getType.invoke(V);
                    AppLogger.debug(TAG, "buildRootPath :: VolumeInfo = " + V + " , type = ");
                    // Only volumes whose type is 0 and whose path is not the internal path are
                    // examined.
                    if (!p.equals(tmpPathString) && type == 0) {
                        Object disk = method_getDisk.invoke(V);
                        // A volume without disk info is neither a card nor a USB disk and is skipped.
                        if (disk == null) {
                            continue;
                        }
                        boolean isSd = (boolean) method_diskInfo_isSd.invoke(disk);
                        boolean isUsb = (boolean) method_diskInfo_isUsb.invoke(disk);
                        String fsUuid = (String) method_getFsUuid.invoke(V);
                        AppLogger.debug(TAG, "buildRootPath :: path = " + p + " , isSd = " + isSd + " , isUsb = " + isUsb);
                        // The first SD volume found ends the search: mountPath returns its path
                        // when it is mounted, or null otherwise, and later volumes are not
                        // checked.
                        if (mStorageName == IStorage.Name.TFCARD) {
                            if (disk != null && isSd) {
                                return mountPath(sm, p);
                            }
                        } else if (mStorageName == IStorage.Name.OTG) {
                            if (disk != null && isUsb) {
                                // For OTG the volume's fsUuid is recorded as well as its path,
                                // with no mount-state check.
                                this.fsUuid = fsUuid;
                                return p;
                            }
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error(TAG, "e  " + e);
        }
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public static UUID convert(String fsUuid) {
        if (Objects.equals(fsUuid, null)) {
            return StorageManager.UUID_DEFAULT;
        } else if (Objects.equals(fsUuid, "primary_physical")) {
            return UUID.fromString("0f95a519-dae7-5abf-9519-fbd6209e05fd");
        } else if (Objects.equals(fsUuid, "system")) {
            return UUID.fromString("5d258386-e60d-59e3-826d-0089cdd42cc0");
        }
        return UUID.fromString(fsUuid);
    }

    /**
     * Counts content-provider rows whose parent column equals parentId, returning 0 when the query
     * yields no cursor.
     */
    private static int countChild(Context context, Uri uri, long parentId, boolean showhidden) {
        // When hidden files are not shown, rows whose _data contains "/." anywhere are excluded.
        // For example "/a/.cache/x.jpg" is dropped because a parent folder is hidden, not only the
        // file.
        String selection = showhidden ? "parent=?" : "parent=?" + " and (_data not like '%/.%')";
        ContentResolver resolver = context.getContentResolver();
        int count = 0;
        try (Cursor cursor = resolver.query(uri, new String[]{"_id"}, selection, new String[]{String.valueOf(parentId)}, null)) {
            if (cursor != null) {
                count = cursor.getCount();
            }
        }
        return count;
    }

    /**
     * Builds a FileInfo from a DocumentFile. For directories mediaType carries the number of
     * visible children; for files, flagged records whether ThumbUtils knows a thumbnail type for
     * the name.
     */
    private FileInfo createInfo(@NonNull DocumentFile docFile, boolean showhidden) {
        FileInfo info = new FileInfo();
        String name = docFile.getName();
        // The id is the DocumentFile object's hash, not a hash of its path.
        info.id = docFile.hashCode();
        try {
            info.url = docFile.getUri();
        } catch (Exception e) {
            LogUtil.d(TAG, "path " + docFile + " getShareUri " + e);
        }
        info.mimeType = docFile.getType();
        info.fileName = name;
        info.fileSize = docFile.length();
        info.modifiedTimeMillis = docFile.lastModified();
        info.isDir = docFile.isDirectory();
        info.isHidden = name != null && name.startsWith(".");
        info.mediaType = 0;
        if (info.isDir) {
            // Lists every child to count it. A child with a null name is counted only when hidden
            // files are shown.
            info.mediaType = (int) Arrays.stream(docFile.listFiles()).filter(file1 ->
                    showhidden || file1.getName() != null && !file1.getName().startsWith(".")).count();
        } else if (name != null) {
            info.flagged = ThumbUtils.getThumbTypeByName(name) != null;
        } else {
            info.flagged = false;
        }
        info.documentFile = docFile;
        return info;
    }

    /**
     * Appends DocumentFile-based entries for a path under SPECIAL_DIR to infoList, and returns
     * true when the path counts as handled here.
     */
    private boolean generateDocumentFilesInSpecialDir(@NonNull List<FileInfo> infoList, String path, boolean showhidden) {
        boolean handled = false;
        if (path != null && path.startsWith(SPECIAL_DIR)) {
            Uri uri = FileUtils.getTreeUri(path);
            LogUtil.d("DocumentFile", "path " + path + " uri " + uri);
            // When FileUtils has no tree URI for the path, nothing is listed and the caller is
            // told the path was not handled.
            if (uri == null) {
                return false;
            }
            DocumentFile dir = DocumentFile.fromTreeUri(mContext, uri);
            boolean added = false;
            if (dir != null) {
                for (DocumentFile child : dir.listFiles()) {
                    String name = child.getName();
                    // Children with a null name are kept, since they cannot be judged hidden.
                    if (showhidden || name == null || !name.startsWith(".")) {
                        infoList.add(createInfo(child, showhidden));
                        added = true;
                    }
                }
            }
            // the special dir itself only counts as handled when something was listed
            if (added || !SPECIAL_DIR.equals(path)) {
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Returns path only when the volume state is mounted or mounted read-only. Any other state, or
     * any exception including a null state, yields null.
     */
    private String mountPath(StorageManager sm, String path) {
        try {
            String state = HideApiUtils.getVolumeState(sm, path);
            if (state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                return path;
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "mountPath :: buildRootPath fail");
        }
        return null;
    }

    public void getItemList(String path, IStorage.FileInfoCallback callback, IStorage.ErrorCallback errorCallback) {
    }

    /**
     * Available bytes of the filesystem at the root via StatFs. Returns 0 when the root is unknown
     * or StatFs cannot be created for it.
     */
    private long getFreeCapacityBytes() {
        if (mRootPathString == null) {
            return 0;
        }
        StatFs statFs = null;
        try {
            statFs = new StatFs(mRootPathString);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return statFs.getAvailableBytes();
    }

    /**
     * Same as getFreeCapacityBytes, but returns the filesystem's total size.
     */
    private long getTotalCapacityBytes() {
        if (mRootPathString == null) {
            return 0;
        }
        StatFs statFs = null;
        try {
            statFs = new StatFs(mRootPathString);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return statFs.getTotalBytes();
    }

    @Override
    public long getFreeCapacityByByte() {
        return getBytesByType(false);
    }

    @Override
    public long getTotalCapacityByByte() {
        return getBytesByType(true);
    }

    @Override
    public long getItemCount() {
        return 0;
    }

    /**
     * For EMMC, sums StorageStatsManager totals or free bytes over every readable private volume.
     * For example, volumes of 64 GB and 128 GB give 192 GB. Other storage names use StatFs on the
     * root.
     */
    private long getBytesByType(boolean total) {
        try {
            if (mStorageName == IStorage.Name.EMMC) {
                StorageManager sm = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
                StorageStatsManager stm = mContext.getSystemService(StorageStatsManager.class);
                Class<?> volumeInfoClazz = Class.forName("android.os.storage.VolumeInfo");
                Method method_getVolumes = sm.getClass().getMethod("getVolumes");
                Method method_getFsUuid = volumeInfoClazz.getMethod("getFsUuid");
                Method method_isMountedReadable = volumeInfoClazz.getMethod("isMountedReadable");
                Method method_getType = volumeInfoClazz.getMethod("getType");
                List<Object> infoList = (List<Object>) method_getVolumes.invoke(sm);
                long sum = 0L;
                for (int i = 0; infoList != null && i < infoList.size(); i++) {
                    Object V = infoList.get(i);
                    int type = (int) method_getType.invoke(V);
                    String fsUuid = (String) method_getFsUuid.invoke(V);
                    // type 1 is a private (internal) volume
                    if (type == 1 && (boolean) method_isMountedReadable.invoke(V)) {
                        // A parse failure here throws out of the loop, and the catch below
                        // replaces the whole sum with the StatFs figure for the root.
                        UUID uuid = convert(fsUuid);
                        if (total) {
                            sum += stm.getTotalBytes(uuid);
                        } else {
                            sum += stm.getFreeBytes(uuid);
                        }
                    }
                }
                return sum;
            } else {
                if (total) {
                    return getTotalCapacityBytes();
                } else {
                    return getFreeCapacityBytes();
                }
            }
        } catch (Exception e) {
            // Any failure in the EMMC path, such as a missing hidden method or a bad UUID, falls
            // back to StatFs on the root.
            if (total) {
                return getTotalCapacityBytes();
            } else {
                return getFreeCapacityBytes();
            }
        }
    }

    /**
     * Opens the source and delegates to copyToFile, closing the input in finally. An IOException,
     * such as a missing source, yields false.
     */
    public boolean copyFile(File sourceFile, File targetFile, IStorage.ProgressCallback callback) {
        boolean result = false;
        try {
            FileInputStream inputStream = new FileInputStream(sourceFile);
            try {
                result = copyToFile(inputStream, targetFile, callback);
            } finally {
                inputStream.close();
            }
        } catch (IOException e) {
            result = false;
        }
        return result;
    }

    /**
     * Replaces destFile with the stream's contents, reporting progress in batches and honouring
     * cancellation after each chunk.
     */
    public boolean copyToFile(FileInputStream inputStream, File destFile, IStorage.ProgressCallback callback) {
        try {
            // Any existing target is deleted first, so the copy never appends to old content.
            if (destFile.exists()) {
                destFile.delete();
            }
            FileOutputStream out = new FileOutputStream(destFile);
            try {
                // A 64 KiB buffer is used. Progress is reported in batches of at least 4 MiB: a 10
                // MiB file reports 4 MiB after 64 chunks, 4 MiB after 128 chunks, then the
                // remaining 2 MiB after the loop, so the reported amounts add up to the bytes
                // written.
                byte[] buffer = new byte[65536];
                long tempWriteSize = 0;
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) >= 0) {
                    out.write(buffer, 0, bytesRead);

                    tempWriteSize += bytesRead;
                    if (callback != null && tempWriteSize >= 1024 * 1024 * 4) {
                        callback.onProgress(tempWriteSize);
                        tempWriteSize = 0;
                    }
                    // Cancellation is checked after every chunk, so a cancel takes effect within
                    // one 64 KiB write.
                    synchronized(lock) {
                        if (mCancelMovingOption) break;
                    }
                }
                if (callback != null && tempWriteSize > 0) {
                    callback.onProgress(tempWriteSize);
                }
                return true;
            } finally {
                // The data is flushed and fsynced before closing so it is on disk when this
                // returns; a sync failure is only logged.
                out.flush();
                try {
                    out.getFD().sync();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                out.close();
                // A cancelled copy deletes the partial target so no truncated file is left behind.
                synchronized(lock) {
                    if (mCancelMovingOption) {
                        destFile.delete();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the text after the last dot, or "ext" when the name has no dot, e.g. "song.mp3"
     * gives "mp3".
     */
    public static String getExtension(String name) {
        String ext = null;
        int i = name.lastIndexOf('.');
        if (i >= 0) {
            ext = name.substring(i + 1);
        } else {
            ext = "ext";
        }
        return ext;
    }

    public static String getMimeType(String name) {
        String mimeType = "*/*";
        String ext = getExtension(name);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        if (mime.hasExtension(ext))
            mimeType = mime.getMimeTypeFromExtension(ext);
        return mimeType;
    }

    /**
     * Builds a FileInfo from a java.io.File. The Android data directory gets special child counts
     * and permission state depending on the SDK level.
     */
    private FileInfo createInfo(File file, boolean showhidden) {
        FileInfo info = new FileInfo();
        if (file == null) {
            return null;
        }
        String path = null;
        try {
            // The canonical path resolves symlinks; if that fails the absolute path is used, so
            // filePath is always set.
            path = file.getCanonicalPath();
            info.filePath = path;
        } catch (IOException e) {
            e.printStackTrace();
            info.filePath = file.getAbsolutePath();
        }
        info.id = file.hashCode();
        try {
            // A failure to build the share URI is only logged, and url stays unset.
            info.url = FileUtils.getShareUri(mContext, file, false);
        } catch (Exception e) {
            LogUtil.d(TAG, "path " + file + " getShareUri " + e);
        }
        info.mimeType = getMimeType(file.getAbsolutePath());
        info.fileName = file.getName();
        info.fileSize = file.length();
        info.modifiedTimeMillis = file.lastModified();
        info.isDir = file.isDirectory();
        info.isHidden = file.isHidden();
        info.mediaType = 0;
        if (info.isDir) {
            // Counts the names that pass the hidden filter. If the directory cannot be listed,
            // list returns null and the count stays 0.
            String[] subname = file.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return showhidden || !name.startsWith(".");
                }
            });
            if (subname != null) {
                info.mediaType = subname.length;
            }
        } else {
            info.flagged = ThumbUtils.getThumbType(file) != null;
        }
        // For the Android data directory, SDK 33 and up uses the number of apps from
        // listAppsForDataAccess. SDK 30 to 32 counts DocumentFile children and sets selected from
        // the permission check. Below 30 the File-based count above is kept.
        if(info.filePath.equals(AndroidDataAccess.getAndroidDataPath())) {
            if(Build.VERSION.SDK_INT >= 33) {
                List<?> files = AndroidDataAccess.listAppsForDataAccess(mContext);
                info.mediaType = files.size();
            }else if (Build.VERSION.SDK_INT >= 30) {
                DocumentFile docFile = AndroidDataAccess.getAndroidDataDocument(mContext);
                info.documentFile = docFile;
                if(docFile != null) {
                    if (showhidden) {
                        int count1 = docFile.listFiles().length;
                        info.mediaType = count1;
                    } else {
                        // Children with a null name are excluded when hidden files are not shown.
                        int count1 = (int) Arrays.stream(docFile.listFiles()).filter(file1 -> {
                            if (file1.getName() != null) {
                                return (!file1.getName().startsWith("."));
                            }
                            return false;
                        }).count();
                        info.mediaType = count1;
                    }
                }
                boolean selected = AndroidDataAccess.checkPermission(mContext, info.filePath);
                info.selected = selected;
            }
        }
        return info;
    }

    @Override
    public List<FileInfo> getItemList(String path, Sort.SortType sort, Sort.OrderType order) {
        if (mRootPathString == null) {
            throw new UnsupportedOperationException(mStorageName + " root is unknown");
        }
        // The show-hidden choice comes from the app's settings preferences and defaults to false.
        boolean showhidden = mContext.getSharedPreferences("Perference.Setting", Context.MODE_PRIVATE).getBoolean("Perference.Setting.ShowHidden", false);
        // A null or missing path falls back to the root, so the root is listed instead of failing.
        if (path == null || !new File(path).exists()) {
            path = mRootPathString;
        }
        List<FileInfo> infoList = new ArrayList<FileInfo>();
        long startTime = System.currentTimeMillis();
        // A path outside the root skips the listing and returns an empty list, not null.
        boolean isPathLegal = isPathLegal(path);
        LogUtil.d(TAG, "getItemList path " + path + " root " + mRootPathString +" isPathLegal " + isPathLegal);
        if (isPathLegal) {
            File dir = new File(path);
            // An existing path that is not a directory returns null.
            if (dir.isDirectory()) {
                // If the directory cannot be listed, subnames is null and an empty list is
                // returned.
                String[] subnames = dir.list();
                long endTime = System.currentTimeMillis();
                LogUtil.d(TAG, "getItemList sync cost " + (endTime - startTime));
                long startTime2 = System.currentTimeMillis();
                if (subnames != null) {
                    for (String subname : subnames) {
                        File file = new File(path, subname);
                        // Hidden entries appear only when the setting is on and the mirror
                        // FileUtils does not mark the name as ignored.
                        if (file.isHidden()) {
                            if (showhidden && !com.syteza.filemanager.mirror.utils.FileUtils.isIgnoredFileName(file.getName())) {
                                FileInfo info = createInfo(file, showhidden);
                                if (info != null) {
                                    infoList.add(info);
                                }
                            }
                        } else {
                            FileInfo info = createInfo(file, showhidden);
                            if (info != null) {
                                infoList.add(info);
                            }
                        }
                    }
                }
                endTime = System.currentTimeMillis();
                LogUtil.d(TAG, "getItemList sync cost " + (endTime - startTime2));
            } else {
                return null;
            }
        }
        return infoList;
    }

    public List<FileInfo> getCommonAppFile() {
        return null;
    }

    @Override
    public void getItemListInThread(String path, Boolean isRun, IStorage.FileInfoCallback callback, IStorage.ErrorCallback errorCallback) {

    }

    public void getCommomApplication(IStorage.OperationCallback callback) {

    }

    @Override
    public Drawable getItemThumb(String path) {
        return ThumbUtils.getThumbnail(mContext, path);
    }

    /**
     * A plain string-prefix test, e.g. a root of "/storage/emulated/0" accepts
     * "/storage/emulated/0/DCIM".
     */
    private boolean isPathLegal(String path) {
        if (path.indexOf(mRootPathString) == 0)
            return true;
        else
            return false;
    }

    /**
     * The media scanner is run only when the delete succeeded and the caller asked for a scan.
     */
    public boolean deleteItem(String path, boolean scan) {
        boolean deleted = FileUtils.deleteFileByPath(path);
        if (deleted && scan) {
            MediaScannerHelper.scanPath(mContext, path);
        }
        return deleted;
    }

    public boolean deleteItems(ArrayList<String> pathArrayList) {
        // The media scanner runs over all given paths whatever the delete result, so the index
        // drops the removed entries.
        boolean delete = FileUtils.deleteFilesByPaths(pathArrayList);
        MediaScannerHelper.scanCollection(mContext, pathArrayList);
        return delete;
    }

    /**
     * Moves or copies one item to targetPath, which must lie under this root or
     * /storage/emulated/9; otherwise a StorageException is thrown.
     */
    public boolean moveItem(String sourcePath, String targetPath, boolean keepSource, IStorage.ProgressCallback callback) throws StorageException {
        AppLogger.debug(TAG, "moveItem :: sourcePath = " + sourcePath);
        AppLogger.debug(TAG, "moveItem :: targetPath = " + targetPath);
        AppLogger.debug(TAG, "moveItem :: getRootPath = " + getRootPath());
        if (targetPath.startsWith(getRootPath()) || targetPath.startsWith("/storage/emulated/9")) {
            boolean mv = false;
            synchronized(lock) {
                // Clearing the flag first stops an earlier cancel from aborting this move.
                mCancelMovingOption = false;
            }
            File src = new File(sourcePath);
            File dst = new File(targetPath);
            // When the target exists, a unique target path is used for both dst and the scan at
            // the end.
            if (dst.exists()) {
                targetPath = FileUtils.getUniqueTargetPath(src, targetPath);
                dst = new File(targetPath);
            }
            // For a directory only the target directory is created and the method returns at once;
            // its children are not moved here. The new directory is scanned only when the source
            // is empty.
            if (src.isDirectory()) {
                mv = dst.mkdir();
                if(src.list() != null && src.list().length == 0) {
                    MediaScannerHelper.scanFileTree(mContext, dst);
                }
                return mv;
            } else {
                // Uses copy plus delete when the source is kept or lies outside this root; rename
                // is only tried for sources inside the same root.
                if (keepSource || !sourcePath.startsWith(getRootPath())) {
                    mv = copyFile(src, dst, callback);
                    synchronized(lock) {
                        // The source is deleted only after a complete, uncancelled copy, so a
                        // cancel never loses the original.
                        if (mv && !keepSource && !mCancelMovingOption) {
                            mv =  src.delete();
                        }
                    }
                } else {
                    mv = src.renameTo(dst);
                    // A rename reports the whole file length as one progress step.
                    if (mv && callback != null) {
                        callback.onProgress(dst.length());
                    }
                }
            }
            // Both paths are scanned so the media index drops the old entry and adds the new one.
            MediaScannerHelper.scanPath(mContext, sourcePath);
            MediaScannerHelper.scanPath(mContext, targetPath);
            return mv;
        } else {
            throw new StorageException();
        }
    }

    public boolean moveItems(List<String> sourcePaths, String targetDir, boolean keepSource, IStorage.ProgressCallback callback) {
        return false;
    }


    @Override
    public boolean renameItem(String sourcePath, String targetPath) throws StorageException {
        // A path counts as safe-box only while logged in and only when the source starts with the
        // safe-box encode path.
        boolean isSafeBox = LsfWrapper.isLoggedIn() && sourcePath.startsWith(SafeBoxOperate.Companion.getInstance().getEncodePath());
        if (isSafeBox) {
            File src = new File(sourcePath);
            boolean isDir = src.isDirectory();
            if (isDir) {
                File dst = new File(targetPath);
                boolean rename = src.renameTo(dst);
                if (rename) {
                    // Every stored path beginning with the old directory path is rewritten. For
                    // example, with source ".../a", target ".../c" and a stored ".../a/b.jpg", the
                    // row becomes ".../c/b.jpg". The row for the directory itself also takes the
                    // new name.
                    List<SecretFileInfo> oldInfos = SafeBoxDbManager.Companion.getInstance().getSecretFileDao().getFilesByPath(sourcePath, true);
                    for(SecretFileInfo oldInfo: oldInfos) {
                        if(oldInfo.getSFilePath().equals(sourcePath)){
                            oldInfo.setFileName(dst.getName());
                            oldInfo.setSFileName(dst.getName());
                        }
                        String oldFileName = oldInfo.getSFilePath();
                        String newFileName = oldFileName.replace(sourcePath,targetPath);
                        oldInfo.setModifiedTimeMillis(System.currentTimeMillis());
                        oldInfo.setSFilePath(newFileName);
                    }
                    SafeBoxDbManager.Companion.getInstance().getSecretFileDao().update(oldInfos);
                }
                return rename;
            } else {
                //encode name
                String oldscrPahts = targetPath.substring(0,targetPath.lastIndexOf("/"));
                String targetName = targetPath.substring(targetPath.lastIndexOf("/")+1,targetPath.length());
                String encodeName = SafeBoxFileUtil.Companion.encodeName(targetName);
                targetPath = oldscrPahts + File.separator + encodeName;
                boolean rename = src.renameTo(new File(targetPath));
                if(rename){
                    SecretFileInfo oldInfo = SafeBoxDbManager.Companion.getInstance().getSecretFileDao().getFileByPath(sourcePath,true);
                    oldInfo.setSFilePath(targetPath);
                    oldInfo.setFileName(targetName);
                    oldInfo.setModifiedTimeMillis(System.currentTimeMillis());
                    oldInfo.setSFileName(encodeName);
                    SafeBoxDbManager.Companion.getInstance().getSecretFileDao().update(oldInfo);
                }
                return rename;
            }
        } else {
            if (AndroidDataAccess.isAndroidDataPath(targetPath)) {
                return renameItemInAndroidData(sourcePath, targetPath);
            } else {
                // On Android R and up a successful MediaStore move returns at once, skipping the
                // scans and broadcasts below.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if(IStorage.moveFileWithMediaStore(mContext, sourcePath, targetPath)) {
                        return true;
                    }
                }
                // Empty paths or a missing source return false before anything is renamed.
                if (TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(targetPath)){
                    return false;
                }
                File src = new File(sourcePath);
                if (!src.exists()) {
                    return false;
                }
                File dst = new File(targetPath);
                // For EMMC, paths are collected from the source before the rename and from the
                // target after it, so the scan covers the old and new entries.
                LinkedHashSet<String> paths = new LinkedHashSet<>();
                if (mStorageName == Name.EMMC) {
                    paths = MediaScannerHelper.collectPaths(paths, src);
                }
                boolean mv = src.renameTo(dst);
                if (mStorageName == Name.EMMC) {
                    paths = MediaScannerHelper.collectPaths(paths, dst);
                }
                if (mv && mStorageName == Name.EMMC) {
                    MediaScannerHelper.scanPaths(mContext, paths);
                }
                // Scan broadcasts for target and source are sent for every storage name and
                // whether or not the rename succeeded.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(dst));
                mContext.sendBroadcast(intent);
                intent.setData(Uri.fromFile(src));
                mContext.sendBroadcast(intent);
                return mv;
            }
        }

    }

    /**
     * Only the last segment of targetPath is used as the new name, and the item keeps its current
     * parent. For example, ".../Android/data/pkg/new" renames srcPath to "new".
     */
    public boolean renameItemInAndroidData(String srcPath, String targetPath) {
        Uri uri = Uri.parse(targetPath);
        String targetName = uri.getLastPathSegment();
        return AndroidDataAccess.renamePath(mContext, srcPath, targetName);
    }

    @Override
    public void cancelMovingOption() {
        // Takes effect in copyToFile after its current chunk and also stops moveItem from deleting
        // the source.
        synchronized(lock) {
            mCancelMovingOption = true;
        }
    }

    @Override
    public String getRootPath() {
        if (mIsAvailable) {
            return mRootPathString;
        } else {
            LogUtil.d(TAG, "getRootPath: rootPath is null ", true);
            return "";
        }
    }

    @Override
    public IStorage.Name getStorageName() {
        return mStorageName;
    }

    @Override
    public IStorage.Type getStorageType() {
        return IStorage.Type.ENTITY;
    }

    @Override
    public boolean isAvailable() {
        return mIsAvailable;
    }

    public void getLastGroup(IStorage.TaskListener listener) {

    }

    @Override
    public void getQuickEntry(Context context, IStorage.AppFileCallback callback, int type) {

    }

    public long getNewItemCount(long time) {
        return 0;
    }

    @Override
    public boolean addItem(FileInfo srcinfo) {
        AppLogger.info(TAG, "addItem :: ");
        if (srcinfo != null) {
            // Android data paths are created through DocumentFile, since plain File calls are not
            // used there.
            if (AndroidDataAccess.isAndroidDataPath(srcinfo.filePath)) {
                return addItemInAndroidData(srcinfo);
            }
        }
        if (srcinfo != null && srcinfo.isDir) {
            String path = srcinfo.filePath;
            File file = new File(path);
            // mkdir fails when the directory already exists or its parent is missing, and no
            // database row or scan follows.
            boolean flag = file.mkdir();
            // A safe-box row is inserted only when logged in, the folder was created and its path
            // lies under the encode path.
            if (LsfWrapper.isLoggedIn() && flag) {
                if (path.startsWith(SafeBoxOperate.Companion.getInstance().getEncodePath())) {
                    //add current folder info into db
                    SecretFileInfo info = SafeBoxFileUtil.Companion.packSecretInfobefore(file);
                    info.setSFilePath(file.getPath());
                    info.setSFileCount(0);
                    info.setSBelong(LsfWrapper.resolveUserId());
                    info.setSFileSize(0L);
                    // The level is the number of "/"-split parts, e.g. "/storage/emulated/0/box/a"
                    // splits into 6 parts because the leading slash gives an empty first part.
                    info.setSPathLevel(file.getPath().split("\\/").length);
                    info.setSModifyTime(System.currentTimeMillis());
                    info.setSStatus(true);
                    SafeBoxDbManager.Companion.getInstance().getSecretFileDao().insert(info);
                }
            }
            // EMMC and TFCARD folders are scanned so they show up in the media index; the method
            // still returns true whether or not scanFolder gives a URI.
            if (flag && (mStorageName == IStorage.Name.EMMC || mStorageName == IStorage.Name.TFCARD)) {
                Uri uri = MediaScannerHelper.scanFolder(mContext, file);
                AppLogger.debug(TAG, "addItem :: uri = " + uri);
                if (uri != null) {
                    return true;
                }
            }
            return flag;
        }
        return false;
    }

    /**
     * srcinfo.documentFile must be the parent directory's DocumentFile, because the new folder is
     * created inside it.
     */
    private boolean addItemInAndroidData(FileInfo srcinfo) {
        if(srcinfo.documentFile == null) {
            return false;
        }
        if(srcinfo.filePath == null) {
            return false;
        }
        Uri uri = Uri.parse(srcinfo.filePath);
        // The folder name is the last segment of filePath, e.g. ".../Android/data/pkg/newdir"
        // gives "newdir"; a path with no segment yields null and false.
        String name = uri.getLastPathSegment();
        if(name == null) {
            return false;
        }
        DocumentFile newDir = AndroidDataAccess.createFolder(srcinfo.documentFile, name);
        if(newDir != null) {
            return true;
        }
        return false;
    }

}
