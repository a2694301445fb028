/*
 * Splits a list into consecutive chunks of at most splitSize elements, with the last chunk holding
 * the remainder. Both functions work the same way and differ only in the list type they accept.
 */
package com.syteza.filemanager.mirror.utils

import java.util.ArrayList

object ListSplitter {
    @Suppress("unused")
    fun <T> splitIntoChunks(list: ArrayList<T>, splitSize: Int): List<List<T>> {
        val size = list.size
        // Ceiling division: 10 items with splitSize 3 give 4 chunks, [0,3), [3,6), [6,9) and
        // [9,10). An empty list gives none, and a splitSize of 0 throws ArithmeticException.
        val totalChunks = (size + splitSize - 1) / splitSize // 计算总共需要多少个批次
        val chunks = ArrayList<List<T>>(totalChunks)

        for (i in 0 until totalChunks) {
            val startIndex = i * splitSize
            val endIndex = if ((i + 1) * splitSize < size) (i + 1) * splitSize else size
            chunks += list.subList(startIndex, endIndex)
        }

        return chunks
    }

    fun <T> splitListIntoChunks(list: List<T>, splitSize: Int): List<List<T>> {
        val size = list.size
        val totalChunks = (size + splitSize - 1) / splitSize // 计算总共需要多少个批次
        val chunks = ArrayList<List<T>>(totalChunks)

        for (i in 0 until totalChunks) {
            val fromIndex = i * splitSize
            val toIndex = if ((i + 1) * splitSize < size) (i + 1) * splitSize else size
            // subList returns views backed by the input, so later structural changes to the input
            // invalidate the chunks.
            chunks += list.subList(fromIndex, toIndex)
        }
        return chunks
    }
}
