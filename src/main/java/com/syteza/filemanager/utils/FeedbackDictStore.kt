/*
 * Keeps the feedback dictionary list in the default SharedPreferences under "feedback_dict". The
 * list is Java-serialized, Base64-encoded and stored as text. saveFeedbackDict and
 * loadFeedbackDict are the public pair; both take the context from ContextUtil and go through the
 * private read and write helpers. Failures are logged and swallowed on both sides, so a missing or
 * unreadable entry reads back as null.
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
import java.util.ArrayList

class FeedbackDictStore {

    companion object {

        private fun readSerializable(context: Context, key: String): Any? {
            val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
            try {
                val base64Object = sharedPref.getString(key, "")
                // An unset key reads back as the empty default, and isEmpty also covers null, so
                // both give null.
                if (TextUtils.isEmpty(base64Object)) {
                    return null
                }
                val bytes = Base64.decode(base64Object!!.toByteArray(), Base64.DEFAULT)
                val bis = ByteArrayInputStream(bytes)
                val ois = ObjectInputStream(bis)
                // readObject rebuilds whatever class the stream names; a corrupt string or a class
                // that cannot be found throws and is caught below as null.
                val obj: Any = ois.readObject()
                bis.close()
                ois.close()
                return obj
            } catch (e: Exception) {
                AppLogger.error("SettingUtils", "getSerializable " + e.message)
                return null
            }
        }

        /**
         * If obj cannot be serialized, ObjectOutputStream throws an IOException, the method
         * returns early, and the previously stored value stays in place.
         */
        private fun writeSerializable(context: Context, key: String, obj: Any?) {
            val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
            val bos = ByteArrayOutputStream()
            var string: String
            try {
                val oos = ObjectOutputStream(bos)
                oos.writeObject(obj)
                val bytes = Base64.encode(bos.toByteArray(), Base64.DEFAULT)
                // Base64 output is plain ASCII, so the default charset turns it into the stored
                // text unchanged.
                string = String(bytes)
                bos.close()
                oos.close()
            } catch (e: IOException) {
                e.printStackTrace()
                return
            }

            val preferencesEditor = sharedPref.edit()
            preferencesEditor.putString(key, string)
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            preferencesEditor.apply()
        }

        /**
         * The runtime list and every FeedBackDict in it must be Serializable, or nothing is saved.
         */
        fun saveFeedbackDict(feedBackDictList: List<FeedbackUtil.FeedBackDict>) {
            val context = ContextUtil.getContext()
            writeSerializable(context, "feedback_dict", feedBackDictList)
        }

        fun loadFeedbackDict(): List<FeedbackUtil.FeedBackDict>? {
            var result: List<FeedbackUtil.FeedBackDict>? = null
            try {
                val context = ContextUtil.getContext()
                val value = readSerializable(context, "feedback_dict")
                // Only an ArrayList is accepted: a list stored as any other List class reads back
                // as null. The cast is unchecked, so element types are not verified here.
                result = if (value is ArrayList<*>) {
                    value as List<FeedbackUtil.FeedBackDict>?
                } else {
                    null
                }
            } catch (ex: Exception) {
                AppLogger.error("SharePref", ex.stackTraceToString())
            }
            return result
        }
    }
}
