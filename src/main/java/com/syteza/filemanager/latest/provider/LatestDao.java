/*
 * Wraps content-provider calls for a table of file entries behind a lazily created shared
 * instance. The single-path insert and update build a LatestEntry from a File before acting, and
 * deleteAll clears every row at the provider URI. The date lookup builds a last_Modified lower
 * bound and hands it to getAll.
 */
package com.syteza.filemanager.latest.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 最近文件数据库操作类
 */
@SuppressWarnings("unused")
public class LatestDao {

    private static volatile LatestDao mDao = null;

    private final static String DEFAULT_SORT_ORDER = LatestEntry.tableName + ".last_Modified DESC";

    private static final String[] QUERY_COLUMNS = {
            "_id",
            "name",
            "path",
            "size",
            "has_thumb",
            "last_Modified",
    };

    private LatestDao() {}

    public static LatestDao getInstance() {
        if (mDao == null) {
            synchronized (LatestDao.class) {
                if (mDao == null) {
                    mDao = new LatestDao();
                }
            }
        }
        return mDao;
    }

    /**
     * Builds a selection keeping rows whose last_Modified is at least day, passes day as a string
     * argument, and returns whatever getAll returns.
     */
    public List<LatestEntry> getLatest(ContentResolver cr, long day) {
        String selection = "last_Modified>=?";
        String[] args = { String.valueOf(day) };
        return getAll(cr, selection, args);
    }

    public List<LatestEntry> getAll(ContentResolver cr, String selection, String[] selectionArgs) {
        List<LatestEntry> entries = new LinkedList<>();
        return entries;
    }

    /**
     * A null path returns null without touching the resolver. Otherwise the entry's values go to
     * the provider and the Uri it returns for the new row is passed back.
     */
    public Uri insert(ContentResolver cr, String filepath) {
        if (filepath == null) {
            return null;
        }
        
        ContentValues values = LatestEntry.toValues(new LatestEntry(new File(filepath)));
        return cr.insert(LatestEntry.LatestColumns.CONTENT_URI, values);
    }

    public boolean insert(ContentResolver cr, List<LatestEntry> entries) {
        // TODO 待实现
        return false;
    }

    /**
     * A null path returns false. Otherwise the path is wrapped in a LatestEntry and the entry
     * overload decides the result.
     */
    public boolean update(ContentResolver cr, String path) {
        if (path == null) {
            return false;
        }
        return update(cr, new LatestEntry(new File(path)));
    }

    public boolean update(ContentResolver cr, LatestEntry entry) {
        // TODO 待实现
        return false;
    }

    public boolean update(ContentResolver cr, String oldPath, String newPath) {
        // TODO 待实现
        return false;
    }

    public boolean delete(ContentResolver cr, String path) {
        // TODO 待实现
        return false;
    }

    public boolean delete(ContentResolver cr, ArrayList<String> filepaths) {
        // TODO 待实现
        return false;
    }

    public boolean delete(ContentResolver cr, long day) {
        // TODO 待实现
        return false;
    }

    /**
     * Null selection and arguments ask the provider to delete every row at the URI, and the
     * returned count is the number of rows the provider reports removed.
     */
    public int deleteAll(ContentResolver cr) {
        return cr.delete(LatestEntry.LatestColumns.CONTENT_URI, null, null);
    }

}
