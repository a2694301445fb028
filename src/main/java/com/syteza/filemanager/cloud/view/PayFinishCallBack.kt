/*
 * Contract for reporting a finished payment with code, info and extra.
 */
package com.syteza.filemanager.cloud.view

interface PayFinishCallBack {
    public fun onPayFinish(code: Int, info: String?, extra: Any?);
}
