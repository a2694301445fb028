/*
 * Declares one callback taking a nullable string, which Java callers must handle as throwing
 * JSONException.
 */
package com.syteza.filemanager.cloud.view

import org.json.JSONException

interface WebCallBack {
    @Throws(JSONException::class)
    fun quitBackup(jString: String?)
}
