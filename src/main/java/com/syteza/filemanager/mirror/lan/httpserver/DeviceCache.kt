/*
 * Keeps recently seen devices in memory, keyed by deviceId, and treats an entry as live for 110
 * seconds after its lastUpdateTime; touchEntry renews that time and getEntry evicts an expired
 * entry when it is read.
 */
package com.syteza.filemanager.mirror.lan.httpserver

import com.syteza.filemanager.mirror.model.DeviceSummary
import java.util.Collections
import java.util.HashMap

object DeviceCache {
        private val entries = Collections.synchronizedMap(HashMap<String, DeviceSummary>())

        @Synchronized
        fun removeEntry(deviceId: String) {
            entries.remove(deviceId)
        }

        @Synchronized
        fun touchEntry(deviceId: String) {
            entries[deviceId]?.let {
                it.lastUpdateTime = System.currentTimeMillis()
            }
        }

        @Synchronized
        fun putEntry(entry: DeviceSummary) {
            entries[entry.deviceId!!] = entry
        }

        @Synchronized
        fun getEntry(deviceId: String): DeviceSummary? {
            entries[deviceId]?.let {
                // Example: an entry stamped at 1000 ms and read at 111000 ms gives a gap of
                // 110000, which is not below the limit, so it is removed and null is returned.
                if (System.currentTimeMillis() - it.lastUpdateTime!! < 110000L) {
                    return it
                } else {
                    entries.remove(deviceId)
                }
            }
            return null
        }
}
