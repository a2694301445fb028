/*
 * Holds one device's identity, type and status, and classifies its integer deviceType under two
 * code schemes chosen by isScDevice. Every label property and is-check branches first on
 * isScDevice and then matches deviceType, so one number can mean different kinds: 1 is phone when
 * isScDevice is true and pc otherwise.
 */
package com.syteza.filemanager.mirror.model

import java.io.Serializable
import java.text.SimpleDateFormat

import org.json.JSONException
import org.json.JSONObject

data class DeviceInfo(
    var id: Long = 0,
    var deRegId: String = "",
    var deviceName: String = "",
    var deviceType: Int = 1,
    var deviceModel: String = "",
    var imageUrl: String = "",
    var deviceManufacturer: String = "",
    var lastestUpdateTime: Long? = 0,
    var onlineStatus: Boolean = false,
    var isCurrent: Boolean = false,
    var isScDevice: Boolean = false
) : Serializable {

    /**
     * Device type label used for reporting.
     */
    val reportDeviceType: String
        get() = if (isScDevice) {
            // With isScDevice set, 4 and 5 both yield pc, and any code outside 1 to 5 falls to the
            // else label.
            when (deviceType) {
                1 -> "phone"
                2 -> "pad"
                3 -> "projector"
                4, 5 -> "pc"
                else -> "unknow"
            }
        } else {
            // Here two codes map to each of phone and pad, and the defaults (deviceType 1,
            // isScDevice false) report as pc.
            when (deviceType) {
                11, 21 -> "phone"
                25, 31 -> "pad"
                1 -> "pc"
                36 -> "projector"
                else -> "unknown"
            }
        }

    /**
     * Device type label used when reporting deletions.
     */
    val deletionReportDeviceType: String
        get() = if (isScDevice) {
            // Uses the same code groups as reportDeviceType, with a remote_ prefix on each matched
            // label.
            when (deviceType) {
                1 -> "remote_phone"
                2 -> "remote_pad"
                3 -> "remote_projector"
                4, 5 -> "remote_pc"
                else -> "unknow"
            }
        } else {
            when (deviceType) {
                11, 21 -> "remote_phone"
                25, 31 -> "remote_pad"
                1 -> "remote_pc"
                36 -> "remote_projector"
                else -> "unknown"
            }
        }

    /**
     * Null when lastestUpdateTime is null; otherwise the Long is read as epoch milliseconds and
     * formatted in the default time zone.
     */
    val latestUpdateTimeString: String?
        get() = if (lastestUpdateTime == null) null else SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
            .format(lastestUpdateTime)

    fun isPad(): Boolean {
        return if (isScDevice) {
            deviceType == 2
        } else {
            deviceType == 31 || deviceType == 25
        }
    }

    fun isPc(): Boolean {
        return if (isScDevice) {
            deviceType == 4 || deviceType == 5
        } else {
            deviceType == 1
        }
    }

    fun isPhone(): Boolean {
        return if (isScDevice) {
            deviceType == 1
        } else {
            deviceType == 11 || deviceType == 21
        }
    }

    /**
     * Besides the phone and pad codes, the isScDevice branch also accepts 3, the code isProjector
     * checks.
     */
    fun isPhoneOrPad(): Boolean {
        return if (isScDevice) {
            deviceType == 1 || deviceType == 2 || deviceType == 3
        } else {
            deviceType == 11 || deviceType == 31 || deviceType == 21 || deviceType == 25
        }
    }

    fun isProjector(): Boolean {
        return if (isScDevice) {
            deviceType == 3
        } else {
            deviceType == 36
        }
    }

    fun toJsonString(): String {
        val jsonObj = JSONObject()
        // Writes eight of the eleven constructor fields; id, isCurrent and isScDevice are left
        // out.
        try {
            jsonObj.put("deRegId", this.deRegId)
            jsonObj.put("deviceName", this.deviceName)
            jsonObj.put("deviceType", this.deviceType)
            jsonObj.put("deviceModel", this.deviceModel)
            jsonObj.put("imageUrl", this.imageUrl)
            jsonObj.put("deviceManufacturer", this.deviceManufacturer)
            jsonObj.put("lastestUpdateTime", this.lastestUpdateTime)
            jsonObj.put("onlineStatus", this.onlineStatus)
        } catch (e: JSONException) {
            // On a JSONException the error is printed, and whatever was already put is still
            // returned as a string.
            e.printStackTrace()
        }
        return jsonObj.toString()
    }

    companion object {
    }
}
