/*
 * Turns image files into bitmaps with OpenCV: padded face crops for person covers, and resized
 * previews with faces boxed in green. Files OpenCV cannot read are re-encoded to a cached JPEG by
 * JPGConverter first, and cropBitmap deletes that copy when done.
 */
package com.syteza.filemanager.faceCluster.utils

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.syteza.filemanager.faceCluster.FaceClusterInteractionManager
import com.syteza.filemanager.faceCluster.GroupFaceRect
import org.opencv.android.Utils
import org.opencv.core.Mat
import org.opencv.core.Rect
import org.opencv.core.Scalar
import org.opencv.core.Size
import org.opencv.imgcodecs.Imgcodecs
import org.opencv.imgproc.Imgproc
import java.io.File

object FaceCropper {
    /**
     * @param imagePath 原始图片路径
     * @param rect      要裁剪的区域
     * @return 裁剪后的Bitmap
     */
    private fun cropBitmap(imagePath: String, rect: Rect): Bitmap {
        var path = imagePath
        // imread gives an empty Mat instead of throwing on a file it cannot decode; a failed
        // conversion throws out of toCachedJpg.
        var mat = Imgcodecs.imread(path)
        // 无法直接读取时先转换为JPG
        if (mat.empty()) {
            path = JPGConverter.toCachedJpg(path)
            mat = Imgcodecs.imread(path)
        }

        // Clamps the rect into the image so the submat stays in bounds: the origin first, then the
        // size against the clamped origin. In a 100-wide image, x=80 with width=40 becomes width
        // 20. The rect is changed in place.
        if (rect.x < 0) {
            rect.x = 0
        }
        if (rect.y < 0) {
            rect.y = 0
        }
        if (rect.x > mat.width()) {
            rect.x = mat.width()
        }
        if (rect.y > mat.height()) {
            rect.y = mat.height()
        }
        if (rect.x + rect.width > mat.width()) {
            rect.width = mat.width() - rect.x
        }
        if (rect.y + rect.height > mat.height()) {
            rect.height = mat.height() - rect.y
        }

        val matRGB = Mat()
        Imgproc.cvtColor(mat, matRGB, Imgproc.COLOR_BGR2RGB)
        val region = Mat(matRGB, rect)

        val crop = region.clone()

        val bitmap = Bitmap.createBitmap(
            crop.cols(),
            crop.rows(),
            Bitmap.Config.ARGB_8888
        ).also { bmp ->
            Utils.matToBitmap(crop, bmp)
        }

        // 释放所有Mat资源
        mat.release()
        matRGB.release()
        region.release()
        crop.release()
        // This only removes files under the converter's cache directory, so an original image that
        // was read directly is left alone.
        JPGConverter.deleteCachedJpg(path)
        return bitmap
    }

    private fun expandRect(rect: Rect): Rect {
        // Pads a third of the width on every side, vertically too; width 90 gives offset 30, which
        // moves the origin up and left by 30 and grows each dimension by 60.
        val offsetAdjustment = rect.width / 3
        return Rect(
            rect.x - offsetAdjustment,
            rect.y - offsetAdjustment,
            rect.width + (offsetAdjustment * 2),
            rect.height + (offsetAdjustment * 2)
        )
    }

    fun cropPersonCover(context: Context, personCover: GroupFaceRect): Bitmap? {
        if (File(personCover.imagePath).exists()) {
            return cropBitmap(
                personCover.imagePath,
                expandRect(personCover.faceRect.toRect())
            )
        } else {
            // The cover image is gone, so another face of the same group is cropped instead; the
            // result is null when none is returned.
            return FaceClusterInteractionManager.getFirstExistingFace(
                context,
                personCover.groupId
            )?.let {
                cropBitmap(
                    it.filePath,
                    expandRect(
                        it.faceRectInOriginalImageSize.toRect()
                    )
                )

            }
        }
    }

    fun markFaces(imagePath: String, size: Size, list: List<Rect>): Bitmap? {
        var mat = Imgcodecs.imread(imagePath)
        if (mat.empty()) {
            Log.e("FaceDetection", "markFace Image not found or unable to load")
            // A failed conversion makes markFaces return null rather than throw.
            mat = Imgcodecs.imread(runCatching { JPGConverter.toCachedJpg(imagePath) }.getOrElse { return null })
            if (mat.empty()) {
                return null
            }
        }

        val resizedMat = Mat()
        Imgproc.resize(mat, resizedMat, size)

        val rgbaMat = Mat()
        Imgproc.cvtColor(resizedMat, rgbaMat, Imgproc.COLOR_BGR2RGBA)

        val bitmap = Bitmap.createBitmap(
            resizedMat.cols(),
            resizedMat.rows(),
            Bitmap.Config.ARGB_8888
        )
        Utils.matToBitmap(rgbaMat, bitmap)

        // Boxes are drawn in resized coordinates, so list must already be scaled to size; the
        // bitmap is then refreshed from the marked Mat.
        for (face in list) {
            Imgproc.rectangle(
                rgbaMat,
                face,
                Scalar(0.0, 255.0, 0.0, 255.0), // 绿色
                4 // 线宽
            )
        }

        Utils.matToBitmap(rgbaMat, bitmap, false)
        resizedMat.release()
        rgbaMat.release()
        return bitmap
    }
}
