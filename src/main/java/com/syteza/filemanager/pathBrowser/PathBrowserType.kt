/*
 * Describes which storage a path browser shows (device storage, OTG, SD card or other), with a
 * root path, an optional start path and a go-back flag, and is Serializable so it can be passed
 * between components. Each subclass's primary constructor takes only the root. Its secondary
 * constructor delegates to that and then assigns beginPath and needGoBack (and, for OTG, index).
 * getBeginPathParent returns beginPath only when it starts with rootPath and, for Android/data
 * paths, AndroidDataAccess reports it accessible.
 */
package com.syteza.filemanager.pathBrowser

import android.content.Context
import androidx.documentfile.provider.DocumentFile
import com.syteza.filemanager.R
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import java.io.Serializable

/**
 * 路径浏览器类型
 */
sealed class PathBrowserType private constructor(
    val rootPath: String,
    var beginPath: String? = null,
    var needGoBack: Boolean = false
) : Serializable {

    /**
     * 内部存储
     */
    class EXTERNAL(rootPath: String) : PathBrowserType(rootPath, null) {
        @JvmOverloads
        constructor(rootPath: String, beginPath: String?, needGoBack: Boolean = false) : this(rootPath) {
            this.beginPath = beginPath
            this.needGoBack = needGoBack
        }
    }

    /**
     * OTG存储设备
     */
    class OTG(rootPath: String, var index: Int = 0) : PathBrowserType(rootPath, null) {
        /**
         * Every parameter after rootPath has a default, so Java callers get overloads that drop
         * them from the end. The fields are set after delegating to the primary constructor.
         */
        @JvmOverloads
        constructor(
            rootPath: String,
            beginPath: String? = null,
            index: Int = 0,
            needGoBack: Boolean = false
        ) : this(rootPath) {
            this.beginPath = beginPath
            this.needGoBack = needGoBack
            this.index = index
        }
    }

    /**
     * SD卡
     */
    class SDCARD(rootPath: String) : PathBrowserType(rootPath, null) {
        @JvmOverloads
        constructor(rootPath: String, beginPath: String?, needGoBack: Boolean = false) : this(rootPath) {
            this.beginPath = beginPath
            this.needGoBack = needGoBack
        }
    }

    /**
     * 其他类型
     */
    class OTHER(rootPath: String) : PathBrowserType(rootPath, null) {
        @JvmOverloads
        constructor(rootPath: String, beginPath: String?, needGoBack: Boolean = false) : this(rootPath) {
            this.beginPath = beginPath
            this.needGoBack = needGoBack
        }
    }

    /**
     * 当前浏览器类型描述
     */
    fun description(): String {
        // The when has no else branch because it covers every subclass of the sealed class, so a
        // new subclass will not compile until it is added here.
        return when (this) {
            is EXTERNAL -> "EXTERNAL"
            is OTG -> "OTG"
            is SDCARD -> "SDCARD"
            is OTHER -> "OTHER"
        }
    }

    /**
     * 根据 beginPath 获取实际可用的上级目录
     * 以下场景会返回null：
     * 1.beginPath不是rootPath的子目录
     * 2. beginPath是 Android/data/文件夹的子目录，但目录无法访问
     */
    fun getBeginPathParent(context: Context): String? {
        // Returns beginPath itself, not a parent of it. For example, root "/storage/emulated/0"
        // and beginPath "/storage/emulated/0/Download" give back "/storage/emulated/0/Download" if
        // the access checks pass.
        if (!isBeginPathAccessible(context)) {
            return null
        }
        return beginPath
    }

    /**
     * 获取指定路径的文档
     */
    fun getBeginPathParentDocumentFile(context: Context, parent: String): DocumentFile? {
        // Uses only the given path and ignores beginPath.
        return AndroidDataAccess.getDocumentFile(context, parent)
    }

    /**
     * 判断 beginPath 是否可访问
     * 以下场景会返回false:
     * 1.beginPath不是rootPath的子目录
     * 2. beginPath是 Android/data/文件夹的子目录，但目录无法访问
     */
    private fun isBeginPathAccessible(context: Context): Boolean {
        // 如果 beginPath 不是 rootPath 的子目录
        if (!(beginPath?.startsWith(rootPath) == true)) return false

        // 如果 beginPath 是Android/data目录下的子目录，检查是否可访问
        if (AndroidDataAccess.isAndroidDataPath(beginPath ?: "")) {
            // beginPath is a mutable property, so it cannot be smart-cast after the prefix check,
            // and the elvis supplies a non-null argument.
            return AndroidDataAccess.canAccess(context, beginPath ?: "")
        }
        return true
    }

    /**
     * 返回当前浏览器类型的标题
     */
    fun title(context: Context): String {
        // Each subclass maps to its own string resource, resolved with the caller's context.
        return when (this) {
            is EXTERNAL -> {
                context.getString(R.string.local_device_title)
            }
            is OTG -> {
                context.getString(R.string.otg_storage)
            }
            is SDCARD -> {
                context.getString(R.string.tfcard_storage)
            }
            is OTHER -> {
                context.getString(R.string.other_storage)
            }
        }
    }
}
