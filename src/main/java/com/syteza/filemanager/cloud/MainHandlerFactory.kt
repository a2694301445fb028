/*
 * Each invocation returns a new Handler posting to the main looper.
 */
package com.syteza.filemanager.cloud

import android.os.Handler
import android.os.Looper

class MainHandlerFactory : () -> Handler {
    override fun invoke(): Handler {
        return Handler(Looper.getMainLooper())
    }
}
