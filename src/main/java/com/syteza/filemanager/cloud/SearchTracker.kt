/*
 * Counts search results by category and sends one analytics event the first time each category
 * gets a result. The keys and all counters live in the companion object, so every SearchTracker
 * instance, including the one from getInstance, shares them. The code expects the current key to
 * be set, then trackSearchResults to be called with the results. After that, the last key is set
 * and the counts are reset, so that the next different key can fire the first-result events again.
 */
package com.syteza.filemanager.cloud

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.DeviceType
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.utils.TrackEvents

open class SearchTracker {

    fun setCurrentKey(key:String){
        currentKey = key
    }

    fun getCurrentKey():String{
        return currentKey
    }

    /**
     * Until this runs, a category that has already reached 1 will not send its event again, even
     * for a new key.
     */
    fun resetCounts() {
        searchResultCount = 0
        intelligenceResultCount = 0
        imageRecognitionResultCount = 0
        vectorSearchRemoteFileResultCount = 0
        vectorSearchResultCount = 0
        vectorSearchImageResultCount = 0
        vectorSearchRemoteImageResultCount = 0
        vectorSearchRemoteResultCount = 0
    }

    fun isRemoteSearchEnabled(): Boolean {
        return RemoteModel.isSearchAiEnabled()
    }

    /**
     * Both keys start empty, so the first non-empty current key counts as changed.
     */
    fun isKeyChanged(): Boolean {
        return currentKey != lastKey
    }

    fun setLastKey(key: String) {
        lastKey = key
    }

    /**
     * Does nothing when keyEmpty is true or the key is unchanged, and it never updates lastKey
     * itself. An event fires only when its counter goes from 0 to 1. For example, with fresh
     * counters, take two results with nonzero similarity: one REMOTE doc or file name vector
     * source, and one matching no sub-filter. Together they log the search, intelligence, file,
     * remote intelligence and remote file events once each.
     */
    fun trackSearchResults(keyEmpty:Boolean, chooseDatas: List<BaseFileInfo>) {
        // Keeps only the id of the last event sent in this call, so the debug log shows just that
        // one.
        var loggedId: String? = null
        if (!keyEmpty && isKeyChanged()) {
            for (file in chooseDatas) {
                searchResultCount++
                if (searchResultCount == 1) {
                    loggedId = "Option_Search_Result"
                    // The type flag records whether remote AI search was enabled when the first
                    // result arrived.
                    TrackEvents.logMainFourteen(option_search_result= loggedId, option_search_result_type = if (isRemoteSearchEnabled()) "T" else "F")
                }

                // Zero-similarity results count only toward the total; every sub-category below
                // requires nonzero similarity.
                if (!IStorage.hasZeroSimilarity(file)) {
                    // intelligence search
                    intelligenceResultCount++
                    if (intelligenceResultCount == 1) {
                        loggedId = "Option_Intelligence_Search_Result"
                        TrackEvents.logMainFourteen(option_search_result= loggedId)
                    }

                    // local vector search
                    if (IStorage.isDocOrFileNameVectorSource(file)) {
                        vectorSearchResultCount++
                        if (vectorSearchResultCount == 1) {
                            loggedId = "Option_Intelligence_File_Result"
                            TrackEvents.logMainFourteen(option_search_result= loggedId)
                        }
                    }

                    // local image search
                    if (IStorage.matchesNonImageFilter(file)) {
                        imageRecognitionResultCount++
                        if (imageRecognitionResultCount == 1) {
                            loggedId = "Option_Intelligence_Picture_Result"
                            TrackEvents.logMainFourteen(option_search_result= loggedId)
                        }
                    }

                    // local OCR search
                    if (IStorage.isOcrSource(file)) {
                        vectorSearchImageResultCount++
                        if (vectorSearchImageResultCount == 1) {
                            loggedId = "Option_OCR_Search_Result"
                            TrackEvents.logMainFourteen(option_search_result= loggedId)
                        }
                    }

                    // Remote results also pass the local checks above, so a remote doc vector
                    // result raises both vectorSearchResultCount and
                    // vectorSearchRemoteFileResultCount.
                    if (file.deviceType == DeviceType.REMOTE) {
                        // remote intelligence search
                        vectorSearchRemoteResultCount++
                        if (vectorSearchRemoteResultCount == 1) {
                            loggedId = "Option_Remote_Intelligence_Result"
                            TrackEvents.logMainFourteen(option_search_result= loggedId)
                        }

                        // remote image search
                        if (IStorage.matchesNonImageFilter(file)) {
                            vectorSearchRemoteImageResultCount++
                            if (vectorSearchRemoteImageResultCount == 1) {
                                loggedId = "Option_Remote_Picture_Intelligence_Result"
                                TrackEvents.logMainFourteen(option_search_result= loggedId)
                            }
                        }

                        // remote file vector search
                        if (IStorage.isDocOrFileNameVectorSource(file)) {
                            vectorSearchRemoteFileResultCount++
                            if (vectorSearchRemoteFileResultCount == 1) {
                                loggedId = "Option_Remote_File_Intelligence_Result"
                                TrackEvents.logMainFourteen(option_search_result= loggedId)
                            }
                        }
                    }
                }
            }
            // Logs an empty suffix when no counter reached 1 during this call.
            LogUtil.d(TAG, "track - " + (loggedId ?: ""))
        }
    }
    companion object {
        private const val TAG = "SearchFragment"

        /**
         * These counters persist across calls and instances until resetCounts runs.
         */
        private var searchResultCount = 0
        private var intelligenceResultCount = 0
        private var imageRecognitionResultCount = 0
        private var vectorSearchRemoteFileResultCount = 0
        private var vectorSearchResultCount = 0
        private var vectorSearchImageResultCount = 0
        private var vectorSearchRemoteImageResultCount = 0
        private var vectorSearchRemoteResultCount = 0

        private var lastKey: String = ""
        private var currentKey: String = ""

        private var instance: SearchTracker? = null

        fun getInstance(): SearchTracker {
            if (instance == null) {
                synchronized(this) {
                    instance = SearchTracker()
                }
            }
            return instance!!
        }
    }
}
