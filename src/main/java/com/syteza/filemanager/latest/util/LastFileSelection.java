/*
 * Include-only selection over a LastFileInfoGroup: ids holds the base ids of the chosen files.
 * select, deselect and getCount act only in mode 0. In any other mode, select and deselect do
 * nothing and getCount returns 0. setMode always empties ids.
 */
package com.syteza.filemanager.latest.util;

import com.syteza.filemanager.absstorage.LastFileInfoGroup;
import com.syteza.filemanager.BaseFileInfo;

import java.util.ArrayList;
import java.util.List;

public class LastFileSelection {
    private LastFileInfoGroup group;
    private int mode = 0; // 0: include mode
    private List<String> ids; // selected file IDs

    public LastFileSelection(LastFileInfoGroup group) {
        this.ids = new ArrayList<>();

        if (group == null) {
            throw new IllegalArgumentException("albumKey must not be null");
        } else {
            this.group = group;
        }
    }

    public void select(BaseFileInfo item) {
        if (mode == 0) {
            ids.add(item.getBaseId());
            return;
        }
    }

    public int getCount() {
        if (mode == 0) {
            return ids.size();
        }
        return 0;
    }

    public List<String> getSelectedIds() {
        // if in include mode, return included file IDs
        if (mode == 0) {
            // Returns the live list, so caller changes alter the selection.
            return ids;
        }
        return null; // no include list outside include mode
    }

    /**
     * True when nothing is selected: include mode with no ids (exclude mode with no ids means all).
     */
    public boolean isCleared() {
        return mode == 0 && ids.isEmpty();
    }

    public int getMode() {
        return mode;
    }

    /**
     * Outside mode 0, this returns true only when ids is empty. That is the state after setMode,
     * because select adds nothing in those modes.
     */
    public boolean isAllSelected() {
        if (mode == 0) {
            if (ids.size() == 0) {
                return false;
            }
            return group.getFileCount() == ids.size();
        }
        if (ids.size() == 0) {
            return true;
        }
        return false;
    }

    public boolean isSelected(BaseFileInfo mFileInfo) {
        // Checks membership in ids whatever the mode is.
        return ids.contains(mFileInfo.getBaseId());
    }


    public void setMode(int i) {
        this.mode = i;
        // clear selection
        ids.clear();
    }

    public void deselect(BaseFileInfo item) {
        if (mode == 0) {
            ids.remove(item.getBaseId());
            return;
        }
    }

    /**
     * Replaces the group but keeps the current ids. isAllSelected then compares them against the
     * new group's file count.
     */
    public void setGroup(LastFileInfoGroup albumDetails) {
        if(null == albumDetails){
            throw new IllegalArgumentException("albumKey must not be null");
        } else {
            group = albumDetails;
        }
    }
}
