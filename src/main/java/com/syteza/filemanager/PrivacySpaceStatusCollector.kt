/*
 * Reports each privacy-space enabled result from a flow as a Privacy_Space tracking event.
 */
package com.syteza.filemanager

import com.syteza.filemanager.utils.Tracker
import kotlinx.coroutines.flow.FlowCollector

object PrivacySpaceStatusCollector : FlowCollector<Result<Boolean>> {
    override suspend fun emit(value: Result<Boolean>) {
        val param = HashMap<String, String>().apply {
            // A failed Result adds no status, so the event is sent with an empty map; true maps to
            // "T" and false to "F".
            value.getOrNull()?.let {isEnable ->
                if (isEnable) {
                    this["status"] = "T"
                } else {
                    this["status"] = "F"
                }
            }
        }
        Tracker.trackMapEvent("A", "Privacy_Space", param)
    }
}
