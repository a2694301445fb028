/*
 * Keeps a local table of geotagged files in step with the device's media store and Android data
 * folders, and triggers the location transform after each change. Work enters through the public
 * methods, which post numbered tasks to one background scheduler, and handleMessage dispatches
 * each task by its id. A full load first checks that AI search is enabled. It then reposts itself
 * as a done-load task, which reconciles media rows and then document rows against fresh scans,
 * while media-store notifications reconcile a single row by its content id. The scheduled flag
 * stops loadFiles from posting again until the AI check fails or shutdown clears it, one instance
 * is shared through getInstance, and every database call here goes through getDao.
 */
package com.syteza.filemanager.search.locbase

import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import app.filedb.dao.LocFileDao
import com.syteza.filemanager.search.database.entities.LocFile
import app.media.geo.LocalMediaScanner
import app.search.vectorize.LocationTransformAdapter
import app.task.AsyncTaskScheduler
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.search.database.db.FileDataBase
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.search.request.RequestModel
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class LocFileDBManager {

    /**
     * Each task posted through scheduleBackgroundTask comes back here and is passed on to
     * handleMessage with its id and payload.
     */
    private val backgroundHandler = object : AsyncTaskScheduler("search LocFileDBManager") {
        override fun handleTask(taskId: Int, data: Any?) {
            this@LocFileDBManager.handleMessage(taskId, data)
        }
    }

    /**
     * Set at construction and set again by getInstance from the same source; the database below is
     * opened with the value held at construction, so a later reassignment does not change it.
     */
    private var context: Context = ContextUtil.getContext()
    private val database: FileDataBase = FileDataBase.getDatabase(context)


    /**
     * Written by loadFiles callers and by the scheduler's handler, hence volatile; true means a
     * full load is posted or done, and only a disabled AI search or shutdown sets it back to
     * false.
     */
    @Volatile
    private var scheduled: Boolean = false

    /**
     * o carries the Uri for file-change tasks and is null for the others; an id not listed falls
     * through the when and does nothing.
     */
    private fun handleMessage(i: Int, o: Any?) {

        when (i) {
            BACKGROUND_LOAD_FILE -> {
                // When AI search is off the load is dropped and scheduled is cleared, so a later
                // loadFiles call can try again.
                if (!RequestModel.isSearchAiEnable()) {
                    AppLogger.debugFlagged(
                        TAG,
                        "BACKGROUND_LOAD_FILE geo data abort! user doesn't enable AI Search--Thread id:" + Thread.currentThread().name,
                        true
                    )
                    scheduled = false
                    return
                }
                // The load runs in two steps: the check above, then the actual reconcile, posted
                // as its own task with the replacing post.
                scheduleBackgroundTask(BACKGROUND_DONE_LOAD, true, null)
            }

            // runBlocking holds the scheduler's thread until the IO work ends; media rows are
            // reconciled before document rows, and each pass invokes the transform on its own.
            BACKGROUND_DONE_LOAD -> runBlocking {
                val start = System.currentTimeMillis()
                withContext(Dispatchers.IO) {
                    queryAndInsert()
                    queryAndInsertAndroidData()
                }
                LogUtil.d(TAG, "LOAD FILE Completed in ${System.currentTimeMillis() - start} ms")
            }

            // Refreshes only the document rows scanned from Android data folders and leaves media
            // rows untouched.
            BACKGROUND_NO_MEDIA_FILE -> runBlocking {
                val start = System.currentTimeMillis()
                withContext(Dispatchers.IO) {
                    queryAndInsertAndroidData()
                }
                LogUtil.d(
                    TAG, "LOAD NO MEDIA FILE Completed in ${System.currentTimeMillis() - start} ms"
                )
            }

            BACKGROUND_FILE_CHANGED -> {
                // A payload that is not a Uri ends the task silently; parseId reads the numeric id
                // at the end of the uri, and that id keys both the saved-row lookup and the
                // delete.
                val uri = o as? Uri ?: return
                val newId = ContentUris.parseId(uri)
                val newLocFile = LocalMediaScanner.findGeoFile(uri)
                AppLogger.debug(TAG, "BACKGROUND_FILE_CHANGED newLocFile:$newLocFile uri:$uri")
                val savedLocalLocFile = getDao().findLocFileById(newId)
                // No geotagged file for this uri, or one without a path, means the file has left
                // the index, so its saved row, if any, is removed by id.
                if (newLocFile == null  || TextUtils.isEmpty(newLocFile.filePath)) {
                    if (savedLocalLocFile != null) {
                        getDao().deleteLocFileById(newId)
                        AppLogger.debug(
                            TAG,
                            "REMOVE::savedLocalLocFile $savedLocalLocFile from local DB"
                        )
                    }
                } else {
                    val file = File(newLocFile.filePath)
                    // File.length returns 0 for missing or empty files, so those are never
                    // indexed.
                    val validFile = file.length() > 0
                    if (!validFile) {
                        AppLogger.debug(TAG,"newLocFile size value negative, $newLocFile insert abort")
                        return
                    }
                    // Android data paths are kept out of this per-uri path; their rows come only
                    // from queryAndInsertAndroidData.
                    if(AndroidDataAccess.isAndroidDataPath(newLocFile.filePath)){
                        return
                    }
                    // A row missing from the DB is marked untransformed (0) before the transform
                    // is invoked.
                    if (savedLocalLocFile == null) {
                        newLocFile.transformed = 0
                        getDao().insertOne(newLocFile)
                        AppLogger.debug(TAG, "ADD::newLocFile $newLocFile to local DB")
                        LocationTransformAdapter.invokeTransform()
                    } else {
                        LogUtil.d(TAG, "changed?::newLocFile $newLocFile savedLocalLocFile $savedLocalLocFile")
                        // baseDataEquals gates any write: when it holds, the saved row is left
                        // exactly as it is.
                        val fileChanged = !newLocFile.baseDataEquals(savedLocalLocFile)
                        if (fileChanged) {
                            // dataEquals decides between the two paths: when it returns true
                            // the saved row is kept and only its filePath is rewritten, so its
                            // transformed state carries over; otherwise the old path's row is
                            // deleted and the new file is inserted as untransformed.
                            val contentChanged = savedLocalLocFile.dataEquals(newLocFile)
                            if (contentChanged) {
                                LogUtil.d(
                                    TAG,
                                    "changed UPDATE::newLocFile $newLocFile \nsavedLocalLocFile $savedLocalLocFile",
                                    true
                                )
                                savedLocalLocFile.filePath = newLocFile.filePath
                                getDao().updateOne(savedLocalLocFile)
                            } else {
                                AppLogger.debug(
                                    TAG,
                                    "changed REMOVE::savedLocalLocFile $savedLocalLocFile from local DB"
                                )
                                // Deleting by the saved path rather than by id removes the row
                                // stored under the old location before the fresh copy is inserted.
                                getDao().deleteByFilePath(savedLocalLocFile.filePath)
                                AppLogger.debugFlagged(TAG, "changed ADD::newLocFile $newLocFile", true)
                                newLocFile.transformed = 0
                                getDao().insertOne(newLocFile)
                                LocationTransformAdapter.invokeTransform()
                            }
                        }else{
                            LogUtil.d(TAG, "unchanged")
                        }
                    }
                }
                // A null scan result, unlike an empty path, also reruns the full Android data
                // reconcile, so document rows are rechecked after a removal.
                if (newLocFile == null){
                    queryAndInsertAndroidData()
                }
            }
        }
    }

    /**
     * Synchronized on this manager, so two media reconciles cannot interleave. Scanned files are
     * matched to saved media rows by path or file id; unmatched scans are inserted, unmatched
     * saved rows are deleted, and matched rows are left unchanged. Example: scanned A(id 1) and
     * B(id 2) against saved A(id 1) and C(id 3) inserts B and deletes C. An empty scan deletes
     * every media row.
     */
    @Synchronized
    private fun queryAndInsert() {
        val newLocFiles = LocalMediaScanner.loadGeoFiles()
        val savedLocFiles = getDao().findMediaLocFiles()?.toMutableList()
        val msg = "queryAndInsert scaned size:${savedLocFiles?.size} savedLocFiles in DB size:${savedLocFiles?.size}"
        LogUtil.d(TAG, msg, true)

        if (newLocFiles.isNotEmpty()) {
            // With nothing saved there is nothing to match, so the whole scan is inserted in one
            // call.
            if (savedLocFiles.isNullOrEmpty()) {
                getDao().insert(newLocFiles)
                AppLogger.debug(TAG, "queryAndInsert ADD::newLocFiles $newLocFiles to local DB")
            } else {
                val duplicateLocFiles = ArrayList<LocFile>()
                val duplicatedOldLocFiles = ArrayList<LocFile>()

                // pair each scanned file with the first saved entry sharing its path or id
                for (i in newLocFiles.indices) {
                    // The nested loop costs one comparison per scanned and saved pair; the break
                    // pairs each scanned file with one saved row even when several match.
                    for (j in savedLocFiles.indices) {
                        val old = savedLocFiles[j]
                        val new = newLocFiles[i]
                        if (old.filePath == new.filePath || old.fileId == new.fileId) {
                            duplicateLocFiles.add(new)
                            duplicatedOldLocFiles.add(old)
                            break
                        }
                    }
                }
                // removeAll drops every element equal to a matched one, so what stays in each list
                // is exactly what must be added or deleted.
                newLocFiles.removeAll(duplicateLocFiles)
                LogUtil.d(
                    TAG,
                    "queryAndInsert need add newLocFiles in LocalStorage $newLocFiles",
                    true
                )
                savedLocFiles.removeAll(duplicatedOldLocFiles)
                LogUtil.d(
                    TAG,
                    "queryAndInsert need delete savedLocFiles in loc_file.db. data:$savedLocFiles",
                    true
                )
                if (newLocFiles.isNotEmpty()) {
                    getDao().insert(newLocFiles)
                    AppLogger.debug(TAG, "queryAndInsert ADD::newLocFiles $newLocFiles")
                }

                if (savedLocFiles.isNotEmpty()) {
                    getDao().delete(savedLocFiles)
                    AppLogger.debug(
                        TAG,
                        "queryAndInsert REMOVE::savedLocFiles $savedLocFiles from local DB"
                    )
                }
            }
        } else {
            if (!savedLocFiles.isNullOrEmpty()) {
                // With an empty scan, deleteMediaLocFiles clears all media rows in one call
                // instead of deleting the fetched list.
                getDao().deleteMediaLocFiles()
                LogUtil.d(TAG, "queryAndInsert 2 REMOVE::savedLocFiles $savedLocFiles from local DB")
            }

        }
        // Runs after every reconcile, including ones that changed nothing.
        LocationTransformAdapter.invokeTransform()
    }

    /**
     * Same matching, insert and delete rules as queryAndInsert, but over document rows and the
     * Android data scan, and without the lock; in this file it is called only from handleMessage
     * tasks.
     */
    private fun queryAndInsertAndroidData(){
        val newLocFileList = LocalMediaScanner.scanAndroidDataGeoFiles()
        val savedLocFileList = getDao().findDocumentLocFiles()?.toMutableList()
        val msg = "queryAndInsertAndroidData savedLocFileList in DB size ${savedLocFileList?.size}"
        // The log flag is set only when saved document rows exist.
        LogUtil.d(TAG, msg, (savedLocFileList?.size ?: 0) > 0)

        if (newLocFileList.isNotEmpty()) {
            if (savedLocFileList.isNullOrEmpty()) {
                getDao().insert(newLocFileList)
                AppLogger.debug(TAG, "queryAndInsertAndroidData ADD::newLocFileList $newLocFileList to local DB")
            } else {
                val duplicateLocFiles = ArrayList<LocFile>()
                val duplicatedOldLocFiles = ArrayList<LocFile>()

                // pair each scanned file with the first saved entry sharing its path or id
                for (i in newLocFileList.indices) {
                    for (j in savedLocFileList.indices) {
                        val old = savedLocFileList[j]
                        val new = newLocFileList[i]
                        if (old.filePath == new.filePath || old.fileId == new.fileId) {
                            duplicateLocFiles.add(new)
                            duplicatedOldLocFiles.add(old)
                            break
                        }
                    }
                }
                newLocFileList.removeAll(duplicateLocFiles)
                LogUtil.d(
                    TAG,
                    "queryAndInsertAndroidData need add newLocFileList in LocalStorage $newLocFileList",
                    true
                )
                savedLocFileList.removeAll(duplicatedOldLocFiles)
                LogUtil.d(
                    TAG,
                    "queryAndInsertAndroidData need delete savedLocFileList in loc_file.db. data:$savedLocFileList",
                    true
                )
                if (newLocFileList.isNotEmpty()) {
                    getDao().insert(newLocFileList)
                    AppLogger.debug(TAG, "queryAndInsertAndroidData ADD::newLocFileList $newLocFileList")
                }

                if (savedLocFileList.isNotEmpty()) {
                    getDao().delete(savedLocFileList)
                    AppLogger.debug(
                        TAG,
                        "queryAndInsertAndroidData REMOVE::savedLocFileList $savedLocFileList in local DB"
                    )
                }
            }
        } else {
            if (!savedLocFileList.isNullOrEmpty()) {
                // An empty scan clears all document rows through deleteDocumentFiles.
                getDao().deleteDocumentFiles()
                LogUtil.d(TAG, "queryAndInsertAndroidData 2 REMOVE::savedLocFileList $savedLocFileList in local DB")
            }

        }
        LocationTransformAdapter.invokeTransform()
    }

    /**
     * replaceCurrent picks postReplacingWithData; here the done-load and no-media tasks use it,
     * while load and file-change tasks use postWithData, so every uri notification gets its own
     * post.
     */
    private fun scheduleBackgroundTask(taskId: Int, replaceCurrent: Boolean, data: Any?) {
        if (replaceCurrent) {
            backgroundHandler.postReplacingWithData(taskId, data)
        } else {
            backgroundHandler.postWithData(taskId, data)
        }
    }


    /**
     * Reading writableDatabase on the open helper opens a closed database before the DAO is handed
     * out.
     */
    fun getDao(): LocFileDao {
        if (!database.isOpen) { database.openHelper.writableDatabase }
        return database.getFileIndexDao()
    }


    /**
     * Returns false only for a null uri and true otherwise, even when the flags are ignored and
     * nothing is posted.
     */
    fun onMediaStoreChanged(uri: Uri?, flags: Int): Boolean {
        if (uri == null) { return false }
        LogUtil.i(TAG, "uri $uri flags $flags")
        // insert (4), update (8) or delete (16) notifications, with or without the sync flag (1)
        if (flags == 4 || flags == 5 || flags == 8 || flags == 9 || flags == 16 || flags == 17) {
            scheduleBackgroundTask(BACKGROUND_FILE_CHANGED, false, uri)
        }
        return true
    }

    /**
     * Posts the full load only while scheduled is false, and sets the flag right after posting.
     */
    fun loadFiles() {
        if (!scheduled) {
            scheduleBackgroundTask(BACKGROUND_LOAD_FILE, false, null)
            scheduled = true
        }
    }

    /**
     * Only clears scheduled, so the next loadFiles posts a full load again; queued tasks are not
     * touched here.
     */
    fun shutdown() {
        runCatching {
            scheduled = false
        }.onFailure {
            LogUtil.w(TAG, "shutdown $it")
        }
    }

    /**
     * Not guarded by scheduled, so each call posts the document-only refresh.
     */
    fun loadNoMediaFiles() {
        scheduleBackgroundTask(BACKGROUND_NO_MEDIA_FILE, true, null)
    }

    companion object {

        private const val TAG = "search LocFileDBManager"
        /**
         * Task ids dispatched by handleMessage.
         */
        private const val BACKGROUND_LOAD_FILE = 101
        private const val BACKGROUND_DONE_LOAD = 102
        private const val BACKGROUND_NO_MEDIA_FILE = 103
        private const val BACKGROUND_FILE_CHANGED = 104

        @SuppressLint("StaticFieldLeak")
        @Volatile private var instance:LocFileDBManager? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the instance exists, and
         * the second read inside the lock stops two threads from both creating one.
         */
        fun getInstance(): LocFileDBManager {
            val current = instance
            if (current != null) return current

            return synchronized(this) {
                val already = instance
                if (already != null) {
                    already
                } else {
                    LocFileDBManager().also {
                        val context = ContextUtil.getContext()
                        it.context = context
                        instance = it
                    }
                }
            }
        }
    }
}
