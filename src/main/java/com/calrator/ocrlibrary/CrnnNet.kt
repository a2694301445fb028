package com.calrator.ocrlibrary

import android.content.res.AssetManager
import android.util.Log

import java.nio.FloatBuffer

import org.opencv.core.Mat

/**
 * Text recogniser: reads the text of each straightened crop with a CRNN model and decodes the
 * model's per-step class scores the CTC way (class 0 is the blank, repeats of a class collapse).
 */
class CrnnNet {

    private val env = ai.onnxruntime.OrtEnvironment.getEnvironment()
    private val sessionOptions = ai.onnxruntime.OrtSession.SessionOptions()
    private var session: ai.onnxruntime.OrtSession? = null
    private var inputName: String? = null
    private val keys = ArrayList<String>()

    private val mean = floatArrayOf(127.5f, 127.5f, 127.5f)
    private val scale = floatArrayOf(1 / 127.5f, 1 / 127.5f, 1 / 127.5f)

    /**
     * Crops are resized to this height; their width follows the aspect ratio.
     */
    private val inputHeight = 48

    fun setThreadNum(num: Int) {
        sessionOptions.setIntraOpNumThreads(num)
        sessionOptions.setInterOpNumThreads(num)
    }

    /**
     * Loads the model and its character list, one character a line. The model's last class is the
     * space, after the listed characters.
     */
    fun initModel(mgr: AssetManager, name: String, keysName: String) {
        session = env.createSession(OcrUtils.loadModelBuffer(mgr, name), sessionOptions)
        inputName = session!!.inputNames.first()
        keys.clear()
        keys.addAll(OcrUtils.loadLines(mgr, keysName))
        keys.add(" ")
        Log.d("CrnnNet", "Model $name loaded with ${keys.size} keys")
    }

    fun getTextLines(partImgs: List<Mat>): List<TextLine> = partImgs.map { img ->
        val startTime = System.currentTimeMillis()
        val textLine = getTextLine(img)
        textLine.time = (System.currentTimeMillis() - startTime).toDouble()
        textLine
    }

    private fun getTextLine(src: Mat): TextLine {
        val width = OcrUtils.scaledWidth(src, inputHeight)
        val resized = OcrUtils.resizeMat(src, width, inputHeight)
        val inputData = OcrUtils.normalize(resized, mean, scale)
        val shape = longArrayOf(1, resized.channels().toLong(), inputHeight.toLong(), width.toLong())
        resized.release()
        ai.onnxruntime.OnnxTensor.createTensor(env, FloatBuffer.wrap(inputData), shape).use { tensor ->
            val result = session?.run(mapOf(inputName!! to tensor))
                ?: throw IllegalStateException("ONNX session is null")
            result.use {
                @Suppress("UNCHECKED_CAST")
                val steps = (it[0].value as Array<Array<FloatArray>>)[0]
                return decode(steps)
            }
        }
    }

    /**
     * For each step the best class wins; a blank or a repeat of the previous step's class adds no
     * character.
     */
    private fun decode(steps: Array<FloatArray>): TextLine {
        val text = StringBuilder()
        val scores = ArrayList<Float>()
        var lastIndex = 0
        for (step in steps) {
            var maxIndex = 0
            var maxScore = Float.NEGATIVE_INFINITY
            for (i in step.indices) {
                if (step[i] > maxScore) {
                    maxScore = step[i]
                    maxIndex = i
                }
            }
            if (maxIndex > 0 && maxIndex != lastIndex && maxIndex - 1 < keys.size) {
                text.append(keys[maxIndex - 1])
                scores.add(maxScore)
            }
            lastIndex = maxIndex
        }
        return TextLine(text.toString(), scores.toFloatArray())
    }
}
