/*
 * Reads folder rows from a content provider into FolderEntry objects, filtered on the type column
 * and ordered by app descending. A lazily created shared instance serves both queries, which
 * differ only in whether the type value is fixed at 0 or supplied by the caller. Each returns an
 * empty list, never null, when nothing is found.
 */
package com.syteza.filemanager.latest.provider;

import android.content.ContentResolver;
import android.database.Cursor;

import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("unused")
public class FolderDao {
    private static volatile FolderDao mDao = null;

    private final static String DEFAULT_SORT_ORDER = FolderEntry.tableName + ".app DESC";

    private static final String USER_FOLDER_SELECTION = "type=? ";

    private static final String[] QUERY_COLUMNS = {
            "_id",
            "app",
            "_data",
            "desc",
            "depth",
            "type",
    };

    private FolderDao() {}

    /**
     * Double-checked locking over the volatile field means concurrent first calls still build only
     * one instance.
     */
    public static FolderDao getInstance() {
        if (mDao == null) {
            synchronized (FolderDao.class) {
                if (mDao == null) {
                    mDao = new FolderDao();
                }
            }
        }
        return mDao;
    }

    public List<FolderEntry> getFolders(ContentResolver cr) {
        List<FolderEntry> entries = new LinkedList<>();

        int type = 0;
        String selection = USER_FOLDER_SELECTION;
        String[] selectionArgs = { String.valueOf(type) };

        // The cursor is closed on every exit, including the early returns, and a null cursor from
        // the resolver yields an empty list.
        try (Cursor cursor = cr.query(FolderEntry.FolderColumns.CONTENT_URI, QUERY_COLUMNS, selection, selectionArgs, DEFAULT_SORT_ORDER)) {
            if (cursor == null) {
                return entries;
            }
            if (!cursor.moveToFirst()) {
                return entries;
            }

            // A do-while is used because moveToFirst has already placed the cursor on the first
            // row, and each FolderEntry is built from the current row.
            do {
                entries.add(new FolderEntry(cursor));
            } while (cursor.moveToNext());
        }

        return entries;
    }

    /**
     * Runs the same query as getFolders with the caller's type, e.g. type 2 becomes the selection
     * argument "2".
     */
    public List<FolderEntry> getUserFolders(ContentResolver cr, int type) {
        List<FolderEntry> entries = new LinkedList<>();

        String selection = USER_FOLDER_SELECTION;
        String[] selectionArgs = { String.valueOf(type) };

        try (Cursor cursor = cr.query(FolderEntry.FolderColumns.CONTENT_URI, QUERY_COLUMNS, selection, selectionArgs, DEFAULT_SORT_ORDER)) {
            if (cursor == null) {
                return entries;
            }
            if (!cursor.moveToFirst()) {
                return entries;
            }

            do {
                entries.add(new FolderEntry(cursor));
            } while (cursor.moveToNext());
        }

        return entries;
    }

}
