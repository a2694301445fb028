/*
 * Loads directory listings for the path browser as FileInfo lists, doing all work on the IO
 * dispatcher. fetchList reads a plain filesystem path through java.nio and reports any failure as
 * an empty list. The two Android/data queries go through DocumentFile trees from AndroidDataAccess
 * instead and wrap the outcome in Resource.Success or Resource.Failure, so callers can tell an
 * error from an empty folder. The application is held only for the per-package lookups.
 */
package com.syteza.filemanager.pathBrowser

import android.app.Application
import androidx.documentfile.provider.DocumentFile
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.Resource
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.model.BaseRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException
import java.io.UncheckedIOException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths

class PathBrowserRepository(
    private val application: Application
) : BaseRepository() {
    /**
     * Entries from a document tree get their path from AndroidDataAccess and keep the DocumentFile
     * itself on the result.
     */
    private fun buildFileInfo(file: DocumentFile, showHidden: Boolean): FileInfo {
        val info = FileInfo()
        info.filePath = AndroidDataAccess.getFilePathFromDocument(file)
        info.documentFile = file
        return info
    }

    /**
     * Only the path is filled in; other fields keep their FileInfo defaults.
     */
    private fun toFileInfo(path: Path): FileInfo {
        val info = FileInfo()
        info.filePath = path.toString()
        return info
    }

    suspend fun fetchList(
        filePath: String
    ): List<FileInfo> = withContext(Dispatchers.IO) {
        try {
            val start = System.currentTimeMillis()
            // Files.list is not recursive: it yields only direct children, in no guaranteed order,
            // and throws an IOException such as NoSuchFileException or NotDirectoryException for a
            // bad path.
            val pathStream = Files.list(Paths.get(filePath))
            // Stream.toArray returns an Object array, hence the cast back to FileInfo on each
            // element.
            val channels = pathStream.map { path -> toFileInfo(path) }.toArray()
                .map { it as FileInfo }
            // Closing releases the directory handle the stream keeps open.
            pathStream.close()
            LogUtil.d(
                TAG,
                "fetchList cost: ${System.currentTimeMillis() - start}"
            )
            // An empty directory also produces an empty list, the same result as the failure
            // branches below.
            channels
        } catch (e: IOException) {
            e.printStackTrace()
            LogUtil.e(TAG, "fetchList failed: ${e.message}", true)
            emptyList()
        } catch (e: UncheckedIOException) {
            e.printStackTrace()
            LogUtil.e(TAG, "fetchList failed: ${e.message}", true)
            emptyList()
        } catch (e: Throwable) {
            e.printStackTrace()
            LogUtil.e(TAG, "fetchList failed: ${e.message}", true)
            emptyList()
        }
    }

    /**
     * Lists the direct children of a document tree; if listFiles or any conversion throws, the
     * result is Resource.Failure rather than a partial list.
     */
    suspend fun queryAndroidData(
        treeDocumentFile: DocumentFile,
        showHidden: Boolean
    ): Resource<List<FileInfo>> = withContext(Dispatchers.IO) {
        return@withContext try {
            val channels = ArrayList<FileInfo>()
            val children: Array<DocumentFile> = treeDocumentFile.listFiles()
            for (child in children) {
                channels.add(buildFileInfo(child, showHidden))
            }
            Resource.Success(channels)
        } catch (e: Throwable) {
            Resource.Failure(e)
        }
    }

    /**
     * Builds one directory entry per package reported by AndroidDataAccess, without listing any
     * package's contents.
     */
    suspend fun queryAndroidDataOn13(): Resource<List<FileInfo>> =
        withContext(Dispatchers.IO) {
            return@withContext try {
                val packageNames = AndroidDataAccess.listAppsForDataAccessSuspend(application)
                val channels = ArrayList<FileInfo>()
                packageNames.forEach { channel ->
                    val pkgName = channel.packageName ?: ""
                    val documentFile =
                        AndroidDataAccess.getPackageTreeDocument(application, pkgName)
                    channels.add(FileInfo().apply {
                        isDir = true
                        fileName = channel.packageName
                        this.documentFile = documentFile
                        // For example, package com.example.app gets the Android/data path followed
                        // by /com.example.app.
                        this.filePath = AndroidDataAccess.getAndroidDataPath() + "/" +
                                channel.packageName
                        // No timestamp is read for these entries; -1 is stored in its place.
                        this.modifiedTimeMillis = -1L
                    })
                }
                Resource.Success(channels)
            } catch (e: Throwable) {
                Resource.Failure(e)
            }
        }

    companion object {
        private const val TAG = "PathBrowserRepository"
    }
}
