/*
 * Keeps three Faiss vector indexes, for file names (text), images and OCR text, and runs keyword
 * searches over them. Each index is paired with a list of VectorFileMappingStruct entries in which
 * entry i describes vector i. initDatabases loads each index with its persisted mapping list and
 * wipes both when their sizes differ. The add, remove, replace and save entry points load the
 * databases on demand, change the index and the list together, and write both back. Searches turn
 * the keyword into a vector through RequestModel, take the nearest k hits, drop those under the
 * configured score threshold and pass the matching mappings to a SearchCallback. Most changes and
 * lookups take the manager's monitor first and its mapping list's monitor second.
 */
package com.syteza.filemanager.search.vecbase

import android.content.Context
import app.media.geo.VectorMappingHelper
import com.example.android.faiss.floatArray
import com.example.android.faiss.longArray
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.search.config.VectorConfigure
import com.syteza.filemanager.search.config.VectorConfigHelper
import com.syteza.filemanager.search.database.entities.VectorFileMappingStruct
import com.syteza.filemanager.search.model.SynchronizedVector
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.search.request.RequestModel
import java.io.IOException
import text.split.StringSplitter

/**
 * Locks are taken in one order throughout: this object's monitor (initDatabases, resetIndexes),
 * then a manager, then that manager's mapping list. Java monitors are reentrant, so helpers that
 * lock again inside a held lock do not block themselves.
 */
object FaissBizAdapter{

    private const val TAG = "search FaissBizAdapter"

    // Response structures
    interface SearchCallback {
        /**
         * Search methods call this with no arguments, so every value is null, when the index is
         * not loaded or the keyword could not be turned into a vector. Once a search has run, it
         * receives non-null lists that may be empty.
         */
        fun onResults(result: List<VectorFileMappingStruct>? = null,
            filePathList : List<String>? = null,
            resultDocumentFilePathList : List<String>? = null,
            resultMap: HashMap<String, Double>? = null
        )
    }

    // Configuration
    private lateinit var configure: VectorConfigure

    // Faiss database delegate
    private val textDelegate = FaissIndexManager("key_filename_vector_mapping_obj")
    /**
     * The image index is loaded with imageVectorConfigure's dimension, and its hits are filtered
     * by that configuration's threshold.
     */
    private val imageDelegate = FaissIndexManager("key_image_vector_mapping_obj")
    /**
     * The OCR index uses textVectorConfigure's dimension and threshold. Its mappings point back to
     * their source file through extra, so one file can own several vectors.
     */
    private val ocrDelegate = FaissIndexManager("key_ocr_vector_mapping_obj")

    /**
     * Loads the databases if needed, then empties the image index and its mapping list and writes
     * both out (see persistAllVectorMappings).
     */
    fun saveImageMappings() {
        if(!imageDelegate.isLoaded()) {
            initDatabases(ContextUtil.getContext())
        }
        persistAllVectorMappings(imageDelegate)
    }

    /**
     * Same as saveImageMappings, but for the OCR index: everything in it and its mapping list is
     * removed and saved.
     */
    fun saveOcrMappings() {
        if(!ocrDelegate.isLoaded()) {
            initDatabases(ContextUtil.getContext())
        }
        persistAllVectorMappings(ocrDelegate)
    }

    /**
     * Same as saveImageMappings, but for the text index: everything in it and its mapping list is
     * removed and saved.
     */
    fun saveTextMappings() {
        if(!textDelegate.isLoaded()) {
            initDatabases(ContextUtil.getContext())
        }
        persistAllVectorMappings(textDelegate)
    }


    /**
     * Empties one index and its mapping list and writes both, so the vector count and mapping size
     * are both zero afterwards. initDatabases calls it when they disagree.
     */
    private fun persistAllVectorMappings(dbDelegate: FaissIndexManager) {
        synchronized(dbDelegate) {
            synchronized(dbDelegate.vectorFileMappings) {
                // The whole range is removed: with 12 stored vectors this is removeRange(0, 12).
                // The index is saved before the list is cleared and persisted.
                dbDelegate.removeRange(0, dbDelegate.getCount())
                dbDelegate.save()
                dbDelegate.vectorFileMappings.clear()
                VectorMappingHelper.saveVectorMapping(dbDelegate.cacheKey, dbDelegate.vectorFileMappings)
            }
        }
    }

    /**
     * The databases are loaded on demand before the single removal so that the mapping list is
     * populated and its positions can be looked up.
     */
    fun removeImageMapping(target: VectorFileMappingStruct) {
        if(!imageDelegate.isLoaded()) {
            initDatabases(ContextUtil.getContext())
        }
        removeOneVectorMapping(imageDelegate, target)
    }

    /**
     * Batch form; the mapping list and the index are each written once after all targets are
     * handled.
     */
    fun removeImageMappings(targetList: List<VectorFileMappingStruct>) {
        if(!imageDelegate.isLoaded()) {
            initDatabases(ContextUtil.getContext())
        }
        removeAnyVectorMappings(imageDelegate, targetList)
    }

    /**
     * Batch removal from the OCR index and its mapping list.
     */
    fun removeOcrMappings(targetList: List<VectorFileMappingStruct>) {
        if(!ocrDelegate.isLoaded()) {
            initDatabases(ContextUtil.getContext())
        }
        removeAnyVectorMappings(ocrDelegate, targetList)
    }

    /**
     * Single removal from the text index and its mapping list.
     */
    fun removeTextMapping(target: VectorFileMappingStruct) {
        if(!textDelegate.isLoaded()) {
            initDatabases(ContextUtil.getContext())
        }
        removeOneVectorMapping(textDelegate, target)
    }

    /**
     * Batch removal from the text index and its mapping list.
     */
    fun removeTextMappings(targetList: List<VectorFileMappingStruct>) {
        if(!textDelegate.isLoaded()) {
            initDatabases(ContextUtil.getContext())
        }
        removeAnyVectorMappings(textDelegate, targetList)
    }

    /**
     * @param query query keyword
     * @param k max result count
     * @param callbacks query results callback
     */
    @Throws(IOException::class)
    fun searchImages(query: String, k: Int, callbacks: SearchCallback) {
        AppLogger.info(TAG, "syncSearchImage keyword: $query")
        // The image manager's lock is held until search returns, so adds and removals cannot shift
        // positions between the index query and the mapping lookup in processImageSearchResults.
        synchronized(imageDelegate){
            // No load is attempted here, unlike the mutation methods; an unloaded index just
            // yields the all-null callback.
            if(!imageDelegate.isLoaded()) {
                AppLogger.warnAgain( TAG, "Faiss image database load failed, abort search")
                callbacks.onResults()
                return
            }
            // A non-positive k is raised to 1: k = 0 or k = -3 gives 1, while k = 5 stays 5. If
            // vectoring the keyword returns null, the callback gets all nulls and the search
            // stops.
            val fixedK: Int = if (k <= 0) 1 else k
            // Convert keyword to vector
            val vector: List<Float> = RequestModel.imageKeywordVectoring(query) ?: return callbacks.onResults()
            AppLogger.info(TAG, "syncSearchImage keyword vector: $vector")
            // Get most matching vectors
            val results = StringBuffer()
            // The lambda receives the result labels; processImageSearchResults maps each label to
            // its mapping entry and calls the callback itself.
            imageDelegate.search(vector, fixedK) { labels, distances ->
                processImageSearchResults(fixedK, callbacks, results, labels, distances)
            }
            AppLogger.debug(TAG, results.toString())

        }
    }

    /**
     * @param query query keyword
     * @param k max result count
     * @param callbacks query results callback
     */
    @Throws(IOException::class)
    fun searchOcr(query: String, k: Int, callbacks: SearchCallback) {
        AppLogger.info(TAG, "searchText keyword: $query")
        synchronized(ocrDelegate){
            if(!ocrDelegate.isLoaded()) {
                AppLogger.warnAgain( TAG, "Faiss ocr database load failed, abort search")
                callbacks.onResults()
                return
            }
            // OCR queries are vectored with textKeywordVectoring, the same model as the text
            // search, because both indexes store text vectors.
            val fixedK: Int = if (k <= 0) 1 else k
            // Convert keyword to vector
            val vector: List<Float> = RequestModel.textKeywordVectoring(query) ?: return callbacks.onResults()
            AppLogger.info(TAG, "syncSearchOCR keyword vector: $vector")
            // Get most matching vectors
            val results = StringBuffer()
            ocrDelegate.search(vector, fixedK) { labels, distances ->
                processOcrSearchResults(fixedK, callbacks, results, labels, distances)
            }
            AppLogger.debug(TAG, results.toString())
        }
    }

    /**
     * @param query query keyword
     * @param k max result count
     * @param callbacks query results callback
     */
    @Throws(IOException::class)
    fun searchText(query: String, k: Int, callbacks: SearchCallback) {
        AppLogger.info(TAG, "syncSearchText keyword: $query")
        // Same flow as searchImages, run against the text index and passed to
        // processTextSearchResults.
        synchronized(textDelegate){
            if(!textDelegate.isLoaded()) {
                AppLogger.warnAgain( TAG, "Faiss text database load failed, abort search")
                callbacks.onResults()
                return
            }

            val fixedK: Int = if (k <= 0) 1 else k
            // Convert keyword to vector
            val vector: List<Float> = RequestModel.textKeywordVectoring(query) ?: return callbacks.onResults()
            AppLogger.info(TAG, "syncSearchText keyword vector: $vector")
            // Get most matching vectors
            val results = StringBuffer()
            textDelegate.search(vector, fixedK) { labels, distances ->
                processTextSearchResults(fixedK, callbacks, results, labels, distances)
            }
            AppLogger.debug(TAG, results.toString())
        }
    }

    /**
     * Releases all three indexes and empties their in-memory mapping lists without writing either.
     * The persisted mapping data is left as it was.
     */
    @Synchronized
    fun resetIndexes() {
        synchronized(textDelegate) {
            textDelegate.release()
            textDelegate.vectorFileMappings.clear()
        }
        synchronized(imageDelegate) {
            imageDelegate.release()
            imageDelegate.vectorFileMappings.clear()
        }
        synchronized(ocrDelegate) {
            ocrDelegate.release()
            ocrDelegate.vectorFileMappings.clear()
        }
    }

    /**
     * Swaps the mapping entry at itemIndex while leaving the stored vector untouched, so the new
     * entry describes the vector already at that position. A negative index returns at once.
     */
    fun replaceImageMapping(
        newItem: VectorFileMappingStruct,
        itemIndex: Int
    ) {
        if(itemIndex < 0) return
        if(!imageDelegate.isLoaded()) {
            initDatabases(ContextUtil.getContext())
        }
        synchronized(imageDelegate) {
            synchronized(imageDelegate.vectorFileMappings) {
                // Removing and then inserting at the same index keeps every other entry at its
                // position, preserving alignment with the vectors.
                imageDelegate.vectorFileMappings.syncRemoveElementAt(itemIndex)
                imageDelegate.vectorFileMappings.syncAdd(itemIndex, newItem)
                VectorMappingHelper.saveVectorMapping(
                    imageDelegate.cacheKey,
                    imageDelegate.vectorFileMappings
                )
            }
        }
    }

    /**
     * OCR counterpart of replaceImageMapping; only the mapping list is changed and saved.
     */
    fun replaceOcrMapping(
        newItem: VectorFileMappingStruct,
        itemIndex: Int
    ) {
        if(itemIndex < 0) return
        if(!ocrDelegate.isLoaded()) {
            initDatabases(ContextUtil.getContext())
        }
        synchronized(ocrDelegate) {
            synchronized(ocrDelegate.vectorFileMappings) {
                ocrDelegate.vectorFileMappings.syncRemoveElementAt(itemIndex)
                ocrDelegate.vectorFileMappings.syncAdd(itemIndex, newItem)
                VectorMappingHelper.saveVectorMapping(
                    ocrDelegate.cacheKey,
                    ocrDelegate.vectorFileMappings
                )
            }
        }
    }

    /**
     * Text counterpart of replaceImageMapping; only the mapping list is changed and saved.
     */
    fun replaceTextMapping(
        newItem: VectorFileMappingStruct,
        itemIndex: Int
    ) {
        if(itemIndex < 0) return
        if(!textDelegate.isLoaded()) {
            initDatabases(ContextUtil.getContext())
        }
        synchronized(textDelegate) {
            synchronized(textDelegate.vectorFileMappings) {
                textDelegate.vectorFileMappings.syncRemoveElementAt(itemIndex)
                textDelegate.vectorFileMappings.syncAdd(itemIndex, newItem)
                VectorMappingHelper.saveVectorMapping(
                    textDelegate.cacheKey,
                    textDelegate.vectorFileMappings
                )
            }
        }
    }

    /**
     * The new vector and its mapping entry are appended together, so the entry lands at the same
     * position as the vector.
     */
    fun addImageMapping(fileMapping: VectorFileMappingStruct, data: List<Float>) {
        if(!imageDelegate.isLoaded()) {
            initDatabases(ContextUtil.getContext())
        }
        addVectorMapping(imageDelegate, fileMapping, data)
    }

    fun addOcrMapping(fileMapping: VectorFileMappingStruct, data: List<Float>) {
        if(!ocrDelegate.isLoaded()) {
            initDatabases(ContextUtil.getContext())
        }
        addVectorMapping(ocrDelegate, fileMapping, data)
    }

    fun addTextMapping(fileMapping: VectorFileMappingStruct, data: List<Float>) {
        if(!textDelegate.isLoaded()) {
            initDatabases(ContextUtil.getContext())
        }
        addVectorMapping(textDelegate, fileMapping, data)
    }

    /**
     * Uses the first mapping whose filePath matches, then reads the vector stored at that
     * mapping's position. Returns null when no mapping matches.
     */
    fun getImageVector(file: String):List<Float>? {
        synchronized(imageDelegate) {
            synchronized(imageDelegate.vectorFileMappings) {
                return imageDelegate.vectorFileMappings.firstOrNull{
                    file == it.filePath
                }?.let { getOneVector(imageDelegate, it) }
            }
        }
    }

    /**
     * Returns the first image mapping with this fileId, or null when none matches.
     */
    fun findImageMappingById(id :Long) : VectorFileMappingStruct? {
        synchronized(imageDelegate){
            synchronized(imageDelegate.vectorFileMappings) {
                return imageDelegate.vectorFileMappings.firstOrNull{
                    id == it.fileId
                }
            }
        }
    }

    /**
     * Collects every OCR mapping whose extra equals the file, then reads each one's vector.
     * Mappings whose position cannot be found are left out of the map.
     */
    fun getOcrVectors(file: String) : Map<VectorFileMappingStruct, List<Float>> {
        val result = hashMapOf<VectorFileMappingStruct,List<Float>>()
        synchronized(ocrDelegate) {
            synchronized(ocrDelegate.vectorFileMappings) {

                val fileVectorDataList =arrayListOf<VectorFileMappingStruct>().also {
                    for (data in ocrDelegate.vectorFileMappings) {
                        if(file == data.extra) {
                            it.add(data)
                        }
                    }
                }

                // An unknown file is only logged; the method still returns an empty map.
                if(fileVectorDataList.isEmpty()) {
                    LogUtil.i(TAG,"findOCRVectorDataMap no mapping data for:$file ")
                }
                fileVectorDataList.forEach { mapping->
                    getOneVector(ocrDelegate, mapping)?.let { vector ->
                        result[mapping] = vector
                    }
                }
            }
        }
        return result
    }

    /**
     * Returns all OCR mappings with this fileId, in list order, or an empty list when none match.
     */
    fun getOcrMappingsById(id :Long) : List<VectorFileMappingStruct> {
        val result = mutableListOf<VectorFileMappingStruct>()
        synchronized(ocrDelegate){
            synchronized(ocrDelegate.vectorFileMappings) {
                ocrDelegate.vectorFileMappings.forEach {
                    if(id == it.fileId) {
                        result.add(it)
                    }
                }
            }
        }
        return result
    }

    /**
     * Matches on extra rather than filePath, since OCR entries record their source file there.
     */
    fun getOcrMappingsByPath(file :String) : List<VectorFileMappingStruct> {
        val result = mutableListOf<VectorFileMappingStruct>()
        synchronized(ocrDelegate){
            synchronized(ocrDelegate.vectorFileMappings) {
                ocrDelegate.vectorFileMappings.forEach {
                    if(file == it.extra) {
                        result.add(it)
                    }
                }
            }
        }
        return result
    }

    /**
     * Text counterpart of getImageVector, matching on filePath.
     */
    fun getTextVector(file: String):List<Float>? {
        synchronized(textDelegate) {
            synchronized(textDelegate.vectorFileMappings) {
                return textDelegate.vectorFileMappings.firstOrNull{
                    file == it.filePath
                }?.let { getOneVector(textDelegate, it) }
            }
        }
    }

    /**
     * Returns the first text mapping with this fileId, or null.
     */
    fun findTextMappingById(id :Long) : VectorFileMappingStruct? {
        synchronized(textDelegate){
            synchronized(textDelegate.vectorFileMappings) {
                return textDelegate.vectorFileMappings.firstOrNull{
                    id == it.fileId
                }
            }
        }
    }

    /**
     * Exposes the manager itself. Code that changes it outside this object must keep mapping entry
     * i paired with vector i, as every method here does.
     */
    fun getImageDelegate() = imageDelegate

    fun getOcrDelegate() = ocrDelegate

    fun getTextDelegate() = textDelegate

    /**
     * Finds the entry's position in the mapping list and removes the vector and the entry at that
     * same position, so later entries and vectors shift together.
     */
    private fun removeOneVectorMapping(dbDelegate: FaissIndexManager, target: VectorFileMappingStruct) {
        synchronized(dbDelegate) {
            synchronized(dbDelegate.vectorFileMappings) {
                // Delete vectors and mapping data
                val index = dbDelegate.vectorFileMappings.syncIndexOf(target)
                // A target that is not in the list (index -1) changes nothing and writes nothing.
                if (index >= 0) {
                    // Delete vector data:
                    dbDelegate.removeRange(index, 1)
                    dbDelegate.save()
                    // Delete mapping data
                    dbDelegate.vectorFileMappings.syncRemoveElementAt(index)
                    // Save mapping data
                    VectorMappingHelper.saveVectorMapping(
                        dbDelegate.cacheKey,
                        dbDelegate.vectorFileMappings
                    )
                }
            }
        }
    }

    /**
     * The vector is found through the mapping's position in the list, which relies on that
     * position matching the vector's position in the index.
     */
    private fun getOneVector(dbDelegate: FaissIndexManager, target: VectorFileMappingStruct): List<Float>? {
        synchronized(dbDelegate) {
            synchronized(dbDelegate.vectorFileMappings) {
                // Look up the vector stored at the mapping's position
                val index = dbDelegate.vectorFileMappings.syncIndexOf(target)
                if (index >= 0) return dbDelegate.getVector(index)
            }
        }
        return null
    }

    /**
     * The vector is added and the index saved before the entry is appended and the list persisted.
     * The vector count and list size grow by one together.
     */
    private fun addVectorMapping(dbDelegate: FaissIndexManager, fileMapping: VectorFileMappingStruct, data: List<Float>) {
        synchronized(dbDelegate){
            synchronized(dbDelegate.vectorFileMappings) {
                // Add vectors and mapping data
                dbDelegate.addVector(data)
                dbDelegate.save()
                dbDelegate.vectorFileMappings.syncAdd(fileMapping)
                // Save mapping data
                VectorMappingHelper.saveVectorMapping(dbDelegate.cacheKey, dbDelegate.vectorFileMappings)

            }
        }
    }

    /**
     * The position is looked up again for each target, so earlier removals are accounted for. For
     * example, with [A, B, C] and targets [A, C], A goes from 0, leaving [B, C], and C is then
     * found at 1.
     */
    private fun removeAnyVectorMappings(dbDelegate: FaissIndexManager, targetList: List<VectorFileMappingStruct>) {
        synchronized(dbDelegate) {
            synchronized(dbDelegate.vectorFileMappings) {
                // Delete vectors and mapping data
                for (v in targetList) {
                    val index = dbDelegate.vectorFileMappings.syncIndexOf(v)
                    if (index >= 0) {
                        // Delete vector data:
                        dbDelegate.removeRange(index, 1)
                        // Delete mapping data
                        dbDelegate.vectorFileMappings.syncRemoveElementAt(index)
                    }
                }
                // Save mapping data
                VectorMappingHelper.saveVectorMapping(dbDelegate.cacheKey, dbDelegate.vectorFileMappings)
                // The index is saved once, after the mapping list, rather than after each removal.
                dbDelegate.save()
            }
        }
    }

    /**
     * Turns the raw hits into callback lists. Each slot 0 until k with a non-negative label is
     * read, and hits at or above the text threshold are kept. A null labels array gives empty
     * lists.
     */
    private fun processTextSearchResults(
        k: Int, callbacks: SearchCallback,
        results: StringBuffer, labels: longArray?,
        distances: floatArray?
    ) {
        var maxDistance = 0f
        val result = arrayListOf<VectorFileMappingStruct>()
        val filePathList = arrayListOf<String>()
        val resultDocumentFilePathList = arrayListOf<String>()
        val resultMap = hashMapOf<String, Double>()
        for (i in 0 until k) {
            val index = i
            // Negative labels mark slots without a hit; they are skipped, as is every slot when
            // labels is null.
            if(labels == null || labels.getItem(index) < 0) continue
            val label = labels.getItem(index)
            // The vector and distance are fetched by result slot i, while the mapping entry is
            // found by the slot's label.
            textDelegate.fetchVectorWithDistance(index, f@ { vector, distance ->
                if(distance > 0) {
                    AppLogger.info(TAG, "syncSearchText db raw result index:$index" + " result: " + vector.get(0) + " distance:$distance")
                }

                // maxDistance covers every fetched hit, including those about to be rejected, so
                // the log shows the best raw score.
                if(distance > maxDistance) {
                    maxDistance = distance
                }

                // Larger distances count as better matches here. With a threshold of 0.5, a
                // distance of 0.42 is dropped and 0.61 is kept.
                if(distance < StringSplitter.toFloat(configure.textVectorConfigure.scoreThresh)) {
                    return@f
                }
                // The label is used directly as a position in the mapping list, which holds only
                // while the list and index stay aligned.
                val item = textDelegate.vectorFileMappings[label.toInt()]
                resultMap[item.filePath] = distance.toDouble()
                results.append("$item  $distance\n")
                AppLogger.info(TAG, "searchText vector mapping matched result index:$index"+ " result: " + item)
                if(item.isDocumentFile) {
                    resultDocumentFilePathList.add(item.filePath)
                }else{
                    filePathList.add(item.filePath)
                }
                result.add(item)
            })
        }
        // The callback runs once after all slots are processed, even if nothing passed the
        // threshold.
        AppLogger.debugFlagged(TAG, "syncSearchText MAX distance:$maxDistance", true)
        callbacks.onResults(result, filePathList, resultDocumentFilePathList, resultMap)
    }

    /**
     * Same as the text version, but results are keyed by extra. Each extra holds the highest
     * distance among its matching vectors, and entries with a null or empty extra are skipped.
     */
    private fun processOcrSearchResults(
        k: Int, callbacks: SearchCallback,
        results: StringBuffer, labels: longArray?,
        distances: floatArray?
    ) {
        var maxDistance = 0f
        val result = arrayListOf<VectorFileMappingStruct>()
        val filePathList = arrayListOf<String>()
        val resultDocumentFilePathList = arrayListOf<String>()
        val resultMap = hashMapOf<String, Double>()
        for (i in 0 until k) {
            val index = i
            if(labels == null || labels.getItem(index) < 0) continue
            val label = labels.getItem(index)
            ocrDelegate.fetchVectorWithDistance(index, f@{ vector, distance ->
                if(distance > 0) {
                    AppLogger.info(TAG, "syncSearchOCR db raw result index:$index" + " result: " + vector.get(0) + " distance:$distance")
                }

                if(distance > maxDistance) {
                    maxDistance = distance
                }

                // OCR hits are filtered with the text configuration's threshold, not a separate
                // OCR setting.
                if(distance < StringSplitter.toFloat(configure.textVectorConfigure.scoreThresh)) {
                    return@f
                }

                val item = ocrDelegate.vectorFileMappings.get(label.toInt())
                // Entries whose extra is null or empty are dropped entirely, even when their score
                // passes.
                item.extra?.let {extra->
                    if(extra.isNotEmpty()) {
                        // Several OCR vectors can share one source file, and the map keeps the
                        // best score for it. With hits of 0.7 and then 0.6 on one file, 0.7 stays.
                        // The path lists still get one entry per hit.
                        if((resultMap[extra] ?: 0.0) < distance) {
                            resultMap[extra] = distance.toDouble()
                        }

                        results.append("$item  $distance\n")
                        AppLogger.info(TAG, "syncSearchOCR vector mapping matched result index:$index"+ " result: " + item)
                        if(item.isDocumentFile) {
                            resultDocumentFilePathList.add(extra)
                        }else{
                            filePathList.add(extra)
                        }
                        result.add(item)
                    }
                }
            })
        }
        AppLogger.debugFlagged(TAG, "syncSearchOCR MAX distance:$maxDistance", true)
        callbacks.onResults(result, filePathList, resultDocumentFilePathList, resultMap)
    }

    /**
     * Same as the text version, but image hits are filtered by imageVectorConfigure's threshold.
     */
    private fun processImageSearchResults(
        k: Int, callbacks: SearchCallback,
        results: StringBuffer, labels: longArray?,
        distances: floatArray?
    ) {
        var maxDistance = 0f
        val result = arrayListOf<VectorFileMappingStruct>()
        val filePathList = arrayListOf<String>()
        val resultDocumentFilePathList = arrayListOf<String>()
        val resultMap = hashMapOf<String, Double>()
        for (i in 0 until k) {
            val index = i
            if(labels == null || labels.getItem(index) < 0) continue
            val label = labels.getItem(index)
            imageDelegate.fetchVectorWithDistance(index, f@{ vector, distance ->
                if(distance > 0) {
                    AppLogger.info(TAG, "syncSearchImage db raw result index:$index" + " result: " + vector.get(0) + " distance:$distance")
                }

                if(distance > maxDistance) {
                    maxDistance = distance
                }

                // Unlike the text and OCR thresholds, this one is compared directly without
                // StringSplitter.toFloat.
                if(distance < configure.imageVectorConfigure.scoreThresh) {
                    return@f
                }

                val item = imageDelegate.vectorFileMappings.get(label.toInt())
                resultMap[item.filePath] = distance.toDouble()
                results.append("$item  $distance\n")
                AppLogger.info(TAG, "searchImage vector mapping matched result index:$index" + " result: " + item)
                if(item.isDocumentFile) {
                    resultDocumentFilePathList.add(item.filePath)
                }else{
                    filePathList.add(item.filePath)
                }

                result.add(item)
            })
        }
        AppLogger.debugFlagged(TAG, "syncSearchImage MAX distance:$maxDistance", true)
        callbacks.onResults(result, filePathList, resultDocumentFilePathList, resultMap)
    }

    /**
     * True once either getVectorConfigure or initDatabases has assigned configure.
     */
    private fun isConfigured() = ::configure.isInitialized

    /**
     * Loads the configuration on first use only. Later calls return the cached value until
     * initDatabases reloads it.
     */
    fun getVectorConfigure(): VectorConfigure {
        if (!isConfigured()) {
            configure = VectorConfigHelper.loadVectorConfig()
        }
        return configure
    }

    // Initialize vector databases
    @Synchronized
    fun initDatabases(context: Context) {
        // The configuration is reloaded on every call and assigned before any index is loaded, so
        // the dimensions and thresholds come from it.
        configure = VectorConfigHelper.loadVectorConfig()

        synchronized(textDelegate) {

            // Initialize text vector database
            val textDataBaseFile = FaissIndexManager.getDbFilePath(context, "filename.faiss")
            // The index file name and dimension decide what is loaded; the text and OCR indexes
            // both use the text dimension.
            textDelegate.load(context.applicationContext, textDataBaseFile, configure.textVectorConfigure.vectorDim)

            val voiceVectorMappingDataKey: String = textDelegate.cacheKey
            val voiceVectorMappingData: SynchronizedVector<VectorFileMappingStruct>? = VectorMappingHelper.loadVectorMapping(voiceVectorMappingDataKey)
            // Text vector database and mapping data mismatch
            if (textDelegate.getCount() != (voiceVectorMappingData?.size ?: 0)) {
                // A missing mapping list counts as size 0. For example, 12 stored vectors against
                // no mapping list is a mismatch, and both are wiped.
                AppLogger.error(TAG,"Faiss text database and mapping data mismatch, vectorCount:" + textDelegate.getCount() + " mappingDataSize:" + (voiceVectorMappingData?.size ?: 0) + " need reconstruct")
                // Clear text vectors and mapping data
                persistAllVectorMappings(textDelegate)
            } else {
                AppLogger.debugFlagged(TAG,"initDataBase Faiss text database vectorCount:" + textDelegate.getCount() + " mappingDataSize:" + (voiceVectorMappingData?.size?:0), true)
                // When the sizes match, the persisted list replaces the in-memory one. If nothing
                // was persisted and the index is empty, the current list is kept.
                voiceVectorMappingData?.let { textDelegate.vectorFileMappings = it }
            }
        }

        synchronized(imageDelegate) {

            // Initialize image vector database
            val imageDataBaseFile: String = FaissIndexManager.getDbFilePath(context, "image.faiss")
            // The image index is loaded with the image dimension, then checked against its mapping
            // list in the same way as the text index.
            imageDelegate.load(context.applicationContext, imageDataBaseFile, configure.imageVectorConfigure.vectorDim)

            val imageVectorMappingDataKey: String = imageDelegate.cacheKey
            val imageVectorMappingData: SynchronizedVector<VectorFileMappingStruct>? = VectorMappingHelper.loadVectorMapping(imageVectorMappingDataKey)
            // Image vector database mismatch
            if (imageDelegate.getCount() != (imageVectorMappingData?.size ?: 0)) {
                AppLogger.error(TAG,"Faiss image database and mapping data mismatch, vectorCount:" + imageDelegate.getCount() + " mappingDataSize:" + (imageVectorMappingData?.size ?: 0) + " need reconstruct")
                // Clear image vectors and mapping data
                persistAllVectorMappings(imageDelegate)
            } else {
                AppLogger.debugFlagged(TAG,"initDataBase Faiss image database vectorCount:" + imageDelegate.getCount() + " mappingDataSize:" + (imageVectorMappingData?.size?:0), true)
                imageVectorMappingData?.let { imageDelegate.vectorFileMappings = it }
            }
        }

        synchronized(ocrDelegate) {

            // Initialize OCR vector database
            val ocrDataBaseFile: String = FaissIndexManager.getDbFilePath(context, "ocr.faiss")
            // The OCR index is loaded with the text dimension, then checked against its mapping
            // list in the same way.
            ocrDelegate.load(context.applicationContext, ocrDataBaseFile, configure.textVectorConfigure.vectorDim)

            val ocrVectorMappingDataKey: String = ocrDelegate.cacheKey
            val ocrVectorMappingData: SynchronizedVector<VectorFileMappingStruct>? = VectorMappingHelper.loadVectorMapping(ocrVectorMappingDataKey)
            // OCR vector database and mapping data mismatch
            if (ocrDelegate.getCount() != (ocrVectorMappingData?.size ?: 0)) {
                AppLogger.error(TAG,"Faiss ocr database and mapping data mismatch, vectorCount:" + ocrDelegate.getCount() + " ocrMappingData:" + (ocrVectorMappingData?.size ?: 0) + " need reconstruct")
                persistAllVectorMappings(ocrDelegate)
            } else {
                AppLogger.debugFlagged(TAG,"initDataBase Faiss ocr database vectorCount:" + ocrDelegate.getCount() + " mappingDataSize:" + (ocrVectorMappingData?.size?:0), true)
                ocrVectorMappingData?.let { ocrDelegate.vectorFileMappings = it }
            }
        }
    }

    /**
     * Logs the image vector count next to the mapping size, without locking, so the two may be
     * read at different moments.
     */
    fun logImageStatus() {
        AppLogger.debug(TAG, "imageFaissDelegate.vectorCount size:" + imageDelegate.getCount() + " vectorMapping size:" + imageDelegate.vectorFileMappings.size)
    }

    /**
     * Logs the text vector count next to the mapping size, also without locking.
     */
    fun logTextStatus() {
        AppLogger.debug(TAG, "textFaissDelegate.vectorCount size:" + textDelegate.getCount() + " vectorMapping size:" + textDelegate.vectorFileMappings.size)
    }
}
