/*
 * Lazily created singleton that reads folder rows through a ContentResolver at
 * FolderColumns.CONTENT_URI and turns each row into a FolderEntry, ordered by app descending. Both
 * queries share the projection, whose column order the FolderEntry cursor constructor depends on.
 */
package com.syteza.filemanager.latest.provider;

import android.content.ContentResolver;
import android.database.Cursor;

import java.util.LinkedList;
import java.util.List;

public class FolderEntryDao {
    private static volatile FolderEntryDao instance;

    private FolderEntryDao() {

    }

    /**
     * Double-checked locking: the volatile field keeps other threads from seeing a half-built
     * instance.
     */
    public static FolderEntryDao getInstance() {

        if (null == instance) {
            synchronized (FolderEntryDao.class) {
                if (null == instance) {
                    instance = new FolderEntryDao();
                }
            }
        }
        return instance;
    }

    private static final String sortOrder = FolderEntry.tableName + ".app DESC";
    private static final String[] projection = new String[]{
            "_id",
            "app",
            "_data",
            "desc",
            "depth",
            "type"
    };

    /**
     * Despite its name, returns only rows whose type is 0. A null cursor or a cursor with no rows
     * gives an empty list, and try-with-resources closes the cursor either way.
     */
    public List<FolderEntry> queryAll(ContentResolver resolver) {

        List<FolderEntry> result = new LinkedList<>();

        try (Cursor query = resolver.query(FolderEntry.FolderColumns.CONTENT_URI, projection, "type=? ", new String[]{String.valueOf(0)}, sortOrder)) {
            if (query != null && query.moveToFirst()) {
                do {
                    result.add(new FolderEntry(query));
                } while (query.moveToNext());
            }
        }
        return result;
    }

    /**
     * Same as queryAll, but binds the given type to the placeholder; for example, 1 selects rows
     * where type equals "1".
     */
    public List<FolderEntry> queryByType(ContentResolver resolver, int type) {

        List<FolderEntry> result = new LinkedList<>();
        try (Cursor query = resolver.query(FolderEntry.FolderColumns.CONTENT_URI, projection, "type=? ", new String[]{String.valueOf(type)}, sortOrder)) {
            if (query != null && query.moveToFirst()) {
                do {
                    result.add(new FolderEntry(query));
                } while (query.moveToNext());
            }
        }
        return result;
    }
}
