/*
 * Splits a list into consecutive chunks of at most splitSize elements, in order, each a subList
 * view of the input; the two overloads run the same steps.
 */
package com.syteza.filemanager.mirror.utils

object ListUtil {

    /**
     * 将list拆分为多个size大小的list
     * @return 返回一个拆分好的List<List<T>>
     */
    fun <T> splitList(list: ArrayList<T>, splitSize: Int): List<List<T>> {
        val len = list.size
        // Rounds up, so 10 elements with splitSize 3 give 4 chunks, and an empty list gives none;
        // a splitSize of zero throws on the division.
        val num = (len + splitSize - 1) / splitSize // 要拆分的List个数
        val newList = ArrayList<List<T>>(num)
        for (i in 0 until num) {
            val chunk:List<T> =
            if ((i + 1) * splitSize < len) {
                list.subList(i * splitSize, (i + 1) * splitSize)
            } else {
                list.subList(i * splitSize, len)
            }
            // Chunks are views backed by the input, so changing the input's size afterwards
            // invalidates them.
            newList.add(chunk)
        }
        return newList
    }

    /**
     * 将list拆分为多个size大小的list
     * @return 返回一个拆分好的List<List<T>>
     */
    fun <T> splitList(list: List<T>, splitSize: Int): List<List<T>> {
        val len = list.size
        val num = (len + splitSize - 1) / splitSize // 要拆分的List个数
        val newList = ArrayList<List<T>>(num)
        for (i in 0 until num) {
            val chunk:List<T> =
                if ((i + 1) * splitSize < len) {
                    list.subList(i * splitSize, (i + 1) * splitSize)
                } else {
                    list.subList(i * splitSize, len)
                }
            newList.add(chunk)
        }
        return newList
    }
}
