/*
 * Turns a base directory and folder entries into path-and-depth pairs for scanning, keeping only
 * paths that exist on disk. One variant first expands the base into child directories named by 32
 * lowercase letters or digits and appends each entry's data to every such child. The other variant
 * appends entries directly to the base.
 */
package com.syteza.filemanager.latest.scanner;

import android.util.Pair;

import com.syteza.filemanager.latest.provider.FolderEntry;
import com.syteza.filemanager.utils.AppLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class FileScannerUtils {

    private static final String TAG = FileScannerUtils.class.getSimpleName();

    private FileScannerUtils() {
    }

    /**
     * With two matching user directories and three entries, six paths are checked, and hits stay
     * in directory-then-entry order.
     */
    public static List<Pair<String, Integer>> getTencentUserFolders(String path, final List<FolderEntry> entries) {
        List<Pair<String, Integer>> params = new ArrayList<>();
        File parent = new File(path);
        if (!parent.exists()) {
            return params;
        }

        // 用户目录名为32位小写字母或数字
        File[] files = parent.listFiles((dir, name) -> Pattern.matches("[a-z0-9]{32}", name));
        // listFiles returns null when the path is not a readable directory, so this guard also
        // covers a base that is a plain file.
        if (files == null) {
            return params;
        }

        // Every returned pair carries this same depth of 4, whatever the entry.
        final int depth = 4;

        for (File file : files) {
            for (FolderEntry entry : entries) {
                String targetPath = file.getPath() + File.separator + entry.data;
                File target = new File(targetPath);
                if (target.exists()) {
                    AppLogger.d(TAG, "getTencentUserFolders :: " + targetPath + " => OK!!!");
                    params.add(Pair.create(targetPath, depth));
                } else {
                    AppLogger.w(TAG, "getTencentUserFolders :: " + targetPath + " => no exist!!!");
                }
            }
        }
        return params;
    }

    public static List<Pair<String, Integer>> getFolders(String path, final List<FolderEntry> entries) {
        List<Pair<String, Integer>> params = new ArrayList<>();
        File parent = new File(path);
        // A missing base returns an empty list before any entry is checked, and an empty entries
        // list also yields an empty list.
        if (!parent.exists()) {
            return params;
        }
        final int depth = 4;

        for (FolderEntry entry : entries) {
            String targetPath = path + File.separator + entry.data;
            File target = new File(targetPath);
            if (target.exists()) {
                AppLogger.d(TAG, "getFolders :: " + targetPath + " => OK!!!");
                params.add(Pair.create(targetPath, depth));
            } else {
                AppLogger.w(TAG, "getFolders :: " + targetPath + " => no exist!!!");
            }
        }
        return params;
    }

}
