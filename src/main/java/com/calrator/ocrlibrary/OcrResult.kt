package com.calrator.ocrlibrary

/**
 * A corner of a text box, in pixels of the source image.
 */
data class Point(var x: Int, var y: Int)

/**
 * A detected text region: its four corners (top-left, top-right, bottom-right, bottom-left) and
 * the mean text probability under it.
 */
data class TextBox(val boxPoint: List<Point>, val score: Float)

/**
 * Size of the source image and of the image fed to the detector; the scales map detector
 * coordinates back to the source (source = detector / scale).
 */
data class ScaleParam(
    val srcWidth: Int,
    val srcHeight: Int,
    val dstWidth: Int,
    val dstHeight: Int,
    val scaleWidth: Float,
    val scaleHeight: Float
)

/**
 * Direction class of one text crop (0 upright, 1 upside down, -1 not classified), its score and
 * the time it took in milliseconds.
 */
data class Angle(var index: Int, val score: Float) {
    var time: Double = 0.0
}

/**
 * Text recognised in one crop, with one score per recognised character.
 */
data class TextLine(val text: String, val charScores: FloatArray) {
    var time: Double = 0.0
}

/**
 * One text region of a result: where it is, how sure the detector, the direction classifier and
 * the recogniser were, and the text.
 */
data class TextBlock(
    val boxPoint: List<Point>,
    val boxScore: Float,
    val angleIndex: Int,
    val angleScore: Float,
    val angleTime: Double,
    val text: String,
    val charScores: FloatArray,
    val crnnTime: Double,
    val blockTime: Double
)

/**
 * Result of one detect call: the detector's time, the blocks in reading order of the detector,
 * the whole call's time in milliseconds and all texts joined by line breaks.
 */
data class OcrResult(
    val dbNetTime: Double,
    val textBlocks: ArrayList<TextBlock>,
    val detectTime: Double,
    val strRes: String
)
