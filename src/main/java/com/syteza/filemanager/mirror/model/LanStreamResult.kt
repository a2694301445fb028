/*
 * Bundles an HTTP connection, result code, message and stream, treating any code below 500 as
 * alivable.
 */
package com.syteza.filemanager.mirror.model

import java.io.InputStream
import java.net.HttpURLConnection

class LanStreamResult(
    var conn: HttpURLConnection? = null,
    var resultCode: Int,
    var resultMsg: String,
    var inputStream: InputStream? = null
) {
    var alivable: Boolean? = null

    init {
        alivable = (resultCode < 500)
    }
}
