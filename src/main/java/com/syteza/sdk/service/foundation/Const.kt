package com.syteza.sdk.service.foundation

// 日志TAG
const val TAG = "LenovoOneSDK-Found"
