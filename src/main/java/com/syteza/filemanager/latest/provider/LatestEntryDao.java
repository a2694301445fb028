/*
 * Lazily created singleton that holds the column list and the newest-first sort order for the
 * latest table, and declares insert, delete and query methods for LatestEntry rows through a
 * ContentResolver. queryModifiedSince builds its selection and then delegates to query.
 */
package com.syteza.filemanager.latest.provider;

import android.content.ContentResolver;

import java.util.LinkedList;
import java.util.List;

public class LatestEntryDao {

    private LatestEntryDao() {

    }

    private static volatile LatestEntryDao instance;

    /**
     * Double-checked locking: the volatile field stops other threads from seeing a partly
     * constructed instance.
     */
    public static LatestEntryDao getInstance() {

        if (null == instance) {
            synchronized (LatestEntryDao.class) {
                if (null == instance) {
                    instance = new LatestEntryDao();
                }
            }
        }
        return instance;
    }

    /**
     * Sorts by last_Modified descending, so the most recently changed files come first.
     */
    private static final String sortOrder = LatestEntry.tableName + ".last_Modified DESC";

    private static final String[] projection = new String[]{
            "_id",
            "name",
            "path",
            "size",
            "has_thumb",
            "last_Modified"
    };

    public boolean insertAll(ContentResolver resolver, List<LatestEntry> entries) {
        return false;
    }

    public boolean delete(ContentResolver resolver, String name, String path) {
        return false;
    }

    public boolean deleteOlderThan(ContentResolver resolver, long millis) {
        return false;
    }

    public List<LatestEntry> query(ContentResolver resolver, String selection, String[] selectionArgs) {
        return new LinkedList<>();
    }

    /**
     * Keeps rows whose last_Modified is at or after millis. For example, millis 1000 binds "1000",
     * so a row stamped exactly 1000 is included.
     */
    public List<LatestEntry> queryModifiedSince(ContentResolver resolver, long millis) {
        return query(resolver, "last_Modified>=?", new String[]{String.valueOf(millis)});
    }
}
