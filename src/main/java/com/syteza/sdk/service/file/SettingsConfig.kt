/*
 * Decides whether a file should be opened remotely. It combines two system settings switches, one
 * for documents and one for media, with the file's extension. Documents are matched directly
 * against the extension lists. Media is matched by turning the extension into a MIME type and
 * checking its top-level type. Every settings check reads the current value on each call, so
 * changes take effect at once.
 */
package com.syteza.sdk.service.file

import android.content.ContentResolver
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.webkit.MimeTypeMap

import java.io.File
import java.util.Locale

class SettingsConfig(private val mContentResolver: ContentResolver) {

    companion object {

        private const val TRUE = 1
        private const val FALSE = 0

        private const val DOCS_OPEN_REMOTE = "transfer_documents_function"
        private const val MEDIA_OPEN_REMOTE = "transfer_media_function"
    }

    fun isOpenRemotely(path: String?): Boolean {
        val uri = Uri.fromFile(File(path))
        return isOpenRemotely(uri)
    }

    fun isOpenRemotely(uri: Uri): Boolean {
        val mimeType = MimeTypeMap.getFileExtensionFromUrl(uri.toString()).lowercase(
            Locale.getDefault()
        )
        val isDoc = isOpenDocsRemotely() && isDoc(mimeType)
        val isMedia = isOpenMediaRemotely() && isMedia(mimeType)
        val shouldOpenRemotely = isDoc || isMedia
        // An empty extension or "apk" is always refused. "pdf" with the documents switch on
        // returns true. "mp4" needs the media switch.
        return !TextUtils.isEmpty(mimeType) && !isApk(mimeType) && shouldOpenRemotely
    }

    private fun isApk(mimeType: String): Boolean {
        return sApkExtensionList.contains(mimeType)
    }

    private fun isDoc(mineType: String): Boolean {
        return sOfficeExtensionList.contains(mineType) || sDocExtensionList.contains(mineType)
    }

    private fun isMedia(mineType: String): Boolean {
        // The extension is mapped to a full MIME type, for example "mp4" to "video/mp4" and then
        // "video". An unknown extension returns null and falls through to false.
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(mineType)?.let {
            val types = it.split("/").toTypedArray()
            if (types.size < 2) {
                Log.e(TAG, "mime type error $it")
                return false
            }
            val type = types[0]
            val subType = types[1]
            return mediaMimeTypeList.contains(type)
        }
        Log.e(TAG, "mime type is null")
        return false
    }

    fun isOpenMediaRemotely(): Boolean {
        // An absent setting reads as FALSE. Only the stored value 1 counts as on; any other number
        // means off.
        val i = Settings.System.getInt(
            mContentResolver,
            MEDIA_OPEN_REMOTE, FALSE
        )
        Log.d(TAG, "isOpenMediaRemotely = $i")
        return TRUE == i
    }

    fun isOpenDocsRemotely(): Boolean {
        val i =
            Settings.System.getInt(mContentResolver, DOCS_OPEN_REMOTE, FALSE)
        Log.d(TAG, "isOpenDocsRemotely = $i")
        return TRUE == i
    }
}
