/*
 * Tracks the selected files of one BaseFileInfoGroup in one of two modes. In mode 0 (include), ids
 * lists the chosen files. In mode 1 (exclude), ids lists the files left out, so "select all" is
 * mode 1 with an empty list. select and deselect swap between adding and removing depending on the
 * mode. setMode always clears ids, so the mode must be set before any ids are recorded.
 */
package com.syteza.filemanager.latest.util;

import com.syteza.filemanager.BaseFileInfo;
import com.syteza.filemanager.absstorage.BaseFileInfoGroup;

import java.util.ArrayList;
import java.util.List;

public class FileGroupSelection {
    private BaseFileInfoGroup group;
    private int mode = 0; // 0: include mode, 1: exclude mode
    /**
     * select and deselect add without checking for an existing entry, and List.remove drops only
     * the first occurrence.
     */
    private List<String> ids; // selected file IDs or excluded file IDs depending on the mode

    public FileGroupSelection(BaseFileInfoGroup group) {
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

        if (mode == 1) {
            ids.remove(item.getBaseId());
            return;
        }
    }

    public int getCount() {
        if (mode == 0) {
            return ids.size();
        }
        if (mode == 1) {
            // In exclude mode, the count is the group total minus the excluded ids minus the
            // group's working-backup count. For example, 10 files with 2 excluded and 1 working
            // backup gives 7.
            return group.getFileCount() - ids.size() - group.getWorkingBackupCount();
        }
        return 0;
    }

    /**
     * Returns the live list, so any change the caller makes alters the selection. getExcludedIds
     * returns a copy instead.
     */
    public List<String> getSelectedIds() {
        // if in include mode, return included file IDs
        if (mode == 0) {
            return ids;
        }
        return null; // no include list outside include mode
    }

    public int getMode() {
        return mode;
    }

    public List<String> getExcludedIds() {
        // if in include mode, return null
        if (mode == 0) {
            return null;
        }
        // otherwise return a copy of the excluded file IDs
        return new ArrayList<>(this.ids);
    }

    /**
     * In include mode, everything is selected when the id count equals the group's file count. In
     * any other mode, everything is selected only when nothing is excluded.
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
        if (mode == 0) {
            return ids.contains(mFileInfo.getBaseId());
        }
        if (mode == 1) {
            return !ids.contains(mFileInfo.getBaseId());
        }
        // Any mode other than 0 or 1 falls back to include semantics here.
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
        if (mode == 1) {
            ids.add(item.getBaseId());
        }
    }

    /**
     * Replaces the group but keeps ids and mode. Counts then use the new group's totals.
     */
    public void setGroup(BaseFileInfoGroup albumDetails) {
        if(null == albumDetails){
            throw new IllegalArgumentException("albumKey must not be null");
        } else {
            group = albumDetails;
        }
    }
}
