/*
 * Wraps a GalleryFragment as a String callback that ignores the string and calls
 * onOpFragmentResult.
 */
package com.syteza.filemanager

class GalleryFragmentResultCallback(private val galleryFragment: GalleryFragment) : Function1<String, Unit> {
    override fun invoke(it: String) {
        galleryFragment.onOpFragmentResult()
    }
}
