/*
 * Loads OpenCV once, on first access to this object, then hands out the shared face detector and
 * recognizer instances.
 */
package com.syteza.filemanager.faceCluster

import android.util.Log

import com.syteza.filemanager.faceCluster.task.FaceDetector
import com.syteza.filemanager.faceCluster.task.FaceRecognizer

import org.opencv.android.OpenCVLoader

object FaceManager {
    init {
        val initResult = OpenCVLoader.initLocal()
        if (initResult) {
            Log.i("FaceManager", "OpenCV loaded successfully")
        } else {
            // Failure is only logged; the getters below still return their instances.
            Log.e("FaceManager", "OpenCV initialization failed!")
        }
    }

    val faceDetector: FaceDetector
        get() = FaceDetector.instance

    val faceRecognizer: FaceRecognizer
        get() = FaceRecognizer.instanceHolder
}
