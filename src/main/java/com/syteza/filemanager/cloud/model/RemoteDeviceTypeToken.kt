/*
 * Gson TypeToken that keeps the RemoteDeviceFileListModel type available at runtime for
 * deserialization.
 */
package com.syteza.filemanager.cloud.model

import com.google.gson.reflect.TypeToken
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel

class RemoteDeviceTypeToken : TypeToken<RemoteDeviceFileListModel>() {

}
