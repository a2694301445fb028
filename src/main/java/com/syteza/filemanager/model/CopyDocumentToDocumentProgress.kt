/*
 * Receives progress callbacks during a document-to-document copy and turns them into throttled UI
 * notifications and debug logs. All counters are mutable holders shared with the caller, so the
 * totals committed here outlive each call. Every call checks cancellation, keeps the first
 * non-blank copied path, notifies at most once per interval and logs.
 */
package com.syteza.filemanager.model

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.model.StorageRepository.Companion.TAG

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

private class CopyDocumentToDocumentProgress(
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
        // Throwing from inside the callback aborts the copy loop once the scope is cancelled.
        if (!scope.isActive) throw Throwable("canceled when io")
        if (copiedFileFilePath.element.isBlank() && copiedFilePath.isNotBlank()) {
            copiedFileFilePath.element = copiedFilePath
        }
        val current = System.currentTimeMillis()
        // Needs strictly more than 100 ms: with the last point at 1000, a call at 1100 is skipped
        // and one at 1101 notifies.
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
            "copyDocumentFileToDocumentFile progress: $name ${ioCount.element + count} ${totalCounts.element} ${ioBytes.element + size} ${totalBytes.element}"
        )

        // Until the item finishes, count and size stay per-item offsets. For example, ioBytes 500
        // with size 200 shows 700, and 700 becomes the new base only now.
        if (isFinish) {
            ioCount.element = ioCount.element + count
            ioBytes.element = ioBytes.element + size
        }
    }
}
