/*
 * Extension members that map a remote DeviceInfo to display resources: an icon drawable, plus
 * color resources for its online/offline label text and background. Each one picks first by online
 * status and then by the deviceType code. The icon also picks by manufacturer.
 */
package com.syteza.filemanager.remoteDevice

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.syteza.filemanager.R
import com.syteza.filemanager.mirror.model.DeviceInfo

/**
 * 是否联想
 */
val DeviceInfo.isLenovo: Boolean
    get() {
        // The comparison ignores case, so any capitalization of the manufacturer string matches.
        return this.deviceManufacturer.equals("lenovo", true)
    }
/**
 * 是否摩托罗拉
 */
val DeviceInfo.isMotorola: Boolean
    get() {
        return this.deviceManufacturer.equals("motorola", true)
    }

/**
 * 获取设备图标所在资源文件id
 */
val DeviceInfo.iconResID: Int
    @DrawableRes get() {
        // Offline icons ignore the manufacturer, and unlisted type codes fall back to the phone
        // icon.
        if (!this.onlineStatus) {// 离线
            return when (this.deviceType) {
                1 -> R.drawable.pc_offline_detail// 电脑
                31 -> R.drawable.pad_offline_detail// 平板
                36 -> R.drawable.projector_device_icon_detail_offline// 投影仪
                else -> R.drawable.phone_offline_detail// default
            }
        }

        // When online, the type picks the icon family and the manufacturer picks the variant. Type
        // 31 from the second checked manufacturer gets pad_moto_online_detail, and an unlisted
        // code such as 5 falls through to the phone variants.
        return when (this.deviceType) {
            1 -> {// 电脑
                if (this.isLenovo) {
                    R.drawable.pc_lenovo_online_detail
                } else {
                    R.drawable.pc_normal_online_detail
                }
            }
            31 -> {// 平板
                if (this.isLenovo) {
                    R.drawable.pad_lenovo_online_detail
                } else {
                    if (this.isMotorola) {
                        R.drawable.pad_moto_online_detail
                    } else {
                        R.drawable.pad_normal_online_detail
                    }

                }
            }
            11 -> {// 手机
                if (this.isLenovo) {
                    R.drawable.phone_lenovo_online_detail
                } else if (this.isMotorola) {
                    R.drawable.phone_mote_online_detail
                } else {
                    R.drawable.phone_normal_online_detail
                }
            }
            36 -> {// 投影仪
                if (this.isLenovo) {
                    R.drawable.projector_lenovo_online_detail
                } else {
                    R.drawable.projector_normal_online_detail
                }

            }
            else -> {
                // Unlisted type codes use exactly the same choice as type 11.
                if (this.isLenovo) {
                    R.drawable.phone_lenovo_online_detail
                } else if (this.isMotorola) {
                    R.drawable.phone_mote_online_detail
                } else {
                    R.drawable.phone_normal_online_detail
                }
            }
        }
    }

/**
 * 获取设备在线/离线文本的颜色资源文件id
 */
@ColorRes
fun DeviceInfo.statusTextColorResID(): Int {
    // The initial value is always overwritten by one of the branches below.
    @ColorRes var colorResID = R.color.remote_device_phone_online_text_color
    if (!this.onlineStatus) {// 离线
        colorResID =   R.color.remote_device_offline_text_color
    }else {
        // Type 36 is not listed here, so an online device of that type gets the phone text color,
        // although it has its own icon.
        colorResID =  when (this.deviceType) {
            1-> {// 电脑
                 R.color.remote_device_pc_online_text_color
            }
            31 -> {// 平板
                R.color.remote_device_pad_online_text_color
            }
            11 ->{ // 手机
                R.color.remote_device_phone_online_text_color// default
            }
            else ->  R.color.remote_device_phone_online_text_color // default
        }
    }

    return colorResID
}

/**
 * 获取设备在线/离线文本背景颜色资源文件id
 */
@ColorRes
fun DeviceInfo.statusTextBackgroundColorResID(): Int {
    // 0 is no resource. It is returned for online devices whose type is not 1, 31 or 11, for
    // example 36.
    @ColorRes var colorResID = 0
    if (!this.onlineStatus) {// 离线
        colorResID = R.color.remote_device_offline_text_background_color
    }else {
        colorResID =  when (this.deviceType) {
            1-> {// 电脑
                R.color.remote_device_pc_online_text_background_color
            }
            31 -> {// 平板
                R.color.remote_device_pad_online_text_background_color
            }
            11 ->{ // 手机
                R.color.remote_device_phone_online_text_background_color
            }
            else ->  0
        }
    }
    return colorResID
}
