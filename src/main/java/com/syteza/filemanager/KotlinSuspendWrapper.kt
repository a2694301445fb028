/*
 * Gives Java callers a static entry point that launches the face-cluster image scan in a new
 * MainScope coroutine and returns at once.
 */
package com.syteza.filemanager

import android.content.Context
import com.syteza.filemanager.faceCluster.task.ImageManager
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

object KotlinSuspendWrapper {
    @JvmStatic
    fun scanFaceClusterImageForHandleNotExistImage(context: Context) {
        MainScope().launch {
            ImageManager.scanImageForHandleNotExistImage(context)
        }
    }
}
