/*
 * Computes a quality score for a face image with an ONNX network run through OpenCV's Dnn module.
 * The first computeQuality call copies the model from assets into the faceClusterModel folder
 * under filesDir if needed, then loads it into the shared qualityNet of the singleton. Each call
 * resizes the image into a 112x112 blob with pixel values scaled to 0..1, runs the network, and
 * returns the largest value read from the output. copyModelToLocal can also be called ahead of
 * time; computeQuality calls it itself when the file is missing.
 */
package com.syteza.filemanager.faceCluster.task

import android.content.Context
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import java.io.File
import java.io.IOException
import org.opencv.core.Mat
import org.opencv.core.Scalar
import org.opencv.core.Size
import org.opencv.dnn.Dnn
import org.opencv.dnn.Net

class FaceQuality {

    companion object {
        val instance by lazy { FaceQuality() }
        /**
         * The same name is used for the asset and for the local copy, so the two must match.
         */
        private val qualityModelName = "ediffiqa_tiny_jun2024.onnx"
    }

    /**
     * Thrown when copying the model from assets fails with an IOException.
     */
    class ModelCopyToLocalFailedException : Exception()

    /**
     * Becomes true only after a load; if the copy throws, it stays false and the next
     * computeQuality call tries again.
     */
    private var modelLoaded = false
    private lateinit var qualityNet: Net

    private fun getModelPath(context: Context): String {
        return context.filesDir.absolutePath + "/faceClusterModel/$qualityModelName"
    }

    private fun loadNet(context: Context) {
        qualityNet = Dnn.readNetFromONNX(getModelPath(context))
    }

    private fun modelExists(context: Context): Boolean {
        return File(getModelPath(context)).exists()
    }

    // 将模型复制到本地
    @Throws(ModelCopyToLocalFailedException::class)
    fun copyModelToLocal(context: Context) {
        val localPath = context.filesDir.absolutePath + "/faceClusterModel"
        if (!File(localPath).exists()) {
            File(localPath).mkdir()
        }
        // 从assets目录下复制模型文件到本地
        val assetManager = context.assets
        val outputFile = File(localPath, qualityModelName)
        // An existing file is never overwritten. A partial copy left by a failed copy is deleted
        // so that it is not later loaded as the model.
        if (!outputFile.exists()) {
            try {
                val inputStream = assetManager.open(qualityModelName)
                val outputStream = java.io.FileOutputStream(outputFile)
                val buffer = ByteArray(1024)
                var length: Int
                while (inputStream.read(buffer).also { length = it } != -1) {
                    outputStream.write(buffer, 0, length)
                }
                inputStream.close()
                outputStream.close()
            } catch (e: IOException) {
                LogUtil.e("FaceQuality", "Failed to copy model to local: $e")
                outputFile.delete()
                throw ModelCopyToLocalFailedException()
            }
        }
    }

    @Throws(ModelCopyToLocalFailedException::class)
    fun computeQuality(context: Context, image: Mat): Double {
        if (!modelLoaded) {
            modelLoaded = modelExists(context)
            if (!modelLoaded) {
                copyModelToLocal(context)
                loadNet(context)
                modelLoaded = true
            } else {
                loadNet(context)
            }
        }

        // A scale of 1/255 maps 0..255 pixel values to 0..1. The mean is zero, channels are not
        // swapped, and there is no crop, so the image is stretched to 112x112 whatever its aspect
        // ratio.
        val imageBlob = Dnn.blobFromImage(
            image, 1.0 / 255.0, Size(112.0, 112.0),
            Scalar(0.0, 0.0, 0.0), false, false
        )
        qualityNet.setInput(imageBlob)
        val forward = qualityNet.forward()

        //拿出forward中的value
        val forwardValue = forward.get(0, 0)
        //找出forwardValue中的最大值value
        var maxValue = forwardValue[0]
        for (i in forwardValue.indices) {
            if (forwardValue[i] > maxValue) {
                maxValue = forwardValue[i]
            }
        }
        imageBlob.release()
        return maxValue
    }
}
