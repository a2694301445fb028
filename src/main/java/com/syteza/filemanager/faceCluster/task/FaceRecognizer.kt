/*
 * Turns detected faces in OpenCV images into feature vectors and compares pairs of those vectors
 * against fixed thresholds, through one shared recognizer instance. Every public call first runs
 * ensureModelLoaded. That method copies the ONNX model from app assets into internal storage when
 * it is absent, then builds an OpenCV FaceRecognizerSF from that file, once per instance.
 * getFaceFeature aligns and crops a face, extracts its feature and scores its quality. The match
 * methods score two features by cosine and L2 distance and accept only when both pass the
 * thresholds of one RecognizeType.
 */
package com.syteza.filemanager.faceCluster.task

import android.content.Context
import androidx.annotation.Keep
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.serialization.Serializable
import org.opencv.core.Mat
import org.opencv.objdetect.FaceRecognizerSF

class FaceRecognizer {

    /**
     * Each type pairs a minimum cosine score with a maximum L2 distance, and a pair of features
     * matches only when both limits hold. For cos 0.45 and L2 1.05, SAME_PERSON fails (0.45 <
     * 0.5), while SIMILAR_PERSON (L2 ≤ 1.128), CLUSTER_PERSON (L2 ≤ 1.054) and EASY all pass.
     */
    enum class RecognizeType {
        SAME_PERSON,
        SIMILAR_PERSON,
        CLUSTER_PERSON,
        EASY;

        /**
         * 余弦相似度阈值
         */
        val cosineSimilarThreshold:Double get() = when(this){
            SAME_PERSON -> sameCosineThreshold
            SIMILAR_PERSON -> similarCosineThreshold
            EASY -> easyCosineThreshold
            CLUSTER_PERSON -> clusterCosineThreshold
        }
        /**
         * l2norm相似度阈值
         */
        val l2normSimilarThreshold:Double get() = when(this){
            SAME_PERSON -> sameL2Threshold
            SIMILAR_PERSON -> similarL2Threshold
            // EASY has its own cosine threshold of 0.383 but shares the similar L2 limit of 1.128.
            EASY -> similarL2Threshold
            CLUSTER_PERSON -> clusterL2Threshold
        }
    }

    /**
     * Only createRecognizer assigns this field, so reading it before ensureModelLoaded has run
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var faceRecognizer: FaceRecognizerSF

    private var modelLoaded = false

    /**
     * 提取特征
     */
    @Throws(FaceQuality.ModelCopyToLocalFailedException::class)
    private fun extractFeature(context: Context, image:Mat,face: Mat): FaceAndFeature {
        val alignImg = Mat()
        faceRecognizer.alignCrop(image,face,alignImg)
        val faceFeature = Mat()
        faceRecognizer.feature(alignImg,faceFeature)
        // The feature is cloned because the original Mat is released below; the caller owns the
        // returned clone and must release it.
        val faceFeatureClone = faceFeature.clone()
        // Quality is scored on the aligned crop, so this call must run before alignImg is
        // released.
        val quality = FaceQuality.instance.computeQuality(context = context,image = alignImg)
        faceFeature.release()
        alignImg.release()
        return FaceAndFeature(faceFeatureClone , quality)
    }

    private fun getModelPath(context: Context) = (context.filesDir.absolutePath + "/faceClusterModel/" + modelFileName)

    private fun ensureModelLoaded(context: Context) {
        if (!modelLoaded) {
            // This assignment doubles as the file check: a model file that is already present
            // skips copying but still needs a recognizer built from it.
            modelLoaded = isModelPresent(context)
            if (!modelLoaded) {
                copyModelToLocal(context)
                createRecognizer(context)
                modelLoaded = true
            } else {
                createRecognizer(context)
            }
        }
    }

    /**
     * 生成人脸识别器
     */
    private fun createRecognizer(context: Context){
        // The empty second argument passes no separate configuration file, so the model path alone
        // describes the network.
        faceRecognizer = FaceRecognizerSF.create(getModelPath(context), "");
    }


    /**
     * 模型是否存在
     */
    private fun isModelPresent(context: Context): Boolean {
        val modelPath = getModelPath(context)
        val localModel = File(modelPath)
        return localModel.exists()
    }

    fun copyModelToLocal(context: Context){
        // 将人脸识别模型拷贝到本地
        val saveFile = context.filesDir.absolutePath + "/faceClusterModel"
        if (!File(saveFile).exists()) {
            File(saveFile).mkdir()
        }
        val assetManager = context.assets
        val localModel = File(saveFile,modelFileName)
        // An existing file is never copied again, so a model already in place is reused as it is.
        if (!localModel.exists()) {
            try {
                val input = assetManager.open(modelFileName)
                val output = FileOutputStream(localModel)
                val buffer = ByteArray(1024)
                var read: Int
                while (input.read(buffer).also { read = it } != -1) {
                    output.write(buffer, 0, read)
                }
                input.close()
                output.close()
            } catch (e: IOException) {
                LogUtil.e("FaceRecognizer", "Failed to copy model to local: $e")
                // A failed copy removes the partial file so the next isModelPresent check does not
                // accept it, and the exception then goes to the caller.
                localModel.delete()
                throw ModelCopyToLocalFailedException()
            }
        }
    }

    /**
     * 根据人脸图片生成人脸特征
     */
    @Throws(FaceQuality.ModelCopyToLocalFailedException::class)
    fun getFaceFeature(context: Context,image:Mat, face: Mat):FaceAndFeature{
        // The first call may copy the model and throw ModelCopyToLocalFailedException before any
        // feature is computed.
        ensureModelLoaded(context)
        return extractFeature(context,image, face)
    }

    /**
     * 人脸识别
     * @param feature 待识别人脸特征
     * @param defaultFeature 默认人脸特征
     */
    fun matchSamePerson(context: Context, feature: Mat, defaultFeature: Mat):FaceMatchResult{
        ensureModelLoaded(context)
        // Argument 0 asks OpenCV for cosine similarity, where higher means more alike; argument 1
        // on the next line asks for L2 distance, where lower means more alike.
        val cosScore = faceRecognizer.match(defaultFeature, feature, 0)
        val l2Score = faceRecognizer.match(defaultFeature, feature, 1)
        // Both limits must hold: cos 0.52 with L2 0.98 gives true, and cos 0.52 with L2 1.02 gives
        // false.
        val recognizeResult = (cosScore >= RecognizeType.SAME_PERSON.cosineSimilarThreshold)
                && (l2Score <= RecognizeType.SAME_PERSON.l2normSimilarThreshold)
        if (recognizeResult) {
            LogUtil.d("FaceRecognizer", "recognizeFace: cos:$cosScore l2:$l2Score")
        }
        return FaceMatchResult(recognizeResult, FaceRecognizeMatchValue(cosScore = cosScore, l2Score = l2Score))
    }

    /**
     * 人脸 简单识别
     * @param feature 待识别人脸特征
     * @param defaultFeature 默认人脸特征
     */
    fun matchEasy(context: Context, feature: Mat, defaultFeature: Mat):Boolean{
        ensureModelLoaded(context)
        // Only the boolean leaves this method; the scores appear just in the debug log when the
        // match succeeds.
        val cosScore = faceRecognizer.match(defaultFeature, feature, 0)
        val l2Score = faceRecognizer.match(defaultFeature, feature, 1)
        val recognizeResult = (cosScore >= RecognizeType.EASY.cosineSimilarThreshold)
                && (l2Score <= RecognizeType.EASY.l2normSimilarThreshold)
        if (recognizeResult) {
            LogUtil.d("FaceRecognizer", "recognizeFaceEasy: cos:$cosScore l2:$l2Score")
        }
        return recognizeResult
    }

    /**
     * 人脸 簇识别/
     * @param feature 待识别人脸特征
     * @param defaultFeature 默认人脸特征
     */
    fun matchClusterPerson(context: Context, feature: Mat, defaultFeature: Mat):FaceMatchResult{
        ensureModelLoaded(context)
        val cosScore = faceRecognizer.match(defaultFeature, feature, 0)
        val l2Score = faceRecognizer.match(defaultFeature, feature, 1)
        // The cluster limits sit between the same and similar ones: cos 0.44 with L2 1.06 passes
        // the similar test but fails here, since 1.06 > 1.054.
        val recognizeResult = (cosScore >= RecognizeType.CLUSTER_PERSON.cosineSimilarThreshold)
                && (l2Score <= RecognizeType.CLUSTER_PERSON.l2normSimilarThreshold)
        if (recognizeResult) {
            LogUtil.d("FaceRecognizer", "recognizeSimilarPerson: cos:$cosScore l2:$l2Score")
        }
        return FaceMatchResult(recognizeResult,matchValue = FaceRecognizeMatchValue(cosScore,l2Score))
    }

    /**
     * 人脸 相似识别
     * @param feature 待识别人脸特征
     * @param defaultFeature 默认人脸特征
     */
    fun matchSimilarPerson(context: Context, feature: Mat, defaultFeature: Mat):Boolean{
        ensureModelLoaded(context)
        // 使用SIMILAR_PERSON阈值来判断是否相似
        val cosScore = faceRecognizer.match(defaultFeature, feature, 0)
        val l2Score = faceRecognizer.match(defaultFeature, feature, 1)
        val recognizeSuccess = (cosScore >= RecognizeType.SIMILAR_PERSON.cosineSimilarThreshold)
                && (l2Score <= RecognizeType.SIMILAR_PERSON.l2normSimilarThreshold)
        if (recognizeSuccess) {
            LogUtil.d("FaceRecognizer", "recognizeSimilarPerson: cos:$cosScore l2:$l2Score")
        }
        return recognizeSuccess
    }

    /**
     * Holds the cloned feature Mat together with the quality score of the aligned crop it came
     * from.
     */
    data class FaceAndFeature(val feature:Mat,val quality:Double)

    /**
     * 人脸识别匹配结果
     */
    data class FaceMatchResult(val isSame:Boolean, val matchValue:FaceRecognizeMatchValue) {
        override fun toString(): String = "$isSame, $matchValue"
    }

    @Keep
    @Serializable
    data class FaceRecognizeMatchValue(val cosScore:Double,val l2Score:Double) {
        override fun toString(): String = "cosScore=$cosScore, l2Score=$l2Score"
    }

    /**
     * Thrown by copyModelToLocal when reading the asset or writing the local file fails.
     */
    class ModelCopyToLocalFailedException:Exception()

    companion object {
        private const val modelFileName = "face_recognition_sface_2021dec.onnx"

        /**
         * 识别为同一个人的阈值
         */
        private val sameCosineThreshold = 0.5
        private val sameL2Threshold = 1.0

        /**
         * 识别为相似人的阈值
         */
        private val similarCosineThreshold = 0.438
        private val similarL2Threshold = 1.128

        private val easyCosineThreshold = 0.383

        private val clusterCosineThreshold = 0.431
        private val clusterL2Threshold = 1.054

        /**
         * Kotlin's lazy uses synchronized initialization by default, so all callers share one
         * instance and therefore one loaded recognizer.
         */
        private val instance by lazy{ FaceRecognizer() }

        val instanceHolder get() = instance
    }
}
