/*
 * Obtains a per-realm token from a sign-in endpoint and caches it in preferences for three days.
 * getToken takes the realm's TokenRecord from a lazily filled map and asks it for a token. The
 * record returns the cached value unless a refresh is forced, the user has changed, the span has
 * passed or the cache is empty, and in those cases it posts to the server. Strategy is the storage
 * layer: token and fetch time are kept per realm, while the user name is kept once for all realms.
 */
package com.syteza.filemanager.lcpsdklsf4_2_x

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.utils.AppLogger
import com.syteza.net.OkHttpFacade
import org.json.JSONObject
import kotlin.math.abs

class Token {

    /**
     * Starts from the user name and fetch time last persisted, so a token cached before the
     * process started is reused while still fresh.
     */
    class TokenRecord(private val realm: String) {

        private val cacheStrategy = Strategy()
        private var currentUser: String? =
            cacheStrategy.lastUserName()
        private var lastGotTime = cacheStrategy.lastGetTokenTime(realm)


        /**
         * Runs under the record's lock, so concurrent callers for one realm wait while another
         * fetches, then see the new time and get the cached token. With no user logged in, the
         * cache is cleared and null is returned.
         */
        fun getCacheToken(fromServer: Boolean): String? {
            if (LsfWrapper.isUserLogin()) {
                synchronized(this@TokenRecord) {
                    return try {
                        if (!fromServer) {
                            if (needRefresh()) {
                                LogUtil.d(TAG, "needRefresh() true", true)
                                getTokenFromServer()
                            } else {
                                val token = cacheStrategy.cacheToken(realm)
                                if (token.isNullOrEmpty()) {
                                    LogUtil.d(TAG, "cached token is null or empty", true)
                                    getTokenFromServer()
                                } else token
                            }
                        } else {
                            getTokenFromServer()
                        }
                    } catch (e: Exception) {
                        // Any failure, including a server refusal thrown below, falls back to the
                        // stored token, which may be null or empty.
                        val cachedToken = cacheStrategy.cacheToken(realm)
                        if (cachedToken.isNullOrEmpty()) {
                            LogUtil.d(TAG, "try use cached token, but cached token is null", true)
                        }
                        AppLogger.e(TAG, "getCacheToken $e fromServer:$fromServer use cached token")
                        cachedToken
                    }
                }
            } else {
                reset()
                return null
            }
        }

        private fun needRefresh(): Boolean {
            val userName = LsfWrapper.getUserName()

            // A missing name on either side or a different user counts as a change, and the cache
            // is reset before the fetch.
            return if (currentUser.isNullOrEmpty() || userName.isNullOrEmpty() || currentUser != userName) {
                LogUtil.d(TAG, "user changed, reset", true)
                reset()
                true
            } else {
                if (lastGotTime == 0L)
                    LogUtil.d(TAG, "first get Token after start app")
                // abs also treats a clock set back as stale; after reset lastGotTime is 0, so the
                // gap is the whole epoch time, far beyond 259,200,000 ms.
                abs(System.currentTimeMillis() - lastGotTime) > REFRESH_SPAN_MILLISEC
            }
        }


        private fun getTokenFromServer(): String? {
            try {
                val jsonObject = JSONObject()
                jsonObject.apply {
                    put("apptype", "LeCloud")
                    // Fetches the ST for this realm; a null or empty one is only logged, and the
                    // request is still sent.
                    val lpsust = LsfWrapper.getST(realm, true)
                    if (lpsust.isNullOrEmpty())
                        LogUtil.d(TAG, "getTokenFromServer lpust is null", true)
                    put("lpsust", lpsust)
                    put("realm", realm)
                }
                val sURL = "https://cloud-api.example/verificationapi/v1/signIn"
                val str = OkHttpFacade.post<String>(sURL).upJson(jsonObject).executeWithStrResponse()
                LogUtil.d(TAG, "getTokenFromServer response received ${Thread.currentThread()}")
                val obj = JSONObject(str)
                return if (obj.optBoolean("result", false)) {
                    // optString gives an empty string rather than null for a missing key, so the
                    // block below always runs and stores whatever string came back.
                    val token = obj.getJSONObject("data").optString("X-Lesync-Token")
                    token?.apply {
                        currentUser = LsfWrapper.getUserName()
                        lastGotTime = System.currentTimeMillis()
                        cacheStrategy.persistTime(realm, lastGotTime)
                        cacheStrategy.persistToken(realm, token)
                        cacheStrategy.persistUserName(currentUser)
                    }
                    token
                } else {
                    LogUtil.d(
                        TAG,
                        "getTokenFromServer response result is false, errorcode is ${
                            obj.optString("errcode")
                        }", true
                    )
                    throw Exception(
                        obj.optString("errcode")
                    )
                }
            } catch (e: Exception) {
                AppLogger.e(TAG, "getTokenFromServer ${e.message}")
                throw e
            }
        }

        /**
         * Clears only time and token; the remembered user name stays, so needRefresh still
         * compares against it.
         */
        fun reset() {
            lastGotTime = 0L
            cacheStrategy.persistTime(realm, 0L)
            cacheStrategy.persistToken(realm, "")
        }

    }

    class Strategy {

        fun persistTime(realm: String, timeMillis: Long) {
            LsfWrapper.LsfPreference.setLastGetTokenTime(realm, timeMillis)
        }

        fun persistToken(realm: String, token: String) {
            LsfWrapper.LsfPreference.setGotToken(realm, token)
        }

        fun cacheToken(realm: String): String? {
            return LsfWrapper.LsfPreference.lastGotToken(realm)
        }

        fun persistUserName(userName: String?) {
            LsfWrapper.LsfPreference.setTokenUserName(userName)
        }

        fun lastUserName(): String? {
            return LsfWrapper.LsfPreference.lastGotTokenUserName()
        }

        fun lastGetTokenTime(realm: String): Long {
            return LsfWrapper.LsfPreference.lastGetTokenTime(realm)
        }

    }

    companion object {
        private const val TAG: String = "Token"

        /**
         * Filled only under the companion lock in findRecord; records are never removed, so each
         * realm keeps one record for the process.
         */
        private val tokenRecords = HashMap<String, TokenRecord>()


        private fun findRecord(realm: String): TokenRecord {
            synchronized(this) {
                var record = tokenRecords[realm]
                if (null == record) {
                    record = TokenRecord(realm)
                    tokenRecords[realm] = record
                }
                return record
            }
        }

        /**
         * Lets Java callers omit fromServer; passing true goes straight to the server when a user
         * is logged in.
         */
        @JvmOverloads
        fun getToken(realm: String, fromServer: Boolean = false): String? {
            return findRecord(realm).getCacheToken(fromServer)
        }

        /**
         * Creates the record if needed, then clears its stored time and token.
         */
        fun cleanCachedToken(realm: String) {
            findRecord(realm).reset()
        }

        /**
         * 3 days
         */
        private const val REFRESH_SPAN_MILLISEC: Long = 3 * 24 * 3600 * 1000
    }

}
