package com.syteza.filemanager.ImagePre

/**
 * Where an image of a grouped list sits: the list row that holds it and its index within that row.
 */
data class ImagePosition(val rowPosition: Int, val indexInRow: Int)
