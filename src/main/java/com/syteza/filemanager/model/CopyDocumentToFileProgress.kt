/*
 * Receives progress callbacks during a document-to-file copy and turns them into throttled UI
 * notifications and debug logs. Its counters are mutable holders shared with the caller, so the
 * totals it commits stay visible after the copy. Each call checks cancellation, keeps the first
 * non-blank copied path, notifies at most once per interval and logs.
 */
package com.syteza.filemanager.model

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.model.StorageRepository.Companion.TAG

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

private class CopyDocumentToFileProgress(
    private val scope: CoroutineScope,
    private val copiedFileFilePath: Ref.ObjectRef<String>,
    private val lastNotificationPoint: Ref.LongRef,
    private val notify: ((StorageViewModel.OpInfo) -> Unit)?,
    private val ioCount: Ref.IntRef,
    private val totalCounts: Ref.IntRef,
    private val ioBytes: Ref.LongRef,
    private val totalBytes: Ref.LongRef
) : (String, Int, Long, Boolean, String) -> Unit {
    override fun invoke(
        name: String, count: Int, size: Long, isFinish: Boolean, copiedFilePath: String
    ) {
        // Throwing here stops the copy from within the callback when the scope is no longer
        // active.
        if (!scope.isActive) throw Throwable("canceled when io")
        // Only the first non-blank path is stored, and later paths are ignored.
        if (copiedFileFilePath.element.isBlank() && copiedFilePath.isNotBlank()) {
            copiedFileFilePath.element = copiedFilePath
        }
        val current = System.currentTimeMillis()
        // The gap must exceed 100 ms: last 2000, now 2100 skips, now 2101 notifies.
        if (current - lastNotificationPoint.element > 100) {
            lastNotificationPoint.element = current
            notify?.invoke(
                StorageViewModel.OpInfo(
                    name,
                    ioCount.element + count,
                    totalCounts.element,
                    ioBytes.element + size,
                    totalBytes.element,
                    true
                )
            )
        }
        LogUtil.d(
            TAG,
            "copyDocumentFileToFile progress: $name ${ioCount.element + count} ${totalCounts.element} ${ioBytes.element + size} ${totalBytes.element}"
        )

        // The current item's count and size are added to the shared totals only when it finishes,
        // so the displayed values never double-count.
        if (isFinish) {
            ioCount.element = ioCount.element + count
            ioBytes.element = ioBytes.element + size
        }
    }
}
