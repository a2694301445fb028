package com.syteza.filemanager.utils

/**
 * Tells whether a push message is still awaited; while one is, background keep-alive stays on.
 */
interface PushDelegate {
    fun isWaitingPush(): Boolean
}
