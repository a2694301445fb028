/*
 * Decides whether a file, given by URI or path, should be opened remotely. Two system settings
 * switch document/PDF handling and media handling on, and both are read fresh on each call. The
 * URI's extension is matched against the extension lists, or mapped to a MIME type whose top-level
 * type must be image, video or audio. An empty or APK extension is refused whatever the settings
 * say.
 */
package app.filetransfer

import android.content.ContentResolver
import android.net.Uri
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.webkit.MimeTypeMap
import java.io.File
import java.util.Locale

class RemoteOpenChecker(private val mContentResolver: ContentResolver) {

    companion object {
        private const val TAG = "LinkSDK-File"
    }

    private fun isApkExtension(extension: String): Boolean {
        return apkExtensions.contains(extension)
    }

    private fun isDocumentOrPdfExtension(extension: String): Boolean {
        return documentExtensions.contains(extension) ||
                pdfExtensions.contains(extension)
    }

    /**
     * Takes an extension, not a MIME type; for example mp4 maps to video/mp4, whose first part,
     * video, passes, while an extension with no mapping gives false.
     */
    private fun isMediaMime(extension: String): Boolean {
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        if (mimeType == null) {
            Log.e(TAG, "mime type is null")
            return false
        }
        val mimeTypeArray = mimeType.split("/")
        if (mimeTypeArray.size < 2) {
            Log.e(TAG, "mime type error mimeType")
            return false
        }
        val type = mimeTypeArray[0]
        val subtype = mimeTypeArray[1]
        return mediaTypes.contains(type)
    }

    fun isDocsTransferEnabled(): Boolean {
        // A missing setting reads as 0, so the feature is off by default, and any value other than
        // 1 also counts as off.
        val openDocsRemotely = Settings.System.getInt(
            mContentResolver,
            "transfer_documents_function",
            0
        ) == 1
        Log.d(TAG, "isOpenDocsRemotely = $openDocsRemotely")
        return openDocsRemotely
    }

    fun isMediaTransferEnabled(): Boolean {
        val openMediaRemotely = Settings.System.getInt(
            mContentResolver,
            "transfer_media_function",
            0
        ) == 1
        Log.d(TAG, "isOpenMediaRemotely = $openMediaRemotely")
        return openMediaRemotely
    }

    fun shouldOpenRemotely(uri: Uri): Boolean {
        // An extension such as PDF is lowercased to pdf, so matching against the lowercase lists
        // ignores case.
        val extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString()).lowercase(Locale.getDefault())
        val openDocsRemotely = isDocsTransferEnabled() && isDocumentOrPdfExtension(extension)
        val openMediaRemotely = isMediaTransferEnabled() && isMediaMime(extension)
        // Both settings are read even when the extension is empty or APK and the answer is already
        // false.
        return !TextUtils.isEmpty(extension) && !isApkExtension(extension) && (openDocsRemotely || openMediaRemotely)
    }

    fun shouldOpenRemotelyPath(path: String): Boolean {
        val uri = Uri.fromFile(File(path))
        return shouldOpenRemotely(uri)
    }
}
