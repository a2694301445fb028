/*
 * Maps absolute folder paths on the primary storage to a display name, a subtitle and an icon
 * resource. The root path is resolved in the first static block and the maps are filled in the
 * second; static initializers run in textual order, so rootPath is set before initFolderMaps reads
 * it. Lookups are exact string matches on the full path, so callers must build paths in the same
 * form as the keys, root plus a relative folder such as DCIM/Camera.
 */
package com.syteza.filemanager.controller;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.syteza.filemanager.R;
import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.utils.ExternalStorageUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Static lookup table; entries are added only while the class initializes, and nothing changes
 * them afterwards.
 */
public class FolderNames {

    private static Uri safeDataUri = Uri.parse("content://com.syteza.safecenter.lesafedata");
    public static byte[] unusedBytesA = null;
    public static byte[] unusedBytesB = null;

    /**
     * Resolved once for the life of the process; if it is null or empty, initFolderMaps adds
     * nothing and every lookup misses.
     */
    private static final String rootPath;

    static {
        rootPath = ExternalStorageUtil.resolveStoragePath("/");
    }

    private static Map<String, String> folderNameMap;
    private static Map<String, Integer> folderIconMap;
    private static Map<String, String> folderSubtitleMap;

    static {
        folderNameMap = new HashMap<>();
        folderIconMap = new HashMap<>();
        folderSubtitleMap = new HashMap<>();

        initFolderMaps();
    }

    /**
     * Gives null for a null path and for any path without an exact entry; unlike getFolderName, a
     * trailing separator is not stripped here.
     */
    public static String getFolderSubtitle(String path) {
        if (path == null) {
            return null;
        }
        return folderSubtitleMap.get(path);
    }

    /**
     * Gives -1 for a null or unknown path, so callers must check for it before using the result as
     * a drawable id.
     */
    public static int getFolderIconRes(String path) {
        if (path == null) {
            return -1;
        }
        return folderIconMap.getOrDefault(path, -1);
    }

    /**
     * Rejects null and, when a root is known, any path that does not start with it. A single
     * trailing separator is dropped before the lookup, so root plus DCIM/ finds the same name as
     * root plus DCIM.
     */
    public static String getFolderName(Context context, String path, IStorage.Name storageName) {
        if (path == null || (!TextUtils.isEmpty(rootPath) && !path.startsWith(rootPath))) {
            return null;
        }

        // 输入的路径默认情况下是没有"/"结尾的, 保险起见判断一下去掉"/"
        String key = path;
        if (path.endsWith(File.separator)) {
            key = path.substring(0, path.length() - 1);
        }

        return folderNameMap.get(key);
    }

    /**
     * Nested folders such as DCIM/Camera have their own entries, separate from their parents,
     * because lookups never walk up the path.
     */
    private static void initFolderMaps() {
        if (TextUtils.isEmpty(rootPath)) {
            return;
        }

        folderNameMap.put(rootPath + ".filemanager", "超级文件");
        folderNameMap.put(rootPath + ".gameworld", "游戏世界");
        folderNameMap.put(rootPath + "safecenter.safe", "安全中心");
        folderNameMap.put(rootPath + "Alarms", "闹钟");
        folderNameMap.put(rootPath + "Android", "安卓系统");
        folderNameMap.put(rootPath + "Audio", "音频");
        folderNameMap.put(rootPath + "Bluetooth", "蓝牙");
        folderNameMap.put(rootPath + "Contacts", "联系人");
        folderNameMap.put(rootPath + "DCIM", "相册");
        folderNameMap.put(rootPath + "Document", "文档");
        folderNameMap.put(rootPath + "Download", "系统下载");
        folderNameMap.put(rootPath + "Movies", "视频");
        folderNameMap.put(rootPath + "Music", "音乐");
        folderNameMap.put(rootPath + "Notifications", "通知");
        folderNameMap.put(rootPath + "Others", "其他");
        folderNameMap.put(rootPath + "Pictures", "图片");
        folderNameMap.put(rootPath + "Podcasts", "播客");
        folderNameMap.put(rootPath + "Ringtones", "铃声");
        folderNameMap.put(rootPath + "Sound_recorder", "录音");
        folderNameMap.put(rootPath + "Sound_recorder/Phone_recorder", "通话录音");
        folderNameMap.put(rootPath + "DCIM/Camera", "相机");
        folderNameMap.put(rootPath + "Pictures/Screenshots", "屏幕截图");
        folderNameMap.put(rootPath + "Pictures/screenrecorder", "屏幕录制");
        folderNameMap.put(rootPath + "sina/weibo", "微博");
        folderNameMap.put(rootPath + "QQBrowser", "QQ浏览器");
        folderNameMap.put(rootPath + "iReader", "掌阅");
        folderNameMap.put(rootPath + "sina", "微博");
        folderNameMap.put(rootPath + "news_article", "今日头条");
        folderNameMap.put(rootPath + "AliYunPan", "阿里云盘");
        folderNameMap.put(rootPath + "BaiduNetdisk", "百度网盘");

        folderSubtitleMap.put(rootPath + "Pictures/WeiXin", "微信");
        folderSubtitleMap.put(rootPath + "DCIM/Camera", "相机拍摄");
        folderSubtitleMap.put(rootPath + "Pictures/Screenshots", "截屏");
        folderSubtitleMap.put(rootPath + "Download", "下载");
        folderSubtitleMap.put(rootPath + "QQBrowser/图片收藏", "QQ浏览器");
        folderSubtitleMap.put(rootPath + "Pictures/weibo", "微博");
        folderSubtitleMap.put(rootPath + "Pictures/news_article", "今日头条");
        folderSubtitleMap.put(rootPath + "AliYunPan/相册", "阿里云盘");
        // The inserted-storage subtitle is keyed by the external storage path rather than a path
        // under rootPath, and its text comes from a string resource through the app-wide context,
        // which must already be available when this class first loads.
        folderSubtitleMap.put(ExternalStorageUtil.getExternalStoragePath(),
            ContextUtil.getContext().getString(R.string.storage_entry_insert));
        
        // Only some of the named folders have icons; callers use hasFolderIcon or the -1 from
        // getFolderIconRes to tell which.
        folderIconMap.put(rootPath + "DCIM", R.drawable.default_photo);
        folderIconMap.put(rootPath + "Pictures/Screenshots", R.drawable.default_screenshot);
        folderIconMap.put(rootPath + "Download", R.drawable.default_download);
        folderIconMap.put(rootPath + "QQBrowser", R.drawable.default_qqbrowser);
        folderIconMap.put(rootPath + "iReader", R.drawable.default_ireader);
        folderIconMap.put(rootPath + "sina", R.drawable.default_weibo);
        folderIconMap.put(rootPath + "news_article", R.drawable.default_toutiao);
        folderIconMap.put(rootPath + "AliYunPan", R.drawable.default_aliyunpan);
        folderIconMap.put(rootPath + "BaiduNetdisk", R.drawable.default_baidu);
    }

    /**
     * Exact-match test on the full path; a null path gives false, since HashMap looks up a null
     * key without throwing.
     */
    public static boolean hasFolderIcon(String path) {
        return folderIconMap.get(path) != null;
    }
}
