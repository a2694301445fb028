package com.syteza.sdk.service.foundation

import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.os.RemoteException

/**
 * Lifecycle contract: onInit starts binding, onConnect and onDisconnect follow the connection, and
 * isBind mirrors it.
 */
interface ZuiService {
    /**
     * SDK 初始化时调用
     */
    fun onInit(context: Context)

    /**
     * 服务是否已绑定
     */
    val isBind: Boolean

    /**
     * 服务绑定意图，SDK 内部会执行绑定
     */
    val bindIntent: Intent

    /**
     * Service 连接成功回调
     */
    @Throws(RemoteException::class)
    fun onConnect(service: IBinder)

    /**
     * Service 断开连接回调
     */
    fun onDisconnect()

    /**
     * 服务运行的 Context
     */
    val context: Context

    /**
     * 验证对应 Service 组件存在
     */
    fun exists():Boolean
}
