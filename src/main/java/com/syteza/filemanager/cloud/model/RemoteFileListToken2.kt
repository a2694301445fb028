package com.syteza.filemanager.cloud.model

import com.google.gson.reflect.TypeToken
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel

/**
 * for gson
 */
class RemoteFileListToken2 : TypeToken<List<RemoteDeviceFileListModel>>()
