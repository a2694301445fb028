/*
 * Receives progress callbacks during a file-to-document copy, reporting throttled progress and a
 * debug log for each call. Shared mutable holders carry the counters, the last notification time
 * and the first copied path between calls and back to the caller. Cancellation is checked first,
 * so a cancelled scope ends the copy by exception.
 */
package com.syteza.filemanager.model

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.model.StorageRepository.Companion.TAG

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

private class CopyFileToDocumentProgress(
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
        if (!scope.isActive) throw Throwable("canceled when io")
        if (copiedFileFilePath.element.isBlank() && copiedFilePath.isNotBlank()) {
            copiedFileFilePath.element = copiedFilePath
        }
        val current = System.currentTimeMillis()
        // This copy uses a shorter 50 ms threshold: last 3000, now 3050 skips, now 3051 notifies.
        if (current - lastNotificationPoint.element > 50) {
            lastNotificationPoint.element = current

            // The displayed totals add the in-progress item to the committed totals without
            // changing them.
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
            "copyFileToDocumentFile progress: $name ${ioCount.element + count} ${totalCounts.element} ${ioBytes.element + size} ${totalBytes.element}"
        )

        // Committing on finish makes the next item's offsets start from this item's end.
        if (isFinish) {
            ioCount.element = ioCount.element + count
            ioBytes.element = ioBytes.element + size
        }
    }
}
