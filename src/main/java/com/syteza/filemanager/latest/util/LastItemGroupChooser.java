/*
 * Records chosen base ids for a LastFileInfoGroup, where each LastFileItem bundles several
 * BaseFileInfo entries. Only single mode is defined, so the list always means chosen ids. A whole
 * item counts as chosen only when every one of its entries' ids is in the list. setChooserMode
 * still accepts any int. With a nonzero mode, choosing and unchoosing do nothing, the count is
 * zero, and check-all is true.
 */
package com.syteza.filemanager.latest.util;

import com.syteza.filemanager.BaseFileInfo;
import com.syteza.filemanager.absstorage.LastFileInfoGroup;
import com.syteza.filemanager.absstorage.LastFileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 多选帮助类
 *
 */
public class LastItemGroupChooser {
    public static final int CHOICE_MODE_SINGLE = 0;

    /** base ids */
    private List<String> ids;
    private int choiceMode = CHOICE_MODE_SINGLE;

    private LastFileInfoGroup group;

    /**
     * @param group LastFileInfoGroup
     * @throws IllegalArgumentException if group is null
     */
    public LastItemGroupChooser(LastFileInfoGroup group) {
        ids = new ArrayList<>();

        if (group == null)
            throw new IllegalArgumentException("albumKey must not be null");

        this.group = group;
    }

    /**
     * @param group LastFileInfoGroup
     * @throws IllegalArgumentException if group is null
     */
    public void updateGroup(LastFileInfoGroup group) {
        if (group == null)
            throw new IllegalArgumentException("albumKey must not be null");

        this.group = group;
    }

    public List<String> getChoiceFilepaths() {
        if (choiceMode == CHOICE_MODE_SINGLE) {
            // Returns the live list, so changes made by the caller alter the selection.
            return ids;
        } else {
            return null;
        }
    }

    public List<String> getUnchoiceFilePaths() {
        if (choiceMode == CHOICE_MODE_SINGLE) {
            return null;
        } else {
            return new ArrayList<>(ids);
        }
    }

    public boolean isChoseImage(BaseFileInfo fileInfo) {
        // This check ignores the mode and always tests membership in the list.
        return ids.contains(fileInfo.getBaseId());
    }

    public boolean isChoseImage(LastFileItem lastFileItem) {
        boolean isChoseAll = true;
        // The loop stops at the first entry whose id is missing. An item with no entries returns
        // true.
        for (BaseFileInfo fileInfo : lastFileItem.getBaseFileInfos()) {
            if (!ids.contains(fileInfo.getBaseId())) {
                isChoseAll = false;
                break;
            }
        }
        return isChoseAll;
    }

    public void setChooserMode(int chooserMode) {
        this.choiceMode = chooserMode;
        // Clearing means any mode change drops all choices.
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
            // Nothing is recorded unless the mode is single.
            ids.add(fileInfo.getBaseId());
        }
    }

    public void unChooseImage(BaseFileInfo fileInfo) {
        if (choiceMode == CHOICE_MODE_SINGLE) {
            ids.remove(fileInfo.getBaseId());
        }
    }

    public int getChoiceCount() {
        int result = 0;
        if (choiceMode == CHOICE_MODE_SINGLE) {
            // For any mode other than single, the count stays at 0.
            result = ids.size();
        }
        return result;
    }

    public boolean isCheckedAll() {
        boolean result = false;
        if (choiceMode == CHOICE_MODE_SINGLE) {
            if (ids.size() == 0) {
                result = false;
            } else {
                // For example, with 5 files and 5 ids chosen this returns true. With 4 ids chosen
                // it returns false.
                result = group.getFileCount() == ids.size();
            }
        } else {
            if (ids.size() == 0) {
                // Reached only after setChooserMode sets a value other than single, and the list
                // is empty right after that call.
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    public boolean isCheckedPart() {
        // Because the count is always 0 outside single mode, this is false in any other mode.
        return getChoiceCount() > 0;
    }
}
