/*
 * Holds a list of BaseFileInfo entries that starts empty.
 */
package com.syteza.filemanager.absstorage;

import com.syteza.filemanager.BaseFileInfo;

import java.util.ArrayList;
import java.util.List;

public class LastFileItem {
    List<BaseFileInfo> baseFileInfos = new ArrayList<>();

    public List<BaseFileInfo> getBaseFileInfos() {
        return baseFileInfos;
    }

    /**
     * Stores the given list itself, so null or a shared list can replace the default.
     */
    public void setBaseFileInfos(List<BaseFileInfo> baseFileInfos) {
        this.baseFileInfos = baseFileInfos;
    }
}
