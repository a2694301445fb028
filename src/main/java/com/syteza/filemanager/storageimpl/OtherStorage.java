/*
 * Lists the files of one category (documents, archives, or APK packages by default) from the
 * MediaStore external Files table, choosing rows by the file extension at the end of the _data
 * path. The constructor builds the category's SQL selection once; the async DataTask, the paged
 * synchronous getItemList and getItemCount each add a hidden-path filter, run the query, and skip
 * rows whose file no longer exists on disk. Capacity figures come from an IStorage helper, with
 * StatFs on the primary external directory as the fallback. Renames try a MediaStore move on
 * Android 11+ before falling back to File.renameTo and rewriting the media row.
 */
package com.syteza.filemanager.storageimpl;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.absstorage.StorageException;
import com.syteza.filemanager.mirror.utils.FileUtils;
import com.syteza.filemanager.sort.Sort;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.ExternalStorageUtil;
import com.syteza.filemanager.utils.SortHelper;
import com.syteza.filemanager.utils.ThumbUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Category storage: it has no root directory, and items come only from MediaStore queries.
 */
public class OtherStorage implements IStorage {

    /**
     * Holds the last result of isAvailable, which refreshes it on every call.
     */
    private boolean available = false;
    private Context context;
    private Name storageName;
    /**
     * Fixed for the object's lifetime; each query method copies it into a fresh builder before
     * adding its own clauses.
     */
    private final String selection;
    private ContentResolver resolver;

	public OtherStorage(Context context, Name name) {
		AppLogger.info("OtherStorage","OtherStorage :: context = " +context + ", name = "+ name);
		this.context = context.getApplicationContext();
		this.storageName = name;
		resolver = this.context.getContentResolver();

		// APK files are the default selection for any name other than DOC and ZIP
		String addition = "(((lower(substr(_data, -4)) = '.apk' and substr(_data, -5, 1) != '/')  ) or "
				+ "((lower(substr(_data, -6)) = '.apk.1' and substr(_data, -7, 1) != '/') ))";
		// Each pattern matches on the lowercased path suffix and requires that the character
		// before the extension is not '/'. For example, "/sdcard/Report.PDF" matches '.pdf', but a
		// file named just ".pdf" is rejected because the character before it is '/'.
		if (storageName.ordinal() == Name.DOC.ordinal()) {
			addition = " ((lower(substr(_data, -4)) in ('.dot', '.pdf', '.csv','.xla','.xlc','.xlm','.xlt','.xlw', '.doc', '.ppt','.pot','.pps','.vdx','.vsd','.vss','.vst','.vsw','.vsx','.vtx', '.xls') and substr(_data, -5, 1) != '/')  "
					+ "or (lower(substr(_data, -5)) in ('.epub', '.html', '.docx', '.pptx', '.xlsx') and substr(_data, -6, 1) != '/')  "
					+ "or (lower(substr(_data, -3)) = '.rp' and substr(_data, -4, 1) != '/')) ";
		} else if (storageName.ordinal() == Name.ZIP.ordinal()) {
			addition = " ((lower(substr(_data, -4)) in ('.zip', '.rar') and substr(_data, -5, 1) != '/')  "
					+ "or (lower(substr(_data, -3)) = '.7z' and substr(_data, -4, 1) != '/') ) ";
		}

		// Every category's pattern is wrapped in parentheses, so this AND applies to the whole OR
		// group. Rows whose format equals 12289 are excluded.
		selection = addition + " and (format != 12289) ";
	}

	/**
	 * Wraps the caller's selection in parentheses and ORs it with the document, APK and archive
	 * patterns. The format filter is then ANDed onto the whole group, so it applies to the
	 * caller's rows too.
	 */
	public static String extendSelection(String selection) {
		final String sql = " ( " + selection
					      + " or  ((lower(substr(_data, -4)) in ('.dot', '.pdf', '.csv','.xla','.xlc','.xlm','.xlt','.xlw', '.doc', '.ppt','.pot','.pps','.vdx','.vsd','.vss','.vst','.vsw','.vsx','.vtx', '.xls') and substr(_data, -5, 1) != '/')  "
							+ "or (lower(substr(_data, -5)) in ('.epub', '.html', '.docx', '.pptx', '.xlsx') and substr(_data, -6, 1) != '/')  "
							+ "or (lower(substr(_data, -3)) = '.rp' and substr(_data, -4, 1) != '/'))  "
                            + "or ((lower(substr(_data, -4)) = '.apk' and substr(_data, -5, 1) != '/')  ) or "
        	                + "((lower(substr(_data, -6)) = '.apk.1' and substr(_data, -7, 1) != '/') ) or "
        	                + " ((lower(substr(_data, -4)) in ('.zip', '.rar') and substr(_data, -5, 1) != '/')  "
        	                + "or (lower(substr(_data, -3)) = '.7z' and substr(_data, -4, 1) != '/') )  "
        	                + ") and (format != 12289) ";

		return sql;
	}

    /**
     * Holds the most recent background listing, so a new request can cancel the previous one.
     */
    private DataTask dataTask = null;

	@Override
	public void getItemListInThread(String rootPath, Boolean showHide, FileInfoCallback callback, ErrorCallback errorCallback) {
	    // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so the older request's
	    // callback never receives a stale list.
	    if (dataTask != null) {
	        dataTask.cancel(true);
        }
	    dataTask = new DataTask(rootPath, callback);
	    // The thread-pool executor lets this query run alongside other AsyncTasks instead of
	    // waiting on the serial executor. The task reads no params.
	    dataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
	}

    /**
     * Builds the item list on a worker thread and hands it to the callback on the main thread.
     * rootPath plays no part in the query.
     */
    class DataTask extends AsyncTask<Integer, String, Integer> {
	    private IStorage.FileInfoCallback callback;
	    private ArrayList<FileInfo> items = new ArrayList<FileInfo>();
	    public DataTask(String rootPath, FileInfoCallback callback) {
            this.callback = callback;
        }
        @Override
        protected Integer doInBackground(Integer... params) {
            AppLogger.debug("OtherStorage","DataTask");
            AppLogger.error("time3","DataTask :: doInBackground ::");

            String[] projection= {
                    MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.TITLE,
                    MediaStore.Files.FileColumns.DATA,
                    MediaStore.Files.FileColumns.DATE_MODIFIED,
                    MediaStore.Files.FileColumns.SIZE,
                    MediaStore.Files.FileColumns.MIME_TYPE
            };

            Cursor cursor = null;
            StringBuilder where = new StringBuilder();
            Uri list = MediaStore.Files.getContentUri("external");
            where.append(selection);

            // APK rows are marked through FileInfo.flagged; rows in the other categories get
            // false.
            boolean isApk = storageName.ordinal() == Name.APK.ordinal() ? true : false;

            // Hidden paths are filtered only while the ShowHidden preference is off. The pattern
            // '%/.%' drops any path that has a component starting with a dot, such as
            // /sdcard/.cache/a.zip.
            if(!isShowHidden()) {
                where.append(' ').append("and (_data not like '%/.%') ");
            }
            AppLogger.debug("OtherStorage","DataTask :: " + storageName + " where = " + where.toString());
            AppLogger.error("time3","DataTask :: " + storageName + " where = " + where.toString());
            try{
                cursor = resolver.query(list, projection, where.toString(), null, null);
                if (cursor != null &&  cursor.moveToFirst()) {
                    int _id_Cursor = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
                    int data_Cursor = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                    AppLogger.error("time3","DataTask :: ===");
                    do {
                        String filePath = cursor.getString(data_Cursor);
                        File file = new File(filePath);
                        // MediaStore can keep rows for files that were deleted; these are skipped
                        // instead of being shown.
                        if (!file.exists()) {
                            continue;
                        }

                        int _id = cursor.getInt(_id_Cursor);
                        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                        // This check fires only when the first character is the name's only dot.
                        // For example, ".a.pdf" has its last dot at index 2 and is kept.
                        if(fileName.lastIndexOf(".") == 0){
                            // Skip hidden files whose name starts with a dot
                            continue;
                        }
                        FileInfo fileInfo = new FileInfo();
                        fileInfo.id = _id;
                        fileInfo.url = ContentUris.withAppendedId(list, _id);
                        fileInfo.mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
                        fileInfo.isDir =  false;
                        fileInfo.isHidden =  false;

                        fileInfo.fileName = fileName;
                        fileInfo.filePath = filePath;
                        // Size and modification time are read from the file itself rather than
                        // from the cursor's SIZE and DATE_MODIFIED columns.
                        fileInfo.fileSize = file.length();
                        fileInfo.modifiedTimeMillis = file.lastModified();
                        fileInfo.flagged = isApk;
                        AppLogger.debug("OtherStorage","DataTask :: " + " " + storageName + " fileName = " + fileName);
                        items.add(fileInfo);
                    } while (cursor.moveToNext());
                    AppLogger.error("time3","DataTask :: ===1111");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return 0;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Runs on the main thread, so the callback may touch UI. It gets the list even when it
            // is empty.
            callback.onResult(items);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

	/**
	 * Counts rows whose path is non-empty and still exists. Hidden paths are always excluded here,
	 * whatever the preference. The dot-name, preview-cache and ignored-name checks that
	 * getItemList applies are not repeated, so the two can disagree.
	 */
	@Override
	@SuppressLint("Range")
	public long getItemCount() {
		long num = 0;
		Uri list = MediaStore.Files.getContentUri("external");
		StringBuilder where = new StringBuilder();
		where.append(selection);

		where.append(" and (_data not like '%/.%') ");

        String[] projection = {
                MediaStore.Video.VideoColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
        };

		Cursor cursor = null;
		try {
			cursor = resolver.query(list, projection, where.toString(),
					null, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Files.FileColumns.DATA));
					AppLogger.info("OtherStorage","getItemCount path : " + path);
					if (!TextUtils.isEmpty(path) && new File(path).exists()) {
						num++;
					} else {
						AppLogger.info("OtherStorage","getItemCount path : " + path + "  disappeared ");
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
        AppLogger.debug("OtherStorage","getItemCount ::  " + storageName + " count = " + num);
		return num;
	}

	@Override
	public long getFreeCapacityByByte() {
		try {
			// The free query asks the same helper as the total one for the free bytes. StatFs is
			// used only as a fallback when the helper fails.
			return IStorage.getExternalVolumeBytes(context, false);
		} catch (Exception e) {
			// Any failure in the helper falls back to a StatFs reading, which itself yields 0 if
			// StatFs cannot be built.
			return getExternalAvailableBytes();
		}
	}

	@Override
	public long getTotalCapacityByByte() {
		try {
			return IStorage.getExternalVolumeBytes(context, true);
		} catch (Exception e) {
			return getExternalTotalBytes();
		}
	}

	/**
	 * Measures the volume behind Environment.getExternalStorageDirectory(). It returns 0 when
	 * StatFs construction throws.
	 */
	private long getExternalAvailableBytes() {
		StatFs mStatFs = null;
		try {
			mStatFs = new StatFs(Environment.getExternalStorageDirectory()
					.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
			return 0L;
		}
		return mStatFs.getAvailableBytes();
	}

    private long getExternalTotalBytes() {
        StatFs mStatFs = null;
        try {
            mStatFs = new StatFs(Environment.getExternalStorageDirectory()
                    .getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
        return mStatFs.getTotalBytes();
    }

	@Override
	public String getRootPath() {
		// Returns null: a category storage has no directory root.
		return null;
	}

	@Override
    public List<FileInfo> getItemList(String parent, Sort.SortType sortType, Sort.OrderType order) {
		// A limit of -1 means no paging, because paging is applied only when limit > 0.
		return getItemList(parent, sortType, order, 0, -1);
	}

	@Override
    public List<FileInfo> getItemList(String rootPath, Sort.SortType sortType, Sort.OrderType order,
			long offset, int limit) {
		ArrayList<FileInfo> list = new ArrayList<FileInfo>();
		
        AppLogger.debug("OtherStorage","getItemList DataTask");
        AppLogger.error("time3","getItemList :: doInBackground ::");

		String[] projection= {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.TITLE,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.MIME_TYPE
        };
		
		Cursor cursor = null;
		StringBuilder where = new StringBuilder();
		int _id_Cursor;
		int data_Cursor;
		int _id;
		Uri queryUris = MediaStore.Files.getContentUri("external");
		where.append(selection);

		boolean isApk = storageName.ordinal() == Name.APK.ordinal() ? true : false;
		where.append(' ').append("and (_data not like '%/.%') ");
        AppLogger.debug("OtherStorage","getItemList :: " + storageName + " where = " + where.toString());
        AppLogger.error("time3","getItemList :: " + storageName + " where = " + where.toString());

		final String sort = IStorage.getSortClause(SortHelper.SortBy.Time);

		try {
            // On Android 11+, limit and offset travel as separate query-args keys instead of being
            // appended to the sort string. The offset is cast to int.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Bundle queryArgs = new Bundle();
                if (limit > 0) {
                    queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, limit);
                    queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, (int) offset);
                }

                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, where.toString());
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sort);
                // The value 1 matches ContentResolver.QUERY_SORT_DIRECTION_DESCENDING.
                queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, 1);

                cursor = context.getContentResolver().query(queryUris, projection, queryArgs, (CancellationSignal) null);
            } else {
                // For example, limit 50 and offset 100 give " Limit 50 Offset 100", which is
                // appended after the sort clause.
                String limitClause = limit > 0 ? " Limit " + limit + " Offset " + offset : "";
                cursor = resolver.query(queryUris, projection, where.toString(), null, sort + limitClause);
            }

			if (cursor != null && cursor.moveToFirst()) {
				_id_Cursor = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
				data_Cursor =  cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);

                AppLogger.error("time3","DataTask :: ===");
                do {
	                String path = cursor.getString(data_Cursor);
	                File file = new File(path);

	                if (!file.exists()) {
		                continue;
	                }

	                // Skips files stored under the app's preview cache directory.
	                if (path.contains(FileUtils.getPreviewCacheRoot())){
	                	continue;
	                }

	                _id = cursor.getInt(_id_Cursor);
	                String name = path.substring(path.lastIndexOf("/") + 1);

					if(name.lastIndexOf(".") == 0){
						// Skip hidden files whose name starts with a dot
						continue;
					}

					if (FileUtils.isIgnoredFileName(name)) {
						continue;
					}

		            FileInfo info = new FileInfo();
					info.id = _id;
					info.url = ContentUris.withAppendedId(queryUris, _id);

					info.mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
					info.isDir = false;
					info.isHidden = false;

		            info.fileName = name;
		            info.filePath = path;
		            info.fileSize = file.length();
		            info.modifiedTimeMillis = file.lastModified();
		            info.flagged = isApk;
		            // Records which category produced the item, using the enum constant name.
		            info.sourceName = storageName.name();
                    AppLogger.debug("OtherStorage","getItemList ::  " + storageName + " fileName = " + name);
		            list.add(info);

	            } while (cursor.moveToNext());
                AppLogger.error("time3","getItemList :: ===1111");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	@Override
    public boolean addItem(FileInfo item) {
		return false;
	}

	/**
	 * On Android 11+ a MediaStore move is tried first; if it fails, or on older versions, the
	 * method falls back to a File rename plus a manual media-row update.
	 */
	@Override
	public boolean renameItem(String oldFilePath, String newFilePath)
			throws StorageException{
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
			if (IStorage.moveFileWithMediaStore(this.context, oldFilePath, newFilePath)){
				return true;
			}
		}

		Uri baseUri = MediaStore.Files.getContentUri("external");
		
		if (oldFilePath == null || newFilePath == null){
			return false;
		}
		boolean ret = false;
		File file = new File(oldFilePath);
		if (file.exists()){
			try{
				// renameTo reports failure by returning false. Any exception it throws leaves ret
				// false.
				ret = file.renameTo(new File(newFilePath));
			}catch (Exception e){
				e.printStackTrace();
			}

			// The old row is replaced by a new row that holds only the new path, and the scan
			// broadcast then asks the media scanner to fill in the new file's details.
			if (ret){
				//删除数据库
				resolver.delete(baseUri, MediaStore.MediaColumns.DATA + "=?", new String[]{oldFilePath});
				//更改数据库
				ContentValues values = new ContentValues();
                values.put(MediaStore.Files.FileColumns.DATA, newFilePath);
				resolver.insert(baseUri, values);
				//刷一下媒体库
				Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(newFilePath)));
				context.sendBroadcast(intent);
			}
		}else {
			ret = false;
		}

		return ret;
	}

	@Override
	public boolean isAvailable() {
		// Re-checked on every call, so the answer follows mounts and unmounts.
		available = ExternalStorageUtil.isExternalStorageMounted();
		return available;
	}

	@Override
	public void cancelMovingOption() {

	}

	@Override
	public Drawable getItemThumb(String path) {
		 // Only the APK category has thumbnails, built from the package icon. Every other category
		 // returns null.
		 if (getStorageName() != IStorage.Name.APK) {
             return null;
         }
		Drawable drawable = ThumbUtils.getApkIcon(context, path);
		
		return drawable;
	}

	@Override
	public void getQuickEntry(Context context, AppFileCallback callback, int limit) {

	}

	@Override
	public Name getStorageName() {
		return storageName;
	}
	@Override
	public Type getStorageType() {
		return Type.CATEGORY;
	}

	private boolean isShowHidden(){
		SharedPreferences sp = context.getSharedPreferences("Perference.Setting", Context.MODE_PRIVATE);
		// Defaults to false, which hides dot-paths in DataTask when the setting was never saved.
		boolean showHidden = sp.getBoolean("Perference.Setting.ShowHidden", false);
		return showHidden;
	}
}
