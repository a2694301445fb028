package com.syteza.filemanager.search.config

import okhttp3.HttpUrl

/**
 * Turns an address from VectorRemoteInterface (query or batch) into the URL a request goes to.
 * The server gives full addresses; a bare path is taken as one on the host that serves the vector
 * config (VectorConfigHelper).
 */
object RequestUrlBuilder {
    private const val BASE_URL = "https://api.filemanager.example/"

    fun buildRequestUrl(url: String): HttpUrl {
        return HttpUrl.parse(url.trim())
            ?: HttpUrl.get(BASE_URL).resolve(url.trim().removePrefix("/"))
            ?: throw IllegalArgumentException("bad vector request url: $url")
    }
}
