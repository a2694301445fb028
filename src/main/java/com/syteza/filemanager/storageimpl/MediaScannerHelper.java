/*
 * Feeds files and folders to the Android media scanner and media database. collectPaths expands a
 * file into itself plus every descendant, depth-first. scanPaths then runs filterAndScan, which
 * writes each folder straight into the MediaStore files table through scanFolder and drops folders
 * and excluded paths from the set. The remaining file paths go to MediaScannerConnection. Every
 * method is static and works only on its arguments, with no shared state.
 */
package com.syteza.filemanager.storageimpl;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.mtp.MtpConstants;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.utils.SqlLikeEscaper;
import com.syteza.filemanager.utils.AppLogger;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;

public class MediaScannerHelper {

    /**
     * Adds the file's own path before recursing, so a parent always comes before its children in
     * the insertion-ordered set; e.g. dir holding a.txt yields [dir, dir/a.txt]. Paths already
     * present are ignored by the set, and a directory whose listing fails (listFiles returns null)
     * contributes only its own path.
     */
    public static LinkedHashSet<String> collectPaths(LinkedHashSet<String> paths, File file) {
        paths.add(file.getAbsolutePath());
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null) {
                return paths;
            }
            for (File itemFile : children) {
                collectPaths(paths, itemFile);
            }
        }
        return paths;
    }

    /**
     * Changes and returns the same set: afterwards it holds only non-directory paths that are not
     * excluded. Removing through the iterator avoids a ConcurrentModificationException while
     * walking the set. Directories still get their database row from scanFolder as a side effect,
     * even though they leave the set. A null or empty input is returned unchanged.
     */
    public static LinkedHashSet<String> filterAndScan(Context context,
            LinkedHashSet<String> paths) {
        if (paths == null || paths.isEmpty()) {
            AppLogger.warnAgain("MediaScannerHelper", "filterAndScanFolder :: paths is empty!!!");
            return paths;
        }

        Iterator<String> iterator = paths.iterator();
        while (iterator.hasNext()) {
            String path = iterator.next();
            File file = new File(path);
            if (file.isDirectory()) {
                // Folders are written to the media database directly instead of being passed to the scanner.
                scanFolder(context, file);
                iterator.remove();
                continue;
            }

            if (isExcludedPath(path)) {
                iterator.remove();
                continue;
            }
        }
        return paths;
    }

    public static boolean isExcludedFile(File file) {
        if (file == null) {
            return false;
        }

        return isExcludedPath(file.getAbsolutePath());
    }

    /**
     * A path counts as excluded when it contains the text media_rw anywhere; a null or empty path
     * is not excluded.
     */
    public static boolean isExcludedPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        return path.contains("media_rw");
    }

    /**
     * A null file passes the exclusion check because isExcludedFile returns false for null, so the
     * null case is logged below instead. Otherwise the whole tree under the file is collected and
     * scanned.
     */
    public static void scanFileTree(Context context, File file) {
        if (isExcludedFile(file)) {
            return;
        }

        LinkedHashSet<String> paths = new LinkedHashSet<String>();
        if (file == null) {
            AppLogger.warnAgain("MediaScannerHelper", "scanFile :: file is null");
        } else {
            scanPaths(context, collectPaths(paths, file));
        }
    }

    public static void scanPath(Context context, String path) {
        if (isExcludedPath(path)) {
            return;
        }

        scanFileTree(context, new File(path));
    }

    /**
     * Copies into a new set, so duplicates are dropped and the caller's collection is not altered
     * by filterAndScan's removals.
     */
    public static void scanCollection(Context context, Collection<? extends String> paths) {
        scanPaths(context, new LinkedHashSet<String>(paths));
    }

    public static void scanPaths(Context context, LinkedHashSet<String> paths) {
        if (paths == null || paths.isEmpty()) {
            AppLogger.warnAgain("MediaScannerHelper", "scanFile :: paths is empty!!!");
            return;
        }

        AppLogger.info("MediaScannerHelper", "scanFile :: paths size = " + paths.size());
        // Folders have already been written to the database by the time this array is built; if
        // every path was a folder or excluded, the scanner gets an empty array.
        final String[] pathArray = filterAndScan(context, paths).toArray(new String[0]);
        // The completion listener does nothing, so callers get no signal when scanning finishes.
        MediaScannerConnection.scanFile(context.getApplicationContext(), pathArray, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(final String path, final Uri uri) {
                    }
                });
    }

    /**
     * Returns the content URI of the folder's row, or null when context or folder is null or the
     * folder is not a directory.
     */
    @SuppressLint("Range")
    public static Uri scanFolder(Context context, File folder) {
        AppLogger.debug("MediaScannerHelper", "scanFolder folder = " + folder);

        if (context == null) {
            return null;
        }

        if (folder == null || !folder.isDirectory()) {
            return null;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Files.FileColumns.DATA, folder.getAbsolutePath());
        values.put(MediaStore.Files.FileColumns.TITLE, folder.getName());
        values.put(MediaStore.Files.FileColumns.SIZE, folder.length());
        // Dates are stored in seconds: a lastModified of 1700000000123 ms becomes 1700000000. The
        // same value also fills DATE_MODIFIED.
        values.put(MediaStore.Files.FileColumns.DATE_ADDED, folder.lastModified() / 1000);
        values.put(MediaStore.Files.FileColumns.DATE_MODIFIED, folder.lastModified() / 1000);
        values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, folder.getName());
        // FORMAT_ASSOCIATION is the MTP format code for a folder, which marks the row as a
        // directory rather than a file.
        values.put("format", MtpConstants.FORMAT_ASSOCIATION);

        // The volume is chosen from the folder's path, so the row goes into the files table of the
        // volume that holds the folder.
        Uri base = MediaStore.Files.getContentUri(IStorage.getVolumeNameForPath(folder.getAbsolutePath()));
        String where =
                MediaStore.Files.FileColumns.DATA +
                        " = '" + SqlLikeEscaper.escapeQuote(folder.getAbsolutePath()) + "'";
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(base, new String[]{MediaStore.Files.FileColumns._ID},
                    where, null, null);
            Uri uri = null;
            // If a row already has this folder's path, the first match is updated in place by its
            // id; otherwise a new row is inserted.
            if (cursor != null && cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
                uri = ContentUris.withAppendedId(base, cursor.getLong(idIndex));
                resolver.update(uri, values, null, null);
            } else {
                uri = context.getContentResolver().insert(base, values);
            }
            return uri;
        } catch (Exception e) {
            Uri uri = context.getContentResolver().insert(base, values);
            LogUtil.e("MediaScannerHelper", "scanFolder failed: " + e);
            return uri;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
