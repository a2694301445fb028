/*
 * Presents media files from MediaStore, plus files in app-private Android/data folders reached
 * through AndroidDataAccess, as a category storage. getLastGroup pages through image, video and
 * audio rows newest first and buckets them into FileGroup objects by calendar day. getQuickEntry
 * builds the quick-entry list in three steps: it gathers candidate package names, drops
 * uninstalled ones, then counts each package's MediaStore and Android/data files in
 * countPackageFiles and folds them into ranked AppFile entries in classifyApp. getItemList opens
 * one such entry, whose path must look like key&mime, and routes to queryFolderFiles or
 * queryPackageFiles, which share queryMediaFiles for the cursor work. App labels are kept in a
 * static map shared by all instances.
 */
package com.syteza.filemanager.storageimpl;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.R;
import com.syteza.filemanager.absstorage.AppFile;
import com.syteza.filemanager.absstorage.FileGroup;
import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.absstorage.StorageException;
import com.syteza.filemanager.latest.provider.LatestEntryDao;
import com.syteza.filemanager.mirror.configure.SuffixConfig;
import com.syteza.filemanager.mirror.configure.SuffixConfigHelper;
import com.syteza.filemanager.mirror.data.FileIndexDBManager;
import com.syteza.filemanager.mirror.utils.AndroidDataAccess;
import com.syteza.filemanager.mirror.utils.FileUtils;
import com.syteza.filemanager.sort.Sort;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.StorageVolumeUtils;
import com.syteza.filemanager.utils.SortHelper;
import com.syteza.filemanager.utils.TaskThreadPool;
import com.syteza.filemanager.utils.ThreadPoolHelper;
import com.syteza.filemanager.utils.ThumbUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import kotlin.collections.ArraysKt;

public class LatestStorage implements IStorage {

    /**
     * Always the application context taken in the constructor; used for content resolver, package
     * manager and string resource lookups.
     */
    private Context context;
    private Name storageName;
    private TaskThreadPool.BackgroundTask callback = null;
    /**
     * Written only by cancelMovingOption, and only while holding LOCK.
     */
    private Boolean movingCancelled = Boolean.FALSE;
    /**
     * Static, so every LatestStorage instance shares this one lock.
     */
    private static final Object LOCK = new Object();
    /**
     * Package name to app label, shared by all instances. getAppName fills it only after a label
     * lookup succeeds, so a failed lookup is tried again on the next call.
     */
    private static final Map<String, String> appNameCache = new HashMap<>();
    private Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    // 日志、数据库、配置等无需展示的文件后缀
    private final String ignoredFilePattern = "^(\\S+)(\\.log|\\.qlog|\\.0|\\.cnt|\\.uc!|\\.dat|\\.ini|\\.sharp|\\.ex|\\.qrc|\\.romaqrc|\\.translrc|\\.mlog|\\.xlog|\\.cfg|\\.ulog|\\.json|\\.sge|\\.idx|\\.qmgv|\\.qmf|\\.ttf|\\.otf|\\.bin|\\.db|\\.xml|\\.qmgp|\\.ml|\\.slog|\\.lock|\\.CU|\\.mggc0|\\.pub|\\.priv|\\.krc|\\.ver|\\.ku|\\.ca|\\.log3|\\.ucmd|\\.ucmd2|\\.db-journal|\\.mcqq|\\.aucf)$";
    /**
     * Holds the same suffixes as ignoredFilePattern. countPackageFiles turns each one into an SQL
     * not-like clause, while the pattern filters names row by row in queryMediaFiles.
     */
    private final String[] ignoredSuffixes = {".log", ".qlog", ".0", ".cnt", ".uc!", ".dat", ".ini", ".sharp", ".ex", ".qrc", ".romaqrc",
            ".translrc", ".mlog", ".xlog", ".cfg", ".ulog", ".json", ".sge", ".idx", ".qmgv", ".qmf", ".ttf",
            ".otf", ".bin", ".db", ".xml", ".qmgp", ".ml", ".slog", ".lock", ".CU", ".mggc0", ".pub", ".priv",
            ".krc", ".ver", ".ku", ".ca", ".log3", ".ucmd", ".ucmd2", ".db-journal", ".mcqq", ".aucf"};

    public LatestStorage(Context context, Name storageName) {
        this.context = context.getApplicationContext();
        this.storageName = storageName;
    }

    /**
     * Always returns false without adding anything.
     */
    public boolean addItem(FileInfo info) {
        return false;
    }

    public void cancelMovingOption() {
        synchronized (LOCK) {
            movingCancelled = Boolean.TRUE;
        }
    }

    public long getFreeCapacityByByte() {
        return 0;
    }

    public long getItemCount() {
        return 0;
    }

    /**
     * Unpaged form. A limit of -1 fails every limit > 0 check further down, so no LIMIT or OFFSET
     * is applied and the offset of 0 has no effect.
     */
    public List<FileInfo> getItemList(String path, Sort.SortType sortType, Sort.OrderType orderType) {
        return getItemList(path, sortType, orderType, 0, -1);
    }

    /**
     * The entry must split on & into exactly two parts, such as myDocuments&x. A value with no &
     * or with two of them, such as a&b&c, throws IllegalArgumentException. Only the first part
     * chooses the query.
     */
    public List<FileInfo> getItemList(String entry, Sort.SortType sortType, Sort.OrderType orderType, long offset, int limit) {
        if (TextUtils.isEmpty(entry)) {
            throw new IllegalArgumentException(storageName + " must have a path format as packageName&mime_type");
        }
        String[] pair = entry.split("&");
        if (pair.length != 2) {
            throw new IllegalArgumentException("path must be formated as packageName&mime_type");
        }

        List<FileInfo> infoList;
        // The MyDocuments folder is listed by path prefix using the caller's sort. Every other key
        // is mapped to its package names and listed by owner package with SortHelper.SortBy.Time,
        // so sortType and orderType apply only to the folder branch.
        if ("myDocuments".equals(pair[0])) {
            File file = new File(Environment.getExternalStorageDirectory(), "MyDocuments");
            // The arguments false, false, true exclude hidden paths and apply no minimum size (see
            // queryFolderFiles).
            infoList = queryFolderFiles(file, false, false, true, sortType, orderType, offset, limit);
        } else {
            String[] packageNames = AppFile.getPackageNames(pair[0]);
            infoList = queryPackageFiles(packageNames, false, false, true, SortHelper.SortBy.Time, offset, limit);
        }
        return infoList;
    }

    @Override
    public void getItemListInThread(String entry, Boolean dirOnly, FileInfoCallback callback, ErrorCallback errorCallback) {

    }

    public Drawable getItemThumb(String path) {
        return ThumbUtils.getThumbnail(context, path);
    }

    /**
     * Returns one FileGroup per day of modification, newest day first, each holding that day's
     * files in cursor order. An empty list means nothing matched; null means the query or row
     * handling threw. offset and limit page the MediaStore rows, not the groups, so one day can be
     * split across two pages.
     */
    public ArrayList<FileGroup> getLastGroup(int offset, int limit) {
        Uri uri = MediaStore.Files.getContentUri(StorageVolumeUtils.getPrimaryVolumeName());
        String[] projection = {BaseColumns._ID,
                MediaStore.MediaColumns.DURATION,
                MediaStore.MediaColumns.HEIGHT,
                MediaStore.MediaColumns.WIDTH,
                MediaStore.MediaColumns.OWNER_PACKAGE_NAME,
                MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.RELATIVE_PATH
        };

        StringBuilder selectionBuilder = null;
        Cursor cursor = null;
        try {
            selectionBuilder = new StringBuilder();
            selectionBuilder.append(MediaStore.MediaColumns.DATA + " not null ");
            // Drops any path with a segment starting with a dot, which covers hidden files and
            // anything inside hidden folders.
            selectionBuilder.append(" and " + MediaStore.MediaColumns.DATA + " not like " + "'%/.%'");
            selectionBuilder.append(" and " + OtherStorage.extendSelection("(mime_type like 'image/%') or (mime_type like 'video/%') or (mime_type like 'audio/%') "));
            // From Android 11, paging and sort go through a query-argument bundle. Before that,
            // LIMIT and OFFSET are appended to the sort-order string, which the provider places at
            // the end of its SQL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Bundle queryArgs = new Bundle();
                // A limit of 0 or below adds no paging, so every matching row is returned.
                if (limit > 0) {
                    queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, limit);
                    queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, offset);
                }

                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selectionBuilder.toString());
                String sortOrder = MediaStore.MediaColumns.DATE_MODIFIED + " desc";
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder);
                queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
                cursor = context.getContentResolver().query(uri, projection, queryArgs, null);
            } else {
                String limitStr = "";
                if (limit > 0) {
                    limitStr = " Limit " + limit + " Offset " + offset;
                }
                String sortOrder = MediaStore.MediaColumns.DATE_MODIFIED + " desc" + limitStr;
                cursor = context.getContentResolver().query(uri, projection, selectionBuilder.toString(), null, sortOrder);
            }
            // Keys are yyyy/MM/dd strings. Zero padding makes their text order match calendar
            // order, so the reversed comparator puts the newest day first.
            TreeMap<String, FileGroup> fileGroups = new TreeMap<>(Comparator.reverseOrder());
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                // Rows without a display name are dropped before any group is touched.
                if (TextUtils.isEmpty(name)) {
                    AppLogger.debug("LatestStorage", name + " skip");
                    continue;
                }
                if (FileUtils.isIgnoredFileName(name)) {
                    continue;
                }
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                if (AndroidDataAccess.isAndroidDataPath(path)) {
                    // Android/data 下的文件不在这里列出
                    continue;
                }

                String packageName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.OWNER_PACKAGE_NAME));
                // DATE_MODIFIED is stored in seconds; for example, 1,234 becomes 1,234,000 ms for
                // FileInfo and for the day key.
                long modifyTime = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED)) * 1000L;
                String mime = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
                // Paths containing that download folder name, or lying under the preview cache
                // root, are left out of the recent list.
                if(path.contains("LeCloudDownload")){
                    continue;
                }
                if(path.contains(FileUtils.getPreviewCacheRoot())) {
                    continue;
                }
                String group_name = formatDate(modifyTime);
                FileInfo info = new FileInfo();
                info.id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
                info.fileName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                info.modifiedTimeMillis = modifyTime;
                info.fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
                info.videoTime = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DURATION));
                // Set when ThumbUtils recognises a thumbnail type from the file name alone.
                info.flagged = ThumbUtils.getThumbTypeByName(info.fileName) == null ? false : true;
                info.filePath = path;
                info.isDir = false;
                info.width = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH));
                info.height = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT));
                info.mimeType = mime;
                // Appends the row id to the volume's Files URI, giving a content URI for this
                // exact row.
                info.url = ContentUris.withAppendedId(uri, info.id);
                // Uses the owner package's label, or the top folder of RELATIVE_PATH when the row
                // has no owner or the label lookup fails.
                info.sourceName = getAppName(context, packageName,
                        cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH)));

                if (path.contains(FileUtils.cacheDir)) {
                    // 跳过缓存目录中的文件
                    continue;
                }
                if (path.contains(FileUtils.getPreviewRootDir())) {
                    File previewCacheFile = new File(path);
                    // 文件不存在或已在索引库中有记录时跳过
                    if (!previewCacheFile.exists() || FileIndexDBManager.Companion.getInstance(context).getRecordDao().findByNameAndTime(previewCacheFile.getName(), previewCacheFile.lastModified(), previewCacheFile.length()) != null) {
                        continue;
                    }
                }

                // The first row of a day creates its group; later rows only raise the group's
                // latest time. With the descending sort, that time normally stays at the first
                // row's value.
                FileGroup fileGroup = fileGroups.get(group_name);
                if (fileGroup == null) {
                    fileGroup = new FileGroup();
                    fileGroup.setGroupName(group_name);
                    fileGroup.setLastestTime(modifyTime);
                    fileGroups.put(group_name, fileGroup);
                } else if (modifyTime > fileGroup.getLastestTime()) {
                    fileGroup.setLastestTime(modifyTime);
                }
                fileGroup.getFileInfos().add(info);

            }
            // values() follow the reversed key order, so the returned list runs from the newest
            // day to the oldest.
            return new ArrayList<>(fileGroups.values());
        } catch (Exception e) {
            AppLogger.error("LatestStorage", "findGroup " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return null;
    }

    /**
     * Calls the synchronous getQuickEntry and hands either the list or any exception to the
     * callback, on whichever thread runs this method.
     */
    private void deliverQuickEntry(AppFileCallback resultCallback, Context context, int selection) {
        try {
            ArrayList<AppFile> appFiles = getQuickEntry(context, selection);
            resultCallback.onSuccess(appFiles);
        } catch (Exception e) {
            resultCallback.onFailure(e);
        }
    }

    @Override
    public void getQuickEntry(Context context, AppFileCallback resultCallback, int selection) {

        // Returns at once. The work and both callbacks run on a ThreadPoolHelper thread, so
        // callers must switch threads before touching the UI.
        ThreadPoolHelper.getInstance().execute(() -> deliverQuickEntry(resultCallback, context, selection));
    }

    /**
     * Maps one package to its group entry. Each branch tests membership in one
     * AppFile.PackageGroups array and creates an AppFile with a fixed key, a display rank stored
     * in count, and the package's file total stored in type. A package found in none of the tested
     * arrays produces no entry.
     */
    private static void classifyApp(int sortfalg, Map<String, Long> latestTimeMap, Map<String, AppFile> groups, String key, Integer value) {
        AppFile appFile = null;
        if (ArraysKt.contains(AppFile.PackageGroups.WECHAT, key)) {
            appFile = new AppFile("wechat");
            appFile.setCount(0);
            appFile.setType(value);
        } else if (ArraysKt.contains(AppFile.PackageGroups.QQ, key)) {
            appFile = new AppFile("qq_file");
            appFile.setCount(1);
            appFile.setType(value);
        } else if (ArraysKt.contains(AppFile.PackageGroups.TEAMS, key)) {
            appFile = new AppFile("teams");
            appFile.setCount(3);
            appFile.setType(value);
        } else if (ArraysKt.contains(AppFile.PackageGroups.LENOVO_BROWSER, key)) {
            appFile = new AppFile("lenovo browser");
            appFile.setCount(5);
            appFile.setType(value);
        } else if (ArraysKt.contains(AppFile.PackageGroups.UC_BROWSER, key)) {
            appFile = new AppFile("uc_browser");
            // For these groups the rank depends on sortfalg: 1 picks the first value and anything
            // else the second. Here, sortfalg 1 gives 7 and sortfalg 2 gives 12.
            appFile.setCount(sortfalg == 1 ? 7 : 12);
            appFile.setType(value);
        } else if (ArraysKt.contains(AppFile.PackageGroups.QQ_BROWSER, key)) {
            appFile = new AppFile("qq browser");
            appFile.setCount(sortfalg == 1 ? 9 : 13);
            appFile.setType(value);
        } else if (ArraysKt.contains(AppFile.PackageGroups.BAIDU, key)) {
            appFile = new AppFile("baidu");
            appFile.setCount(sortfalg == 1 ? 6 : 14);
            appFile.setType(value);
        } else if (ArraysKt.contains(AppFile.PackageGroups.NETEASE_MUSIC, key)) {
            appFile = new AppFile("cloud_music");
            appFile.setCount(sortfalg == 1 ? 19 : 16);
            appFile.setType(value);
        } else if (ArraysKt.contains(AppFile.PackageGroups.DING_TALK, key)) {
            appFile = new AppFile("ding_ding");
            appFile.setCount(sortfalg == 1 ? 2 : 11);
            appFile.setType(value);
        } else if (ArraysKt.contains(AppFile.PackageGroups.BAIDU_NETDISK, key)) {
            appFile = new AppFile("baidu_netdisk");
            appFile.setCount(4);
            appFile.setType(value);
        } else if (ArraysKt.contains(AppFile.PackageGroups.QUARK, key)) {
            appFile = new AppFile("quark browser");
            appFile.setCount(8);
            appFile.setType(value);
        }
        // Entries from several packages of one group merge on getKey. Their file totals are added,
        // while the time and index stay those of the package that created the entry.
        if (appFile != null) {
            // 取该包在 MediaStore 中的最新修改时间
            Long time = latestTimeMap.getOrDefault(key, 0L);
            // Packages counted only from Android/data have no key in latestTimeMap, so their time
            // is 0.
            if (time != null) {
                appFile.setSize(time);
            }
            // Records which sort flag built this entry.
            appFile.setIndex(sortfalg);
            AppFile group = groups.get(appFile.getKey());
            if (group != null) {
                group.setType(group.getType() + appFile.getType());
            } else {
                groups.put(appFile.getKey(), appFile);
            }
        }
    }

    /**
     * 快速入口：统计已安装应用的文件并生成入口列表
     */
    @Override
    public ArrayList<AppFile> getQuickEntry(Context context, int sortFlag) {
        // Candidate packages, minus those not installed, are counted and turned into entries. This
        // runs PackageManager and MediaStore queries on the calling thread.
        List<String> packageNames = getAllAppPackages(sortFlag);
        removeUninstalledPackages(packageNames, context);
        return buildQuickEntries(packageNames, context, sortFlag);
    }

    private void removeUninstalledPackages(List<String> packageNames, Context context) {
        // Removing through the Iterator lets entries be dropped during the walk without a
        // ConcurrentModificationException. The caller's list is changed in place.
        Iterator<String> iterator = packageNames.iterator();
        while (iterator.hasNext()) {
            String packageName = iterator.next();
            if (!isPackageInstalled(context, packageName)) {
                iterator.remove();
            }
        }
    }

    /**
     * MyDocuments becomes an entry only when it is a directory with at least one child. Its type
     * is the child count, its time is the folder's lastModified, and its rank is 25. That rank is
     * above every rank classifyApp assigns (19 at most), so it ends up last after the sort by
     * count.
     */
    private ArrayList<AppFile> buildQuickEntries(List<String> packageNames, Context context, int secendSort) {
        ArrayList<AppFile> appFiles = new ArrayList<>();
        AppFile group = new AppFile("myDocuments");
        group.setCount(25);
        File my_document = new File(Environment.getExternalStorageDirectory(), "MyDocuments");
        if (my_document.exists()) {
            String[] subFiles = null;
            if (my_document.isDirectory()) {
                subFiles = my_document.list();
            }
            if (subFiles != null && subFiles.length > 0) {
                group.setType(subFiles.length);
                group.setSize(my_document.lastModified());
                appFiles.add(group);
            }
        }
        Uri contentUri = MediaStore.Files.getContentUri(StorageVolumeUtils.getPrimaryVolumeName());
        Map<String, Integer> packageTypes = new HashMap<>();
        // 用来记录各个包在MediaStorage中文件的最新修改时间
        Map<String, Long> latestTimeMap = new HashMap<>();
        // Fills packageTypes with per-package file totals and latestTimeMap with each package's
        // newest MediaStore time in ms.
        countPackageFiles(context, contentUri, packageNames, packageTypes, latestTimeMap);
        Map<String, AppFile> entries = new HashMap<>();
        packageTypes.forEach((key, value) -> classifyApp(secendSort, latestTimeMap, entries, key, value));
        appFiles.addAll(entries.values());
        // count holds the display rank, so ascending order gives the quick-entry order. List.sort
        // is stable, but entries with equal ranks come from HashMap values in no fixed order.
        appFiles.sort(Comparator.comparingInt(AppFile::getCount));
        return appFiles;
    }

    /**
     * Flattens the package groups into one mutable list in the order written below. A package
     * listed in more than one group appears more than once.
     */
    private List<String> getAllAppPackages(int sortFlag) {
        List<String> packageNames = new ArrayList<>();
        packageNames.addAll(Arrays.asList(AppFile.PackageGroups.WECHAT));
        packageNames.addAll(Arrays.asList(AppFile.PackageGroups.QQ));
        packageNames.addAll(Arrays.asList(AppFile.PackageGroups.STYLUS));
        packageNames.addAll(Arrays.asList(AppFile.PackageGroups.WEIBO));
        packageNames.addAll(Arrays.asList(AppFile.PackageGroups.BAIDU));
        packageNames.addAll(Arrays.asList(AppFile.PackageGroups.WIFI_P2P));
        packageNames.addAll(Arrays.asList(AppFile.PackageGroups.QQ_BROWSER));
        packageNames.addAll(Arrays.asList(AppFile.PackageGroups.UC_BROWSER));
        packageNames.addAll(Arrays.asList(AppFile.PackageGroups.QQ_MUSIC));
        packageNames.addAll(Arrays.asList(AppFile.PackageGroups.NETEASE_MUSIC));
        packageNames.addAll(Arrays.asList(AppFile.PackageGroups.KUGOU));
        packageNames.addAll(Arrays.asList(AppFile.PackageGroups.DING_TALK));
        packageNames.addAll(Arrays.asList(AppFile.PackageGroups.LENOVO_BROWSER));
        packageNames.addAll(Arrays.asList(AppFile.PackageGroups.DOUYIN));
        packageNames.addAll(Arrays.asList(AppFile.PackageGroups.KUAISHOU));
        packageNames.addAll(Arrays.asList(AppFile.PackageGroups.BILIBILI));
        packageNames.addAll(Arrays.asList(AppFile.PackageGroups.TOUTIAO_NEWS));
        packageNames.addAll(Arrays.asList(AppFile.PackageGroups.XIAOHONGSHU));
        packageNames.addAll(Arrays.asList(AppFile.PackageGroups.BAIDU_NETDISK));
        packageNames.addAll(Arrays.asList(AppFile.PackageGroups.TOUTIAO_VIDEO));
        packageNames.addAll(Arrays.asList(AppFile.PackageGroups.QUARK));
        packageNames.addAll(Arrays.asList(AppFile.PackageGroups.ZHIHU));
        packageNames.addAll(Arrays.asList(AppFile.PackageGroups.TEAMS));
        return packageNames;
    }

    /**
     * Returns the first segment of a MediaStore relative path: DCIM/Camera/ gives DCIM, and Music
     * gives Music. A null or empty path, or a lone separator, falls back to the root-storage
     * string resource.
     */
    private static String getTopFolderName(String relativePath) {
        if(!TextUtils.isEmpty(relativePath) && !File.separator.equals(relativePath) ) {
            int index = relativePath.indexOf(File.separator);
            if(index >= 0) {
                return relativePath.substring(0, index);
            }
            return relativePath;
        }
        return ContextUtil.getContext().getString(R.string.root_storage);
    }

    /**
     * Checks run in this order: a missing owner package falls back to the folder name; a cached
     * label wins next; the system UI owner is labelled as download; otherwise PackageManager
     * supplies the label and it is cached. Lookup exceptions, such as a missing package, return
     * the folder name and are not cached.
     */
    public static String getAppName(Context context, String packageName, String relativePath) {
        if(TextUtils.isEmpty(packageName)) {
            return getTopFolderName(relativePath);
        }
        String name = appNameCache.get(packageName);
        if(!TextUtils.isEmpty(name)) {
           return name;
        }
        // 所有者为 com.android.systemui 的文件显示为下载
        if("com.android.systemui".equals(packageName)) {
            return context.getString(R.string.download);
        }
        try {
            PackageManager manager = context.getPackageManager();
            ApplicationInfo info = manager.getApplicationInfo(packageName, 0);
            CharSequence label =  info.loadLabel(manager);
            if(label != null) {
                name = label.toString();
                appNameCache.put(packageName, name);
            } else {
                name = getTopFolderName(relativePath);
                LogUtil.w("LatestStorage", "getAppNameByPackage label is null");
            }
            return name;
        }catch (Exception e) {
            LogUtil.w("LatestStorage", "getAppNameByPackage " + e);
            return getTopFolderName(relativePath);
        }
    }

    /**
     * Builds the day key used by getLastGroup, with the default locale and time zone.
     * SimpleDateFormat is not thread-safe, and a new instance per call keeps this static method
     * usable from pool threads.
     */
    public static String formatDate(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        Date date = new Date(time);
        return sdf.format(date);
    }

    /**
     * A null or empty name counts as not installed, and NameNotFoundException maps to false.
     */
    private boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        if (packageName != null && !packageName.isEmpty()) {
            try {
                packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                packageInfo = null;
            }
            return packageInfo != null;
        } else {
            return false;
        }
    }

    public IStorage.Type getStorageType() {
        return IStorage.Type.CATEGORY;
    }

    public Name getStorageName() {
        return storageName;
    }

    public String getRootPath() {
        return null;
    }

    public long getTotalCapacityByByte() {
        return 0;
    }

    /**
     * Available when primary external storage is mounted or, failing that, when StorageScanner
     * reports at least one volume.
     */
    public boolean isAvailable() {
        boolean isEnvAvailable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if(isEnvAvailable) {
            return true;
        }
        // 存在外置存储时也视为可用
        StorageVolumeUtils.StorageScanner scanner = new StorageVolumeUtils.StorageScanner();
        if (scanner.getStorageCount() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Android/data destinations go through the document rename. Otherwise, on Android 11 and later
     * a MediaStore move is tried first, and if it returns false the plain File rename below runs.
     * Empty paths or a missing source give false.
     */
    public boolean renameItem(String srcPath, String dstPath) throws StorageException {
        if (AndroidDataAccess.isAndroidDataPath(dstPath)) {
            return renameAndroidDataFile(srcPath, dstPath);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && IStorage.moveFileWithMediaStore(context, srcPath, dstPath)) {
            return true;
        } else if(!TextUtils.isEmpty(srcPath) && !TextUtils.isEmpty(dstPath)) {
            File srcfile = new File(srcPath);
            if(!srcfile.exists()) return false;
            File dstfile = new File(dstPath);
            // Paths are collected before the rename, because the source tree is gone afterwards.
            // The same set then gains the new paths, so the scan covers both the old and the new
            // locations.
            LinkedHashSet<String> oldPaths = MediaScannerHelper.collectPaths(new LinkedHashSet<>(), srcfile);
            boolean result = srcfile.renameTo(dstfile);
            LinkedHashSet<String> newPaths = MediaScannerHelper.collectPaths(oldPaths, dstfile);
            if(result) {
                // Runs only after a successful rename: it rescans the collected paths, then calls
                // LatestEntryDao.delete with both the source and destination paths.
                MediaScannerHelper.scanPaths(context, newPaths);
                LatestEntryDao.getInstance().delete(context.getContentResolver(), srcPath, dstPath);
            }
            return result;
        } else {
            return false;
        }
    }

    /**
     * Only the last path segment of dstPath is used, as the new name for srcPath; the rest of
     * dstPath plays no part.
     */
    public boolean renameAndroidDataFile(String srcPath, String dstPath) {
        Uri uri = Uri.parse(dstPath);
        String fileName = uri.getLastPathSegment();
        return AndroidDataAccess.renamePath(context, srcPath, fileName);
    }

    /**
     * Takes the part before the first &. An empty part, as in &x, falls back to this app's own
     * package name before the display-name lookup.
     */
    public String getAppFilePath(String path) {
        if(TextUtils.isEmpty(path)) {
            return "";
        } else {
            String[] parts = path.split("&");
            String packageName = TextUtils.isEmpty(parts[0])? "com.syteza.filemanager":parts[0];
            return AppFile.getDisplayName(context, packageName);
        }
    }


    /**
     * Adds two things: into result, each owner package's count of matching MediaStore rows plus
     * its Android/data files; into latestTimeMap, its newest MediaStore DATE_MODIFIED in ms. An
     * exception stops the counting and is only logged, keeping whatever was added so far. A null
     * result returns at once.
     */
    private void countPackageFiles(Context context, Uri uriExternal, List<String> packageNames, Map<String, Integer> result, Map<String, Long> latestTimeMap) {
        if (result == null) return;
        Cursor cursor = null;
        try {
            StringBuilder selectionBuilder = new StringBuilder();
            selectionBuilder.append(MediaStore.Files.FileColumns.DATA + " not null");
            selectionBuilder.append(" and _data not like '%/.%'");
            if (packageNames != null && packageNames.size() > 0) {
                // Builds the owner filter as a quoted IN list; packages a and b give
                // owner_package_name in ('a','b'). A null or empty list adds no owner filter, so
                // every owner is counted.
                selectionBuilder.append(" and ( " + MediaStore.Files.FileColumns.OWNER_PACKAGE_NAME + " in (");
                for (int i = 0; i < packageNames.size(); i++) {
                    selectionBuilder.append("'" + packageNames.get(i) + "'");
                    if (i != packageNames.size() - 1) {
                        selectionBuilder.append(",");
                    }
                }
                selectionBuilder.append(")");
                selectionBuilder.append(")");
            }
            // 排除日志、数据库、配置等后缀的文件
            for (String ds : ignoredSuffixes) {
                // The pattern '%_' plus the suffix needs at least one character before the suffix,
                // so a.log is excluded. SQLite LIKE ignores ASCII case, so A.LOG is excluded too.
                selectionBuilder.append(" and " + MediaStore.Files.FileColumns.DISPLAY_NAME + " not like " + "'%_" + ds + "'");
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Bundle queryArgs = new Bundle();
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selectionBuilder.toString());
                // GROUP BY owner makes each cursor row one package with its count and newest time.
                // The projection order fixes the column indices 0, 1 and 2 read below.
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_GROUP_BY, MediaStore.Files.FileColumns.OWNER_PACKAGE_NAME);
                cursor = context.getContentResolver().query(uriExternal, new String[]{"count(" + MediaStore.Files.FileColumns.OWNER_PACKAGE_NAME + ")", MediaStore.Files.FileColumns.OWNER_PACKAGE_NAME, "max(" + MediaStore.Files.FileColumns.DATE_MODIFIED + ")"}, queryArgs, null);
            } else {
                // Before Android 11 there is no group-by argument, so the clause is written into
                // the selection text. Its leading ) and trailing ( pair with the parentheses the
                // provider puts around the selection.
                selectionBuilder.append(") group by (" + MediaStore.Files.FileColumns.OWNER_PACKAGE_NAME);
                cursor = context.getContentResolver().query(uriExternal, new String[]{"count(" + MediaStore.Files.FileColumns.OWNER_PACKAGE_NAME + ")", MediaStore.Files.FileColumns.OWNER_PACKAGE_NAME, "max(" + MediaStore.Files.FileColumns.DATE_MODIFIED + ")"}, selectionBuilder.toString(), null, null);
            }
            while (cursor != null && cursor.moveToNext()) {
                int packageCount = cursor.getInt(0);
                long time = cursor.getLong(2);
                String packageName = cursor.getString(1);
                // Converts seconds to milliseconds; for example, 1,234 becomes 1,234,000.
                latestTimeMap.put(packageName, time * 1000);
                AppLogger.debug("LatestStorage", "filterPackageInMediaStorage " + packageName + "  " + packageCount);
                Integer old_count = result.get(packageName);
                // Counts add to any earlier value for the same package, so a package seen twice is
                // summed.
                result.put(packageName, old_count == null ? packageCount : (old_count + packageCount));
            }
            // 再统计 Android/data 中各包的文件数
            SuffixConfig config = SuffixConfigHelper.INSTANCE.getConfigOrDefault();
            // Android/data files are counted only for packages with a configured folder and a
            // granted permission. They raise the count but leave latestTimeMap untouched.
            for (String packageName : packageNames) {
                String androidDataPath = config.getAndroidDataPath(packageName);
                if (TextUtils.isEmpty(androidDataPath) || !AndroidDataAccess.hasPackagePermission(this.context, packageName)) {
                    continue;
                }
                List<DocumentFile> fileList = AndroidDataAccess.listPackageFiles(androidDataPath);
                if (fileList.isEmpty()) continue;
                int fileCount = fileList.size();
                AppLogger.debug("LatestStorage", "filterPackageInAndroidData " + packageName + "  " + fileCount + " " + uriExternal);
                Integer existCount = result.get(packageName);
                result.put(packageName, existCount == null ? fileCount : (existCount + fileCount));
            }
        } catch (Exception e) {
            AppLogger.error("LatestStorage", "filterPackageInMediaStorage " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Matches rows whose path starts with the folder path plus /, so files in any subfolder are
     * included. The hidden flags pick one clause: both false excludes hidden paths and unnamed
     * rows; filterHidden alone adds the like '%/.%' clause; onlyHidden alone adds the not-like
     * clause; both true add none.
     */
    private List<FileInfo> queryFolderFiles(File folder, boolean filterHidden, boolean onlyHidden, boolean isGroup, Sort.SortType sort, Sort.OrderType order, long offset, int limit) {
        StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append(MediaStore.Files.FileColumns.DATA + " not null and ");
        selectionBuilder.append(MediaStore.Files.FileColumns.DATA + " like " + "'" + folder.getAbsolutePath() + "/%'");
        if (!isGroup) {
            // Outside group mode, only files larger than 30*1024 = 30,720 bytes are kept.
            selectionBuilder.append(" and (" + MediaStore.Files.FileColumns.SIZE + " > 30*1024) ");
        }
        if (filterHidden || onlyHidden) {
            if (filterHidden && !onlyHidden) {
                selectionBuilder.append(" and (" + MediaStore.Files.FileColumns.DATA + " like '%/.%' or " + MediaStore.Files.FileColumns.DISPLAY_NAME + " not null) ");
            } else if (!filterHidden) {
                selectionBuilder.append(" and (" + MediaStore.Files.FileColumns.DATA + " not like '%/.%' or " + MediaStore.Files.FileColumns.DISPLAY_NAME + " not null) ");
            }
        } else {
            selectionBuilder.append(" and " + MediaStore.Files.FileColumns.DISPLAY_NAME + " not null ");
            selectionBuilder.append(" and " + MediaStore.Files.FileColumns.DATA + " not like " + "'%/.%'");
        }
        String sortOrder = Sort.INSTANCE.toSortSql(sort, order);
        return queryMediaFiles(selectionBuilder.toString(), sortOrder, offset, limit);
    }

    /**
     * Uses the same selection rules as queryFolderFiles but filters by owner package; a null or
     * empty array selects rows with no owner instead. When packages are given, matching
     * Android/data files are appended after the MediaStore page, outside offset, limit and the
     * sort order.
     */
    private List<FileInfo> queryPackageFiles(String[] app, boolean filterHidden, boolean onlyHidden, boolean isGroup, SortHelper.SortBy sort, long offset, int limit) {
        StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append(MediaStore.Files.FileColumns.DATA + " not null and ");
        if (app == null || app.length == 0) {
            selectionBuilder.append(MediaStore.Files.FileColumns.OWNER_PACKAGE_NAME + " is null");
        } else {
            selectionBuilder.append(" ( " + MediaStore.Files.FileColumns.OWNER_PACKAGE_NAME + " in (");
            for (int i = 0; i < app.length; i++) {
                selectionBuilder.append("'" + app[i] + "'");
                if (i != app.length - 1) {
                    selectionBuilder.append(",");
                }
            }
            selectionBuilder.append(")");
            selectionBuilder.append(")");
        }
        if (!isGroup) {
            selectionBuilder.append(" and (" + MediaStore.Files.FileColumns.SIZE + " > 30*1024) ");
        }
        if (filterHidden || onlyHidden) {
            if (filterHidden && !onlyHidden) {
                selectionBuilder.append(" and (" + MediaStore.Files.FileColumns.DATA + " like '%/.%' or " + MediaStore.Files.FileColumns.DISPLAY_NAME + " not null) ");
            } else if (!filterHidden) {
                selectionBuilder.append(" and (" + MediaStore.Files.FileColumns.DATA + " not like '%/.%' or " + MediaStore.Files.FileColumns.DISPLAY_NAME + " not null) ");
            }
        } else {
            selectionBuilder.append(" and " + MediaStore.Files.FileColumns.DISPLAY_NAME + " not null ");
            selectionBuilder.append(" and " + MediaStore.Files.FileColumns.DATA + " not like " + "'%/.%'");
        }
        String sortOrder = IStorage.getSortClause(sort);
        List<FileInfo> infoList = queryMediaFiles(selectionBuilder.toString(), sortOrder, offset, limit);
        if (app != null && app.length != 0) {
            return queryAndroidDataFiles(app, infoList);

        }
        return infoList;
    }

    /**
     * Appends a FileInfo for every listable file in the configured Android/data folder of each
     * permitted package, creating the list when result is null. Dimensions and mime type come from
     * fillMediaInfo, defaulting to 0 and empty. An exception ends the walk and returns what was
     * collected so far.
     */
    private List<FileInfo> queryAndroidDataFiles(String[] packageNames, List<FileInfo> result) {
        String mime, name;
        long modified;
        int frameWidth, frameHeight;
        if (result == null) {
            result = new ArrayList<>();
        }
        try {
            SuffixConfig config = SuffixConfigHelper.INSTANCE.getConfigOrDefault();
            for (String packageName : packageNames) {
                String androidDataPath = config.getAndroidDataPath(packageName);
                if (TextUtils.isEmpty(androidDataPath) || !AndroidDataAccess.hasPackagePermission(context, packageName)) {
                    continue;
                }

                List<DocumentFile> documentFiles = AndroidDataAccess.listPackageFiles(androidDataPath);
                if (documentFiles.isEmpty()) continue;
                for (DocumentFile documentFile : documentFiles) {
                    name = documentFile.getName();
                    LogUtil.d("LatestStorage", "documentFile:" + name);
                    if (TextUtils.isEmpty(name)) {
                        LogUtil.d("LatestStorage", name + " skip");
                        continue;
                    }
                    if (FileUtils.isIgnoredFileName(name)) {
                        continue;
                    }
                    androidDataPath = AndroidDataAccess.INSTANCE.getPathFromUri(documentFile.getUri());
                    HashMap<String, String> info = new HashMap<>();
                    media.FileUtils.fillMediaInfo(ContextUtil.getContext(), documentFile.getUri(),
                            new String[]{"width", "height", "mime_type", "duration"}, info);
                    // Integer.parseInt throws on a non-numeric value, which ends the whole walk
                    // through the catch below.
                    frameWidth = info.get("width") != null? Integer.parseInt(info.get("width")) : 0;
                    frameHeight = info.get("height") != null? Integer.parseInt(info.get("height")) : 0;
                    mime = info.get("mime_type") != null? info.get("mime_type") : "";
                    modified = documentFile.lastModified();
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.fileName = name;
                    fileInfo.modifiedTimeMillis = modified;
                    fileInfo.fileSize = documentFile.length();
                    fileInfo.flagged = ThumbUtils.getThumbTypeByName(fileInfo.fileName) == null ? false : true;
                    fileInfo.width = frameWidth;
                    fileInfo.height = frameHeight;
                    fileInfo.mimeType = mime;
                    fileInfo.filePath = androidDataPath;
                    fileInfo.isDir = false;
                    // id is left unset for these files; url and documentFile carry the document
                    // URI instead.
                    fileInfo.url = documentFile.getUri();
                    // With an empty relative path, a failed label lookup makes sourceName the
                    // root-storage string.
                    fileInfo.sourceName = getAppName(context, packageName, "");
                    fileInfo.documentFile = documentFile;
                    result.add(fileInfo);
                }
            }
        } catch (Exception e) {
            AppLogger.error("LatestStorage", "queryAndroidDataFiles " + e);
        }
        return result;

    }

    /**
     * Runs one MediaStore Files query on the primary volume and maps each kept row to a FileInfo.
     * On an exception it returns the rows mapped so far, and the cursor is closed in finally.
     */
    private List<FileInfo> queryMediaFiles(String slector, String orders, long offset, int limit) {
        List<FileInfo> infoList = new ArrayList<>();
        String[] MEDIA_PROJECTION = {
                BaseColumns._ID,
                MediaStore.MediaColumns.DURATION,
                MediaStore.MediaColumns.HEIGHT,
                MediaStore.MediaColumns.WIDTH,
                MediaStore.MediaColumns.OWNER_PACKAGE_NAME,
                MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.MIME_TYPE};
        Uri uri = MediaStore.Files.getContentUri(StorageVolumeUtils.getPrimaryVolumeName());
        Cursor cursor = null;
        try {
            String mime, name, path;
            long modified;
            int frameWidth, frameHeight;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Bundle queryArgs = new Bundle();
                if (limit > 0) {
                    queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, limit);
                    // offset is narrowed to int for the bundle; before Android 11 the long value
                    // is written into the SQL text as is.
                    queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, (int) offset);
                }
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, slector);
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, orders);
                queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
                cursor = context.getContentResolver().query(uri, MEDIA_PROJECTION, queryArgs, null);
            } else {
                String limitClause = "";
                if (limit > 0) {
                    limitClause = " Limit " + limit + " Offset " + offset;
                }
                cursor = context.getContentResolver().query(uri, MEDIA_PROJECTION, slector, null, orders + limitClause);
            }
            while ((cursor != null) && cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                // The pattern needs the whole name to be non-whitespace text followed by one
                // listed suffix: trace.log is dropped, while a b.log passes this test.
                // FileUtils.isIgnoredFileName applies its own rules next.
                if (TextUtils.isEmpty(name) || Pattern.matches(ignoredFilePattern, name)) {
                    LogUtil.d("LatestStorage", "getItemList " + name + " skip");
                    continue;
                }
                if (FileUtils.isIgnoredFileName(name)) {
                    continue;
                }
                mime = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
                modified = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED)) * 1000;

                FileInfo info = new FileInfo();
                info.id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
                info.fileName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                info.modifiedTimeMillis = modified;
                info.fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
                info.videoTime = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DURATION));
                // Set only for image or video mime types whose subtype is letters, digits or
                // hyphens: image/jpeg and video/x-matroska match, while image/svg+xml and
                // audio/mpeg do not.
                info.flagged = mime == null ? false : Pattern.matches("^image/" + "[A-Za-z0-9-]+|^video/" + "[A-Za-z0-9-]+", mime);
                path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                info.filePath = path;
                info.isDir = false;
                frameWidth = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH));
                frameHeight = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT));
                info.width = frameWidth;
                info.height = frameHeight;
                info.mimeType = mime;
                info.url = ContentUris.withAppendedId(uri, info.id);
                infoList.add(info);
            }
        } catch (Exception e) {
            AppLogger.error("LatestStorage", "getItemList " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return infoList;
    }

}
