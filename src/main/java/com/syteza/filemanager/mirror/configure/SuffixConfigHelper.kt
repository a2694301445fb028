/*
 * Fetches and keeps the client configuration: blacklisted suffixes, document, audio and
 * compressed-file classification, file index report parameters, Android data paths, a report
 * switch and a thumbnail count. An in-memory cachedConfig is backed by a Java-serialized,
 * Base64-encoded SharedPreferences entry, which getCachedConfig loads on first need. fetchConfig
 * requires a login and builds on the cached instance, so suffix lists are replaced only when their
 * checksum changes. On success the result goes to memory and storage. On any failure a fresh
 * default is returned and cacheConfig is not called. getConfig prefers the cached copy unless
 * forceRefresh is set.
 */
package com.syteza.filemanager.mirror.configure

import android.content.Context
import android.util.Base64
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.utils.AppLogger
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import com.syteza.net.OkHttpFacade
import org.json.JSONObject

object SuffixConfigHelper {

    /**
     * Null until a successful fetch or a load from storage fills it.
     */
    private var cachedConfig: SuffixConfig? = null

    private fun readConfigFromPrefs(context: Context, key: String): Any? {
        val prefs = context.getSharedPreferences("suffix_config", Context.MODE_PRIVATE)

        try {
            // The return inside let exits the function; missing or empty entries fall through to
            // null.
            prefs.getString(key, "")?.let {
                if (it != "") {
                    val bytes = it.toByteArray()
                    val base64Decoded = Base64.decode(bytes, Base64.DEFAULT)

                    val byteArrayInputStream = ByteArrayInputStream(base64Decoded)
                    val objectInputStream = ObjectInputStream(byteArrayInputStream)
                    val `object` = objectInputStream.readObject()

                    byteArrayInputStream.close()
                    objectInputStream.close()

                    return `object`
                }
            }
        } catch (e: Exception) {
            // Any failure, including an unknown class while reading, ends in null.
            e.printStackTrace()
        }

        return null
    }

    // Stores the object Java-serialized and Base64-encoded
    private fun writeConfigToPrefs(context: Context, key: String, value: Any?) {
        val prefs = context.getSharedPreferences("suffix_config", Context.MODE_PRIVATE)

        var objectOutput: ObjectOutputStream? = null
        val byteArrayOutputStream = ByteArrayOutputStream()
        var encodedString = try {
            objectOutput = ObjectOutputStream(byteArrayOutputStream)
            objectOutput.writeObject(value)

            val serializedObj = byteArrayOutputStream.toByteArray()
            val encoded = Base64.encode(serializedObj, Base64.DEFAULT)

            byteArrayOutputStream.close()
            objectOutput.close()

            encoded
        } catch (e: IOException) {
            e.printStackTrace()
            return
        }

        prefs.edit().apply {
            putString(key, String(encodedString))
            // apply writes to disk asynchronously, unlike the commit used by ConnConfigHelper.
            apply()
        }
    }

    @Synchronized
    private fun cacheConfig(config: SuffixConfig) {
        // Memory is updated before storage, both under the object lock.
        cachedConfig = config
        val context = ContextUtil.getContext()
        writeConfigToPrefs(context, "key_suffix_cfg_obj", config)
    }

    @Synchronized
    fun fetchConfig(context: Context): SuffixConfig {
        if (!LsfWrapper.isLoggedIn()) {
            // Not logged in: a default is returned with no network call and no caching.
            return SuffixConfig()
        }

        return runCatching {
            val st = LsfWrapper.getSt(context, "contact.cloud.lps.lenovo.com")

            val headerParam = "LenovoAuth LPSUST=\"$st\""
            val url = "https://api.filemanager.example/omsapi/superfm/v1/clientConfig?pkg=${ContextUtil.getContext().packageName}"

            val request = OkHttpFacade.get<String>(url)
                .headers("Authorization", headerParam)

            request.headers("X-Lenovows-Authorization", headerParam)

            val strResponse = request.executeWithStrResponse()

            // When a cached instance exists it is updated in place, so sections whose checksum has
            // not changed keep their earlier lists.
            val config = getCachedConfig() ?: SuffixConfig()

            LogUtil.d("mirror SuffixConfigHelper", "response $strResponse ${Thread.currentThread()}")

            val responseObj = JSONObject(strResponse)
            val result = responseObj.optBoolean("result", false)
            // A false or missing result flag logs the error code and throws, so getOrElse returns
            // a default.
            if (!result) {
                AppLogger.error("mirror SuffixConfigHelper", "request v1/clientConfig. errcode:" + responseObj.optString("errcode"))
                throw IllegalArgumentException(responseObj.toString())
            } else {
                // getJSONObject throws on a missing data, blackSuffixList, classifySuffixList,
                // doc, fileIndexReport or transferConfig section, and any of these sends the whole
                // fetch to the default; only the Android data paths and reportConfig are optional.
                val dataObj = responseObj.getJSONObject("data")

                val blackSuffixList = dataObj.getJSONObject("blackSuffixList")
                val blackSuffixData = blackSuffixList.getString("data")
                val blackSuffixChecksum = blackSuffixList.getString("checksum")

                // Replaced when no checksum is held yet or it differs; for example, a held "a"
                // against a new "b" replaces the list, while equal values keep it.
                if (config.checksumBlack.isEmpty() || config.checksumBlack != blackSuffixChecksum) {
                    config.setBlackSuffixArray(blackSuffixData, blackSuffixChecksum)
                }

                val classifyObj = dataObj.getJSONObject("classifySuffixList")
                val docMap = HashMap<String, String>()
                val docChecksum = classifyObj.optString("checksum")

                val docDataObj = classifyObj.getJSONObject("data")
                val docSuffixObj = docDataObj.getJSONObject("doc")
                for (key in docSuffixObj.keys()) {
                    val suffixes = docSuffixObj.optString(key)
                    docMap[key] = suffixes
                }

                val audioKeys = docDataObj.optString("audio")
                val compressedLists = docDataObj.optString("compressedFile")

                // All three classification setters share the single checksum from
                // classifySuffixList.
                if (config.checksumClassify.isEmpty() || config.checksumClassify != docChecksum) {
                    config.setDocSuffixMap(docMap, docChecksum)
                    config.setClassifyZipSuffixListMap(compressedLists, docChecksum)
                    config.setClassifyAudioSuffixList(audioKeys, docChecksum)
                }

                val fileIndexObj = dataObj.getJSONObject("fileIndexReport")
                val interval = fileIndexObj.optLong("intervalMsecs")
                val minInterval = fileIndexObj.optLong("minIntervalMsecs")
                val perCount = fileIndexObj.optInt("fileCount")

                // phoneCountLimit defaults to 500; the other three values become 0 when absent.
                val countLimit = fileIndexObj.optInt("phoneCountLimit", 500)

                config.setFileIndexReportParams(interval, minInterval, perCount, countLimit)

                val androidDataOjb = dataObj.optJSONObject("andriodDataPathConfig")
                androidDataOjb?.let {
                    val androidDataPathMap = HashMap<String, String>()
                    val androidData = androidDataOjb.getJSONObject("data")
                    for (key in androidData.keys()) {
                        val suffixes = androidData.optString(key)
                        // Each value is the key joined with its suffix string; for example, key
                        // "x/" with value "y" gives "x/y".
                        androidDataPathMap[key] = "$key$suffixes"
                    }

                    config.setAndroidDataPathMap(androidDataPathMap)
                }

                val reportConfigObj = dataObj.optJSONObject("reportConfig")
                reportConfigObj?.let {
                    // If reportConfig is present without the flag, the setting becomes true; if
                    // reportConfig is absent, the setter is not called.
                    config.setReportEnabaled(reportConfigObj.optBoolean("enable", true))
                }

                val transferConfigObj = dataObj.getJSONObject("transferConfig")
                // Defaults to 1000 when the field is missing.
                config.setPhoneThumbNum(transferConfigObj.optInt("phoneThumbNum", 1000))

                LogUtil.i("mirror SuffixConfigHelper", "fetchSuffixConfig:$config")

                config
            }
        }.onSuccess {
            // Only a successful result replaces the in-memory and stored copies.
            cacheConfig(it)
        }.getOrElse {
            AppLogger.errorWithThrowable("mirror SuffixConfigHelper", "request v1/clientConfig. exception:" +  it, it)
            // The fallback is not cached, so getCachedConfig still returns whatever instance it
            // held before.
            SuffixConfig()
        }
    }

    /**
     * Never fetches, so there is no network call; it may read storage once through
     * getCachedConfig.
     */
    fun getConfigOrDefault(): SuffixConfig {
        return getCachedConfig() ?: SuffixConfig()
    }

    @Synchronized
    fun getCachedConfig(): SuffixConfig? {
        // Storage is read only while memory is empty; a failed read leaves null, so the next call
        // reads again.
        return cachedConfig ?: run {
            val config = readConfigFromPrefs(ContextUtil.getContext(), "key_suffix_cfg_obj") as? SuffixConfig

            cachedConfig = config

            return@run config
        }
    }

    @Synchronized
    fun getConfig(context: Context, forceRefresh: Boolean = false): SuffixConfig {
        if (forceRefresh) {
            return fetchConfig(context)
        }

        val localConfig = getCachedConfig()
        return localConfig ?: fetchConfig(context)
    }
}
