/*
 * Reads device state on demand: battery level, charging state, available memory, keyguard and
 * screen state, plus a count from VectorBridgeService. Each check fetches its system service
 * through AppGlobals at call time and keeps no state between calls, so the checks can be called in
 * any order. Most of them also write what they read to LogUtil.
 */
package com.syteza.filemanager.mirror.utils

import android.app.ActivityManager
import android.app.KeyguardManager
import android.content.Context
import android.os.BatteryManager
import android.os.PowerManager
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.AppGlobals
import com.syteza.filemanager.utils.VectorBridgeService

/**
 * @Title: DeviceStatusUtil
 */
object DeviceStatusUtil {
    private const val TAG = "DeviceStatusUtil"

    fun getStatusValue(): Int {
        // Yields 0 when vectorBridge is null, so a missing bridge looks the same as a zero count.
        return VectorBridgeService.vectorBridge?.getOCRCount() ?: 0
    }


    fun isBatteryHigh(): Boolean {
        val batteryManager =
            AppGlobals.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        val batteryPercentage = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        LogUtil.d(
            "mirror $TAG",
            "battery percentage:$batteryPercentage",
            true
        )
        // The 70 percent bound is inclusive: a reading of 70 returns true, and 69 returns false.
        return (batteryPercentage >= 70)
    }

    fun isCharging(): Boolean {
        val batteryManager =
            AppGlobals.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        val chargePlugAC = batteryManager.getIntProperty(BatteryManager.BATTERY_PLUGGED_AC)
        val chargePlugUSB = batteryManager.getIntProperty(BatteryManager.BATTERY_PLUGGED_USB)
        val chargePlugWireless =
            batteryManager.getIntProperty(BatteryManager.BATTERY_PLUGGED_WIRELESS)
        val chargingStatus = batteryManager.getIntProperty(BatteryManager.BATTERY_STATUS_CHARGING)
        val chargingPropertyStatus = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS)
        LogUtil.i(
            "mirror $TAG",
            "chargingPropertyStatus: $chargingPropertyStatus  chargingStatus: $chargingStatus chargePlugAC: $chargePlugAC chargePlugUSB: $chargePlugUSB chargePlugWireless: $chargePlugWireless",
            true
        )
        // Only the BATTERY_PROPERTY_STATUS reading decides the result, and a full battery counts
        // as charging; the plug and charging readings above are only logged.
        val isCharging =
            chargingPropertyStatus == BatteryManager.BATTERY_STATUS_CHARGING || chargingPropertyStatus == BatteryManager.BATTERY_STATUS_FULL
        LogUtil.i(
            "mirror $TAG", "isCharging: $isCharging" )
        return isCharging
    }

    fun isLowMemory(): Boolean {
        val activityManager =
            AppGlobals.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        LogUtil.i(
            "mirror $TAG",
            "系统剩余可用内存:${memoryInfo.availMem/1000}KB" + ", "+ "低内存阈值${memoryInfo.threshold/1000}KB",
            memoryInfo.availMem <= memoryInfo.threshold
            )
        LogUtil.i(
            "mirror $TAG",
            "是否处于低内存运行：" + memoryInfo.lowMemory,
            memoryInfo.lowMemory
        )
        // 可用内存低于600000KB时视为低内存
        return (memoryInfo.availMem/1000) < 600_000
    }

    fun isKeyguardLocked(): Boolean {
        val keyguardManager =
            AppGlobals.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        // 检查是否处于锁屏受限输入模式
        return keyguardManager.inKeyguardRestrictedInputMode()
    }

    fun isScreenOn(): Boolean {
        val powerManager = AppGlobals.getSystemService(Context.POWER_SERVICE) as PowerManager
        // 获取屏幕是否点亮
        val mScreenOn = powerManager.isScreenOn
        LogUtil.i(
            "mirror $TAG",
            "screen on: $mScreenOn"
        )
        return mScreenOn
    }
}
