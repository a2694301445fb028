package com.syteza.filemanager.mirror.utils

import androidx.documentfile.provider.DocumentFile
import kotlin.jvm.internal.Ref

/**
 * 嵌套层次进度
 *
 * @param progress 进度回调
 * @param currentFileBytesCopied 当前文件已复制字节数
 * @param file 文件
 * @param currentCopiedCount 当前已复制数量
 * @param currentBytesCopied 当前已复制字节数
 * @param path 路径
 */
private class AndroidDataAccessCopyFileNestedProgress(
    val progress: Function5<String, Int, Long, Boolean, String, Unit>?,
    private val currentFileBytesCopied: Ref.LongRef,
    private val file: DocumentFile,
    private val currentCopiedCount: Ref.IntRef,
    private val currentBytesCopied: Ref.LongRef,
    private val path: String
) : Function2<Long, String, Unit> {
    /**
     * Shows progress inside a nested copy as bytes finished before this file plus this file's
     * bytes: 400 earlier plus 50 reports 450.
     */
    override fun invoke(bytesCopied: Long, copiedFilePath: String) {
        // Always reports the fixed path given to this object, not copiedFilePath, and never marks
        // the copy finished.
        progress?.invoke(
            file.name ?: "",
            currentCopiedCount.element,
            currentBytesCopied.element + bytesCopied,
            false,
            path
        )
        // Only the current file's total is stored here; the running totals are left unchanged.
        currentFileBytesCopied.element = bytesCopied
    }
}
