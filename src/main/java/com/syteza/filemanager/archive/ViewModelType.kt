/*
 * Sealed VIEW and UNZIP variants, each instance holding its own mutable, nullable unzipTargetPath.
 */
package com.syteza.filemanager.archive

sealed class ViewModelType {

    @JvmField
    var unzipTargetPath: String? = null

    class VIEW : ViewModelType()

    class UNZIP : ViewModelType()

}
