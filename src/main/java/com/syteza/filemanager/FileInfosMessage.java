/*
 * Wraps a list of FileInfo objects in a mutable holder. The list given to the constructor or
 * setter is kept as the same reference, and the getter returns that reference.
 */
package com.syteza.filemanager;

import com.syteza.filemanager.absstorage.FileInfo;

import java.util.List;

public class FileInfosMessage {
    private List<FileInfo> currentFiles;

    public FileInfosMessage(List<FileInfo> files) {
        this.currentFiles = files;
    }

    public List<FileInfo> getCurrentFiles() {
        return currentFiles;
    }

    public void setCurrentFiles(List<FileInfo> currentFiles) {
        this.currentFiles = currentFiles;
    }
}
