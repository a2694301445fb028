/*
 * Callback that receives each ProgressEvent the helper dispatches.
 */
package com.lenovo.leos.cloud.lcp.common

interface IProgressEvent {
    fun onEvent(event: ProgressEvent)
}
