/*
 * Defines the storage contract that category and entity storages implement, plus static helpers
 * that turn lists of file paths into FileInfo records, either by querying MediaStore or by looking
 * up DocumentFile entries for app-data paths. The MediaStore helpers build an SQL IN selection,
 * query the external files collection newest first, drop rows under the SafeBoxOperate root or
 * missing on disk, and tag each result with a SearchSource ordinal. The small predicates near the
 * end test those ordinals. The rename and delete helpers try MediaStore or java.io.File first,
 * fall back to java.nio.file.Files or File.delete, and then ask the media scanner to refresh.
 */
package com.syteza.filemanager.absstorage;

import android.annotation.SuppressLint;
import android.app.usage.StorageStatsManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.documentfile.provider.DocumentFile;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.safeBox.business.SafeBoxOperate;
import com.syteza.filemanager.BaseFileInfo;
import com.syteza.filemanager.mirror.utils.AndroidDataAccess;
import com.syteza.filemanager.sort.Sort;
import com.syteza.filemanager.storageimpl.ExternalStorage;
import com.syteza.filemanager.storageimpl.MediaScannerHelper;
import com.syteza.filemanager.utils.SortHelper;
import com.syteza.filemanager.utils.ThumbUtils;
import com.syteza.filemanager.utils.FileUtils;
import com.syteza.filemanager.utils.SqlLikeEscaper;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.StorageVolumeUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Type and Name must be supplied by every storage; the list-returning queries are optional
 * defaults, so a storage that does not override one reports null rather than an empty list.
 */
public interface IStorage {

    /**
     * get StorageType
     * @return StorageType
     * */
    Type getStorageType();

    /**
     * get StorageName
     * @return StorageName
     * */
    Name getStorageName();

    /**
     * get storage item
     * @return FileInfo
     * */
    default List<FileInfo> getItemList(String key, Sort.SortType sortType, Sort.OrderType orderType) {
        // Default for storages that do not support keyword listing; callers must handle null, not
        // just an empty list.
        return null;
    }

    /**
     * get storage item
     * @return FileInfo
     * */
    default List<FileInfo> getItemList(String s, Sort.SortType type,
                                       Sort.OrderType orderType, long start, int limit) {
        return null;
    }

    /**
     * get storage item
     * @return FileInfo
     * */
    default List<FileInfo> getItemList(Sort.SortType sortType, Sort.OrderType orderType,
                                       long search_label_id, int search_label_type, String search_label_entity) {
        return null;
    }

    /**
     * Null by default like the other list queries; the time, category and type arguments match
     * those taken by getItemListByPathFiltered and getAndroidDataItemsFiltered below.
     */
    default List<FileInfo> getItemListV2(String storage, long minTime, long maxTime, int category, int type,
                                         Sort.SortType sortType, Sort.OrderType orderType, boolean hasCloud, boolean hasRemote) {
        return null;
    }

    default List<FileInfo> getItemList(String key, Sort.SortType sortType, Sort.OrderType orderType, boolean searchHideFile, boolean isSearchPic) {
        return null;
    }

    default ArrayList<FileGroup> getLastGroup(int type, int fileType) {
        return null;
    }

    default ArrayList<AppFile> getQuickEntry(Context context, int count) {
        return null;
    }

    /**
     * Unlike the default getQuickEntry above, this variant has no default, so every implementation
     * must deliver entries through AppFileCallback.onSuccess or report through onFailure.
     */
    void getQuickEntry(Context context, AppFileCallback callback, int count);

    default List<FileInfo> getItemListByGeo(String geoAddress, Sort.SortType sortType, Sort.OrderType orderType, boolean hasHiddenFile) {
        return null;
    }

    /**
     * Abstract, so each storage decides how a FileInfo is added; the boolean is the only success
     * signal.
     */
    boolean addItem(FileInfo localFileInfo);

    /**
     * get storage item thumb
     * @return Drawable
     * */
    Drawable getItemThumb(String path);

    /**
     * get storage free capacity , Unit is byte
     * @return free capacity
     * */
    long getFreeCapacityByByte();

    /**
     * check if this storage is available
     * @return boolean
     * */
    boolean isAvailable();

    /**
     * get storage root path
     * @return rootPath
     * */
    String getRootPath();

    /**
     * get storage total capacity , Unit is byte
     * @return total capacity
     * */
    long getTotalCapacityByByte();

    /**
     * get storage item count
     * @return item count
     * */
    long getItemCount();

    /**
     * rename file
     * @param oldPath old filepath
     * @param newPath new filepath
     * @return rename result
     * */
    boolean renameItem(String oldPath, String newPath) throws StorageException;

    /**
     * cancel moving operation
     * */
    void cancelMovingOption();

    /**
     * Delivers results through FileInfoCallback.onResult rather than a return value; ErrorCallback
     * declares no methods, so the interface itself carries no error details.
     */
    void getItemListInThread(String rootPath,Boolean keepChild,FileInfoCallback callback,ErrorCallback errorCallback);

    /**
     * CATEGORY and ENTITY are the two values returned by getStorageType.
     */
    enum Type {
        CATEGORY, ENTITY
    }

    /**
     * Identifies each storage; the values cover media categories, physical volumes, search and
     * recent lists, and the cloud and remote sources.
     */
    enum Name {
        PIC, AUDIO, VIDEO, DOC, ZIP, APK, EMMC, TFCARD, OTG, SEARCH, LATEST,CLOUD,REMOTE
    }

    // Search by vector or semantic search should choose where the data comes from
    enum SearchSource {

        /**
         * The helpers in this interface store source.ordinal() in FileInfo, and the predicates
         * below compare against ordinals, so inserting or reordering constants changes the
         * integers those checks match.
         */
        DEFAULT, // not set source, use default source
        GEO, // from search with geo address
        LOCAL, // from local semantic search with all LOCAL files
        LOCAL_VECTOR_FILE_NAME, // from local vector search with file name index
        LOCAL_VECTOR_IMAGE,  // from local vector search with image index
        CLOUD, // from cloud semantic search with all CLOUD files
        CLOUD_VECTOR_TEXT, // from cloud vector search with text index
        CLOUD_VECTOR_IMAGE, // from cloud vector search with image index
        REMOTE, // from remote semantic search with all REMOTE files
        REMOTE_VECTOR_TEXT, // from remote vector search with text index
        REMOTE_VECTOR_IMAGE, // from remote vector search with image index
        LOCAL_VECTOR_OCR, // from local vector search with image OCR  index
        REMOTE_VECTOR_OCR, // from remote vector search with image OCR index
        CLOUD_VECTOR_OCR, // from cloud vector search with image OCR index
        LOCAL_OCR, // from local OCR
        LOCAL_VECTOR_DOC  // from local vector search with doc index
    }

    /**
     * Declares no methods here; it serves only as a type.
     */
    interface OperationCallback {
    }

    interface TaskListener {
    }

    /**
     * Receives the whole result list in one call.
     */
    interface FileInfoCallback {
        void onResult(ArrayList<FileInfo> result);
    }
    interface ErrorCallback {

    }


    interface ProgressCallback {
        void onProgress(long finished);
    }

    interface AppFileCallback {
        void onSuccess(ArrayList<AppFile> result);

        void onFailure(Exception exception);
    }

    /**
     * 获取已挂载外部存储卷的空间大小
     *
     * @param context       context
     * @param isTotalBytes: 是否获取总空间, 否则获取可用空间
     * @return 字节数
     * @throws IOException
     */
    static long getExternalVolumeBytes(Context context, boolean isTotalBytes) throws IOException, ClassNotFoundException,
            IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Sums over all qualifying volumes, so the result stays 0 when getVolumes returns null or
        // no volume passes the filter below. Reflection failures are not caught and reach the
        // caller as the declared checked exceptions.
        long bytes = 0L;
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        StorageStatsManager storageStatsManager = context.getSystemService(StorageStatsManager.class);
        // VolumeInfo and StorageManager.getVolumes are reached by reflection and name, so these
        // lookups throw ClassNotFoundException or NoSuchMethodException if the platform does not
        // expose them.
        Class<?> volumeInfo = Class.forName("android.os.storage.VolumeInfo");
        Method getVolumesMethod = storageManager.getClass().getMethod("getVolumes");
        Method getFsUuidMethod = volumeInfo.getMethod("getFsUuid");
        Method getIsMountedMethod = volumeInfo.getMethod("isMountedReadable");
        Method getTypeMethod = volumeInfo.getMethod("getType");
        List<Object> infoList = (List<Object>) getVolumesMethod.invoke(storageManager);
        // The null check is part of the loop condition, so a null list simply skips the loop.
        for (int j = 0; infoList != null && j < infoList.size(); j++) {
            Object info = infoList.get(j);
            int type = (int) getTypeMethod.invoke(info);
            String fsUuid = (String) getFsUuidMethod.invoke(info);
            UUID storageUuid;
            // Volumes whose type is not 1, and volumes not readable-mounted, are skipped before
            // their UUID is converted, so unmounted volumes never reach StorageStatsManager.
            if (type != 1 || !(boolean) getIsMountedMethod.invoke(info)) {
                continue;
            }

            // ExternalStorage.convert turns the filesystem UUID string into the UUID that
            // StorageStatsManager expects; the same volume then gives either its total or its free
            // bytes, depending on isTotalBytes.
            storageUuid = ExternalStorage.convert(fsUuid);
            if (isTotalBytes) {
                bytes += storageStatsManager.getTotalBytes(storageUuid);
            } else {
                bytes += storageStatsManager.getFreeBytes(storageUuid);
            }

        }

        return bytes;
    }

    /**
     * Case-insensitive and anchored at the start, so group 1 is the first segment after /storage/,
     * for example "emulated" in "/storage/emulated/0/a.jpg" or "ABCD-1234" in
     * "/storage/ABCD-1234/x".
     */
    Pattern STORAGE_ROOT_PATTERN = Pattern.compile("(?i)^/storage/([^/]+)");

    /**
     * Resolves known paths to FileInfo through one MediaStore query on the external files
     * collection, sorted by modification time descending. Rows are kept only when the path is
     * outside the SafeBoxOperate root and the file still exists; directories get a count of
     * non-hidden children, and files get their width and height.
     */
    @SuppressLint("Range")
    static List<FileInfo> getItemListByPathMediaStore(List<String> filepathList, SearchSource source) {
        List<FileInfo> fileList = new ArrayList<>();
        // A null or empty list returns an empty list at once; this also guarantees that the
        // trailing-comma removal below always finds a comma.
        if (filepathList == null || filepathList.size() == 0) {
            return fileList;
        }
        AppLogger.debug("IStorage", "getItemListByPath KeywordTask :: doInBackground :: search " + filepathList + " begin");
        Uri contentUri = MediaStore.Files.getContentUri("external");
        String[] cols = new String[] {
                FileColumns._ID, FileColumns.DATA, FileColumns.DATE_MODIFIED,
                FileColumns.SIZE, MediaColumns.WIDTH, MediaColumns.HEIGHT,
                MediaColumns.MIME_TYPE
        };
        String where = "(";
        // Each path is wrapped in single quotes, with embedded quotes doubled for SQL. For
        // example, ["a'b.jpg", "c.png"] becomes ('a''b.jpg','c.png') once the trailing comma is
        // dropped.
        StringBuilder pathsBuilder = new StringBuilder("(");
        Iterator<String> iterator = filepathList.iterator();
        while (iterator.hasNext()) {
            pathsBuilder.append("'");
            pathsBuilder.append(iterator.next().replace("'", "''"));
            pathsBuilder.append("'");
            pathsBuilder.append(",");
        }
        // Removes the final comma left by the loop. The selection then reads (_data in (...) and
        // (_data not like '%/.%')), which drops every path with a segment that starts with a dot.
        pathsBuilder.replace(pathsBuilder.length() - 1, pathsBuilder.length(), "");
        pathsBuilder.append(")");
        where = where + FileColumns.DATA + " in " + pathsBuilder.toString();
        where = where + " and (" + FileColumns.DATA + " not like '%/.%')";
        where = where + ")";
        AppLogger.debug("IStorage", "getItemListByPath :: where:" + where);
        Cursor c = null;
        try {
            // On API 30 and above, the selection and sort are passed as a query-args Bundle; older
            // releases use the classic selection and sortOrder parameters with the same where
            // string.
            if (Build.VERSION.SDK_INT >= 30) {
                Bundle queryArgs = new Bundle();
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, where);
                String sortOrder = FileColumns.DATE_MODIFIED + " desc";
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder);
                queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
                c = ContextUtil
                        .getContext().getContentResolver().query(contentUri, cols, queryArgs, null);
            } else {

                c = ContextUtil
                        .getContext().getContentResolver()
                        .query(contentUri, cols, where, null,
                                FileColumns.DATE_MODIFIED + " desc");
            }
            // Logged before iteration; a null cursor counts as zero and leaves fileList empty.
            AppLogger.debug("IStorage", "getItemListByPath retCount " + (c == null ? "0" : c.getCount()));
            if (c != null && c.moveToFirst()) {
                int pathColumn = c.getColumnIndex(FileColumns.DATA);
                int idColumn = c.getColumnIndex(FileColumns._ID);
                do {
                    String olePath = c.getString(pathColumn);
                    // Paths under the SafeBoxOperate root are silently excluded; only missing
                    // files get a debug log below.
                    if (!olePath.startsWith(SafeBoxOperate.Companion.getRootPath())) {
                        File file = new File(olePath);
                        // MediaStore can still hold rows for deleted files, so each path is
                        // checked on disk and stale rows are skipped.
                        if (file.exists()) {
                            int widthColumn = c.getColumnIndex(MediaColumns.WIDTH);
                            int heightColumn = c.getColumnIndex(MediaColumns.HEIGHT);

                            long id = c.getLong(idColumn);
                            FileInfo fileInfo = new FileInfo();
                            fileInfo.setFileId(id);
                            fileInfo.setUri(ContentUris.withAppendedId(contentUri, id));
                            fileInfo.setMimeType(c.getString(c.getColumnIndex(MediaColumns.MIME_TYPE)));

                            fileInfo.setFolder(file.isDirectory());
                            // Directories get a child count in place of dimensions. The
                            // isNotHiddenFile filter excludes dot-prefixed entries, so a folder
                            // holding only ".nomedia" reports 0; a null listFiles result leaves
                            // the count unset.
                            if (file.isDirectory()) {
                                File[] children = file.listFiles((dir, name) -> isNotHiddenFile(dir, name));
                                if (children != null) {
                                    fileInfo.setChildCount(children.length);
                                }
                            } else {
                                if (widthColumn != -1) {
                                    fileInfo.setWidth(c.getInt(widthColumn));
                                }
                                if (heightColumn != -1) {
                                    fileInfo.setHeight(c.getInt(heightColumn));
                                }
                            }
                            // The name is the text after the last slash, for example
                            // "/storage/emulated/0/DCIM/a.jpg" gives "a.jpg".
                            String fileName = olePath.substring(olePath.lastIndexOf("/") + 1);
                            fileInfo.setFileName(fileName);
                            // MediaStore DATE_MODIFIED is in seconds, so it is scaled to
                            // milliseconds. In contrast, the file size comes from the disk, not
                            // from the SIZE column.
                            fileInfo.setLastModifyTime(c.getLong(c.getColumnIndex(FileColumns.DATE_MODIFIED)) * 1000L);
                            fileInfo.setFileSize(file.length());
                            if (file.isDirectory()) {
                                fileInfo.setThumbFile(false);
                            } else {
                                fileInfo.setThumbFile(ThumbUtils.getThumbType(file) != null);
                            }
                            fileInfo.setFilePath(olePath);
                            // A null source is recorded as DEFAULT. Only GEO results also get the
                            // fixed similarity 0.46; every other source leaves similarity
                            // untouched.
                            if (source == null) {
                                fileInfo.setSearchSource(SearchSource.DEFAULT.ordinal());
                            } else {
                                if (source == SearchSource.GEO) {
                                    fileInfo.setSimilarity(0.46);
                                }
                                fileInfo.setSearchSource(source.ordinal());
                            }
                            fileList.add(fileInfo);
                        } else {
                            AppLogger.debug("IStorage", "getItemListByPath :: file not exists: " + olePath);
                        }
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            // Any failure during the query or the loop is only printed; the rows collected so far
            // are still returned, and the finally block closes the cursor.
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        AppLogger.debug("IStorage", "getItemListByPath :: fileList.size: " + fileList.size());
        return fileList;
    }

    /**
     * Works like getItemListByPathMediaStore but adds an optional DATE_MODIFIED range to the
     * selection, applies the category and type filter on the file extension, and adds only
     * non-folder rows to the result. The file name comes from DISPLAY_NAME, with the path's last
     * segment as fallback.
     */
    @SuppressLint("Range")
    static List<FileInfo> getItemListByPathFiltered(List<String> filepathList, long minTime, long maxTime, int category, int type, SearchSource source) {
        List<FileInfo> fileList = new ArrayList<>();
        if (filepathList == null || filepathList.isEmpty()) {
            return fileList;
        }
        String timeWhere;
        // The range is applied only when minTime is positive and below maxTime, with both bounds
        // inclusive. For example, min 100 and max 200 keeps DATE_MODIFIED 100 through 200, while
        // min 0 or min not below max skips the time filter entirely.
        if (maxTime > minTime && minTime > 0) {
            timeWhere = "(" + FileColumns.DATE_MODIFIED + " >= " + minTime + " and "
                    + FileColumns.DATE_MODIFIED + " <= " + maxTime + ")";
        } else {
            timeWhere = "";
        }
        AppLogger.debug("IStorage", "getItemListByPath KeywordTask :: doInBackground :: search " + filepathList + " begin");
        Uri contentUri = MediaStore.Files.getContentUri("external");
        String[] cols = new String[] {
                FileColumns._ID, FileColumns.DATA, FileColumns.DATE_MODIFIED,
                FileColumns.DISPLAY_NAME, FileColumns.SIZE, MediaColumns.WIDTH, MediaColumns.HEIGHT,
                MediaColumns.MIME_TYPE
        };
        String where = "(";
        StringBuilder pathsBuilder = new StringBuilder("(");
        Iterator<String> iterator = filepathList.iterator();
        while (iterator.hasNext()) {
            pathsBuilder.append("'");
            pathsBuilder.append(iterator.next().replace("'", "''"));
            pathsBuilder.append("'");
            pathsBuilder.append(",");
        }
        pathsBuilder.replace(pathsBuilder.length() - 1, pathsBuilder.length(), "");
        pathsBuilder.append(")");
        where = where + FileColumns.DATA + " in " + pathsBuilder.toString();
        where = where + " and (" + FileColumns.DATA + " not like '%/.%')";
        where = where + ")";
        // The time clause is appended outside the parenthesised path clause, giving (paths and
        // not-hidden) and (time range).
        if (!timeWhere.isEmpty()) {
            where = where + " and " + timeWhere;
        }
        AppLogger.debug("IStorage", "getItemListByPath :: where:" + where);
        Cursor c = null;
        try {
            if (Build.VERSION.SDK_INT >= 30) {
                Bundle queryArgs = new Bundle();
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, where);
                String sortOrder = FileColumns.DATE_MODIFIED + " desc";
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder);
                queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
                c = ContextUtil
                        .getContext().getContentResolver().query(contentUri, cols, queryArgs, null);
            } else {

                c = ContextUtil
                        .getContext().getContentResolver()
                        .query(contentUri, cols, where, null,
                                FileColumns.DATE_MODIFIED + " desc");
            }
            AppLogger.debug("IStorage", "getItemListByPath retCount " + (c == null ? "0" : c.getCount()));
            if (c != null && c.moveToFirst()) {
                int idColumn = c.getColumnIndex(FileColumns._ID);
                int pathColumn = c.getColumnIndex(FileColumns.DATA);
                do {
                    String olePath = c.getString(pathColumn);
                    if (!olePath.startsWith(SafeBoxOperate.Companion.getRootPath())) {
                        File file = new File(olePath);
                        if (file.exists()) {
                            int widthColumn = c.getColumnIndex(MediaColumns.WIDTH);
                            int heightColumn = c.getColumnIndex(MediaColumns.HEIGHT);
                            // DISPLAY_NAME can be empty, so the last path segment is used instead;
                            // a path ending in "/" yields an empty segment.
                            String fileName = c.getString(c.getColumnIndex(FileColumns.DISPLAY_NAME));
                            if (TextUtils.isEmpty(fileName)) {
                                fileName = olePath.substring(olePath.lastIndexOf("/") + 1);
                                if (TextUtils.isEmpty(fileName)) {
                                    // Inside do-while, continue jumps to c.moveToNext(), so the
                                    // row is skipped and iteration goes on.
                                    continue;
                                }
                            }
                            // The extension is lower-cased with the English locale, so "IMG.JPG"
                            // and "img.jpg" both compare as "jpg" in the category check.
                            String extension = FileUtils.getExtensionFromName(fileName).toLowerCase(Locale.ENGLISH);
                            boolean isFolder = file.isDirectory();
                            // isNotCategory returns true for a row that falls outside the
                            // requested category and type; such rows are dropped before any
                            // FileInfo is built.
                            if (!com.syteza.filemanager.mirror.utils.FileUtils.isNotCategory(category, type, extension, isFolder)) {
                                long id = c.getLong(idColumn);
                                FileInfo fileInfo = new FileInfo();
                                fileInfo.setFileId(id);
                                fileInfo.setUri(ContentUris.withAppendedId(contentUri, id));
                                fileInfo.setMimeType(c.getString(c.getColumnIndex(MediaColumns.MIME_TYPE)));
                                fileInfo.setFolder(isFolder);
                                // only files are returned, folders are skipped
                                if (!isFolder) {
                                    if (widthColumn != -1) {
                                        fileInfo.setWidth(c.getInt(widthColumn));
                                    }
                                    if (heightColumn != -1) {
                                        fileInfo.setHeight(c.getInt(heightColumn));
                                    }
                                    fileInfo.setFileName(fileName);
                                    fileInfo.setLastModifyTime(c.getLong(c.getColumnIndex(FileColumns.DATE_MODIFIED)) * 1000L);
                                    fileInfo.setFileSize(file.length());
                                    if (file.isDirectory()) {
                                        fileInfo.setThumbFile(false);
                                    } else {
                                        fileInfo.setThumbFile(ThumbUtils.getThumbType(file) != null);
                                    }
                                    fileInfo.setFilePath(olePath);
                                    if (source == null) {
                                        fileInfo.setSearchSource(SearchSource.DEFAULT.ordinal());
                                    } else {
                                        if (source == SearchSource.GEO) {
                                            fileInfo.setSimilarity(0.46);
                                        }
                                        fileInfo.setSearchSource(source.ordinal());
                                    }
                                    fileList.add(fileInfo);
                                }
                            }
                        } else {
                            AppLogger.debug("IStorage", "getItemListByPath :: file not exists: " + olePath);
                        }
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        AppLogger.debug("IStorage", "getItemListByPath :: fileList.size: " + fileList.size());
        return fileList;
    }

    /**
     * Resolves app-data paths through AndroidDataAccess DocumentFile lookups instead of
     * MediaStore. Empty paths and paths whose document is missing or absent are skipped; the
     * others become FileInfo entries carrying the document Uri and the given search source.
     */
    static List<FileInfo> getAndroidDataItemsByPath(List<String> filepathList, SearchSource source) {
        List<FileInfo> fileList = new ArrayList<>();
        if (filepathList == null || filepathList.size() == 0) {
            return fileList;
        }
        AppLogger.debug("IStorage", "getAndroidDataItemListByPath KeywordTask :: doInBackground :: get " + filepathList + " begin");
        try {
            for (String filepath : filepathList) {
                if (TextUtils.isEmpty(filepath)) {
                    continue;
                }
                // Each path is looked up separately, so the cost grows with the list; the returned
                // DocumentFile supplies name, size, time and Uri.
                DocumentFile doc = AndroidDataAccess.getSingleDocumentFile(ContextUtil.getContext(), filepath);
                if (doc == null || !doc.exists()) {
                    continue;
                }

                LogUtil.d("IStorage", "getAndroidDataItemListByPath name:" + doc.getName());

                long lastChangeTime = doc.lastModified();
                FileInfo fileInfo = new FileInfo();

                fileInfo.setFileName(doc.getName());
                // DocumentFile.lastModified is already in milliseconds, so unlike the MediaStore
                // helpers there is no multiplication by 1000 here.
                fileInfo.setLastModifyTime(lastChangeTime);
                fileInfo.setFileSize(doc.length());
                // With no java.io.File available, thumbnail support is decided from the document
                // name alone.
                fileInfo.setThumbFile(ThumbUtils.getThumbTypeByName(fileInfo.getFileName()) != null);
                fileInfo.setFilePath(filepath);
                fileInfo.setFolder(doc.isDirectory());
                Uri uri = doc.getUri();
                fileInfo.setUri(uri);
                if (source == null) {
                    fileInfo.setSearchSource(SearchSource.DEFAULT.ordinal());
                } else {
                    if (source == SearchSource.GEO) {
                        fileInfo.setSimilarity(0.46);
                    }

                    fileInfo.setSearchSource(source.ordinal());
                }

                fileList.add(fileInfo);
            }
        } catch (Exception e) {
            // An exception stops the whole loop, so later paths are not tried; entries added
            // before the failure are still returned.
            AppLogger.error("IStorage", "search androiddata file failed:" + e.getMessage());
            e.printStackTrace();
        }

        AppLogger.debug("IStorage", "getAndroidDataItemListByPath :: fileList.size: " + fileList.size());
        return fileList;
    }

    /**
     * Like getAndroidDataItemsByPath, but drops documents outside the time range or outside the
     * requested category and type before building FileInfo.
     */
    static List<FileInfo> getAndroidDataItemsFiltered(List<String> filepathList, long minTime, long maxTime, int category, int type, SearchSource source) {
        List<FileInfo> fileList = new ArrayList<>();
        if (filepathList == null || filepathList.size() == 0) {
            return fileList;
        }
        AppLogger.debug("IStorage", "getAndroidDataItemListByPath KeywordTask :: doInBackground :: get " + filepathList + " begin");
        try {
            for (String filepath : filepathList) {
                if (TextUtils.isEmpty(filepath)) {
                    continue;
                }
                DocumentFile doc = AndroidDataAccess.getSingleDocumentFile(ContextUtil.getContext(), filepath);
                if (doc == null || !doc.exists()) {
                    continue;
                }

                LogUtil.d("IStorage", "getAndroidDataItemListByPath name:" + doc.getName());
                long lastChangeTime = doc.lastModified();
                // Same activation rule as the MediaStore variant (minTime positive and below
                // maxTime, both bounds inclusive), but compared here against milliseconds from
                // lastModified. For example, with min 1000 and max 2000, 2000 is kept and 2001 is
                // skipped.
                if (maxTime > minTime && minTime > 0 &&
                        (lastChangeTime > maxTime || lastChangeTime < minTime)) {
                    continue;
                }
                boolean isFolder = doc.isDirectory();
                String extension = FileUtils.getExtensionFromName(doc.getName()).toLowerCase(Locale.ENGLISH);
                // A true result means the document does not match the requested category and type,
                // so it is skipped.
                boolean kind = com.syteza.filemanager.mirror.utils.FileUtils.isNotCategory(category, type, extension, isFolder);
                if (kind) {
                    continue;
                }
                FileInfo fileInfo = new FileInfo();
                fileInfo.setFileName(doc.getName());
                fileInfo.setLastModifyTime(lastChangeTime);
                fileInfo.setFileSize(doc.length());
                // Thumbnail support is decided from the lower-cased extension already computed for
                // the category check.
                fileInfo.setThumbFile(ThumbUtils.getThumbTypeByExtension(extension) != null);
                fileInfo.setFilePath(filepath);
                fileInfo.setFolder(isFolder);
                Uri uri = doc.getUri();
                fileInfo.setUri(uri);
                if (source == null) {
                    fileInfo.setSearchSource(SearchSource.DEFAULT.ordinal());
                } else {
                    if (source == SearchSource.GEO) {
                        fileInfo.setSimilarity(0.46);
                    }

                    fileInfo.setSearchSource(source.ordinal());
                }
                fileList.add(fileInfo);
            }
        } catch (Exception e) {
            AppLogger.error("IStorage", "search androiddata file failed:" + e.getMessage());
            e.printStackTrace();
        }

        AppLogger.debug("IStorage", "getAndroidDataItemListByPath :: fileList.size: " + fileList.size());
        return fileList;
    }

    /**
     * True only when the name is an image file and the result came from GEO, any image-vector or
     * OCR source, or carries a non-empty face alias. For example, an image with source LOCAL and
     * no face alias gives false.
     */
    static boolean matchesNonImageFilter(BaseFileInfo fileInfo) {
        boolean isOcrFile = fileInfo.getSearchSource() == SearchSource.GEO.ordinal() || fileInfo.getSearchSource() == SearchSource.LOCAL_VECTOR_IMAGE.ordinal()
                || fileInfo.getSearchSource() == SearchSource.CLOUD_VECTOR_IMAGE.ordinal() || fileInfo.getSearchSource() == SearchSource.REMOTE_VECTOR_IMAGE.ordinal()
                || fileInfo.getSearchSource() == SearchSource.LOCAL_VECTOR_OCR.ordinal() || fileInfo.getSearchSource() == SearchSource.REMOTE_VECTOR_OCR.ordinal()
                || fileInfo.getSearchSource() == SearchSource.CLOUD_VECTOR_OCR.ordinal()
                || fileInfo.getSearchSource() == SearchSource.LOCAL_OCR.ordinal()
                || (fileInfo.getFaceAlias() != null && !fileInfo.getFaceAlias().isEmpty());
        // Both conditions must hold: a non-image file from an OCR source still gives false.
        return isOcrFile && FileUtils.isImageFile(fileInfo.getName());
    }

    /**
     * Matches only the four OCR-based sources, three vector OCR indexes and LOCAL_OCR; GEO and the
     * image-vector sources are not included.
     */
    static boolean isOcrSource(BaseFileInfo fileInfo) {
        return fileInfo.getSearchSource() == SearchSource.LOCAL_VECTOR_OCR.ordinal()
                || fileInfo.getSearchSource() == SearchSource.REMOTE_VECTOR_OCR.ordinal()
                || fileInfo.getSearchSource() == SearchSource.CLOUD_VECTOR_OCR.ordinal()
                || fileInfo.getSearchSource() == SearchSource.LOCAL_OCR.ordinal();
    }

    /**
     * Exact comparison against 0. GEO results built by the helpers above carry 0.46, so this test
     * is false for them.
     */
    static boolean hasZeroSimilarity(BaseFileInfo fileInfo) {
        return fileInfo.getSimilarity() == 0;
    }

    /**
     * Groups the text-based vector sources: the local doc and file-name indexes and the cloud and
     * remote text indexes.
     */
    static boolean isDocOrFileNameVectorSource(BaseFileInfo fileInfo) {
        return fileInfo.getSearchSource() == SearchSource.LOCAL_VECTOR_DOC.ordinal() ||
                fileInfo.getSearchSource() == SearchSource.LOCAL_VECTOR_FILE_NAME.ordinal()
                || fileInfo.getSearchSource() == SearchSource.CLOUD_VECTOR_TEXT.ordinal()
                || fileInfo.getSearchSource() == SearchSource.REMOTE_VECTOR_TEXT.ordinal();
    }

    /**
     * Used as a listFiles FilenameFilter; only the name is inspected, so any dot-prefixed entry
     * counts as hidden whatever its attributes.
     */
    private static boolean isNotHiddenFile(File file, String fileName) {
        return !fileName.startsWith(".");
    }

    /**
     * Maps a SortHelper sort choice to a MediaStore ORDER BY clause; Size and Date sort
     * descending, Name and Type ascending, and any other value falls back to date.
     */
    static String getSortClause(SortHelper.SortBy sortType) {
        String sortClause;

        switch (sortType) {
            case Size:
                sortClause = FileColumns.SIZE + " desc";
                break;
            case Name:
                sortClause = FileColumns.DISPLAY_NAME + " ASC";
                break;
            case Type:
                // SQLite substr is 1-based, so this orders by the part of DISPLAY_NAME after
                // TITLE. For example, "report.pdf" with title "report" gives substr(name, 7),
                // which is ".pdf".
                sortClause = "substr(" + FileColumns.DISPLAY_NAME + ",length(" + FileColumns.TITLE + ")+1)" + " ASC";
                break;
            default:
                sortClause = FileColumns.DATE_MODIFIED + " desc";
                break;
        }
        return sortClause;
    }

    /**
     * Derives the MediaStore volume name from a path: null stays null, "/storage/emulated/..."
     * maps to the primary volume, other "/storage/<id>/..." paths map to the lower-cased id, and
     * anything else maps to the internal volume.
     */
    static String getVolumeNameForPath(String path) {
        if (path == null) {
            return null;
        }
        Matcher matcher = STORAGE_ROOT_PATTERN.matcher(path);
        if (matcher.find()) {
            String storageRoot = matcher.group(1);
            // The comparison is case-sensitive even though the pattern is not, so
            // "/STORAGE/Emulated/0" misses this branch and yields "emulated" from
            // normalizeVolumeName.
            if (storageRoot.equals("emulated")) {
                return StorageVolumeUtils.getPrimaryVolumeName();
            }
            return normalizeVolumeName(storageRoot);
        }
        // Paths outside /storage, such as "/data/...", resolve to the internal volume.
        return MediaStore.VOLUME_INTERNAL;
    }

    /**
     * Lower-cases with Locale.ROOT so the result does not depend on the device locale; for
     * example, "ABCD-1234" becomes "abcd-1234".
     */
    static String normalizeVolumeName(String volumeName) {
        return volumeName != null ? volumeName.toLowerCase(Locale.ROOT) : null;
    }

    /**
     * Renames within one directory only. Directories are renamed on disk and their child rows are
     * removed from MediaStore. A non-hidden file keeping its extension is renamed by updating its
     * MediaStore row. Anything else falls back to File.renameTo. Null paths return false before
     * any work.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    static boolean moveFileWithMediaStore(Context context, String srcPath,
                                          String dstPath) throws StorageException {
        if (srcPath == null || dstPath == null) {
            return false;
        }
        File srcFile = new File(srcPath);
        File dstFile = new File(dstPath);
        // Differing parent directories are rejected with StorageException, so moving across
        // folders must be handled elsewhere; equal parents pass even when both are null.
        if (!Objects.equals(srcFile.getParent(), dstFile.getParent())) {
            throw new StorageException("move do not support");
        }
        LogUtil.d("IStorage", srcFile.getName() + " => " + dstFile.getName());
        String srcType = FileUtils.getFileExtensionByFileName(srcFile.getName());
        String dstType = FileUtils.getFileExtensionByFileName(dstFile.getName());
        // The collection is chosen from the source path's volume, so a file on a removable volume
        // is looked up in that volume's table rather than the primary one.
        Uri contentUri = MediaStore.Files.getContentUri(IStorage.getVolumeNameForPath(srcPath));
        Cursor cursor = null;
        try {
            // Directories skip the MediaStore row update and always go through disk operations,
            // trying renameTo first and Files.move second.
            if (srcFile.isDirectory()) {
                if (srcFile.renameTo(dstFile)) {
                    // The LIKE pattern escapes srcPath and appends "/%", so it matches rows for
                    // entries inside the old directory but not the directory's own row.
                    context.getContentResolver()
                            .delete(contentUri, "_data like '" + SqlLikeEscaper.escapeLike(srcPath) + "/%'", null);
                    new ContentValues().put("_data", dstPath);
                    LogUtil.d("IStorage", "rename dir succeed");
                    return true;
                }
                // The fallback replaces an existing target; on failure it logs and returns false,
                // and the finally block still broadcasts scans for both paths.
                try {
                    Files.move(srcFile.toPath(), dstFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    AppLogger.info("IStorage", "rename dir use#Files.move succeed");
                    context.getContentResolver()
                            .delete(contentUri, "_data like '" + SqlLikeEscaper.escapeLike(srcPath) + "/%'", null);
                    new ContentValues().put("_data", dstPath);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e("IStorage", "rename dir failed.", e);
                    return false;
                }
                return true;
            } else if (srcType.equals(dstType) && !srcFile.getPath().contains("/.")) {
                cursor = context.getContentResolver().query(contentUri, new String[]{FileColumns._ID}, "_data=?", new String[]{srcPath}, null);
                boolean updated = false;
                if (cursor != null && cursor.moveToFirst()) {
                    int id = cursor.getColumnIndex(FileColumns._ID);
                    long fileId = cursor.getLong(id);
                    ContentValues values = new ContentValues();
                    values.put(FileColumns.DISPLAY_NAME, dstFile.getName());
                    values.put(FileColumns.TITLE, FileUtils.getFileBaseName(dstFile));
                    Uri itemUri = ContentUris.withAppendedId(contentUri, fileId);
                    // update returns the number of changed rows, so zero rows, or no matching
                    // _data row at all, reports false.
                    if (context.getContentResolver().update(itemUri, values, null, null) > 0) {
                        updated = true;
                    }
                }
                return updated;
            }
            // Used for extension changes and hidden paths, which are not handled by the MediaStore
            // row update above.
            if (srcFile.renameTo(dstFile)) {
                return true;
            }
            LogUtil.d("IStorage", "rename failed");
            return false;
        } finally {
            // The finally block runs on every exit, including the early returns and the
            // StorageException path after the try begins, so both the old and new paths are always
            // rescanned and the cursor is closed.
            Intent srcScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            srcScanIntent.setData(Uri.fromFile(srcFile));
            context.sendBroadcast(srcScanIntent);
            Intent dstScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            dstScanIntent.setData(Uri.fromFile(dstFile));
            context.sendBroadcast(dstScanIntent);
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Renames on disk only, without touching MediaStore: File.renameTo first, then Files.move with
     * REPLACE_EXISTING. The fallback can therefore overwrite an existing target that renameTo
     * refused.
     */
    static boolean renameFileOnDisk(String itemPath,String newPath) {
        if (itemPath == null || newPath == null) {
            LogUtil.d("IStorage", "itemPath or newPath cannot be null",true);
            return false;
        }
        File itemFile = new File(itemPath);
        File newFile = new File(newPath);
        boolean result = itemFile.renameTo(newFile);
        if (result) {
            return true;
        }
        LogUtil.d("IStorage", "File#renameTo failed, try Files#move",true);
        try {
            // Reached only after renameTo returned false; any exception from the move is logged
            // and reported as false.
            Files.move(itemFile.toPath(), newFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            AppLogger.info("IStorage", "Files#move succeed");
            return true;
        } catch (Exception e) {
            LogUtil.e("IStorage", "Files#move failed.", e);
            return false;
        }
    }

    /**
     * Deletes the MediaStore row first and relies on that for the on-disk delete; when no row is
     * removed or the call throws, it falls back to File.delete and then rescans. It returns true
     * if either route succeeded.
     */
    static boolean deleteFileOnDisk(Context context, String filePath) {
        boolean ret = false;
        try {
            Uri contentUri = MediaStore.Files.getContentUri(getVolumeNameForPath(filePath));
            // Matches by exact _data equality, so a path not indexed by MediaStore deletes zero
            // rows and goes to the fallback.
            ret = context.getContentResolver().delete(contentUri, "_data=?", new String[]{filePath}) > 0;
            if (!ret) {
                // Thrown deliberately so that a zero-row delete takes the same fallback path as a
                // real failure.
                throw new Exception("can not delete from MediaStore");
            }
        } catch (Exception e) {
            AppLogger.error("IStorage", "deleteFile " + filePath + "  " + e);
            if (filePath != null) {
                // A null path skips the File fallback, so the method returns false.
                boolean tmpRet = new File(filePath).delete();
                AppLogger.error("IStorage", "deleteFile with File API ret:" + tmpRet + " file:" + filePath + "  " + e);
                if (tmpRet) {
                    // After a successful File.delete, the path is rescanned so MediaStore drops
                    // its stale row.
                    MediaScannerHelper.scanPath(context, filePath);
                    ret = true;
                }
            }
        }
        return ret;
    }
}
