/*
 * Holds a labelled byte size and its child sizes as a tree.
 */
package app.bundlesize

data class SizeTree(val key: String, val totalSize: Int, val subTrees: List<SizeTree>)
