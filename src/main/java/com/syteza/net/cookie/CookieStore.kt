package com.syteza.net.cookie

import okhttp3.Cookie
import okhttp3.HttpUrl

/**
 * COOKIE的缓存器
 */
interface CookieStore {

    /**
     * 存储指定url的cookie集合
     *
     * @param cookie List<Cookie> cookie集合
     */
    fun saveCookie(url: HttpUrl, cookie: List<Cookie>)

    /**
     * 存储指定url 含有后缀的cookie
     */
    fun saveCookie(url: HttpUrl, cookie: Cookie)

    /**
     * 读取指定url地址的Cookie集合
     */
    fun loadCookie(url: HttpUrl): List<Cookie>

    /**
     * 获取指定地址的url的Cookie集合
     */
    fun getCookie(url: HttpUrl): List<Cookie>

    /**
     * 获取所有都地址CooKie集合
     */
    fun getAllCookie(): List<Cookie>

    /**
     * 删除指定地址的CooKie
     */
    fun removeCookie(url: HttpUrl): Boolean

    /**
     * 删除指定地址的指定cookie
     */
    fun removeCookie(url: HttpUrl, cookie: Cookie): Boolean

    /**
     * 移除所有的cookie
     */
    fun removeAllCookie(): Boolean
}
