/*
 * Records which kinds of search results a user acts on, sending a TrackerEx click event only the
 * first time each kind is hit after the counters are reset. All state lives in the companion
 * object, so every SearchResultUtil instance shares it: two keyword strings and eight counters.
 * Callers set the focus-loss keyword and the last focus-loss keyword, and trackSearchResultOperate
 * counts items only when called with isFocus false and the two keywords differ. clearOperateCount
 * sets every counter back to zero so each event can fire again. getAiSearchEnable feeds a "T"/"F"
 * flag into the general result event.
 */
package com.syteza.filemanager.cloud

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.common.util.SettingTools
import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.DeviceType
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.lcpsdklsf4_2_x.LsfWrapper
import com.syteza.filemanager.utils.TrackerEx

class SearchResultUtil {
    companion object {
        private var instance: SearchResultUtil? = null

        /**
         * Creates the shared instance on first use, with the creation done while holding the
         * companion object's lock, and returns it.
         */
        fun getInstance(): SearchResultUtil {
            if (instance == null) {
                synchronized(this) {
                    instance = SearchResultUtil()
                }
            }
            return instance!!
        }

        /**
         * Both keywords start equal, so trackSearchResultOperate does nothing until a caller makes
         * them differ.
         */
        private var lastFocusLossKeyWord: String = ""
        private var focusLossKeyWord: String = ""

        /**
         * Each counter counts the items in one category since the last clearOperateCount; an event
         * fires only when its counter goes from 0 to 1, so each category is reported at most once
         * per reset.
         */
        private var operateCount = 0
        private var operateAiCount = 0
        private var operateAiOcrCount = 0
        private var operateAiRemoteCount = 0

        private var operateAiPicCount = 0
        private var operateAiFileCount = 0
        private var operateAiRemotePicCount = 0
        private var operateAiRemoteFileCount = 0

    }

    /**
     * Resets all eight counters so the next qualifying item fires every event again; the keywords
     * are left unchanged.
     */
    fun clearOperateCount() {
        operateCount = 0
        operateAiCount = 0

        operateAiOcrCount = 0
        operateAiRemoteCount = 0

        operateAiPicCount = 0
        operateAiFileCount = 0
        operateAiRemotePicCount = 0
        operateAiRemoteFileCount = 0
    }

    /**
     * True only when the user is logged in and the stored AI search flag is true; a flag that was
     * never saved reads as false.
     */
    fun getAiSearchEnable(): Boolean {
        return LsfWrapper.isUserLogin() && SettingTools.readBoolean("sp_key_search_ai_status_", false)
    }


    fun setLastFocusLossKeyWord(key: String) {
        lastFocusLossKeyWord = key
    }

    fun getLastFocusLossKeyWord(): String {
        return lastFocusLossKeyWord
    }

    fun getFocusLossKeyWord(): String {
        return focusLossKeyWord
    }

    fun setFocusLossKeyWord(key: String) {
        focusLossKeyWord = key
    }

    fun isFocusLossKeywordChanged(): Boolean {
        return getFocusLossKeyWord() != lastFocusLossKeyWord
    }

    /**
     * Example: two remote items with nonzero similarity that both pass matchesNonImageFilter, on
     * fresh counters. The first fires the general, intelligence, picture, remote and remote
     * picture events, and the second only raises those counters to 2 and fires nothing.
     */
    fun trackSearchResultOperate(isFocus: Boolean,chooseDatas: List<BaseFileInfo>) {
        if (!isFocus) {
        if (isFocusLossKeywordChanged()) {
            var track: String? = null
            for (info in chooseDatas) {
                // The pre-increment runs for every item, so the count keeps growing past 1 while
                // the event stays silent.
                if (++operateCount == 1) {
                    TrackerEx.clickEvent(
                        null, null, null, null, null, null,
                        "Option_Search_Result",
                        null, null, null, null, null,
                        if (getAiSearchEnable()) "T" else "F", null
                    )
                    track = "Option_Search_Result"
                }
                // Items with zero similarity only advance the general counter and skip every AI
                // category below.
                if (!IStorage.hasZeroSimilarity(info)) {
                    if (++operateAiCount == 1) {
                        TrackerEx.clickEvent(
                            null, null, null, null, null, null,
                            "Option_Intelligence_Search_Result",
                            null, null, null, null, null, null, null
                        )
                        track = "Option_Intelligence_Search_Result"
                    }
                    if (IStorage.isDocOrFileNameVectorSource(info)) {
                        if (++operateAiFileCount == 1) {
                            TrackerEx.clickEvent(
                                null, null, null, null, null, null,
                                "Option_Intelligence_File_Result",
                                null, null, null, null, null, null, null
                            )
                            track = "Option_Intelligence_File_Result"
                        }
                    }
                    if (IStorage.matchesNonImageFilter(info)) {
                        if (++operateAiPicCount == 1) {
                            TrackerEx.clickEvent(
                                null, null, null, null, null, null,
                                "Option_Intelligence_Picture_Result",
                                null, null, null, null, null, null, null
                            )
                            track = "Option_Intelligence_Picture_Result"
                        }
                    }
                    if (IStorage.isOcrSource(info)) {
                        if (++operateAiOcrCount == 1) {
                            TrackerEx.clickEvent(
                                null, null, null, null, null, null,
                                "Option_OCR_Search_Result",
                                null, null, null, null, null, null, null
                            )
                            track = "Option_OCR_Search_Result"
                        }
                    }

                    // Remote items are counted again in their own remote counters, on top of the
                    // general AI counters above.
                    if (info.deviceType == DeviceType.REMOTE) {
                        if (++operateAiRemoteCount == 1) {
                            TrackerEx.clickEvent(
                                null, null, null, null, null, null,
                                "Option_Remote_Intelligence_Result",
                                null, null, null, null, null, null, null
                            )
                            track = "Option_Remote_Intelligence_Result"
                        }

                        if (IStorage.matchesNonImageFilter(info)) {
                            if (++operateAiRemotePicCount == 1) {
                                TrackerEx.clickEvent(
                                    null, null, null, null, null, null,
                                    "Option_Remote_Picture_Intelligence_Result",
                                    null, null, null, null, null, null, null
                                )
                                track =
                                    "Option_Remote_Picture_Intelligence_Result"
                            }
                        }

                        if (IStorage.isDocOrFileNameVectorSource(info)) {
                            if (++operateAiRemoteFileCount == 1) {
                                TrackerEx.clickEvent(
                                    null, null, null, null, null, null,
                                    "Option_Remote_File_Intelligence_Result",
                                    null, null, null, null, null, null, null
                                )
                                track =
                                    "Option_Remote_File_Intelligence_Result"
                            }
                        }
                    }
                }
            }
            // track holds the name of the last event fired in this call, or null when nothing
            // fired, which is logged as an empty name.
            LogUtil.d("SearchFragment", "track - ${track ?: ""}")
        }
    }
    }

}
