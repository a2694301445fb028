/*
 * Adapts a CookieStore to OkHttp's CookieJar, forwarding saves and loads to the store while
 * holding this object's lock.
 */
package com.syteza.net.cookie

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class CookieJarImpl constructor(private val cookieStore: CookieStore?) : CookieJar {

    init {
        // Construction fails with IllegalArgumentException when the store is null.
        requireNotNull(cookieStore) {
            "cookieStore can not be null!"
        }
    }

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        cookieStore?.saveCookie(url, cookies)
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        return cookieStore?.loadCookie(url)!!
    }
}
