/*
 * Installs a downloaded self-update package. The public install posts to the main handler, reads
 * the saved download record, checks the file and then launches the system package installer with
 * an ACTION_VIEW intent. A check fails when the file is missing, its package name or version code
 * differs from the expected ones, or it cannot be hashed; in every such case, and also when
 * launching throws, the user sees a toast that install failed. On API 24 and later the file is
 * exposed through FileProvider, and read/write access is granted to every activity that can handle
 * the intent.
 */
package com.syteza.filemanager.upgrade;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.HandlerHelper;
import com.syteza.filemanager.R;
import com.syteza.filemanager.utils.FileUtils;
import com.syteza.filemanager.utils.ToastUtil;

import java.io.File;
import java.util.List;

public final class SelfUpdateInstaller {
    private static final String TAG = SelfUpdateInstaller.class.getSimpleName();

    /**
     * Posts to the main handler, so the toast and startActivity run there; a null context or
     * upgradeInfo makes the posted task do nothing.
     */
    public static void install(final Context context, final SelfUpgradeInfo upgradeInfo){

        HandlerHelper.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if(context != null && upgradeInfo != null) {

                    final SelfUpdateDownloader.DownloadInfo downloadInfo = SelfUpdateDownloader.loadDownloadInfo();

                    // Expects the package name of this app itself and the version code the server
                    // announced, and checks them against the file in the saved download record.
                    if(!install(context, downloadInfo.filePath, context.getPackageName(), upgradeInfo.getVersionCode())){
                        ToastUtil.show(context, R.string.su_toast_install_failed);
                    }
                }
            }
        });


    }
    /**
     * Validate the downloaded apk and hand it to the system installer.
     *
     * @return true if the installer was started, else false
     */
    private static boolean install(Context context, String filepath, String pkgName, int versionCode) {
        // Returns false when the path is empty or validation fails; otherwise the result is
        // whether the installer activity was started.
        LogUtil.i(TAG, "install package on leos, which file = " + filepath);

        if(TextUtils.isEmpty(filepath)){
            LogUtil.d(TAG, "filepath is empty");
            return false;
        }

        if(!validateApkPackageName(context, filepath, pkgName, versionCode)) {
            LogUtil.d(TAG, "validate apk failed");
            return false;
        }

        return installByExteralInstaller(context, new File(FileUtils.getNormalizePath(filepath)), pkgName);

    }

    /**
     * True only when the archive at filePath parses and has exactly this package name and
     * versionCode, and versionCode is neither 0 nor -1. Example: expected 120 and an archive with
     * version 120 passes; an archive with 119 fails and logs "not equal".
     */
    public static boolean validateApkPackageName(Context context, String filePath, String packageName, int versionCode) {
        if (context == null || TextUtils.isEmpty(filePath) || TextUtils.isEmpty(packageName)) {
            return false;
        }

        File installFile = new File(FileUtils.getNormalizePath(filePath));

        if (!installFile.exists()) {
            LogUtil.d(TAG, "apk not exists");
            return false;
        }

        try
        {
            // The hash is only logged, but an exception while reading the file still rejects it.
            String sha256 = com.syteza.filemanager.sync.utils.FileUtils.calcFileSha256(installFile);
            LogUtil.i(TAG, "check sha256:" + sha256);
        }
        catch(Exception e){
            LogUtil.w(e);
            return false;
        }

        PackageManager pm = context.getPackageManager();
        // Reads the manifest of an uninstalled archive; null means the file is not a parseable
        // package.
        PackageInfo pkgInfo = pm.getPackageArchiveInfo(filePath, 0);

        if (pkgInfo != null) {
            ApplicationInfo appInfo = pkgInfo.applicationInfo;

            if (appInfo != null) {
                if (packageName.equals(appInfo.packageName) && versionCode != 0 && versionCode != -1 && versionCode == pkgInfo.versionCode) {

                    LogUtil.d(TAG, "validate ok");
                    return true;
                }

                LogUtil.d(TAG, "not equal:" + packageName + "#" + versionCode + "->" + appInfo.packageName + "#" + pkgInfo.versionCode);
            } else {
                LogUtil.d(TAG, "appInfo is null");
            }
        } else {
            LogUtil.d(TAG, "pkgInfo is null");
        }

        return false;
    }



    /**
     * Starts the installer only when pkgName is this app's own package, which install() always
     * passes; any exception is logged and reported as false.
     */
    private static boolean installByExteralInstaller(Context context, File instFile, String pkgName) {

        try {
            Intent intent = getExteralInstallIntent(context, instFile);
            if (TextUtils.equals(pkgName, context.getPackageName())) {
                context.startActivity(intent);
                return true;
            }
        } catch (Exception ex) {
            LogUtil.w(ex);
        }
        return false;
    }

    private static Intent getExteralInstallIntent(Context context, File instFile) {
        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // NEW_TASK lets startActivity work from a non-Activity context, such as the one passed to
        // install.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // 声明安装应用来源
        intent.putExtra("apk_from", "com.lenovo.appstore");

        // Names this app as the installer of record for the package being installed.
        intent.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME, context.getPackageName());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name, so the manifest's FileProvider must be declared
            // with that authority and must cover the download directory; otherwise this throws,
            // and the caller reports false.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName(), instFile);
            intent.setDataAndType(uri,
                    "application/vnd.android.package-archive");

            /**由于没有在Intent中指定包名appinfo.packageName ,故需要将完整的包名信息写入intent中，让每个包都获得授权*/
            List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);

            // Grants every activity that can handle the intent, so whichever installer the system
            // picks can read the content URI.
            for (ResolveInfo info : resolveInfoList) {
                String packageName = info.activityInfo.packageName;
                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

        } else {
            // Before API 24 a plain file URI is passed, with no grant step.
            intent.setDataAndType(Uri.fromFile(instFile),
                    "application/vnd.android.package-archive");
        }
        return intent;
    }
}
