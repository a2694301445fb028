/*
 * Persists a synchronized vector of mapping entries across restarts. It Java-serializes the
 * vector, Base64-encodes the bytes and stores the text in the private vector_mapping preferences
 * under a caller key. saveVectorMapping and loadVectorMapping are the public pair; both get the
 * context from ContextUtil, and loading holds this object's lock. Failures on either side are
 * logged and end as a skipped write or a null result.
 */
package app.media.geo

import android.content.Context
import android.util.Base64
import androidx.core.content.edit
import errors.ErrorMessageUtil
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.search.database.entities.VectorFileMappingStruct
import com.syteza.filemanager.search.model.SynchronizedVector
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

object VectorMappingHelper {

    private const val TAG = "search VectorMappingHelper"

    /**
     * On an IOException nothing is written, so the earlier value under the key stays in place.
     */
    private fun saveSerialized(context: Context, key: String, obj: Any?) {
        val prefs = context.getSharedPreferences("vector_mapping", Context.MODE_PRIVATE)

        val byteArrayOutputStream = ByteArrayOutputStream()
        val base64String: String



        try {
            // 1. 将对象序列化到字节数组
            val objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
            objectOutputStream.writeObject(obj)

            // 2. 将字节数组进行Base64编码
            val bytes = byteArrayOutputStream.toByteArray()
            // The DEFAULT flags add line breaks to the output; readSerialized decodes with the
            // same flags, so it accepts them.
            base64String = Base64.encode(bytes, Base64.DEFAULT).toString(Charsets.UTF_8)
            byteArrayOutputStream.close()
            objectOutputStream.close()
        }catch (e: IOException){
            e.printStackTrace()
            return
        }

        // 3. 存储Base64编码后的字符串
        prefs.edit {
            // The edit block commits through apply, so the string reaches disk in the background.
            putString(key, base64String)
        }
    }

    private fun readSerialized(context: Context, key: String): Any? {
        val prefs = context.getSharedPreferences("vector_mapping", Context.MODE_PRIVATE)
        try {
            // 1. 读取Base64编码的字符串
            val base64String = prefs.getString(key, "")
            // A missing key and an empty string both read as no stored mapping.
            if (base64String.isNullOrEmpty()) {
                return null
            }

            // 2. 解码Base64字符串到字节数组
            val bytes = Base64.decode(base64String.toByteArray(Charsets.UTF_8), Base64.DEFAULT)

            // 3. 从字节数组反序列化对象
            val byteArrayInputStream = ByteArrayInputStream(bytes)
            val objectInputStream = ObjectInputStream(byteArrayInputStream)
            val obj = objectInputStream.readObject()
            byteArrayInputStream.close()
            objectInputStream.close()
            return obj
        }catch (e:Exception){
            // Bad Base64, a changed class or any other failure is logged and becomes null instead
            // of an exception.
            e.printStackTrace()
            LogUtil.e(TAG, "getSerializable error:${ErrorMessageUtil.getErrorMessage(e)}")
        }
        return null
    }


    fun loadVectorMapping(key: String): SynchronizedVector<VectorFileMappingStruct>? = synchronized(this){
        val loadVectorMappingData = getVectorMapping(key)
        if (loadVectorMappingData != null) {
            LogUtil.i(TAG,"local key:$key loadVectorMappingData:${loadVectorMappingData.map { (it as VectorFileMappingStruct).filePath }}")

            @Suppress("UNCHECKED_CAST")
            return loadVectorMappingData as SynchronizedVector<VectorFileMappingStruct>
        }
        return null
    }


    private fun getVectorMapping(key: String):SynchronizedVector<*>? {
        LogUtil.i(TAG, "local getVectorMapping key:$key")
        val context: Context = ContextUtil.getContext()
        // The safe cast gives null when the stored object is some other type.
        return readSerialized(context, key) as? SynchronizedVector<*>
    }

    fun saveVectorMapping(key: String,data: SynchronizedVector<VectorFileMappingStruct>?){
        LogUtil.i(TAG, "local saveVectorMapping key:$key")
        val context: Context = ContextUtil.getContext()
        saveSerialized(context, key, data)
    }

}
