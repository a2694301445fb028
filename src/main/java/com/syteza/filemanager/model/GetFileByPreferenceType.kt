/*
 * Finds one media store entry of a given preference category without blocking the main thread. The
 * category selects a content URI and an SQL filter on the file path's extension. A clause that
 * excludes hidden paths is then added, and the query asks for at most two rows in descending
 * order. Each row with a non-empty display name becomes a FileInfo. Only the first one is
 * returned, or null when no row qualifies.
 */
package com.syteza.filemanager.model

import android.content.ContentResolver
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import com.lenovo.leos.cloud.lcp.preference.busi.PreferenceType
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.utils.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun StorageRepository.loadFileByPreferenceType(
    preferenceType: PreferenceType
): FileInfo? = withContext(Dispatchers.IO) {
    var selection: String? = ""
    var uri: Uri = MediaStore.Files.getContentUri("external")
    val result = arrayListOf<FileInfo>()

    when (preferenceType) {
        // The extension test compares the lowercased last four characters of the path and requires
        // that the character before them is not '/'. So '/sdcard/Docs/a.pdf' matches, with '.pdf'
        // and then 'a', but '/sdcard/.pdf' does not, because its name is only the extension.
        PreferenceType.PDF -> selection =
            "( (lower(substr(_data, -4)) in ('.pdf') and substr(_data, -5, 1) != '/') )"

        PreferenceType.ZIP -> {
            uri = MediaStore.Files.getContentUri("external")
            selection =
                "((lower(substr(_data, -4)) in ('.zip') and substr(_data, -5, 1) != '/') )"
        }

        PreferenceType.TEXT -> {
            selection =
                "( (lower(substr(_data, -4)) in ('.txt') and substr(_data, -5, 1) != '/') )"
        }

        // Four-letter extensions use the same test one position further back, with -5 and -6 in
        // place of -4 and -5.
        PreferenceType.WORD ->
            selection =
                "( (lower(substr(_data, -4)) in ('.doc') and substr(_data, -5, 1) != '/')  or (lower(substr(_data, -5)) in ('.docx') and substr(_data, -6, 1) != '/'))"

        PreferenceType.EXCEL -> {
            selection =
                "( (lower(substr(_data, -4)) in ('.xls') and substr(_data, -5, 1) != '/')  or (lower(substr(_data, -5)) in ('.xlsx') and substr(_data, -6, 1) != '/'))"
        }

        PreferenceType.POWERPOINT -> {
            selection =
                "( (lower(substr(_data, -4)) in ('.ppt') and substr(_data, -5, 1) != '/')  or (lower(substr(_data, -5)) in ('.pptx') and substr(_data, -6, 1) != '/'))"
        }

        // Video and audio keep the empty selection, so only the hidden-path clause below applies
        // to their collection URIs.
        PreferenceType.VIDEO -> {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        }

        PreferenceType.AUDIO -> {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        }

        else -> {
            uri = MediaStore.Files.getContentUri("external")
            selection = null
        }

    }
    // Two rows are requested, but only the first one is ever returned.
    val size = 2
    val projection = arrayOf(
        MediaStore.Files.FileColumns._ID,
        MediaStore.Files.FileColumns.DATA,
        MediaStore.Files.FileColumns.SIZE,
        MediaStore.Files.FileColumns.DISPLAY_NAME,
        MediaStore.Files.FileColumns.MIME_TYPE,
        MediaStore.Files.FileColumns.DATE_MODIFIED
    )
    // The selection goes into the bundle as raw SQL, and the hidden-path clause is joined with
    // 'and' only when an extension filter exists. For example, '/sdcard/.thumbs/x.pdf' contains
    // '/.', so it is dropped.
    val queryArgs = Bundle()
    // Hidden files and folders (path segments starting with '.') are excluded
    queryArgs.putString(
        ContentResolver.QUERY_ARG_SQL_SELECTION,
        (selection ?: "") + if (selection.isNullOrEmpty()) {
            "(${MediaStore.Files.FileColumns.DATA} not like '%/.%')"
        } else " and (${MediaStore.Files.FileColumns.DATA} not like '%/.%')"
    )
    queryArgs.putInt(
        ContentResolver.QUERY_ARG_SORT_DIRECTION,
        ContentResolver.QUERY_SORT_DIRECTION_DESCENDING
    )
    queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, size)
    // A null cursor leaves the result empty, so the function returns null. use closes the cursor
    // after the loop ends.
    context.contentResolver.query(uri, projection, queryArgs, null)?.use { cursor ->
        while (cursor.moveToNext()) {
            val displayNameIndex = cursor.getColumnIndex(
                MediaStore.Files.FileColumns.DISPLAY_NAME
            )

            val fileName = cursor.getString(displayNameIndex)
            // Rows without a display name are logged and skipped, so they can never be the
            // returned entry.
            if (TextUtils.isEmpty(fileName)) {
                AppLogger.d("StorageRepository", "$fileName skip")
                continue
            }
            val dataIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)
            val filePath = cursor.getString(dataIndex)

            val sizeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE)
            val fileSize = cursor.getLong(sizeIndex)

            val mimeTypeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE)

            val modifiedTimeIndex = cursor.getColumnIndex(
                MediaStore.Files.FileColumns.DATE_MODIFIED
            )
            // DATE_MODIFIED is in seconds, so 1000 seconds becomes 1000000 milliseconds.
            val modifiedTime: Long = cursor.getLong(modifiedTimeIndex) * 1000
            val fileInfo = FileInfo()
            fileInfo.filePath = filePath
            fileInfo.fileName = fileName
            fileInfo.modifiedTimeMillis = modifiedTime
            fileInfo.fileSize = fileSize.toLong()
            fileInfo.mimeType = cursor.getString(mimeTypeIndex)
            result.add(fileInfo)
        }
    }
    var fileInfo1: FileInfo? = null
    // The first row in cursor order is the one returned.
    if (result.size > 0) {
        fileInfo1 = result[0]
    }
    fileInfo1
}
