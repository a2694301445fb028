/*
 * Runs a read-only content provider that searches local storage and the cloud disk for a key and
 * returns the matches in one cursor. query maps the URI to either a combined search or one scoped
 * by its last path segment. buildSearchCursor then checks the background-data gate, builds a
 * fixed-column MatrixCursor and blocks on searchInto. searchInto runs the local and cloud searches
 * concurrently and appends local rows before cloud rows. Insert, update and delete always throw.
 */
package com.syteza.filemanager

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.absstorage.StorageFactory
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.sort.Sort
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.SyncHolder
import com.syteza.filemanager.sync.inter.LcgFileType
import com.syteza.filemanager.utils.ThumbUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.async

class OptionProvider : ContentProvider() {
    /**
     * Lazy, so the storage is built on the first search, once the provider has a context.
     */
    private val searchStorage by lazy {
        StorageFactory.createStorage(context, IStorage.Name.SEARCH)
    }

    companion object {
        private val uriMatcher: UriMatcher
        init {
            uriMatcher = UriMatcher(UriMatcher.NO_MATCH).apply {
                // Codes 0 and 1 are the branches that getType and query switch on.
                addURI("com.syteza.filemanager.option", "search", 0)       //search
                addURI("com.syteza.filemanager.option", "search/*", 1)     //search/:sourceId
            }
        }
    }

    private fun buildSearchCursor(key: String?, sourceId: String? = null): Cursor? {
        // Returns a null cursor instead of an empty one while background data is disabled.
        if (!BackgroundDataTools.isEnable()) {
            LogUtil.w("OptionProvider", "search key $key when cta not confirm")
            return null
        }
        
        // Rows fill these columns by name, so the order of add calls below does not matter.
        val cursor = MatrixCursor(
            arrayOf(
                "_id", "name", "data", "fileType", "modifiedTime", "size", "childCount", "isCloud", "uri"
            ), 0
        )
        // Blocks the calling thread until both searches finish, because query must return a filled
        // cursor.
        runBlocking {
            searchInto(sourceId, key, cursor)
        }
        return cursor
    }

    private suspend fun CoroutineScope.searchInto(sourceId: String?, key: String?, cursor: MatrixCursor) {
        // "cloud" skips the local search and "local" skips the cloud search; null or any other
        // value runs both, so "search/local" gives local rows only.
        val local = if (sourceId != "cloud") async(Dispatchers.Default) {
            getLocalItems(key)
        } else null
        val cloud = if (sourceId != "local") async(Dispatchers.IO) {
            getCloudItems(key)
        } else null
        // Awaiting local first puts all local rows ahead of cloud rows.
        local?.await()?.forEach { file ->
            cursor.newRow().apply {
                add("_id", file.id)
                add("name", file.fileName)
                add("data", file.filePath)
                add("size", file.fileSize)
                // For local files this column carries mediaType.
                add("childCount", file.mediaType)
                add("modifiedTime", file.modifiedTimeMillis)
                // isCloud is 0 for local rows and 1 for cloud rows.
                add("isCloud", 0)
                if (file.isDir) {
                    add("fileType", LcgFileType.DIRECTORY.ordinal)
                } else {
                    // A file's type comes from its path name: IMAGE, VIDEO and APK keep their
                    // kind, and every other result becomes FILE.
                    val type = ThumbUtils.getThumbTypeByName(file.filePath)
                    val fileType = when(type) {
                        ThumbUtils.ThumbType.IMAGE -> LcgFileType.IMAGE.ordinal
                        ThumbUtils.ThumbType.VIDEO -> LcgFileType.VIDEO.ordinal
                        ThumbUtils.ThumbType.APK -> LcgFileType.APK.ordinal
                        else -> LcgFileType.FILE.ordinal
                    }
                    add("fileType", fileType)
                }
            }
        }
        // A null cloud result, such as when logged out, adds no rows.
        cloud?.await()?.forEach { file ->
            cursor.newRow().apply {
                add("_id", file.fileId)
                add("name", file.fileName)
                add("data", file.fullPath)
                add("size", file.size)
                add("childCount", file.itemCount)
                add("modifiedTime", file.timeModified)
                add("isCloud", 1)
                add("fileType", file.fileType.ordinal)
            }
        }
    }

    /**
     * Local matches come back sorted by size, with null passed as the third argument.
     */
    private fun getLocalItems(key: String?): List<FileInfo> = searchStorage.getItemList(key, Sort.SortType.SIZE, null)

    private fun getCloudItems(key: String?): List<LcgFile>? {
        // Also yields null when no cloud disk is held; otherwise searches from the disk root.
        return if (LsfWrapper.isLoggedIn()) {
            SyncHolder.lcgDisk?.let { cloudSource ->
                cloudSource.search(key, cloudSource.fetchRoot())
            }
        } else null // 未登录状态返回 null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        throw UnsupportedOperationException("delete is not supported")
    }

    override fun getType(uri: Uri): String? {
        // The search URI and the scoped search URI report different item types.
        return when (uriMatcher.match(uri)) {
            0 -> {
                "vnd.android.cursor.item/vnd.file.search"
            }

            1 -> {
                "vnd.android.cursor.item/vnd.file.search.item"
            }

            else -> {
                throw IllegalArgumentException("Unknown URI $uri")
            }
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        throw UnsupportedOperationException("insert is not supported")
    }

    /**
     * Does no work here; search storage is created lazily on first query.
     */
    override fun onCreate(): Boolean {
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String?>?,
        selection: String?,
        selectionArgs: Array<out String?>?,
        sortOrder: String?
    ): Cursor? {
        return when (uriMatcher.match(uri)) {
            0 -> {
                buildSearchCursor(key = uri.getQueryParameter("key"))
            }

            1 -> {
                // The last path segment, such as "local" or "cloud", becomes sourceId.
                buildSearchCursor(key = uri.getQueryParameter("key"), sourceId = uri.lastPathSegment)
            }

            else -> {
                throw IllegalArgumentException("uri $uri is not supported")
            }
        }
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String?>?
    ): Int {
        throw UnsupportedOperationException("update is not supported")
    }
}
