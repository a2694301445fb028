/*
 * Top-level copy progress: each byte update is forwarded to the outer callback under the source
 * tree's name. The latest byte count and copied path are stored in shared refs.
 */
package com.syteza.filemanager.mirror.utils

import androidx.documentfile.provider.DocumentFile
import kotlin.jvm.internal.Ref

/**
 * 第一层进度
 *
 * @constructor 复制文件进度
 *
 * @param progress 外部进度回调
 * @param currentFileBytesCopied 当前文件已复制字节数
 * @param lastCopiedFilePath 已复制文件路径
 * @param sourceTreeDocumentFile 源目录文件
 */
private class AndroidDataAccessCopyFileProgress(
    val progress: Function5<String, Int, Long, Boolean, String, Unit>?,
    private val currentFileBytesCopied: Ref.LongRef,
    private val lastCopiedFilePath: Ref.ObjectRef<String>,
    private val sourceTreeDocumentFile: DocumentFile
) : Function2<Long, String, Unit> {
    override fun invoke(
        bytesCopied: Long,
        copiedFilePath: String
    ) {
        // The item count is always reported as 0 and finished as false, and a null source name
        // becomes an empty string.
        progress?.invoke(
            sourceTreeDocumentFile.name ?: "",
            0,
            bytesCopied,
            false,
            copiedFilePath
        )
        currentFileBytesCopied.element = bytesCopied
        lastCopiedFilePath.element = copiedFilePath
    }
}
