/*
 * Builds thumbnail files for one batch of file indices on a worker thread. Each entry reuses a PNG
 * already at thumbDir/userId/id.png or generates and caches a new one. It then records the file's
 * absolute path against the index id in the given map, which other batches share.
 */
package com.syteza.filemanager.mirror.thumb

import android.content.Context
import android.util.Log
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import app.taskdb.model.FileIndex
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.mirror.utils.ThumbUtils
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap

class LoadThumbCallable(
    var context: Context,
    val userId: Long,
    private val fileIndices: List<FileIndex>,
    private val maps:ConcurrentHashMap<String,Long>,
    ):Callable<ArrayList<File>?> {
    companion object{
        private val TAG  = LoadThumbCallable::class.java.simpleName
    }
    /**
     * Returns null only for an empty batch. Otherwise it returns a list that may be shorter than
     * the batch, or empty, because entries whose bitmap cannot be produced are skipped.
     */
    override fun call(): ArrayList<File>? {
        val loadThumbStart = System.currentTimeMillis()
        val bitmapFileList = ArrayList<File>()
        if (fileIndices.isNotEmpty()) {
            for (fileIndex in fileIndices) {
                var file: File = File(FileUtils.getThumbDir(context) + "/" + userId + "/" + fileIndex.id + ".png")
                LogUtil.d(TAG, "file path is: ${file.absolutePath}")
                if (!file.exists()) {
                    val  bitmap = ThumbUtils.getThumbnailByItem(context, fileIndex)
                    bitmap?.let {
                        // The saved file replaces the expected path. When no bitmap is produced,
                        // continue skips the entry, so it reaches neither the map nor the result.
                        file = ThumbUtils.saveThumbToCache(context, it, fileIndex, userId)
                    }?:continue
                }
                maps[file.absolutePath] = fileIndex.id
                bitmapFileList.add(file)
            }
            LogUtil.d(
                TAG,"Thread id:"+ Thread.currentThread().name +
                        "Load thumbs of ${bitmapFileList.size} files cost:" + (System.currentTimeMillis() - loadThumbStart)
            )
        }else{
            Log.d(TAG,"Thread id:"+ Thread.currentThread().name + "no thumb loaded from file")
            return null
        }

        return bitmapFileList
    }

}
