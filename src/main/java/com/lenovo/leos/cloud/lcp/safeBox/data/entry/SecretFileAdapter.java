/*
 * Presents a SecretFileInfo as a BaseFileInfo. The constructor copies the wrapped object's path,
 * name, size and modified time into the base fields and flags the entry private, while getFile and
 * getDeviceType return the wrapped object and the PRIVATE_LOCAL device.
 */
package com.lenovo.leos.cloud.lcp.safeBox.data.entry;

import com.syteza.filemanager.DeviceType;
import com.syteza.filemanager.BaseFileInfo;

public class SecretFileAdapter extends BaseFileInfo {

    private SecretFileInfo fileInfo;

    public SecretFileAdapter(SecretFileInfo fileInfo) {
        this.fileInfo = fileInfo;
        this.baseId = this.fileInfo.getSFilePath();
        this.name = this.fileInfo.getFileName();
        this.size = this.fileInfo.getFileSize();
        this.modifiedTime = this.fileInfo.getModifiedTimeMillis();
        this.regId = "";
        isPrivate = true;
    }

    @Override
    public SecretFileInfo getFile() {
        return fileInfo;
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.PRIVATE_LOCAL;
    }
}
