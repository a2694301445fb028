/*
 * Estimates the orientation class of each cropped image by running it through an ONNX Runtime
 * model and taking the highest-scoring output. setThreadNum changes the shared sessionOptions, and
 * initModel passes them to createSession, so thread settings only reach a session created after
 * them. getAngles resizes each crop and hands it to getAngle, which normalizes it, builds a
 * tensor, runs the session and frees the native objects. getOutputData then flattens the first
 * output to floats, and decodeAngle picks the winning index. With mostAngle, one majority index
 * overwrites every result.
 */
package com.calrator.ocrlibrary

import android.util.Log

import java.nio.FloatBuffer

import org.opencv.core.Mat

class AngleNet {

    /**
     * getEnvironment returns the process-wide ONNX Runtime environment, so this instance does not
     * own it and never closes it.
     */
    private val env = ai.onnxruntime.OrtEnvironment.getEnvironment()
    private val sessionOptions = ai.onnxruntime.OrtSession.SessionOptions()
    /**
     * Stays null until initModel succeeds; getAngle throws IllegalStateException when it is still
     * null.
     */
    private var session: ai.onnxruntime.OrtSession? = null
    /**
     * getAngle feeds only the first entry of this list, so the model is treated as single-input.
     */
    private val inputNames = mutableListOf<String>()
    private val outputNames = mutableListOf<String>()

    private val mean = floatArrayOf(127.5f, 127.5f, 127.5f)
    private val scale = floatArrayOf(0.007843138f, 0.007843138f, 0.007843138f)

    /**
     * Every crop is resized to 192 wide by 48 high before inference, so a 3-channel crop yields
     * the tensor shape [1, 3, 48, 192].
     */
    private val inputWidth = 192
    private val inputHeight = 48

    private var threadNum = 0

    fun initModel(mgr: android.content.res.AssetManager, name: String) {
        try {
            Log.d("AngleNet", "Initializing model: $name")
            val modelData = OcrUtils.loadModelBuffer(mgr, name)

            // 输出 buffer 详细信息
            Log.d("AngleNet", """
                Model data details:
                - Remaining bytes: ${modelData.remaining()}
                - Position: ${modelData.position()}
                - Limit: ${modelData.limit()}
                - Capacity: ${modelData.capacity()}
            """.trimIndent())

            // Session options are read here, so any setThreadNum call made after this point does
            // not change the running session.
            session = env.createSession(modelData, sessionOptions)
            inputNames.addAll(session!!.inputNames)
            outputNames.addAll(session!!.outputNames)

            Log.d("AngleNet", """
                Model initialized successfully:
                - Input names: ${inputNames.joinToString()}
                - Input info: ${session!!.inputInfo.map { "${it.key}: ${it.value.info}" }.joinToString()}
                - Output names: ${outputNames.joinToString()}
                - Output info: ${session!!.outputInfo.map { "${it.key}: ${it.value.info}" }.joinToString()}
            """.trimIndent())
        } catch (e: Exception) {
            Log.e("AngleNet", "Error initializing model: ${e.message}")
            e.printStackTrace()
            // Rethrows after logging, so a failed load reaches the caller and session is left
            // unset when createSession itself failed.
            throw e
        }
    }

    /**
     * The same count is used for both intra-op and inter-op parallelism, and the call also
     * switches on extended graph optimization.
     */
    fun setThreadNum(num: Int) {
        try {
            threadNum = num
            Log.d("AngleNet", "Setting thread numbers to: $threadNum")

            // 设置线程相关选项
            sessionOptions.setIntraOpNumThreads(threadNum)
            sessionOptions.setInterOpNumThreads(threadNum)

            sessionOptions.setOptimizationLevel(ai.onnxruntime.OrtSession.SessionOptions.OptLevel.EXTENDED_OPT)

            // 禁用 CPU 内存分配器
            sessionOptions.setCPUArenaAllocator(false)

            Log.d("AngleNet", """
                Session options configured:
                - Intra op threads: $threadNum
                - Inter op threads: $threadNum
                - Optimization level: EXTENDED_OPT
            """.trimIndent())
        } catch (e: Exception) {
            Log.e("AngleNet", "Error setting thread numbers: ${e.message}")
            e.printStackTrace()
            throw e
        }
    }

    /**
     * The input tensor and run result hold native memory, so the finally block closes both on
     * success and on failure.
     */
    private fun getAngle(src: Mat): Angle {
        var inputTensor: ai.onnxruntime.OnnxTensor? = null
        var result: ai.onnxruntime.OrtSession.Result? = null

        try {
            if (src.empty()) {
                throw IllegalArgumentException("Input Mat is empty")
            }

            // 输入图像详细信息
            Log.d("AngleNet", """
                Input image:
                - Size: ${src.size()}
                - Channels: ${src.channels()}
                - Type: ${src.type()}
            """.trimIndent())

            val inputData = OcrUtils.normalize(src, mean, scale)
            // The NCHW shape is taken from the Mat itself, so the normalized array must hold
            // exactly channels × rows × cols floats.
            val inputShape = longArrayOf(1, src.channels().toLong(), src.rows().toLong(), src.cols().toLong())

            Log.d("AngleNet", "Input shape: ${inputShape.joinToString()}")

            inputTensor = ai.onnxruntime.OnnxTensor.createTensor(env, FloatBuffer.wrap(inputData), inputShape)

            result = session?.run(mapOf(inputNames[0] to inputTensor))
                ?: throw IllegalStateException("ONNX session is null")

            val outputTensor = getOutputData(result)

            Log.d("AngleNet", """
                Output details:
                - Shape: ${result[0].info.let { it as ai.onnxruntime.TensorInfo }.shape.joinToString()}
                - Size: ${outputTensor.size}
                - Values: ${outputTensor.joinToString(limit = 5)}
            """.trimIndent())

            return decodeAngle(outputTensor)

        } catch (e: Exception) {
            Log.e("AngleNet", "Error in getAngle: ${e.message}")
            e.printStackTrace()
            throw e
        } finally {
            inputTensor?.close()
            result?.close()
        }
    }

    private fun getOutputData(result: ai.onnxruntime.OrtSession.Result): FloatArray {
        try {
            val outputTensor = result[0]
            val outputInfo = outputTensor.info as ai.onnxruntime.TensorInfo
            val shape = outputInfo.shape

            // Calculate total elements
            val totalElements = shape.reduce { acc, dim -> acc * if (dim == -1L) 1L else dim }.toInt()

            Log.d("AngleNet", """
                Getting output data:
                - Shape: ${shape.joinToString()}
                - Total elements: $totalElements
                - Output type: ${outputTensor.value::class.java}
            """.trimIndent())

            return when (val value = outputTensor.value) {
                is Array<*> -> {
                    // For a 2-D output only row 0 is returned, which matches the single-image
                    // batch built in getAngle.
                    if (!value.isArrayOf<FloatArray>()) {
                        throw IllegalStateException("Unexpected array type: ${value::class.java}")
                    }
                    @Suppress("UNCHECKED_CAST")
                    val data = (value as Array<FloatArray>)[0]
                    Log.d("AngleNet", """
                        Output values (Array):
                        - Size: ${data.size}
                        - Values: ${data.joinToString()}
                    """.trimIndent())
                    data
                }

                is FloatBuffer -> {
                    // The buffer is read into an array sized from the declared shape, so a dynamic
                    // batch dimension reads one batch's worth.
                    val data = FloatArray(totalElements)
                    value.get(data)
                    Log.d("AngleNet", """
                        Output values (Buffer):
                        - Size: ${data.size}
                        - Values: ${data.joinToString()}
                    """.trimIndent())
                    data
                }

                else -> throw IllegalStateException("Unexpected output type: ${value::class.java}")
            }
        } catch (e: Exception) {
            Log.e("AngleNet", "Error in getOutputData: ${e.message}")
            e.printStackTrace()
            throw e
        }
    }

    private fun decodeAngle(outputData: FloatArray): Angle {
        // This is an argmax in which ties keep the earliest index and an empty array fails on this
        // first read; for example, [0.2, 0.8] gives index 1 with score 0.8.
        var maxScore = outputData[0]
        var maxIndex = 0
        for (i in 1 until outputData.size) {
            if (outputData[i] > maxScore) {
                maxScore = outputData[i]
                maxIndex = i
            }
        }

        Log.d("AngleNet", """
            Angle calculation:
            - Scores: ${outputData.joinToString()}
            - Max index: $maxIndex
            - Max score: $maxScore
        """.trimIndent())

        return Angle(maxIndex, maxScore)
    }

    fun getAngles(partImgs: List<Mat>, doAngle: Boolean, mostAngle: Boolean): List<Angle> {
        val angles = mutableListOf<Angle>()
        if (doAngle) {
            for (img in partImgs) {
                // The measured milliseconds cover both the resize and the inference for this crop.
                val startTime = System.currentTimeMillis()
                val angleImg = OcrUtils.resizeMat(img, inputWidth, inputHeight)
                val angle = getAngle(angleImg)
                val endTime = System.currentTimeMillis()
                val time = (endTime - startTime).toDouble()
                angle.time = time
                angles.add(angle)
            }
        } else {
            // When orientation detection is off, each crop gets index -1 and score 0 with no time
            // set, which keeps the list aligned with partImgs.
            val emptyAngles = List(partImgs.size) { Angle(-1, 0.0f) }
            angles.addAll(emptyAngles)
        }

        if (doAngle && mostAngle) {
            // A vote on the indices: for indices 1, 1, 0, 1, 0, the sum is 3 and half of 5 is 2.5,
            // so every angle is set to 1. A sum below half sets them all to 0.
            val sum = angles.sumOf { it.index }
            val halfPercent = angles.size / 2.0
            val mostAngleIndex = if (sum < halfPercent) 0 else 1

            for (angle in angles) {
                angle.index = mostAngleIndex
            }
        }
        return angles
    }
}
