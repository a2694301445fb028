/*
 * Search lifecycle states; only DeviceSelected carries data, the chosen device id.
 */
package com.syteza.filemanager.aiSearch.xiaotian

sealed class SearchState {
    class Idle : SearchState()
    class Searching : SearchState()
    class DeviceSelected(val deviceId: String) : SearchState()
    class Cancelled : SearchState()
}
