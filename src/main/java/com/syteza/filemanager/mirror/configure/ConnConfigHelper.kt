/*
 * Supplies the websocket connection settings: the address list, the heartbeat interval and the
 * back-off parameters. getConfig returns the copy stored in SharedPreferences, marked cached,
 * unless forceRefresh is set or nothing usable is stored. In that case fetchConfig queries the
 * server with an auth token, parses the JSON into a ConnConfigure and persists it. Stored copies
 * are Java-serialized ConnConfigure objects kept as one Base64 string under a single key. A failed
 * fetch returns a default ConnConfigure flagged cached and leaves the stored copy as it was. Both
 * public methods lock on this object, so concurrent callers fetch one at a time.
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

object ConnConfigHelper {

    private fun loadLocalConfig(): ConnConfigure? {
        val context = ContextUtil.getContext()
        val localObj = readConfigFromPrefs(context, "key_conn_cfg_obj")

        LogUtil.i("mirror ConnConfigHelper", "local ConnConfig:$localObj")
        // A missing, unreadable or foreign stored object gives null, so getConfig falls back to a
        // fetch.
        val config = localObj as? ConnConfigure ?: return null
        // Marks values read from storage; a fresh fetch sets cached to false instead.
        config.cached = true
        return config
    }

    private fun saveLocalConfig(config: ConnConfigure) {
        val context = ContextUtil.getContext()
        writeConfigToPrefs(context, "key_conn_cfg_obj", config)
    }

    // Stores the object Java-serialized and Base64-encoded
    private fun writeConfigToPrefs(context: Context, key: String, value: Any?) {
        val prefs = context.getSharedPreferences("conn_config", Context.MODE_PRIVATE)

        var objectOutput: ObjectOutputStream? = null
        val byteArrayOutputStream = ByteArrayOutputStream()
        val encodedString = try {
            objectOutput = ObjectOutputStream(byteArrayOutputStream)
            objectOutput.writeObject(value)

            val serializedObj = byteArrayOutputStream.toByteArray()
            // Base64.DEFAULT adds line breaks; readConfigFromPrefs decodes with the same flag.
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
            // commit writes synchronously on the calling thread, and its result is ignored.
            commit()
        }
    }

    private fun readConfigFromPrefs(context: Context, key: String): Any? {
        val prefs = context.getSharedPreferences("conn_config", Context.MODE_PRIVATE)

        return try {
            // Missing or empty entries return null without decoding; any decode or class error is
            // caught below and also gives null.
            prefs.getString(key, "")?.let {
                if (it != "") {
                    val bytes = it.toByteArray()
                    val base64Decoded = Base64.decode(bytes, Base64.DEFAULT)

                    val byteArrayInputStream = ByteArrayInputStream(base64Decoded)
                    val objectInputStream = ObjectInputStream(byteArrayInputStream)
                    val `object` = objectInputStream.readObject()

                    byteArrayInputStream.close()
                    objectInputStream.close()

                    `object`
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    @Synchronized
    fun getConfig(context: Context, forceRefresh: Boolean = false): ConnConfigure {
        if (forceRefresh) {
            return fetchConfig(context)
        }

        val localConfig = loadLocalConfig()
        return localConfig ?: fetchConfig(context)
    }

    @Synchronized
    fun fetchConfig(context: Context): ConnConfigure {

        return runCatching {
            // Any exception from here to the end of the block, including token or network errors,
            // ends in getOrElse.
            val st = LsfWrapper.getSt(context, "contact.cloud.lps.lenovo.com")

            val headerParam = "LenovoAuth LPSUST=\"$st\""
            val url = "https://api.filemanager.example/websocketCenterService/api/queryWebsocketAddrAndConfig"
            val request = OkHttpFacade.get<String>(url)
                .headers("Authorization", headerParam)

            // The same auth value is sent under two header names.
            request.headers("X-Lenovows-Authorization", headerParam)

            // Runs synchronously on the caller's thread, which the next log line records.
            val strResponse = request.executeWithStrResponse()

            LogUtil.d("mirror ConnConfigHelper", "response $strResponse ${Thread.currentThread()}")

            val responseObj = JSONObject(strResponse)
            // If connCfg is absent this is null, and the next line throws, so the whole fetch
            // falls back to the default.
            val connCfg = responseObj.optJSONObject("connCfg")

            val config = ConnConfigure()

            // optLong yields 0 when the key is missing.
            config.heartbeatMillis = connCfg.optLong("heartbeatMillis")

            val objBoConfig = connCfg.optJSONObject("backOffCfg")
            objBoConfig?.let {
                config.backOffConfigure.initialIntervalMillis = objBoConfig.optLong("initialIntervalMillis")
                // A missing multiplier keeps ConnConfigure's own default, while the other three
                // back-off fields become 0 when absent.
                config.backOffConfigure.multiplier = objBoConfig.optDouble("multiplier", config.backOffConfigure.multiplier)
                config.backOffConfigure.maxIntervalMillis = objBoConfig.optLong("maxIntervalMillis")
                config.backOffConfigure.maxAttempts = objBoConfig.optInt("maxAttempts")
            }

            val addrList = responseObj.optJSONArray("addrList")
            addrList?.let {
                // Only a non-empty array replaces addrList; an empty or missing one keeps the
                // default list.
                val sLen = it?.length() ?: 0
                if (sLen > 0) {
                    val list = ArrayList<String>()
                    for (i in 0 until sLen) {
                        list.add(addrList.getString(i))
                    }
                    config.addrList = list
                }
            }

            LogUtil.i("mirror ConnConfigHelper", "fetchConfig:$config")

            config.cached = false
            config
        }.onSuccess {
            // Only a successfully parsed config is persisted.
            saveLocalConfig(it)
        }.getOrElse {
            AppLogger.errorWithThrowable("mirror ConnConfigHelper", "request queryWebsocketAddrAndConfig. exception:" +  it.message, it)
            // The fallback is marked cached and not stored, so the next getConfig tries storage
            // and then the server again.
            ConnConfigure().also { it.cached = true }
        }
    }
}
