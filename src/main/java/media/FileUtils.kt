package media

import android.content.Context
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri

/**
 * Media facts of a file that is only reachable through a content uri (a document of
 * Android/data): its MIME type and, for pictures, videos and sound, its size and length.
 */
object FileUtils {

    /**
     * Puts into attributes the asked keys that can be read: "mime_type", "width", "height"
     * (pixels) and "duration" (ms). Keys that cannot be read are left out.
     */
    @JvmStatic
    fun fillMediaInfo(context: Context, uri: Uri, keys: Array<String>, attributes: MutableMap<String, String>) {
        val mimeType = context.contentResolver.getType(uri)
        if (mimeType != null && "mime_type" in keys) {
            attributes["mime_type"] = mimeType
        }
        if (mimeType == null) {
            return
        }
        try {
            if (mimeType.startsWith("image/")) {
                val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
                if (options.outWidth > 0 && "width" in keys) {
                    attributes["width"] = options.outWidth.toString()
                }
                if (options.outHeight > 0 && "height" in keys) {
                    attributes["height"] = options.outHeight.toString()
                }
            } else if (mimeType.startsWith("video/") || mimeType.startsWith("audio/")) {
                val retriever = MediaMetadataRetriever()
                try {
                    retriever.setDataSource(context, uri)
                    put(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "width", keys, attributes)
                    put(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "height", keys, attributes)
                    put(retriever, MediaMetadataRetriever.METADATA_KEY_DURATION, "duration", keys, attributes)
                } finally {
                    retriever.release()
                }
            }
        } catch (e: Exception) {
            // An unreadable file keeps only the facts read so far.
        }
    }

    private fun put(
        retriever: MediaMetadataRetriever,
        metadataKey: Int,
        key: String,
        keys: Array<String>,
        attributes: MutableMap<String, String>
    ) {
        if (key in keys) {
            retriever.extractMetadata(metadataKey)?.let { attributes[key] = it }
        }
    }
}
