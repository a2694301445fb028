package storage

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import java.io.File

object UriUtils {

    /**
     * Whether the file behind the uri is still there: a file uri is looked up on disk, a content
     * uri is asked of its provider by opening it for reading.
     */
    @JvmStatic
    fun exists(context: Context, uri: Uri): Boolean {
        if (uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE) {
            return uri.path?.let { File(it).exists() } ?: false
        }
        return try {
            context.contentResolver.openFileDescriptor(uri, "r")?.use { true } ?: false
        } catch (e: Exception) {
            false
        }
    }
}
