/*
 * Gets a preview of a safe-box file from SafeBoxOperate.preViewEncryptFile and emits it with its
 * SecretFileInfo on decryptFlow; files without sFilePath emit nothing.
 */
package com.syteza.filemanager.model

import com.lenovo.leos.cloud.lcp.safeBox.business.SafeBoxOperate
import com.lenovo.leos.cloud.lcp.safeBox.data.entry.SecretFileInfo

internal suspend fun StorageViewModel.previewDecryptFile(
    secretFileInfo: SecretFileInfo
) {
    val sFilePath = secretFileInfo.sFilePath ?: return
    val decryptFile =
        SafeBoxOperate.getInstance().preViewEncryptFile(sFilePath)
    decryptFlow.emit(StorageViewModel.DecryptFileInfo(decryptFile, secretFileInfo))
}
