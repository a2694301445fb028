/*
 * Single-method callback given a response string; its handler may throw JSONException.
 */
package com.syteza.filemanager.cloud.view

import org.json.JSONException

fun interface JsonResultCallback {
    @Throws(JSONException::class)
    fun onJsonResponse(response: String?)
}
