package com.syteza.sdk.service.obmeza

// 日志TAG
internal const val TAG = "LenovoOneSDK-obmeza"

// 服务Package
internal const val CORE_SERVICE_PKG_NAME = "com.syteza.cores"

// 服务Class
internal const val CORE_SERVICE_CLASS = "com.syteza.cores.wus.service.PayGestureService"
