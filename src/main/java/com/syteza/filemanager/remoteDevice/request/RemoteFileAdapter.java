/*
 * Wraps a remote device file list entry so it can be handled as a BaseFileInfo. The constructor
 * copies id, name, size, modified time, registration id, score and search source from the model
 * into the inherited fields. getFile hands back the wrapped model itself, and getDeviceType
 * reports REMOTE.
 */
package com.syteza.filemanager.remoteDevice.request;

import com.syteza.filemanager.BaseFileInfo;
import com.syteza.filemanager.DeviceType;
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel;

public class RemoteFileAdapter extends BaseFileInfo {

    private RemoteDeviceFileListModel remoteDeviceFileListModel = null;

    public RemoteFileAdapter(RemoteDeviceFileListModel remoteDevice){
        this.remoteDeviceFileListModel = remoteDevice;
        baseId = remoteDeviceFileListModel.getId();
        name = remoteDeviceFileListModel.getName();
        size = remoteDeviceFileListModel.getSize();
        modifiedTime = remoteDeviceFileListModel.getModifyTime();
        regId = remoteDevice.getDeRegId();
        isPrivate = false;
        // A null score becomes a similarity of 0.0; assigning the null boxed value straight to the
        // field would fail on unboxing.
        if (remoteDevice.getScore() == null) {
            similarity = 0.0;
        } else {
            similarity = remoteDevice.getScore();
        }
        searchSource = remoteDevice.getSearchSource();
    }

    @Override
    public Object getFile() {
        return remoteDeviceFileListModel;
    }


    @Override
    public DeviceType getDeviceType() {
        return DeviceType.REMOTE;
    }
}
