/*
 * Provides the vector-search configuration and the remote model addresses for the file-name text
 * model and the image model. loadVectorConfig serves the configuration from a Java-serialized,
 * Base64 copy in SharedPreferences, or fetches it over HTTP and stores it when the fetch succeeds;
 * a failed fetch returns an empty configure that is not stored. The address loaders reuse one
 * in-memory VectorRemoteInterface per model type while it reports itself available. Otherwise they
 * request a new address for the configured model name and write it into that same instance. Every
 * network path runs under @Synchronized on this object, so concurrent callers make one request at
 * a time.
 */
package com.syteza.filemanager.search.config

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.lcpsdklsf4_2_x.Token
import com.syteza.filemanager.utils.AppLogger
import com.syteza.net.OkHttpFacade

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

import org.json.JSONObject

object VectorConfigHelper {
    const val TAG = "search VectorConfigHelper"
    private const val VEC_CONFIG = "vector_config"
    private const val KEY_VEC_CFG_OBJ = "key_vector_cfg_obj"

    /**
     * Lives for the life of the process and is mutated in place by fetchVectorRemoteInterface, so
     * callers that kept a reference see the updated addresses.
     */
    private var textVectorRemoteInterface = VectorRemoteInterface()
    private var imageVectorRemoteInterface = VectorRemoteInterface()

    @Synchronized
    fun loadVectorConfig(forceRefresh: Boolean = false): VectorConfigure {
        // 如果forceRefresh为true则强制去网上刷新
        return if (forceRefresh) {
            fetchVectorConfig()
        } else {
            // When nothing is stored, or the stored value does not deserialize to a
            // VectorConfigure, the network is used.
            getVectorConfig() ?: fetchVectorConfig()
        }
    }

    @Synchronized
    fun fetchVectorConfig(): VectorConfigure {
        // Any failure inside this block ends in the fallback branch below: a network error,
        // malformed JSON, or a result that is not true (thrown as an IOException).
        val result = runCatching {
            val response: String =
                OkHttpFacade.get<String>("https://api.filemanager.example/superfileapi/v1/vectorSearch/getConfig")
                    .executeWithStrResponse()
            LogUtil.d(TAG, "response $response ${Thread.currentThread()}")
            val resJsonObj = JSONObject(response)
            val vectorConfigure = VectorConfigure()
            if (resJsonObj.optBoolean("result", false).not()) {
                throw IOException("$resJsonObj")
            }
            // A reply with result true but no data object still counts as success, so the default
            // VectorConfigure is returned and persisted.
            val dataJsonObj = resJsonObj.optJSONObject("data")
            if (dataJsonObj != null) {
                val imageJsonObj = dataJsonObj.optJSONObject("image")
                if (imageJsonObj != null) {
                    vectorConfigure.imageVectorConfigure.apply {
                        modelName = imageJsonObj.optString("modelName")
                        batchSize = imageJsonObj.optInt("batchSize")
                        queryMaxLength = imageJsonObj.optInt("queryMaxLength")
                        thumbnailSize = imageJsonObj.optInt("thumbnailSize")
                        vectorDim = imageJsonObj.optInt("vectorDim")
                        // Missing keys fall back to 0.0 for scoreThresh, 0 for the int fields and
                        // an empty string for modelName.
                        scoreThresh = imageJsonObj.optDouble("scoreThresh", 0.0)
                    }
                }
                // Text-model settings come from the fileName key and carry maxLength instead of
                // queryMaxLength and thumbnailSize.
                val textJsonObj = dataJsonObj.optJSONObject("fileName")
                if (textJsonObj != null) {
                    vectorConfigure.textVectorConfigure.apply {
                        modelName = textJsonObj.optString("modelName")
                        batchSize = textJsonObj.optInt("batchSize")
                        maxLength = textJsonObj.optInt("maxLength")
                        vectorDim = textJsonObj.optInt("vectorDim")
                        scoreThresh = textJsonObj.optDouble("scoreThresh", 0.0)
                    }
                }
                LogUtil.d(
                    TAG,
                    "fetchVectorConfig. Gained freshing VectorConfig:${vectorConfigure}",
                    true
                )
                // cached is cleared only when a data object was present; otherwise it keeps
                // VectorConfigure's default.
                vectorConfigure.cached = false
            }
            vectorConfigure
        }
        val exception = result.exceptionOrNull()
        return if (exception == null) {
            val vectorConfigure = result.getOrThrow()
            // Only successful fetches are written to preferences, so the next non-forced load
            // reads this copy.
            putVectorConfig(vectorConfigure)
            vectorConfigure
        } else {
            AppLogger.e(
                TAG, "request fetchVectorConfig. exception:${exception.message}",
                exception
            )
            // The fallback is an empty configure marked cached and never stored, so a later
            // non-forced load with nothing stored tries the network again.
            VectorConfigure().apply { cached = true }
        }
    }

    private fun putVectorConfig(vectorConfigure: VectorConfigure) {
        val context = ContextUtil.getContext()
        putSerializable(context, KEY_VEC_CFG_OBJ, vectorConfigure)
    }

    /**
     * Returns the stored object only if it is a VectorConfigure, and marks it cached. Any other
     * object, or a read failure, yields null and sends loadVectorConfig to the network.
     */
    private fun getVectorConfig(): VectorConfigure? {
        val context = ContextUtil.getContext()
        val local = getSerializable(context, KEY_VEC_CFG_OBJ)
        LogUtil.i(TAG, "local VectorConfig:${local}")
        return if (local is VectorConfigure) {
            local.apply { cached = true }
        } else {
            null
        }
    }

    /**
     * Not synchronized itself, but each loader it calls is. The text address is loaded before the
     * image one, and the second can reuse the configuration that the first stored.
     */
    fun loadVectorRemoteInterface() {
        loadTextVectorRemoteInterface()
        loadImageVectorRemoteInterface()
    }

    @Synchronized
    fun loadTextVectorRemoteInterface(vectorConfigure: VectorConfigure? = null): VectorRemoteInterface {
        // Reused without a request while isAvailable() holds; a supplied configure is consulted
        // only when a new address is needed.
        if (textVectorRemoteInterface.isAvailable()) return textVectorRemoteInterface
        val configure = vectorConfigure ?: loadVectorConfig()
        val modelName = configure.textVectorConfigure.modelName
        // Type 1 requests the text-model address; the image loader uses type 2.
        return fetchVectorRemoteInterface(textVectorRemoteInterface, 1, modelName)
    }

    @Synchronized
    fun loadImageVectorRemoteInterface(vectorConfigure: VectorConfigure? = null): VectorRemoteInterface {
        if (imageVectorRemoteInterface.isAvailable()) return imageVectorRemoteInterface
        val configure = vectorConfigure ?: loadVectorConfig()
        val modelName = configure.imageVectorConfigure.modelName
        return fetchVectorRemoteInterface(imageVectorRemoteInterface, 2, modelName)
    }

    @Synchronized
    private fun fetchVectorRemoteInterface(
        vectorRemoteInterface: VectorRemoteInterface,
        type: Int,
        modelName: String
    ): VectorRemoteInterface {
        // The request carries a token header plus the type and modelName parameters. A reply whose
        // result is not true becomes an IOException and goes to the fallback below.
        val result = runCatching {
            val response: String =
                OkHttpFacade.get<String>("https://api.filemanager.example/superfileapi/v1/vectorSearch/getAddr")
                    .headers(
                        "X-Lesync-Token",
                        Token.getToken("contact.cloud.example")
                    )
                    .params("type", type)
                    .params("modelName", modelName)
                    .executeWithStrResponse()
            LogUtil.d(
                TAG,
                "response $response ${Thread.currentThread()}"
            )
            val resJsonObj = JSONObject(response)
            if (resJsonObj.optBoolean("result", false).not()) {
                throw IOException("$resJsonObj")
            }
            val dataJsonObj = resJsonObj.optJSONObject("data")
            // Overwrites the passed instance in place and stamps updateTime with the wall-clock
            // time of this fetch; a reply without data leaves the instance untouched.
            if (dataJsonObj != null) {
                vectorRemoteInterface.apply {
                    query = dataJsonObj.optString("query")
                    batch = dataJsonObj.optString("batch")
                    ttls = dataJsonObj.optInt("ttls")
                    updateTime = System.currentTimeMillis()
                }
            }
            LogUtil.i(
                TAG,
                "fetchVectorRemoteInterface. Gained freshing VectorRemoteInterface:${vectorRemoteInterface}"
            )
            vectorRemoteInterface
        }
        val exception = result.exceptionOrNull()
        return if (exception == null) {
            result.getOrThrow()
        } else {
            AppLogger.e(
                TAG,
                "request fetchVectorRemoteInterface. exception:${exception.message}",
                exception
            )
            // On failure the same instance is returned unchanged, so the caller keeps whatever
            // addresses it held before.
            vectorRemoteInterface
        }
    }

    /**
     * Reverses putSerializable: it reads the Base64 string from the VEC_CONFIG preferences,
     * decodes it and reads it with ObjectInputStream. A missing or empty value, or any exception
     * while decoding or deserializing, returns null.
     */
    private fun getSerializable(context: Context, key: String): Any? {
        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences(VEC_CONFIG, Context.MODE_PRIVATE)
        try {
            val wordBase64 = sharedPreferences.getString(key, "")
            // 将base64格式字符串还原成byte数组
            if (wordBase64 == null || wordBase64 == "") {
                return null
            }
            val objBytes =
                Base64.decode(wordBase64.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
            val bais = ByteArrayInputStream(objBytes)
            val ois = ObjectInputStream(bais)
            // 将byte数组转换成对象
            val obj: Any = ois.readObject()
            bais.close()
            ois.close()
            return obj
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private fun putSerializable(context: Context, key: String, obj: Any?) {
        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences(VEC_CONFIG, Context.MODE_PRIVATE)
        // Serializes with ObjectOutputStream and Base64-encodes with DEFAULT flags, the same flags
        // getSerializable decodes with. An IOException returns without touching the stored value.
        val objectStr = try {
            val baos = ByteArrayOutputStream()
            val oos = ObjectOutputStream(baos)
            oos.writeObject(obj)
            // 将byte数组用base64进行编码
            val objectBytes = baos.toByteArray()
            val encode = Base64.encode(objectBytes, Base64.DEFAULT)
            val decodeToString = String(encode, Charsets.UTF_8)
            baos.close()
            oos.close()
            decodeToString
        } catch (e: IOException) {
            e.printStackTrace()
            return
        }
        val editor = sharedPreferences.edit()
        editor.putString(key, objectStr)
        // apply() writes to disk asynchronously, but the in-memory preferences already hold the
        // new value for the next getSerializable.
        editor.apply()
    }
}
