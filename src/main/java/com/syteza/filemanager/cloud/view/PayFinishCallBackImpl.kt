/*
 * Adds a separate notification for a cancelled payment to the finish callback.
 */
package com.syteza.filemanager.cloud.view

interface PayFinishCallBackImpl : PayFinishCallBack {
    fun onPayCancel()
}
