/*
 * Pastes a set of paths into a target directory and reports the outcome through opLiveData. The
 * source list is the caller's selection, or the clipboard when the selection is null or empty. The
 * work goes either to the repository's safe-box cut or to its plain paste, depending on whether
 * any path lies under the safe-box prefix. The integer result is then mapped to a Success or
 * Failure entry, and each entry carries op 14 with the pasted paths as extra.
 */
package com.syteza.filemanager.model

import com.lenovo.leos.cloud.lcp.safeBox.business.SafeBoxOperate
import com.syteza.filemanager.Resource
import com.syteza.filemanager.controller.FilesClipboard
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.utils.AppLogger
import java.util.concurrent.CancellationException

internal suspend fun StorageViewModel.runPaste(selected: Collection<String>?, target: String) {
    // The throw sits outside the try, so a missing clipboard or a null path list propagates to the
    // caller instead of being posted.
    val files = selected.takeUnless { it.isNullOrEmpty() }
        ?: FilesClipboard.getInstance()?.getPaths()
        ?: throw IllegalArgumentException("FilesClipboard is null")
    try {
        // One matching path is enough: if any file starts with the encoded safe-box prefix while
        // logged in, the whole batch goes to cutInSafeBox.
        val containSafeBox = LsfWrapper.isLoggedIn()
                && files.any { path -> path.startsWith(SafeBoxOperate.getInstance().encodePath) }
        val result: Int = if (containSafeBox) {
            storageRepository.cutInSafeBox(target, files, this) { onPasteOpInfo(it, files) }
        } else {
            // Each progress callback is posted as a Loading entry with the progress info attached
            // and 0 as the second argument.
            storageRepository.paste(target, files, this) { progressInfo ->
                opLiveData.postValue(
                    Resource.Loading(
                        StorageViewModel.OpEntry(
                            result = false,
                            errorMsg = null,
                            extra = files,
                            op = 14,
                            info = progressInfo
                        ),
                        0
                    )
                )
            }
        }
        // Result 1 means success; -1 and -2 carry distinct error keys (no space, FAT32 4G limit);
        // any other code is a failure with no message.
        when (result) {
            1 -> opLiveData.postValue(
                Resource.Success(
                    StorageViewModel.OpEntry(result = true, errorMsg = null, extra = files, op = 14)
                )
            )
            -1 -> opLiveData.postValue(
                Resource.Failure(
                    null,
                    StorageViewModel.OpEntry(
                        result = false,
                        errorMsg = "OPERATION_NO_SPACE_CONFIRM",
                        extra = files,
                        op = 14
                    )
                )
            )
            -2 -> opLiveData.postValue(
                Resource.Failure(
                    null,
                    StorageViewModel.OpEntry(
                        result = false,
                        errorMsg = "OPERATION_UNSUPPORT_IO_FAT32_4G",
                        extra = files,
                        op = 14
                    )
                )
            )
            else -> opLiveData.postValue(
                Resource.Failure(
                    null,
                    StorageViewModel.OpEntry(result = false, errorMsg = null, extra = files, op = 14)
                )
            )
        }
    } catch (e: CancellationException) {
        // Cancellation is posted as a Failure holding the exception and is not rethrown; any other
        // exception propagates.
        AppLogger.error("StorageViewModel", "paste cancel $e")
        opLiveData.postValue(
            Resource.Failure(
                e,
                StorageViewModel.OpEntry(result = false, errorMsg = null, extra = files, op = 14)
            )
        )
    }
}
