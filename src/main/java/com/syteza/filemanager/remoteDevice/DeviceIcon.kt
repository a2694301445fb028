/*
 * Picks the drawable id shown for a remote device by branching on onlineStatus, then on
 * AppGlobals.initialFlag, then on the numeric deviceType. With the flag on, codes 1 to 5 are
 * matched; with it off, codes 1, 11, 31 and 36 are. Only the online, flag-off branch also consults
 * isPrimaryBrand and isSecondaryBrand to swap in brand-specific artwork. Offline icons never
 * depend on the manufacturer, and every unmatched code lands on a fallback icon.
 */
package com.syteza.filemanager.remoteDevice

import androidx.annotation.DrawableRes
import com.syteza.filemanager.AppGlobals
import com.syteza.filemanager.R
import com.syteza.filemanager.mirror.model.DeviceInfo

/**
 * 根据设备属性返回图标资源。
 */
@DrawableRes
fun DeviceInfo.deviceIconRes(): Int {
    return if (onlineStatus) {
        // With the flag on, any code outside 1 to 5 shows the offline unknown icon even while the
        // device is online.
        if (AppGlobals.initialFlag) {
            when (deviceType) {
                1 -> R.drawable.device_windows_pc
                2 -> R.drawable.device_android_pad
                3 -> R.drawable.device_imac
                4, 5 -> R.drawable.device_android_phone
                else -> R.drawable.device_unknow_off
            }
        } else {
            when (deviceType) {
                // Code 11 and every unmatched code resolve to the same PC artwork here, so they
                // differ only in the offline branch below.
                1 -> if (isPrimaryBrand()) R.drawable.device_primary_brand_phone else R.drawable.device_android_phone
                // The primary-brand test runs first, so the secondary-brand icon is used only when
                // it fails; matching neither gives the generic tablet icon.
                31 -> if (isPrimaryBrand()) R.drawable.device_primary_brand_pad else if (isSecondaryBrand()) R.drawable.device_secondary_brand_pad else R.drawable.device_android_pad
                36 -> if (isPrimaryBrand()) R.drawable.device_primary_brand_mac else R.drawable.device_imac
                11 -> if (isPrimaryBrand()) R.drawable.device_primary_brand_pc else if (isSecondaryBrand()) R.drawable.device_secondary_brand_pc else R.drawable.device_windows_pc
                else -> if (isPrimaryBrand()) R.drawable.device_primary_brand_pc else if (isSecondaryBrand()) R.drawable.device_secondary_brand_pc else R.drawable.device_windows_pc
            }
        }
    } else {
        if (AppGlobals.initialFlag) {
            when (deviceType) {
                1 -> R.drawable.device_unknow_off
                2 -> R.drawable.device_ipad_off
                3 -> R.drawable.device_imac_off
                4, 5 -> R.drawable.device_android_phone_off
                else -> R.drawable.device_unknow_off
            }
        } else {
            when (deviceType) {
                1 -> R.drawable.device_android_phone_off
                11 -> R.drawable.device_unknow_off
                36 -> R.drawable.device_imac_off
                31 -> R.drawable.device_ipad_off
                else -> R.drawable.device_unknow_off
            }
        }
    }
}

/**
 * Both checks compare the manufacturer text ignoring case, so an all-uppercase value still
 * matches.
 */
fun DeviceInfo.isPrimaryBrand(): Boolean = deviceManufacturer.equals("lenovo", ignoreCase = true)
fun DeviceInfo.isSecondaryBrand(): Boolean = deviceManufacturer.equals("motorola", ignoreCase = true)
