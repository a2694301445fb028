/*
 * Shared constants for the file service: its log tag, the component it binds to, and lowercase
 * extension lists that SettingsConfig checks file extensions against.
 */
package com.syteza.sdk.service.file

internal const val TAG = "LenovoOneSDK-File"

internal const val FILE_TRANSFER_PACKAGE_NAME = "com.syteza.wifip2p"
internal const val FILE_TRANSFER_SERVICE_CLASS = "com.syteza.wifip2p.RemoteStatusService"

internal val sApkExtensionList = listOf("apk")
internal val sOfficeExtensionList = listOf(
    "doc",
    "dot",
    "docx",
    "dotx",
    "docm",
    "dotm",
    "xls",
    "xlt",
    "xla",
    "xlsx",
    "xltx",
    "xlsm",
    "xltm",
    "xlam",
    "xlsb",
    "ppt",
    "pot",
    "pps",
    "ppa",
    "pptx",
    "potx",
    "ppsx",
    "ppam",
    "pptm",
    "potm",
    "ppsm"
)

internal val sDocExtensionList = listOf("pdf")

/**
 * Compared only with the part of a MIME type before the slash, so "video/mp4" counts as media.
 */
internal val mediaMimeTypeList = listOf("image", "video", "audio")
