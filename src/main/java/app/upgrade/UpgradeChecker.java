/*
 * Decides whether a self-upgrade applies to this device and whether its APK is already fully
 * downloaded, and starts the download through UpgradeDownloader. The downloaded check compares the
 * saved download record against the version code and size carried by the upgrade info.
 */
package app.upgrade;

import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.upgrade.SelfUpgradeInfo;
import com.syteza.filemanager.utils.FileUtils;
import com.syteza.filemanager.utils.PhoneInfo;


import java.io.File;

public class UpgradeChecker {
    public static interface UpgradeVerifier {
    }

    private static final String logTag;

    static {
        logTag = "c";
    }

    public UpgradeChecker() {
        super();
    }

    public static boolean matchesDevice(SelfUpgradeInfo info) {
        // Matches when the info's channel id equals the device fallback id, ignoring case; a null
        // info gives false.
        return info != null && info.getChannelId().equalsIgnoreCase(PhoneInfo.getFallbackId());
    }

    private static boolean isDownloadValid(int versionCode, long size) {
        boolean ret = false;
        UpgradeDownloader.UpgradeFileInfo fileInfo = UpgradeDownloader.loadSavedInfo();
        // The saved record must be for the same version code and name a path, or the download is
        // treated as absent.
        if(fileInfo.versionCode == versionCode && !TextUtils.isEmpty(fileInfo.path)) {
            String path = FileUtils.getNormalizedPath(fileInfo.path);
            File file = new File(path);
            if(file.exists()) {
                String sha256 = "null";
                try {
                    sha256 = app.files.FileUtils.calcFileSha256FromPath(path);
                } catch(Exception e) {
                    LogUtil.w(e);
                }
                long realLen = file.length();
                LogUtil.d(logTag, "real fileSize is" + realLen + " for " + path + "," + "check sha256:" + sha256);
                // A download counts only if the recorded length exceeds 1024 bytes and both
                // recorded and on-disk lengths equal the expected size; e.g. size 5000 with a
                // record of 5000 but a 4800-byte file fails.
                if(fileInfo.length > 1024 && fileInfo.length == size && realLen == size) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    public static boolean isDownloaded(SelfUpgradeInfo info) {
        if(info != null) {
            return isDownloadValid(info.getVersionCode(), info.getSize());
        }
        return false;
    }

    public static void startUpgradeCheck(int checkType, final SelfUpgradeInfo info, UpgradeDownloader.DownloadListener2 listener) {
        UpgradeDownloader.startDownload(checkType, info, listener);
    }
}
