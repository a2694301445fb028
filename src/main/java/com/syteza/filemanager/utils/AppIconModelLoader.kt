/*
 * Turns an AppIconModel into a Drawable for Glide. buildLoadData reads package info on the calling
 * thread, either from an APK file on disk or from an installed package, and keys the cache by file
 * or package name plus version name. It returns null when no ApplicationInfo is found, so no fetch
 * is made for that model. Otherwise AppIconFetcher only calls loadIcon on the prepared
 * ApplicationInfo and hands the result to Glide.
 */
package com.syteza.filemanager.utils

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.signature.ObjectKey
import com.lenovo.leos.cloud.lcp.common.util.LogUtil

class AppIconModelLoader(
    private val packageManager: PackageManager
) : ModelLoader<AppIconModel, Drawable> {

    override fun buildLoadData(
        appInfo: AppIconModel,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<Drawable>? {
        // Any model that is not an ApkIconModel must be a PathGlideModel, or the cast in the else
        // branch throws.
        val isApkIcon = appInfo is ApkIconModel
        // APK file name or installed package name
        val key = if (isApkIcon) {
            // For an APK the key is the file name: "/sdcard/Download/app.apk" gives "app.apk".
            Uri.parse((appInfo as ApkIconModel).apkPath).lastPathSegment
        } else (appInfo as PathGlideModel).packageName
        val packageInfo = if (isApkIcon) {
            packageManager.getPackageArchiveInfo((appInfo as ApkIconModel).apkPath, PackageManager.GET_ACTIVITIES)
        } else {
            // For a package that is not installed, getPackageInfo throws NameNotFoundException,
            // and nothing here catches it.
            packageManager.getPackageInfo(key ?: "", 0)
        }
        // A version change gives a new cache key, so an updated app's icon is not served from
        // cache: "com.example.app" at "1.2" gives "com.example.app_1.2", and a null version gives
        // "com.example.app_".
        val objectKey = ObjectKey("${key}_${packageInfo?.versionName ?: ""}")
        LogUtil.d("AppIconLoader", "key: $key _ ${packageInfo?.versionName ?: ""} ")
        var applicationInfo = packageInfo?.applicationInfo
        // loadIcon reads resources through the source paths, so both are pointed at the archive to
        // take the icon from the APK file itself.
        if (isApkIcon) {
            applicationInfo?.publicSourceDir = (appInfo as ApkIconModel).apkPath
            applicationInfo?.sourceDir = (appInfo as ApkIconModel).apkPath
        }
        return if (applicationInfo != null) {
            ModelLoader.LoadData(objectKey, AppIconFetcher(packageManager, applicationInfo))
        } else {
            null
        }
    }

    /**
     * Accepts every model; a model with no package info is turned away later, when buildLoadData
     * returns null.
     */
    override fun handles(appInfo: AppIconModel): Boolean {
        return true
    }

    private class AppIconFetcher(
        private val packageManager: PackageManager,
        private val appInfo: ApplicationInfo
    ) : DataFetcher<Drawable> {

        override fun getDataClass(): Class<Drawable> {
            return Drawable::class.java
        }

        override fun getDataSource(): DataSource {
            return DataSource.LOCAL
        }

        override fun cleanup() {
            // Nothing to do.
        }

        override fun cancel() {
            // Nothing to do.
        }

        override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in Drawable>) {
            val icon = appInfo.loadIcon(packageManager)
            LogUtil.d("AppIconLoader", "loadData")
            callback.onDataReady(icon)
        }
    }
}
