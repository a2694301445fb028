/*
 * Finds text regions in an image with an ONNX Runtime segmentation model and returns them as
 * four-point TextBox outlines in source-image coordinates. setThreadNumbers fills the shared
 * SessionOptions, and initModel builds the session from them and records the input and output
 * names, so both must run before getTextBoxes. getTextBoxes resizes and normalizes the image, runs
 * the model and flattens its output through getOutputData into a per-pixel probability map. It
 * then binarizes and dilates that map and hands both maps to findRsBoxes, which turns contours
 * into scored, expanded and rescaled boxes. The OpenCV mats and ONNX tensors that getTextBoxes
 * creates are released before it returns.
 */
package com.calrator.ocrlibrary

import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtException
import ai.onnxruntime.OrtSession
import ai.onnxruntime.TensorInfo

import android.content.res.AssetManager
import android.util.Log

import java.nio.FloatBuffer

import kotlin.math.min

import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.MatOfPoint
import org.opencv.core.MatOfPoint2f
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc

class DbNet {
    /**
     * Null until initModel succeeds; getTextBoxes dereferences it with !!, so calling that first
     * throws a NullPointerException.
     */
    private var ortSession: OrtSession? = null
    /**
     * Holds the last value given to setThreadNumbers; after it is copied into sessionOptions it is
     * only used for logging.
     */
    private var threadNum = 0
    /**
     * The process-wide ONNX Runtime environment, used both to create the session and to build each
     * input tensor.
     */
    private val ortEnvironment: OrtEnvironment = OrtEnvironment.getEnvironment()

    // 配置ONNX运行时
    private val sessionOptions = OrtSession.SessionOptions()

    /**
     * Filled from the session by initModel; getTextBoxes passes its one input tensor under
     * inputNames[0], so at least one name must be present.
     */
    private val inputNames = ArrayList<String>()
    private val outputNames = ArrayList<String>()

    // DB Net预处理参数
    private val meanValues = floatArrayOf(123.675f, 116.28f, 103.53f)
    /**
     * The divisors are stored as reciprocals, one per channel, beside the matching means, and both
     * arrays are passed unchanged to OcrUtils.normalize.
     */
    private val normValues = floatArrayOf(1.0f / 58.395f, 1.0f / 57.12f, 1.0f / 57.375f)

    /**
     * Loads the model bytes from the app assets through OcrUtils, creates the session with the
     * current sessionOptions and records the input and output names. Any failure is logged and
     * rethrown; if session creation itself fails, ortSession stays null.
     */
    fun initModel(mgr: AssetManager, modelName: String) {
        try {
            Log.d("DbNet", "Initializing model: $modelName")
            val modelBuffer = OcrUtils.loadModelBuffer(mgr, modelName)
            Log.d("DbNet", """
            Model data details:
            - Remaining bytes: ${modelBuffer.remaining()}
            - Position: ${modelBuffer.position()}
            - Limit: ${modelBuffer.limit()}
            - Capacity: ${modelBuffer.capacity()}
        """.trimIndent())

            // The options are read when the session is created here, so the thread and
            // optimization settings from setThreadNumbers only apply if it ran before this.
            ortSession = ortEnvironment.createSession(modelBuffer, sessionOptions)
            inputNames.addAll(ortSession!!.getInputNames())
            outputNames.addAll(ortSession!!.getOutputNames())

            // 记录模型输入输出详细信息
            val inputInfo = ortSession!!.getInputInfo().map {
                "${it.key}: ${it.value.info}"
            }
            // The metadata gathered here is only logged.
            val outputInfo = ortSession!!.getOutputInfo().map {
                "${it.key}: ${it.value.info}"
            }

            Log.d("DbNet", """
            Model initialized successfully:
            - Input names: ${inputNames.joinToString()}
            - Input info: ${inputInfo.joinToString()}
            - Output names: ${outputNames.joinToString()}
            - Output info: ${outputInfo.joinToString()}
        """.trimIndent())
        } catch (e: Exception) {
            Log.e("DbNet", "Error initializing model: ${e.message}")
            e.printStackTrace()
            throw e
        }
    }

    /**
     * Writes the thread count into both the intra-op and inter-op settings, enables extended graph
     * optimization and turns off the CPU arena allocator on the shared sessionOptions. These
     * settings only reach a session that initModel creates afterwards. Errors are logged and
     * rethrown.
     */
    fun setThreadNumbers(numThreads: Int) {
        try {
            threadNum = numThreads
            Log.d("DbNet", "Setting thread numbers to: $threadNum")

            // 设置ONNX运行时的线程数
            sessionOptions.setIntraOpNumThreads(threadNum)
            sessionOptions.setInterOpNumThreads(threadNum)

            // 启用扩展优化
            sessionOptions.setOptimizationLevel(OrtSession.SessionOptions.OptLevel.EXTENDED_OPT)

            // 设置内存模式
            sessionOptions.setCPUArenaAllocator(false)

            Log.d("DbNet", """
            Session options configured:
            - Intra op threads: $threadNum
            - Inter op threads: $threadNum
            - Optimization level: EXTENDED_OPT
        """.trimIndent())
        } catch (e: Exception) {
            Log.e("DbNet", "Error setting thread numbers: ${e.message}")
            e.printStackTrace()
            throw e
        }
    }

    /**
     * Turns the dilated binary mask into text boxes: contours are traced in dilateMat, but each
     * box is scored against the raw probabilities in predMat. A contour is kept only if it has
     * more than two points, its minimum-area rectangle has a long side of at least 3 and its score
     * reaches boxScoreThresh. After unclipping by unClipRatio it must also not be under 1.001 on
     * both sides, and its long side must be at least 5. Any error yields an empty list instead of
     * an exception.
     */
    private fun findRsBoxes(
        predMat: Mat,
        dilateMat: Mat,
        scaleParam: ScaleParam,
        boxScoreThresh: Float,
        unClipRatio: Float
    ): List<TextBox> {
        Log.d("DbNet", """
        findRsBoxes input:
        - predMat size: ${predMat.size()}
        - dilateMat size: ${dilateMat.size()}
        - scale: ${scaleParam.scaleWidth}, ${scaleParam.scaleHeight}
        - boxScoreThresh: $boxScoreThresh
        - unClipRatio: $unClipRatio
    """.trimIndent())

        val contours = ArrayList<MatOfPoint>()
        val hierarchy = Mat()
        try {
            // RETR_LIST returns every outer and inner contour without nesting, and
            // CHAIN_APPROX_SIMPLE keeps only the end points of straight segments, so a rectangular
            // blob gives few points.
            Imgproc.findContours(
                dilateMat,
                contours,
                hierarchy,
                Imgproc.RETR_LIST,
                Imgproc.CHAIN_APPROX_SIMPLE
            )

            Log.d("DbNet", "Found ${contours.size} contours")
            // Only the first 1000 contours are examined; any beyond that are dropped.
            val numContours = min(contours.size, 1000)
            val rsBoxes = ArrayList<TextBox>()

            for (i in 0 until numContours) {
                // A MatOfPoint stores one point per row, so its height is the point count; two or
                // fewer points enclose no area.
                val contour = contours[i]

                // 检查轮廓高度
                if (contour.size().height <= 2) {
                    Log.d("DbNet", "Contour $i skipped: height <= 2 (${contour.size().height})")
                    continue
                }

                // minAreaRect needs float points, so the contour is copied into a MatOfPoint2f;
                // the result is the tightest rectangle at any rotation.
                val minAreaRect = Imgproc.minAreaRect(MatOfPoint2f(*contour.toArray()))
                val longSide = maxOf(minAreaRect.size.width, minAreaRect.size.height)

                Log.d("DbNet", """
                Contour $i:
                - size: ${minAreaRect.size}
                - long side: $longSide
                - angle: ${minAreaRect.angle}
            """.trimIndent())

                // 获取边界框点
                val boxPoints = OcrUtils.getBoxPoints(minAreaRect)

                // 检查长边
                if (longSide < 3) {
                    Log.d("DbNet", "Contour $i skipped: long side < threshold ($longSide < 3)")
                    continue
                }

                // 计算边界框分数
                val score = OcrUtils.boxScore(boxPoints, predMat)
                Log.d("DbNet", "Contour $i box score: $score")

                // A score exactly equal to boxScoreThresh passes.
                if (score < boxScoreThresh) {
                    Log.d("DbNet", "Contour $i skipped: low score ($score < $boxScoreThresh)")
                    continue
                }

                // 应用unclip
                val expandedRect = OcrUtils.unclip(boxPoints, unClipRatio)
                Log.d("DbNet", "Contour $i unclip size: ${expandedRect.size}")

                // 检查扩展后的尺寸
                if (expandedRect.size.height < 1.001 && expandedRect.size.width < 1.001) {
                    Log.d("DbNet", "Contour $i skipped: too small after unclip")
                    continue
                }

                // Corners of the expanded rectangle, still in the coordinates of the resized
                // image.
                val boxPointsExpanded = OcrUtils.getBoxPoints(expandedRect)

                // 再次检查最小尺寸
                val finalLongSide = maxOf(expandedRect.size.width, expandedRect.size.height)
                // A second size filter on the expanded box: a long side of 4.9 is dropped and 5.0
                // is kept.
                if (finalLongSide < 5) {
                    Log.d("DbNet", "Contour $i skipped: final size too small")
                    continue
                }

                // 转换为原图坐标
                val finalBoxPoints = ArrayList<org.opencv.core.Point>(boxPointsExpanded.size)
                // Points go back to source pixels by dividing by the scale, truncating and
                // clamping inside the image. With scaleWidth 0.5 and srcWidth 1280, x 100.7
                // becomes 201, and x 700 gives 1400, clamped to 1279.
                for (point in boxPointsExpanded) {
                    val x = (point.x / scaleParam.scaleWidth).toInt()
                        .coerceIn(0, scaleParam.srcWidth - 1)
                    val y = (point.y / scaleParam.scaleHeight).toInt()
                        .coerceIn(0, scaleParam.srcHeight - 1)
                    finalBoxPoints.add(org.opencv.core.Point(x.toDouble(), y.toDouble()))
                }

                // Rebuilds the points as this library's integer Point type, which TextBox takes.
                val points = finalBoxPoints.map { point ->
                    com.calrator.ocrlibrary.Point(point.x.toInt(), point.y.toInt())
                }

                rsBoxes.add(TextBox(points, score))

                Log.d("DbNet", """
                Added box from contour $i:
                - score: $score
                - points: ${finalBoxPoints.joinToString { p -> """(${p.x}, ${p.y})""" }}
            """.trimIndent())
            }

            Log.d("DbNet", "Found ${rsBoxes.size} valid boxes")
            // The list is returned in the reverse of the order in which the contours were found.
            rsBoxes.reverse()
            return rsBoxes

        } catch (e: Exception) {
            Log.e("DbNet", "Error in findRsBoxes: ${e.message}")
            e.printStackTrace()
            return emptyList()
        } finally {
            // hierarchy is released whether the loop finishes, returns early or throws.
            hierarchy.release()
        }
    }

    /**
     * Returns the first output tensor as a flat FloatArray in row-major order, sized by the
     * product of its shape; for example, [1, 1, 640, 480] gives 307200. A nested Java array, which
     * ONNX Runtime returns for multi-dimensional float tensors, is walked depth-first and copied
     * in order, while a FloatArray is returned as is. An empty shape or any other value type
     * throws after logging.
     */
    private fun getOutputData(result: OrtSession.Result): FloatArray {
        try {
            val tensorInfo = result[0].info as TensorInfo
            val shape = tensorInfo.shape
            var size = if (shape.isNotEmpty()) {
                (1 until shape.size).fold(shape[0]) { acc, dim -> acc * shape[dim] }.toInt()
            } else {
                throw UnsupportedOperationException("Empty array can't be reduced.")
            }

            Log.d("DbNet", """
            Getting output data:
            - Shape: ${shape.joinToString()}
            - Total elements: $size
        """.trimIndent())

            val outputData = result[0].value
            val probabilityData = if (outputData is Array<*>) {
                Log.d("DbNet", "Output is Array type: ${outputData.javaClass}")
                val flatArray = FloatArray(size)
                var index = 0
                
                try {
                    // Each innermost FloatArray is copied at the running index, so rows land one
                    // after another; an output holding more elements than size throws when a copy
                    // runs past flatArray.
                    fun flattenArray(arr: Any?) {
                        when (arr) {
                            is Array<*> -> {
                                arr.forEach { flattenArray(it) }
                            }
                            is FloatArray -> {
                                arr.copyInto(flatArray, index)
                                index += arr.size
                            }
                            is Float -> {
                                flatArray[index++] = arr
                            }
                            else -> {
                                Log.d("DbNet", "Processing type: ${arr?.javaClass}")
                                // 尝试将单个元素作为数组处理
                                if (arr != null) {
                                    // For an array type not matched above, only element 0 is read
                                    // and flattened; the other elements are not visited.
                                    val element = java.lang.reflect.Array.get(arr, 0)
                                    Log.d("DbNet", "Array value type: ${element?.javaClass}")
                                    flattenArray(element)
                                }
                            }
                        }
                    }

                    flattenArray(outputData)
                    Log.d("DbNet", """
                        Flattened output:
                        - Size: $size
                        - First few values: ${flatArray.take(10).joinToString()}
                        - Value range: ${flatArray.minOrNull() ?: 0.0f} to ${flatArray.maxOrNull() ?: 0.0f}
                    """.trimIndent())
                    // Slots that the walk does not reach stay 0.
                    flatArray
                } catch (e: Exception) {
                    Log.e("DbNet", "Error flattening array: ${e.message}")
                    throw e
                }
            } else if (outputData is FloatArray) {
                Log.d("DbNet", "Output is FloatArray type")
                outputData
            } else {
                Log.e("DbNet", "Unexpected output type: ${outputData?.javaClass}")
                throw IllegalStateException("Unexpected output type: ${outputData?.javaClass}")
            }

            return probabilityData
        } catch (e: Exception) {
            Log.e("DbNet", """
            Error in getOutputData:
            - Message: ${e.message}
            - Stack trace: ${e.stackTraceToString()}
        """.trimIndent())
            throw e
        }
    }

    /**
     * Detects text boxes in src and returns them in src coordinates; initModel must have run
     * first. Dimensions 2 and 3 of the output shape are read as height and width, so the model
     * must produce a map in NCHW layout, and only its first height×width values are used. Errors
     * are logged and rethrown, and the finally block releases every native object created here,
     * including on failure.
     */
    @Throws(OrtException::class)
    fun getTextBoxes(
        src: Mat,
        scaleParam: ScaleParam,
        boxScoreThresh: Float,
        boxThresh: Float,
        unClipRatio: Float
    ): List<TextBox> {
        var resized: Mat? = null
        var predMat: Mat? = null
        var cBufMat: Mat? = null
        var fBufMat: Mat? = null
        var dilateMat: Mat? = null
        var tensor: OnnxTensor? = null
        var result: OrtSession.Result? = null

        try {
            Log.d("DbNet", """
            Input parameters:
            - src size: ${src.size()}
            - dstWidth: ${scaleParam.dstWidth}
            - dstHeight: ${scaleParam.dstHeight}
            - boxScoreThresh: $boxScoreThresh
            - boxThresh: $boxThresh
            - unClipRatio: $unClipRatio
        """.trimIndent())

            // 调整图像大小
            resized = Mat()
            // The image is stretched to dstWidth×dstHeight. The aspect ratio is not kept, and the
            // scale values in scaleParam undo this later.
            Imgproc.resize(src, resized, Size(scaleParam.dstWidth.toDouble(), scaleParam.dstHeight.toDouble()))
            Log.d("DbNet", "Resized image size: ${resized.size()}")

            // 归一化图像
            val inputData = OcrUtils.normalize(resized, meanValues, normValues)

            // 创建输入张量
            val shape = longArrayOf(1, resized.channels().toLong(), 
                resized.rows().toLong(), resized.cols().toLong())
            
            Log.d("DbNet", """
            Creating input tensor:
            - Shape: ${shape.joinToString()}
            - Values size: ${inputData.size}
            - First few values: ${inputData.take(10).joinToString()}
            - Value range: ${inputData.minOrNull()} to ${inputData.maxOrNull()}
        """.trimIndent())

            // 创建ONNX张量
            val floatBuffer = FloatBuffer.wrap(inputData)
            // The tensor wraps inputData, whose length must equal 1×channels×rows×cols from shape,
            // laid out channel by channel in that order.
            tensor = OnnxTensor.createTensor(ortEnvironment, floatBuffer, shape)

            // 运行模型
            Log.d("DbNet", "Running model with input name: ${inputNames[0]}")
            // Only one input is supplied, under the first recorded input name.
            result = ortSession!!.run(mapOf(inputNames[0] to tensor))

            // 获取输出张量信息
            val outputInfo = result[0].info
            val outputValue = result[0].value
            Log.d("DbNet", """
            Model output:
            - Number of outputs: ${result.size()}
            - Output name: ${outputNames[0]}
            - Output info: $outputInfo
            - Output type: ${outputValue?.javaClass}
        """.trimIndent())

            // 获取输出形状
            val shape2 = (outputInfo as TensorInfo).shape
            Log.d("DbNet", "Output shape: ${shape2.joinToString()}")

            // 获取输出数据
            val outputData = getOutputData(result)
            Log.d("DbNet", """
            Output data:
            - Size: ${outputData.size}
            - Shape: ${shape2.joinToString()}
            - First few values: ${outputData.take(10).joinToString()}
            - Value range: ${outputData.minOrNull()} to ${outputData.maxOrNull()}
        """.trimIndent())

            // 从输出形状取高度和宽度
            val outHeight = shape2[2].toInt()
            val outWidth = shape2[3].toInt()
            
            val expectedSize = shape2[2] * shape2[3]

            // Copies the first outHeight×outWidth values; for a [1, 1, 640, 480] output that is
            // the whole map, and with more channels it is only the first.
            val predData = FloatArray(expectedSize.toInt()) { index -> outputData[index] }
            // Probabilities are scaled to bytes, truncated and clamped: 0.6 becomes 153, 1.2
            // clamps to 255 and -0.1 clamps to 0.
            val cBufData = ByteArray(predData.size) { i -> (predData[i] * 255).toInt().coerceIn(0, 255).toByte() }

            Log.d("DbNet", """
            Converted data:
            - PredData range: ${predData.minOrNull()} to ${predData.maxOrNull()}
            - CbufData range: ${cBufData.minOrNull()?.toInt()} to ${cBufData.maxOrNull()?.toInt()}
        """.trimIndent())

            // predMat keeps the float probabilities for box scoring, and cBufMat keeps the byte
            // copy for thresholding.
            predMat = Mat(outHeight, outWidth, CvType.CV_32FC1)
            predMat.put(0, 0, predData)

            cBufMat = Mat(outHeight, outWidth, CvType.CV_8UC1)
            cBufMat.put(0, 0, cBufData)

            val cBufMinMax = Core.minMaxLoc(cBufMat)
            Log.d("DbNet", "CBufMat range: ${cBufMinMax.minVal} to ${cBufMinMax.maxVal}")
            // 阈值处理
            val thresh = 255 * boxThresh
            fBufMat = Mat()
            // THRESH_BINARY sets pixels strictly above thresh to 255 and all others to 0. With
            // boxThresh 0.3 the cutoff is 76.5, so a byte of 77 (about 0.302) is kept and 76 is
            // cleared.
            Imgproc.threshold(cBufMat, fBufMat, thresh.toDouble(), 255.0, Imgproc.THRESH_BINARY)
            val threshMinMax = Core.minMaxLoc(fBufMat)
            Log.d("DbNet", """
            Threshold result:
            - threshold value: $thresh
            - value range: ${threshMinMax.minVal} to ${threshMinMax.maxVal}
            - non-zero count: ${Core.countNonZero(fBufMat)}
        """.trimIndent())

            // 膨胀
            dilateMat = Mat()
            // A 2×2 rectangular kernel grows each foreground region by one pixel along one side of
            // each axis, which closes one-pixel gaps before contours are traced.
            val dilateElement = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, Size(2.0, 2.0))
            Imgproc.dilate(fBufMat, dilateMat, dilateElement)
            val dilateMinMax = Core.minMaxLoc(dilateMat)
            Log.d("DbNet", """
            Dilate result:
            - value range: ${dilateMinMax.minVal} to ${dilateMinMax.maxVal}
            - non-zero count: ${Core.countNonZero(dilateMat)}
        """.trimIndent())

            // predMat and dilateMat are still alive here; they are released in the finally block
            // only after findRsBoxes returns.
            return findRsBoxes(predMat, dilateMat, scaleParam, boxScoreThresh, unClipRatio)

        } catch (e: Exception) {
            Log.e("DbNet", """
            Error in getTextBoxes:
            - Message: ${e.message}
            - Cause: ${e.cause}
            - Stack trace: ${e.stackTraceToString()}
        """.trimIndent())
            throw e
        } finally {
            // Each object is released only if it was created, so a failure part-way through frees
            // just what exists; closing result also frees the output tensors read above.
            resized?.release()
            predMat?.release()
            cBufMat?.release()
            fBufMat?.release()
            dilateMat?.release()
            tensor?.close()
            result?.close()
        }
    }
}
