/*
 * Pairs a flattened list row index with a position inside that row.
 */
package com.syteza.filemanager.ImagePre

data class ExpandableListViewLocation(val indexInListView: Int, val indexInRow: Int)
