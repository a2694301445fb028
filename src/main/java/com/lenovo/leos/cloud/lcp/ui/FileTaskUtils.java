/*
 * Reads file details out of a task message whose parts are joined by "@*@". For backup tasks the
 * first part is a source URI; for restore tasks it is the JSON form of an LcgFile, and an optional
 * second part is a path. Each accessor splits the message again. For backup, file-scheme URIs are
 * read through java.io.File and other schemes go to FileUtils with the Context. For restore, the
 * JSON is parsed with LcgFileImpl. A null message yields null, or 0 for the size.
 */
package com.lenovo.leos.cloud.lcp.ui;

import android.content.Context;
import android.net.Uri;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder;
import com.syteza.filemanager.sync.LcgFile;
import com.syteza.filemanager.sync.impl.LcgFileImpl;

import java.io.File;
import java.util.List;

import kotlin.text.StringsKt;
import app.files.FileUtils;

public class FileTaskUtils {

    private static final String TAG = "FileTaskUtils";

    /**
     * StringsKt.split matches this literally, so a message without it yields a one-element list
     * holding the whole message.
     */
    private static final String DELIMITER = "@*@";

    public static String getFilePath(Context context, String message, TaskHolder.TaskType taskType) {
        String filePath = null;
        if (message != null) {
            List<String> strings = StringsKt.split(message, new String[]{DELIMITER}, false, 0);
            if (taskType == TaskHolder.TaskType.BACK) {
                Uri sourceUri = Uri.parse(strings.get(0));
                // A file URI that has a path is used directly; content and other URIs need the
                // Context to be resolved by FileUtils.
                if ("file".equals(sourceUri.getScheme())
                        && sourceUri.getPath() != null) {
                    filePath = sourceUri.getPath();
                } else {
                    filePath = FileUtils.getFilePathFromUri(context, sourceUri);
                }
            } else if (taskType == TaskHolder.TaskType.RESTORE) {
                // A restore message with no second part gives null, and a task type other than
                // BACK or RESTORE also gives null.
                if (strings.size() > 1) {
                    filePath = strings.get(1);
                }
            }
        }
        return filePath;
    }

    public static LcgFile getLcgFile(String message) {
        if (message != null) {
            try {
                List<String> strings = StringsKt.split(message, new String[]{DELIMITER}, false, 0);
                // A parse failure and a null message both give null; the error is only logged at
                // debug level.
                return LcgFileImpl.Companion.parseFromJson(strings.get(0));
            } catch (Exception e) {
                LogUtil.d(TAG, "getLcgFile " + e);
            }
        }
        return null;
    }

    public static String getName(Context context, String message, TaskHolder.TaskType taskType) {
        String name = null;
        if (message != null) {
            List<String> strings = StringsKt.split(message, new String[]{DELIMITER}, false, 0);
            if (taskType == TaskHolder.TaskType.BACK) {
                Uri sourceUri = Uri.parse(strings.get(0));
                if ("file".equals(sourceUri.getScheme())
                        && sourceUri.getPath() != null) {
                    name = new File(sourceUri.getPath()).getName();
                } else {
                    name = FileUtils.getFileNameFromUri(context, sourceUri);
                }
            } else if (taskType == TaskHolder.TaskType.RESTORE) {
                // Unlike getLcgFile, any exception from parseFromJson is not caught here; a null
                // LcgFile leaves the name null.
                LcgFile origin = LcgFileImpl.Companion.parseFromJson(strings.get(0));
                if (origin != null) {
                    name = origin.getFileName();
                }
            }
        }
        return name;
    }

    public static long getSize(Context context, String message, TaskHolder.TaskType taskType) {
        // Stays 0 for a null message, a task type other than BACK or RESTORE, or restore JSON that
        // parses to null.
        long size = 0;
        if (message != null) {
            List<String> strings = StringsKt.split(message, new String[]{DELIMITER}, false, 0);
            if (taskType == TaskHolder.TaskType.BACK) {
                Uri sourceUri = Uri.parse(strings.get(0));
                if ("file".equals(sourceUri.getScheme())
                        && sourceUri.getPath() != null) {
                    // File.length() returns 0 for a missing file, so a vanished backup source
                    // reads as size 0.
                    size = new File(sourceUri.getPath()).length();
                } else {
                    size = FileUtils.getFileSizeFromUri(context, sourceUri);
                }

            } else if (taskType == TaskHolder.TaskType.RESTORE) {
                LcgFile origin = LcgFileImpl.Companion.parseFromJson(strings.get(0));
                if (origin != null) {
                    size = origin.getSize();
                }
            }
        }
        return size;
    }

    /** 备份时，获取文件uri */
    public static Uri getFilePath(String message) {
        if (message != null) {
            try {
                List<String> strings = StringsKt.split(message, new String[]{DELIMITER}, false, 0);
                // Unlike the Context overload, this returns the first part as a raw Uri without
                // resolving it to a path.
                return Uri.parse(strings.get(0));
            } catch (Exception e) {
                LogUtil.d(TAG, "getFilePath " + e);
            }
        }
        return null;
    }

    /**
     * Applies the same scheme rule as the message-based getName to an already parsed Uri; a null
     * uri gives null.
     */
    public static String getName(Context context, Uri uri) {
        String name = null;
        if (uri != null) {
            if ("file".equals(uri.getScheme())
                    && uri.getPath() != null) {
                name = new File(uri.getPath()).getName();
            } else {
                name = FileUtils.getFileNameFromUri(context, uri);
            }
        }
        return name;
    }
}
