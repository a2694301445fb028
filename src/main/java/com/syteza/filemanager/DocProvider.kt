/*
 * Exposes the device's shared storage through the Storage Access Framework, using each file's
 * absolute path as both its document ID and its root ID. The queries build MatrixCursors whose
 * rows come from includeFile, which fills in name, type, flags, size and time for one File and
 * takes the MIME type from getDocumentType. Every query and type lookup first calls
 * isPermissionMissing and returns null when storage access is not granted. Creating and opening
 * documents work directly on java.io.File and ParcelFileDescriptor, with no permission check.
 */
package com.syteza.filemanager

import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.os.Build
import android.os.CancellationSignal
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.DocumentsProvider
import android.webkit.MimeTypeMap
import androidx.core.content.ContextCompat
import com.syteza.filemanager.utils.AppLogger
import java.io.File
import java.io.IOException

class DocProvider : DocumentsProvider() {

    /**
     * Adds one row for the file. MatrixCursor ignores values for columns that are not in its
     * projection, so a caller's narrower projection simply drops those values.
     */
    fun includeFile(result: MatrixCursor, file: File) {
        val row = result.newRow()
        row.add("document_id", file.absolutePath)
        row.add("_display_name", file.name)

        // A null type leaves mime_type unset, which happens when storage permission is missing.
        val mimeType = getDocumentType(file.absolutePath)
        if (mimeType != null) {
            row.add("mime_type", mimeType)
        }

        // Write-related bits are set only when the file itself is writable. A writable directory
        // ends with 70 | 8 = 78, while a read-only one gets neither set of bits.
        var flags = 0
        if (file.canWrite()) {
            flags = flags or 70 // write | delete | rename

            if (mimeType == "vnd.android.document/directory") {
                flags = flags or 8
            }
        }

        // Images get bit 1 whether or not they are writable, so a writable photo.jpg ends with 70
        // | 1 = 71.
        if (mimeType != null && mimeType.startsWith("image/")) {
            flags = flags or 1
        }

        row.add("flags", flags)
        row.add("_size", file.length())
        row.add("last_modified", file.lastModified())

        val columnNames = result.columnNames
        // _data is not in DOCUMENT_PROJECTION, so the path appears in this column only when a
        // caller's projection names it.
        if (columnNames.contains("_data")) {
            row.add("_data", file.absolutePath)
        }
    }

    /**
     * The parent ID is a directory path, so the new document's ID is that path joined with
     * displayName. If the name already exists, mkdir or createNewFile returns false instead of
     * throwing, and the method returns null.
     */
    override fun createDocument(parentDocumentId: String, mimeType: String, displayName: String): String? {
        val file = File(parentDocumentId, displayName)
        return try {
            val created = if (mimeType == "vnd.android.document/directory") file.mkdir() else file.createNewFile()
            if (created) file.absolutePath else null
        } catch (e: IOException) {
            AppLogger.error(TAG, "Error creating new file $file")
            null
        }
    }

    override fun getDocumentType(documentId: String?): String? {
        if (isPermissionMissing(context)) return null

        val file = File(documentId)
        // Directories get the SAF directory type. Otherwise the text after the last dot is looked
        // up in MimeTypeMap, so notes.txt gives txt and then text/plain. A name with no dot, or
        // with an unknown extension, falls back to application/octet-stream.
        if (file.isDirectory) {
            return "vnd.android.document/directory"
        }

        val name = file.name
        val index = name.lastIndexOf('.')
        if (index >= 0) {
            val extension = file.name.substring(index + 1)
            val mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            if (mimeTypeFromExtension != null) {
                return mimeTypeFromExtension
            }
        }

        return "application/octet-stream"
    }

    /**
     * There is nothing to set up, because every call reads the file system directly.
     */
    override fun onCreate(): Boolean {
        return true
    }

    override fun openDocument(documentId: String?, mode: String?, signal: CancellationSignal?): ParcelFileDescriptor {
        val file = File(documentId)
        // Any mode containing w, such as w, wt or rw, opens read-write. Every other mode,
        // including null, opens read-only.
        return if (mode != null && mode.indexOf('w') != -1) {
            ParcelFileDescriptor.open(file, 805306368) // MODE_READ_WRITE
        } else {
            ParcelFileDescriptor.open(file, 268435456) // MODE_READ_ONLY
        }
    }

    override fun queryChildDocuments(parentDocumentId: String?, projection: Array<String>?, sortOrder: String?): Cursor? {
        if (isPermissionMissing(context)) return null

        val cursor = MatrixCursor(projection ?: DOCUMENT_PROJECTION)
        val parent = File(parentDocumentId)
        // Only direct children are listed. listFiles returns null for a path that is not a
        // directory or cannot be read, and that yields an empty cursor.
        parent.listFiles()?.forEach { file ->
            // Hidden files are skipped
            if (!file.name.startsWith(".")) {
                includeFile(cursor, file)
            }
        }
        return cursor
    }

    override fun queryDocument(documentId: String?, projection: Array<String>?): Cursor? {
        if (isPermissionMissing(context)) return null

        val cursor = MatrixCursor(projection ?: DOCUMENT_PROJECTION)
        includeFile(cursor, File(documentId))
        return cursor
    }

    override fun queryRoots(projection: Array<String>?): Cursor? {
        if (isPermissionMissing(context)) return null

        val cursor = MatrixCursor(projection ?: ROOT_PROJECTION)
        // One root: the phone's shared storage, whose documents are its files by path.
        val root = Environment.getExternalStorageDirectory()
        cursor.newRow().apply {
            add("root_id", root.absolutePath)
            add("document_id", root.absolutePath)
            add("title", context!!.getString(R.string.app_name))
            add("flags", 3) // create | local only
            add("icon", R.drawable.ic_launcher)
            // Free space is read at query time, so each query reports the current value.
            add("available_bytes", root.freeSpace)
        }
        return cursor
    }

    companion object {
        private const val TAG = "DocProvider"

        /**
         * Authority string of this DocumentsProvider.
         */
        private const val AUTHORITY = "com.syteza.filemanager.documents"

        /** Default root projection columns */
        private val ROOT_PROJECTION: Array<String> = arrayOf(
            "root_id", "summary", "flags", "title", "document_id", "icon", "available_bytes"
        )
        /**
         * Default document columns, used when the caller passes no projection.
         */
        private val DOCUMENT_PROJECTION: Array<String> = arrayOf(
            "document_id", "_display_name", "flags", "mime_type", "_size", "last_modified"
        )

        /**
         * Checks whether the app lacks the necessary storage permissions.
         * On Android 13+ (TIRAMISU), we check for media permissions; on lower versions, we check WRITE_EXTERNAL_STORAGE.
         */
        fun isPermissionMissing(context: Context?): Boolean {
            // On API 33 and later, granting any one of the three media permissions is enough; the
            // method reports missing only when all three are denied. checkSelfPermission returns 0
            // for granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val hasImages = ContextCompat.checkSelfPermission(context!!, "android.permission.READ_MEDIA_IMAGES") == 0
                val hasVideos = ContextCompat.checkSelfPermission(context, "android.permission.READ_MEDIA_VIDEO") == 0
                val hasAudio = ContextCompat.checkSelfPermission(context, "android.permission.READ_MEDIA_AUDIO") == 0
                return !hasImages && !hasVideos && !hasAudio
            } else {
                // Below API 33 only WRITE_EXTERNAL_STORAGE is checked, so read access alone still
                // counts as missing.
                return ContextCompat.checkSelfPermission(context!!, "android.permission.WRITE_EXTERNAL_STORAGE") != 0
            }
        }
    }
}
