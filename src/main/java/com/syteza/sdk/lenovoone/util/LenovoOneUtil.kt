/*
 * Reads a system boolean resource to tell whether file transfer is enabled, and builds the path of
 * a fixed folder at the root of external storage that the other helper only tests for existence.
 */
@file:JvmName("LenovoOneUtil")

package com.syteza.sdk.lenovoone.util

import android.content.Context
import android.content.res.Resources
import android.os.Environment
import android.util.Log

import java.io.File

private const val LENOVO_ONE_DIR_NAME = "Lenovo One"

fun isFeatureExist(context: Context): Boolean {
    var isExist = false
    try {
        val id = Resources.getSystem().getIdentifier(
            "config_zuifiletransfer_enabled", "bool",
            "android"
        )
        // The value is read as a string and parsed with toBoolean, so only "true", in any case,
        // gives true; a missing id or any lookup error is caught and leaves false.
        isExist = context.resources.getString(id).toBoolean()
        Log.v("LenovoOneSDK-Manager", "isFeatureExist() isExist=$isExist")
    } catch (e: Throwable) {
        Log.e("LenovoOneSDK-Manager", "isFeatureExist() error: $e")
    }
    return isExist
}

fun isLenovoOneDirExist() = lenovoOneDir().exists()

fun lenovoOneDir() = File(Environment.getExternalStorageDirectory(), LENOVO_ONE_DIR_NAME)
