package com.calrator.ocrlibrary

import android.content.res.AssetManager

import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.MatOfPoint
import org.opencv.core.MatOfPoint2f
import org.opencv.core.Rect
import org.opencv.core.RotatedRect
import org.opencv.core.Scalar
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc

/**
 * Image and model helpers shared by the detector, the direction classifier and the recogniser.
 */
object OcrUtils {

    /**
     * Reads a model from the assets into a direct buffer, which the ONNX runtime needs. Throws
     * when the asset is missing.
     */
    fun loadModelBuffer(mgr: AssetManager, name: String): ByteBuffer {
        val bytes = mgr.open(name).use { it.readBytes() }
        val buffer = ByteBuffer.allocateDirect(bytes.size).order(ByteOrder.nativeOrder())
        buffer.put(bytes)
        buffer.flip()
        return buffer
    }

    /**
     * Reads a text asset, one entry a line.
     */
    fun loadLines(mgr: AssetManager, name: String): List<String> =
        mgr.open(name).bufferedReader(Charsets.UTF_8).use { reader -> reader.readLines() }

    /**
     * Turns an 8-bit image of any channel count into planar floats (all of channel 0, then channel
     * 1, ...), each value (pixel - mean) * norm, as the models' [1, C, H, W] input wants.
     */
    fun normalize(src: Mat, mean: FloatArray, norm: FloatArray): FloatArray {
        val mat = if (src.isContinuous) src else src.clone()
        val channels = mat.channels()
        val pixels = mat.rows() * mat.cols()
        val bytes = ByteArray(pixels * channels)
        mat.get(0, 0, bytes)
        val out = FloatArray(pixels * channels)
        for (i in 0 until pixels) {
            for (c in 0 until channels) {
                val value = (bytes[i * channels + c].toInt() and 0xFF).toFloat()
                out[c * pixels + i] = (value - mean[c]) * norm[c]
            }
        }
        if (mat !== src) mat.release()
        return out
    }

    fun resizeMat(src: Mat, width: Int, height: Int): Mat {
        val dst = Mat()
        Imgproc.resize(src, dst, Size(width.toDouble(), height.toDouble()))
        return dst
    }

    /**
     * The four corners of a rotated rectangle, ordered top-left, top-right, bottom-right,
     * bottom-left.
     */
    fun getBoxPoints(rect: RotatedRect): List<org.opencv.core.Point> {
        val points = arrayOfNulls<org.opencv.core.Point>(4)
        rect.points(points)
        val sorted = points.filterNotNull().sortedBy { it.x }
        val (leftTop, leftBottom) = if (sorted[0].y <= sorted[1].y) sorted[0] to sorted[1] else sorted[1] to sorted[0]
        val (rightTop, rightBottom) = if (sorted[2].y <= sorted[3].y) sorted[2] to sorted[3] else sorted[3] to sorted[2]
        return listOf(leftTop, rightTop, rightBottom, leftBottom)
    }

    /**
     * Mean of the probability map inside the polygon, measured on the polygon's bounding box.
     */
    fun boxScore(boxPoints: List<org.opencv.core.Point>, pred: Mat): Float {
        val width = pred.cols()
        val height = pred.rows()
        val minX = boxPoints.minOf { it.x }.toInt().coerceIn(0, width - 1)
        val maxX = ceil(boxPoints.maxOf { it.x }).toInt().coerceIn(0, width - 1)
        val minY = boxPoints.minOf { it.y }.toInt().coerceIn(0, height - 1)
        val maxY = ceil(boxPoints.maxOf { it.y }).toInt().coerceIn(0, height - 1)
        val mask = Mat.zeros(maxY - minY + 1, maxX - minX + 1, CvType.CV_8UC1)
        val shifted = MatOfPoint(*boxPoints.map { org.opencv.core.Point(it.x - minX, it.y - minY) }.toTypedArray())
        Imgproc.fillPoly(mask, listOf(shifted), Scalar(1.0))
        val roi = pred.submat(Rect(minX, minY, maxX - minX + 1, maxY - minY + 1))
        val score = Core.mean(roi, mask).`val`[0].toFloat()
        roi.release()
        mask.release()
        shifted.release()
        return score
    }

    /**
     * Grows the box outwards by area * ratio / perimeter on every side, so the box covers the whole
     * text and not only its core.
     */
    fun unclip(boxPoints: List<org.opencv.core.Point>, unClipRatio: Float): RotatedRect {
        var area = 0.0
        var perimeter = 0.0
        for (i in boxPoints.indices) {
            val p = boxPoints[i]
            val q = boxPoints[(i + 1) % boxPoints.size]
            area += p.x * q.y - q.x * p.y
            perimeter += sqrt((p.x - q.x) * (p.x - q.x) + (p.y - q.y) * (p.y - q.y))
        }
        area = abs(area) / 2.0
        val distance = if (perimeter > 0) area * unClipRatio / perimeter else 0.0
        val rect = Imgproc.minAreaRect(MatOfPoint2f(*boxPoints.toTypedArray()))
        return RotatedRect(
            rect.center,
            Size(rect.size.width + 2 * distance, rect.size.height + 2 * distance),
            rect.angle
        )
    }

    /**
     * Detector input size for an image: the long side brought to maxSideLen (or kept when it is 0
     * or larger than the image), both sides rounded to a multiple of 32.
     */
    fun getScaleParam(src: Mat, maxSideLen: Int): ScaleParam {
        val srcWidth = src.cols()
        val srcHeight = src.rows()
        val longSide = max(srcWidth, srcHeight)
        val target = if (maxSideLen <= 0 || maxSideLen > longSide) longSide else maxSideLen
        val ratio = target.toFloat() / longSide
        var dstWidth = (srcWidth * ratio).toInt()
        var dstHeight = (srcHeight * ratio).toInt()
        dstWidth = max(32, dstWidth / 32 * 32)
        dstHeight = max(32, dstHeight / 32 * 32)
        return ScaleParam(
            srcWidth, srcHeight, dstWidth, dstHeight,
            dstWidth.toFloat() / srcWidth, dstHeight.toFloat() / srcHeight
        )
    }

    /**
     * Cuts each box out of the image and straightens it; a crop much taller than wide is turned
     * upright as text written top to bottom.
     */
    fun getPartImages(src: Mat, textBoxes: List<TextBox>): List<Mat> = textBoxes.map { getRotateCropImage(src, it.boxPoint) }

    private fun getRotateCropImage(src: Mat, box: List<Point>): Mat {
        val left = box.minOf { it.x }.coerceIn(0, src.cols() - 1)
        val right = box.maxOf { it.x }.coerceIn(0, src.cols() - 1)
        val top = box.minOf { it.y }.coerceIn(0, src.rows() - 1)
        val bottom = box.maxOf { it.y }.coerceIn(0, src.rows() - 1)
        val crop = src.submat(Rect(left, top, right - left + 1, bottom - top + 1))
        val corners = box.map { org.opencv.core.Point((it.x - left).toDouble(), (it.y - top).toDouble()) }
        val cropWidth = max(dist(corners[0], corners[1]), dist(corners[2], corners[3])).toInt().coerceAtLeast(1)
        val cropHeight = max(dist(corners[0], corners[3]), dist(corners[1], corners[2])).toInt().coerceAtLeast(1)
        val from = MatOfPoint2f(*corners.toTypedArray())
        val to = MatOfPoint2f(
            org.opencv.core.Point(0.0, 0.0),
            org.opencv.core.Point(cropWidth.toDouble(), 0.0),
            org.opencv.core.Point(cropWidth.toDouble(), cropHeight.toDouble()),
            org.opencv.core.Point(0.0, cropHeight.toDouble())
        )
        val transform = Imgproc.getPerspectiveTransform(from, to)
        val part = Mat()
        Imgproc.warpPerspective(crop, part, transform, Size(cropWidth.toDouble(), cropHeight.toDouble()), Imgproc.INTER_LINEAR, Core.BORDER_REPLICATE)
        crop.release()
        transform.release()
        if (part.rows() >= part.cols() * 1.5) {
            val upright = Mat()
            Core.rotate(part, upright, Core.ROTATE_90_COUNTERCLOCKWISE)
            part.release()
            return upright
        }
        return part
    }

    private fun dist(a: org.opencv.core.Point, b: org.opencv.core.Point): Double =
        sqrt((a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y))

    fun matRotateClockWise180(src: Mat) {
        Core.rotate(src, src, Core.ROTATE_180)
    }

    /**
     * Width of a crop resized to the given height with its aspect ratio kept, at least 1.
     */
    fun scaledWidth(src: Mat, height: Int): Int =
        max(1, min(Int.MAX_VALUE.toLong(), ceil(src.cols().toDouble() * height / src.rows()).toLong()).toInt())
}
