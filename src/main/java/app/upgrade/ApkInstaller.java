/*
 * Verifies a downloaded self-upgrade APK and hands it to the system installer. installUpgrade
 * posts work to the main handler, which reads the saved download record, runs verifyAndInstall and
 * shows an install-failed toast if that returns false. Verification requires a non-empty path, an
 * existing and hashable file, an archive the package manager can parse, and a matching package
 * name and version code. Only then is a FileProvider content uri built and a VIEW intent started.
 */
package app.upgrade;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.HandlerHelper;
import com.syteza.filemanager.R;
import com.syteza.filemanager.upgrade.SelfUpgradeInfo;
import com.syteza.filemanager.utils.FileUtils;
import com.syteza.filemanager.utils.ToastUtil;


import java.io.File;

public final class ApkInstaller {
    private static final String logTag;

    static {
        logTag = "b";
    }

    /**
     * Builds a new-task VIEW intent for the APK through a FileProvider uri whose authority is this
     * app's package name, with this app set as the installer package extra; getUriForFile throws
     * if the file lies outside the provider's configured paths, which launchInstaller catches.
     */
    private static Intent createInstallIntent(Context context, File file) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addFlags(3);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("apk_from", "com.lenovo.appstore");
        intent.putExtra("android.intent.extra.INSTALLER_PACKAGE_NAME", context.getPackageName());

        Uri uri = FileProvider.getUriForFile(context, context.getPackageName(), file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Give every activity that can handle the install intent read/write access to the APK uri
        for (ResolveInfo resolveInfo : context.getPackageManager().queryIntentActivities(intent, 131072)) {
            context.grantUriPermission(resolveInfo.activityInfo.packageName, uri, 3);
        }

        return intent;
    }

    /**
     * Posting to the main handler keeps the toast on the UI thread whatever thread calls this. A
     * null context or info does nothing; the APK path comes from the saved download record, the
     * expected version code from info, and the package name is always this app's own.
     */
    public static void installUpgrade(final Context context, final SelfUpgradeInfo info) {
        HandlerHelper.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if(context != null && info != null) {
                    UpgradeDownloader.UpgradeFileInfo validFileInfo = UpgradeDownloader.loadSavedInfo();
                    if(!ApkInstaller.verifyAndInstall(context, validFileInfo.path, context.getPackageName(), info.getVersionCode())) {
                        ToastUtil.show(context, R.string.install_failed);
                    }
                }
            }
        });
    }

    private static boolean verifyAndInstall(Context context, String path, String packageName, int versionCode) {
        LogUtil.i(logTag, "install package on leos, which file = " + path);
        if(TextUtils.isEmpty(path)) {
            LogUtil.d(logTag, "filepath is empty");
            return false;
        }

        if(!validateApk(context, path, packageName, versionCode)) {
            LogUtil.d(logTag, "validate apk failed");
            return false;
        }
        return launchInstaller(context, new File(FileUtils.getNormalizedPath(path)), packageName);
    }

    private static boolean launchInstaller(Context context, File file, String packageName) {
        boolean ret = false;
        try {
            Intent intent = createInstallIntent(context, file);
            // The intent is only started when the expected package is this app, so any other
            // package name returns false even though the intent was built.
            if(TextUtils.equals(packageName, context.getPackageName())) {
                context.startActivity(intent);
                ret = true;
            }
        } catch(Exception e) {
            LogUtil.w(e);
        }
        return ret;
    }

    public static boolean validateApk(Context context, String path, String packageName, int versionCode) {
        if(context == null || TextUtils.isEmpty(path) || TextUtils.isEmpty(packageName)) {
            return false;
        }
        
        File file = new File(FileUtils.getNormalizedPath(path));
        if(!file.exists()) {
            LogUtil.d(logTag, "apk not exists");
            return false;
        }

        // Any exception while hashing the file fails validation.
        try {
            String sha256 = app.files.FileUtils.calcFileSha256(file);
            LogUtil.i(logTag, "check sha256:" + sha256);
        } catch(Exception e) {
            LogUtil.w(e);
            return false;
        }

        PackageInfo pkgInfo = context.getPackageManager().getPackageArchiveInfo(path, 0);
        if(pkgInfo == null) {
            LogUtil.d(logTag, "pkgInfo is null");
            return false;
        }

        ApplicationInfo appInfo = pkgInfo.applicationInfo;
        if(appInfo == null) {
            LogUtil.d(logTag, "appInfo is null");
            return false;
        }

        // Version codes 0 and -1 never validate; e.g. expecting 12 against an archive with the
        // same package and version 12 passes, while version 11 fails and is logged as
        // pkg#12->pkg#11.
        if(packageName.equals(appInfo.packageName) && versionCode != 0 && versionCode != -1 && versionCode == pkgInfo.versionCode) {
            LogUtil.d(logTag, "validate ok");
            return true;
        }

        LogUtil.d(logTag, "not equal:" + packageName + "#" + versionCode + "->" + appInfo.packageName + "#" + pkgInfo.versionCode);
        return false;
    }
}
