/*
 * Serves one media category (pictures, audio, video or other files) from the external MediaStore
 * collection that the constructor picks. It counts, lists, deletes, renames and makes thumbnails
 * for rows whose files still exist on disk. Asynchronous listing runs either as a thread-pool
 * runnable or as an AsyncTask; each one snapshots the display preferences, builds a selection on
 * top of mBaseWhere and hands a FileInfo list to the callback. A picture listing without a path
 * yields one entry per bucket and stores path-to-bucket-id pairs in the static mBucketIdMap. Later
 * directory listings, deletes and thumbnails read those pairs back, so that listing must run
 * first.
 */
package com.syteza.filemanager.storageimpl;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video;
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
import com.syteza.filemanager.lcpsdklsf4_2_x.LsfWrapper;
import com.syteza.filemanager.mirror.utils.AndroidDataAccess;
import com.syteza.filemanager.mirror.utils.FileUtils;
import com.syteza.filemanager.safecenter.LesafeState;
import com.syteza.filemanager.safecenter.SafeCenterUtils;
import com.syteza.filemanager.sort.Sort;
import com.syteza.filemanager.utils.GetFilesThreadPool;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.SortHelper;
import com.syteza.filemanager.utils.SqlUtils;
import com.syteza.filemanager.utils.ThumbUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Each instance holds one category and its collection Uri for its whole life. mDataTask and
 * mMVPGetFileRunnable each keep only the latest listing job, and starting a new job cancels the
 * previous job of the same kind.
 */
public class MVPStorage implements IStorage {
	private static final String TAG = "MVPStorage";
	private Context mContext;
	private Name mStorageName = null;
	/**
	 * Defaults to the general Files collection. The constructor always overwrites it, choosing the
	 * Images, Audio or Video collection for those names.
	 */
	private Uri mUri = MediaStore.Files.getContentUri("external");
	/**
	 * Leading clause of every selection built in this class. Later filters are appended as ' and
	 * (...)', so this must stay a complete boolean expression on its own. The constructor sets it
	 * to require a non-null _data column.
	 */
	private final String mBaseWhere;
	/**
	 * Album label read once when the class loads. dispatchAllQuery assigns it to files whose
	 * bucket display name is empty, and getItemList(sourceName) turns it back into a
	 * 'bucket_display_name is null' filter, so both places must use this same string.
	 */
	private static final String DEFAULT_CATEGOTY = ContextUtil.getContext()
			.getString(R.string.default_pic_category);
	/**
	 * Matches paths that end in a picture extension, compared in lower case, where the character
	 * before the dot is not a slash. For '/d/a.JPG', substr(-4) lowered is '.jpg' and substr(-5,1)
	 * is 'a', so it matches. For '/d/.jpg' that character is '/', so a bare extension is rejected.
	 * Four-letter extensions use offsets -5 and -6 in the same way.
	 */
	private static
    final String sPicBaseWhere = " ((lower(substr("+ 
    MediaColumns.DATA +", -4)) in ('.bmp', '.gif', '.jpg', '.png', '.dng') and substr("+MediaColumns.DATA +", -5, 1) != '/') " + 
    " or (lower(substr("+MediaColumns.DATA +", -5)) in ('.webp', '.jpeg', '.wbmp') and substr("+MediaColumns.DATA +", -6, 1) != '/')) ";
    
    /**
     * Same pattern for video extensions, plus a third branch for the three-character '.ts':
     * '/d/clip.ts' gives substr(-3) = '.ts' and substr(-4,1) = 'p'. '.3gp' also appears in the
     * audio clause, so such a file satisfies both.
     */
    private static
    final String sVideoBaseWhere = " ((lower(substr("+ 
    MediaColumns.DATA +", -4)) in ('.3g2','.3gp', '.avi', '.f4v', '.mkv', '.mov', '.mp4', '.mpg') and substr("+MediaColumns.DATA +", -5, 1) != '/') " + 
    " or (lower(substr("+MediaColumns.DATA +", -5)) in ('.rmvb', '.webm', '.3gpp') and substr("+MediaColumns.DATA +", -6, 1) != '/') or (lower(substr("+MediaColumns.DATA +", -3)) = '.ts' and substr("+MediaColumns.DATA +", -4, 1) != '/') ) ";
    
    /**
     * Audio counterpart of the clauses above. '.flac' is the only five-character extension and is
     * checked with offsets -5 and -6.
     */
    private static
    final String sAudioBaseWhere = " ((lower(substr("+ 
    MediaColumns.DATA +", -4)) in ('.3gp','.aac', '.amr', '.mp3', '.ogg', '.wav', '.m4a', '.mid') and substr("+MediaColumns.DATA +", -5, 1) != '/') " + 
    " or (lower(substr("+MediaColumns.DATA +", -5)) in ('.flac') and substr("+MediaColumns.DATA +", -6, 1) != '/')) ";
    
	/**
	 * Maps a directory path, with no trailing slash, to its MediaStore bucket id. It is static, so
	 * every instance shares it, and only the dispatchPicQueryCursor methods fill it. Directory
	 * lookups in deleteItem, getPicPathForDir, getDrawableForDir and the picture listings
	 * therefore depend on a bucket listing having already run for that path.
	 */
	private static final Map<String, String> mBucketIdMap = Collections
			.synchronizedMap(new HashMap<String, String>());
	/**
	 * Public and static. Collections.synchronizedMap makes single get and put calls synchronized,
	 * but iterating over the map requires holding the map's own lock.
	 */
	public static Map<String, ArrayList<FileInfo>> mAllFilesMap = Collections
			.synchronizedMap(new HashMap<String, ArrayList<FileInfo>>());

	/**
	 * Obtained lazily from GetFilesThreadPool.getInstance on the first getItemList call, then
	 * reused.
	 */
	private GetFilesThreadPool mGetFilesThreadPool = null;
	private MVPGetFileRunnable mMVPGetFileRunnable = null;

	/**
	 * Keeps the application context, so a long-lived instance does not hold on to the caller's
	 * Context. Name.PIC, AUDIO and VIDEO select the matching external collection; any other name,
	 * APK included, queries the general Files collection.
	 */
	public MVPStorage(Context context, Name name) {
		AppLogger.i(TAG, "MVPStorage :: context = " + context + ", name = " + name);
		mContext = context.getApplicationContext();
		mStorageName = name;
		String baseWhere = "_data not null";
		if (name == Name.PIC) {
			mUri = Images.Media.EXTERNAL_CONTENT_URI;
		} else if (mStorageName == Name.AUDIO) {
			mUri = Audio.Media.EXTERNAL_CONTENT_URI;
		} else if (mStorageName == Name.VIDEO) {
			mUri = Video.Media.EXTERNAL_CONTENT_URI;
		} else {
			mUri = MediaStore.Files.getContentUri("external");
		}
		mBaseWhere = baseWhere;
	}

	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public Name getStorageName() {
		return mStorageName;
	}

	/**
	 * Walks every row instead of using count(*), and counts only rows whose _data names an
	 * existing file outside the preview cache directory. Rows with empty paths or missing files
	 * are logged and skipped. The hidden-path filter is always applied here, whatever the
	 * ShowHidden preference says. A query exception is logged and the count reached so far is
	 * returned. Example: three rows, one with a missing file and one inside the preview cache,
	 * give 1.
	 */
	@Override
	public long getItemCount() {
		int count = 0;
		StringBuilder where = new StringBuilder();
        String[] PROJECTION = new String[] { MediaColumns.DATE_MODIFIED, MediaColumns.DATA, MediaColumns.SIZE, MediaColumns.DISPLAY_NAME };
        where.append(mBaseWhere);
        where.append(" and ("+MediaColumns.DATA+" not like '%/.%') ");
        AppLogger.d(TAG, "getItemCount :: " + mStorageName + " where = " + where.toString());
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(mUri, PROJECTION, where.toString(), null, null);
            if (cursor != null && cursor.moveToFirst()) {
            	String path;
            	do {
					path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Files.FileColumns.DATA));
					if (!TextUtils.isEmpty(path)) {
						File file = new File(path);
						if (file.exists()) {
							// Files under FileUtils.getPreviewCacheDir exist on disk but are never
							// counted.
							if (!path.contains(FileUtils.getPreviewCacheDir()))
								count++;
						} else {
							AppLogger.i(TAG,
									"getItemCount path : " + path + "  disappeared ");
						}
					} else {
						AppLogger.i(TAG, "getItemCount path : " + path + "  disappeared ");
					}
				} while (cursor.moveToNext());

            }
        } catch (Exception e) {
        	AppLogger.e(TAG, "getItemCount "+e);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
    }
        AppLogger.d(TAG, "getItemCount ::  " + mStorageName + " count = " + count);
		return count;
	}

	@Override
	public long getNewItemCount(long lastTime) {
		int newCount = 0;
        // A single aggregate column makes the provider return one row, whose value is read at
        // column 0.
        String[] PROJECTION = new String[] { " count(*) " };
        
        StringBuilder where = new StringBuilder();
        where.append(mBaseWhere);
        where.append(" and ((" + MediaColumns.DATE_MODIFIED + " > " + (lastTime/1000) + ")");
        where.append(" or (" + MediaColumns.DATE_ADDED + " > " + (lastTime/1000) + "))");
        // Only pictures honour the small-picture preference. SQLite evaluates 30*1024 as 30720, so
        // unless showSmallPics is true, files of 30720 bytes or fewer are left out.
        if (mStorageName == Name.PIC) {
        	SharedPreferences prefs = mContext.getSharedPreferences("Perference.Setting", Context.MODE_PRIVATE);
            boolean showSmallPics = prefs.getBoolean("showSmallPics", false);
            if (!showSmallPics) {
                where.append(" and ("+MediaColumns.SIZE+" > 30*1024) ");
            }
        }
        // Hidden paths are excluded unless the ShowHidden preference is on, unlike getItemCount,
        // which always excludes them.
        if (!isHiddenItemShown()) {
            where.append(" and ("+MediaColumns.DATA + " not like '%/.%') ");
        }
        AppLogger.d(TAG, "getNewItemCount :: " + mStorageName + " where = " + where.toString());
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(mUri, PROJECTION, where.toString(), null, null);
            if (cursor != null && cursor.moveToFirst()) {
                newCount = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        AppLogger.d(TAG, "getNewItemCount ::  " + mStorageName + " newCount = " + newCount);
		return newCount;
	}

	@Override
	public Type getStorageType() {
		return Type.CATEGORY;
	}

	/**
	 * Fallback total size of the primary external storage volume, read through StatFs. Returns 0
	 * if StatFs cannot be built for that path.
	 */
	private long getTotalCapacityBytes() {
		StatFs stat = null;
		try {
			stat = new StatFs(Environment.getExternalStorageDirectory()
					.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		return stat.getTotalBytes();
	}

	/**
	 * Free-space fallback. getAvailableBytes counts only the bytes an app may use, so it can be
	 * lower than the raw free count.
	 */
	private long getFreeCapacityBytes() {
		StatFs stat = null;
		try {
			stat = new StatFs(Environment.getExternalStorageDirectory()
					.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		return stat.getAvailableBytes();
	}

	/**
	 * Asks IStorage.getBytesByType for the total (true selects total; the sibling method passes
	 * false for free space) and falls back to StatFs when that call throws anything.
	 */
	@Override
	public long getTotalCapacityByByte() {
		try {
			return IStorage.getBytesByType(mContext, true);
		} catch (Exception e) {
			return getTotalCapacityBytes();
		}
	}

	@Override
	public long getFreeCapacityByByte() {
		try {
			return IStorage.getBytesByType(mContext, false);
		} catch (Exception e) {
			return getFreeCapacityBytes();
		}
	}

	/**
	 * Asynchronous listing on the shared pool. The previous runnable is cancelled before a new one
	 * replaces it, so only the latest request is tracked. The runnable reads the display
	 * preferences in its constructor, which captures them on the calling thread at this point. For
	 * pictures, a null path lists buckets and a directory path lists that bucket.
	 */
	@Override
	public void getItemList(String path,final 
			GetItemListCallback callback,GetProgressCallback proCallback) {
		AppLogger.i("logdev", "getItemList :: path = " + path + ", callback = " + callback
				+ "mCurrentDataTask"+mMVPGetFileRunnable);
		if(mMVPGetFileRunnable!=null){
			mMVPGetFileRunnable.cancel();
		}
		mMVPGetFileRunnable = new MVPGetFileRunnable(path, callback);
		if(mGetFilesThreadPool == null){
			mGetFilesThreadPool = GetFilesThreadPool.getInstance();
		}
		mGetFilesThreadPool.addRunnable(mMVPGetFileRunnable);
	}
	
	private DataTask mDataTask = null;
	/**
	 * AsyncTask variant that also takes allpic. executeOnExecutor with THREAD_POOL_EXECUTOR lets
	 * the task run alongside other AsyncTasks instead of queuing on the serial default executor.
	 * After cancel(true) on the previous task, its onPostExecute, and so its callback, is not
	 * called, because AsyncTask calls onCancelled instead.
	 */
	@Override
	public void getItemListInThread(String path,Boolean allpic,final 
			GetItemListCallback callback,GetProgressCallback proCallback) {
		if (mDataTask != null) {
			mDataTask.cancel(true);
		}
		mDataTask = new DataTask(path,allpic, callback);
		mDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				null);
	}
	
	/**
	 * Returns false without touching MediaStore when the path does not exist. For a directory, its
	 * MediaStore rows are removed by the bucket id found in mBucketIdMap, then its files through
	 * the utility deleteFiles. A single file is deleted on disk first, then its row is removed by
	 * exact _data. The boolean result reflects only the disk deletion; the number of removed rows
	 * is only logged.
	 */
	@Override
	public boolean deleteItem(String itemPath, boolean isSync)
			throws StorageException {

		File file = new File(itemPath);
        if (!file.exists()) {
            return false;
        }
        boolean result = true;
        int delCount = 0;
        if (file.isDirectory()) {
    		// mBucketIdMap keys have no trailing slash, so '/s/DCIM/Camera/' must become
    		// '/s/DCIM/Camera' for the lookup to find the id.
    		if (itemPath.endsWith("/")) {
    			itemPath = itemPath.substring(0, itemPath.length() -1);
    		}
    		String where = "("+Images.Media.BUCKET_ID+") = '" + mBucketIdMap.get(itemPath) + "' ";
            delCount = mContext.getContentResolver().delete(mUri, where, null);
            // result is still true here, so deleteFiles always runs and its outcome alone decides
            // the return value.
            result = result && com.syteza.filemanager.utils.FileUtils.deleteFiles(file);
        } else {
        	result = result && file.delete();
        	delCount = mContext.getContentResolver().delete(mUri, MediaStore.Files.FileColumns.DATA+"=?", new String[]{SqlUtils.sqlEscapeString(itemPath)});
        }
        AppLogger.d(TAG, "deleteItem :: delete result " + delCount);
        AppLogger.d(TAG, "deleteItem :: delete result2 " + result);

        // For audio, ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to look at the deleted
        // path again, so its database entry reflects that the file is gone.
        if (getStorageName() == Name.AUDIO) {
            mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(itemPath))));
        }
        return result;
	}

	/**
	 * The && short-circuits. After the first deleteItem that returns false, the remaining paths
	 * are no longer deleted and the method returns false. An empty list returns true.
	 */
	@Override
	public boolean deleteItems(ArrayList<String> itemPathList)
			throws StorageException {
		boolean result = true;
        Iterator<String> iter = itemPathList.iterator();
        while (iter.hasNext()) {
        	String itemPath = (String) iter.next();
        	result = result && deleteItem(itemPath, true);
        }
        AppLogger.d(TAG, "deleteItems :: result " + result);
        return result;
	}

	/**
	 * Tries routes in a fixed order. First, paths under the SafeBoxOperate encode path, while
	 * LsfWrapper reports a login, are renamed on disk and their SafeBoxDbManager records updated.
	 * Next, a target inside Android/data goes through AndroidDataAccess. On API 30 and above,
	 * IStorage.renameItemAfterQ is tried, and if it returns false the plain route below runs. That
	 * route renames on disk, updates the matching MediaStore row and broadcasts a scan of the new
	 * file.
	 */
	@Override
	public boolean renameItem(String oldPath, String newPath)
			throws StorageException {

		LogUtil.e("safeboxtest111","oldPath is:"+oldPath+",safepath is:"+ SafeBoxOperate.Companion.getInstance().getEncodePath());
		boolean isSafeBoxAndHasLogin = LsfWrapper.isUserLogin() && oldPath.startsWith(SafeBoxOperate.Companion.getInstance().getEncodePath());
		if (isSafeBoxAndHasLogin){
			File fileOldPath = new File(oldPath);
			// Directories keep their plain new name on disk; only files get an encoded name below.
			if (fileOldPath.isDirectory()){
				File newFile = new File(newPath);
				boolean result = fileOldPath.renameTo(newFile);
				if (result){
					// Records are fetched by the old path, with the flag true, before being
					// rewritten. The record for the directory itself also receives the new file
					// name and stored name.
					List<SecretFileInfo> list = SafeBoxDbManager.Companion.getInstance().getSecretFileDao().getFilesByPath(oldPath,true);
					for (SecretFileInfo info : list){
						// Move every safe box record below the renamed directory to the new path
						if (info.getSFilePath().equals(oldPath)){
							info.setFileName(newFile.getName());
							info.setSFileName(newFile.getName());
						}
						// String.replace swaps every occurrence of oldPath. With oldPath '/b/a'
						// and newPath '/b/x', a record at '/b/a/p.jpg' becomes '/b/x/p.jpg'.
						String sFilePath = info.getSFilePath().replace(oldPath,newPath);
						info.setModifiedTimeMillis(System.currentTimeMillis());
						info.setSFilePath(sFilePath);
					}
					SafeBoxDbManager.Companion.getInstance().getSecretFileDao().update(list);
				}
				return result;
			}
			// Splits the requested target at its last slash and encodes only the name.
			// '/b/dir/p.jpg' gives directory '/b/dir' and name 'p.jpg', and the file on disk
			// receives SafeBoxFileUtil's encoded form of 'p.jpg'. The record then keeps the plain
			// name in fileName and the encoded one in sFileName.
			String fileDirectory = newPath.substring(0,newPath.lastIndexOf("/"));
			String fileName = newPath.substring(newPath.lastIndexOf("/") + 1,newPath.length());
			String needEncodeName = SafeBoxFileUtil.Companion.encodeName(fileName);
			String needEncodePath = fileDirectory + File.separator + needEncodeName;

			File newFile = new File(needEncodePath);
			boolean result = fileOldPath.renameTo(newFile);

			if (result) {
				SecretFileInfo secretFileInfo = SafeBoxDbManager.Companion.getInstance().getSecretFileDao().getFileByPath(oldPath,true);
				secretFileInfo.setSFilePath(needEncodePath);
				secretFileInfo.setFileName(fileName);
				secretFileInfo.setModifiedTimeMillis(System.currentTimeMillis());
				secretFileInfo.setSFileName(needEncodeName);

				SafeBoxDbManager.Companion.getInstance().getSecretFileDao().update(secretFileInfo);
			}
			return result;
		}else if(AndroidDataAccess.isAndroidDataPath(newPath)){
			return renameItemInAndroidData(oldPath, newPath);
		}else if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.R){
			boolean ret = IStorage.renameItemAfterQ(mContext, oldPath, newPath);
			if(ret){
				return true;
			}
		}

		// Reached below API 30, or when renameItemAfterQ returned false.
		if (oldPath == null || newPath == null) {
			return false;
		}
		File file = new File(oldPath);
		if (!file.exists()) {
			return false;
		}
		File newFile = new File(newPath);
		boolean result = file.renameTo(newFile);
		// true is returned once the disk rename succeeds, whether or not a MediaStore row matched
		// the old path. The row update and the scan happen only when one did.
		if (result) {
			String[] projection = new String[] { MediaStore.Files.FileColumns._ID };
			Cursor cursor = null;
			try {
				// Looks up the row by the old path in this storage's collection only, and updates
				// only the first match.
				cursor = mContext.getContentResolver().query(mUri, projection,
						MediaStore.Files.FileColumns.DATA + "=?",
						new String[] { SqlUtils.sqlEscapeString(oldPath) }, null);
				if (cursor != null && cursor.moveToFirst()) {
					int columnId = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
					long id = cursor.getLong(columnId);
					ContentValues values = new ContentValues();
					values.put(MediaStore.Files.FileColumns.DATA, newPath);
					values.put(MediaStore.MediaColumns.DISPLAY_NAME, newFile.getName());
					// TITLE gets the new name without its extension, while DISPLAY_NAME keeps the
					// full name.
					values.put(MediaStore.MediaColumns.TITLE,com.syteza.filemanager.utils.FileUtils.getFileNameWithoutExtension(newFile));
					mContext.getContentResolver().update(mUri,values, MediaStore.Files.FileColumns._ID + "=?",new String[] { String.valueOf(id) });

					Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					scanIntent.setData(Uri.fromFile(newFile));
					mContext.sendBroadcast(scanIntent);
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}else{
			return false;
		}
		return true;
	}

	/**
	 * Uri.parse of a plain path yields a Uri whose last path segment is the final name:
	 * '/r/Android/data/p/new.txt' gives 'new.txt'.
	 */
	private boolean renameItemInAndroidData(String oldPath, String newPath){
		Uri newUri=Uri.parse(newPath);
		String newName=newUri.getLastPathSegment();
		return AndroidDataAccess.renamePath(mContext, oldPath, newName);
	}
	@Override
	public boolean addItem(FileInfo newItemInfo) throws StorageException {
		return false;
	}

	/**
	 * Picks the thumbnail source by category. A picture directory uses the newest picture in its
	 * bucket and a picture file is loaded directly. Audio uses album art, video a 160 by 160
	 * thumbnail and APK its icon. Other names return null.
	 */
	@Override
	public Drawable getItemThumb(String itemPath) {
		AppLogger.i(TAG, "getItemThumb :: itemPath = " + itemPath);
		Drawable currentIcon = null;
		if (mStorageName == Name.PIC) {
			File file = new File(itemPath);
			if (file.isDirectory()) {
				currentIcon = getDrawableForDir(itemPath);
			} else {
				currentIcon = ThumbUtils.loadImageDrawable(mContext, itemPath);
			}
		} else if (mStorageName == Name.AUDIO) {
			currentIcon = ThumbUtils.getMusicAlbumArt(mContext, itemPath);
		} else if (mStorageName == Name.VIDEO) {
			currentIcon = ThumbUtils.getVideoThumbnail(mContext, itemPath, 160, 160);
		}else if (mStorageName == Name.APK) {
			currentIcon = ThumbUtils.getApkIcon(mContext, itemPath);
		}
		return currentIcon;
	}
	// Collapses equal entries into one and stores how often each occurred in fileCount
protected ArrayList<FileInfo> GetNewList(List<FileInfo> fileInfoList)
	
	{
		// Keeps the first member of each group, as FileInfo.equals defines groups, in input order.
		// It then counts matches against the whole input, so the cost grows with distinct entries
		// times input size. Example: input A, B, A gives A with fileCount 2 and B with fileCount
		// 1. On API 29 and above, the picture listings use this to merge directory entries built
		// from individual picture rows.
		List<FileInfo>  NewList = new ArrayList<FileInfo >();
		for (int i = 0; i < fileInfoList.size(); i ++ )
		{
			if (!NewList.contains(fileInfoList.get(i)))
				NewList.add(fileInfoList.get(i));
		}
		
		for (int i = 0; i < NewList.size(); i ++ )
		{
			FileInfo fileInfo = NewList.get(i);
			int count = 0;
			for (int j = 0; j < fileInfoList.size(); j ++ )
			{
				if (fileInfo.equals( fileInfoList.get(j)))
					count++;
			}
			NewList.get(i).fileCount = count;
		}
		// The cast holds because NewList was created as an ArrayList.
		return (ArrayList<FileInfo>) NewList;
	}
	/**
	 * Returns the picture at index position (counting from 0) among the bucket's existing
	 * pictures, newest-modified first. Rows whose file is missing are skipped and do not advance
	 * the count. Example: with rows a, b (missing), c and position 1, the result is c. Returns
	 * null for non-picture storage, a null or non-directory path, or a position past the last
	 * existing picture. A query exception also leaves the result null.
	 */
	public String getPicPathForDir(String dirPath,int position) {
		if (!getStorageName().equals(Name.PIC)){
			return null;
		}
		if(dirPath==null){
			return null;
		}
		File file = new File(dirPath);
		if(!file.isDirectory()){
			return null;
		}
		String path =  null;
		if (dirPath.endsWith(File.separator)) {
			dirPath = dirPath.substring(0,
					dirPath.length() - 1);
		}
		String where = mBaseWhere
				+ " and ("+MediaColumns.BUCKET_ID+" = '" + mBucketIdMap.get(dirPath) + "') ";
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(
					mUri,
					new String[] { MediaColumns.DATA }, where, null,
					MediaColumns.DATE_MODIFIED + " desc");
			if (cursor != null ) {
				int count =0;
				while (cursor.moveToNext()) {
					String temp = cursor.getString(0);
					if(!TextUtils.isEmpty(temp)){
						File f =new File(temp);
						if(f.exists()){
							if(position==count){
								path = temp;
								break;
							}
							count++;
						}
					}
				}
				// Reached with path still null when the rows ran out before position was matched.
				if(TextUtils.isEmpty(path) || !(path==null||new File(path).exists())){
					AppLogger.d(TAG, "getPicPathForDir :: --dirPath is null " + dirPath + " position " + position
							+ " index " + count);
					return null;
				}
				AppLogger.d(TAG, "getPicPathForDir :: --dirPath is " + dirPath);
				AppLogger.d(TAG, "getPicPathForDir :: --picPath is " + path);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * Takes the newest-modified row in the directory's bucket and asks ThumbUtils for its
	 * thumbnail. Unlike getPicPathForDir, it does not check that the file exists. Returns null
	 * when the bucket has no rows or the query throws.
	 */
	private Drawable getDrawableForDir(String dirPath) {
		Drawable currentIcon = null;

		if (dirPath.endsWith(File.separator)) {
			dirPath = dirPath.substring(0,
					dirPath.length() - 1);
		}
		String where = mBaseWhere
				+ " and ("+MediaColumns.BUCKET_ID+" = '" + mBucketIdMap.get(dirPath) + "') ";
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(
					mUri,
					new String[] { MediaColumns.DATA }, where, null,
					MediaColumns.DATE_MODIFIED + " desc");
			if (cursor != null && cursor.moveToFirst()) {

				String path = cursor.getString(0);
				AppLogger.d(TAG, "getDrawableForDir :: --dirPath is " + dirPath);
				AppLogger.d(TAG, "getDrawableForDir :: --path is " + path);
				currentIcon = ThumbUtils.getImageThumbnail(mContext, path);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		AppLogger.d(TAG, "getDrawableForDir :: --currentIcon is " + currentIcon);
		return currentIcon;

	}

	/**
	 * Grabs a frame at time -1, which lets MediaMetadataRetriever choose a representative frame.
	 * It writes that frame as a JPEG at quality 75 to the video path plus '.jpg' and wraps the
	 * same bitmap in a drawable. A null frame yields null without writing anything.
	 */
	private Drawable getDrawableForVideo(String filePath) {
		Drawable currentIcon = null;
		try {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			retriever.setDataSource(filePath);
			Bitmap b = retriever.getFrameAtTime(-1);
			if (b != null) {
				FileOutputStream out = new FileOutputStream(filePath + ".jpg");
				b.compress(Bitmap.CompressFormat.JPEG, 75, out);
				out.close();
				currentIcon = new BitmapDrawable(mContext.getResources(), b);
			}
			retriever.release();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return currentIcon;
	}

	@Override
	public boolean moveItem(String itemPath, String targetPath, boolean isCopy,
			ProgressCallback progressCallback) throws StorageException {
		return false;
	}

	@Override
	public boolean moveItems(List<String> itemPathList, String targetPath,
			boolean isCopy, ProgressCallback progressCallback)
			throws StorageException {
		return false;
	}

	@Override
	public void cancelMovingOption() {
	}

	@Override
	public String getRootPath() {
		return null;
	}

	/**
	 * ShowHidden preference, off by default.
	 */
	private boolean isHiddenItemShown() {
    	SharedPreferences prefs = mContext.getSharedPreferences("Perference.Setting", Context.MODE_PRIVATE);
    	boolean showHidden = prefs.getBoolean("Perference.Setting.ShowHidden", false);
    	return showHidden;
    }
	@Override
	public void getCommomApplication(GetCommomAppFileInfoCallBack callback) {
	}

	/**
	 * One-shot listing job. onPreExecute snapshots the preferences on the main thread,
	 * doInBackground fills fileList, and onPostExecute hands that list to the callback on the main
	 * thread. AsyncTask makes the background writes visible to onPostExecute, so fileList needs no
	 * locking as long as only this task touches it.
	 */
	class DataTask extends AsyncTask<Integer, String, Integer> {

		private GetItemListCallback mCallback = null;
		private boolean mIsReturn;
		private String mPath = null;
		private ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
		/**
		 * Cleared after the first row, so the per-row analyze time is logged only once per task.
		 */
		boolean analyzeTimeLogged = true;
		private boolean showHidden;
        private boolean showCached;
        private boolean showSmallPics;
        private boolean mallpic;
        

		/**
		 * With allpic true, a picture task lists every picture and ignores both bucket mode and
		 * the path.
		 */
		public DataTask(String path,Boolean allpic, GetItemListCallback callback) {
			mPath = path;
			mCallback = callback;
			mallpic=allpic;
		}

		@Override
		protected void onPreExecute() {
			AppLogger.i(TAG, "DataTask :: onPreExecute");
			super.onPreExecute();
			SharedPreferences prefs = mContext.getSharedPreferences("Perference.Setting", Context.MODE_PRIVATE);
	        showHidden = prefs.getBoolean("Perference.Setting.ShowHidden", false);
	        showCached = prefs.getBoolean("Perference.Setting.ShowCached", false);
	        showSmallPics = prefs.getBoolean("showSmallPics", false);
		}

		@Override
		protected Integer doInBackground(Integer... params) {

			AppLogger.i(TAG, "DataTask :: doInBackground ::");
			double startTime = System.currentTimeMillis();
			Integer ret = 0;
			StringBuilder where = new StringBuilder();
			boolean hasThumb = false;
			String[] PROJECTION = new String[] { MediaStore.Files.FileColumns._ID, 
		            MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DATE_MODIFIED,
		            MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.SIZE,
		            MediaStore.Files.FileColumns.MIME_TYPE  };
			where.append(mBaseWhere);
			// Column order matters: on API 29 and above, dispatchPicQueryCursor reads index 1 of
			// this projection as the bucket id and index 2 as the path.
			if (mStorageName == Name.PIC) {
				AppLogger.i(TAG, "DataTask :: doInBackground :: PIC");
				hasThumb = true;
				PROJECTION = new String[]{
                        MediaColumns._ID,
                        Images.Media.BUCKET_ID,
                        MediaColumns.DATA,
                        MediaColumns.DATE_MODIFIED,
                        MediaColumns.DISPLAY_NAME,
                        MediaColumns.SIZE,
                        MediaStore.Images.ImageColumns.WIDTH,
                        MediaStore.Images.ImageColumns.HEIGHT,
                        MediaColumns.MIME_TYPE
                };
				// Bucket mode: with no path and allpic false, a picture task returns one entry per
				// directory instead of one per file.
				if (mPath == null&&!mallpic) {
					AppLogger.d(TAG, "DataTask :: doInBackground :: PIC => mPath is null");
					StringBuilder condition = new StringBuilder();
					condition.append(mBaseWhere);
					if (!showSmallPics) {
		                condition.append(" and ("+MediaColumns.SIZE+" > 30*1024) ");
		            }
					// When both preferences are off, hidden paths and entries without a display
					// name are dropped; turning on one preference loosens one side. With both on,
					// no clause is added.
					if (!showHidden && !showCached) {
						condition.append(" and "+MediaColumns.DISPLAY_NAME + " not null ");
						condition.append(" and "+MediaColumns.DATA + " not like '%/.%'");
					} else if (showHidden && !showCached) {
						condition.append(" and ("+MediaColumns.DATA + " like '%/.%' or "+MediaColumns.DISPLAY_NAME + " not null) ");
					} else if (showCached && !showHidden) {
						condition.append(" and ("+MediaColumns.DATA + " not like '%/.%' or "+MediaColumns.DISPLAY_NAME + " not null) ");
					}

					AppLogger.d(TAG, "DataTask :: doInBackground :: PIC condition = " + condition);
					Cursor dirCursor = null;
					try {
						// Below API 29, grouping happens in SQL. The appended ') group by
						// (bucket_id' is completed by the parentheses the provider wraps around
						// the selection, giving '(...) group by (bucket_id)', with path, count()
						// and bucket id at indexes 0, 1 and 2. From API 29, the full per-picture
						// rows are fetched instead and merged in dispatchPicQueryCursor.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
							dirCursor = mContext.getContentResolver()
									.query(mUri, new String[] {
											MediaColumns.DATA, "count()",
											Images.Media.BUCKET_ID }, condition
											.append(") group by ("
													+ "bucket_id").toString(),
											null, null);
						} else {
							dirCursor = mContext.getContentResolver().query(
									mUri, PROJECTION, condition.toString(),
									null, null);
						}
						AppLogger.d(TAG, "DataTask ::: " + mStorageName + " Cursor time = "
                                + (System.currentTimeMillis() - startTime) / 1000.0 + "s");
						dispatchPicQueryCursor(dirCursor);
						AppLogger.d(TAG, "DataTask :: dispatchPicQueryCursor ::111");
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (dirCursor != null) {
							dirCursor.close();
						}
					}
					AppLogger.e(TAG, "DataTask ::: " + mStorageName + " takes total time = "
                            + (System.currentTimeMillis() - startTime) / 1000.0 + "s");
					// Bucket mode ends here; the file query below does not run.
					return ret;
				} else {
					if(!mallpic){
						AppLogger.d(TAG, "DataTask :: doInBackground :: PIC => mPath is not null");
						if (mPath.endsWith("/")) {
							mPath = mPath.substring(0, mPath.length() -1);
						}
						// A bucket id exists only if a bucket listing has already stored this
						// directory path in mBucketIdMap.
						String bucketId = mBucketIdMap.get(mPath);
						AppLogger.d(TAG, "DataTask :: doInBackground :: PIC => bucketId = " + bucketId);
						where.append(" and (" + MediaStore.Images.Media.BUCKET_ID + " = '" + bucketId + "') ");
						
					}
					if (!showSmallPics) {
		                where.append(" and ("+MediaColumns.SIZE+" > 30*1024) ");
		            }
				}
			} else if (mStorageName == Name.VIDEO) {
				AppLogger.i(TAG, "DataTask :: doInBackground :: VIDEO");
				hasThumb = true;
			}
			// Never reached in bucket mode because of the early return; for file listings it
			// applies to every category.
			if (!showHidden) {
                where.append(" and ("+MediaColumns.DATA + " not like '%/.%')");
            }

			AppLogger.d(TAG, "DataTask :: doInBackground :: where = " + where);
			// Newest-modified first.
			String sortOrder = MediaColumns.DATE_MODIFIED+" desc";
			Cursor cursor = null;
			try {
				cursor = mContext.getContentResolver().query(mUri, PROJECTION,
						where.toString(), null, sortOrder);
				dispatchAllQuery(hasThumb, cursor,mUri);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			
			AppLogger.e(TAG, "DataTask ::: " + mStorageName + " takes time = " +
                    (System.currentTimeMillis() - startTime) / 1000.0 + "s");
			return ret;
		}
		
		/**
		 * Adds a file entry for each row whose path exists on disk. Modified time and size come
		 * from the file, not from MediaStore, and the content Uri is the collection Uri with the
		 * row id appended. Width and height columns exist only when the picture projection was
		 * used. When either is 0, a bounds-only decode (inJustDecodeBounds) reads the image header
		 * without allocating pixels; a failed decode leaves -1 in outWidth and outHeight.
		 */
		private void dispatchAllQuery(boolean hasThumb, Cursor cursor,Uri uri) {
			AppLogger.i(TAG, "DataTask :: dispatchAllQuery ::");
			if (cursor != null && cursor.moveToFirst()) {
				int inIndex = cursor.getColumnIndex(MediaColumns._ID);
				int dataIndex = cursor.getColumnIndex(MediaColumns.DATA);
				int nameIndex = cursor.getColumnIndex(MediaColumns.DISPLAY_NAME);
				int widthIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH);
                int heightIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT);
                int mimeTypeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
				AppLogger.d(TAG, "[------------------------------start--------------------------------------]");
				AppLogger.d(TAG, "DataTask ::mUri"+mUri);

				do {
					String filePath = cursor.getString(dataIndex);
					if(filePath!=null){
						File f = new File(filePath);
						if (f.exists()) {
							long id = cursor.getLong(inIndex);
							String name = cursor.getString(nameIndex);
							// A missing display name falls back to the last path segment:
							// '/s/a/p.jpg' gives 'p.jpg'.
							if (TextUtils.isEmpty(name)) {
								name = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
							}
							FileInfo fileInfo = new FileInfo();
							fileInfo.id = id;
							fileInfo.mUri = ContentUris.withAppendedId(uri, id);
							fileInfo.mimeType =  cursor.getString(mimeTypeIndex);
							fileInfo.fileName = name;
							fileInfo.modifiedTimeMillis = f.lastModified();
							fileInfo.fileSize = f.length();
							fileInfo.hasThumb = hasThumb;
							fileInfo.filePath = filePath;
							fileInfo.isDir = false;
							if (widthIndex != -1) {
	                            fileInfo.width = cursor.getInt(widthIndex);
	                        }
	                        if (heightIndex != -1) {
	                            fileInfo.height = cursor.getInt(heightIndex);
	                        }
	                        
	                        if (widthIndex != -1 && heightIndex != -1
	                                && (fileInfo.width == 0 || fileInfo.height == 0)) {
	                            BitmapFactory.Options options = new BitmapFactory.Options();
	                            options.inJustDecodeBounds = true;

	                            if (filePath != null && !filePath.equals("")) {
	                                BitmapFactory.decodeFile(filePath, options);
	                                fileInfo.width = options.outWidth;
	                                fileInfo.height = options.outHeight;
	                            }
	                        }
							
							fileList.add(fileInfo);
						}
					}

				} while (cursor.moveToNext());
				AppLogger.d(TAG,"[------------------------------done--------------------------------------]");
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		/**
		 * Turns each row into a directory entry by cutting its path at the last slash:
		 * '/s/DCIM/Camera/a.jpg' gives '/s/DCIM/Camera'. Directories whose SafeCenterUtils state
		 * is BLACK are skipped; a failing state check is only logged. The bucket id goes into
		 * mBucketIdMap before the existence check, so a vanished directory is still mapped.
		 * fileCount comes from count() below API 29 and from GetNewList from API 29 on.
		 */
		private void dispatchPicQueryCursor(Cursor dirCursor) {
			AppLogger.d(TAG, "DataTask :: dispatchPicQueryCursor :: ");
			if (dirCursor != null && dirCursor.moveToFirst()) {
				do {
					double startTime = System.currentTimeMillis();
					String path = null;
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
						path = dirCursor.getString(0);
					} else {
						path = dirCursor.getString(2);
					}
					String dirPath = path.substring(0, path.lastIndexOf("/"));
					if (dirPath != null) {
						try {
							LesafeState state = SafeCenterUtils.getPathState(
									mContext, dirPath);
							AppLogger.d(TAG, "DataTask :: dispatchPicQueryCursor :: "
									+ dirPath + " => " + state);
							if (state == LesafeState.BLACK) {
								// continue inside a do-while jumps to moveToNext, so the loop goes
								// on to the next row and skips the timing log for this one.
								continue;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
							// The bucket id column differs by query: the third column of the
							// grouped projection below API 29, the second column of the picture
							// projection otherwise.
							mBucketIdMap.put(dirPath, dirCursor.getString(2));
						} else {
							mBucketIdMap.put(dirPath, dirCursor.getString(1));
						}

						FileInfo fileInfo = new FileInfo();
						fileInfo.filePath = dirPath;
						File dir = new File(dirPath);
						if(!dir.exists()){
						    AppLogger.d(TAG,"DataTask :: dispatchPicQueryCursor :: dir not exists: "+dirPath);
						    continue;
						}
						if (dirPath.endsWith("/")) {
							dirPath = dirPath.substring(0, dirPath.length() - 1);
						}
						int index = dirPath.lastIndexOf("/");
						String dirName = dirPath.substring(index + 1, dirPath.length());
						fileInfo.fileName = dirName;
						fileInfo.modifiedTimeMillis = dir.lastModified();
						fileInfo.fileSize = dir.length();
						fileInfo.hasThumb = false;
						fileInfo.isDir = true;
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
							fileInfo.fileCount = dirCursor.getInt(1);	
						}
						AppLogger.i(TAG, "dispatchPicQueryCursor fileInfo.fileCount : " + fileInfo.fileCount);
						AppLogger.i(TAG, "dispatchPicQueryCursor dirName : " + dirName);
						AppLogger.i(TAG, "dispatchPicQueryCursor dirPath : " + dirPath);
						fileList.add(fileInfo);
						AppLogger.i(TAG, "dispatchPicQueryCursor fileList.size : " + fileList.size());

					}

					if (analyzeTimeLogged) {
						analyzeTimeLogged = false;
						AppLogger.e(TAG, "DataTask ::: " + mStorageName + " analyze time = "
                                + (System.currentTimeMillis() - startTime) / 1000.0 + "s");
					}
				} while (dirCursor.moveToNext());
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
				fileList = GetNewList(fileList);	
			}
		}

		/**
		 * Runs on the main thread, and only when the task was not cancelled.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			AppLogger.d(TAG, "onPostExecute :: ");
			super.onPostExecute(result);
			
			mCallback.onItemListGot(fileList);
		}
	}

	@Override
	public List<FileInfo> getCommonAppFile() {
		return null;
	}

	@Override
	public void getQuickEntry(Context mContext, GetQuickEntryCallBack callBack, int type) {

	}

	@Override
	public void getLastGroup(GetLastGroupCallBack callBack) {

	}

	/**
	 * Pool-run counterpart of DataTask, without the allpic option. mPath and mCallback are not
	 * declared here, so they come from GetFilesThreadPool.GetFileRunnable. Preferences are read in
	 * the constructor, which runs on the thread that calls getItemList.
	 */
	class MVPGetFileRunnable extends GetFilesThreadPool.GetFileRunnable {

		private boolean mIsReturn;
		private ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
		private boolean analyzeTimeLogged = true;
		private boolean showHidden;
        private boolean showCached;
        private boolean showSmallPics;
        
		public MVPGetFileRunnable(String path, GetItemListCallback callback) {
			super(TAG);
			mPath = path;
			mCallback = callback;
			onPreExecute();
		}

		protected void onPreExecute() {
			AppLogger.i(TAG, "DataTask :: onPreExecute");
			SharedPreferences prefs = mContext.getSharedPreferences("Perference.Setting", Context.MODE_PRIVATE);
	        showHidden = prefs.getBoolean("Perference.Setting.ShowHidden", false);
	        showCached = prefs.getBoolean("Perference.Setting.ShowCached", false);
	        showSmallPics = prefs.getBoolean("showSmallPics", false);
		}

		/**
		 * Builds the selection the same way as DataTask.doInBackground: bucket mode for pictures
		 * with no path, otherwise a file query, narrowed by bucket id for a picture directory and
		 * sorted newest-modified first. Query exceptions are logged, and the list gathered so far
		 * is still delivered.
		 */
		@Override
		public Object doInBackground() {

			AppLogger.i(TAG, "DataTask :: doInBackground ::");
			double startTime = System.currentTimeMillis();
			Integer ret = 0;
			StringBuilder where = new StringBuilder();
			boolean hasThumb = false;
			String[] PROJECTION = new String[] { MediaStore.Files.FileColumns._ID, 
		            MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DATE_MODIFIED,
		            MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.SIZE,
		            MediaStore.Files.FileColumns.MIME_TYPE  };
			where.append(mBaseWhere);
			if (mStorageName == Name.PIC) {
				AppLogger.i(TAG, "DataTask :: doInBackground :: PIC");
				hasThumb = true;
				PROJECTION = new String[]{
                        MediaColumns._ID,
                        Images.Media.BUCKET_ID,
                        MediaColumns.DATA,
                        MediaColumns.DATE_MODIFIED,
                        MediaColumns.DISPLAY_NAME,
                        MediaColumns.SIZE,
                        MediaStore.Images.ImageColumns.WIDTH,
                        MediaStore.Images.ImageColumns.HEIGHT,
                        MediaColumns.MIME_TYPE
                };
				if (mPath == null) {
					AppLogger.d(TAG, "DataTask :: doInBackground :: PIC => mPath is null");
					StringBuilder condition = new StringBuilder();
					condition.append(mBaseWhere);
					if (!showSmallPics) {
		                condition.append(" and ("+MediaColumns.SIZE+" > 30*1024) ");
		            }
					if (!showHidden && !showCached) {
						condition.append(" and "+MediaColumns.DISPLAY_NAME + " not null ");
						condition.append(" and "+MediaColumns.DATA + " not like '%/.%'");
					} else if (showHidden && !showCached) {
						condition.append(" and ("+MediaColumns.DATA + " like '%/.%' or "+MediaColumns.DISPLAY_NAME + " not null) ");
					} else if (showCached && !showHidden) {
						condition.append(" and ("+MediaColumns.DATA + " not like '%/.%' or "+MediaColumns.DISPLAY_NAME + " not null) ");
					}

					AppLogger.d(TAG, "DataTask :: doInBackground :: PIC condition = " + condition);
					Cursor dirCursor = null;
					try {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
							dirCursor = mContext.getContentResolver()
									.query(mUri, new String[] {
											MediaColumns.DATA, "count()",
											Images.Media.BUCKET_ID }, condition
											.append(") group by ("
													+ "bucket_id").toString(),
											null, null);
						} else {
							dirCursor = mContext.getContentResolver().query(
									mUri, PROJECTION, condition.toString(),
									null, null);
						}
						AppLogger.d(TAG, "DataTask ::: " + mStorageName + " Cursor time = "
                                + (System.currentTimeMillis() - startTime) / 1000.0 + "s");
						dispatchPicQueryCursor(dirCursor);
						AppLogger.d(TAG, "DataTask :: dispatchPicQueryCursor ::111");
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (dirCursor != null) {
							dirCursor.close();
						}
					}
					AppLogger.d(TAG, "DataTask ::: " + mStorageName + " takes total time = "
                            + (System.currentTimeMillis() - startTime) / 1000.0 + "s");
					return ret;
				} else {
					AppLogger.d(TAG, "DataTask :: doInBackground :: PIC => mPath is not null");
					if (mPath.endsWith("/")) {
						mPath = mPath.substring(0, mPath.length() -1);
					}
					String bucketId = mBucketIdMap.get(mPath);
					AppLogger.d(TAG, "DataTask :: doInBackground :: PIC => bucketId = " + bucketId);
					where.append(" and (" + MediaStore.Images.Media.BUCKET_ID + " = '" + bucketId + "') ");
					if (!showSmallPics) {
		                where.append(" and ("+MediaColumns.SIZE+" > 30*1024) ");
		            }
				}
			} else if (mStorageName == Name.VIDEO) {
				AppLogger.i(TAG, "DataTask :: doInBackground :: VIDEO");
				hasThumb = true;
			}
			if (!showHidden) {
                where.append(" and ("+MediaColumns.DATA + " not like '%/.%')");
            }

			AppLogger.d(TAG, "DataTask :: doInBackground :: where = " + where);
			String sortOrder = MediaColumns.DATE_MODIFIED+" desc";
			AppLogger.e(TAG, "DataTask :: doInBackground :: where = " + where);
			LogUtil.d("pictrace","pic where:"+where);
			Cursor cursor = null;
			try {
				cursor = mContext.getContentResolver().query(mUri, PROJECTION,
						where.toString(), null, sortOrder);
				dispatchAllQuery(hasThumb, cursor,mUri);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			
			AppLogger.e(TAG, "DataTask ::: " + mStorageName + " takes time = " +
                    (System.currentTimeMillis() - startTime) / 1000.0 + "s");
			return ret;
		}
		
		/**
		 * Same per-row mapping as DataTask.dispatchAllQuery, except that TextUtils.isEmpty skips
		 * both null and empty paths before the existence check.
		 */
		private void dispatchAllQuery(boolean hasThumb, Cursor cursor,Uri uri) throws Exception{
			AppLogger.i(TAG, "DataTask :: dispatchAllQuery ::");
			if (cursor != null && cursor.moveToFirst()) {
				int inIndex = cursor.getColumnIndex(MediaColumns._ID);
				int dataIndex = cursor.getColumnIndex(MediaColumns.DATA);
				int nameIndex = cursor.getColumnIndex(MediaColumns.DISPLAY_NAME);
				int widthIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH);
                int heightIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT);
                int mimeTypeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
				AppLogger.d(TAG, "[------------------------------start--------------------------------------]");
				AppLogger.d(TAG, "DataTask ::mUri"+mUri);

				do {
					String filePath = cursor.getString(dataIndex);
					if(!TextUtils.isEmpty(filePath)){
						File f = new File(filePath);
						if (f.exists()) {
							long id = cursor.getLong(inIndex);
							String name = cursor.getString(nameIndex);
							if (TextUtils.isEmpty(name)) {
								name = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
							}
							FileInfo fileInfo = new FileInfo();
							fileInfo.id = id;
							fileInfo.mUri = ContentUris.withAppendedId(uri, id);
							fileInfo.mimeType =  cursor.getString(mimeTypeIndex);
							fileInfo.fileName = name;
							fileInfo.modifiedTimeMillis = f.lastModified();
							fileInfo.fileSize = f.length();
							fileInfo.hasThumb = hasThumb;
							fileInfo.filePath = filePath;
							fileInfo.isDir = false;
							if (widthIndex != -1) {
	                            fileInfo.width = cursor.getInt(widthIndex);
	                        }
	                        if (heightIndex != -1) {
	                            fileInfo.height = cursor.getInt(heightIndex);
	                        }
	                        
	                        if (widthIndex != -1 && heightIndex != -1
	                                && (fileInfo.width == 0 || fileInfo.height == 0)) {
	                            BitmapFactory.Options options = new BitmapFactory.Options();
	                            options.inJustDecodeBounds = true;

	                            if (!filePath.equals("")) {
	                                fileInfo.width = options.outWidth;
	                                fileInfo.height = options.outHeight;
	                            }
	                        }
							
							fileList.add(fileInfo);
						}
					}

				} while (cursor.moveToNext());
				AppLogger.d(TAG,"[------------------------------done--------------------------------------]");
			}
		}

		/**
		 * Same directory mapping as DataTask.dispatchPicQueryCursor, filling this runnable's own
		 * fileList and the shared mBucketIdMap.
		 */
		private void dispatchPicQueryCursor(Cursor dirCursor) {
			AppLogger.d(TAG, "DataTask :: dispatchPicQueryCursor :: ");
			if (dirCursor != null && dirCursor.moveToFirst()) {
				do {
					double startTime = System.currentTimeMillis();
					String path = null;
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
						path = dirCursor.getString(0);
					} else {
						path = dirCursor.getString(2);
					}
					String dirPath = path.substring(0, path.lastIndexOf("/"));
					if (dirPath != null) {
						try {
							LesafeState state = SafeCenterUtils.getPathState(
									mContext, dirPath);
							AppLogger.d(TAG, "DataTask :: dispatchPicQueryCursor :: "
									+ dirPath + " => " + state);
							if (state == LesafeState.BLACK) {
								continue;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
							mBucketIdMap.put(dirPath, dirCursor.getString(2));
						} else {
							mBucketIdMap.put(dirPath, dirCursor.getString(1));
						}

						FileInfo fileInfo = new FileInfo();
						fileInfo.filePath = dirPath;
						File dir = new File(dirPath);
						if(!dir.exists()){
						    AppLogger.d(TAG,"DataTask :: dispatchPicQueryCursor :: dir not exists: "+dirPath);
						    continue;
						}
						if (dirPath.endsWith("/")) {
							dirPath = dirPath.substring(0, dirPath.length() - 1);
						}
						int index = dirPath.lastIndexOf("/");
						String dirName = dirPath.substring(index + 1, dirPath.length());
						fileInfo.fileName = dirName;
						fileInfo.modifiedTimeMillis = dir.lastModified();
						fileInfo.fileSize = dir.length();
						fileInfo.hasThumb = false;
						fileInfo.isDir = true;
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
							fileInfo.fileCount = dirCursor.getInt(1);	
						}
						AppLogger.i(TAG, "dispatchPicQueryCursor fileInfo.fileCount : " + fileInfo.fileCount);
						AppLogger.i(TAG, "dispatchPicQueryCursor dirName : " + dirName);
						AppLogger.i(TAG, "dispatchPicQueryCursor dirPath : " + dirPath);
						fileList.add(fileInfo);
						AppLogger.i(TAG, "dispatchPicQueryCursor fileList.size : " + fileList.size());

					}

					if (analyzeTimeLogged) {
						analyzeTimeLogged = false;
						AppLogger.e(TAG, "DataTask ::: " + mStorageName + " analyze time = "
                                + (System.currentTimeMillis() - startTime) / 1000.0 + "s");
					}
				} while (dirCursor.moveToNext());
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
				fileList = GetNewList(fileList);	
			}
		}

		/**
		 * Delivers fileList, which by now holds either directory entries or file entries, to the
		 * callback.
		 */
		@Override
		public void onPostExecute(Object object) {
			AppLogger.d(TAG, "onPostExecute+fileList ::");
			mCallback.onItemListGot(fileList);
		}
	}

	/**
	 * Synchronous, paged listing returned directly to the caller. showHidden is fixed to false, so
	 * video and other categories always exclude dot paths. For pictures, a non-null path is
	 * matched against the album's display name, not a filesystem path, together with the size
	 * threshold. A null path leaves the selection at mBaseWhere, so every picture row is returned.
	 */
	@Override
	public List<FileInfo> getItemList(String path,
			Sort.SortType sortType, Sort.OrderType orderType, long start,int limit) {
            AppLogger.i(TAG, "getItemList :: onPreExecute");
            ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
            SharedPreferences prefs = mContext.getSharedPreferences("Perference.Setting", Context.MODE_PRIVATE);
            boolean showHidden = false;
            boolean showCached = prefs.getBoolean("Perference.Setting.ShowCached", false);
            boolean showSmallPics = prefs.getBoolean("showSmallPics", false);

            AppLogger.i(TAG, "getItemList :: doInBackground ::");
            double startTime = System.currentTimeMillis();
            StringBuilder where = new StringBuilder();
            boolean hasThumb = false;
            String[] PROJECTION = new String[] { MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.BUCKET_ID,MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DATE_MODIFIED,
                    MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.SIZE,
                    MediaStore.Files.FileColumns.WIDTH,
                    MediaStore.Files.FileColumns.HEIGHT,
                    MediaStore.Files.FileColumns.MIME_TYPE ,
                    MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.Files.FileColumns.DURATION };


            where.append(mBaseWhere);
            if (mStorageName == Name.PIC) {
                AppLogger.i(TAG, "getItemList :: doInBackground :: PIC");
                hasThumb = true;

                if (path == null) {
                    AppLogger.d(TAG, "getItemList :: doInBackground :: PIC => mPath is null");
                    StringBuilder condition = new StringBuilder();
                    condition.append(mBaseWhere);
                    if (!showSmallPics) {
                        condition.append(" and ("+MediaColumns.SIZE+" > 30*1024) ");
                    }
                    if (!showHidden && !showCached) {
                    	condition.append(" and "+MediaColumns.DISPLAY_NAME + " not null ");
                    	condition.append(" and "+MediaColumns.DATA + " not like '%/.%'");
                    } else if (showHidden && !showCached) {
                    	condition.append(" and ("+MediaColumns.DATA + " like '%/.%' or "+MediaColumns.DISPLAY_NAME + " not null) ");
                    } else if (showCached && !showHidden) {
                    	condition.append(" and ("+MediaColumns.DATA + " not like '%/.%' or "+MediaColumns.DISPLAY_NAME + " not null) ");
                    }
                    AppLogger.d(TAG, "getItemList :: doInBackground :: PIC condition = " + condition);

                } else {
                    AppLogger.d(TAG, "getItemList :: doInBackground :: PIC => mPath is not null");
                    where.append(" and ( "+MediaColumns.BUCKET_DISPLAY_NAME+" = " + DatabaseUtils.sqlEscapeString(path) + ")");
                    if (!showSmallPics) {
                        where.append(" and ("+MediaColumns.SIZE+" > 30*1024) ");
                    }

                }
            } else if (mStorageName == Name.VIDEO) {
                AppLogger.i(TAG, "getItemList :: doInBackground :: VIDEO");
                hasThumb = true;
                if (!showHidden) {
                    where.append(" and ("+MediaColumns.DATA + " not like '%/.%')");
                }
            }else{
                if (!showHidden) {
                    where.append(" and ("+MediaColumns.DATA + " not like '%/.%')");
                }
            }

            AppLogger.d(TAG, "getItemList :: doInBackground :: where = " + where);
            String sortOrder = IStorage.getSqlOrderBy(SortHelper.SortBy.Time);
            LogUtil.d("pictrace","sortOrder1:"+sortOrder);
            // The CASE ranks camera 3, screenshots 2 and everything else 1, and lower() makes
            // 'Camera' and 'CAMERA' match alike. Rows with the same rank are then ordered by the
            // time clause.
            if (mStorageName == Name.PIC) {
                // Camera first, then screenshots, then every other album
                sortOrder = " case when lower("+MediaColumns.BUCKET_DISPLAY_NAME+") = 'camera' then 3 when lower("+MediaColumns.BUCKET_DISPLAY_NAME+") = 'screenshots' then 2 else 1 end desc ,"
                        + sortOrder;
            }
            AppLogger.e(TAG, "getItemList :: doInBackground :: sortOrder = " + sortOrder);
            LogUtil.d("pictrace","where:"+where+"");
            LogUtil.d("pictrace","sortOrder:"+sortOrder);
            Cursor cursor = null;
            try {
                // API 30 and above pass selection, sort and paging through a query-args Bundle;
                // older releases append ' Limit n Offset m' to the sort order. With start 40 and
                // limit 20, both routes return rows 41 to 60 of the ordering. A limit of 0 or less
                // adds no paging. The offset is cast to int here.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
                    Bundle queryArgs = new Bundle();
                    if (limit > 0) {
                        queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, limit);
                        queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, (int)start);
                    }
                    queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, where.toString());
                    queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder);
                    queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
                    cursor = mContext.getContentResolver().query(mUri, PROJECTION, queryArgs, null);
                    LogUtil.d("pictrace","limit:"+limit);
                    LogUtil.d("pictrace","queryArgs:"+queryArgs);



                }else{
                    int rows = limit;
                    final String limitStr = rows > 0 ? " Limit " + limit + " Offset " + start : "";
                    cursor = mContext.getContentResolver().query(mUri, PROJECTION, where.toString(), null, sortOrder + limitStr);

                }
                // getCount is taken before dispatchAllQuery drops missing, preview-cache and
                // recycle files, so the logged count can exceed the size of the returned list.
                LogUtil.d("MVPStorage", "getItemList start "+start+" limit "+limit+
                                        " retCount "+(cursor==null?0:cursor.getCount()));
                dispatchAllQuery(fileList, hasThumb, cursor,mUri);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            AppLogger.e(TAG, "getItemList ::: " + mStorageName + " takes time = "
                    + (System.currentTimeMillis() - startTime) / 1000.0 + "s");
            return fileList;
	}
	/**
	 * Lists one album by its display name, with the same paging and query routes as the path
	 * overload but no camera-first ordering. sourceName must not be null, because equals is called
	 * on it.
	 */
	@Override
	public List<FileInfo> getItemList(
			Sort.SortType sortType, Sort.OrderType orderType, long start,
			int limit, String sourceName) {
            AppLogger.i(TAG, "getItemList :: onPreExecute");
            ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
            SharedPreferences prefs = mContext.getSharedPreferences("Perference.Setting", Context.MODE_PRIVATE);
            boolean showHidden = false;
            boolean showCached = prefs.getBoolean("Perference.Setting.ShowCached", false);
            boolean showSmallPics = prefs.getBoolean("showSmallPics", false);

            AppLogger.i(TAG, "getItemList :: doInBackground ::");
            double startTime = System.currentTimeMillis();
            StringBuilder where = new StringBuilder();
            boolean hasThumb = false;
            String[] PROJECTION = new String[] { MediaStore.Files.FileColumns._ID,
                    MediaStore.Files.FileColumns.BUCKET_ID,MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DATE_MODIFIED,
                    MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.SIZE,
                    MediaStore.Files.FileColumns.WIDTH,
                    MediaStore.Files.FileColumns.HEIGHT,
                    MediaStore.Files.FileColumns.MIME_TYPE ,
                    MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.Files.FileColumns.DURATION };


            where.append(mBaseWhere);
            if (mStorageName == Name.PIC) {
                AppLogger.i(TAG, "getItemList :: doInBackground :: PIC");
                hasThumb = true;

                AppLogger.d(TAG, "getItemList :: doInBackground :: PIC => mPath is null");
                StringBuilder condition = new StringBuilder();
                condition.append(mBaseWhere);
                if (!showSmallPics) {
                    condition.append(" and ("+MediaColumns.SIZE+" > 30*1024) ");
                }
                if (!showHidden && !showCached) {
                    condition.append(" and "+MediaColumns.DISPLAY_NAME + " not null ");
                    condition.append(" and "+MediaColumns.DATA + " not like '%/.%'");
                } else if (showHidden && !showCached) {
                    condition.append(" and ("+MediaColumns.DATA + " like '%/.%' or "+MediaColumns.DISPLAY_NAME + " not null) ");
                } else if (showCached && !showHidden) {
                    condition.append(" and ("+MediaColumns.DATA + " not like '%/.%' or "+MediaColumns.DISPLAY_NAME + " not null) ");
                }
                AppLogger.d(TAG, "getItemList :: doInBackground :: PIC condition = " + condition);
            } else if (mStorageName == Name.VIDEO) {
                AppLogger.i(TAG, "getItemList :: doInBackground :: VIDEO");
                hasThumb = true;
                if (!showHidden) {
                    where.append(" and ("+MediaColumns.DATA + " not like '%/.%')");
                }
            }else{
                if (!showHidden) {
                    where.append(" and ("+MediaColumns.DATA + " not like '%/.%')");
                }
            }
            // DEFAULT_CATEGOTY selects rows with no album name, the reverse of dispatchAllQuery
            // labelling such rows with that string; any other name is matched as a quoted literal.
            if(sourceName.equals(DEFAULT_CATEGOTY)){
            	where.append(" and ( "+MediaColumns.BUCKET_DISPLAY_NAME+" is null)");
            }else {
            	where.append(" and ( "+MediaColumns.BUCKET_DISPLAY_NAME+" = " + DatabaseUtils.sqlEscapeString(sourceName) + ")");
			}
            AppLogger.d(TAG, "getItemList :: doInBackground :: where = " + where);
            String sortOrder = IStorage.getSqlOrderBy(SortHelper.SortBy.Time);
            AppLogger.e(TAG, "getItemList :: doInBackground :: sortOrder = " + sortOrder);
            Cursor cursor = null;
            try {
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
                    Bundle queryArgs = new Bundle();
                    if (limit > 0) {
                        queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, limit);
                        queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, (int)start);
                    }
                    queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, where.toString());
                    queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder);
                    queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
                    cursor = mContext.getContentResolver().query(mUri, PROJECTION, queryArgs, null);

                }else{
                    int rows = limit;
                    final String limitStr = rows > 0 ? " Limit " + limit + " Offset " + start : "";
                    cursor = mContext.getContentResolver().query(mUri, PROJECTION, where.toString(), null, sortOrder + limitStr);

                }
                LogUtil.d("MVPStorage", "getItemList start "+start+" limit "+limit+
                                        " retCount "+(cursor==null?0:cursor.getCount()));
                dispatchAllQuery(fileList, hasThumb, cursor,mUri);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            AppLogger.e(TAG, "getItemList ::: " + mStorageName + " takes time = "
                    + (System.currentTimeMillis() - startTime) / 1000.0 + "s");
            return fileList;
	}
	/**
	 * start 0 and limit -1 mean: from the first row, with no paging clause.
	 */
	@Override
	public List<FileInfo> getItemList(String path,
			Sort.SortType sortType, Sort.OrderType orderType) {
		return getItemList(path, sortType, orderType, 0,-1);
	}
	/**
	 * Maps rows from the getItemList overloads to file entries. Rows whose file is gone or lies in
	 * the preview cache directory are skipped. DURATION and BUCKET_DISPLAY_NAME are looked up by
	 * name on each row, so both projections above must keep those columns. An empty album name
	 * becomes DEFAULT_CATEGOTY. The width and height fallback decodes only the image header, as in
	 * DataTask.dispatchAllQuery.
	 */
	private void dispatchAllQuery(ArrayList<FileInfo> fileList,boolean hasThumb, Cursor cursor,Uri uri) {
		AppLogger.i(TAG, "getItemList :: dispatchAllQuery ::");
		if (cursor != null && cursor.moveToFirst()) {
			int inIndex = cursor.getColumnIndex(MediaColumns._ID);
			int dataIndex = cursor.getColumnIndex(MediaColumns.DATA);
			int nameIndex = cursor.getColumnIndex(MediaColumns.DISPLAY_NAME);
			int widthIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.WIDTH);
            int heightIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.HEIGHT);
            int mimeTypeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
			AppLogger.d(TAG, "[------------------------------start--------------------------------------]");
			AppLogger.d(TAG, "getItemList ::mUri"+mUri);

			do {
				String filePath = cursor.getString(dataIndex);
                File f = new File(filePath);
                if (!f.exists() || filePath.contains(FileUtils.getPreviewCacheDir())) {
                    continue;
                }
				long id = cursor.getLong(inIndex);
				String name = cursor.getString(nameIndex);
				if (TextUtils.isEmpty(name)) {
					name = filePath.substring(filePath.lastIndexOf("/") + 1);
				}
				//过滤掉回收站文件 
				if (FileUtils.isRecycleFile(name)) continue;
				FileInfo fileInfo = new FileInfo();
				fileInfo.id = id;
				fileInfo.mUri = ContentUris.withAppendedId(uri, id);
				fileInfo.mimeType =  cursor.getString(mimeTypeIndex);
				fileInfo.fileName = name;
				fileInfo.modifiedTimeMillis = f.lastModified();
				fileInfo.fileSize = f.length();
				fileInfo.hasThumb = hasThumb;
				// Duration as MediaStore stores it, in milliseconds.
				fileInfo.videoTime= cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DURATION));
				fileInfo.filePath = filePath;
				fileInfo.isDir = false;

				 fileInfo.sourceName = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME));
	
				if (TextUtils.isEmpty(fileInfo.sourceName)) {
					fileInfo.sourceName = DEFAULT_CATEGOTY;
				}

				if (widthIndex != -1) {
                    fileInfo.width = cursor.getInt(widthIndex);
                }
                if (heightIndex != -1) {
                    fileInfo.height = cursor.getInt(heightIndex);
                }
                
                if (widthIndex != -1 && heightIndex != -1
                        && (fileInfo.width == 0 || fileInfo.height == 0)) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;

                    if (!filePath.equals("")) {
                        BitmapFactory.decodeFile(filePath, options);
                        fileInfo.width = options.outWidth;
                        fileInfo.height = options.outHeight;
                    }
                }
                
				fileList.add(fileInfo);

			} while (cursor.moveToNext());
			AppLogger.d(TAG,"[------------------------------done--------------------------------------]");
		}
	}

	/**
	 * Grouped-cursor version of the bucket mapping. It expects path, count and bucket id at
	 * columns 0, 1 and 2, as the grouped query produces, and stores each directory's bucket id in
	 * mBucketIdMap. It adds a directory entry only when its count is above 0.
	 */
	private void dispatchPicQueryCursor(ArrayList<FileInfo> fileList, Cursor dirCursor) {
		AppLogger.d(TAG, "getItemList :: dispatchPicQueryCursor :: ");
		if (dirCursor != null && dirCursor.moveToFirst()) {
			do {
				double startTime = System.currentTimeMillis();
				String path = dirCursor.getString(0);
				String dirPath = path.substring(0, path.lastIndexOf("/"));
				try {
					LesafeState state = SafeCenterUtils.getPathState(
							mContext, dirPath);
					AppLogger.d(TAG, "getItemList :: dispatchPicQueryCursor :: "
							+ dirPath + " => " + state);
					if (state == LesafeState.BLACK) {
						continue;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mBucketIdMap.put(dirPath, dirCursor.getString(2));
				FileInfo fileInfo = new FileInfo();
				fileInfo.filePath = dirPath;
				File dir = new File(dirPath);
				if(!dir.exists()){
				    AppLogger.d(TAG,"getItemList :: dispatchPicQueryCursor :: dir not exists: "+dirPath);
				    continue;
				}
				if (dirPath.endsWith("/")) {
					dirPath = dirPath.substring(0, dirPath.length() - 1);
				}
				int index = dirPath.lastIndexOf("/");
				String dirName = dirPath.substring(index + 1, dirPath.length());
				fileInfo.fileName = dirName;
				fileInfo.modifiedTimeMillis = dir.lastModified();
				fileInfo.fileSize = dir.length();
				fileInfo.hasThumb = false;
				fileInfo.isDir = true;
				fileInfo.fileCount = dirCursor.getInt(1);
				AppLogger.i(TAG, "getItemList dispatchPicQueryCursor fileInfo.fileCount : " + fileInfo.fileCount);
				AppLogger.i(TAG, "getItemList dispatchPicQueryCursor dirName : " + dirName);
				AppLogger.i(TAG, "getItemList dispatchPicQueryCursor dirPath : " + dirPath);
				if (fileInfo.fileCount > 0) {
					fileList.add(fileInfo);
				}
				AppLogger.i(TAG, "getItemList dispatchPicQueryCursor fileList.size : " + fileList.size());
				AppLogger.e(TAG, "getItemList ::: " + mStorageName + " analyze time = "
                        + (System.currentTimeMillis() - startTime) / 1000.0 + "s");
			} while (dirCursor.moveToNext());
		}
	}
	
}
