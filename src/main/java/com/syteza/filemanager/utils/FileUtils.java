package com.syteza.filemanager.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.lenovo.leos.cloud.lcp.safeBox.data.entry.SecretFileInfo;
import com.syteza.filemanager.ShareProvider;
import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.mirror.data.entities.RecycleFile;
import com.syteza.filemanager.mirror.utils.AndroidDataAccess;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * File name and type checks, share URIs and the selections that screens hand to each other.
 * Types are told by the extension (the text after the last dot), compared in lower case.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Local files picked on one screen for the screen opened next (share, details, upload).
     */
    public static final ArrayList<FileInfo> fileInfos = new ArrayList<>();
    public static final ArrayList<FileInfo> selectedFiles = new ArrayList<>();
    /**
     * The files chosen for copy, cut or upload, read back by the destination screen.
     */
    public static final ArrayList<FileInfo> mChooseFiles = new ArrayList<>();

    /**
     * Matches the MIME types of office documents, PDF and plain text.
     */
    public static final String documentMimePattern =
            "application/(msword|pdf|rtf|vnd\\.ms-excel|vnd\\.ms-powerpoint|vnd\\.ms-works"
                    + "|vnd\\.openxmlformats-officedocument\\..+|vnd\\.oasis\\.opendocument\\..+|epub\\+zip)"
                    + "|text/(plain|csv)";

    private static final String EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents";
    private static final String PRIMARY_ROOT = "/storage/emulated/0";

    private static final Set<String> IMAGE = set("jpg", "jpeg", "png", "gif", "bmp", "webp", "dng", "tif", "tiff",
            "ico", "wbmp", "heic", "heif");
    private static final Set<String> VIDEO = set("3g2", "3gp", "swf", "mkv", "mp4", "avi", "mpeg", "asf", "ts", "mov",
            "webm", "flv", "m4v", "3gpp", "wmv", "mp4v", "mpg4", "mpg", "m1v", "m2v", "rm", "rmvb", "ogv", "f4v");
    private static final Set<String> AUDIO = set("mp3", "wav", "aac", "flac", "ogg", "oga", "m4a", "amr", "awb", "wma",
            "mid", "midi", "ape", "opus", "mka", "imy", "ota");
    private static final Set<String> WORD = set("doc", "docx", "dot", "dotx", "docm", "dotm", "wps", "rtf");
    private static final Set<String> EXCEL = set("xls", "xlsx", "xlt", "xltx", "xlsm", "xltm", "xlsb", "csv", "et");
    private static final Set<String> POWER_POINT = set("ppt", "pptx", "pps", "ppsx", "pot", "potx", "pptm", "dps");
    private static final Set<String> TEXT = set("txt");
    private static final Set<String> PDF = set("pdf");
    private static final Set<String> ARCHIVE = set("zip", "rar", "7z", "tar", "gz", "tgz", "bz2", "xz", "jar");
    /**
     * The archives the app opens itself.
     */
    private static final Set<String> ZIP = set("zip", "rar");
    private static final Set<String> APK = set("apk");

    private static Set<String> set(String... extensions) {
        return Collections.unmodifiableSet(new HashSet<>(Arrays.asList(extensions)));
    }

    // ---- names and extensions

    /**
     * The text after the last dot of the name, or "" when there is none.
     */
    public static String getExtensionFromName(String name) {
        if (name == null) {
            return "";
        }
        int slash = name.lastIndexOf('/');
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot < slash) {
            return "";
        }
        return name.substring(dot + 1);
    }

    public static String getFileExtension(String name) {
        return getExtensionFromName(name);
    }

    public static String getFileExtension(File file) {
        return file == null ? "" : getExtensionFromName(file.getName());
    }

    public static String getExtension(File file) {
        return getFileExtension(file);
    }

    public static String getFileExtensionByFileName(String fileName) {
        return getExtensionFromName(fileName);
    }

    public static String getSuffix(String name) {
        return getExtensionFromName(name);
    }

    /**
     * The extension in lower case, as the type checks compare it.
     */
    public static String getFileType(String name) {
        return lowerExtension(name);
    }

    public static String getFileTypeByName(String name) {
        return lowerExtension(name);
    }

    private static String lowerExtension(String name) {
        return getExtensionFromName(name).toLowerCase(Locale.ENGLISH);
    }

    /**
     * The name without its extension; a name without a dot is returned whole.
     */
    public static String getFileNameWithoutExtension(String name) {
        if (name == null) {
            return "";
        }
        String base = name.substring(name.lastIndexOf('/') + 1);
        int dot = base.lastIndexOf('.');
        return dot > 0 ? base.substring(0, dot) : base;
    }

    public static String getFileBaseName(File file) {
        return file == null ? "" : getFileNameWithoutExtension(file.getName());
    }

    /**
     * The media store title of a file: its name without the extension.
     */
    public static String getTitle(File file) {
        return getFileBaseName(file);
    }

    /**
     * The absolute path with "." and ".." steps and doubled separators removed.
     */
    public static String getNormalizedPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        return Paths.get(path).toAbsolutePath().normalize().toString();
    }

    public static String getNormalizePath(String path) {
        return getNormalizedPath(path);
    }

    // ---- types

    private static boolean hasExtension(String path, Set<String> extensions) {
        return path != null && extensions.contains(lowerExtension(path));
    }

    public static boolean isImageFile(String path) {
        return hasExtension(path, IMAGE);
    }

    public static boolean isImage(String path) {
        return isImageFile(path);
    }

    public static boolean isVideoFile(String path) {
        return hasExtension(path, VIDEO);
    }

    public static boolean isVideo(String path) {
        return isVideoFile(path);
    }

    /**
     * Files a camera records: the video formats.
     */
    public static boolean isCamera(String path) {
        return isVideoFile(path);
    }

    public static boolean isAudioFile(String path) {
        return hasExtension(path, AUDIO);
    }

    public static boolean isAudio(String path) {
        return isAudioFile(path);
    }

    public static boolean isWordFile(String path) {
        return hasExtension(path, WORD);
    }

    public static boolean isExcelFile(String path) {
        return hasExtension(path, EXCEL);
    }

    public static boolean isPowerPointFile(String path) {
        return hasExtension(path, POWER_POINT);
    }

    public static boolean isPdfFile(String path) {
        return hasExtension(path, PDF);
    }

    public static boolean isTxtFile(String path) {
        return hasExtension(path, TEXT);
    }

    /**
     * Office documents, PDF and plain text.
     */
    public static boolean isDocumentFile(String path) {
        return isWordFile(path) || isExcelFile(path) || isPowerPointFile(path) || isPdfFile(path) || isTxtFile(path);
    }

    public static boolean isDocument(String path) {
        return isDocumentFile(path);
    }

    public static boolean isArchiveFile(String path) {
        return hasExtension(path, ARCHIVE);
    }

    public static boolean isArchive(String path) {
        return isArchiveFile(path);
    }

    public static boolean isZipFile(String path) {
        return isArchiveFile(path);
    }

    public static boolean isZip(String path) {
        return isArchiveFile(path);
    }

    public static boolean isApkFile(String path) {
        return hasExtension(path, APK);
    }

    public static boolean isApk(String path) {
        return isApkFile(path);
    }

    // The "only" checks name one format each, as the default-app preferences are kept per format.

    public static boolean isOnlyPdf(String path) {
        return isPdfFile(path);
    }

    public static boolean isOnlyWord(String path) {
        String ext = lowerExtension(path);
        return ext.equals("doc") || ext.equals("docx");
    }

    public static boolean isOnlyExcel(String path) {
        String ext = lowerExtension(path);
        return ext.equals("xls") || ext.equals("xlsx");
    }

    public static boolean isOnlyPPT(String path) {
        String ext = lowerExtension(path);
        return ext.equals("ppt") || ext.equals("pptx");
    }

    public static boolean isOnlyTxt(String path) {
        return isTxtFile(path);
    }

    /**
     * The archives that the app's own archive viewer opens.
     */
    public static boolean isOnlyZip(String path) {
        return hasExtension(path, ZIP);
    }

    // Type codes of remote device files: the codes of mirror.configure.SuffixConfig (IMAGE 1 ... ZIP 5),
    // kept here so that this keystone does not wait on the mirror engine.
    private static final int REMOTE_IMAGE = 1;
    private static final int REMOTE_VIDEO = 2;
    private static final int REMOTE_AUDIO = 3;
    private static final int REMOTE_DOC = 4;
    private static final int REMOTE_ZIP = 5;

    public static boolean isRemoteImage(int type) {
        return type == REMOTE_IMAGE;
    }

    public static boolean isRemoteVideo(int type) {
        return type == REMOTE_VIDEO;
    }

    public static boolean isRemoteAudio(int type) {
        return type == REMOTE_AUDIO;
    }

    public static boolean isRemoteDocument(int type) {
        return type == REMOTE_DOC;
    }

    public static boolean isRemoteZip(int type) {
        return type == REMOTE_ZIP;
    }

    public static boolean isImageType(int type) {
        return isRemoteImage(type);
    }

    public static boolean isVideoType(int type) {
        return isRemoteVideo(type);
    }

    public static boolean isAudioType(int type) {
        return isRemoteAudio(type);
    }

    public static boolean isDocumentType(int type) {
        return isRemoteDocument(type);
    }

    public static boolean isArchiveType(int type) {
        return isRemoteZip(type);
    }

    // ---- MIME types

    /**
     * The MIME type for the file's extension, or "*&#47;*" when it is not known.
     */
    public static String getMimeTypeByName(String name) {
        String ext = lowerExtension(name);
        String type = ext.isEmpty() ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type == null ? "*/*" : type;
    }

    public static String getMimeType(File file) {
        return getMimeTypeByName(file == null ? null : file.getName());
    }

    public static String getMIMEType(File file) {
        return getMimeType(file);
    }

    /**
     * One type for several files: their common type, else their common kind ("image/*"),
     * else "*&#47;*".
     */
    public static String getMIMEType(Collection<String> paths) {
        String common = null;
        for (String path : paths) {
            String type = getMimeTypeByName(path);
            if (common == null) {
                common = type;
            } else if (!common.equals(type)) {
                String kind = common.substring(0, common.indexOf('/'));
                if (!kind.equals("*") && type.startsWith(kind + "/")) {
                    common = kind + "/*";
                } else {
                    return "*/*";
                }
            }
        }
        return common == null ? "*/*" : common;
    }

    // ---- URIs and permissions

    /**
     * A content URI of the app's share provider for the file. When the provider cannot map the
     * file this returns null, or throws if throwOnError is set.
     */
    public static Uri getShareUri(Context context, File file, boolean throwOnError) {
        try {
            return ShareProvider.getUriForFile2(context, context.getPackageName(), file);
        } catch (RuntimeException e) {
            if (throwOnError) {
                throw e;
            }
            AppLogger.error(TAG, "getShareUri " + file + " " + e);
            return null;
        }
    }

    /**
     * The document tree URI of a folder of the primary storage, as used for Android/data.
     */
    public static Uri getTreeUri(String path) {
        if (path == null || !path.startsWith(PRIMARY_ROOT)) {
            return null;
        }
        String relative = path.substring(PRIMARY_ROOT.length());
        while (relative.startsWith("/")) {
            relative = relative.substring(1);
        }
        while (relative.endsWith("/")) {
            relative = relative.substring(0, relative.length() - 1);
        }
        return DocumentsContract.buildTreeDocumentUri(EXTERNAL_STORAGE_AUTHORITY, "primary:" + relative);
    }

    /**
     * Grants read and write access to the URI to every app that handles the intent; for a share
     * (ACTION_SEND) read access only.
     */
    public static void grantPermissionForUri(Context context, Uri uri, Intent intent) {
        if (context == null || uri == null || intent == null) {
            return;
        }
        int modeFlags = Intent.ACTION_SEND.equals(intent.getAction()) ? Intent.FLAG_GRANT_READ_URI_PERMISSION
                : Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        List<ResolveInfo> infos = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : infos) {
            try {
                context.grantUriPermission(info.activityInfo.packageName, uri, modeFlags);
            } catch (SecurityException e) {
                // URIs of other providers cannot be granted on; the intent flags still apply.
                AppLogger.warn(TAG, "grant " + uri + " " + e.getMessage());
            }
        }
    }

    /**
     * Grants access to the apps that can receive the URI in a share.
     */
    public static void grantPermissionForUri(Context context, Uri uri) {
        grantSendPermissions(context, uri);
    }

    public static void grantSendPermissions(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        grantPermissionForUri(context, uri, intent);
    }

    public static void grantUriPermissionsForAction(Context context, Uri uri, String action) {
        Intent intent = new Intent(action);
        intent.setData(uri);
        grantPermissionForUri(context, uri, intent);
    }

    public static void grantIntentPermissions(Context context, Uri uri, Intent intent) {
        grantPermissionForUri(context, uri, intent);
    }

    /**
     * The activities that can view the file.
     */
    public static List<ResolveInfo> getFileResolveInfos(Context context, String path) {
        if (context == null || path == null) {
            return new ArrayList<>();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), getMimeTypeByName(path));
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppAvilible(Context context, String packageName) {
        return isPackageInstalled(context, packageName);
    }

    // ---- opening in the app's own viewers

    private static Uri viewUri(Context context, String path) {
        if (path.startsWith("http")) {
            return Uri.parse(path);
        }
        if (AndroidDataAccess.isAndroidDataPath(path)) {
            return AndroidDataAccess.toUri(path);
        }
        return getShareUri(context, new File(path), false);
    }

    // The app's viewers, named rather than linked: they are activities that themselves use this class.
    private static final String PDF_READER = "com.syteza.filemanager.pdf.PdfReaderActivity";
    private static final String VIDEO_PLAYER = "com.syteza.filemanager.videoplay.VideoPlayActivity";

    private static void startViewer(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppLogger.error(TAG, "startViewer " + e.getMessage());
        }
    }

    private static Intent pdfIntent(Context context, String path) {
        Intent intent = new Intent().setClassName(context, PDF_READER);
        intent.setData(viewUri(context, path));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("isFromApp", true);
        return intent;
    }

    public static void openPdfFile(Context context, String path) {
        startViewer(context, pdfIntent(context, path));
    }

    /**
     * Opens the decrypted copy of a safe-box PDF, with the safe-box actions of the reader.
     */
    public static void openSecretPdfFile(Context context, String path, SecretFileInfo secretFileInfo) {
        Intent intent = pdfIntent(context, path);
        intent.putExtra("isPrivate", true);
        intent.putExtra("secretFileInfo", secretFileInfo);
        startViewer(context, intent);
    }

    /**
     * Plays a local video or an online one (a path starting with "http").
     */
    public static void openVideoFile(Context context, String path, String title) {
        Intent intent = new Intent().setClassName(context, VIDEO_PLAYER);
        intent.setData(viewUri(context, path));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("isFromApp", true);
        if (title != null) {
            intent.putExtra("fileName", title);
        }
        startViewer(context, intent);
    }

    // ---- paths

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * True when the target is one of the paths.
     */
    public static boolean containsPath(Collection<String> paths, String target) {
        if (paths == null || target == null) {
            return false;
        }
        String normalizedTarget = getNormalizedPath(target);
        for (String path : paths) {
            if (path != null && getNormalizedPath(path).equals(normalizedTarget)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the target is one of the paths or lies inside one of them, so a folder would be
     * pasted into itself.
     */
    public static boolean containsParent(Collection<String> paths, String target) {
        if (paths == null || target == null) {
            return false;
        }
        String normalizedTarget = getNormalizedPath(target);
        for (String path : paths) {
            if (path == null) {
                continue;
            }
            String parent = getNormalizedPath(path);
            if (normalizedTarget.equals(parent) || normalizedTarget.startsWith(parent + File.separator)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when both paths are on the same storage volume, so a move can be a rename.
     */
    public static boolean isSameTopDirectory(String path1, String path2) {
        if (path1 == null || path2 == null) {
            return false;
        }
        return volumeRoot(getNormalizedPath(path1)).equals(volumeRoot(getNormalizedPath(path2)));
    }

    /**
     * "/storage/emulated/0" for the primary storage, "/storage/XXXX-XXXX" for others.
     */
    private static String volumeRoot(String path) {
        String[] parts = path.split("/");
        int depth = parts.length > 2 && parts[1].equals("storage") && parts[2].equals("emulated") ? 4 : 3;
        StringBuilder root = new StringBuilder();
        for (int i = 1; i < Math.min(depth, parts.length); i++) {
            root.append('/').append(parts[i]);
        }
        return root.toString();
    }

    /**
     * A path beside the target that does not exist yet: "name(1).ext", "name(2).ext" and so on.
     */
    public static String getUniqueTargetPath(File src, String targetPath) {
        File target = new File(targetPath);
        if (!target.exists()) {
            return targetPath;
        }
        boolean isDir = src != null ? src.isDirectory() : target.isDirectory();
        String name = target.getName();
        String base = isDir ? name : getFileNameWithoutExtension(name);
        String ext = isDir ? "" : getExtensionFromName(name);
        File candidate;
        int count = 1;
        do {
            String candidateName = base + "(" + count + ")" + (ext.isEmpty() ? "" : "." + ext);
            candidate = new File(target.getParentFile(), candidateName);
            count++;
        } while (candidate.exists());
        return candidate.getAbsolutePath();
    }

    // ---- deleting

    /**
     * Deletes the file, or the folder with all it holds. True when nothing is left.
     */
    public static boolean deleteDir(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return file.delete() || !file.exists();
    }

    public static boolean deleteFileByPath(String path) {
        return !TextUtils.isEmpty(path) && deleteDir(new File(path));
    }

    /**
     * Deletes every path; true only when all of them are gone.
     */
    public static boolean deleteFilesByPaths(List<String> paths) {
        boolean result = true;
        if (paths != null) {
            for (String path : paths) {
                result &= deleteFileByPath(path);
            }
        }
        return result;
    }

    // ---- recycle bin

    /**
     * The trashed files of the recycle bin as file entries, pointing at the trashed copies.
     */
    public static ArrayList<FileInfo> convertRecycleFiles(List<RecycleFile> files) {
        ArrayList<FileInfo> result = new ArrayList<>();
        if (files == null) {
            return result;
        }
        for (RecycleFile file : files) {
            FileInfo info = new FileInfo(file.getTrashedFilePath());
            info.id = file.getId();
            info.fileName = file.getTrashedFileName();
            info.isDir = file.getIsFolder();
            info.fileSize = file.getOriFileSize();
            info.modifiedTimeMillis = file.getModifiedTimeMillis();
            info.mimeType = file.getMimeType();
            result.add(info);
        }
        return result;
    }

    private FileUtils() {
    }
}
