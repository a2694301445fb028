/*
 * Supplies the access token for a realm, fetching it from the sign-in endpoint and caching it in
 * LsfWrapper.PrefStore. The companion keeps one RealmToken per realm in a map guarded by the
 * companion lock, and getToken and clearToken delegate to it. RealmToken serves the stored token
 * until it is older than its refresh interval, or until the cached username differs from the one
 * saved with it; then it requests a new one. If that request fails, it falls back to whatever
 * token is stored. A logged-out state is checked on each getToken call and clears the realm's
 * stored token and time.
 */
package com.syteza.filemanager.resources

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.utils.AppLogger
import com.syteza.net.OkHttpFacade
import org.json.JSONObject

public class TokenManager {

    /**
     * Thin wrapper over LsfWrapper.PrefStore; times and tokens are kept per realm, while the
     * username is a single shared value.
     */
    class TokenStore {
        fun saveAccount(username: String?) {
            LsfWrapper.PrefStore.setLastGotTokenUsername(username)
        }

        fun saveToken(realm: String, token: String?) {
            LsfWrapper.PrefStore.setLastGotToken(realm, token)
        }

        fun saveTokenTime(realm: String, time: Long) {
            LsfWrapper.PrefStore.setLastGetTokenTime(realm, time)
        }

        fun getStoredRealm(): String? {
            return LsfWrapper.PrefStore.getLastGotTokenUsername()
        }

        fun readTokenTime(realm: String): Long {
            return LsfWrapper.PrefStore.getLastGetTokenTime(realm)
        }

        fun readToken(realm: String): String? {
            return LsfWrapper.PrefStore.getLastGotToken(realm)
        }
    }

    class RealmToken(private val realm: String) {
        private val store: TokenStore = TokenStore()
        /**
         * Initialised from the username saved with the last token, so after a restart needsRefresh
         * can still tell whether the user has changed.
         */
        private var account: String? = store.getStoredRealm()
        /**
         * Persisted per realm; it is 0 after reset or when nothing was stored, which makes the
         * next interval check ask for a new token.
         */
        private var lastRefreshTime: Long = store.readTokenTime(realm)

        private fun requestTokenFromServer(): String? {
            try {
                val body = JSONObject()
                body.put("apptype", "LeCloud")
                var lpsust = LsfWrapper.getStForDefaultContext(realm, true)
                // A missing value is only logged; the request is still sent and the server's reply
                // decides the outcome.
                if (lpsust == null || lpsust.isEmpty()) {
                    LogUtil.d("Token", "getTokenFromServer lpust is null", true)
                }
                body.put("lpsust", lpsust)
                body.put("realm", realm)
                val response = OkHttpFacade.post<String>("https://api.filecloud.example/verificationapi/v1/signIn")
                    .upJson(body).executeWithStrResponse()
                LogUtil.d("Token", "getTokenFromServer response received ${Thread.currentThread()}")
                val resp = JSONObject(response)
                val result = resp.optBoolean("result", false)
                if (!result) {
                    val errorCode = resp.optString("errcode")
                    LogUtil.d("Token", "getTokenFromServer response result is false, errorcode is $errorCode", true)
                    // The exception carries the server error code and is rethrown below, so
                    // getToken falls back to the stored token.
                    throw Exception(errorCode)
                }
                val data = resp.getJSONObject("data")
                val token = data.optString("X-Lesync-Token")
                if (token != null) {
                    account = LsfWrapper.getCachedUsername()
                    // Time, token and username are saved together so later reads and needsRefresh
                    // see a matching record.
                    lastRefreshTime = System.currentTimeMillis()
                    store.saveTokenTime(realm, lastRefreshTime)
                    store.saveToken(realm, token)
                    store.saveAccount(account)
                }
                return token
            } catch (e: Exception) {
                AppLogger.error("Token", "getTokenFromServer " + e.message)
                throw e
            }
        }

        private fun needsRefresh(): Boolean {
            val username = LsfWrapper.getCachedUsername()
            // A missing or different username counts as a user change, which clears the stored
            // token and forces a request.
            if (!account.isNullOrEmpty() && !username.isNullOrEmpty() && account == username) {
                if (lastRefreshTime == 0L) {
                    LogUtil.d("Token", "first get Token after start app")
                }
                // With lastRefreshTime 0 the interval equals the current epoch time, far beyond
                // the limit, so a refresh happens. abs also treats a clock moved backwards by more
                // than the limit as expired.
                val interval = System.currentTimeMillis() - lastRefreshTime
                // tokens are refreshed after three days
                return Math.abs(interval) > 259200000L
            } else {
                LogUtil.d("Token", "user changed, reset", true)
                reset()
                return true
            }
        }

        fun getToken(fromServer: Boolean): String? {
            // Checked before taking the lock, so a logged-out caller gets null and clears the
            // stored token without waiting for a request in progress.
            if (!LsfWrapper.isLoggedIn()) {
                reset()
                return null
            }
            // Locks only this realm's instance, so different realms can refresh at the same time
            // while callers of one realm wait on a single request.
            synchronized(this) {
                try {
                    if (fromServer) {
                        return requestTokenFromServer()
                    }
                    if (!needsRefresh()) {
                        val cached = store.readToken(realm)
                        if (cached.isNullOrEmpty()) {
                            LogUtil.d("Token", "cached token is null or empty", true)
                            return requestTokenFromServer()
                        }
                        return cached
                    }
                    LogUtil.d("Token", "needRefresh() true", true)
                    return requestTokenFromServer()
                } catch (e: Exception) {
                    // Any failure, including a server error, returns the stored token, which can
                    // be empty after reset.
                    val cached = store.readToken(realm)
                    if (cached.isNullOrEmpty()) {
                        LogUtil.d("Token", "try use cached token, but cached token is null", true)
                    }
                    AppLogger.error("Token", "getCacheToken $e fromServer:$fromServer use cached token")
                    return cached
                }
            }
        }

        /**
         * Leaves account unchanged; requestTokenFromServer replaces it on the next successful
         * fetch.
         */
        fun reset() {
            lastRefreshTime = 0L
            store.saveTokenTime(realm, 0L)
            store.saveToken(realm, "")
        }
    }

    companion object {
        /**
         * Plain HashMap; every access goes through getOrCreateToken under the companion lock, and
         * entries are never removed.
         */
        private val realmCache = HashMap<String, RealmToken>()

        private fun getOrCreateToken(realm: String): RealmToken {
            synchronized(this) {
                val cache: HashMap<String, RealmToken> = realmCache
                var token = cache[realm]
                if (token == null) {
                    token = RealmToken(realm)
                    cache[realm] = token
                }
                return token
            }
        }

        /**
         * Creates the realm's entry if needed and clears its stored token and time, so the next
         * getToken fetches again.
         */
        fun clearToken(realm: String) {
            getOrCreateToken(realm).reset()
        }

        fun getToken(realm: String, fromServer: Boolean = false): String? {
            return getOrCreateToken(realm).getToken(fromServer)
        }
    }
}
