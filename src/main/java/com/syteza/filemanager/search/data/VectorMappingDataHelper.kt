/*
 * Persists vector-to-file mapping lists in a private SharedPreferences file, one entry per key, by
 * Java-serializing each SynchronizedVector and storing it as a Base64 string. Saving goes through
 * putSerializable, and loading goes through getSerializable and then casts the result. Any read or
 * decode failure comes back as null rather than as an exception.
 */
package com.syteza.filemanager.search.data

import android.content.Context
import android.util.Base64
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.search.database.entities.VectorFileMappingStruct
import com.syteza.filemanager.search.model.SynchronizedVector
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

object VectorMappingDataHelper {

    /**
     * Name of the preferences file that holds the entries for all three keys below.
     */
    private const val VEC_MAPPING = "vector_mapping"

    const val KEY_FILENAME_VEC_MAPPING_OBJ = "key_filename_vector_mapping_obj"
    const val KEY_IMAGE_VEC_MAPPING_OBJ = "key_image_vector_mapping_obj"
    const val KEY_OCR_VEC_MAPPING_OBJ = "key_ocr_vector_mapping_obj"


    const val TAG = "search VectorMappingHelper"

    @Synchronized
    fun loadVectorMappingData(key: String): SynchronizedVector<VectorFileMappingStruct>? {
        // A missing key, an unreadable entry or a stored object that is not a SynchronizedVector
        // all end here with null.
        val vectorMappingModel = getVectorMapping(key) ?: return null

        LogUtil.i(TAG,"local key:$key loadVectorMappingData:${vectorMappingModel.map { vfms -> (vfms as VectorFileMappingStruct).filePath }}")
        return vectorMappingModel as SynchronizedVector<VectorFileMappingStruct>
    }

    private fun getVectorMapping(key: String): SynchronizedVector<*>? {
        LogUtil.i(TAG, "local getVectorMapping key:$key")
        var obj = getSerializable(ContextUtil.getContext(), key)
        return  obj as? SynchronizedVector<*>
    }

    fun saveVectorMapping(key: String, vectorMappingModel: SynchronizedVector<VectorFileMappingStruct>?) {
        LogUtil.i(TAG,"local saveVectorMapping key:$key")
        putSerializable(ContextUtil.getContext(), key, vectorMappingModel)
    }

    private fun getSerializable(context: Context, key: String): Any? {
        val preferences = context.getSharedPreferences(VEC_MAPPING, 0)

        val strWord: String?
        val baso1: ByteArrayInputStream
        val ois: ObjectInputStream
        try {
            // The empty default makes an absent key fall through to the null return below.
            strWord = preferences.getString(key, "")
            if (!strWord.isNullOrEmpty()) {
                baso1 = ByteArrayInputStream(
                    Base64.decode(
                        strWord.toByteArray(),
                        Base64.DEFAULT
                    )
                )
                ois = ObjectInputStream(baso1)
                // Saving null serializes a null reference, so a later read returns null just as if
                // nothing were stored.
                val obj = ois.readObject()
                baso1.close()
                ois.close()

                return obj
            }
            return null
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            LogUtil.e(TAG,"getSerializable error:"+e.stackTraceToString())
            return null
        }
    }

    private fun putSerializable(context: Context, key: String, obj: Any?) {
        val preferences = context.getSharedPreferences(VEC_MAPPING, 0)

        val objectStr: String
        try {
            val baos = ByteArrayOutputStream()
            val oos = ObjectOutputStream(baos)

            oos.writeObject(obj)
            // Base64.DEFAULT wraps the output with line breaks, and getSerializable decodes with
            // the same flag, which accepts them.
            objectStr = String(Base64.encode(baos.toByteArray(), Base64.DEFAULT))
            baos.close()
            oos.close()
        } catch (e: IOException) {
            e.printStackTrace()
            return
        }

        val editor = preferences.edit()
        editor.putString(key, objectStr)
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply()
    }


}
