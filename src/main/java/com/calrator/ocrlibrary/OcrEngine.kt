package com.calrator.ocrlibrary

import android.content.Context
import android.content.res.AssetManager
import android.graphics.Bitmap

import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.Mat
import org.opencv.core.MatOfPoint
import org.opencv.core.Scalar
import org.opencv.imgproc.Imgproc

/**
 * Reads the text in a picture: the detector finds text boxes, the direction classifier turns
 * upside-down crops around, and the recogniser reads each crop. The three models come from the
 * app's assets and are loaded on the first detect call; a missing model makes detect throw.
 */
class OcrEngine(context: Context) {

    private val assets: AssetManager = context.applicationContext.assets

    /**
     * Whether crops are classified and turned by the direction classifier.
     */
    var doAngle: Boolean = true

    /**
     * Whether all crops of a picture take the direction most of them have.
     */
    var mostAngle: Boolean = true

    private val padding = 50
    private val boxScoreThresh = 0.6f
    private val boxThresh = 0.3f
    private val unClipRatio = 2.0f
    private val threadNum = 4

    private var models: Triple<DbNet, AngleNet, CrnnNet>? = null

    @Synchronized
    private fun loadModels(): Triple<DbNet, AngleNet, CrnnNet> {
        models?.let { return it }
        val dbNet = DbNet().apply {
            setThreadNumbers(threadNum)
            initModel(assets, DET_MODEL)
        }
        val angleNet = AngleNet().apply {
            setThreadNum(threadNum)
            initModel(assets, CLS_MODEL)
        }
        val crnnNet = CrnnNet().apply {
            setThreadNum(threadNum)
            initModel(assets, REC_MODEL, KEYS)
        }
        return Triple(dbNet, angleNet, crnnNet).also { models = it }
    }

    /**
     * Reads the text in input. maxSideLen limits the long side of the image the detector sees (0
     * keeps the picture's size). When output is given, the boxes found are drawn on it.
     */
    @Synchronized
    fun detect(input: Bitmap, output: Bitmap?, maxSideLen: Int): OcrResult {
        val startTime = System.currentTimeMillis()
        val (dbNet, angleNet, crnnNet) = loadModels()

        val rgba = BitmapConverter.toMat(input)
        val bgr = Mat()
        Imgproc.cvtColor(rgba, bgr, Imgproc.COLOR_RGBA2BGR)
        rgba.release()
        val padded = Mat()
        Core.copyMakeBorder(bgr, padded, padding, padding, padding, padding, Core.BORDER_CONSTANT, Scalar(255.0, 255.0, 255.0))
        bgr.release()

        val sideLen = if (maxSideLen <= 0) 0 else maxSideLen + 2 * padding
        val scaleParam = OcrUtils.getScaleParam(padded, sideLen)
        val dbStart = System.currentTimeMillis()
        val textBoxes = dbNet.getTextBoxes(padded, scaleParam, boxScoreThresh, boxThresh, unClipRatio)
        val dbNetTime = (System.currentTimeMillis() - dbStart).toDouble()

        val partImages = OcrUtils.getPartImages(padded, textBoxes)
        val angles = angleNet.getAngles(partImages, doAngle, mostAngle)
        partImages.forEachIndexed { i, img ->
            if (angles[i].index == 1) OcrUtils.matRotateClockWise180(img)
        }
        val textLines = crnnNet.getTextLines(partImages)
        partImages.forEach { it.release() }
        padded.release()

        val textBlocks = ArrayList<TextBlock>(textBoxes.size)
        for (i in textBoxes.indices) {
            val box = textBoxes[i].boxPoint.map { Point(it.x - padding, it.y - padding) }
            textBlocks.add(
                TextBlock(
                    box, textBoxes[i].score,
                    angles[i].index, angles[i].score, angles[i].time,
                    textLines[i].text, textLines[i].charScores, textLines[i].time,
                    angles[i].time + textLines[i].time
                )
            )
        }
        if (output != null) drawBoxes(output, textBlocks)

        val strRes = textBlocks.joinToString("\n") { it.text }
        return OcrResult(dbNetTime, textBlocks, (System.currentTimeMillis() - startTime).toDouble(), strRes)
    }

    private fun drawBoxes(output: Bitmap, textBlocks: List<TextBlock>) {
        val mat = Mat()
        Utils.bitmapToMat(output, mat)
        val boxes = textBlocks.map { block ->
            MatOfPoint(*block.boxPoint.map { org.opencv.core.Point(it.x.toDouble(), it.y.toDouble()) }.toTypedArray())
        }
        Imgproc.polylines(mat, boxes, true, Scalar(255.0, 0.0, 0.0, 255.0), 2)
        Utils.matToBitmap(mat, output)
        mat.release()
    }

    companion object {
        private const val DET_MODEL = "ch_PP-OCRv3_det_infer.onnx"
        private const val CLS_MODEL = "ch_ppocr_mobile_v2.0_cls_infer.onnx"
        private const val REC_MODEL = "ch_PP-OCRv3_rec_infer.onnx"
        private const val KEYS = "ppocr_keys_v1.txt"
    }
}
