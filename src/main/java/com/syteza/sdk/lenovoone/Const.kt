/*
 * Log tag shared by both manager implementations.
 */
package com.syteza.sdk.lenovoone

internal const val TAG = "LenovoOneSDK-Manager"
