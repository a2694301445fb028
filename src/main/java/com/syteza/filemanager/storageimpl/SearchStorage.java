/*
 * Searches device storage by file name, day range or stored address and returns lists of FileInfo,
 * acting as the search category of IStorage through one shared instance. Name searches build an
 * SQL selection and query the external MediaStore Files table newest first. They drop rows that
 * are gone from disk, sit under the safe-box or preview-cache paths, or fail name or type checks,
 * and can append matching files from the cached Android/data DocumentFiles. Geo searches fetch
 * paths from a location database and turn them into FileInfo objects through IStorage helpers. The
 * interface entry points either run a query themselves or delegate to one of these routines, while
 * renameItem renames on disk and asks the media scanner to update its index.
 */
package com.syteza.filemanager.storageimpl;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.safeBox.business.SafeBoxOperate;
import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.mirror.configure.SuffixConfigHelper;
import com.syteza.filemanager.mirror.utils.AndroidDataAccess;
import com.syteza.filemanager.search.locbase.LocFileDBManager;
import com.syteza.filemanager.sort.Sort;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.FileUtils;
import com.syteza.filemanager.utils.SqlLikeEscaper;
import com.syteza.filemanager.utils.ThumbUtils;

import search.parser.QueryParser;
import search.parser.SearchKeywords;
import com.syteza.filemanager.search.parser.parse.SearchDateCommandParser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SearchStorage implements IStorage {
    private Context context;
    /**
     * Declared volatile so that the double-checked locking in getInstance hands other threads a
     * fully constructed object.
     */
    private static volatile SearchStorage instance;

    private SearchStorage(Context context) {
        // The singleton lives as long as the process, so it keeps the application context rather
        // than the caller's context, which may be an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The context from the first call decides the instance; later calls get that same instance and
     * their argument has no effect.
     */
    public static SearchStorage getInstance(Context context) {
        if (instance == null) {
            synchronized (SearchStorage.class) {
                // The outer check avoids locking once the instance exists; this inner check stops
                // two threads that both saw null from each building an instance.
                if (instance == null) {
                    instance = new SearchStorage(context);
                }
            }
        }
        return instance;
    }

    @Override
    public Type getStorageType() {
        // Reported as a category rather than a volume, which fits the zero capacities and the null
        // root path below.
        return Type.CATEGORY;
    }

    @Override
    public Name getStorageName() {
        return Name.SEARCH;
    }

    /**
     * Returns false; none of the query methods in this class checks this flag.
     */
    @Override
    public boolean isAvailable() {
        return false;
    }

    /**
     * Empty body; this storage runs no move that could be cancelled.
     */
    @Override
    public void cancelMovingOption() {
    }

    @Override
    public String getRootPath() {
        // Search results have no single root directory, so null is returned and callers must
        // handle it.
        return null;
    }

    @Override
    public long getTotalCapacityByByte() {
        return 0;
    }

    @Override
    public long getFreeCapacityByByte() {
        return 0;
    }

    @Override
    public long getItemCount() {
        return 0;
    }

    @Override
    public Drawable getItemThumb(String path) {
        // Thumbnails are looked up by path through ThumbUtils, so MediaStore results and
        // Android/data results use the same lookup.
        return ThumbUtils.getThumbnail(context, path);
    }

    /**
     * Search for the keyword-only entry point. A null or empty keyword returns an empty list at
     * once; otherwise MediaStore matches come in newest-modified-first order, followed by any
     * Android/data matches.
     */
    @SuppressLint("Range")

    @Override
    public List<FileInfo> getItemList(String keyword, Sort.SortType sortType, Sort.OrderType orderType) {
        List<FileInfo> fileList = new ArrayList<>();
        if (keyword == null || keyword.length() == 0) {
            return fileList;
        }

        // The show-hidden setting controls both the SQL filter on dot paths and which children are
        // counted for folders.
        final SharedPreferences prefs = context.getSharedPreferences("Perference.Setting", Context.MODE_PRIVATE);
        boolean showHidden = prefs.getBoolean("Perference.Setting.ShowHidden", false);

        final String key = keyword.toLowerCase(Locale.ENGLISH);

        AppLogger.debug("SearchStorage", "getItemList KeywordTask :: doInBackground :: search " + key + " begin");
        // The Files table of the external volume holds all media types and folders, so one query
        // covers them all.
        Uri queryUri = MediaStore.Files.getContentUri("external");

        String[] mediaColumns = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.WIDTH,
                MediaStore.Files.FileColumns.HEIGHT,
                MediaStore.Files.FileColumns.MIME_TYPE
        };
        // The key is matched anywhere in the full path, so folder names also match in SQL; the
        // file-name check further down keeps only rows whose own name contains the key.
        String select = "(" + MediaStore.Files.FileColumns.DATA + " like ?";
        // With hidden files off, any path that has a segment starting with a dot is excluded; for
        // example, /sdcard/.cache/a.jpg contains /. and is rejected.
        if (!showHidden) select += " and (" + MediaStore.Files.FileColumns.DATA + " not like '%/.%')";
        select += ")";

        // 使用 try-with-resources 自动关闭 Cursor
        // 按 date_modified 降序排序，让最新的文件先显示出来
        try (Cursor mediaCursor = context.getContentResolver().query(queryUri, mediaColumns,
            select, new String[]{
                    "%" + key + "%"
            },
            "date_modified desc" )) {
            // When the resolver returns null or moveToFirst finds no rows, the MediaStore loop is
            // skipped and only the Android/data pass can add results.
            if (mediaCursor != null && mediaCursor.moveToFirst()) {
                int idIndex = mediaCursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
                int pathIndex = mediaCursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                do {
                    String filePath = mediaCursor.getString(pathIndex);
                    // 不搜索安全区文件
                    if (filePath.startsWith(SafeBoxOperate.Companion.getRootPath())) {
                        // In a do-while loop, continue jumps to the moveToNext condition, so a
                        // skipped row still advances the cursor.
                        continue;
                    }
                    File file = new File(filePath);
                    // MediaStore rows can outlive their files, so each path is checked on disk;
                    // missing files are only logged.
                    if (file.exists()) {
                        int widthIndex = mediaCursor.getColumnIndex(MediaStore.Files.FileColumns.WIDTH);
                        int heightIndex = mediaCursor.getColumnIndex(MediaStore.Files.FileColumns.HEIGHT);

                        long id = mediaCursor.getLong(idIndex);

                        FileInfo fileInfo = new FileInfo();
                        fileInfo.id = id;
                        fileInfo.url = ContentUris.withAppendedId(queryUri, id);
                        fileInfo.mimeType = mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));

                        if (file.isDirectory()) {
                            // Children are counted with the same hidden-file rule as the query; a
                            // folder holding a.txt and .nomedia counts 1 when hidden files are off
                            // and 2 when they are on.
                            fileInfo.isDir = true;
                            // 统计子项数量时按设置过滤隐藏文件
                            File[] files = file.listFiles((dir, name) -> {
                                if (!isVisibleFile(showHidden, dir, name)) {
                                    return false;
                                }
                                return true;
                            });
                            if (files != null) {
                                // For folders the child count is stored in mediaType; when
                                // listFiles returns null, for example for an unreadable folder,
                                // the field keeps its default.
                                fileInfo.mediaType = files.length;
                            }
                        } else {
                            fileInfo.isDir = false;
                            // getColumnIndex returns -1 when the provider has no such column, so
                            // width and height are read only when present.
                            if (widthIndex != -1)
                                fileInfo.width = mediaCursor.getInt(widthIndex);
                            if (heightIndex != -1)
                                fileInfo.height = mediaCursor.getInt(heightIndex);
                        }

                        // Takes the text after the last slash; for /sdcard/img/a.txt that is
                        // a.txt.
                        fileInfo.fileName = filePath.substring(filePath.lastIndexOf("/") + 1);

                        // 过滤排除的文件名
                        if (com.syteza.filemanager.mirror.utils.FileUtils.isIgnoredFileName(fileInfo.fileName)) {
                            continue;
                        }

                        // Example: key img matches /sdcard/img/a.txt in SQL through the folder
                        // name, but a.txt does not contain img, so the row is dropped here.
                        if (!fileInfo.fileName.toLowerCase(Locale.ENGLISH).contains(key)) {
                            continue;
                        }

                        // DATE_MODIFIED is stored in seconds, and multiplying by 1000 gives
                        // milliseconds, so 1,000 becomes 1,000,000.
                        fileInfo.modifiedTimeMillis = mediaCursor.getLong(mediaCursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED)) * 1000L;
                        // The size is read from disk rather than from the SIZE column, so it
                        // reflects the file as it is now.
                        fileInfo.fileSize = file.length();

                        if (file.isDirectory()) {
                            fileInfo.flagged = false;
                        } else {
                            // flagged is true only when ThumbUtils finds a thumbnail type for the
                            // file; folders are never flagged.
                            ThumbUtils.ThumbType thumbFile = ThumbUtils.getThumbType(file);
                            fileInfo.flagged = (thumbFile != null ? true : false);
                        }
                        fileInfo.filePath = filePath;
                        fileList.add(fileInfo);
                    } else {
                        AppLogger.debug("SearchStorage", "getItemList :: file not exists: " + filePath);
                    }
                } while (mediaCursor.moveToNext());
            }

            // This inner try means a failure while reading Android/data keeps the MediaStore
            // results already collected.
            try {
                // 增加搜索AndroidData中的文件
                List<DocumentFile> documentFiles = AndroidDataAccess.getCachedFiles(SuffixConfigHelper.INSTANCE.getConfigOrDefault().getAllAndroidDataPath());
                // These files come from a cache in AndroidDataAccess for the configured
                // Android/data paths, not from MediaStore.
                if (documentFiles.size() > 0) {
                    for (DocumentFile documentFile : documentFiles) {
                        String filePath = AndroidDataAccess.INSTANCE.getFilePathFromDocument(documentFile);
                        LogUtil.d("SearchStorage" , "documentFile name:" + documentFile.getName());
                        if (TextUtils.isEmpty(filePath)) {
                            continue;
                        }

                        // Unlike the MediaStore pass, the whole path is tested here, so a file
                        // inside a folder whose name contains the key also matches. Dot names are
                        // not filtered in this pass.
                        if (filePath.toLowerCase(Locale.ENGLISH).contains(key)) {
                            long modified = documentFile.lastModified();

                            // These entries have no MediaStore id or MIME type; the DocumentFile
                            // and its URI are stored instead so later operations can reach the
                            // file.
                            FileInfo fileInfo = new FileInfo();
                            fileInfo.fileName = documentFile.getName();
                            fileInfo.modifiedTimeMillis = modified;
                            fileInfo.fileSize = documentFile.length();

                            ThumbUtils.ThumbType thumbFile = ThumbUtils.getThumbTypeByName(fileInfo.fileName);
                            fileInfo.flagged = (thumbFile != null ? true : false);
                            fileInfo.filePath = filePath;
                            fileInfo.isDir = false;

                            fileInfo.url = documentFile.getUri();
                            fileInfo.documentFile = documentFile;

                            fileList.add(fileInfo);
                        }
                    }
                }
            } catch (Exception e) {
                // 保险起见 出现异常不影响后续搜索
                AppLogger.error("SearchStorage", "search androiddata file failed:" + e.getMessage());
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Any other failure ends the scan early, and the method returns whatever was collected
            // so far instead of throwing.
            e.printStackTrace();
        }
        return fileList;
    }

    /**
     * Geo entry point; showHidden is passed on as the flag that decides whether Android/data paths
     * are added.
     */
    @Override
    public List<FileInfo> getItemListByGeo(String keyword, Sort.SortType sortType, Sort.OrderType orderType, boolean showHidden) {
        // 从数据库获取数据
        List<FileInfo> fileList = queryGeoItems(keyword, showHidden);

        LogUtil.d("SearchStorage SEARCH_RESULT " , "GEO size:" + fileList.size() + " onResult:\n" + fileList);

        return fileList;
    }

    /**
     * Empty body; the callbacks are never invoked for search storage.
     */
    @Override
    public void getItemListInThread(String filePath, Boolean forderOnly, FileInfoCallback callback, ErrorCallback errorCallback) {

    }

    /**
     * Entry point with a time window and category filter; showHidden is passed to queryItemsV2 as
     * withAndroidData, and that query always excludes dot paths.
     */
    @Override
    public List<FileInfo> getItemListV2(String keyword, long startTime, long endTime,
                                        int type, int subType, Sort.SortType sortType, Sort.OrderType orderType, boolean isHideFavor, boolean showHidden) {

        // 从数据库获取数据
        List<FileInfo> fileList = queryItemsV2(keyword, startTime, endTime, type, subType, sortType, orderType, showHidden);

        LogUtil.d("SearchStorage SEARCH_RESULT" , "V2 ORI size:" + fileList.size() + " onResult:\n" + fileList);

        return fileList;
    }

    /**
     * Empty body; the callback is never invoked here.
     */
    @Override
    public void getQuickEntry(Context context, AppFileCallback callback, int type) {

    }

    /**
     * 实现地理位置搜索文件
     * @param keyword 查询关键句
     */
    public List<FileInfo> queryGeoItems(String keyword, boolean showHidden) {
        AppLogger.debug("search", "getGeoInfo keyword:" + keyword + " withAndroidData:" + showHidden);

        // After trimming, spaces become SQL wildcards; for example, "West Lake" gives "West%Lake".
        // The result is written to the debug log.
        String geoWhere = keyword.trim().replace(" ", "%");

        AppLogger.debug("search" , "getGeoInfo final keyword:" + geoWhere);

        // The DAO lookups below receive the keyword as passed in and return stored file paths
        // whose recorded address matches it.
        List<FileInfo> fileList = new ArrayList<>();

        // 查询公共媒体库里的文件列表
        List<String> filePathList = LocFileDBManager.Companion.getInstance().getDao().findMediaFilePathsByAddress(keyword);

        AppLogger.debug("SearchStorage" , "getGeoInfo filePathList in MediaStore:" + filePathList);

        List<FileInfo> androidDataFiles = null;
        // The Android/data geo lookup runs only when showHidden is true; otherwise
        // androidDataFiles stays null and the merge below skips it.
        if (showHidden) {
            // 包含AndroidData中的文件
            List<String> geoFilePathListAndroid = LocFileDBManager.Companion.getInstance().getDao().findDocumentFilePathsByAddress(keyword);

            AppLogger.debug("SearchStorage", "getGeoInfo filePathList in AndroidData:" + geoFilePathListAndroid);

            // 获取androiddata中的文件列表
            androidDataFiles = IStorage.getAndroidDataItemsByPath(geoFilePathListAndroid, SearchSource.GEO);

            AppLogger.debug("SearchStorage", "getGeoInfo FIND fileList in AndroidData:" + androidDataFiles);
        }

        // 获取公共媒体库的文件列表
        List<FileInfo> fileListAll = IStorage.getItemListByPathMediaStore(filePathList, IStorage.SearchSource.GEO);

        AppLogger.debug("SearchStorage" , "getGeoInfo FIND fileList in MediaStore:"  + fileListAll);

        // MediaStore results, resolved with GEO as their source, come first and Android/data
        // results are appended after them; this method does nothing to merge entries that appear
        // in both lists.
        if (!fileListAll.isEmpty()) {
            fileList.addAll(fileListAll);
        }

        // 合并androiddata中的文件列表
        if (androidDataFiles != null && !androidDataFiles.isEmpty()) {
            fileList.addAll(androidDataFiles);
        }
        return fileList;
    }

    /**
     * 查询关键词对应的搜索结果
     */
    @SuppressLint("Range")
    public List<FileInfo> queryItemsV2(String keyword, long startTime, long endTime,
                                       int type, int subType,
                                       Sort.SortType sortType, Sort.OrderType orderType, boolean withAndroidData) {
        // Filters by name, an optional time window and a file type. Unlike queryItems, a null or
        // empty keyword means "list everything" rather than "return nothing".
        List<FileInfo> fileList = new ArrayList<>();
        if (keyword == null || keyword.isEmpty()) {
            keyword = "";
        }

        final String key = keyword.toLowerCase(Locale.ENGLISH);
        final String parsedkeywordWhere;

            // A key made only of *, ? and | is treated as a wildcard pattern. A key of *
            // characters alone adds no name condition; any other such pattern goes to
            // SearchKeywords.buildEscapedLike on DISPLAY_NAME.
            if (key.matches("[*?|]+")) { // 通配符搜索
                if (key.matches("[*]+")) { // 全部查询
                    parsedkeywordWhere = ""; // 空结果 证明全部查询
                } else {
                    parsedkeywordWhere = SearchKeywords.buildEscapedLike(key, MediaStore.Files.FileColumns.DISPLAY_NAME);
                }
            } else {
                // 使用传入的keyword直接生成搜索词
                if (!key.isEmpty()) {
                    // A plain key becomes a contains match on the display name with single quotes
                    // doubled, so it's becomes like '%it''s%'.
                    parsedkeywordWhere = "(" + MediaStore.Files.FileColumns.DISPLAY_NAME
                            + " like '%" + key.replace("'", "''") +"%')";
                } else {
                    parsedkeywordWhere = ""; // 空结果 证明全部查询
                }
            }

        String keywordWhere = parsedkeywordWhere;

        StringBuilder timeWhere = new StringBuilder();
        // The window applies only when startTime is positive and endTime is above it; a zero start
        // or reversed bounds leave the selection unchanged.
        if (endTime > startTime && startTime > 0) {
            if (!keywordWhere.isEmpty()) {
                // The " and " joiner is added only after a non-empty name clause, so a query with
                // only a time window starts directly with the bracket.
                timeWhere.append(" and ");
            }
            // The bounds arrive in milliseconds and are divided by 1000 to compare with
            // DATE_MODIFIED seconds; 1,500,000 ms becomes 1500, and any fraction is dropped.
            timeWhere.append("(").append(MediaStore.Files.FileColumns.DATE_MODIFIED)
                    .append(" >= ").append(startTime / 1000)
                    .append(" and ")
                    .append(MediaStore.Files.FileColumns.DATE_MODIFIED)
                    .append(" <= ").append(endTime / 1000).append(")");

            keywordWhere = keywordWhere + timeWhere.toString();
        }

        AppLogger.debugFlagged("search", "getItemListOri parsed keywordWhere:" + keywordWhere, true);

        Uri queryUri = MediaStore.Files.getContentUri("external");
        String[] mediaColumns = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.WIDTH,
                MediaStore.Files.FileColumns.HEIGHT,
                MediaStore.Files.FileColumns.MIME_TYPE
        };

        String select;
        // Dot paths are always excluded in this method, and an empty clause makes that filter the
        // whole selection. Example: key a with no window gives ((_display_name like '%a%') and
        // (_data not like '%/.%')).
        if (keywordWhere.isEmpty()) {
            select =  "(" + MediaStore.Files.FileColumns.DATA + " not like '%/.%')";
        } else {
            select =  "(" + keywordWhere
                    + " and (" + MediaStore.Files.FileColumns.DATA + " not like '%/.%')";
            select += ")";
        }

        AppLogger.debug("search" , "getItemListOri final where:" + select);

        // 按 date_modified 降序排序，让最新的文件先显示出来
        Cursor mediaCursor = null;
        try {
            // From Android R the query goes through a Bundle, so a row limit can be set and at
            // most 500 rows come back; older versions use the plain query with no limit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Bundle bundle = new Bundle();
                bundle.putInt(ContentResolver.QUERY_ARG_LIMIT, 500); // 设置查询限制
                bundle.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, select);
                bundle.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, MediaStore.Files.FileColumns.DATE_MODIFIED + " desc");
                // The value 1 is ContentResolver.QUERY_SORT_DIRECTION_DESCENDING, which matches
                // the desc in the sort-order string.
                bundle.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, 1);
                mediaCursor = context.getContentResolver().query(queryUri, mediaColumns, bundle, null);
            } else {
                mediaCursor = context.getContentResolver().query(queryUri, mediaColumns,
                        select, null,
                        MediaStore.Files.FileColumns.DATE_MODIFIED + " desc");
            }
            if (mediaCursor != null && mediaCursor.moveToFirst()) {
                int idIndex = mediaCursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
                int pathIndex = mediaCursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                do {
                    // The next three checks skip rows under the safe-box root path, anywhere
                    // inside the preview cache root, or under the safe-box root directory; each is
                    // a plain string test on the stored path.
                    String filePath = mediaCursor.getString(pathIndex);
                    // 不搜索安全区文件
                    if (filePath.startsWith(SafeBoxOperate.Companion.getRootPath())) {
                        continue;
                    }

                    if (filePath.contains(com.syteza.filemanager.mirror.utils.FileUtils.getPreviewCacheRoot())) {
                        continue;
                    }

                    if (filePath.startsWith(SafeBoxOperate.Companion.getRootDir())) {
                        continue;
                    }

                    @SuppressLint("Range") String fileName = mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME));
                    // Rows without a display name are dropped, because the name supplies the
                    // extension that the type filter needs.
                    if (TextUtils.isEmpty(fileName)) {
                        continue;
                    }

                    File file = new File(filePath);
                    if (file.exists()) {
                        // The extension comes from the display name and is lowercased once, then
                        // used for both the category filter and the thumbnail lookup.
                        String extension = FileUtils.getExtensionFromName(fileName).toLowerCase(Locale.ENGLISH);
                        boolean isFolder = file.isDirectory();

                        // 按类型过滤
                        boolean isNotType = com.syteza.filemanager.mirror.utils.FileUtils.isNotCategory(type, subType,
                                extension, isFolder);

                        // isNotCategory decides from type, subType, the extension and the folder
                        // flag whether the row is outside the requested category; true means skip.
                        if (isNotType) {
                            continue;
                        }

                        int widthIndex = mediaCursor.getColumnIndex(MediaStore.Files.FileColumns.WIDTH);
                        int heightIndex = mediaCursor.getColumnIndex(MediaStore.Files.FileColumns.HEIGHT);

                        long id = mediaCursor.getLong(idIndex);

                        FileInfo fileInfo = new FileInfo();
                        fileInfo.id = id;
                        fileInfo.url = ContentUris.withAppendedId(queryUri, id);
                        fileInfo.mimeType = mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
                        fileInfo.isDir = isFolder;
                        // In this method only rows that are not folders are added to the list;
                        // folders pass the filters but are not returned.
                        if (!isFolder) {
                            if (widthIndex != -1) {
                                fileInfo.width = mediaCursor.getInt(widthIndex);
                            }
                            if (heightIndex != -1) {
                                fileInfo.height = mediaCursor.getInt(heightIndex);
                            }

                            fileInfo.fileName = fileName;
                            fileInfo.modifiedTimeMillis = mediaCursor.getLong(mediaCursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED)) * 1000L;
                            fileInfo.fileSize = file.length();

                            if (file.isDirectory()) {
                                fileInfo.flagged = false;
                            } else {
                                ThumbUtils.ThumbType thumbFile = ThumbUtils.getThumbTypeByExtension(extension);
                                fileInfo.flagged = (thumbFile != null ? true : false);
                            }

                            fileInfo.filePath = filePath;
                            // Stored as the enum's ordinal, so the int depends on the order in
                            // which SearchSource declares its values.
                            fileInfo.searchSource = IStorage.SearchSource.LOCAL.ordinal();
                            fileList.add(fileInfo);
                        }
                    } else {
                        AppLogger.debug("SearchStorage", "getItemList :: file not exists: " + filePath);
                    }
                } while (mediaCursor.moveToNext());
            }

            // In getItemListV2 this flag is the caller's showHidden value.
            if (withAndroidData) {
                try {
                    // 增加搜索AndroidData中的文件
                    List<DocumentFile> documentFiles = AndroidDataAccess.getCachedFiles(SuffixConfigHelper.INSTANCE.getConfigOrDefault().getAllAndroidDataPath());
                    if (!documentFiles.isEmpty()) {
                        for (DocumentFile documentFile : documentFiles) {

                            String filePath = AndroidDataAccess.INSTANCE.getFilePathFromDocument(documentFile);
                            LogUtil.d("SearchStorage" , "documentFile list name:" + documentFile.getName());
                            if (TextUtils.isEmpty(filePath)) {
                                continue;
                            }

                            // Only the key is checked here. An empty key matches every cached path
                            // because contains("") is true. The type and time arguments filter
                            // only the MediaStore rows.
                            if (filePath.toLowerCase(Locale.ENGLISH).contains(key)) {
                                long modified = documentFile.lastModified();

                                FileInfo fileInfo = new FileInfo();
                                fileInfo.fileName = documentFile.getName();
                                fileInfo.modifiedTimeMillis = modified;
                                fileInfo.fileSize = documentFile.length();

                                ThumbUtils.ThumbType thumbFile = ThumbUtils.getThumbTypeByName(fileInfo.fileName);
                                fileInfo.flagged = (thumbFile != null ? true : false);
                                fileInfo.filePath = filePath;
                                fileInfo.isDir = false;

                                fileInfo.url = documentFile.getUri();
                                fileInfo.documentFile = documentFile;
                                fileInfo.searchSource = IStorage.SearchSource.LOCAL.ordinal();

                                fileList.add(fileInfo);
                            }
                        }
                    }
                } catch (Exception e) {
                    // 保险起见 出现异常不影响后续搜索
                    AppLogger.error("SearchStorage", "search androiddata file failed:" + e.getMessage());
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the cursor in finally releases it on every exit, including after the caught
            // exceptions.
            if (mediaCursor != null) {
                mediaCursor.close();
            }
        }

        return fileList;
    }
    /**
     * 查询关键词对应的搜索结果
     */
    @SuppressLint("Range")
    public List<FileInfo> queryItems(String keyword, Sort.SortType sortType, Sort.OrderType orderType, boolean withAndroidData) {
        // A null or empty keyword returns an empty list. Otherwise the keyword becomes a selection
        // in one of three ways: a wildcard pattern, a day range, or commands from QueryParser.
        List<FileInfo> fileList = new ArrayList<>();
        if (keyword == null || keyword.length() == 0) {
            return fileList;
        }

        final String key = keyword.toLowerCase(Locale.ENGLISH);
        String keywordWhere;

        if (key.matches("[*?|]+")) { // 通配符搜索
            if (key.matches("[*]+")) { // 全部查询
                keywordWhere = "";
            } else {
                keywordWhere = SearchKeywords.buildEscapedLike(key, MediaStore.Files.FileColumns.DISPLAY_NAME);
            }
        } else {
            // The original keyword is split on "-". A day range needs exactly two parts that both
            // pass the format check in SearchDateCommandParser, so text with no dash or two dashes
            // goes to QueryParser.
            String[] arr = keyword.split("-");
            if (arr.length == 2) {
                if (Arrays.stream(arr).allMatch(SearchDateCommandParser::isDateFormatMatched)) {
                    // 日期范围的搜索
                    // 如果日期格式符合要求，则判断日期区间作为判断依据
                    // 满足条件为搜索内容的修改时间在范围内的
                    try {
                        String start = arr[0];
                        String end = arr[1];
                        StringBuilder timeRange = new StringBuilder();
                        // The appended times follow this pattern, so each half must parse as
                        // yyyy/MM/dd, read in the device's default locale and time zone.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
                        // The start is taken at the first second of its day and the end at the
                        // last second of its day, so a range with the same day on both sides still
                        // covers that whole day.
                        Date startDate = sdf.parse(start + " 00:00:00");
                        Date endDate = sdf.parse(end + " 23:59:59");
                        // 进行判断日期关系
                        Long startTime = startDate.getTime();
                        Long endTime = endDate.getTime();
                        // A reversed range, or a start at or before the epoch, throws; the catch
                        // below then falls back to parsing the text as an ordinary query.
                        if (startTime >= endTime || startTime <= 0L) {
                            throw new RuntimeException("time range invalid");
                        }
                        AppLogger.debug("search parsed data time range", "start:" + startDate.getTime()
                                + " end:" + endDate.getTime());

                        timeRange.append("(").append(MediaStore.Files.FileColumns.DATE_MODIFIED)
                                .append(" >= ").append(startTime / 1000)
                                .append(" and ")
                                .append(MediaStore.Files.FileColumns.DATE_MODIFIED)
                                .append(" <= ").append(endTime / 1000).append(")");

                        keywordWhere = timeRange.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Fallback: QueryParser splits the lowered key into commands, and
                        // buildLikeSql turns them into conditions on DISPLAY_NAME and
                        // DATE_MODIFIED.
                        SearchKeywords searchKeywords = QueryParser.getInstance().parse(key);
                        AppLogger.debug("search" , "getItemListOri 1 keyword:" + keyword + "\n parse result:" + searchKeywords);
                        keywordWhere = SearchKeywords.buildLikeSql(searchKeywords.getCommands(), MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.DATE_MODIFIED);
                    }
                } else {
                    SearchKeywords searchKeywords = QueryParser.getInstance().parse(key);
                    AppLogger.debug("search" , "getItemListOri 1 keyword:" + keyword + "\n parse result:" + searchKeywords);
                    keywordWhere = SearchKeywords.buildLikeSql(searchKeywords.getCommands(), MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.DATE_MODIFIED);
                }
            } else {
                SearchKeywords searchKeywords = QueryParser.getInstance().parse(key);
                AppLogger.debug("search" , "getItemListOri 2 keyword:" + keyword + "\n parse result:" + searchKeywords);
                keywordWhere = SearchKeywords.buildLikeSql(searchKeywords.getCommands(), MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.DATE_MODIFIED);
            }
        }

        AppLogger.debugFlagged("search", "getItemListOri parsed keywordWhere:" + keywordWhere, true);

        Uri queryUri = MediaStore.Files.getContentUri("external");
        String[] mediaColumns = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.WIDTH,
                MediaStore.Files.FileColumns.HEIGHT,
                MediaStore.Files.FileColumns.MIME_TYPE
        };

        String select;
        // Built the same way as in queryItemsV2: dot paths are always excluded, and an all-* key
        // leaves that filter as the only condition.
        if (keywordWhere.isEmpty()) {
            select =  "(" + MediaStore.Files.FileColumns.DATA + " not like '%/.%')";
        } else {
            select =  "(" + keywordWhere
                    + " and (" + MediaStore.Files.FileColumns.DATA + " not like '%/.%')";
            select += ")";
        }

        AppLogger.debug("search" , "getItemListOri final where:" + select);

        // 按 date_modified 降序排序，让最新的文件先显示出来
        Cursor mediaCursor = null;
        try {
            // At most 500 rows on Android R and later; earlier versions have no limit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Bundle bundle = new Bundle();
                bundle.putInt(ContentResolver.QUERY_ARG_LIMIT, 500); // 设置查询限制
                bundle.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, select);
                bundle.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, MediaStore.Files.FileColumns.DATE_MODIFIED + " desc");
                bundle.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, 1);
                mediaCursor = context.getContentResolver().query(queryUri, mediaColumns, bundle, null);
            } else {
                mediaCursor = context.getContentResolver().query(queryUri, mediaColumns,
                        select, null,
                        MediaStore.Files.FileColumns.DATE_MODIFIED + " desc");
            }
            if (mediaCursor != null && mediaCursor.moveToFirst()) {
                int idIndex = mediaCursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
                int pathIndex = mediaCursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                do {
                    String filePath = mediaCursor.getString(pathIndex);
                    // 不搜索安全区文件
                    if (filePath.startsWith(SafeBoxOperate.Companion.getRootPath())) {
                        continue;
                    }

                    if (filePath.contains(com.syteza.filemanager.mirror.utils.FileUtils.getPreviewCacheRoot())) {
                        continue;
                    }

                    if (filePath.startsWith(SafeBoxOperate.Companion.getRootDir())) {
                        continue;
                    }

                    @SuppressLint("Range") String fileName = mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME));
                    if (TextUtils.isEmpty(fileName)) {
                        continue;
                    }

                    File file = new File(filePath);
                    if (file.exists()) {
                        int widthIndex = mediaCursor.getColumnIndex(MediaStore.Files.FileColumns.WIDTH);
                        int heightIndex = mediaCursor.getColumnIndex(MediaStore.Files.FileColumns.HEIGHT);

                        long id = mediaCursor.getLong(idIndex);

                        FileInfo fileInfo = new FileInfo();
                        fileInfo.id = id;
                        fileInfo.url = ContentUris.withAppendedId(queryUri, id);
                        fileInfo.mimeType = mediaCursor.getString(mediaCursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));

                        // Unlike queryItemsV2, folders are kept here, and mediaType holds the
                        // number of their children whose names do not start with a dot.
                        if (file.isDirectory()) {
                            fileInfo.isDir = true;
                            // 统计子项数量时过滤隐藏文件
                            File[] files = file.listFiles((dir, name) -> {
                                if (!isVisibleEntry(false, dir, name)) {
                                    return false;
                                }
                                return true;
                            });
                            if (files != null) {
                                fileInfo.mediaType = files.length;
                            }
                        } else {
                            fileInfo.isDir = false;
                            if (widthIndex != -1)
                                fileInfo.width = mediaCursor.getInt(widthIndex);
                            if (heightIndex != -1)
                                fileInfo.height = mediaCursor.getInt(heightIndex);
                        }

                        fileInfo.fileName = fileName;

                        fileInfo.modifiedTimeMillis = mediaCursor.getLong(mediaCursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED)) * 1000L;
                        fileInfo.fileSize = file.length();

                        if (file.isDirectory()) {
                            fileInfo.flagged = false;
                        } else {
                            // The thumbnail type is found from the File itself here, whereas
                            // queryItemsV2 finds it from the extension string.
                            ThumbUtils.ThumbType thumbFile = ThumbUtils.getThumbType(file);
                            fileInfo.flagged = (thumbFile != null ? true : false);
                        }
                        fileInfo.filePath = filePath;
                        fileInfo.searchSource = IStorage.SearchSource.LOCAL.ordinal();
                        fileList.add(fileInfo);
                    } else {
                        AppLogger.debug("SearchStorage", "getItemList :: file not exists: " + filePath);
                    }
                } while (mediaCursor.moveToNext());
            }

            // Android/data matches are appended after the MediaStore rows and are selected when
            // the lowered full path contains the lowered keyword.
            if (withAndroidData) {
                try {
                    // 增加搜索AndroidData中的文件
                    List<DocumentFile> documentFiles = AndroidDataAccess.getCachedFiles(SuffixConfigHelper.INSTANCE.getConfigOrDefault().getAllAndroidDataPath());
                    if (!documentFiles.isEmpty()) {
                        for (DocumentFile documentFile : documentFiles) {
                            String filePath = AndroidDataAccess.INSTANCE.getFilePathFromDocument(documentFile);
                            LogUtil.d("SearchStorage", "documentFile list name:" + documentFile.getName());
                            if (TextUtils.isEmpty(filePath)) {
                                continue;
                            }

                            if (filePath.toLowerCase(Locale.ENGLISH).contains(key)) {
                                long modified = documentFile.lastModified();

                                FileInfo fileInfo = new FileInfo();
                                fileInfo.fileName = documentFile.getName();
                                fileInfo.modifiedTimeMillis = modified;
                                fileInfo.fileSize = documentFile.length();

                                ThumbUtils.ThumbType thumbFile = ThumbUtils.getThumbTypeByName(fileInfo.fileName);
                                fileInfo.flagged = (thumbFile != null ? true : false);
                                fileInfo.filePath = filePath;
                                fileInfo.isDir = false;

                                fileInfo.url = documentFile.getUri();
                                fileInfo.documentFile = documentFile;
                                fileInfo.searchSource = IStorage.SearchSource.LOCAL.ordinal();

                                fileList.add(fileInfo);
                            }
                        }
                    }
                } catch (Exception e) {
                    // 保险起见 出现异常不影响后续搜索
                    AppLogger.error("SearchStorage", "search androiddata file failed:" + e.getMessage());
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mediaCursor != null) {
                mediaCursor.close();
            }
        }

        return fileList;
    }

    /**
     * Keyword entry point: the path argument is used as the search keyword for queryItems, and
     * withAndroidData decides whether Android/data files join the results.
     */
    @Override
    public List<FileInfo> getItemList(String path, Sort.SortType sortType, Sort.OrderType orderType, boolean showHidden, boolean withAndroidData) {
        // 从数据库获取数据
        List<FileInfo> fileList = queryItems(path, sortType, orderType, withAndroidData);

        LogUtil.d("SearchStorage SEARCH_RESULT" , "ORI size:" + fileList.size() + " onResult:\n" + fileList);

        return fileList;
    }
    /**
     * Search results cannot be added to, so this returns false.
     */
    @Override
    public boolean addItem(FileInfo path) {
        return false;
    }

    /**
     * Used as the listFiles filter when counting folder children; names starting with a dot are
     * rejected unless showHidden is true.
     */
    private static boolean isVisibleFile(boolean showHidden, File dir, String name) {
        if (!showHidden && name.startsWith(".")) return false;
        return true;
    }

    /**
     * Same rule as isVisibleFile; queryItems calls it with showHidden false, so dot names are
     * never counted there.
     */
    private static boolean isVisibleEntry(boolean showHidden, File dir, String name) {
        if (!showHidden && name.startsWith(".")) return false;
        return true;
    }

    /**
     * Sends a scan request for the given path first, then walks the tree depth-first in listFiles
     * order. Each subfolder recurses and sends its own request, and each file gets one, so a
     * subfolder's contents are requested before its later siblings.
     */
    private void scanFileRecursively(File file) {
        // 通知媒体扫描器重新扫描文件
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
        context.sendBroadcast(mediaScanIntent);
        if (file.isDirectory()) {
            for (File subFile : file.listFiles()) {
                if (subFile.isDirectory()) {
                    // 如果是文件夹，则递归调用该方法
                    scanFileRecursively(subFile);
                } else {
                    // 通知媒体扫描器重新扫描文件
                    Intent subMediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(subFile));
                    context.sendBroadcast(subMediaScanIntent);
                }
            }
        }
    }

    @Override
    public boolean renameItem(String oldPath, String newPath) {
        Uri queryUri = MediaStore.Files.getContentUri("external");

        // A null path or a missing source returns false without touching anything; otherwise the
        // result is whatever File.renameTo reports.
        if (oldPath == null || newPath == null) {
            return false;
        }

        File oldFile = new File(oldPath);
        if (!oldFile.exists()) {
            return false;
        }

        boolean isDirectory = oldFile.isDirectory();
        File newFile = new File(newPath);
        boolean ok = oldFile.renameTo(newFile);

        // Both the old and new paths are sent to the scanner even if the rename failed, so
        // MediaStore can update its entries for both paths.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(oldPath)));
        context.sendBroadcast(scanIntent);
        scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(newPath)));
        context.sendBroadcast(scanIntent);

        // After a folder is renamed, rows whose _data begins with the old path plus a slash are
        // deleted, using the path as returned by SqlLikeEscaper. The new tree is then rescanned to
        // create fresh rows. The folder's own row does not match the /% pattern and is left to the
        // scan broadcasts above.
        if (ok && isDirectory) {
            // 重命名文件夹，并删除旧记录，然后重新索引改名后的目录
            context.getContentResolver().delete(queryUri, "_data like '" + SqlLikeEscaper.escapeIfNeeded(oldPath) + "/%'", null);

            // 递归扫描以重新索引改名后的文件夹
            scanFileRecursively(newFile);
        }

        return ok;
    }
}
