/*
 * Gson TypeToken capturing List<RemoteDeviceFileListModel>, which keeps the element type that
 * erasure would otherwise drop.
 */
package com.syteza.filemanager.cloud.model

import com.google.gson.reflect.TypeToken
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel

class RemoteFileListTypeToken : TypeToken<List<RemoteDeviceFileListModel>>() {

}
