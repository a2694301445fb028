package com.syteza.filemanager;

import com.syteza.filemanager.absstorage.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Event that hands a list of media files to the gallery through the event bus, so that a long
 * list does not travel in the intent extras.
 */
public class FileInfoHolder {
    private final List<FileInfo> fileInfos;

    public FileInfoHolder(List<FileInfo> fileInfos) {
        this.fileInfos = fileInfos != null ? fileInfos : new ArrayList<>();
    }

    public List<FileInfo> getFileInfos() {
        return fileInfos;
    }
}
