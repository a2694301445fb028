/*
 * Detects faces in an image file with OpenCV's FaceDetectorYN and returns one DetectResult per
 * face, holding a feature, a quality score and the face rectangle. detectFace loads the model
 * once. It checks the file, its dimensions and free memory, reads the image (falling back to a
 * cached JPG copy), and makes a three-channel copy. It then runs detectFaces at several scaled
 * sizes, first 1/2 and 3/4, and keeps whichever size found the most faces. Every InnerDetectResult
 * holds native Mats, so each candidate that loses a comparison is released at once. The winner is
 * released only after FaceManager.faceRecognizer has read its faces. The singleton shares
 * modelLoaded and ynFaceDetector across calls.
 */
package com.syteza.filemanager.faceCluster.task

import android.content.Context
import android.util.Log
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.faceCluster.FaceManager
import com.syteza.filemanager.faceCluster.utils.ImageSizeHelper
import com.syteza.filemanager.faceCluster.utils.JPGConverter
import com.syteza.filemanager.faceCluster.utils.formatMegabytes
import com.syteza.filemanager.utils.DeviceInfoUtils
import java.io.File
import java.io.IOException
import org.opencv.core.Mat
import org.opencv.core.Rect
import org.opencv.core.Size
import org.opencv.imgcodecs.Imgcodecs
import org.opencv.objdetect.FaceDetectorYN

class FaceDetector {

    /**
     * faceRect is in the coordinates of the scaled image the face was found in (detectImageSize);
     * faceRectInOriginalImage is the same box mapped back to the full image. Only feature is a
     * Mat, so release frees just that, and the holder of the list must call it.
     */
    data class DetectResult(
        val faceRect: Rect,
        val feature: Mat,
        val quality: Double,
        val detectImageSize: Size,
        val faceRectInOriginalImage: Rect
    ) {

        fun release() {
            feature.release()
        }

    }

    /**
     * detectFace and copyModelToLocal throw these so callers can tell which check stopped
     * detection: a missing file, a failed JPG conversion, a failed model copy, an image over the
     * size limit, or too little memory.
     */
    sealed class Exception : Throwable() {
        class FileNotExistException(e: Throwable) : Exception()
        class ConvertImageFormatException(e: Throwable) : Exception()
        class CopyModelToLocalException(e: Throwable) : Exception()
        class ImageSizeTooLargeException(e: Throwable) : Exception()
        class InsufficientMemoryException(e: Throwable) : Exception()
    }

    /**
     * Set to true once the model file is known to exist locally; after that, detectFace reuses
     * ynFaceDetector without checking the file again.
     */
    private var modelLoaded = false
    /**
     * Created by loadDetector; detectFace must run the model check before any use, or this
     * lateinit field is read uninitialised.
     */
    private lateinit var ynFaceDetector: FaceDetectorYN

    companion object {
        val instance by lazy { FaceDetector() }
    }

    /**
     * Must match the directory and file name that copyModelToLocal writes, or modelExists never
     * sees the copied model.
     */
    private fun getModelPath(context: Context): String {
        return context.filesDir.absolutePath + "/faceClusterModel/face_detection_yunet_2023mar.onnx"
    }

    private fun loadDetector(context: Context) {
        // Created with an empty config path and a zero input Size; the real input size is set by
        // detectFaces before each detect call.
        ynFaceDetector = FaceDetectorYN.create(
            getModelPath(context),
            "",
            Size()
        )
    }

    private fun modelExists(context: Context): Boolean {
        return File(getModelPath(context)).exists()
    }

    // 将模型复制到本地
    @Throws(Exception.CopyModelToLocalException::class)
    fun copyModelToLocal(context: Context) {
        // mkdir creates only this one level, directly under filesDir.
        val localPath = context.filesDir.absolutePath + "/faceClusterModel"
        if (!File(localPath).exists()) {
            File(localPath).mkdir()
        }
        // 从assets目录下复制模型文件到本地
        val assetManager = context.assets
        val outputFile = File(localPath, "face_detection_yunet_2023mar.onnx")
        // An existing file is never overwritten. On an IOException the partial file is deleted, so
        // a later modelExists call does not take it for a finished model.
        if (!outputFile.exists()) {
            try {
                val inputStream = assetManager.open("face_detection_yunet_2023mar.onnx")
                val outputStream = java.io.FileOutputStream(outputFile)
                val buffer = ByteArray(1024)
                var length: Int
                while (inputStream.read(buffer).also { length = it } != -1) {
                    outputStream.write(buffer, 0, length)
                }
                inputStream.close()
                outputStream.close()
            } catch (e: IOException) {
                LogUtil.e("FaceDetector", "Failed to copy model to local: $e")
                outputFile.delete()
                throw Exception.CopyModelToLocalException(e)
            }
        }
    }

    /**
     * face is one row of the detector's output Mat, and detectFaceRect is in detectImageSize
     * coordinates.
     */
    data class InnerDetectItem(
        val face: Mat,
        val detectImageSize: Size,
        val detectFaceRect: Rect,
        val originalImageSize: Size
    ) {
        fun getOriginalFaceRect(): Rect {
            // Only the width ratio is used, since every caller scales width and height by the same
            // fraction. For example, original width 4000 and detect width 1000 give ratio 4, so a
            // rect at x=100 with width=50 maps to x=400, width=200.
            val ratio = originalImageSize.width / (detectImageSize.width)
            return Rect(
                (detectFaceRect.x * ratio).toInt(), (detectFaceRect.y * ratio).toInt(),
                (detectFaceRect.width * ratio).toInt(), (detectFaceRect.height * ratio).toInt()
            )
        }

        fun release() {
            face.release()
        }
    }

    /**
     * Owns the scaled image, the raw detection Mat and the per-face rows; release frees all three
     * so the caller needs just one call per result.
     */
    data class InnerDetectResult(
        val resizedImage: Mat,
        val detectImageSize: Size,
        val originalImageSize: Size,
        val facesMat: Mat,
        val faces: List<InnerDetectItem>
    ) {
        val faceCount: Int
            get() = faces.size

        fun release() {
            resizedImage.release()
            facesMat.release()
            faces.forEach {
                it.release()
            }
        }
    }

    /**
     * Feature extraction is given resizedImage rather than the original, because each face row's
     * coordinates are relative to the scaled image.
     */
    @Throws(FaceQuality.ModelCopyToLocalFailedException::class)
    private fun toDetectResults(context: Context, result: InnerDetectResult) : List<DetectResult> {
        val detectResults = Array(result.faces.size) { index ->
            val item = result.faces[index]
            val face = FaceManager.faceRecognizer
                .getFaceFeature(context, result.resizedImage, item.face)
            DetectResult(
                item.detectFaceRect,
                face.feature,
                face.quality,
                item.detectImageSize,
                item.getOriginalFaceRect()
            )
        }.toList()
        return detectResults
    }

    /**
     * Scales the image to size, runs the detector and wraps each detected row. The returned result
     * owns its own Mats, separate from originalChannelImage.
     */
    private fun detectFaces(originalChannelImage: Mat, size: Size): InnerDetectResult {
        val detectTimeStart = System.currentTimeMillis()
        var faceRawImage = Mat()

        // An empty input is only logged; detection still runs on it.
        if (originalChannelImage.empty()) {
            Log.d("FaceDetector", "empty")
        }
        // When the width already matches, the image is cloned rather than shared, so releasing
        // this result never frees the caller's image. Only the width is compared.
        if (size.width.toInt() == originalChannelImage.width()) {
            faceRawImage = originalChannelImage.clone()
        } else {
            //使用OpenCV的resize函数来调整图像大小
            org.opencv.imgproc.Imgproc.resize(originalChannelImage, faceRawImage, size)
        }

        // The detector's input size must equal the image being passed, because the same detector
        // is reused at several sizes.
        ynFaceDetector.setInputSize(faceRawImage.size())

        val faceMat = Mat()
        // Each output row is one face; columns 0 to 3 are x, y, width and height in faceRawImage
        // coordinates.
        ynFaceDetector.detect(faceRawImage, faceMat)
        // 创建一个列表来存储面部坐标
        val faces = mutableListOf<InnerDetectItem>()

        // 遍历检测到的所有面部
        for (i in 0 until faceMat.rows()) {
            // 获取面部矩形的坐标和大小
            val x = faceMat[i, 0][0].toInt()
            val y = faceMat[i, 1][0].toInt()
            val width = faceMat[i, 2][0].toInt()
            val height = faceMat[i, 3][0].toInt()
            val rect = Rect(x, y, width, height)

            // 将面部坐标添加到列表中
            faces.add(InnerDetectItem(faceMat.row(i), size, rect, originalChannelImage.size()))
        }

        Log.d(
            "FaceDetector",
            "detectFaceSingle result: cost: ${System.currentTimeMillis() - detectTimeStart}   count: ${faces.size}"
        )
        return InnerDetectResult(
            faceRawImage,
            size,
            originalChannelImage.size(),
            faceMat,
            faces.toList()
        )
    }

    /**
     * 依次以1/4，5/8的尺寸探测，
     * 返回人数多的结果
     */
    private fun detectFromQuarterToFiveEighth(
        image: Mat,
        quarter: InnerDetectResult
    ): InnerDetectResult {
        // Called when the 1/2-scale pass (the quarter parameter) found more faces than 3/4. The
        // variable eighth holds a 1/4-scale pass, and it must find strictly more faces to win.
        val eighth = detectFaces(image, Size(image.width() / 4.0, image.height() / 4.0))
        if (eighth.faceCount > quarter.faceCount) {
            quarter.release()
            return eighth
        }
        eighth.release()
        val fiveEighth =
            detectFaces(image, Size(image.width() * 5 / 8.0, image.height() * 5 / 8.0))
        // A tie goes to 5/8. For example, with 3 faces at 1/2 and 2 at 1/4, the 1/4 result is
        // released; if 5/8 then finds 3, the 5/8 result is returned.
        if (fiveEighth.faceCount >= quarter.faceCount) {
            quarter.release()
            return fiveEighth
        } else {
            fiveEighth.release()
            return quarter
        }

    }

    /**
     * Used when both 1/2 and 3/4 found no faces, so it tries smaller sizes.
     */
    private fun detectQuarter(image: Mat): InnerDetectResult {
        Log.d("tangshimi", "detectQuarter 检测1/4")
        val quarter = detectFaces(image, Size(image.width() / 4.0, image.height() / 4.0))
        if (quarter.faceCount == 0) {
            quarter.release()
            Log.d("tangshimi", "detectQuarter 检测1/8 返回 1/8")
            // When 1/4 also finds nothing, the 1/8 result is returned without comparison, even if
            // it too holds zero faces.
            return detectFaces(image, Size(image.width() / 8.0, image.height() / 8.0))
        }
        Log.d("tangshimi", "detectQuarter 检测3/8")
        val eight = detectFaces(image, Size(image.width() * 3 / 8.0, image.height() * 3 / 8.0))

        // The 3/8 result wins ties against 1/4.
        return if (eight.faceCount >= quarter.faceCount) {
            Log.d("tangshimi", "detectQuarter 返回 3/8")
            quarter.release()
            eight
        } else {
            Log.d("tangshimi", "detectQuarter 返回 1/4")
            eight.release()
            quarter
        }
    }

    /**
     * 依次以1/4，1，7/8的尺寸探测，
     * 与已有的1/2和3/4的结果比较，
     * 最终返回人数多的结果
     */

    private fun detectFromQuartersToTotal(
        image: Mat,
        quarter: InnerDetectResult,
        threeQuarter: InnerDetectResult
    ): InnerDetectResult {
        // Called when 1/2 and 3/4 found the same non-zero count, so comparing against threeQuarter
        // is the same as comparing against quarter. A 1/4 pass must beat it strictly.
        Log.d("tangshimi", "检测1/4")
        val eighth = detectFaces(image, Size(image.width() / 4.0, image.height() / 4.0))
        if (eighth.faceCount > quarter.faceCount) {
            Log.d("tangshimi", "返回1/4")
            quarter.release()
            threeQuarter.release()
            return eighth
        }
        eighth.release()
        Log.d("tangshimi", "检测1")
        val total = detectFaces(image, Size(image.width().toDouble(), image.height().toDouble()))
        // Full size wins ties; otherwise a 7/8 pass (held in fiveSixth) is tried, and 3/4 is kept
        // only if 7/8 finds fewer faces.
        if (total.faceCount >= threeQuarter.faceCount) {
            Log.d("tangshimi", "返回1")
            quarter.release()
            threeQuarter.release()
            return total
        }
        total.release()
        Log.d("tangshimi", "检测7/8")
        val fiveSixth =
            detectFaces(image, Size(image.width() * 7 / 8.0, image.height() * 7 / 8.0))
        if (fiveSixth.faceCount >= threeQuarter.faceCount) {
            Log.d("tangshimi", "返回7/8")
            quarter.release()
            threeQuarter.release()
            return fiveSixth
        }
        // On every return path, all results except the one returned have been released.
        Log.d("tangshimi", "返回3/4")
        fiveSixth.release()
        quarter.release()
        return threeQuarter


    }

    /**
     * 在已有3/4结果的基础上，依次以1，7/8的尺寸探测，
     * 最终返回人数多的结果
     */
    private fun detectFromThreeQuartersToTotal(
        image: Mat,
        threeQuarter: InnerDetectResult
    ): InnerDetectResult {
        // Called when 3/4 found more faces than 1/2, so only larger sizes are tried: full size
        // first, then 7/8. The new pass wins ties in both steps.
        val total = detectFaces(image, Size(image.width().toDouble(), image.height().toDouble()))
        if (total.faceCount >= threeQuarter.faceCount) {
            threeQuarter.release()
            return total
        }
        total.release()
        val fiveSixth =
            detectFaces(image, Size(image.width() * 7 / 8.0, image.height() * 7 / 8.0))
        if (fiveSixth.faceCount >= threeQuarter.faceCount) {
            threeQuarter.release()
            return fiveSixth
        } else {
            fiveSixth.release()
            return threeQuarter
        }
    }

    fun detectFace(context: Context, originalImagePath: String): List<DetectResult> {
        // 首次使用前加载模型
        if (!modelLoaded) {
            modelLoaded = modelExists(context)
            if (!modelLoaded) {
                copyModelToLocal(context)
                modelLoaded = true
                loadDetector(context)
            } else {
                loadDetector(context)
            }
        }
        val detectTimeStart = System.currentTimeMillis()
        var imagePath = originalImagePath
        if (!File(originalImagePath).exists()) {
            Log.d("FaceDetector", "$originalImagePath not found")
            throw Exception.FileNotExistException(Throwable("$originalImagePath not found"))
        }
        // 校验图片尺寸
        val imageSize = ImageSizeHelper.readImageSize(originalImagePath)
        // The limit applies to each side on its own: 12000x500 is rejected, while 9000x9000
        // passes.
        if (imageSize != null && (imageSize.width > 10000 || imageSize.height > 10000)) {
            Log.d(
                "FaceDetector",
                "$originalImagePath Image size too large ${imageSize.width}x${imageSize.height}"
            )
            throw Exception.ImageSizeTooLargeException(
                Throwable(
                    "$originalImagePath Image size too large ${imageSize.width}x${imageSize.height}"
                )
            )
        }
        // 校验内存
        imageSize?.let {

            val info = DeviceInfoUtils.getMemoryInfo(context)
            LogUtil.d(
                "tangshimi",
                "memory availMem: ${formatMegabytes(info.availMem)}, threshold: ${formatMegabytes(info.threshold)}"
            )
            // The estimate is doubled and compared with free memory minus the threshold. For
            // example, 800 MB free with a 200 MB threshold leaves 600 MB; a 350 MB estimate needs
            // 700 MB, so the call throws.
            val requiredMemory = ImageSizeHelper.estimateMemoryBytes(it) * 2
            val availableMemory = info.availMem - info.threshold
            if (requiredMemory > availableMemory) {
                LogUtil.d(
                    "FaceDetector",
                    "Insufficient memory: requiredMemory: ${formatMegabytes(requiredMemory)}, availableMemory: ${
                        formatMegabytes(availableMemory)
                    }",
                    true
                )
                throw Exception.InsufficientMemoryException(
                    Throwable(
                        "Insufficient memory: requiredMemory: ${formatMegabytes(requiredMemory)}, availableMemory: ${
                            formatMegabytes(availableMemory)
                        }"
                    )
                )
            }
        }
        var rawImage = Imgcodecs.imread(originalImagePath)
        if (rawImage.empty()) {
            Log.d("FaceDetector", "$originalImagePath Image not found or unable to load")
            //尝试转换为jpg格式
            try {
                // imagePath now points to the converted copy, so the deleteCachedJpg call at the
                // end removes that copy.
                imagePath = JPGConverter.toCachedJpg(originalImagePath)
            } catch (e: Throwable) {
                LogUtil.e("FaceDetector", "JPGConverter convert failed: ${e.message}")
                throw Exception.ConvertImageFormatException(e)
            }
            rawImage.release()
            //再次读取
            rawImage = Imgcodecs.imread(imagePath)
            if (rawImage.empty()) {
                Log.e("FaceDetector", "$originalImagePath Image not found or unable to load again")
                rawImage.release()
                //删除缓存
                JPGConverter.deleteCachedJpg(imagePath)
                // A file that still cannot be read after conversion gives an empty list rather
                // than an exception, once the cached copy is deleted.
                return emptyList()
            }
        }

        // 转换为三通道图像
        val originalChannelImage = Mat()
        // All scaled passes start from this converted copy, so rawImage can be freed right after.
        org.opencv.imgproc.Imgproc.cvtColor(
            rawImage,
            originalChannelImage,
            org.opencv.imgproc.Imgproc.COLOR_RGBA2RGB
        )

        //释放rawImage
        rawImage.release()

        val width = originalChannelImage.width()
        val height = originalChannelImage.height()

        // Despite the name, quarterTask is a 1/2-scale pass; it and the 3/4 pass together decide
        // which way to search.
        val quarterTask =
            detectFaces(originalChannelImage, Size(width / 2.0, height / 2.0))
        val threeQuartersTask =
            detectFaces(originalChannelImage, Size(width * 3 / 4.0, height * 3 / 4.0))


        // If 1/2 finds more, smaller sizes are tried; if 3/4 finds more, larger ones; if both find
        // zero, even smaller ones; if they tie above zero, both directions. For example, 2 faces
        // at 1/2 and 4 at 3/4 leads to detectFromThreeQuartersToTotal.
        val result = if (quarterTask.faceCount > threeQuartersTask.faceCount) {
            //释放threeQuartersTask
            threeQuartersTask.release()
            Log.d("FaceDetector", "detectFromQuarterToFiveEighth")
            detectFromQuarterToFiveEighth(originalChannelImage, quarterTask)
        } else if (quarterTask.faceCount < threeQuartersTask.faceCount) {
            quarterTask.release()
            Log.d("FaceDetector", "detectFromThreeQuartersToTotal")
            detectFromThreeQuartersToTotal(
                originalChannelImage, threeQuartersTask
            )
        } else {
            if (quarterTask.faceCount == 0) {
                // 两个都为0
                quarterTask.release()
                threeQuartersTask.release()
                Log.d("FaceDetector", "detectQuarter")
                detectQuarter(originalChannelImage)
            } else {
                Log.d("FaceDetector", "detectFromQuartersToTotal")
                detectFromQuartersToTotal(
                    originalChannelImage,
                    quarterTask,
                    threeQuartersTask
                )
            }
        }
        //从最终结果中提取人脸特征
        val faces = if (result.faceCount == 0) {
            emptyList()
        } else {
            toDetectResults(context, result)
        }

        //InnerDetectResult中存有的Mat数据需要手动释放
        result.release()
        originalChannelImage.release()
        //删除缓存
        JPGConverter.deleteCachedJpg(imagePath)
        Log.d(
            "FaceDetector",
            "detectFace cost: ${System.currentTimeMillis() - detectTimeStart}"
        )
        return faces

    }


}
