/*
 * Lists, counts, thumbnails, renames and deletes the items of one media category (pictures, audio,
 * video or others) by querying the Android MediaStore through a single content URI chosen in the
 * constructor. The paged getItemList variants build an SQL selection from the category and stored
 * preferences. They add the sort and paging for the API level and turn each row into a FileInfo
 * whose file still exists on disk. DataTask runs a similar query off the main thread, and for
 * pictures with no folder given it groups rows into folder entries. That folder scan fills the
 * shared bucketIdByDir map, which getDirThumbnail, bucket-filtered DataTask runs and folder
 * deletion later read, so a folder must be listed before those calls can find its bucket. Rename
 * and delete change both the file on disk and its media row, with a separate route for files
 * inside the safe-box folder.
 */
package com.syteza.filemanager.storageimpl;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.safeBox.business.SafeBoxOperate;
import com.lenovo.leos.cloud.lcp.safeBox.data.db.SafeBoxDbManager;
import com.lenovo.leos.cloud.lcp.safeBox.data.entry.SecretFileInfo;
import com.lenovo.leos.cloud.lcp.safeBox.utils.SafeBoxFileUtil;
import com.syteza.filemanager.R;
import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.absstorage.StorageException;
import com.syteza.filemanager.resources.LsfWrapper;
import com.syteza.filemanager.mirror.utils.AndroidDataAccess;
import com.syteza.filemanager.safecenter.LesafeState;
import com.syteza.filemanager.sort.Sort;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.FileUtils;
import com.syteza.filemanager.utils.SortHelper;
import com.syteza.filemanager.utils.TaskThreadPool;
import com.syteza.filemanager.utils.ThumbUtils;

import com.syteza.filemanager.safecenter.SafeCenterUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports itself as a CATEGORY storage with no root path; the category comes from the Name passed
 * to the constructor, and everything else depends on the content URI derived from it.
 */
public class MediaStorage implements IStorage {
    /**
     * Localized label resolved once when the class loads, through the global context.
     * fillItemsFromCursor assigns it to rows with no bucket name, and the bucket-name getItemList
     * turns it back into a "bucket_display_name is null" filter, so the label round-trips between
     * list and query.
     */
    private static final String UNKNOWN_BUCKET_NAME = ContextUtil.getContext().getString(R.string.unknown);
    /**
     * Set once in the constructor to "_data not null"; every query in this class starts from it
     * and appends further " and ..." clauses, so each added clause must begin with " and".
     */
    private final String baseSelection;
    /**
     * Maps a folder path, stored without a trailing slash, to its MediaStore bucket_id. It is
     * static and synchronized so every instance and the DataTask worker thread share it;
     * collectDirsFromCursor is the only writer here, while getDirThumbnail, DataTask and
     * deleteEntry read it.
     */
    private static final Map<String, String> bucketIdByDir = Collections.synchronizedMap(new HashMap<String, String>());
    public static Map<String, ArrayList<FileInfo>> itemsByDir = Collections.synchronizedMap(new HashMap<String, ArrayList<FileInfo>>());
    /**
     * Table used by every query, update and delete in this class; fixed per instance by the
     * storage name.
     */
    private Uri contentUri;
    private Name storageName;
    private Context context;
    private TaskThreadPool fileHelper = null;
    /**
     * Most recent background load; getItemListInThread cancels it before starting a new one, so at
     * most one task per instance is meant to deliver results.
     */
    private DataTask dataTask = null;

    public MediaStorage(Context context, Name name) {
        // The Files URI is only a starting value: every branch below replaces it.
        this.contentUri = MediaStore.Files.getContentUri("external");
        this.fileHelper = null;
        this.dataTask = null;
        AppLogger.info("MVPStorage", "MVPStorage :: context = " + context + ", name = " + name);
        this.context = context.getApplicationContext();
        this.storageName = name;
        if (this.storageName.ordinal() == Name.PIC.ordinal()) {
            this.contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (this.storageName.ordinal() == Name.AUDIO.ordinal()) {
            this.contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else if (this.storageName.ordinal() == Name.VIDEO.ordinal()) {
            this.contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            // Any other name, APK included, ends up querying the audio table.
            this.contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }
        this.baseSelection = "_data not null";

    }

    /**
     * Fallback free-space figure from StatFs on the primary external storage root; any failure
     * while constructing StatFs is printed and reported as 0 bytes.
     */
    private long getExternalAvailableBytes() {
        StatFs stat;
        try {
            stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return stat.getAvailableBytes();
    }

    /**
     * Same fallback as getExternalAvailableBytes but for total size; a StatFs failure gives 0.
     */
    private long getExternalTotalBytes() {
        StatFs stat;
        try {
            stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        return stat.getTotalBytes();
    }

    @Override
    public long getFreeCapacityByByte() {
        try {
            return IStorage.getExternalVolumeBytes(this.context, false);
        } catch (Exception e) {
            return getExternalAvailableBytes();
        }
    }

    @Override
    public long getTotalCapacityByByte() {
        // Same two-step lookup as getFreeCapacityByByte, for the total size.
        try {
            return IStorage.getExternalVolumeBytes(this.context, true);
        } catch (Exception e) {
            return getExternalTotalBytes();
        }
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public String getRootPath() {
        return null;
    }

    @Override
    public Type getStorageType() {
        return Type.CATEGORY;
    }

    @Override
    public Name getStorageName() {
        return this.storageName;
    }

    @Override
    @SuppressLint("Range")
    public long getItemCount() {
        // Counts rows one by one instead of using cursor.getCount(), because each _data path has
        // to be checked on disk; the cost grows with the number of media rows.
        long count = 0;
        // The selection is baseSelection plus a clause that drops any path containing "/.", so a
        // file such as /sdcard/.thumbs/a.jpg or /sdcard/DCIM/.a.jpg is not counted.
        StringBuilder where = new StringBuilder();
        Uri uri = this.contentUri;
        String[] projection = new String[]{"date_modified", "_data", "_size", "_display_name"};
        where.append(this.baseSelection);
        where.append(" and (_data not like '%/.%') ");
        AppLogger.debug("MVPStorage", "getItemCount :: " + this.storageName + " where = " + where.toString());
        Cursor cursor = null;
        try {
            cursor = this.context.getContentResolver().query(uri, projection, where.toString(), null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(cursor.getColumnIndex("_data"));
                    // Only rows whose file still exists count, and preview-cache paths are left
                    // out. Any query failure yields the count gathered so far, 0 at worst.
                    if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                        AppLogger.info("MVPStorage", "getItemCount path : " + path + "  disappeared ");
                    } else if (!path.contains(com.syteza.filemanager.mirror.utils.FileUtils.getPreviewCacheDir())) {
                        count++;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            AppLogger.error("MVPStorage", "getItemCount " + e);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        AppLogger.debug("MVPStorage", "getItemCount ::  " + this.storageName + " count = " + count);
        return count;
    }

    @Override
    public Drawable getItemThumb(String itemPath) {
        AppLogger.info("MVPStorage", "getItemThumb :: itemPath = " + itemPath);
        if (this.storageName.ordinal() == Name.PIC.ordinal()) {
            File item = new File(itemPath);
            if (item.isDirectory()) {
                return getDirThumbnail(itemPath);
            }
            return ThumbUtils.loadImageDrawable(this.context, itemPath);
        } else if (this.storageName.ordinal() == Name.AUDIO.ordinal()) {
            return ThumbUtils.getMusicAlbumArt(this.context, itemPath);
        } else {
            if (this.storageName.ordinal() == Name.VIDEO.ordinal()) {
                return ThumbUtils.getVideoThumbnail(this.context, itemPath, 160, 160);
            }
            if (this.storageName.ordinal() == Name.APK.ordinal()) {
                return ThumbUtils.getApkIcon(this.context, itemPath);
            }
            return null;
        }
    }

    /**
     * Uses the newest picture of a folder as its icon. The trailing slash is trimmed first because
     * bucketIdByDir keys are stored without it. The lookup turns the folder path into a bucket_id,
     * the query sorts that bucket by date_modified desc, and the first row's path is thumbnailed.
     * If the folder was never listed, the lookup gives null and the selection becomes bucket_id =
     * 'null', so the result is null; query errors are printed and also give null.
     */
    private Drawable getDirThumbnail(String dirPath) {
        String bucketId;
        String path;
        if (dirPath.endsWith(File.separator)) {
            dirPath = dirPath.substring(0, dirPath.length() - 1);
        }
        Uri uri = this.contentUri;
        String[] projection = new String[]{"_data"};
        bucketId = bucketIdByDir.get(dirPath);
        StringBuilder where = new StringBuilder();
        where.append(this.baseSelection);
        where.append(" and (");
        where.append("bucket_id");
        where.append(" = '");
        where.append(bucketId);
        where.append("') ");
        String sortOrder = "date_modified desc";
        Drawable path2 = null;
        Cursor cur = null;
        try {
            cur = this.context.getContentResolver().query(uri, projection, where.toString(), null, sortOrder);
            if (cur != null && cur.moveToFirst()) {
                path = cur.getString(0);
                AppLogger.debug("MVPStorage", "getDrawableForDir :: --dirPath is " + dirPath);
                AppLogger.debug("MVPStorage", "getDrawableForDir :: --path is " + path);
                path2 = ThumbUtils.getImageThumbnail(this.context, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        AppLogger.debug("MVPStorage", "getDrawableForDir :: --currentIcon is " + path2);
        return path2;
    }

    @Override
    public void getQuickEntry(Context context, AppFileCallback onAppFileCallback, int maxCount) {
    }

    @Override
    public List<FileInfo> getItemList(String path, Sort.SortType sortType, Sort.OrderType orderType, long offset, int limit) {
        AppLogger.info("MVPStorage", "getItemList :: onPreExecute");
        ArrayList<FileInfo> resultItems = new ArrayList<FileInfo>();
        // Preferences are read on the calling thread at each call, so a changed setting applies to
        // the next query.
        SharedPreferences setting = this.context.getSharedPreferences("Perference.Setting", Context.MODE_PRIVATE);
        boolean showCached = setting.getBoolean("Perference.Setting.ShowCached", false);
        boolean showSmallPics = setting.getBoolean("showSmallPics", false);
        AppLogger.info("MVPStorage", "getItemList :: doInBackground ::");
        double tStart = (double) System.currentTimeMillis();
        StringBuilder where = new StringBuilder();
        Uri uri = this.contentUri;
        String[] projection = new String[]{"_id", "bucket_id", "_data", "date_modified", "_display_name", "_size", "width", "height", "mime_type", "bucket_display_name","duration"};
        where.append(this.baseSelection);
        boolean isVideoItemList = false;
        if (this.storageName.ordinal() == Name.PIC.ordinal()) {
            AppLogger.info("MVPStorage", "getItemList :: doInBackground :: PIC");
            if (path == null) {
                AppLogger.debug("MVPStorage", "getItemList :: doInBackground :: PIC => mPath is null");
                StringBuilder condition = new StringBuilder();
                condition.append(this.baseSelection);
                if (!showSmallPics) {
                    condition.append(" and (_size > 30*1024) ");
                }
                if (showCached){
                    condition.append(" and (_data not like '%/.%' or _display_name not null) ");
                }else {
                    condition.append(" and _display_name not null ");
                    condition.append(" and _data not like '%/.%'");
                }
                AppLogger.debug("MVPStorage", "getItemList :: doInBackground :: PIC condition = " + condition);
            } else {
                AppLogger.debug("MVPStorage", "getItemList :: doInBackground :: PIC => mPath is not null");
                where.append(" and ( ");
                where.append("bucket_display_name");
                where.append(" = '");
                // quotes inside the bucket name are doubled so they stay inside the SQL literal
                where.append(path.replace("'", "''"));
                where.append("')");
                // Unless showSmallPics is set, pictures of 30*1024 = 30720 bytes or less are left
                // out, e.g. a 30000-byte screenshot; SQLite evaluates the product itself.
                if (!showSmallPics) {
                    where.append(" and (_size > 30*1024) ");
                }
            }
            // The flag is set for PIC as well as VIDEO and becomes FileInfo.isVideo on every row;
            // only other categories get false.
            isVideoItemList = true;
        } else if (this.storageName.ordinal() == Name.VIDEO.ordinal()) {
            AppLogger.info("MVPStorage", "getItemList :: doInBackground :: VIDEO");
            where.append(" and (_data not like '%/.%')");
            isVideoItemList = true;
        } else {
            where.append(" and (_data not like '%/.%')");
        }
        AppLogger.debug("MVPStorage", "getItemList :: doInBackground :: where = " + where);
        String sortClause = IStorage.getSortClause(SortHelper.SortBy.Time);
        LogUtil.d("querytest","sortOrder1:"+sortClause);
        if (this.storageName.ordinal() == Name.PIC.ordinal()) {
            // Puts a bucket rank ahead of the time sort: lower(bucket_display_name) equal to
            // 'camera' gives 3, 'screenshots' gives 2, anything else 1, sorted descending. Camera
            // rows therefore come first, then Screenshots, then the rest, each group in time
            // order; matching is case-insensitive, so "Camera" and "CAMERA" both rank 3.
            sortClause = " case when lower(bucket_display_name) = 'camera' then 3 when lower(bucket_display_name) = 'screenshots' then 2 else 1 end desc ," + sortClause;
        }
        AppLogger.error("MVPStorage", "getItemList :: doInBackground :: sortOrder = " + sortClause);
        Cursor cur = null;
        try {
            Bundle queryArgs;
            LogUtil.d("querytest","where:"+where);
            LogUtil.d("querytest","sortOrder:"+sortClause);
            // From API 30 the provider takes selection, sort and paging through a Bundle of
            // ContentResolver query-arg keys; older versions receive the paging appended to the
            // sort order string instead.
            if (Build.VERSION.SDK_INT >= 30) {
                queryArgs = new Bundle();
                if (limit > 0) {
                    queryArgs.putInt("android:query-arg-limit", limit);
                    // The offset is cast to int here, so an offset above Integer.MAX_VALUE wraps;
                    // the pre-30 branch keeps the long value.
                    queryArgs.putInt("android:query-arg-offset", (int) offset);
                }
                queryArgs.putString("android:query-arg-sql-selection", where.toString());
                queryArgs.putString("android:query-arg-sql-sort-order", sortClause);
                // Sort direction 1 is the ContentResolver descending constant.
                queryArgs.putInt("android:query-arg-sort-direction", 1);

                cur = this.context.getContentResolver().query(uri, projection, queryArgs, null);
                LogUtil.d("querytest","limit:"+limit);
                LogUtil.d("querytest","queryArgs:"+queryArgs);
            } else {
                String limitString = "";
                if (limit > 0) {
                    // For example, limit 50 and offset 100 give sortClause + " Limit 50 Offset
                    // 100", which SQLite reads as the tail of the ORDER BY part of the statement.
                    limitString = " Limit " + limit + " Offset " + offset;
                }
                cur = this.context.getContentResolver().query(uri, projection, where.toString(), null, sortClause + limitString);
            }
            LogUtil.d("MVPStorage","getItemList start "+offset+" limit "+limit + " retCount "+ (cur == null ? 0 : cur.getCount()));

            // Both getItemList variants share this filler, so the existence, preview-cache and
            // ignored-name rules are the same for each.
            fillItemsFromCursor(resultItems, isVideoItemList, cur, uri);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        AppLogger.error("MVPStorage", "getItemList ::: " + this.storageName + " takes time = " + (((double) System.currentTimeMillis()) - tStart) / 1000.0d + "s");
        return resultItems;
    }

    @Override
    public List<FileInfo> getItemList(Sort.SortType sortType, Sort.OrderType orderType, long offset, int limit, String bucketName) {
        AppLogger.info("MVPStorage", "getItemList :: onPreExecute");
        ArrayList<FileInfo> resultItems = new ArrayList<FileInfo>();
        SharedPreferences setting = this.context.getSharedPreferences("Perference.Setting", Context.MODE_PRIVATE);
        boolean showCached = setting.getBoolean("Perference.Setting.ShowCached", false);
        boolean showSmallPics = setting.getBoolean("showSmallPics", false);
        AppLogger.info("MVPStorage", "getItemList :: doInBackground ::");
        double tStart = (double) System.currentTimeMillis();
        StringBuilder where = new StringBuilder();
        Uri uri = this.contentUri;
        String[] projection = new String[]{"_id", "bucket_id", "_data", "date_modified", "_display_name", "_size", "width", "height", "mime_type", "bucket_display_name","duration"};
        where.append(this.baseSelection);
        boolean isVideoItemList;
        if (this.storageName.ordinal() == Name.PIC.ordinal()) {
            AppLogger.info("MVPStorage", "getItemList :: doInBackground :: PIC");
            AppLogger.debug("MVPStorage", "getItemList :: doInBackground :: PIC => mPath is null");
            StringBuilder condition = new StringBuilder();
            condition.append(this.baseSelection);
            if (!showSmallPics) {
                condition.append(" and (_size > 30*1024) ");
            }
            if (showCached){
                condition.append(" and (_data not like '%/.%' or _display_name not null) ");
            }else {
                condition.append(" and _display_name not null ");
                condition.append(" and _data not like '%/.%'");
            }
            AppLogger.debug("MVPStorage", "getItemList :: doInBackground :: PIC condition = " + condition);
            isVideoItemList = true;
        } else if (this.storageName.ordinal() == Name.VIDEO.ordinal()) {
            AppLogger.info("MVPStorage", "getItemList :: doInBackground :: VIDEO");
            where.append(" and (_data not like '%/.%')");
            isVideoItemList = true;
        } else {
            where.append(" and (_data not like '%/.%')");
            isVideoItemList = false;
        }
        // Passing back the label that fillItemsFromCursor gave unnamed rows brings back those same
        // rows, through the null-bucket clause instead of a name match.
        if (bucketName.equals(UNKNOWN_BUCKET_NAME)) {
            where.append(" and ( ");
            where.append("bucket_display_name");
            where.append(" is null)");
        } else {
            where.append(" and ( ");
            where.append("bucket_display_name");
            where.append(" = '");
            // quotes inside the bucket name are doubled so they stay inside the SQL literal
            where.append(bucketName.replace("'", "''"));
            where.append("')");
        }
        AppLogger.debug("MVPStorage", "getItemList :: doInBackground :: where = " + where);
        String sortClause = IStorage.getSortClause(SortHelper.SortBy.Time);
        AppLogger.error("MVPStorage", "getItemList :: doInBackground :: sortOrder = " + sortClause);
        Cursor cur = null;
        try {
            // Same paging split by API level as the path-based getItemList, including the int cast
            // of the offset on API 30 and above.
            if (Build.VERSION.SDK_INT >= 30) {
                Bundle queryArgs = new Bundle();
                if (limit > 0) {
                    queryArgs.putInt("android:query-arg-limit", limit);
                    queryArgs.putInt("android:query-arg-offset", (int) offset);
                }
                queryArgs.putString("android:query-arg-sql-selection", where.toString());
                queryArgs.putString("android:query-arg-sql-sort-order", sortClause);
                queryArgs.putInt("android:query-arg-sort-direction", 1);
                cur = this.context.getContentResolver().query(uri, projection, queryArgs, null);
            } else {
                String limitString = "";
                if (limit > 0) {
                    limitString = " Limit " + limit + " Offset " + offset;
                }
                cur = this.context.getContentResolver().query(uri, projection, where.toString(), null, sortClause + limitString);
            }
            LogUtil.d("MVPStorage","getItemList start "+offset+" limit "+limit + " retCount "+ (cur == null ? 0 : cur.getCount()));

            fillItemsFromCursor(resultItems, isVideoItemList, cur, uri);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        AppLogger.error("MVPStorage", "getItemList ::: " + this.storageName + " takes time = " + (((double) System.currentTimeMillis()) - tStart) / 1000.0d + "s");
        return resultItems;
    }

    @SuppressLint({"Range"})
    private void fillItemsFromCursor(ArrayList<FileInfo> fileList, boolean isVideoItemList, Cursor cur, Uri uri) {
        AppLogger.info("MVPStorage", "getItemList :: dispatchAllQuery ::");
        if (cur != null && cur.moveToFirst()) {
            int idColumn = cur.getColumnIndex("_id");
            int pathColumn = cur.getColumnIndex("_data");
            int nameColumn = cur.getColumnIndex("_display_name");
            int imageWidthColumn = cur.getColumnIndex("width");
            int imageHeightColumn = cur.getColumnIndex("height");
            int MIME_TYPE_COLUM = cur.getColumnIndex("mime_type");
            AppLogger.debug("MVPStorage", "[------------------------------start--------------------------------------]");
            AppLogger.debug("MVPStorage", "getItemList ::mUri" + this.contentUri);
            do {
                String path = cur.getString(pathColumn);
                File itemFile = new File(path);
                // The file must still exist on disk, and paths under the preview cache folder are
                // hidden from the list.
                if (itemFile.exists() && !path.contains(com.syteza.filemanager.mirror.utils.FileUtils.getPreviewCacheDir())) {
                    long itemId = cur.getLong(idColumn);
                    String name = cur.getString(nameColumn);
                    if (TextUtils.isEmpty(name)) {
                        // An empty display name falls back to the text after the last slash, e.g.
                        // "/sdcard/DCIM/a.jpg" gives "a.jpg".
                        name = path.substring(path.lastIndexOf("/") + 1);
                    }
                    // Names that FileUtils marks as ignored are dropped after the fallback, so a
                    // row is tested by the name actually shown.
                    if (!com.syteza.filemanager.mirror.utils.FileUtils.isIgnoredFileName(name)) {
                        FileInfo fileInfo = new FileInfo();
                        fileInfo.id = itemId;
                        // Per-row content URI built from the table URI and _id, e.g. the images
                        // URI with "/42" appended for _id 42.
                        fileInfo.url = ContentUris.withAppendedId(uri, itemId);
                        fileInfo.mimeType = cur.getString(MIME_TYPE_COLUM);
                        fileInfo.fileName = name;
                        fileInfo.modifiedTimeMillis = itemFile.lastModified();
                        fileInfo.fileSize = itemFile.length();
                        fileInfo.isVideo = isVideoItemList;
                        fileInfo.videoTime = cur.getLong(cur.getColumnIndex("duration"));
                        fileInfo.filePath = path;
                        fileInfo.isDir = false;
                        fileInfo.sourceName = cur.getString(cur.getColumnIndex("bucket_display_name"));
                        if (TextUtils.isEmpty(fileInfo.sourceName)) {
                            // Rows without a bucket name are grouped under the localized unknown
                            // label, so sourceName is never empty in the list.
                            fileInfo.sourceName = UNKNOWN_BUCKET_NAME;
                        }
                        // getColumnIndex returns -1 when the projection lacks the column; width
                        // and height then keep their FileInfo defaults.
                        if (imageWidthColumn != -1) {
                            fileInfo.width = cur.getInt(imageWidthColumn);
                        }
                        if (imageHeightColumn != -1) {
                            fileInfo.height = cur.getInt(imageHeightColumn);
                        }
                        // read the real dimensions from the file when the media store has none
                        if (imageWidthColumn != -1 && imageHeightColumn != -1 && (fileInfo.width == 0 || fileInfo.height == 0)) {
                            // inJustDecodeBounds reads only the image header, so no pixel memory
                            // is allocated; if decoding fails, BitmapFactory sets both out values
                            // to -1.
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = true;
                            if (!path.equals("")) {
                                BitmapFactory.decodeFile(path, options);
                                fileInfo.width = options.outWidth;
                                fileInfo.height = options.outHeight;
                            }
                        }
                        fileList.add(fileInfo);
                    }
                }
            } while (cur.moveToNext());
            AppLogger.debug("MVPStorage", "[------------------------------done--------------------------------------]");

        }
    }

    @Override
    public void getItemListInThread(String path, Boolean allBuckets, FileInfoCallback callback, ErrorCallback errorCallback) {
        if (this.dataTask != null) {
            this.dataTask.cancel(true);
        }
        this.dataTask = new DataTask(path, allBuckets, callback);
        this.dataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Integer[]) null);
    }

    @Override
    public List<FileInfo> getItemList(String mPath, Sort.SortType sortType, Sort.OrderType orderType) {
        return getItemList(mPath, sortType, orderType, 0L, -1);
    }

    @Override
    public boolean addItem(FileInfo arg0) {
        return false;
    }

    @Override
    public void cancelMovingOption() {
    }

    /**
     * Background loader whose mode for PIC is chosen in doInBackground: a folder list when dirPath
     * is null and allBuckets is false, one folder's pictures when dirPath is set, and every
     * picture when allBuckets is true. Other categories always list files. Preferences are read in
     * onPreExecute on the main thread, rows are collected into results on the worker, and
     * onPostExecute hands them to the callback.
     */
    class DataTask extends AsyncTask<Integer, String, Integer> {
        private boolean allBuckets;
        private FileInfoCallback callback;
        private String dirPath;
        private boolean showCached;
        private boolean showHidden;
        private boolean showSmallPics;
        /**
         * Written only on the worker thread and read in onPostExecute after doInBackground has
         * returned; AsyncTask orders those two steps, so no lock is used.
         */
        private ArrayList<FileInfo> results = new ArrayList<FileInfo>();
        /**
         * Marks the first row of a folder scan so the analyze-time log line is written once per
         * task.
         */
        boolean firstDirRow = true;


        public DataTask(String dirPath, Boolean allBuckets, FileInfoCallback callback) {
            this.dirPath = dirPath;
            this.callback = callback;
            this.allBuckets = allBuckets;
        }

        /**
         * This variant keeps preview-cache paths and excluded names, and leaves sourceName (the bucket name) unset,
         * unlike the outer fillItemsFromCursor. A null _data row is skipped here instead of
         * reaching new File(null).
         */
        private void fillItemsFromCursor(boolean isVideoItemList, Cursor cur, Uri uri) {
            AppLogger.info("MVPStorage", "DataTask :: dispatchAllQuery ::");
            if (cur != null && cur.moveToFirst()) {
                int idColumn = cur.getColumnIndex("_id");
                int pathColumn = cur.getColumnIndex("_data");
                int nameColumn = cur.getColumnIndex("_display_name");
                int imageWidthColumn = cur.getColumnIndex("width");
                int imageHeightColumn = cur.getColumnIndex("height");
                int MIME_TYPE_COLUM = cur.getColumnIndex("mime_type");
                AppLogger.debug("MVPStorage", "[------------------------------start--------------------------------------]");
                AppLogger.debug("MVPStorage", "DataTask ::mUri" + MediaStorage.this.contentUri);
                do {
                    String path = cur.getString(pathColumn);
                    if (path != null) {
                        File itemFile = new File(path);
                        if (itemFile.exists()) {
                            long itemId = cur.getLong(idColumn);
                            String name = cur.getString(nameColumn);
                            if (TextUtils.isEmpty(name)) {
                                // Same file-name fallback as the outer filler, e.g.
                                // "/sdcard/Movies/v.mp4" gives "v.mp4".
                                name = path.substring(path.lastIndexOf("/") + 1, path.length());
                            }
                            FileInfo fileInfo = new FileInfo();
                            fileInfo.id = itemId;
                            fileInfo.url = ContentUris.withAppendedId(uri, itemId);
                            fileInfo.mimeType = cur.getString(MIME_TYPE_COLUM);
                            fileInfo.fileName = name;
                            fileInfo.modifiedTimeMillis = itemFile.lastModified();
                            fileInfo.fileSize = itemFile.length();
                            fileInfo.isVideo = isVideoItemList;
                            fileInfo.filePath = path;
                            fileInfo.isDir = false;
                            if (imageWidthColumn != -1) {
                                fileInfo.width = cur.getInt(imageWidthColumn);
                            }
                            if (imageHeightColumn != -1) {
                                fileInfo.height = cur.getInt(imageHeightColumn);
                            }
                            // read the real dimensions from the file when the media store has none
                            if (imageWidthColumn != -1 && imageHeightColumn != -1 && (fileInfo.width == 0 || fileInfo.height == 0)) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                if (!path.equals("")) {
                                    BitmapFactory.decodeFile(path, options);
                                    fileInfo.width = options.outWidth;
                                    fileInfo.height = options.outHeight;
                                }
                            }
                            // Rows go into the task's own results instead of a caller-supplied
                            // list.
                            this.results.add(fileInfo);
                        }
                    }
                } while (cur.moveToNext());
                AppLogger.debug("MVPStorage", "[------------------------------done--------------------------------------]");
            }
        }

        /**
         * Builds folder entries from a picture cursor in which column 1 is bucket_id and column 2
         * is _data, matching the PIC projection in doInBackground. Each row's parent folder is
         * checked with SafeCenterUtils: BLACK folders are skipped, and a failed check lets the
         * folder through. The bucket_id is recorded before the existence check, so bucket lookups
         * work even for entries not listed.
         */
        private void collectDirsFromCursor(Cursor cur) {
            AppLogger.debug("MVPStorage", "DataTask :: dispatchPicQueryCursor :: ");
            if (cur != null && cur.moveToFirst()) {
                do {
                    double t = (double) System.currentTimeMillis();
                    String dir = cur.getString(2);
                    // Strips the file name: "/sdcard/DCIM/Camera/a.jpg" gives
                    // "/sdcard/DCIM/Camera" without a trailing slash, the same form used for
                    // bucketIdByDir keys.
                    dir = dir.substring(0, dir.lastIndexOf("/"));
                    FileInfo fileInfo;
                    if (dir != null) {
                        try {
                            LesafeState status = SafeCenterUtils.getPathState(MediaStorage.this.context, dir);
                            AppLogger.debug("MVPStorage", "DataTask :: dispatchPicQueryCursor :: " + dir + " => " + status);
                            if (status == LesafeState.BLACK) {
                                // continue inside a do-while jumps to the moveToNext test, so this
                                // row is dropped and the scan goes on with the next one.
                                continue;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Later rows from the same folder write the same pair again, so the map
                        // keeps one entry per folder.
                        bucketIdByDir.put(dir, cur.getString(1));
                        fileInfo= new FileInfo();
                        fileInfo.filePath = dir;

                        File file = new File(dir);
                        if(!file.exists()){
                            AppLogger.debug("MVPStorage", "DataTask :: dispatchPicQueryCursor :: dir not exists: " + dir);
                            // A folder missing on disk keeps its mapping but gets no list entry.
                            continue;
                        }
                        if(dir.endsWith("/")){
                            dir = dir.substring(0,dir.length()-1);
                        }
                        String dirName = dir.substring(dir.lastIndexOf("/")+1,dir.length());
                        fileInfo.fileName = dirName;
                        // Folder entries take time and size from the directory itself, not from
                        // any picture inside it.
                        fileInfo.modifiedTimeMillis = file.lastModified();
                        fileInfo.fileSize = file.length();
                        fileInfo.isVideo = false;
                        fileInfo.isDir = true;
                        AppLogger.info("MVPStorage", "dispatchPicQueryCursor fileInfo.mediaType : " + fileInfo.mediaType);
                        AppLogger.info("MVPStorage", "dispatchPicQueryCursor dirName : " + dirName);
                        AppLogger.info("MVPStorage", "dispatchPicQueryCursor dirPath : " + dir);
                        this.results.add(fileInfo);
                        AppLogger.info("MVPStorage", "dispatchPicQueryCursor fileList.size : " + results.size());
                    }
                    if (this.firstDirRow) {
                        this.firstDirRow = false;
                        AppLogger.error("MVPStorage", "DataTask ::: " + MediaStorage.this.storageName + " analyze time = " + (((double) System.currentTimeMillis()) - t) / 1000.0d + "s");
                    }
                } while (cur.moveToNext());
            }
            // The cursor yields one row per picture, so the same folder appears once for each
            // picture in it. Rows are collapsed here, and mediaType becomes the number of pictures
            // per folder.
            this.results = MediaStorage.this.dedupeWithCounts(this.results);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            AppLogger.info("MVPStorage", "DataTask :: doInBackground ::");
            double t = (double) System.currentTimeMillis();
            StringBuilder where = new StringBuilder();
            String sortOrder = "date_modified desc";
            Uri uri = MediaStorage.this.contentUri;
            Cursor cur = null;
            String[] projection = new String[]{"_id", "_data", "date_modified", "_display_name", "_size", "mime_type"};
            where.append(MediaStorage.this.baseSelection);
            boolean isVideoItemList = true;
            if (MediaStorage.this.storageName.ordinal() == Name.PIC.ordinal()) {
                AppLogger.info("MVPStorage", "DataTask :: doInBackground :: PIC");
                // PIC projection adds bucket_id, width and height; bucket_id must stay at index 1
                // and _data at index 2 because collectDirsFromCursor reads them by position.
                projection = new String[]{"_id", "bucket_id", "_data", "date_modified", "_display_name", "_size", "width", "height", "mime_type"};
                if (this.dirPath != null || this.allBuckets) {
                    if (!this.allBuckets) {
                        AppLogger.debug("MVPStorage", "DataTask :: doInBackground :: PIC => mPath is not null");
                        String path = this.dirPath;
                        if (path.endsWith("/")) {
                            path = path.substring(0, path.length() - 1);
                        }
                        // A folder not seen by an earlier folder scan gives a null bucketId here,
                        // and the clause becomes bucket_id = 'null'.
                        String bucketId = MediaStorage.bucketIdByDir.get(path);
                        AppLogger.debug("MVPStorage", "DataTask :: doInBackground :: PIC => bucketId = " + bucketId);
                        where.append(" and (");
                        where.append("bucket_id");
                        where.append(" = '");
                        where.append(bucketId);
                        where.append("') ");
                    }
                    if (!this.showSmallPics) {
                        where.append(" and (_size > 30*1024) ");
                    }
                } else {
                    AppLogger.debug("MVPStorage", "DataTask :: doInBackground :: PIC => mPath is null");
                    StringBuilder condition = new StringBuilder();
                    condition.append(MediaStorage.this.baseSelection);
                    if (!this.showSmallPics) {
                        condition.append(" and (_size > 30*1024) ");
                    }
                    // showHidden alone admits dot paths and named rows, showCached alone keeps
                    // non-dot paths or named rows, and both together add no clause beyond the size
                    // filter; with neither, a row needs a display name and no dot segment.
                    if (this.showHidden || this.showCached) {
                        if (this.showHidden && !this.showCached) {
                            condition.append(" and (_data like '%/.%' or _display_name not null) ");

                        } else if (this.showCached && !this.showHidden) {
                            condition.append(" and (_data not like '%/.%' or _display_name not null) ");
                        }
                    } else {
                        condition.append(" and _display_name not null ");
                        condition.append(" and _data not like '%/.%'");
                    }
                    AppLogger.debug("MVPStorage", "DataTask :: doInBackground :: PIC condition = " + condition);
                    try {
                        cur = MediaStorage.this.context.getContentResolver().query(uri, projection, condition.toString(), null, null);
                        AppLogger.debug("MVPStorage", "DataTask ::: " + MediaStorage.this.storageName + " Cursor time = " + (((double) System.currentTimeMillis()) - t) / 1000.0d + "s");

                        collectDirsFromCursor(cur);

                        AppLogger.debug("MVPStorage", "DataTask :: dispatchPicQueryCursor ::111");
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cur != null) {
                            cur.close();
                        }
                    }
                    AppLogger.error("MVPStorage", "DataTask ::: " + MediaStorage.this.storageName + " takes total time = " + (((double) System.currentTimeMillis()) - t) / 1000.0d + "s");
                    return Integer.valueOf(0);
                }
            } else if (MediaStorage.this.storageName.ordinal() == Name.VIDEO.ordinal()) {
                AppLogger.info("MVPStorage", "DataTask :: doInBackground :: VIDEO");

            } else {
                // Categories other than PIC and VIDEO are flagged as not video.
                isVideoItemList = false;
            }
            // Every mode that reaches this point gets the dot-path filter unless showHidden is
            // set.
            if (!this.showHidden) {
                where.append(" and (_data not like '%/.%')");
            }
            AppLogger.debug("MVPStorage", "DataTask :: doInBackground :: where = " + where);
            try {
                cur = MediaStorage.this.context.getContentResolver().query(uri, projection, where.toString(), null, sortOrder);
                fillItemsFromCursor(isVideoItemList, cur, uri);
            } catch (Exception e2) {
                e2.printStackTrace();
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
            AppLogger.error("MVPStorage", "DataTask ::: " + MediaStorage.this.storageName + " takes time = " + (((double) System.currentTimeMillis()) - t) / 1000.0d + "s");
            return Integer.valueOf(0);
        }

        @Override
        protected void onPostExecute(Integer result) {
            AppLogger.debug("MVPStorage", "onPostExecute :: ");
            super.onPostExecute(result);
            // Runs on the main thread and hands over the results list itself.
            this.callback.onResult(this.results);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            AppLogger.info("MVPStorage", "DataTask :: onPreExecute");
            super.onPreExecute();
            SharedPreferences setting = MediaStorage.this.context.getSharedPreferences("Perference.Setting", Context.MODE_PRIVATE);
            this.showHidden = setting.getBoolean("Perference.Setting.ShowHidden", false);
            this.showCached = setting.getBoolean("Perference.Setting.ShowCached", false);
            this.showSmallPics = setting.getBoolean("showSmallPics", false);
        }
    }

    @Override
    public boolean renameItem(String oldPath, String newPath) throws StorageException {
        LogUtil.e("renametest111","oldPath is:"+oldPath+",safepath is:"+SafeBoxOperate.Companion.getInstance().getEncodePath());
        if(LsfWrapper.isLoggedIn() && oldPath.startsWith(SafeBoxOperate.Companion.getInstance().getEncodePath()) ){// 重命名保险箱中的文件
            File file = new File(oldPath);
            if(file.isDirectory()){// 保险文件夹，支持修改
                //修改文件夹需要遍历他下面的文件,执行重命名操作
                //同时在数据库中修对应的字段
                File newFile = new File(newPath);
                // The disk rename comes first and records change only when it succeeds, so a
                // failed rename leaves disk and database as they were.
                boolean success = file.renameTo(newFile);
                if(success){
                   List<SecretFileInfo> list =SafeBoxDbManager.Companion.getInstance().getSecretFileDao().getFilesByPath(oldPath,true);
                    for (SecretFileInfo secretFileInfo : list) {
                        // Only the folder's own record gets the new name; records below it keep
                        // their names and change only their path.
                        if(secretFileInfo.getSFilePath().equals(oldPath)){
                            secretFileInfo.setFileName(newFile.getName());
                            secretFileInfo.setSFileName(newFile.getName());
                        }
                        // String.replace rewrites every occurrence of oldPath in the stored path,
                        // e.g. renaming "/box/a" to "/box/b" turns "/box/a/x.jpg" into
                        // "/box/b/x.jpg".
                        String newFilePath = secretFileInfo.getSFilePath()
                                .replace(oldPath,newPath);
                        secretFileInfo.setModifiedTimeMillis(System.currentTimeMillis());
                        secretFileInfo.setSFilePath(newFilePath);
                    }
                    SafeBoxDbManager.Companion.getInstance().getSecretFileDao().update(list);
                }
                return success;
            }else {
                //文件修改需要更新db数据库相关字段
                String newPath_1 = newPath.substring(0,newPath.lastIndexOf("/"));
                // newPath "/box/dir/photo.jpg" gives the parent "/box/dir" and the name
                // "photo.jpg"; the plain name goes to the database while the file on disk takes
                // the encoded name from encodeName.
                String newName =  newPath.substring(newPath.lastIndexOf("/")+1,
                        newPath.length());
                String sName = SafeBoxFileUtil.Companion.encodeName(newName);
                String newSFilePath = newPath_1+File.separator+sName;
                File newFile = new File(newSFilePath);
                boolean success = file.renameTo(newFile);
                if(success){
                    // The record is found by the old stored path and written back with the new
                    // encoded path, plain name, encoded name and current time.
                    SecretFileInfo secretFileInfo =   SafeBoxDbManager.Companion.getInstance().getSecretFileDao().getFileByPath(oldPath,true);
                    secretFileInfo.setSFilePath(newSFilePath);
                    secretFileInfo.setFileName(newName);
                    secretFileInfo.setModifiedTimeMillis(System.currentTimeMillis());
                    secretFileInfo.setSFileName(sName);
                    SafeBoxDbManager.Companion.getInstance().getSecretFileDao().update(secretFileInfo);
                }
                return success;
            }
        }else{

            // Chosen by newPath alone; AndroidDataAccess receives only the new last segment, see
            // renameInAndroidData.
            if(AndroidDataAccess.isAndroidDataPath(newPath)){
                return renameInAndroidData(oldPath,newPath);
            }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && IStorage.moveFileWithMediaStore(context,oldPath,newPath) ) {
                return true;
            }else{
                if (oldPath != null && newPath != null) {
                    File old = new File(oldPath);
                    if(!old.exists()){
                        return false;
                    }
                    File newFile = new File(newPath);
                    // After a successful rename, the row whose _data equals oldPath gets the new
                    // path, display name and title, and a scan broadcast for the new file follows.
                    // If no row matches, the rename stays and true is still returned. An exception
                    // from the query or update propagates, with the file already renamed.
                    if (old.renameTo(newFile)) {

                        String[] selectionArgs= null;
                        String selection;
                        String[] projection;
                        Uri uri = null;
                        Cursor cur = null;
                        try {
                            projection = new String[]{"_id"};
                            selection = "_data=?";
                            selectionArgs = new String[]{oldPath};
                            uri = contentUri;
                            cur = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
                            if (cur != null) {
                                if (cur.moveToFirst()) {
                                    long id = cur.getLong(cur.getColumnIndex("_id"));
                                    ContentValues values = new ContentValues();
                                    values.put("_data", newPath);
                                    values.put("_display_name", newFile.getName());
                                    values.put("title", FileUtils.getTitle(newFile));
                                    context.getContentResolver().update(uri, values, "_id=?", new String[]{String.valueOf(id)});
                                    Intent scanner = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                                    scanner.setData(Uri.fromFile(newFile));
                                    context.sendBroadcast(scanner);
                                }

                            }
                        } finally {
                            if (cur != null) {
                                cur.close();
                            }
                        }

                        return true;
                    }
                }
                return false;
            }
        }
    }

    /**
     * Removes a file or folder from disk and its rows from the media table, and returns the disk
     * result, not the row count. A missing path returns false and changes nothing. A folder's rows
     * are removed by the bucket_id stored for it, then its contents are deleted with
     * FileUtils.deleteDir. A single file is deleted from disk first, then its row by exact _data.
     */
    public boolean deleteEntry(String path, boolean permanent) {
        int resultVideo;
        boolean result;
        File file = new File(path);
        String selection = null;
        String[] selectionArgs = null;
        if (!file.exists()) {
            return false;
        }
        String where = "(" + "bucket_id" + ")";
        if (file.isDirectory()) {
            if (path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            StringBuilder append = new StringBuilder().append(where).append(" = '");
            // An unlisted folder has no mapping, so the selection becomes bucket_id = 'null'.
            append.append(MediaStorage.bucketIdByDir.get(path));
            selection = append.append("' ").toString();
            selectionArgs = null;
            resultVideo = this.context.getContentResolver().delete(this.contentUri, selection, selectionArgs);
            result = FileUtils.deleteDir(file);
        } else {
            result = file.delete();
            selection = "_data=?";
            selectionArgs = new String[]{path};
            resultVideo = this.context.getContentResolver().delete(this.contentUri, selection, selectionArgs);
        }
        AppLogger.debug("MVPStorage", "deleteItem :: delete result " + resultVideo);
        AppLogger.debug("MVPStorage", "deleteItem :: delete result2 " + result);
        // For AUDIO only, a scan broadcast for the path follows so the media scanner notices the
        // removal.
        if (getStorageName() == Name.AUDIO) {
            this.context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(path))));
        }
        return result;
    }

    private boolean renameInAndroidData(String oldPath, String newPath) {
        // Uri.parse on a plain file path yields its last segment, e.g.
        // "/sdcard/Android/data/pkg/b.txt" gives "b.txt"; only that name part of newPath reaches
        // AndroidDataAccess.renamePath.
        Uri uri = Uri.parse(newPath);
        String lastPathSegment = uri.getLastPathSegment();
        boolean result = AndroidDataAccess.renamePath(context,oldPath,lastPathSegment);
        return result;
    }


    /**
     * 根据类型去重,并统计总数
     */
    protected ArrayList<FileInfo> dedupeWithCounts(List<FileInfo> items) {
        // The first pass keeps the first of each group of items equal under FileInfo.equals, in
        // input order. The second pass counts matches across the full input and stores each count
        // in mediaType. For example, [A, B, A] gives [A, B] with counts 2 and 1. Both passes
        // compare pairs, so the cost grows with input size times the number of distinct items. The
        // kept objects are the input's own, so their mediaType field is overwritten.
        ArrayList<FileInfo> results = new ArrayList<FileInfo>();
        for (int i = 0; i < items.size(); i++) {
            if (!results.contains(items.get(i))) {
                results.add(items.get(i));
            }
        }

        //get the counts of each type
        for (int i = 0; i < results.size(); i++) {
            int count = 0;
            FileInfo file = results.get(i);
            for (int j = 0; j < items.size(); j++) {
                if(file.equals(items.get(j))){
                    count++;
                }
            }
            results.get(i).mediaType = count;
        }
        return results;
    }
}
