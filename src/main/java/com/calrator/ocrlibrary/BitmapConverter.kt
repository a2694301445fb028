package com.calrator.ocrlibrary

import android.graphics.Bitmap

import org.opencv.android.Utils
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.imgproc.Imgproc

object BitmapConverter {
    fun toMat(bitmap: Bitmap): Mat {
        val mat = Mat()

        // 根据 bitmap 配置选择对应的 CV_8U 类型
        val cvType = when(bitmap.config) {
            // Comments give channel layout: ARGB_8888 uses 4 channels, RGB_565 uses 2 packed
            // bytes.
            Bitmap.Config.ARGB_8888 -> CvType.CV_8UC4 // 4通道，每通道8位无符号整数
            Bitmap.Config.RGB_565 -> CvType.CV_8UC2   // 2通道，每通道8位无符号整数
            else -> throw IllegalArgumentException("Unsupported bitmap format")
        }

        // RGB_565 output is rebuilt as 4-channel by bitmapToMat and copyTo, so this 2-channel
        // allocation is replaced there.
        mat.create(bitmap.height, bitmap.width, cvType)

        if (bitmap.config == Bitmap.Config.ARGB_8888) {
            Utils.bitmapToMat(bitmap, mat)
        } else if (bitmap.config == Bitmap.Config.RGB_565) {
            // 需要转换 RGB_565 到 RGBA
            val rgba = Mat(bitmap.height, bitmap.width, CvType.CV_8UC2)
            Utils.bitmapToMat(bitmap, rgba)
            // bitmapToMat already yields 4-channel RGBA, so both branches return the same
            // layout.
            rgba.copyTo(mat)
        }

        return mat
    }
}
