/*
 * Helpers around a content provider reached through the lesafedata authority. Constants hold its
 * whitelist and blacklist URIs and the column positions of the blacklist projection.
 * isInLesafeWhiteList passes the path through getEncryptPath and queries the provider for a row
 * with that Path. It returns true only when exactly one row matches and that row's ImgInWhiteList
 * value is 1. getPathState and getEncryptPath read nothing from the provider.
 */
package com.syteza.filemanager.safecenter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.syteza.filemanager.utils.EnvironmentUtils;
import com.syteza.filemanager.utils.AppLogger;

public class SafeCenterUtils {
    private static final String TAG = SafeCenterUtils.class.getSimpleName();
    public static final String PATH_PREFIX = EnvironmentUtils.getExternalChildPath("/");
    public static String PATH_PREFIX_OTHER = "/storage/sdcard1/";
    private static final Uri AUTHORITY_URI = Uri.parse("content://com.syteza.safecenter.lesafedata");
    public static final Uri LESAFE_WHITE_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "spaceclean/whitelist");
    public static final Uri LESAFE_BLACK_CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "spaceclean/blacklist");

    private static final String FILE_NAME_WHITELIST = "lesafe_white_list.txt";
    private static final String FILE_NAME_BLACKLIST = "lesafe_black_list.txt";

    private static final int PATH_COLUMN_INDEX = 0;
    private static final int IMGINWHITELIST_COLUMN_INDEX = 1;
    private static final int DEEPNESS_COLUMN_INDEX = 2;

    private static final int TOKEN_QUERY_WHITELIST = 1;
    private static final int TOKEN_QUERY_BLACKLIST = 2;

    private static final String[] LESAFE_BLACK_PROJECTION = new String[] {
        "Path",
        "ImgInWhiteList",
        "Deepness"
    };

    /**
     * Returns WHITE for any context and path; neither argument is read.
     */
    public static LesafeState getPathState(Context context, String path) {
        LesafeState state;
        state = LesafeState.WHITE;
        return state;
    }
    
    /**
     * Returns the path unchanged, so queries match the plain path string.
     */
    public static String getEncryptPath(String path) {
        return path;
    }

    public static void debugDispathQueryCursor(Context context, Cursor cursor, String fileName) {
    }
    
    // A path counts as white-listed when its entry has ImgInWhiteList set to 1
    public static boolean isInLesafeWhiteList(Context context, String file) {
        String whereArg = getEncryptPath(file);

        ContentResolver mResolver = context.getContentResolver();
        // Reads the ImgInWhiteList flag from rows of the blacklist URI, selected by an exact Path
        // match.
        Cursor cursor = mResolver.query(LESAFE_BLACK_CONTENT_URI, LESAFE_BLACK_PROJECTION,
                "Path=?", new String[]{whereArg}, null);
        // A null cursor means the query produced nothing, which is treated as not white-listed.
        if (cursor == null) {
            return false;
        }
        try {
            // Zero rows or several matching rows both fall through to false; only a single match
            // is examined.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                int inWhiteList = cursor.getInt(IMGINWHITELIST_COLUMN_INDEX);
                if (inWhiteList == 1) {
                    return true;
                }
            }
        } catch (Exception e) {
            AppLogger.e(TAG, "isInLesafeWhiteList :: e = " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

}
