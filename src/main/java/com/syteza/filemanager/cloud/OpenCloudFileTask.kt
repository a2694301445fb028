/*
 * Opens a cloud file in one of two ways. If a cached local copy exists, it opens that directly.
 * Otherwise it fetches a play URL off the main thread when none is set, then opens that URL as
 * media, or falls back to the fragment's document opener. Errors are logged and swallowed.
 */
package com.syteza.filemanager.cloud

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.ImagePre.LocalImageCache
import com.syteza.filemanager.controller.FileOpener
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.SyncHolder
import com.syteza.filemanager.utils.FileUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OpenCloudFileTask(private val lcgFile: LcgFile, private val fragment: NStorageDetailFragment, private val extra: String) {

    suspend fun run() {
        try {
            val cacheFile: String? = LocalImageCache.findCachedFile(lcgFile)
            // The cached path must be non-empty and also still exist on disk; a stale cache entry
            // falls through to the URL path.
            if (!(cacheFile.isNullOrEmpty()) && File(cacheFile).exists()) {
                LogUtil.d(
                    "NStorageDetailFragment",
                    "openFile file is video lcgFile on Local:$cacheFile lcgFile:$lcgFile"
                )
                FileOpener.getInstance().openFileWithFallbacks(fragment.requireActivity(), cacheFile, FileUtils.getMimeTypeByName(lcgFile.fileName)) {
                    /* noOp */
                }
                // Returning here skips the play-URL lookup and the media/document opening below.
                return
            }

            // Without a play URL yet, fetch it off the main thread first.
            if (lcgFile.getPlayUrl().isNullOrEmpty()) {
                // The call's result is discarded. If lcgDisk is null nothing is fetched, and the
                // next step sees whatever getPlayUrl returns.
                withContext(Dispatchers.IO) {
                    SyncHolder.lcgDisk?.getVideoPlayPath(lcgFile)
                }
            }
        } catch (exception1: Exception) {
            LogUtil.d("NStorageDetailFragment", "open cloud video onError $exception1")
            // An error in the lookup phase aborts without any open attempt.
            return
        }

        try {
            LogUtil.d("NStorageDetailFragment", "openFile file is video lcgFile:$lcgFile")
            // A false result, meaning the URL could not be opened as media, hands the file and
            // extra to openDoc instead.
            if (!FileOpener.getInstance().openMediaOrUrl(fragment.requireActivity(), lcgFile.getPlayUrl(), FileUtils.getMimeTypeByName(lcgFile.fileName))) {
                fragment.openDoc(lcgFile, extra)
            }
        } catch (exception2: Exception) {
            // Catches failures from either the media opener or openDoc.
            LogUtil.d("NStorageDetailFragment", "open cloud video onError $exception2")
        }
    }

}
