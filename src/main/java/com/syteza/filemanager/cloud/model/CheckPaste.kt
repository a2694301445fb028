/*
 * Asks the disk whether the clipboard's files can be pasted into a destination, and wraps the
 * disk's OperationResult as Success or Failure. The check runs only when the disk exists, the
 * clipboard is non-empty and its source file equals the destination; every other case returns
 * Failure with an empty OperationResult.
 */
package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.Resource
import com.syteza.filemanager.cloud.controller.LcgFilesClipboard
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.SyncHolder
import v6.OperationResult

suspend fun checkPaste(
    dest: LcgFile,
    conflictFiles: Collection<LcgFile>,
    isPrivate: Boolean?
): Resource<OperationResult> {
    // If the disk is null, falls through to the init-failure result below.
    SyncHolder.lcgDisk?.let { lcgFS ->
        val filesClipboard = LcgFilesClipboard.getIfNotEmpty()
        if (filesClipboard != null && filesClipboard.sourceFile == dest) {
            // The clipboard files are spread as varargs after the conflict list, and a null
            // isPrivate counts as false.
            val operationResult = lcgFS.pasteCheck(
                dest,
                conflictFiles,
                isPrivate ?: false,
                *filesClipboard.files.toTypedArray()
            )
            return if (operationResult.isSuccess) {
                Resource.Success(operationResult)
            } else {
                // The failing OperationResult stays attached so the caller can read its details.
                Resource.Failure(null, operationResult)
            }
        } else {
            return Resource.Failure(Throwable("checkPaste clipboard is null or ${filesClipboard?.sourceFile}!=$dest"), OperationResult())
        }
    }
    return Resource.Failure(Throwable("checkPaste diskInstance must init"), OperationResult())
}
