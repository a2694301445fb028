/*
 * Pairs an image id with a deRegId, both nullable and private.
 */
package com.syteza.filemanager.entry

class remoteImageRequest(private val id: String?, private val deRegId: String?) {
}
