package com.syteza.filemanager.mirror.model

import java.io.InputStream
import java.net.HttpURLConnection

/**
 * Response from API network
 */
class HttpResponse(
    val connection: HttpURLConnection?,
    /**
     * 服务接口返回的业务状态
     */
    val resultCode: Int, private val resultMsg: String,
    /**
     * 服务接口的结果流
     */
    val inputStream: InputStream?
) {
    // Any status below 500 counts as success.
    val isSuccess: Boolean? = resultCode < 500
}
