/*
 * Stores a list of feedback dictionaries in the default shared preferences by Java-serializing it,
 * Base64-encoding the bytes and saving that text under one key, then reads it back by reversing
 * those steps. The public pair takes the context from ContextUtil and delegates to the private
 * Context extensions. Read failures are logged and yield null rather than throwing.
 */
package com.syteza.filemanager.utils

import android.content.Context
import android.text.TextUtils
import android.util.Base64
import androidx.preference.PreferenceManager
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class SharedPref {
    companion object {
        const val FEEDBACK_DICT = "feedback_dict"

        /**
         * If any element isn't serializable, writeObject throws an IOException, putSerializable
         * returns early and the earlier stored value stays.
         */
        fun cacheFeedbackDict( feedBackDictList: List<FeedbackUtil.FeedBackDict>){
            val context = ContextUtil.getContext()
            context.putSerializable(FEEDBACK_DICT, feedBackDictList)
        }
        fun getFeedbackDict(): List<FeedbackUtil.FeedBackDict>? {
            try {
                val context = ContextUtil.getContext()
                val obj = context.getSerializable(FEEDBACK_DICT)

                // Only an ArrayList passes; any other stored type falls through to null, and the
                // unchecked cast does not verify element types.
                if (obj is ArrayList<*>) {
                    return obj as List<FeedbackUtil.FeedBackDict>
                }
            }catch (e:Exception){
                AppLogger.e("SharePref",e.stackTraceToString())
            }
            return null
        }

        private fun Context.getSerializable(key: String): Any? {
            val preferences = PreferenceManager.getDefaultSharedPreferences(this)
            try {
                val wordBase64 = preferences.getString(key, "")
                // A missing key defaults to the empty string, so a value never written returns
                // null before any decoding.
                if (TextUtils.isEmpty(wordBase64)) {
                    return null
                }
                // Decoding and deserializing sit inside the try, so corrupt Base64 or stream data
                // is logged and null returned.
                val objBytes = Base64.decode(wordBase64!!.toByteArray(), Base64.DEFAULT)
                val bais = ByteArrayInputStream(objBytes)
                val ois = ObjectInputStream(bais)
                val any = ois.readObject()
                bais.close()
                ois.close()
                return any
            } catch (e: Exception) {
                AppLogger.e("SettingUtils","getSerializable "+ e.message)
            }
            return null
        }

        private fun Context.putSerializable(key: String, obj: Any?) {
            val preferences = PreferenceManager.getDefaultSharedPreferences(this)
            val baos = ByteArrayOutputStream()
            var oos: ObjectOutputStream? = null
            val objectStr: String
            try {
                oos = ObjectOutputStream(baos)
                oos.writeObject(obj)
                val bs = Base64.encode(baos.toByteArray(), Base64.DEFAULT)
                objectStr = String(bs)
                baos.close()
                oos.close()
            } catch (e: IOException) {
                e.printStackTrace()
                return
            }

            val editor = preferences.edit()
            editor.putString(key, objectStr)
            // apply makes the value visible to later in-process reads at once but writes it to
            // disk asynchronously.
            editor.apply()
        }
    }
}
