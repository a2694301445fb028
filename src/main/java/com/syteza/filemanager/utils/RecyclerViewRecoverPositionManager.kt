/*
 * Keeps a stack of scroll positions for a grid-laid RecyclerView, each tied to a path value.
 * savePosition pushes the first visible item's position and its view's top offset. restorePosition
 * pops back to the newest entry whose path equals the given one and scrolls there.
 */
package com.syteza.filemanager.utils

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import java.util.Stack

class RecyclerViewRecoverPositionManager<T>(private val recyclerView: RecyclerView) {
    companion object {
        private const val TAG = "RecyclerViewRecoverPositionManager"
    }

    private val positionStack = Stack<SavedPositionModel<T>>()

    private fun findFirstVisiblePosition(): Int {
        val layoutManager = recyclerView.layoutManager as? GridLayoutManager
        return layoutManager?.findFirstVisibleItemPosition() ?: -1
    }

    fun savePosition(currentPathFile: T) {
        // Without a GridLayoutManager the lookup gives -1, equal to NO_POSITION, so nothing is
        // saved.
        if (findFirstVisiblePosition() == RecyclerView.NO_POSITION) {
            LogUtil.d(TAG, "NO_POSITION")
            return
        }

        val layoutManager = recyclerView.layoutManager
        val firstVisibleChild = layoutManager?.findViewByPosition(findFirstVisiblePosition())
        if (firstVisibleChild != null) {
            val yOffset: Int = firstVisibleChild.top
            LogUtil.d(TAG, "yOffset: $yOffset")
            positionStack.push(SavedPositionModel(findFirstVisiblePosition(), yOffset, currentPathFile))
            LogUtil.d(TAG, "pushFocus: ${findFirstVisiblePosition()}, $positionStack")
        }
    }

    fun restorePosition(pathFile: T) {
        kotlin.runCatching {
            var savedPosition: SavedPositionModel<T>
            // Entries above the match are discarded. Example: with stack A, B, C (C on top),
            // restore(A) pops C, B, then A, scrolls to A and leaves the stack empty.
            while (true) {
                savedPosition = positionStack.pop()
                if(savedPosition.path == pathFile) break
            }
            return@runCatching savedPosition
        }.getOrElse {
            LogUtil.d(TAG, "recover position error: $it")
            return
        }.let {
            val layoutManager = recyclerView.layoutManager as? GridLayoutManager
            layoutManager?.scrollToPositionWithOffset(it.position, it.yOffset)
        }

    }

    data class SavedPositionModel<T>(
        val position: Int,
        val yOffset: Int,
        val path: T,
    )
}
