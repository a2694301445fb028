/*
 * Helpers for local files and content URIs: streaming MD5 and SHA-256 digests, a free-space check,
 * splitting names into base and extension, ContentResolver lookups of name, path, size and MIME
 * type, and collision-free file naming. Extension parsing feeds classification: getFileType
 * lowercases the result of getPathExtension and matches it against the three static sets, and
 * isMediaUri reuses getFileType for file: URIs. Each URI lookup asks for a one-column projection
 * and reads column 0 of the first row, with the cursor closed by try-with-resources. It returns a
 * fallback value when the URI is null, no row comes back or the query throws.
 */
package app.files;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.syteza.filemanager.sync.inter.LcgFileType;
import com.syteza.filemanager.utils.AppLogger;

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

import app.network2.CloseUtils;

public class FileUtils {

    /**
     * Lowercase extensions without the dot. getFileType lowercases before lookup, so entries must
     * stay lowercase. The static block fills these sets once, and this class only reads them
     * afterwards.
     */
    private static Set<String> IMAGE_EXTENSIONS = new HashSet<>();
    private static Set<String> VIDEO_EXTENSIONS = new HashSet<>();
    private static Set<String> AUDIO_EXTENSIONS = new HashSet<>();

    static {
        IMAGE_EXTENSIONS.add("bmp");
        IMAGE_EXTENSIONS.add("gif");
        IMAGE_EXTENSIONS.add("jpg");
        IMAGE_EXTENSIONS.add("png");
        IMAGE_EXTENSIONS.add("dng");
        IMAGE_EXTENSIONS.add("webp");
        IMAGE_EXTENSIONS.add("jpeg");
        IMAGE_EXTENSIONS.add("wbmp");

        VIDEO_EXTENSIONS.add("3g2");
        VIDEO_EXTENSIONS.add("3gp");
        VIDEO_EXTENSIONS.add("avi");
        VIDEO_EXTENSIONS.add("f4v");
        VIDEO_EXTENSIONS.add("mkv");
        VIDEO_EXTENSIONS.add("mov");
        VIDEO_EXTENSIONS.add("mp4");
        VIDEO_EXTENSIONS.add("mpg");
        VIDEO_EXTENSIONS.add("rmvb");
        VIDEO_EXTENSIONS.add("webm");
        VIDEO_EXTENSIONS.add("3gpp");
        VIDEO_EXTENSIONS.add("ts");

        // 3gp is also in VIDEO_EXTENSIONS, and getFileType tests video first, so a .3gp path is
        // classified as VIDEO and this entry never decides a type.
        AUDIO_EXTENSIONS.add("3gp");
        AUDIO_EXTENSIONS.add("aac");
        AUDIO_EXTENSIONS.add("amr");
        AUDIO_EXTENSIONS.add("mp3");
        AUDIO_EXTENSIONS.add("ogg");
        AUDIO_EXTENSIONS.add("wav");
        AUDIO_EXTENSIONS.add("m4a");
        AUDIO_EXTENSIONS.add("mid");
        AUDIO_EXTENSIONS.add("flac");
    }

    /**
     * Reads the file in 8192-byte chunks so memory use does not grow with file size, and returns
     * the digest as hex from CloseUtils.bytesToHex. A missing or unreadable file is logged and
     * yields the empty string instead of an exception.
     */
    public static String calcFileMd5(File file) {
        String md5 = "";
        try {
            byte[] buffer = new byte[8192];
            int len = 0;
            MessageDigest digest = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(file);
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();

            byte[] bytes = digest.digest();
            md5 = new String(CloseUtils.bytesToHex(bytes));
        } catch (NoSuchAlgorithmException |IOException e) {
            e.printStackTrace();
            Logger.getLogger("FileUtils").warning("calcFileMD5 error:" + e.getMessage());
        }

        return md5;
    }

    /**
     * Uses the same chunked streaming as calcFileMd5, but with SHA-256. The local named extension
     * holds the hex digest, and the empty string comes back after any read or algorithm failure.
     */
    public static String calcFileSha256(File file) {
        String extension = "";
        try {
            byte[] buffer = new byte[8192];
            int len = 0;
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            FileInputStream in = new FileInputStream(file);
            while ((len = in.read(buffer)) != -1) {
                sha256.update(buffer, 0, len);
            }
            in.close();

            byte[] bytes = sha256.digest();
            extension = new String(CloseUtils.bytesToHex(bytes));
        } catch (NoSuchAlgorithmException |IOException e) {
            e.printStackTrace();
            Logger.getLogger("FileUtils").warning("calcFileSha256 error:" + e.getMessage());
        }

        return extension;
    }

    public static String calcFileSha256FromPath(String filePath) {
        return calcFileSha256(new File(filePath));
    }

    /**
     * Throws an Exception with message USERSPACE_NOT_ENOUGH when the volume holding file has too
     * little space for needLenght bytes, allowing a 1000-byte margin (10*100).
     */
    public static void checkSpace(File file,long needLenght) throws Exception{
        File f = file;
        // StatFs needs an existing path, so a file is replaced by its folder. A target that does
        // not exist yet is walked up to its nearest existing ancestor, whose volume is then
        // measured.
        if(f.isFile()){
            f = f.getParentFile();
        }
        while(!f.exists()){
            f = f.getParentFile();
        }
        long freeSpace = 0;
        try {
            StatFs sf = new StatFs(f.getAbsolutePath());
            freeSpace = sf.getAvailableBytes();
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("FileUtils","checkSpace " + e);
            freeSpace = Integer.MAX_VALUE; // fall back to a large value so the check passes
        }
        // Example: with 5000 bytes available, a need of 6000 passes (5000 + 1000 is not below
        // 6000), while a need of 6001 throws.
        if(freeSpace + 10*100 < needLenght)
        {
            throw new Exception("USERSPACE_NOT_ENOUGH");
        }
    }

    /**
     * Takes the text after the last dot of the name only. Because dot must be above 0, a
     * leading-dot name such as .nomedia has no extension; a trailing dot gives the empty string,
     * and a.tar.gz gives gz.
     */
    public static String getFileExtension(File file) {
        int dot = file.getName().lastIndexOf(".");
        String extension = "";
        if (dot > 0) {
            extension = file.getName().substring(dot + 1);
        }
        return extension.trim();
    }

    /**
     * Names ending in apk.1 return that two-part suffix so getFileType can treat them as APK.
     * Otherwise the last-dot rule of getFileExtension applies to the whole path string, keeping
     * case: /sd/a.MP4 gives MP4.
     */
    public static String getPathExtension(String path) {
        if (path.endsWith("apk.1")) {
            return "apk.1";
        } else {
            int dot = path.lastIndexOf(".");
            String extension = "";
            if (dot > 0) {
                extension = path.substring(dot + 1);
            }
            return extension.trim();
        }
    }

    /**
     * Keeps the text after the last slash, so dir/sub/a.txt gives a.txt. A null or empty path, or
     * a path with no slash, is returned unchanged.
     */
    public static String getFileNameFromPath(String path) {
        if(TextUtils.isEmpty(path)) {
            return path;
        }
        int lastSlash = path.lastIndexOf("/");
        if (lastSlash > 0) {
            path = path.substring(lastSlash + 1);
        }
        return path;
    }

    /**
     * file: URIs are answered from the path without any query; other URIs ask the ContentResolver
     * for OpenableColumns.DISPLAY_NAME. The result is null for a null URI and the empty string
     * when no row comes back or the query fails.
     */
    public static String getFileNameFromUri(Context context, Uri fileUri) {
        if (null == fileUri) return null;

        if ("file".equals(fileUri.getScheme()) && null != fileUri.getPath()) {
            return new File(fileUri.getPath()).getName();
        }

        final String column = OpenableColumns.DISPLAY_NAME;
        final String[] projection = { column };
        ContentResolver contentResolver = context.getContentResolver();
        try (Cursor cursor = contentResolver.query(fileUri, projection, null, null, null)) {
            if (null != cursor && cursor.moveToNext()) {
                // Index 0 is valid because the projection holds exactly one column.
                int column_index = 0;
                return cursor.getString(column_index);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("FileUtils","getFileNameFromUri " + e);
        }
        return "";
    }

    /**
     * Uses the same last-dot, dot-above-0 rule as getFileExtension, so the two split a name at the
     * same point: a.tar.gz gives a.tar, and .nomedia stays whole.
     */
    public static String getFileNameWithoutExtension(File file) {
        int dot = file.getName().lastIndexOf(".");
        String fileName = file.getName();
        if (dot > 0) {
            fileName = file.getName().substring(0, dot);
        }
        return fileName.trim();
    }

    /**
     * Reads the MediaStore DATA column of the first row. Returns null for a null URI, an empty
     * result or any query failure.
     */
    public static String getFilePathFromUri(Context context,Uri fileUri){
        if (null == fileUri) return null;
        final String column = MediaStore.Images.Media.DATA;
        final String[] projection = { column };
        ContentResolver contentResolver = context.getContentResolver();
        try (Cursor cursor = contentResolver.query(fileUri, projection, null, null, null)) {
            if (null != cursor && cursor.moveToNext()) {
                int column_index = 0;
                return cursor.getString(column_index);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("FileUtils","getFileSizeFromUri " + e);
        }
        return null;
    }

    /**
     * Reads the MediaStore SIZE column of the first row. -1 marks a null URI, no row and a query
     * error alike, so callers must check for it before using the value as a length.
     */
    public static long getFileSizeFromUri(Context context,Uri fileUri){
        if (null == fileUri) return -1;
        final String PATH = MediaStore.Images.Media.SIZE;
        final String[] projection = { PATH };
        ContentResolver contentResolver = context.getContentResolver();

        try (Cursor cursor = contentResolver.query(fileUri, projection, null, null, null)) {
            if (null != cursor && cursor.moveToNext()) {
                int column_index = 0;
                return cursor.getLong(column_index);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("FileUtils","getFileSizeFromUri " + e);
        }
        return -1;
    }

    /**
     * Copies each projection column of the first row into map as a string keyed by column name.
     * Null or empty inputs return without querying. Any exception during the copy is logged, and
     * entries already put stay in map.
     */
    public static void queryColumnsToMap(Context context, Uri uri, String[] projection, Map<String,String> map){
        if(null == uri || null == map || null == projection || 0 == projection.length)
            return;
        ContentResolver contentResolver = context.getContentResolver();

        try (Cursor cursor = contentResolver.query(uri, projection, null, null, null)) {
            if (null != cursor && cursor.moveToNext()) {
                for(String column:projection){
                    map.put(column, cursor.getString(cursor.getColumnIndex(column)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("FileUtils","getFileSizeFromUri " + e);
        }
    }

    /**
     * Checks image, video, audio, then APK, so this order settles overlaps. clip.3GP lowers to
     * 3gp, which the video set matches first, giving VIDEO. setup.apk.1 yields apk.1 and so APK.
     * Anything unmatched, including no extension, gives NONE.
     */
    public static LcgFileType getFileType(String path) {

        String extension = getPathExtension(path).toLowerCase(Locale.ENGLISH);
        if (IMAGE_EXTENSIONS.contains(extension)) {
            return LcgFileType.IMAGE;
        } else if (VIDEO_EXTENSIONS.contains(extension)) {
            return LcgFileType.VIDEO;
        } else if (AUDIO_EXTENSIONS.contains(extension)) {
            return LcgFileType.AUDIO;
        } else if(extension.trim().toLowerCase(Locale.ENGLISH).equals("apk") || extension.trim().toLowerCase(Locale.ENGLISH).equals("apk.1")){
            return LcgFileType.APK;
        } else {
            return LcgFileType.NONE;
        }
    }

    /**
     * Returns true only for image or video content. file: URIs are judged by extension through
     * getFileType, so audio files give false; other URIs are judged by the MIME type the
     * ContentResolver reports.
     */
    public static boolean isMediaUri(Context context, Uri fileUri) {
        if (null == fileUri) return false;

        if ("file".equals(fileUri.getScheme()) && null != fileUri.getPath()) {
            String path = fileUri.getPath();
            LcgFileType type = getFileType(path);
            return (LcgFileType.IMAGE == type || LcgFileType.VIDEO == type);
        }

        final String column = MediaStore.MediaColumns.MIME_TYPE;
        final String[] projection = { column };
        ContentResolver contentResolver = context.getContentResolver();
        try (Cursor cursor = contentResolver.query(fileUri, projection, null, null, null)) {
            if (null != cursor && cursor.moveToNext()) {
                int column_index = 0;
                String mimeType = cursor.getString(column_index);
                // Pattern.matches must consume the whole string, and the subtype may hold only
                // letters, digits, dots and hyphens. image/jpeg and video/mp4 match; image/svg+xml
                // and audio/mpeg do not.
                return null != mimeType && Pattern.matches("^image/[A-Za-z0-9.-]+|^video/[A-Za-z0-9.-]+", mimeType);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("FileUtils","getFileNameFromUri " + e);
        }
        return false;
    }

    /**
     * Returns file itself when it is null or does not exist. Otherwise it appends _1, _2 and so on
     * before the extension, in the same folder, until a name is free. Example: with photo.jpg and
     * photo_1.jpg both present it gives photo_2.jpg, and README gives README_1.
     */
    public static File getUniqueFile(File file) {
        if(file == null || !file.exists()){
            return file;
        }

        String fileNameWithoutExtension = getFileNameWithoutExtension(file);
        String fileExtension = getFileExtension(file);

        int count = 1;
        File newFile;

        do {
            String newFileName = fileNameWithoutExtension + "_" + count;
            // Names without an extension get no trailing dot.
            if (fileExtension.length() > 0) {
                newFileName += "." + fileExtension;
            }
            newFile = new File(file.getParent(), newFileName);
            count++;
        } while (newFile.exists());

        return newFile;
    }
}
