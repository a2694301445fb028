/*
 * Mutable holder of a device's id, name, model and last update time, each null until set.
 */
package com.syteza.filemanager.mirror.model

class DeviceSummary {
    var deviceId //设备id
            : String? = null
    var deviceName //设备名称
            : String? = null
    var deviceModel //设备类型
            : String? = null
    var lastUpdateTime //最后一条数据更新时间
            : Long? = null
}
