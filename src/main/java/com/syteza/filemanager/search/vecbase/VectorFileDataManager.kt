/*
 * Keeps the stored text, image and OCR vector mappings in step with the files that
 * LocalMediaScanner reports, and answers OCR keyword searches against the vector_file_mark table.
 * Public methods only post message codes to an AsyncTaskScheduler, and handleMessage does the work
 * when each code is handled. A full load initialises FaissBizAdapter, migrates marks, then posts
 * MSG_SEARCH. That step diffs scanned mappings against those FaissBizAdapter holds, inserts new
 * ones through the DAO, removes stale ones, updates marks via MarkFileDataManager and calls
 * VectorizationAdapter.invokeTransform. Per-file change events repeat the same reconciliation for
 * one content Uri. The volatile loadScheduled flag, shared between caller threads and the
 * scheduler, stops a full load from being queued twice.
 */
package com.syteza.filemanager.search.vecbase

import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.safeBox.business.SafeBoxOperate
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.search.config.VectorConfigure
import com.syteza.filemanager.search.database.db.FileDataBase
import com.syteza.filemanager.search.database.entities.VectorFileMappingStruct
import com.syteza.filemanager.utils.AppLogger
import app.filedb.dao.VectorFileMappingDao
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import com.syteza.filemanager.search.database.entities.VectorFileMark
import search.parser.QueryParser
import search.parser.SearchKeywords
import app.media.geo.LocalMediaScanner
import com.syteza.filemanager.search.request.RequestModel
import app.task.AsyncTaskScheduler
import app.search.vectorize.VectorizationAdapter

/**
 * Open so getDao can be overridden; the usual entry point is the companion's getInstance, which
 * holds one shared instance.
 */
open class VectorFileDataManager {
    /**
     * Scheduler that receives every posted message code; all reconciliation work runs inside its
     * handleTask callback, never on the caller's thread.
     */
    private lateinit var handler: AsyncTaskScheduler
    /**
     * Set by startBackgroundLoad before it posts a load, and cleared when a task finds AI search
     * disabled or when shutdown runs. MSG_CHECK_AI_SEARCH_ENABLE reads it to choose between a
     * plain re-init and a fresh full load.
     */
    @Volatile
    private var loadScheduled = false
    /**
     * Application context from ContextUtil, passed to FaissBizAdapter.initDatabases on every init
     * path.
     */
    private lateinit var context: Context
    /**
     * Room database whose VectorFileMappingDao receives newly found mappings; getDao reopens it if
     * it has been closed.
     */
    private var database: FileDataBase

    /**
     * Monitor held for the whole of a per-file change, so two change events for different Uris
     * never interleave their reads and writes of the mappings.
     */
    private val lock = Any()

    /**
     * Both the database and the context come from ContextUtil.getContext(); getInstance assigns
     * the context a second time after construction.
     */
    constructor() {
        database = FileDataBase.getDatabase(ContextUtil.getContext())
        context = ContextUtil.getContext()
        // Anonymous scheduler named after TAG; handleTask forwards each code and its payload
        // unchanged to handleMessage.
        handler = object : AsyncTaskScheduler("search VectorFileDataManager") {
            override fun handleTask(what: Int, data: Any?) {
                handleMessage(what, data)
            }
        }
    }

    /**
     * Dispatches one message code. Every branch except MSG_RELEASE and MSG_SEARCH first checks
     * RequestModel.isSearchAiEnable(), so turning AI search off stops loads and per-file updates
     * at the next message.
     */
    private fun handleMessage(msg: Int, data: Any?) {
        when (msg) {
            // Full-load entry, posted only by startBackgroundLoad.
            MSG_BACKGROUND_LOAD_FILE_VECTOR -> {
                // Aborting here clears loadScheduled, so a later startBackgroundLoad or
                // MSG_CHECK_AI_SEARCH_ENABLE can post the load again.
                if (!RequestModel.isSearchAiEnable()) {
                    AppLogger.debugFlagged(
                        TAG,
                        "BACKGROUND_LOAD_FILE VECTOR data abort! user doesn't enable AI Search--Thread id:" + Thread.currentThread().name,
                        true
                    )
                    loadScheduled = false
                    return
                }
                // Order matters: the vector databases must be initialised before marks are
                // migrated. The diff is then posted as MSG_SEARCH through the
                // postReplacingWithData path instead of running inline.
                FaissBizAdapter.initDatabases(context)
                MarkFileDataManager.initMarkFileDataForOldVersion()
                scheduleBackgroundTask(MSG_SEARCH, true)
            }
            // Drops the FaissBizAdapter indexes; posted by scheduleRelease and shutdown.
            MSG_RELEASE -> FaissBizAdapter.resetIndexes()
            // runBlocking keeps this handler from returning until queryAndInsert has finished on
            // Dispatchers.IO, so the logged duration covers the whole media diff.
            MSG_SEARCH -> runBlocking {
                val startTime = System.currentTimeMillis()
                withContext(Dispatchers.IO) {
                    queryAndInsert()
                }
                LogUtil.d(TAG, "LOAD FILE Completed in " + (System.currentTimeMillis() - startTime) + " ms")
            }
            // When AI search is on and a load is already marked as scheduled, only the databases
            // are re-initialised. Otherwise a full load is started. When AI search is off, nothing
            // happens and loadScheduled keeps its value.
            MSG_CHECK_AI_SEARCH_ENABLE -> if (RequestModel.isSearchAiEnable()) {
                if (loadScheduled) {
                    FaissBizAdapter.initDatabases(context)
                } else {
                    startBackgroundLoad()
                }
            }
            // Scans the configured Android data locations; the abort path clears loadScheduled the
            // same way the full load does.
            MSG_BACKGROUND_LOAD_ANDROIDDATA_FILE_VECTOR -> if (!RequestModel.isSearchAiEnable()) {
                AppLogger.debugFlagged(
                    TAG,
                    "BACKGROUND_LOAD_ANDROIDDATA_FILE VECTOR data abort! user doesn't enable AI Search--Thread id:" + Thread.currentThread().name,
                    true
                )
                loadScheduled = false
                return
            } else {
                runBlocking {
                    val startTime = System.currentTimeMillis()
                    withContext(Dispatchers.IO) {
                        // Initialises the vector data first if any of the three delegates is not
                        // loaded, because queryAndInsertAndroidData reads their mapping lists
                        // directly.
                        if (!isLoaded) {
                            initVectorData()
                        }
                        queryAndInsertAndroidData()
                        // Asks the vectorizer to process whatever the diff just inserted into the
                        // DAO.
                        VectorizationAdapter.invokeTransform()
                    }
                    LogUtil.d(
                        TAG,
                        "LOAD NO MEDIA FILE Completed in " + (System.currentTimeMillis() - startTime) + " ms"
                    )
                }
            }
            // Reconciles a single changed file, identified by the content Uri that onFileChanged
            // posted.
            MSG_BACKGROUND_FILE_CHANGED -> if (!RequestModel.isSearchAiEnable()) {
                AppLogger.debug(
                    TAG,
                    "BACKGROUND_FILE_CHANGED VECTOR data abort! user doesn't enable AI Search--Thread id:" + Thread.currentThread().name
                )
                loadScheduled = false
                return
            } else {
                // The whole update runs under lock, including the early returns below, which
                // release the monitor as they leave the block.
                synchronized(lock) {
                    // A payload that is not a Uri ends the event silently. parseId takes the
                    // trailing numeric id of the Uri, which is then used to look up the saved
                    // text, image and OCR mappings.
                    val uri = data as? Uri ?: return
                    val fileId = ContentUris.parseId(uri)
                    AppLogger.debug(TAG, "FileChange uri:$uri")
                    // Element 0 is the file's current text mapping and element 1 its image
                    // mapping; either may be null, and a null result leaves both null.
                    val mappings = LocalMediaScanner.queryVectorFiles(uri)
                    val fileMappingT0 = mappings?.get(0)
                    val fileMappingT1 = mappings?.get(1)
                    var dealingT0 = false
                    var dealingT1 = false
                    // A row for this path that findUnvectorizedType0ByPath still returns means the
                    // text side is still being processed. It is then left alone for this event;
                    // the image side below uses the same rule with type 1.
                    if (fileMappingT0 != null && getDao().findUnvectorizedType0ByPath(fileMappingT0.filePath) != null) {
                        AppLogger.debugFlagged(TAG, "FileChange is dealing with textVector " + fileMappingT0.filePath, true)
                        dealingT0 = true
                    }
                    if (fileMappingT1 != null && getDao().findUnvectorizedType1ByPath(fileMappingT1.filePath) != null) {
                        AppLogger.debugFlagged(TAG, "FileChange is dealing with imageVector " + fileMappingT1.filePath, true)
                        dealingT1 = true
                    }
                    // The delegates must be loaded before findTextMappingById and
                    // findImageMappingById can see saved entries.
                    if (!isLoaded) {
                        initVectorData()
                    }
                    // Text reconciliation has four outcomes. Saved and new are equal, so nothing
                    // changes. They pass dataEquals, so the entry is replaced in place and mark
                    // paths are renamed. They differ, so the old entry is removed, the new one is
                    // queued in the DAO and marks are moved. The new one is gone, so the old entry
                    // and its marks are removed.
                    if (!dealingT0) {
                        val savedLocalVectorCacheDB = FaissBizAdapter
                        val savedLocalTextVectorMappingData = savedLocalVectorCacheDB.findTextMappingById(fileId)
                        if (savedLocalTextVectorMappingData != null) {
                            // Position of the saved entry in the text delegate's list; a negative
                            // result is only logged and is still passed to replaceTextMapping
                            // below.
                            val savedLocalTextVectorMappingDataIndex = savedLocalVectorCacheDB.getTextDelegate().vectorFileMappings.syncIndexOf(savedLocalTextVectorMappingData)
                            AppLogger.warnAgain(TAG, "FileChange savedLocalTextVectorMappingDataIndex is not null, index is " + savedLocalTextVectorMappingDataIndex + ". \n " + (if (savedLocalTextVectorMappingDataIndex < 0) "mismatch NEED TRACE!!!" else ""))
                            if (fileMappingT0 != null) {
                                // A zero or negative size returns from the whole handler, so the
                                // image side, the Android data rescan and invokeTransform are all
                                // skipped for this event.
                                if (fileMappingT0.fileSize <= 0L) {
                                    AppLogger.debug(TAG, "new file text has no size")
                                    return
                                }
                                // Uses the struct's equals; an identical mapping means the stored
                                // vector is still current.
                                if (savedLocalTextVectorMappingData != fileMappingT0) {
                                    // dataEquals holding while equals fails means the entry can be
                                    // kept in place (e.g. a rename): the stored entry is replaced
                                    // at the same index and marks follow the new path.
                                    if (savedLocalTextVectorMappingData.dataEquals(fileMappingT0)) {
                                        AppLogger.debugFlagged(TAG, "FileChange UPDATE ::TextVectorMappingData(from Faiss DB):old:$savedLocalTextVectorMappingData \n new:$fileMappingT0", true)
                                        savedLocalVectorCacheDB.replaceTextMapping(fileMappingT0, savedLocalTextVectorMappingDataIndex)
                                        savedLocalVectorCacheDB.logTextStatus()
                                        MarkFileDataManager.renameFilePath(savedLocalTextVectorMappingData.filePath, fileMappingT0.filePath)
                                    } else { // remove old, add new
                                        AppLogger.debugFlagged(TAG, "FileChange REMOVE::TextVectorMappingData(from Faiss DB):$savedLocalTextVectorMappingData", true)
                                        savedLocalVectorCacheDB.removeTextMapping(savedLocalTextVectorMappingData)
                                        getDao().insertOne(fileMappingT0)
                                        AppLogger.debugFlagged(TAG, "FileChange ADD::TextVectorMappingData(in biz_file.db):$fileMappingT0", true)
                                        MarkFileDataManager.resetMarks(savedLocalTextVectorMappingData, null)
                                        MarkFileDataManager.saveMarks(fileMappingT0, null)
                                    }
                                }
                            } else {  //new fileMappingT0 == null
                                // The file no longer yields a text mapping, so the stored entry
                                // and its text marks are dropped.
                                savedLocalVectorCacheDB.removeTextMapping(savedLocalTextVectorMappingData)
                                AppLogger.debugFlagged(TAG, "FileChange 2 REMOVE::TextVectorMappingData(from Faiss DB):$savedLocalTextVectorMappingData", true)
                                MarkFileDataManager.resetMarks(savedLocalTextVectorMappingData, null)
                            }
                        } else if (fileMappingT0 != null) {
                            if (fileMappingT0.fileSize <= 0L) {
                                AppLogger.debug(TAG, "FileChange new file text has no size")
                                return
                            }
                            getDao().insertOne(fileMappingT0)
                            AppLogger.debugFlagged(TAG, "FileChange 2 ADD::TextVectorMappingData(in biz_file.db): $fileMappingT0", true)
                            MarkFileDataManager.saveMarks(fileMappingT0, null)
                        }
                    }
                    // Image reconciliation follows the same four outcomes as the text side, but
                    // also keeps the OCR mappings tied to this file id consistent.
                    if (!dealingT1) {
                        val savedLocalVectorCacheDB = FaissBizAdapter
                        val savedLocalImageVectorMappingData = savedLocalVectorCacheDB.findImageMappingById(fileId)
                        if (savedLocalImageVectorMappingData != null) {
                            val savedLocalImageVectorMappingDataIndex = savedLocalVectorCacheDB.getImageDelegate().vectorFileMappings.syncIndexOf(savedLocalImageVectorMappingData)
                            AppLogger.warnAgain(TAG, "FileChange savedLocalImageVectorMappingDataIndex is not null, index is " + savedLocalImageVectorMappingDataIndex + ". \n " + (if (savedLocalImageVectorMappingDataIndex < 0) "mismatch NEED TRACE!!!" else ""))
                            if (fileMappingT1 != null) {
                                if (fileMappingT1.fileSize <= 0L) {
                                    AppLogger.debug(TAG, "FileChange new file image has no size")
                                    return
                                }
                                if (savedLocalImageVectorMappingData != fileMappingT1) {
                                    if (savedLocalImageVectorMappingData.dataEquals(fileMappingT1)) {
                                        AppLogger.debugFlagged(TAG, "FileChange UPDATE ::ImageVectorMappingData(from Faiss DB):\nold:$savedLocalImageVectorMappingData \n new:$fileMappingT1", true)
                                        savedLocalVectorCacheDB.replaceImageMapping(fileMappingT1, savedLocalImageVectorMappingDataIndex)
                                        savedLocalVectorCacheDB.logImageStatus()
                                        MarkFileDataManager.renameFilePath(savedLocalImageVectorMappingData.filePath, fileMappingT1.filePath)
                                        // The OCR entries for this file id are rewritten to point
                                        // at the new path. For example, new path /a/b.jpg and a
                                        // saved part_id of 2 give filePath "/a/b.jpg@2" and extra
                                        // "/a/b.jpg". Each entry is replaced at its own index in
                                        // the OCR delegate.
                                        val imageOcrMapping = savedLocalVectorCacheDB.getOcrMappingsById(fileId)
                                        imageOcrMapping?.forEach { t ->
                                            t.filePath = "" + fileMappingT1.filePath + "@" + savedLocalImageVectorMappingData.part_id
                                            t.extra = fileMappingT1.filePath
                                            FaissBizAdapter.replaceOcrMapping(t, FaissBizAdapter.getOcrDelegate().vectorFileMappings.syncIndexOf(t))
                                        }
                                    } else {
                                        AppLogger.debugFlagged(TAG, "FileChange REMOVE::ImageVectorMappingData(from Faiss DB): $savedLocalImageVectorMappingData", true)
                                        savedLocalVectorCacheDB.removeImageMapping(savedLocalImageVectorMappingData)
                                        getDao().insertOne(fileMappingT1)
                                        AppLogger.debugFlagged(TAG, "FileChange ADD::ImageVectorMappingData(in biz_file.db):$fileMappingT1", true)
                                        // Content changed, so the OCR text extracted from the old
                                        // image no longer applies and is removed together with the
                                        // image entry.
                                        val imageOcrMapping = FaissBizAdapter.getOcrMappingsById(fileId)
                                        if (imageOcrMapping != null) {
                                            FaissBizAdapter.removeOcrMappings(imageOcrMapping)
                                        }
                                        MarkFileDataManager.resetMarks(null, savedLocalImageVectorMappingData)
                                        MarkFileDataManager.saveMarks(null, fileMappingT1)
                                    }
                                }
                            } else {
                                // The file no longer yields an image mapping: the image entry, its
                                // OCR entries and its image marks are all removed.
                                savedLocalVectorCacheDB.removeImageMapping(savedLocalImageVectorMappingData)
                                AppLogger.debugFlagged(TAG, "FileChange 2 REMOVE::ImageVectorMappingData(from Faiss DB):$savedLocalImageVectorMappingData", true)
                                val imageOcrMapping = FaissBizAdapter.getOcrMappingsById(fileId)
                                if (imageOcrMapping != null) {
                                    FaissBizAdapter.removeOcrMappings(imageOcrMapping)
                                }
                                MarkFileDataManager.resetMarks(null, savedLocalImageVectorMappingData)
                            }
                        } else if (fileMappingT1 != null) {
                            if (fileMappingT1.fileSize <= 0L) {
                                AppLogger.debug(TAG, "FileChange new file image has no size")
                                return
                            }
                            getDao().insertOne(fileMappingT1)
                            AppLogger.debugFlagged(TAG, "FileChange 2 ADD::ImageVectorMappingData(in biz_file.db): $fileMappingT1", true)
                            MarkFileDataManager.saveMarks(null, fileMappingT1)
                        }
                    }
                    // When the Uri produced neither a text nor an image mapping, the Android data
                    // locations are rescanned as a whole instead.
                    if (fileMappingT0 == null && fileMappingT1 == null) {
                        queryAndInsertAndroidData()
                    }
                    // Runs after both sides so one transform call covers everything this event
                    // queued.
                    VectorizationAdapter.invokeTransform()
                }
            }
        }
    }

    /**
     * Loads the vector databases synchronously on the calling thread.
     */
    private fun initVectorData() {
        FaissBizAdapter.initDatabases(context)
    }

    /**
     * True only when the text, image and OCR delegates all report loaded; any one missing triggers
     * a full initDatabases on the next check.
     */
    private val isLoaded: Boolean
        get() = FaissBizAdapter.getTextDelegate().isLoaded() && FaissBizAdapter.getImageDelegate().isLoaded() && FaissBizAdapter.getOcrDelegate().isLoaded()

    @Synchronized
    private fun queryAndInsert() {
        val vectorTextMappingList = ArrayList<VectorFileMappingStruct>()
        val vectorImageMappingList = ArrayList<VectorFileMappingStruct>()
        // Fills both lists in place: text candidates go to the first list and image candidates to
        // the second.
        LocalMediaScanner.loadAllMediaVectors(vectorTextMappingList, vectorImageMappingList)
        if (!isLoaded) {
            initVectorData()
        }
        val savedLocalVectorCacheDB = FaissBizAdapter
        // toMutableList gives a separate list, so trimming it below does not alter the delegate's
        // own mappings.
        val savedVectorTextMapping = savedLocalVectorCacheDB.getTextDelegate().vectorFileMappings.toMutableList()
        LogUtil.d(TAG, "queryAndInsert savedVectorTextMapping in DB size " + savedVectorTextMapping.size, savedVectorTextMapping.size > 0)
        if (vectorTextMappingList.isNotEmpty()) {
            // Nothing saved yet, so every scanned mapping is inserted and gets marks without any
            // diff.
            if (savedVectorTextMapping.isEmpty()) { // savedVectorTextMapping in DB is empty means first time
                getDao().insert(vectorTextMappingList)
                AppLogger.debugFlagged(TAG, "queryAndInsert ADD::size:" + vectorTextMappingList.size + " TextVectorMappingDataList(in biz_file.db):" + vectorTextMappingList, true)
                MarkFileDataManager.saveVectorMappings(vectorTextMappingList, null)
            } else {
                // Pairs scanned and saved entries by equals. For example, scanned [A, B, C]
                // against saved [B, D] pairs B. A and C are then inserted, D is removed, and B is
                // left untouched.
                val tempNewList = ArrayList<VectorFileMappingStruct>()
                val tempSavedList = ArrayList<VectorFileMappingStruct>()
                for (newItem in vectorTextMappingList) {
                    for (oldItem in savedVectorTextMapping) {
                        if (oldItem == newItem) {
                            tempNewList.add(newItem)
                            tempSavedList.add(oldItem)
                            break
                        }
                    }
                }
                // After this removal only unmatched scanned entries remain, and below only
                // unmatched saved entries remain; each list then feeds one action.
                vectorTextMappingList.removeAll(tempNewList.toSet())
                LogUtil.d(TAG, "queryAndInsert need add newVectorTextMapping in LocalStorage $vectorTextMappingList")
                savedVectorTextMapping.removeAll(tempSavedList.toSet())
                LogUtil.d(TAG, "queryAndInsert need remove savedVectorTextMapping from faiss DB. data:$savedVectorTextMapping")
                if (savedVectorTextMapping.isNotEmpty()) {
                    // Stale entries leave FaissBizAdapter before their text marks are reset, so a
                    // removed file never keeps a mark.
                    savedLocalVectorCacheDB.removeTextMappings(savedVectorTextMapping)
                    AppLogger.debugFlagged(TAG, "queryAndInsert 2 REMOVE::TextVectorMappingDataList(from Faiss DB):$savedVectorTextMapping", true)
                    MarkFileDataManager.resetMarkBatches(savedVectorTextMapping, null)
                }
                if (vectorTextMappingList.isNotEmpty()) {
                    getDao().insert(vectorTextMappingList)
                    AppLogger.debugFlagged(TAG, "queryAndInsert 2 ADD::size:" + vectorTextMappingList.size + " TextVectorMappingDataList(in biz_file.db): " + vectorTextMappingList, true)
                    MarkFileDataManager.saveVectorMappings(vectorTextMappingList, null)
                }
            }
        } else { // vectorTextMappingList is empty
            if (savedVectorTextMapping.isNotEmpty()) {
                savedLocalVectorCacheDB.removeTextMappings(savedVectorTextMapping)
                LogUtil.d(TAG, "queryAndInsert REMOVE::TextVectorMappingDataList(from Faiss DB):$savedVectorTextMapping", true)
                MarkFileDataManager.resetMarkBatches(savedVectorTextMapping, null)
            }
        }

        // Same diff for image mappings, with the extra step of clearing OCR entries for every
        // removed image.
        val savedVectorImageMapping = savedLocalVectorCacheDB.getImageDelegate().vectorFileMappings.toMutableList()
        LogUtil.d(TAG, "queryAndInsert savedVectorImageMapping in DB size " + savedVectorImageMapping.size, if (savedVectorImageMapping.size > 0) true else false)
        if (vectorImageMappingList.isNotEmpty()) {
            if (savedVectorImageMapping.isEmpty()) {// savedVectorImageMapping in DB is empty means first time
                getDao().insert(vectorImageMappingList)
                AppLogger.debugFlagged(TAG, "queryAndInsert ADD::size:" + vectorImageMappingList.size + " ImageVectorMappingDataList(in biz_file.db): " + vectorImageMappingList, true)

                MarkFileDataManager.saveVectorMappings(null, vectorImageMappingList)
            } else {
                val tempNewList = ArrayList<VectorFileMappingStruct>()
                val tempSavedList = ArrayList<VectorFileMappingStruct>()
                for (newItem in vectorImageMappingList) {
                    for (oldItem in savedVectorImageMapping) {
                        if (oldItem == newItem) {
                            tempNewList.add(newItem)
                            tempSavedList.add(oldItem)
                            break
                        }
                    }
                }
                vectorImageMappingList.removeAll(tempNewList.toSet())
                LogUtil.d(TAG, "queryAndInsert need add newImageVectorMapping in LocalStorage $vectorImageMappingList")
                savedVectorImageMapping.removeAll(tempSavedList.toSet())
                LogUtil.d(TAG, "queryAndInsert need remove savedImageVectorMapping in faiss DB. data:$savedVectorImageMapping", true)
                if (savedVectorImageMapping.isNotEmpty()) {
                    savedLocalVectorCacheDB.removeImageMappings(savedVectorImageMapping)
                    AppLogger.debugFlagged(TAG, "queryAndInsert REMOVE::ImageVectorMappingDataList(from Faiss DB): $savedVectorImageMapping", true)
                    // OCR entries are looked up by fileId of each removed image, since OCR results
                    // belong to a specific image.
                    for (ocrMptngsData in savedVectorImageMapping) {
                        val imageOcrMapping = savedLocalVectorCacheDB.getOcrMappingsById(ocrMptngsData.fileId)
                        if (imageOcrMapping != null) {
                            savedLocalVectorCacheDB.removeOcrMappings(imageOcrMapping)
                        }
                    }
                    MarkFileDataManager.resetMarkBatches(null, savedVectorImageMapping)
                }
                if (vectorImageMappingList.isNotEmpty()) {
                    getDao().insert(vectorImageMappingList)
                    AppLogger.debugFlagged(TAG, "queryAndInsert 2 ADD::size:" + vectorImageMappingList.size + "  ImageVectorMappingDataList(in biz_file.db): " + vectorImageMappingList, true)
                    MarkFileDataManager.saveVectorMappings(null, vectorImageMappingList)
                }
            }
        } else { // vectorImageMappingList is empty
            if (savedVectorImageMapping.isNotEmpty()) {
                savedLocalVectorCacheDB.removeImageMappings(savedVectorImageMapping)
                LogUtil.d(TAG, "queryAndInsert 2 REMOVE::ImageVectorMappingDataList(from Faiss DB): $savedVectorImageMapping", true)
                for (ocrMptngsData in savedVectorImageMapping) {
                    val imageOcrMapping = savedLocalVectorCacheDB.getOcrMappingsById(ocrMptngsData.fileId)
                    if (imageOcrMapping != null) {
                        savedLocalVectorCacheDB.removeOcrMappings(imageOcrMapping)
                    }
                }
                MarkFileDataManager.resetMarkBatches(null, savedVectorImageMapping)
            }
        }
        // Hands all newly inserted DAO rows to the vectorizer once both diffs are done.
        VectorizationAdapter.invokeTransform()
    }

    /**
     * Same diff as queryAndInsert, but the candidates come from the Android data locations in
     * FaissBizAdapter's VectorConfigure. The saved side is limited to document-file entries.
     */
    private fun queryAndInsertAndroidData() {
        val vectorTextMappingList = ArrayList<VectorFileMappingStruct>()
        val vectorImageMappingList = ArrayList<VectorFileMappingStruct>()
        val savedLocalVectorCacheDB = FaissBizAdapter
        val configurations: VectorConfigure = savedLocalVectorCacheDB.getVectorConfigure()
        LocalMediaScanner.collectAndroidDataVectors(configurations, vectorTextMappingList, vectorImageMappingList)
        val savedVectorTextMapping = savedLocalVectorCacheDB.getTextDelegate().vectorFileMappings.toMutableList()
        // Entries with isDocumentFile false are excluded from the diff, so media mappings kept by
        // queryAndInsert are never removed here.
        savedVectorTextMapping.removeIf { !it.isDocumentFile }
        LogUtil.d(TAG, "queryAndInsertAndroidData savedVectorTextMapping in DB size " + savedVectorTextMapping.size, savedVectorTextMapping.size > 0)
        // With nothing saved yet, all scanned document mappings are inserted; otherwise the
        // pairing below applies.
        if (vectorTextMappingList.isNotEmpty()) {
            if (savedVectorTextMapping.isEmpty()) {
                getDao().insert(vectorTextMappingList)
                AppLogger.debugFlagged(TAG, "queryAndInsertAndroidData ADD::size:" + vectorTextMappingList.size + " TextVectorMappingDataList(in biz_file.db) size:" + vectorTextMappingList.size, vectorTextMappingList.size > 0)
                MarkFileDataManager.saveVectorMappings(vectorTextMappingList, null)
            } else {
                val tempNewList = ArrayList<VectorFileMappingStruct>()
                val tempSavedList = ArrayList<VectorFileMappingStruct>()
                // Equality pairing as in queryAndInsert: matched entries on both sides are
                // dropped, leaving the additions and the removals.
                for (newItem in vectorTextMappingList) {
                    for (oldItem in savedVectorTextMapping) {
                        if (oldItem == newItem) {
                            tempNewList.add(newItem)
                            tempSavedList.add(oldItem)
                            break
                        }
                    }
                }
                vectorTextMappingList.removeAll(tempNewList.toSet())
                LogUtil.d(TAG, "queryAndInsertAndroidData need add newVectorTextMapping in LocalStorage $vectorTextMappingList")
                savedVectorTextMapping.removeAll(tempSavedList.toSet())
                LogUtil.d(TAG, "queryAndInsertAndroidData need delete savedVectorTextMapping in faiss DB. data:$savedVectorTextMapping")
                if (savedVectorTextMapping.isNotEmpty()) {
                    savedLocalVectorCacheDB.removeTextMappings(savedVectorTextMapping)
                    AppLogger.debugFlagged(TAG, "queryAndInsertAndroidData REMOVE::TextVectorMappingDataList(from Faiss DB): $savedVectorTextMapping", true)
                    MarkFileDataManager.resetMarkBatches(savedVectorTextMapping, null)
                }
                if (vectorTextMappingList.isNotEmpty()) {
                    getDao().insert(vectorTextMappingList)
                    AppLogger.debugFlagged(TAG, "queryAndInsertAndroidData 2 ADD::size:" + vectorTextMappingList.size + " TextVectorMappingDataList(in biz_file.db):" + vectorTextMappingList, true)
                    MarkFileDataManager.saveVectorMappings(vectorTextMappingList, null)
                }
            }
        } else { // vectorTextMappingList is empty
            if (savedVectorTextMapping.isNotEmpty()) {
                savedLocalVectorCacheDB.removeTextMappings(savedVectorTextMapping)
                LogUtil.d(TAG, "queryAndInsertAndroidData 2 REMOVE::TextVectorMappingDataList(from Faiss DB): $savedVectorTextMapping", true)
                MarkFileDataManager.resetMarkBatches(savedVectorTextMapping, null)
            }
        }
        val savedVectorImageMapping = savedLocalVectorCacheDB.getImageDelegate().vectorFileMappings.toMutableList()
        // The same document-only filter on the image side keeps media images out of this diff.
        savedVectorImageMapping.removeIf { !it.isDocumentFile }
        LogUtil.d(TAG, "queryAndInsertAndroidData savedVectorImageMapping in DB size " + savedVectorImageMapping.size, savedVectorImageMapping.size > 0)
        if (vectorImageMappingList.isNotEmpty()) {
            if (savedVectorImageMapping.isEmpty()) {
                getDao().insert(vectorImageMappingList)
                AppLogger.debugFlagged(TAG, "queryAndInsertAndroidData ADD::size:" + vectorImageMappingList.size + " ImageVectorMappingDataList(in biz_file.db) size:" + vectorImageMappingList.size, if (vectorImageMappingList.size > 0) true else false)
                MarkFileDataManager.saveVectorMappings(null, vectorImageMappingList)
            } else {
                val tempNewList = ArrayList<VectorFileMappingStruct>()
                val tempSavedList = ArrayList<VectorFileMappingStruct>()
                for (newItem in vectorImageMappingList) {
                    for (oldItem in savedVectorImageMapping) {
                        if (oldItem == newItem) {
                            tempNewList.add(newItem)
                            tempSavedList.add(oldItem)
                            break
                        }
                    }
                }
                vectorImageMappingList.removeAll(tempNewList.toSet())
                LogUtil.d(TAG, "queryAndInsertAndroidData need add newImageVectorMapping in LocalStorage $vectorImageMappingList")
                savedVectorImageMapping.removeAll(tempSavedList.toSet())
                LogUtil.d(TAG, "queryAndInsertAndroidData need remove savedImageVectorMapping in faiss DB. data:$savedVectorImageMapping")
                if (savedVectorImageMapping.isNotEmpty()) {
                    savedLocalVectorCacheDB.removeImageMappings(savedVectorImageMapping)
                    AppLogger.debugFlagged(TAG, "queryAndInsertAndroidData REMOVE::ImageVectorMappingDataList(from Faiss DB):$savedVectorImageMapping", true)
                    // Here OCR entries are found by file path, not file id. The returned list is
                    // only checked for emptiness, never for null.
                    for (ocrMptngsData in savedVectorImageMapping) {
                        val imageOcrMapping = savedLocalVectorCacheDB.getOcrMappingsByPath(ocrMptngsData.filePath)
                        if (imageOcrMapping.isNotEmpty()) {
                            savedLocalVectorCacheDB.removeOcrMappings(imageOcrMapping)
                        }
                    }
                    MarkFileDataManager.resetMarkBatches(null, savedVectorImageMapping)
                }
                if (vectorImageMappingList.isNotEmpty()) {
                    getDao().insert(vectorImageMappingList)
                    AppLogger.debugFlagged(TAG, "queryAndInsertAndroidData 2 ADD::size:" + vectorImageMappingList.size + " ImageVectorMappingDataList(in biz_file.db):" + vectorImageMappingList, true)
                    MarkFileDataManager.saveVectorMappings(null, vectorImageMappingList)
                }
            }
        } else { // vectorImageMappingList is empty
            if (savedVectorImageMapping.isNotEmpty()) {
                savedLocalVectorCacheDB.removeImageMappings(savedVectorImageMapping)
                LogUtil.d(TAG, "queryAndInsertAndroidData 2 REMOVE::ImageVectorMappingDataList(from Faiss DB):$savedVectorImageMapping", true)
                for (ocrMptngsData in savedVectorImageMapping) {
                    val imageOcrMapping = savedLocalVectorCacheDB.getOcrMappingsByPath(ocrMptngsData.filePath)
                    if (imageOcrMapping.isNotEmpty()) {
                        savedLocalVectorCacheDB.removeOcrMappings(imageOcrMapping)
                    }
                }
                MarkFileDataManager.resetMarkBatches(null, savedVectorImageMapping)
            }
        }
    }

    /**
     * delayed selects postReplacingWithData rather than postWithData; data is delivered to
     * handleMessage as its payload.
     */
    private fun scheduleBackgroundTask(msg: Int, delayed: Boolean = false, data: Any? = null) {
        if (delayed) {
            handler.postReplacingWithData(msg, data)
        } else {
            handler.postWithData(msg, data)
        }
    }

    /**
     * Posted rather than run inline, so the release happens on the scheduler after any work
     * already queued there.
     */
    fun scheduleRelease() {
        scheduleBackgroundTask(MSG_RELEASE, true)
    }

    /**
     * Synchronous variant of the lazy init used by the background paths; it blocks the caller
     * while databases load.
     */
    fun ensureLoaded() {
        if (!isLoaded) {
            initVectorData()
        }
    }

    /**
     * If the database has been closed, reading writableDatabase from its open helper reopens it
     * before the DAO is returned.
     */
    open fun getDao(): VectorFileMappingDao {
        if (!database.isOpen) {
            database.openHelper.writableDatabase
        }
        return database.getVectorFileMappingDao()
    }

    /**
     * A null Uri returns false. Any other Uri returns true, whether or not its flags caused an
     * update to be posted.
     */
    fun onFileChanged(uri: Uri?, flags: Int): Boolean {
        if (uri == null) return false
        LogUtil.i(TAG, "uri $uri flags $flags")
        // change flags that need the vector data of the file to be refreshed
        when (flags) {
            // Posted with postWithData rather than the replacing path, with the Uri as payload.
            4, 5, 8, 9, 16, 17 -> scheduleBackgroundTask(MSG_BACKGROUND_FILE_CHANGED, false, uri)
            else -> {}
        }
        return true
    }
    /**
     * Guard against double posting: the flag stays true until an abort or shutdown, so repeated
     * calls post only one full load.
     */
    fun startBackgroundLoad() {
        if (!loadScheduled) {
            loadScheduled = true
            scheduleBackgroundTask(MSG_BACKGROUND_LOAD_FILE_VECTOR, false)
        }
    }

    /**
     * Re-evaluates the AI search setting on the scheduler; see the MSG_CHECK_AI_SEARCH_ENABLE
     * branch.
     */
    fun scheduleCheck() {
        scheduleBackgroundTask(MSG_CHECK_AI_SEARCH_ENABLE, true)
    }

    /**
     * Clears loadScheduled so a later startBackgroundLoad can post again, then queues the index
     * release. Any throwable is logged rather than thrown.
     */
    fun shutdown() {
        try {
            loadScheduled = false
            scheduleRelease()
        } catch (t: Throwable) {
            LogUtil.w(TAG, "shutdown $t")
        }
    }

    /**
     * Posts the Android data diff, which initialises the vector data itself when needed.
     */
    fun scheduleAndroidDataLoad() {
        scheduleBackgroundTask(MSG_BACKGROUND_LOAD_ANDROIDDATA_FILE_VECTOR, true)
    }

    /**
     * Runs a LIKE-style query over vector_file_mark and returns the matching marks for files that
     * still exist. An empty filter returns an empty list, and at most 500 rows are read.
     */
    @SuppressLint("Range")
    fun searchOcr(filter: String): ArrayList<VectorFileMark> {
        val vectorFileMarks = ArrayList<VectorFileMark>()
        // An empty filter returns before any SQL is built.
        if (filter.length <= 0) {
            return vectorFileMarks
        }
        val startTime = System.currentTimeMillis()
        val lowercaseFilter = filter.lowercase()

        // Matches only when the whole lowercase filter consists of '*', '?' or '|' characters,
        // e.g. "*?" matches and "a*" does not.
        val wildcardPattern = "[*?|]+"
        val isWildcard = Regex(wildcardPattern).matches(lowercaseFilter)
        var matchQuery = ""
        if (isWildcard) {
            // A filter of only stars, e.g. "***", leaves matchQuery empty, so the query has no
            // WHERE clause and returns any 500 rows.
            if (Regex("[*]+").matches(lowercaseFilter)) {
                matchQuery = ""
            } else {
                // Other wildcard-only filters are passed to buildEscapedLike against the
                // image_ocr_data column.
                matchQuery = SearchKeywords.buildEscapedLike(lowercaseFilter, "image_ocr_data")
            }
        } else {
            // Regular keywords are parsed into commands, and buildLikeSql turns them into
            // conditions on image_ocr_data and fileModifiedInMills.
            val queryParts = QueryParser.getInstance().parse(lowercaseFilter)
            AppLogger.debug(TAG, "searchLocalOCRFileMark keyword:$filter\n parse result:$queryParts")
            matchQuery = SearchKeywords.buildLikeSql(queryParts.commands, "image_ocr_data", "fileModifiedInMills")
        }

        // The LIMIT applies before the path, name and existence filters below, so fewer than 500
        // marks can come back even when more rows match.
        var sql = "SELECT * FROM vector_file_mark" + (if (matchQuery.isEmpty()) "" else " WHERE ${matchQuery}") + " LIMIT 500"
        LogUtil.i(TAG, "searchOCR SQL:" + sql)
        // If no writable database is available, the empty list is returned after the timing log.
        val db = FileDataBase.getWriteableDatabase()
        if (db != null) {
            try {
                val cursor: Cursor? = db.query(sql)
                // use closes the cursor even when a row throws, and the outer catch then returns
                // the marks collected so far.
                if (cursor != null) cursor.use {
                    if (cursor.moveToFirst()) {
                        // Column indexes for fileId and filePath are resolved once; the other
                        // columns are looked up on every row.
                        val idColumnIndex: Int = cursor.getColumnIndex("fileId")
                        val filePathColumnIndex: Int = cursor.getColumnIndex("filePath")
                        do {
                            val filePath: String = cursor.getString(filePathColumnIndex)
                            // skip safe box files and preview cache copies
                            if (filePath.startsWith(SafeBoxOperate.rootPath) || filePath.contains(FileUtils.getPreviewCacheDir()) || filePath.startsWith(SafeBoxOperate.rootDir)) {
                                continue
                            }
                            val fileName = cursor.getString(cursor.getColumnIndex("fileName"))
                            val isDocumentFile = cursor.getInt(cursor.getColumnIndex("isDocumentFile"))
                            val fileModifiedInMills = cursor.getLong(cursor.getColumnIndex("fileModifiedInMills"))
                            val fileSize = cursor.getLong(cursor.getColumnIndex("fileSize"))
                            val fileIndexId = cursor.getLong(cursor.getColumnIndex("fileIndexId"))
                            // Rows with an empty file name are dropped silently.
                            if (!TextUtils.isEmpty(fileName)) {
                                val file = File(filePath)
                                // Rows whose file is no longer on disk are skipped, so a search
                                // never returns a path that cannot be opened.
                                if (!file.exists()) {
                                    AppLogger.debug(TAG, "searchLocalOCRFileMark :: file not exists: $filePath")
                                    continue
                                }
                                val id = cursor.getLong(idColumnIndex)
                                val vfileMark = VectorFileMark()
                                vfileMark.id = id
                                vfileMark.fileName = fileName
                                vfileMark.fileModifiedInMills = fileModifiedInMills
                                // This assignment is followed by the one from the fileSize column,
                                // so the returned mark carries the stored column value.
                                vfileMark.fileSize = file.length()
                                vfileMark.filePath = filePath
                                // The column is stored as an integer, and only 1 maps to true.
                                vfileMark.isDocumentFile = isDocumentFile == 1
                                vfileMark.fileSize = fileSize
                                vfileMark.fileIndexId = fileIndexId
                                vectorFileMarks.add(vfileMark)
                            }
                        } while (cursor.moveToNext())
                    }
                }
            } catch (e: Exception) {
                // Any query or cursor error is printed, and the marks gathered before it are still
                // returned.
                e.printStackTrace()
            }
        }
        AppLogger.debugFlagged(TAG, "searchLocalOCRFileMark size:" + vectorFileMarks.size + " costs:" + (System.currentTimeMillis() - startTime), true)
        return vectorFileMarks
    }

    /**
     * Holds the tag, the message codes posted to the scheduler and the shared instance.
     */
    companion object {
        private const val TAG = "search VectorFileDataManager"

        /**
         * Message codes handled by handleMessage; each public scheduling method posts exactly one
         * of them.
         */
        private const val MSG_RELEASE = 102
        private const val MSG_BACKGROUND_LOAD_FILE_VECTOR = 101
        private const val MSG_SEARCH = 103
        private const val MSG_BACKGROUND_LOAD_ANDROIDDATA_FILE_VECTOR = 104
        private const val MSG_CHECK_AI_SEARCH_ENABLE = 106
        private const val MSG_BACKGROUND_FILE_CHANGED = 105

        /**
         * Volatile so the double-checked lazy init in getInstance publishes a fully built instance
         * to other threads.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: VectorFileDataManager? = null

        /**
         * Double-checked lazy creation: the fast path reads the volatile field without locking,
         * and only a first caller enters the synchronized block to build and store the instance.
         */
        fun getInstance(): VectorFileDataManager {
            return this.instance ?: synchronized(this) {
                return this.instance ?: VectorFileDataManager().also {
                    it.context = ContextUtil.getContext()
                    this.instance = it
                }
            }
        }
    }
}
