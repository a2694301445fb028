/*
 * Static helpers for local files and content URIs: hashing file contents, splitting names into
 * base and extension, picking an unused sibling name, classifying files by extension, reading
 * name, size, path or arbitrary columns through a ContentResolver, and checking free disk space.
 * The URI helpers that special-case a file: URI work from its path directly; otherwise they query
 * the resolver and read only the first row. Most failures are logged and turned into a fallback
 * value ("", null or -1) instead of thrown, while checkSpace reports a shortfall by throwing.
 */
package com.syteza.filemanager.sync.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.syteza.filemanager.sync.inter.LcgFileType;
import com.syteza.net.utils.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class FileUtils {

    private static final String TAG = "FileUtils";
    /**
     * Lower-case extensions without the dot, filled once in the static block; getTypeFromPath
     * checks image, then video, then audio, so "3gp", present in both video and audio sets, is
     * classified as VIDEO.
     */
    private static Set<String> sImageSet = new HashSet<>();
    private static Set<String> sVideoSet = new HashSet<>();
    private static Set<String> sAudioSet = new HashSet<>();

    static {
        sImageSet.add("bmp");
        sImageSet.add("gif");
        sImageSet.add("jpg");
        sImageSet.add("png");
        sImageSet.add("dng");
        sImageSet.add("webp");
        sImageSet.add("jpeg");
        sImageSet.add("wbmp");

        sVideoSet.add("3g2");
        sVideoSet.add("3gp");
        sVideoSet.add("avi");
        sVideoSet.add("f4v");
        sVideoSet.add("mkv");
        sVideoSet.add("mov");
        sVideoSet.add("mp4");
        sVideoSet.add("mpg");
        sVideoSet.add("rmvb");
        sVideoSet.add("webm");
        sVideoSet.add("3gpp");
        sVideoSet.add("ts");

        sAudioSet.add("3gp");
        sAudioSet.add("aac");
        sAudioSet.add("amr");
        sAudioSet.add("mp3");
        sAudioSet.add("ogg");
        sAudioSet.add("wav");
        sAudioSet.add("m4a");
        sAudioSet.add("mid");
        sAudioSet.add("flac");
    }

    /**
     * 计算文件sha256
     * @param path
     * @return
     */
    public static String calcFileSha256(String path){
        // Delegates to the File overload, so an unreadable path yields "" rather than an
        // exception.
        return calcFileSha256(new File(path));
    }

    /**
     * Streams the file through the digest in 8192-byte chunks, so memory use does not grow with
     * file size, and returns the digest as a hex string; a missing file or read error is logged
     * and gives "", which callers must treat as no hash.
     */
    public static String calcFileMD5(File f){
        try {
            int len;
            byte[] buffer = new byte[8192];
            MessageDigest md = MessageDigest.getInstance("MD5");
            FileInputStream fis = new FileInputStream(f);
            while ((len = fis.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            fis.close();
            byte[] b = md.digest();
            return new String(IOUtils.encodeHex(b));
        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
            Logger.getLogger(TAG).warning("calcFileMD5 error:" + e.getMessage());
        }
        return "";
    }

    /**
     * Same chunked read and hex encoding as calcFileMD5 but with SHA-256, and the same "" result
     * on any failure.
     */
    public static String calcFileSha256(File f) {
        try {
            int len;
            byte[] buffer = new byte[8192];
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            FileInputStream fis = new FileInputStream(f);
            while ((len = fis.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            fis.close();
            byte[] b = md.digest();
            return new String(IOUtils.encodeHex(b));
        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
            Logger.getLogger(TAG).warning("calcFileSha256 error:" + e.getMessage());
        }
        return "";
    }

    /**
     * 获取文件扩展名称
     * @param file
     * @return
     */
    public static String getFileExtension(File file){
        int lastDotIndex = file.getName().lastIndexOf(".");
        String extension = "";
        // Requiring an index above 0 treats a leading dot as part of the name: ".nomedia" has no
        // extension, "a.tar.gz" gives "gz" and "name." gives "".
        if(lastDotIndex > 0){
            extension = file.getName().substring(lastDotIndex+1);
        }
        return extension.trim();
    }

    public static String getFileExtension(String file){
        // Applies the same last-dot rule to the whole string rather than to a file name;
        // getTypeFromPath relies on this overload.
        int lastDotIndex = file.lastIndexOf(".");
        String extension = "";
        if(lastDotIndex > 0){
            extension = file.substring(lastDotIndex+1);
        }
        return extension.trim();
    }

    /**
     * 获取不带后缀的文件名称
     * @param file
     * @return
     */
    public static String getFileNameWithoutExtension(File file){
        int lastDotIndex = file.getName().lastIndexOf(".");
        String name = file.getName();
        // Cuts at the last dot only, so "archive.tar.gz" gives "archive.tar", while ".hidden" is
        // kept whole because its dot is at index 0.
        if(lastDotIndex > 0){
            name = file.getName().substring(0, lastDotIndex);
        }
        return name.trim();
    }

    /**
     * 获取带后缀的文件名称
     * @param path
     * @return
     */
    public static String getFileNameFromPath(String path){
        if(TextUtils.isEmpty(path)){
            return path;
        }
        int lastXIndex = path.lastIndexOf("/");
        // Only a slash after index 0 splits the string, so "dir/a.txt" gives "a.txt" but "/a.txt"
        // is returned unchanged.
        if(lastXIndex > 0){
            return path.substring(lastXIndex+1);
        }
        return path;
    }

    /**
     * 文件重命名
     *
     * @param file (要求传入的文件存在)
     * @return
     */
    public static File rename(File file) {
        // A null or missing file is returned as given, so the caller receives the same File back
        // and no new name is produced.
        if (file == null || !file.exists()) return file;

        String name = getFileNameWithoutExtension(file);
        String ext = getFileExtension(file);

        int count = 1;
        File newFile;

        // Tries base_1, base_2 and so on until a name is free, e.g. with "photo.jpg" and
        // "photo_1.jpg" present the result is "photo_2.jpg"; it only checks existence and creates
        // nothing, so another writer could take the name before the caller uses it.
        do {
            // An empty extension adds no dot, so "README" becomes "README_1".
            newFile = new File(file.getParent(), name + "_" + count + (ext.length() > 0 ?  "." + ext : ""));
            count++;
        } while (newFile.exists());

        return newFile;
    }

    /**
     * 判断文件是否是媒体文件，包括图片和视频类型
     *
     * @param context
     * @param uri
     * @return
     */
    public static boolean isMedia(Context context, Uri uri) {
        if (uri == null) return false;

        // 本地文件额外处理
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            LcgFileType type = getTypeFromPath(uri.getPath());
            return type == LcgFileType.IMAGE || type == LcgFileType.VIDEO;
        }

        String[] projection = new String[]{"mime_type"};
        ContentResolver contentResolver = context.getContentResolver();

        try (Cursor cursor = contentResolver.query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToNext()) {
                String mimetype = cursor.getString(0);
                // Only image/ or video/ subtypes made of letters, digits and hyphens match; a type
                // like "image/svg+xml" returns false.
                return mimetype != null && Pattern.matches("^image/[A-Za-z0-9-]+|^video/[A-Za-z0-9-]+", mimetype);
            }
        } catch (Exception e) {
            e.printStackTrace();
            com.syteza.filemanager.utils.AppLogger.e(TAG, "getFileNameFromUri " + e);
        }
        return false;
    }

    /**
     * 根据Uri查询到文件名
     * @param context 上下文
     * @param uri
     * @return
     */
    public static String getFileNameFromUri(Context context, Uri uri) {
        // Three distinct results: null for a null URI, the path's last segment for a file: URI,
        // and "" when the query finds no row or fails.
        if (uri == null) {
            return null;
        }

        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            return new File(uri.getPath()).getName();
        }

        String[] projection = new String[]{OpenableColumns.DISPLAY_NAME};
        ContentResolver contentResolver = context.getContentResolver();

        try (Cursor cursor = contentResolver.query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            com.syteza.filemanager.utils.AppLogger.e(TAG, "getFileNameFromUri " + e);
        }
        return "";
    }

    /**
     * 获取分享文件大小
     * @param context
     * @param uri
     * @return
     */
    public static long getFileSizeFromUri(Context context, Uri uri) {
        // -1 stands for a null URI, an empty result or a failed query, so callers cannot tell
        // these apart.
        if (uri == null) return -1;

        String[] projection = new String[]{OpenableColumns.SIZE};
        ContentResolver contentResolver = context.getContentResolver();

        try (Cursor cursor = contentResolver.query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            com.syteza.filemanager.utils.AppLogger.e(TAG, "getFileSizeFromUri " + e);
        }
        return -1;
    }

    /**
     * 根据分享文件URI 获取真实路径
     * @param context
     * @param uri
     * @return
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // Reads the MediaStore DATA column of the first row; null is returned both for a null URI
        // and when no row is found or the query fails.
        String[] projection = new String[]{MediaStore.MediaColumns.DATA};
        ContentResolver contentResolver = context.getContentResolver();
        try (Cursor cursor = contentResolver.query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            com.syteza.filemanager.utils.AppLogger.e(TAG, "getFileSizeFromUri " + e);
        }
        return null;
    }

    /**
     * 查询uri
     *
     * @param context 上下文
     * @param uri
     * @param projection 要查询的字段
     * @param outParams
     */
    public static void getFromUri(Context context, Uri uri, String[] projection, Map<String, String> outParams) {
        // Missing inputs return silently and leave outParams as it was.
        if (uri == null || outParams == null || projection == null || projection.length == 0) {
            return;
        }

        ContentResolver contentResolver = context.getContentResolver();

        try (Cursor cursor = contentResolver.query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToNext()) {
                // Values are stored in projection order, so if reading a column fails partway the
                // exception ends the loop and the earlier columns stay in outParams.
                for (String column : projection) {
                    outParams.put(column, cursor.getString(cursor.getColumnIndex(column)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            com.syteza.filemanager.utils.AppLogger.e(TAG, "getFileSizeFromUri " + e);
        }
    }

    /**
     * 按照大小检查磁盘空间是否满足要求
     * @param dest
     * @param size
     */
    public static void checkSpace(File dest, long size) throws Exception {
        // A file target is checked against the volume of its parent directory.
        if (dest.isFile()) {
            dest = dest.getParentFile();
        }

        // 向上找到存在的目录
        while (!dest.exists()) {
            dest = dest.getParentFile();
        }
        long freeSpace;
        try {
            StatFs stat = new StatFs(dest.getAbsolutePath());
            freeSpace = stat.getAvailableBytes();
        } catch (Exception e) {
            e.printStackTrace();
            com.syteza.filemanager.utils.AppLogger.e(TAG, "checkSpace " + e);
            // If StatFs fails, free space is taken as Integer.MAX_VALUE (2147483647 bytes), so
            // only requests above that plus 1000 bytes are refused.
            freeSpace = Integer.MAX_VALUE;
        }

        // Allows 1000 bytes of slack: with 5000 bytes free, a size of 6000 passes and 6001 throws,
        // since 6000 < 6001; the message "USERSPACE_NOT_ENOUGH" is the only signal callers
        // receive.
        if (freeSpace + 1000 < size) {
            throw new Exception("USERSPACE_NOT_ENOUGH");
        }
    }

    public static LcgFileType getTypeFromPath(String path) {
        // Lower-casing with Locale.ENGLISH makes matching independent of the device language, so
        // "Clip.MP4" maps to "mp4" and returns VIDEO; anything not in the sets and not "apk"
        // returns NONE.
        String extension = getFileExtension(path).toLowerCase(Locale.ENGLISH);
        if (sImageSet.contains(extension)) {
            return LcgFileType.IMAGE;
        } else if (sVideoSet.contains(extension)) {
            return LcgFileType.VIDEO;
        } else if (sAudioSet.contains(extension)) {
            return LcgFileType.AUDIO;
        } else if (extension.trim().toLowerCase(Locale.ENGLISH).equals("apk")){
            return LcgFileType.APK;
        } else {
            return LcgFileType.NONE;
        }
    }
}
