/*
 * Loads a native library that NativeLibraryFinder locates under the name nativekeylib, and exposes
 * that library's string-returning JNI functions as instance methods. The load runs once, when the
 * class is first initialized, so it has to succeed before any external method is called.
 */
package com.example.nativekeylib

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.NativeLibraryFinder

/**
 * JNI类，为jni使用
 *
 */
class Secret {

    companion object {
        //加载动态库
        init {
            // Load failures are only logged and not rethrown, so class initialization still
            // completes, but a later external call then fails with UnsatisfiedLinkError.
            try {
                val soFilePath =
                    NativeLibraryFinder.findLibraryPath(ContextUtil.getContext(), "nativekeylib")
                System.load(soFilePath)
            } catch (e: UnsatisfiedLinkError) {
                e.printStackTrace()
                AppLogger.error("Secret", "UnsatisfiedLinkError:${e.message}")
            } catch (e: Exception) {
                e.printStackTrace()
                AppLogger.error("Secret", "execpyion:${e.message}")
            }
        }
    }

    external fun  stringFromJNI(): String

    external fun stringEncryptFromJNI(): String

    external fun stringDesFromJNI(): String

    external fun productAKFromJNI(): String

    external fun devolopAKFromJNI(): String

    external fun productSKFromJNI(): String

    external fun devolopSKFromJNI(): String

    external fun feedbackPrivateKeyFromJNI(): String

}
