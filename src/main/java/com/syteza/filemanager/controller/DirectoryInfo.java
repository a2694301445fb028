/*
 * Maps absolute paths under the external storage root to display data: a folder label, an album
 * name and an icon drawable. Each comes from its own static table, filled once when the class
 * loads. Lookups are exact string matches against full paths, so a path resolves only if it equals
 * a stored key. When the storage root path is empty, the tables stay empty and every lookup
 * reports nothing.
 */
package com.syteza.filemanager.controller;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.syteza.filemanager.R;
import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.utils.EnvironmentUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DirectoryInfo {
    private static final String ROOTDIR = "RootDir";
    private static final String PATH = "Path";
    private static final String SPACECLEANDESC = "SpaceCleanDesc";
    private static final String PACKAGENAME = "PkgName";
    private static final String APPNAME = "AppName";
    private static final String LABEL = "Label";
    private static final String COMPANYNAME = "CompanyName";
    private static final String URI_PATH_SPACECLEAN_FOR_FILE_MANAGER = "spaceclean/filemanager";
    private static final String BWP_ENCRYPT_SEED = "ENCRYPT_SEED_PLACEHOLDER";
    /**
     * Selection strings with one ? placeholder, bound to a root directory or a path as a selection
     * argument.
     */
    public static final String SQL_FILEMANAGER_REPORT_BY_ROOTDIR_QUERY = ROOTDIR + " = ? ";
    public static final String SQL_FILEMANAGER_REPORT_BY_PATH_QUERY = PATH +  " = ? ";
    private static final String TAG = "DirectoryInfo";
    private static Uri sBaseUri = Uri.parse("content://com.syteza.safecenter.lesafedata");
    public static byte[] keyForServer = null;
    public static byte[] iv = null;
    private static final String EMMC_ROOT_PATH = EnvironmentUtils.getExternalChildPath("/");
    /**
     * Keys are the root path followed by a relative folder with no trailing separator, e.g. root +
     * "DCIM/Camera". Nested folders carry their own entries, because a parent entry never matches
     * a child path.
     */
    private static Map<String, String> sMap = new HashMap<>();
    private static Map<String, Integer> sAppIconMap = new HashMap<>();
    private static Map<String, String> sAlbumMap = new HashMap<>();

    static {
        // This block must stay below the field declarations. Static initializers run in textual
        // order, and above them init() would see a null root path and return without filling any
        // table.
        init();
    }

    public static String getDirectoryName(Context context, String path, IStorage.Name storageName) {

        String name = null;
        // Only paths under the root are looked up. One trailing separator is dropped to match the
        // stored keys, so root + "DCIM/" resolves like root + "DCIM", while root + "DCIM//" still
        // ends in a separator and returns null.
        if(path != null && !TextUtils.isEmpty(EMMC_ROOT_PATH) && path.startsWith(EMMC_ROOT_PATH)) {
            if(path.endsWith(File.separator)) {
                path = path.substring(0, path.length() -1);
            }
            name =  sMap.get(path);
        }
        return name;
    }

    private static void init() {
        if(TextUtils.isEmpty(EMMC_ROOT_PATH)) return;
        sMap.put(EMMC_ROOT_PATH + ".filemanager", "超级文件");
        sMap.put(EMMC_ROOT_PATH + ".gameworld", "游戏世界");
        sMap.put(EMMC_ROOT_PATH + "safecenter.safe", "安全中心");
        sMap.put(EMMC_ROOT_PATH + "Alarms", "闹钟");
        sMap.put(EMMC_ROOT_PATH + "Android", "安卓系统");
        sMap.put(EMMC_ROOT_PATH + "Audio", "音频");
        sMap.put(EMMC_ROOT_PATH + "Bluetooth", "蓝牙");
        sMap.put(EMMC_ROOT_PATH + "Contacts", "联系人");
        sMap.put(EMMC_ROOT_PATH + "DCIM", "相册");
        sMap.put(EMMC_ROOT_PATH + "Document", "文档");
        sMap.put(EMMC_ROOT_PATH + "Download", "系统下载");
        sMap.put(EMMC_ROOT_PATH + "Movies", "视频");
        sMap.put(EMMC_ROOT_PATH + "Music", "音乐");
        sMap.put(EMMC_ROOT_PATH + "Notifications", "通知");
        sMap.put(EMMC_ROOT_PATH + "Others", "其他");
        sMap.put(EMMC_ROOT_PATH + "Pictures", "图片");
        sMap.put(EMMC_ROOT_PATH + "Podcasts", "播客");
        sMap.put(EMMC_ROOT_PATH + "Ringtones", "铃声");
        sMap.put(EMMC_ROOT_PATH + "Sound_recorder", "录音");
        sMap.put(EMMC_ROOT_PATH + "Sound_recorder/Phone_recorder", "通话录音");
        sMap.put(EMMC_ROOT_PATH + "DCIM/Camera", "相机");
        sMap.put(EMMC_ROOT_PATH + "Pictures/Screenshots", "屏幕截图");
        sMap.put(EMMC_ROOT_PATH + "Pictures/screenrecorder", "屏幕录制");
        sMap.put(EMMC_ROOT_PATH + "sina/weibo", "微博");
        sMap.put(EMMC_ROOT_PATH + "QQBrowser", "QQ浏览器");
        sMap.put(EMMC_ROOT_PATH + "iReader", "掌阅");
        sMap.put(EMMC_ROOT_PATH + "sina", "微博");
        sMap.put(EMMC_ROOT_PATH + "news_article", "今日头条");
        sMap.put(EMMC_ROOT_PATH + "AliYunPan", "阿里云盘");
        sMap.put(EMMC_ROOT_PATH + "BaiduNetdisk", "百度网盘");

        sAlbumMap.put(EMMC_ROOT_PATH + "Pictures/WeiXin", "微信");
        sAlbumMap.put(EMMC_ROOT_PATH + "DCIM/Camera", "相机拍摄");
        sAlbumMap.put(EMMC_ROOT_PATH + "Pictures/Screenshots", "截屏");
        sAlbumMap.put(EMMC_ROOT_PATH + "Download", "下载");
        sAlbumMap.put(EMMC_ROOT_PATH + "QQBrowser/图片收藏", "QQ浏览器");
        sAlbumMap.put(EMMC_ROOT_PATH + "Pictures/weibo", "微博");
        sAlbumMap.put(EMMC_ROOT_PATH + "Pictures/news_article", "今日头条");
        sAlbumMap.put(EMMC_ROOT_PATH + "AliYunPan/相册", "阿里云盘");
        // This album key is the external storage path as returned, with nothing appended. Its
        // label comes from a string resource read through ContextUtil.getContext() during class
        // loading, so that context must be usable before this class is first touched.
        sAlbumMap.put(EnvironmentUtils.getExternalStoragePath(), ContextUtil.getContext().getString(R.string.default_pic_category));

        sAppIconMap.put(EMMC_ROOT_PATH + "DCIM", R.drawable.icon_camera);
        sAppIconMap.put(EMMC_ROOT_PATH + "Pictures/Screenshots", R.drawable.icon_screenshot);
        sAppIconMap.put(EMMC_ROOT_PATH + "Download", R.drawable.icon_download);
        sAppIconMap.put(EMMC_ROOT_PATH + "QQBrowser", R.drawable.icon_qq_browser);
        sAppIconMap.put(EMMC_ROOT_PATH + "iReader", R.drawable.icon_ireader);
        sAppIconMap.put(EMMC_ROOT_PATH + "sina", R.drawable.icon_sina);
        sAppIconMap.put(EMMC_ROOT_PATH + "news_article", R.drawable.icon_news_article);
        sAppIconMap.put(EMMC_ROOT_PATH + "AliYunPan", R.drawable.icon_aliyun);
        sAppIconMap.put(EMMC_ROOT_PATH + "BaiduNetdisk", R.drawable.icon_baidu_netdisk);

    }

    public static String findAlbumNameByPath(String path){
        if(path == null){
            return null;
        }
        return sAlbumMap.get(path);
    }
    /**
     * -1 stands for no icon, both for a null path and for a path with no entry. Unlike
     * getDirectoryName, this lookup strips no trailing separator.
     */
    public static int findFileIcon(String path){
        if(path == null){
            return -1;
        }
        return sAppIconMap.getOrDefault(path,-1);
    }
    /**
     * True only when the path has an exact icon entry; a null path yields false.
     */
    public static boolean showFileIcon(String path){

        return sAppIconMap.get(path) != null ? true : false;
    }
}
