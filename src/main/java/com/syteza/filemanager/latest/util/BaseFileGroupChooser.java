/*
 * Tracks which files of a group are selected, using one list of base ids whose meaning depends on
 * the mode: in single mode it holds the chosen ids, in all mode it holds the ids left out of an
 * otherwise fully selected group. Every choose, unchoose and query method checks the mode first.
 * setChooserMode and clearChoseImages both empty the list, so each mode starts with nothing chosen
 * or nothing left out. The group is read only for its file count and working-backup count.
 */
package com.syteza.filemanager.latest.util;

import com.syteza.filemanager.BaseFileInfo;
import com.syteza.filemanager.absstorage.BaseFileInfoGroup;

import java.util.ArrayList;
import java.util.List;

public class BaseFileGroupChooser {
    public static final int CHOICE_MODE_SINGLE = 0;
    public static final int CHOICE_MODE_ALL = 1;

    /**
     * Holds the chosen ids in single mode and the excluded ids in all mode. Because it is an
     * ArrayList, choosing the same file twice in single mode stores its id twice and counts it
     * twice, and unchoosing removes only one copy.
     */
    private List<String> ids;
    private int choiceMode = CHOICE_MODE_SINGLE;

    private BaseFileInfoGroup group;

    public BaseFileGroupChooser(BaseFileInfoGroup group) {
        ids = new ArrayList<>();

        if (group == null)
            throw new IllegalArgumentException("albumKey must not be null");

        this.group = group;
    }

    public void updateGroup(BaseFileInfoGroup group) {
        if (group == null)
            throw new IllegalArgumentException("albumKey must not be null");

        this.group = group;
    }

    public List<String> getChoiceFilepaths() {
        if (choiceMode == CHOICE_MODE_SINGLE) {
            // Returns the live list, so a caller that changes it also changes the selection.
            return ids;
        } else {
            return null;
        }
    }

    public List<String> getUnchoiceFilePaths() {
        if (choiceMode == CHOICE_MODE_SINGLE) {
            return null;
        } else {
            // Returns a copy, so a caller cannot change the exclusions through it.
            return new ArrayList<>(ids);
        }
    }

    public boolean isChoseImage(BaseFileInfo fileInfo) {
        if (choiceMode == CHOICE_MODE_SINGLE) {
            return ids.contains(fileInfo.getBaseId());
        } else if (choiceMode == CHOICE_MODE_ALL) {
            return !ids.contains(fileInfo.getBaseId());
        } else {
            // Any mode value other than the two constants behaves like single mode here.
            return ids.contains(fileInfo.getBaseId());
        }
    }

    public void setChooserMode(int chooserMode) {
        this.choiceMode = chooserMode;
        // The list must be cleared because its meaning flips between modes. Ids kept across a
        // switch would turn from chosen into excluded.
        ids.clear();
    }

    public int getChoiceMode() {
        return choiceMode;
    }

    public void clearChoseImages() {
        choiceMode = CHOICE_MODE_SINGLE;
        ids.clear();
    }

    public void chooseImage(BaseFileInfo fileInfo) {
        if (choiceMode == CHOICE_MODE_SINGLE) {
            ids.add(fileInfo.getBaseId());
        } else if (choiceMode == CHOICE_MODE_ALL) {
            // In all mode, choosing a file means taking it back out of the exclusions.
            ids.remove(fileInfo.getBaseId());
        }
    }

    public void unChooseImage(BaseFileInfo fileInfo) {
        if (choiceMode == CHOICE_MODE_SINGLE) {
            ids.remove(fileInfo.getBaseId());
        } else if (choiceMode == CHOICE_MODE_ALL) {
            ids.add(fileInfo.getBaseId());
        }
    }

    public int getChoiceCount() {
        int result = 0;
        if (choiceMode == CHOICE_MODE_SINGLE) {
            result = ids.size();
        } else if (choiceMode == CHOICE_MODE_ALL) {
            // For example, 10 files with 2 excluded and 1 working backup gives 10 - 2 - 1 = 7.
            result = group.getFileCount() - ids.size() - group.getWorkingBackupCount();
        }
        return result;
    }

    public boolean isCheckedAll() {
        boolean result = false;
        if (choiceMode == CHOICE_MODE_SINGLE) {
            if (ids.size() == 0) {
                result = false;
            } else {
                result = group.getFileCount() == ids.size();
            }
        } else {
            if (ids.size() == 0) {
                // In all mode, an empty exclusion list means every file is checked.
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    public boolean isCheckedPart() {
        return getChoiceCount() > 0;
    }
}
