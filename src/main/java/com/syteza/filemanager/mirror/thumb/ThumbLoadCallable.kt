/*
 * Gets PNG thumbnails for a batch of file index entries, to be run as a Callable, typically off
 * the main thread. It reuses files already cached under a per-user thumbnail directory and asks
 * ThumbUtils to render and save only the missing ones. Each returned file is also recorded in the
 * caller's concurrent map, from its absolute path to the index id.
 */
package com.syteza.filemanager.mirror.thumb

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import app.taskdb.model.FileIndex
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.mirror.utils.ThumbUtils
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap

class ThumbLoadCallable(
    private var context: Context,
    private val userId: Long,
    private val fileIndices: List<FileIndex>,
    private val maps: ConcurrentHashMap<String, Long>
) : Callable<ArrayList<File>> {
    /**
     * Returns null only when the input list is empty; if every bitmap fails it returns an empty
     * list instead.
     */
    override fun call(): ArrayList<File>? {
        var bitmap: Bitmap?
        val startTime = System.currentTimeMillis()
        val fileList: ArrayList<File> = ArrayList()
        if (fileIndices.isNotEmpty()) {
            for (fileIndex: FileIndex in fileIndices) {
                var thumb: File = File(
                    "${FileUtils.getThumbCacheDir(context)}/$userId/${fileIndex.id}.png"
                )
                LogUtil.d(TAG, "file path is: ${thumb.absolutePath}")
                // Generate and cache the thumbnail only when it is not on disk yet
                if (!thumb.exists()) {
                    bitmap = ThumbUtils.getThumbnailByItem(context, fileIndex)
                    if (bitmap == null) {
                        // Entries with no bitmap are skipped, so the result can be shorter than
                        // the input and those ids get no map entry.
                        continue
                    }
                    // The saved file's path replaces the guessed one, so the map key matches what
                    // saveThumbToCache wrote.
                    thumb = ThumbUtils.saveThumbToCache(context, bitmap, fileIndex, userId)
                }
                // The map may be filled by several callables at once; a repeated path overwrites
                // the earlier id.
                maps[thumb.absolutePath] = fileIndex.id
                fileList.add(thumb)
            }
            LogUtil.d(
                TAG, "Thread id:${Thread.currentThread().name}" + "Load thumbs of ${fileList.size} files cost:${System.currentTimeMillis() - startTime}"
            )
        } else {
            Log.d(
                TAG, "Thread id:${Thread.currentThread().name}no thumb loaded from file"
            )
            return null
        }
        return fileList
    }

    companion object {
        private const val TAG = "LoadThumbCallable"
    }
}
