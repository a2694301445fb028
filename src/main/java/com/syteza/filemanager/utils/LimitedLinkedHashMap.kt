package com.syteza.filemanager.utils

/**
 * A map in insertion order that holds at most maxSize entries: putting one more drops the
 * oldest entry.
 */
class LimitedLinkedHashMap<K, V>(private val maxSize: Int) : LinkedHashMap<K, V>() {

    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>?): Boolean {
        return size > maxSize
    }
}
