/*
 * Fills a list row's secondary TextView with a file's size, a folder's item count or a
 * modification time, computing values that are not yet known off the main thread and storing them
 * back on the FileInfo. Each binder first cancels any Job held in the view's tag, then either
 * shows the stored value or launches a coroutine whose Job it puts in the tag, so a recycled view
 * shows only its latest binding's result. Folder counts come from a plain filesystem listing or,
 * under the Android data area, from DocumentFile listings chosen by path and SDK level. For
 * folders, `selected` and `mediaType` hold the stored outcome: false means access failed, true
 * with a non-negative `mediaType` means the count is known.
 */
package com.syteza.filemanager.pathBrowser

import android.content.Context
import android.os.Build
import android.widget.TextView
import androidx.documentfile.provider.DocumentFile
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.R
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.utils.DataFormatUtils
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object FileAdditionUtil {
    /**
     * Logs any uncaught exception from a launched load; with the SupervisorJob, one failing load
     * does not cancel the scope's other loads.
     */
    private val exceptionHandler: CoroutineExceptionHandler = CoroutineErrorLogger(CoroutineExceptionHandler.Key)

    /**
     * Never cancelled, so it lives as long as this object; Dispatchers.Main makes each load's
     * final TextView write run on the UI thread.
     */
    private val coroutineScope: CoroutineScope =
        CoroutineScope(SupervisorJob().plus(Dispatchers.Main).plus(exceptionHandler))

    /**
     * Counts entries of one app's package folder through its document tree, returning (false, 0)
     * when access is not granted and (true, 0) when no tree document is found.
     */
    private suspend fun getDocumentFileSubFileCountInAndroidDataAppDirectory(
        context: Context, fileInfo: FileInfo, isIncludeHiddenFile: Boolean
    ): Pair<Boolean, Int> {
        return withContext(Dispatchers.Default) {
            var accessSuccess = true
            val subFileCount =
                if (AndroidDataAccess.checkPermission(context, fileInfo.filePath) != true) {
                    accessSuccess = false
                    0
                } else {
                    val documentFile = AndroidDataAccess.getPackageTreeDocument(context, fileInfo.fileName ?: "")
                    if (documentFile == null) {
                        0
                    } else {
                        getSubFileCountBy(documentFile, isIncludeHiddenFile)
                    }
                }
            Pair(accessSuccess, subFileCount)
        }
    }

    /**
     * Counts the data root itself: on TIRAMISU and later it counts listable apps, or reports
     * (true, 0) when the documents UI is to be used; earlier versions need the data permission,
     * else (false, 0).
     */
    private suspend fun getDocumentFileSubFileCountInAndroidDataDirectory(
        context: Context, isIncludeHiddenFile: Boolean
    ): Pair<Boolean, Int> {
        return withContext(Dispatchers.Default) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (AndroidDataAccess.shouldUseDocumentsUi()) {
                    Pair(true, 0)
                } else {
                    val subFileCount = AndroidDataAccess.listAppsForDataAccessSuspend(context).size
                    Pair(true, subFileCount)
                }
            } else {
                if (!AndroidDataAccess.hasAndroidDataPermission(context)) {
                    Pair(false, 0)
                } else {
                    val documentFile = AndroidDataAccess.getAndroidDataDocument()
                    if (documentFile == null) {
                        Pair(true, 0)
                    } else {
                        val subFileCount = getSubFileCountBy(documentFile, isIncludeHiddenFile)
                        Pair(true, subFileCount)
                    }
                }
            }
        }
    }

    /**
     * `use` closes the directory stream; any failure, such as a missing folder or denied access,
     * is logged and counted as 0.
     */
    private suspend fun getNormalSubFileCount(filePath: String, isIncludeHiddenFile: Boolean): Long {
        return withContext(Dispatchers.Default) {
            runCatching {
                Files.list(Paths.get(filePath).toAbsolutePath()).use { paths ->
                    paths.filter { path ->
                        isIncludedPath(isIncludeHiddenFile, path)
                    }.count()
                }
            }.getOrElse { throwable ->
                LogUtil.e("FolderUtil", "loadSubFileCount failed: $throwable")
                0L
            }
        }
    }

    /**
     * With hidden files on, only names rejected by FileUtils.isIgnoredFileName are dropped; with
     * them off, every dot-prefixed name is dropped, e.g. ".thumbnails".
     */
    private fun isIncludedPath(isIncludeHiddenFile: Boolean, path: Path): Boolean {
        val name = path.fileName.toString()
        return if (isIncludeHiddenFile) {
            !FileUtils.isIgnoredFileName(name)
        } else {
            !name.startsWith(".")
        }
    }

    /**
     * Applies the same filter as isIncludedPath to DocumentFile children; with hidden files off, a
     * child whose name is null is still counted.
     */
    private suspend fun getSubFileCountBy(documentFile: DocumentFile, isIncludeHiddenFile: Boolean): Int {
        return withContext(Dispatchers.Default) {
            runCatching {
                documentFile.listFiles().count { file ->
                    if (isIncludeHiddenFile) {
                        !FileUtils.isIgnoredFileName(file.name)
                    } else {
                        file.name?.startsWith(".") != true
                    }
                }
            }.getOrElse { throwable ->
                LogUtil.e("FolderUtil", "getSubFileCountBy failed: $throwable")
                0
            }
        }
    }

    /**
     * Only directories are handled; a non-directory returns before touching the view's tag, so a
     * pending load bound to it is left alone.
     */
    private fun setSubFileCountText(
        context: Context, fileInfo: FileInfo, textView: TextView, isIncludeHiddenFile: Boolean
    ) {
        if (!fileInfo.isDir) {
            return
        }
        // A pending load bound to this recycled view is no longer wanted
        (textView.tag as? Job)?.cancel()
        textView.tag = null

        // A previous load found no access, so the single-folder label is shown without retrying.
        if(fileInfo.selected == false){
            textView.setText(context.getString(R.string.folder_single_dir))
            return
        }

        // A count stored by an earlier load is reused without listing the folder again.
        if (fileInfo.mediaType >= 0 && fileInfo.selected== true) {
            textView.text = context.getString(R.string.path_browser_sub_item_count, fileInfo.mediaType)
        } else {
            // Clears the previous row's text so a stale count is not shown while loading.
            textView.text = ""
            textView.tag = coroutineScope.launch {
                val filePath = fileInfo.filePath

                // Picks a counting route: data root, app package folder on TIRAMISU and later,
                // another data-area folder through its DocumentFile, or a normal filesystem
                // listing.
                val (directorySuccess, itemCount) = when {
                    AndroidDataAccess.isAndroidDataPath(filePath) -> {
                        if (AndroidDataAccess.isAndroidDataRoot(fileInfo.filePath)) {
                            getDocumentFileSubFileCountInAndroidDataDirectory(context, isIncludeHiddenFile)

                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                            AndroidDataAccess.isPackageDirectory(fileInfo.filePath)) {
                            getDocumentFileSubFileCountInAndroidDataAppDirectory(
                                context, fileInfo, isIncludeHiddenFile
                            )
                        } else {
                            val documentFile = fileInfo.documentFile
                            if (documentFile != null) {
                                val subItemCount = getSubFileCountBy(documentFile, isIncludeHiddenFile)
                                Pair(true, subItemCount)
                            } else {
                                Pair(true, 0)
                            }
                        }
                    }
                    else -> {
                        // The Long count is narrowed to Int to fit the stored `mediaType`.
                        val subItemCount = getNormalSubFileCount(filePath, isIncludeHiddenFile).toInt()
                        Pair(true, subItemCount)
                    }
                }

                // Results are stored on fileInfo even if this load was cancelled, so the next bind
                // uses them; only the text write is skipped once the view has been rebound.
                when (directorySuccess) {
                    true -> {
                        fileInfo.selected = true
                        fileInfo.mediaType = itemCount
                        if (isActive) {
                            textView.text =
                                context.getString(R.string.path_browser_sub_item_count, itemCount)
                        }
                    }

                    false -> {
                        fileInfo.selected = false
                        if (isActive) {
                            textView.text = context.getString(R.string.folder_single_dir)
                        }
                    }
                }

            }
        }
    }

    /**
     * A fileSize of -1 means not yet known; an exception from Files.size ends the load through the
     * scope's handler, leaving the text empty and fileSize at -1.
     */
    private fun setFileSizeText(context: Context, fileInfo: FileInfo, textView: TextView) {
        (textView.tag as? Job)?.cancel()
        textView.tag = null

        if (fileInfo.fileSize != -1L) {
            textView.text = DataFormatUtils.formatFileSize(context, fileInfo.fileSize, 1)
        } else {
            textView.text = ""
            textView.tag = coroutineScope.launch {
                // The size is read on Dispatchers.Default and awaited, so the Main-dispatched
                // coroutine resumes to update the view.
                fileInfo.fileSize = async(Dispatchers.Default) {
                    Files.size(Paths.get(fileInfo.filePath).toAbsolutePath())
                }.await()

                if (isActive) {
                    textView.text =
                        DataFormatUtils.formatFileSize(textView.context, fileInfo.fileSize, 1)
                }
            }
        }
    }

    fun setFileModifiedTimeText(
        context: Context, fileInfo: FileInfo, textView: TextView, isShortFormat: Boolean
    ) {
        (textView.tag as? Job)?.cancel()
        textView.tag = null
        // The short pattern shows the date only; the long one adds hours and minutes.
        val pattern = if (isShortFormat) "yyyy/MM/dd" else "yyyy/MM/dd HH:mm"

        // A value of -1 means not yet known; unlike the size and count binders, the old text stays
        // until the load finishes.
        if (fileInfo.modifiedTimeMillis != -1L) {
            textView.text = SimpleDateFormat(pattern, Locale.getDefault()).format(fileInfo.modifiedTimeMillis)
        } else {
            textView.tag = coroutineScope.launch {
                fileInfo.modifiedTimeMillis = async(Dispatchers.Default) {
                    // A DocumentFile's lastModified is used when present, otherwise the filesystem
                    // time; a failure yields 0, which is stored and formatted, so that file is not
                    // reloaded.
                    fileInfo.documentFile?.lastModified() ?: runCatching {
                        Files.getLastModifiedTime(Paths.get(fileInfo.filePath).toAbsolutePath()).toMillis()
                    }.getOrElse { throwable ->
                        LogUtil.d("FileAdditionUtil", "loadFileModifiedTime failed: $throwable")
                        0L
                    }
                }.await()

                if (isActive) {
                    textView.text = SimpleDateFormat(pattern, Locale.getDefault()).format(fileInfo.modifiedTimeMillis)
                }
            }
        }
    }

    /**
     * Directories get an item count, other files a size; the TextView must not have its tag used
     * for anything but these Jobs.
     */
    fun bindFileSizeOrSubFileCount(context: Context, fileInfo: FileInfo, textView: TextView, isIncludeHiddenFile: Boolean) {
        if (!fileInfo.isDir) {
            setFileSizeText(context, fileInfo, textView)
        } else {
            setSubFileCountText(context, fileInfo, textView, isIncludeHiddenFile)
        }
    }

    /**
     * Passing the handler key to AbstractCoroutineContextElement lets the coroutine context find
     * this element as its exception handler; each exception is printed and logged.
     */
    private class CoroutineErrorLogger(key: CoroutineExceptionHandler.Key) : CoroutineExceptionHandler, AbstractCoroutineContextElement(key) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            exception.printStackTrace()
            LogUtil.e("FolderAdditionUtil", exception.toString())
        }
    }

}
