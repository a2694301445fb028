/*
 * Pastes the clipboard's files into a folder on SyncHolder.lcgDisk, moving them for a CUT and
 * copying them otherwise, and wraps the OperationResult in a Resource.
 */
package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.Resource
import com.syteza.filemanager.cloud.controller.LcgFilesClipboard
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.SyncHolder
import v6.OperationResult

suspend fun pasteResource(targetFile: LcgFile?, isPrivate: Boolean?): Resource<OperationResult> {
    return SyncHolder.lcgDisk?.let {
        var pastedFile = targetFile
        val clipboard = LcgFilesClipboard.getIfNotEmpty()
        // A null target falls back to the clipboard's source file.
        if (pastedFile == null) pastedFile = clipboard?.sourceFile
        // The paste goes ahead only when the clipboard has content and the target equals its
        // source file or is null. For example, a target Y with source X fails, while a null target
        // with source X pastes into X.
        if (clipboard == null || (clipboard.sourceFile != pastedFile && pastedFile != null)) {
            Resource.Failure(throwable = Throwable("checkPaste clipboard is null or ${clipboard?.sourceFile}!=$pastedFile"),
                error = OperationResult())
        } else {
            val result: OperationResult = if (clipboard.type === LcgFilesClipboard.Type.CUT) {
                it.batchMove(pastedFile, isPrivate ?: false, *clipboard.files.toTypedArray())
            } else {
                it.batchCopy(pastedFile, isPrivate ?: false, *clipboard.files.toTypedArray())
            }
            if (result.isSuccess) {
                Resource.Success(result)
            } else {
                Resource.Failure(throwable = null, error = result)
            }
        }
    } ?: run {
        Resource.Failure(throwable = Throwable("paste diskInstance must init"), error = OperationResult())
    }
}
