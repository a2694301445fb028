/*
 * Wraps a local FileInfo as a BaseFileInfo. Its path, name, size, time, search and similarity
 * fields are copied once at construction, and the device type is always LOCAL, so ImagePreManager
 * reports the path directly.
 */
package com.syteza.filemanager.absstorage;

import com.syteza.filemanager.BaseFileInfo;
import com.syteza.filemanager.DeviceType;

public class FileInfoAdapter extends BaseFileInfo {
    private FileInfo fileInfo;
    public FileInfoAdapter(FileInfo fileInfo){
        this.fileInfo = fileInfo;
        this.baseId = fileInfo.filePath;
        name = fileInfo.fileName;
        size = fileInfo.fileSize;
        modifiedTime = fileInfo.modifiedTimeMillis;
        regId = "";
        isPrivate = false;
        searchSource = fileInfo.searchSource;
        isDir = fileInfo.isDir;
        similarity = fileInfo.similarity;
    }
    @Override
    public Object getFile() {
        return fileInfo;
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.LOCAL;
    }

    @Override
    protected void setFileName(String name) {
        fileInfo.fileName = name;
    }


}
