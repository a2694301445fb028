/*
 * Wraps one page of a paged list as a successful Resource. It carries the keys of the neighbouring
 * pages and optional counts of items before and after the page.
 */
package com.syteza.filemanager

import androidx.annotation.IntRange

class PageResult<Key : Any, Value : Any>(
    data: List<Value>,
    private val prevKey: Key?,
    val nextKey: Key?,
    @IntRange(from = Int.MIN_VALUE.toLong())
    private val itemsBefore: Int,
    @IntRange(from = Int.MIN_VALUE.toLong())
    private val itemsAfter: Int,
) : Resource.Success<List<Value>>(data) {

    /**
     * Convenience
     */
    constructor(
        data: List<Value>,
        prevKey: Key?,
        nextKey: Key?
    ) : this(data, prevKey, nextKey, Int.MIN_VALUE, Int.MIN_VALUE)

    init {
        // Int.MIN_VALUE is the only negative value accepted, and it is what the three-argument
        // constructor passes when counts are not given; -1, for example, fails here.
        require(itemsBefore == Int.MIN_VALUE || itemsBefore >= 0) { "itemsBefore cannot be negative" }
        require(itemsAfter == Int.MIN_VALUE || itemsAfter >= 0) { "itemsAfter cannot be negative" }
    }


    companion object {
        /**
         * An empty page with no keys and both counts at 0.
         */
        private val EMPTY: PageResult<Any, Any> = PageResult(emptyList(), null, null, 0, 0)
    }

}
