package medialoader

import com.bumptech.glide.Glide
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.utils.ThumbnailKey
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Fetches the thumbnail of a file on another device into a local file, through the same
 * ThumbnailKey model the remote file lists hand to Glide. Blocking: call it off the main thread.
 */
object MediaBitmapLoader {
    private const val TAG = "MediaBitmapLoader"
    private const val TIMEOUT_SECONDS = 10L

    /**
     * The thumbnail path on the device is used when there is one, the file path otherwise.
     * [type] is the thumbnail type of the device (PC image 2 / video 4, mobile image 6 / video 7).
     * Returns null when the thumbnail could not be fetched.
     */
    fun loadThumbnail(deviceId: String?, thumbnailUrl: String?, filePath: String?, type: Int): File? {
        val path = if (thumbnailUrl.isNullOrEmpty()) filePath else thumbnailUrl
        if (deviceId.isNullOrEmpty() || path.isNullOrEmpty()) return null
        return try {
            Glide.with(ContextUtil.getContext())
                .downloadOnly()
                .load(ThumbnailKey(deviceId, path, type, 0L))
                .submit()
                .get(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                ?.takeIf { it.exists() }
        } catch (e: Exception) {
            LogUtil.w(TAG, "loadThumbnail failed: ${e.message}")
            null
        }
    }
}
