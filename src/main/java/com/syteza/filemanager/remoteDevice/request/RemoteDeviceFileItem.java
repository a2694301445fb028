/*
 * Adapts one remote device listing entry to the shared BaseFileInfo fields. The constructor copies
 * id, name, size, modification time, registration id, score and search source from the model. The
 * model itself is kept so getFile can return it.
 */
package com.syteza.filemanager.remoteDevice.request;

import com.syteza.filemanager.BaseFileInfo;
import com.syteza.filemanager.DeviceType;
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel;

public class RemoteDeviceFileItem extends BaseFileInfo {
    private RemoteDeviceFileListModel remoteModel;

    public RemoteDeviceFileItem(RemoteDeviceFileListModel model) {
        this.remoteModel = model;
        baseId = model.getId();
        name = model.getName();
        size = model.getSize();
        modifiedTime = model.getModifyTime();
        regId = model.getDeRegId();
        // A null score becomes 0.0; without the check, unboxing a null score in the ternary would
        // throw.
        similarity = model.getScore() == null ? 0.0 : model.getScore();
        isPrivate = Boolean.FALSE;
        searchSource = model.getSearchSource();
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.REMOTE;
    }

    @Override
    public Object getFile() {
        return remoteModel;
    }

}
