/*
 * Exposes a File's absolute path through an extension function that returns absolutePath.
 */
package com.syteza.filemanager.model

import java.io.File

fun (File).getAbsolutePathHelper(): String {
    return this.absolutePath
}
