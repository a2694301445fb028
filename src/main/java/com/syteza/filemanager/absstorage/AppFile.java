/*
 * Models one app source of files, such as a messaging or browser app, identified by a string key.
 * The key is shared by every static lookup here: getSourceName turns an integer code into a key,
 * getDisplayName and getPackageNames turn a key into a label or package list, and isKnownSource
 * checks a key. The key constructor fills in the package list and a relative folder name for that
 * key. The rest of the object is selection, visibility, ordering and count state for display, and
 * it can be sent through a Parcel.
 */
package com.syteza.filemanager.absstorage;

import com.syteza.filemanager.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.syteza.filemanager.utils.BitmapUtils;

/**
 * Instances are compared by no override shown here; code that groups them relies on getKey or
 * getKeyWithMime.
 */
public class AppFile implements Parcelable {
    private String key = "";

    public String getKey() {
        return key;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 根据MIME_TYPE来区分的key
     */
    public String getKeyWithMime() {
        // Appends the enum constant's name after an ampersand; for example, key "download" with
        // mimeType MEDIA gives "download&MEDIA". Since mimeType starts as ALL, an untouched
        // instance gives key + "&ALL".
        return key + "&" + mimeType;
    }

    /**
     * Where the files live; new instances start as LOCAL.
     */
    public enum FileSource {
        LOCAL, REMOTE, BOTH
    }

    /**
     * Which kind of content the entry covers; it becomes part of getKeyWithMime, so FILE and MEDIA
     * entries for the same app get different keys.
     */
    public enum MIME_TYPE {
        FILE, MEDIA, ALL
    }

    /**
     * Points at one of the shared PackageGroups arrays rather than a copy. It stays null for
     * "myDocuments" and for keys the constructor does not match.
     */
    private String[] packageNames = null;
    private boolean checked = false;
    private int type = 0;
    private FileSource source = FileSource.LOCAL;
    private long size;
    private boolean visible = true;
    private int count = 0;
    /**
     * A relative folder path set by the key constructor. It stays at its initial value for
     * "teams", "baidu_netdisk", "quark browser" and unmatched keys.
     */
    private String folderName = "";
    private int index = 0;
    /**
     * Kept as a Drawable in memory, but turned into a Bitmap for parceling and back into a
     * Drawable when read.
     */
    private Drawable icon = null;
    private boolean selected = false;
    private int order = 0;
    private MIME_TYPE mimeType = MIME_TYPE.ALL;
    private long modifiedTime = 0;


    /**
     * Android package names per source key; some keys cover more than one package, such as a
     * regular and a lite edition. Only the groups named in getPackageNames and the key constructor
     * are reached by this class.
     */
    public static class PackageGroups {
        public static final String[] WECHAT = {"com.tencent.mm"};

        public static final String[] QQ = {"com.tencent.mobileqq", "com.tencent.tim"};

        public static final String[] WEIBO = {
                "com.sina.weibo",
                "com.sina.weibog3"
        };

        public static final String[] LENOVO_BROWSER = {
                "com.lenovo.browser",
                "com.syteza.browser",
                "com.lenovo.browser.hd"
        };

        public static final String[] WIFI_P2P = {"com.syteza.wifip2p"};

        public static final String[] TEAMS = {"com.microsoft.teams"};
        public static final String[] UC_BROWSER = {"com.UCMobile"};
        public static final String[] QQ_BROWSER = {"com.tencent.mtt"};
        public static final String[] STYLUS = {"com.motorola.stylus"};
        public static final String[] BAIDU = {"com.baidu.searchbox", "com.baidu.searchbox.vision"};
        public static final String[] QQ_MUSIC = {"com.tencent.qqmusic"};
        public static final String[] NETEASE_MUSIC = {"com.netease.cloudmusic"};
        public static final String[] KUGOU = {"com.kugou.android"};

        public static final String[] DING_TALK = {"com.alibaba.android.rimet"};

        public static final String[] DOUYIN = {"com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.lite"};
        public static final String[] KUAISHOU = {"com.smile.gifmaker", "com.kuaishou.nebula"}; // 快手和快手极速版

        public static final String[] BILIBILI = {"tv.danmaku.bili"};

        public static final String[] TOUTIAO_NEWS = {"com.ss.android.article.news"};
        public static final String[] XIAOHONGSHU = {"com.xingin.xhs"};
        public static final String[] BAIDU_NETDISK = {"com.baidu.netdisk"};
        public static final String[] TOUTIAO_VIDEO = {"com.ss.android.article.video"};
        public static final String[] QUARK = {"com.quark.browser"};
        public static final String[] ZHIHU = {"com.zhihu.android"};

    }

    /**
     * Maps integer codes 1 to 12 to source keys; for example, code 11 gives "download" and code 12
     * gives "desktop". Any other code gives "unknow", which isKnownSource rejects. No code maps to
     * "cloud_music" or "myDocuments".
     */
    public static String getSourceName(int source) {
        switch (source) {
            case 1:
                return "wechat";
            case 2:
                return "qq_file";
            case 3:
                return "ding_ding";
            case 4:
                return "teams";
            case 5:
                return "baidu_netdisk";
            case 6:
                return "lenovo browser";
            case 7:
                return "baidu";
            case 8:
                return "uc_browser";
            case 9:
                return "quark browser";
            case 10:
                return "qq browser";
            case 11:
                return "download";
            case 12:
                return "desktop";
        }
        return "unknow";
    }

    /**
     * The match is case-sensitive and exact, so "Download" falls through to "unknown". "qq_file"
     * returns a fixed label; every other matched key returns a string resource. A null appKey
     * throws NullPointerException because the switch is on a String.
     */
    public static String getDisplayName(Context context, String appKey) {
        switch (appKey) {
            case "wechat":
                return context.getString(R.string.app_folder_wechat);
            case "qq_file":
                return "QQ";
            case "baidu":
                return context.getString(R.string.app_folder_baidu);
            case "teams":
                return context.getString(R.string.app_folder_teams);
            case "baidu_netdisk":
                return context.getString(R.string.app_folder_baidu_netdisk);
            case "ding_ding":
                return context.getString(R.string.app_folder_dingtalk);
            case "lenovo browser":
                return context.getString(R.string.app_folder_browser);
            case "uc_browser":
                return context.getString(R.string.app_folder_uc_browser);
            case "quark browser":
                return context.getString(R.string.app_folder_quark_browser);
            case "qq browser":
                return context.getString(R.string.app_folder_qq_browser);
            case "cloud_music":
                return context.getString(R.string.app_folder_cloud_music);
            case "desktop":
                return context.getString(R.string.app_folder_desktop);
            case "myDocuments":
                return context.getString(R.string.app_folder_my_documents);
            case "download":
                return context.getString(R.string.download);
        }
        return "unknown";
    }

    /**
     * Returns the shared array, not a copy. It returns null for "desktop", "download",
     * "myDocuments" and any other unmatched key, so callers must check for null.
     */
    public static String[] getPackageNames(String key) {
        switch (key) {
            case "wechat":
                return PackageGroups.WECHAT;
            case "qq_file":
                return PackageGroups.QQ;
            case "baidu":
                return PackageGroups.BAIDU;
            case "teams":
                return PackageGroups.TEAMS;
            case "baidu_netdisk":
                return PackageGroups.BAIDU_NETDISK;
            case "ding_ding":
                return PackageGroups.DING_TALK;
            case "lenovo browser":
                return PackageGroups.LENOVO_BROWSER;
            case "uc_browser":
                return PackageGroups.UC_BROWSER;
            case "quark browser":
                return PackageGroups.QUARK;
            case "qq browser":
                return PackageGroups.QQ_BROWSER;
            case "cloud_music":
                return PackageGroups.NETEASE_MUSIC;
        }
        return null;
    }

    /**
     * Unlike the switch-based lookups, this compares without regard to case, so "Download" passes
     * here even though getDisplayName does not match it. "cloud_music" and "myDocuments" are not
     * accepted. source must not be null.
     */
    public static boolean isKnownSource(String source) {
        return source.equalsIgnoreCase("qq_file")
                || source.equalsIgnoreCase("baidu")
                || source.equalsIgnoreCase("baidu_netdisk")
                || source.equalsIgnoreCase("ding_ding")
                || source.equalsIgnoreCase("teams")
                || source.equalsIgnoreCase("wechat")
                || source.equalsIgnoreCase("lenovo browser")
                || source.equalsIgnoreCase("qq browser")
                || source.equalsIgnoreCase("uc_browser")
                || source.equalsIgnoreCase("quark browser")
                || source.equalsIgnoreCase("desktop")
                || source.equalsIgnoreCase("download");
    }

    public int getType() {
        return type;
    }

    public FileSource getSource() {
        return source;
    }

    public Drawable getIcon() {
        return icon;
    }

    public long getSize() {
        return size;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public int getCount() {
        return count;
    }

    public int getOrder() {
        return order;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSource(FileSource source) {
        this.source = source;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Leaves every field at its declared default: LOCAL source, ALL mimeType, visible, and a null
     * package list.
     */
    public AppFile() {
    }

    /**
     * The write order must match the read order in AppFile(Parcel) field for field. source, size,
     * order, mimeType and modifiedTime are not written, so after a round trip they hold their
     * declared defaults: LOCAL, 0, 0, ALL and 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeStringArray(this.packageNames);
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
        dest.writeInt(this.type);
        dest.writeByte(this.visible ? (byte) 1 : (byte) 0);
        dest.writeInt(this.count);
        dest.writeString(this.folderName);
        dest.writeInt(this.index);
        // The icon travels as a Bitmap Parcelable, so the Drawable type seen after reading is
        // whatever BitmapUtils.bitmapToDrawable builds, not the original class.
        dest.writeParcelable(BitmapUtils.drawableToBitmap(this.icon), flags);
        dest.writeByte((byte) (this.selected ? 1 : 0));
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; a change to either side must be
     * matched in the other.
     */
    protected AppFile(Parcel in) {
        this.key = in.readString();
        this.packageNames = in.createStringArray();
        this.checked = in.readByte() != 0;
        this.type = in.readInt();
        this.visible = in.readByte() != 0;
        this.count = in.readInt();
        this.folderName = in.readString();
        this.index = in.readInt();
        // The Bitmap class loader is passed so the parcelled Bitmap can be rebuilt before it is
        // turned back into a Drawable.
        this.icon = BitmapUtils.bitmapToDrawable((Bitmap) in.readParcelable(Bitmap.class.getClassLoader()));
        this.selected = in.readByte() != 0;
    }

    /**
     * Used by the Android Parcelable machinery to rebuild single instances and typed arrays of
     * AppFile.
     */
    public static final Creator<AppFile> CREATOR = new Creator<AppFile>() {
        @Override
        public AppFile createFromParcel(Parcel source) {
            return new AppFile(source);
        }

        @Override
        public AppFile[] newArray(int size) {
            return new AppFile[size];
        }
    };

    public void setOrder(int order) {
        this.order = order;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Fills in key, package group and folder for known keys. An unmatched key leaves every field
     * at its declared default, including key, and a null key throws NullPointerException from the
     * String switch.
     */
    public AppFile(String key) {
        switch (key) {
            case "wechat":
                this.key = "wechat";
                this.packageNames = PackageGroups.WECHAT;
                this.folderName = "tencent/MicroMsg/Download";
                break;
            case "qq_file":
                this.key = "qq_file";
                this.packageNames = PackageGroups.QQ;
                this.folderName = "tencent/qqfile_recv";
                break;
            case "baidu":
                this.key = "baidu";
                this.packageNames = PackageGroups.BAIDU;
                this.folderName = "baidu/searchbox";
                break;
            // No folder name is set for this key, so folderName stays at its initial value.
            case "teams":
                this.key = "teams";
                this.packageNames = PackageGroups.TEAMS;
                break;
            case "baidu_netdisk":
                this.key = "baidu_netdisk";
                this.packageNames = PackageGroups.BAIDU_NETDISK;
                break;
            case "ding_ding":
                this.key = "ding_ding";
                this.packageNames = PackageGroups.DING_TALK;
                this.folderName = "DingTalk";
                break;
            case "lenovo browser":
                this.key = "lenovo browser";
                this.packageNames = PackageGroups.LENOVO_BROWSER;
                this.folderName = "Download";
                break;
            case "uc_browser":
                this.key = "uc_browser";
                this.packageNames = PackageGroups.UC_BROWSER;
                this.folderName = "UCDownloads";
                break;
            case "quark browser":
                this.key = "quark browser";
                this.packageNames = PackageGroups.QUARK;
                break;
            case "qq browser":
                this.key = "qq browser";
                this.packageNames = PackageGroups.QQ_BROWSER;
                this.folderName = "QQBrowser";
                break;
            case "cloud_music":
                this.key = "cloud_music";
                this.packageNames = PackageGroups.NETEASE_MUSIC;
                this.folderName = "netease/cloudmusic/music";
                break;
            // This key has a folder but no package group, so packageNames stays null.
            case "myDocuments":
                this.key = "myDocuments";
                this.folderName = "MyDocuments";
                break;

        }
    }
}
