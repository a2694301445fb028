/*
 * Aggregates progress across several file copies: each call records the current file's item and
 * byte counts in shared refs and forwards running totals to the outer callback. Once a file
 * reports finished, its counts are folded into the totals.
 */
package com.syteza.filemanager.mirror.utils

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import kotlin.jvm.internal.Ref

/**
 * 用于汇总各个文件复制时的进度
 *
 * @param currentFileBytesCopied 当前文件已复制字节数
 * @param currentFileCopiedCount 当前文件已复制数量
 * @param progress 进度回调
 * @param currentCopiedCount 当前已复制个数
 * @param currentBytesCopied 当前已复制字节数
 * @param path 路径
 */
private class AndroidDataAccessCopyFileAggregateProgress(
    val currentFileBytesCopied: Ref.LongRef,
    private val currentFileCopiedCount: Ref.IntRef,
    val progress: Function5<String, Int, Long, Boolean, String, Unit>?,
    val currentCopiedCount: Ref.IntRef,
    val currentBytesCopied: Ref.LongRef,
    val path: String
) : Function5<String, Int, Long, Boolean, String, Unit> {
    /**
     * The outer callback gets completed totals plus this file's counts. For example, totals of 3
     * items/1000 bytes and a report of 2/500 give 5/1500, and the finished flag is always passed
     * as false.
     */
    override fun invoke(
        fileName: String,
        copiedCount: Int,
        bytesCopied: Long,
        finished: Boolean,
        copiedFilePath: String
    ) {
        currentFileBytesCopied.element = bytesCopied
        currentFileCopiedCount.element = copiedCount
        progress?.invoke(
            fileName,
            currentCopiedCount.element + copiedCount,
            currentBytesCopied.element + bytesCopied,
            false,
            path
        )
        LogUtil.d(
            "AndroidDataAccess",
            "copyDocumentFileToDocumentFile progress: ${currentCopiedCount.element + copiedCount}  ${currentBytesCopied.element + bytesCopied}"
        )
        // Totals grow only on the finished call, so earlier reports are never counted twice.
        if (finished) {
            currentCopiedCount.element += currentFileCopiedCount.element
            currentBytesCopied.element += currentFileBytesCopied.element
        }
    }
}
