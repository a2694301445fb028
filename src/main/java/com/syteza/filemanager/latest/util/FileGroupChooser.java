/*
 * Keeps a multi-select state for a FileGroup, keyed by each FileInfo's filePath field. It uses one
 * list whose meaning follows the mode: in single mode it lists the chosen paths, and in all mode
 * it lists the paths excluded from a fully selected group. Switching modes or clearing empties
 * that list, so every query and change reads the mode before it touches the list. The group
 * supplies only the total file count and the working-backup count used by the count and check-all
 * queries.
 */
package com.syteza.filemanager.latest.util;

import com.syteza.filemanager.absstorage.FileGroup;
import com.syteza.filemanager.absstorage.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 多选帮助类
 *
 */
public class FileGroupChooser {
    public static final int CHOICE_MODE_SINGLE = 0;
    public static final int CHOICE_MODE_ALL = 1;

    /** filePath */
    private List<String> filePaths;
    /**
     * Defaults to single mode, so a new chooser starts with nothing chosen.
     */
    private int choiceMode = CHOICE_MODE_SINGLE;

    private FileGroup group;

    /**
     * @param group FileGroup
     * @throws IllegalArgumentException if group is null
     */
    public FileGroupChooser(FileGroup group) {
        filePaths = new ArrayList<>();

        if (group == null)
            throw new IllegalArgumentException("albumKey must not be null");

        this.group = group;
    }

    /**
     * @param group FileGroup
     * @throws IllegalArgumentException if group is null
     */
    public void updateGroup(FileGroup group) {
        if (group == null)
            throw new IllegalArgumentException("albumKey must not be null");

        this.group = group;
    }

    public List<String> getChoiceFilepaths() {
        if (choiceMode == CHOICE_MODE_SINGLE) {
            // Gives the caller the live list rather than a copy.
            return filePaths;
        } else {
            return null;
        }
    }

    public List<String> getUnchoiceFilePaths() {
        if (choiceMode == CHOICE_MODE_SINGLE) {
            return null;
        } else {
            // Returns a copy of the excluded paths.
            return new ArrayList<>(filePaths);
        }
    }

    public boolean isChoseImage(FileInfo fileInfo) {
        if (choiceMode == CHOICE_MODE_SINGLE) {
            return filePaths.contains(fileInfo.filePath);
        } else if (choiceMode == CHOICE_MODE_ALL) {
            // A path counts as chosen unless it was excluded.
            return !filePaths.contains(fileInfo.filePath);
        } else {
            return filePaths.contains(fileInfo.filePath);
        }
    }

    public void setChooserMode(int chooserMode) {
        this.choiceMode = chooserMode;
        // Clears the list because a path recorded in one mode would mean the opposite in the
        // other.
        filePaths.clear();
    }

    public int getChoiceMode() {
        return choiceMode;
    }

    public void clearChoseImages() {
        // Resets to single mode as well as emptying the list, so the result is nothing selected.
        choiceMode = CHOICE_MODE_SINGLE;
        filePaths.clear();
    }

    public void chooseImage(FileInfo fileInfo) {
        if (choiceMode == CHOICE_MODE_SINGLE) {
            // Adding the same path twice keeps both entries, and a single remove drops only one of
            // them.
            filePaths.add(fileInfo.filePath);
        } else if (choiceMode == CHOICE_MODE_ALL) {
            filePaths.remove(fileInfo.filePath);
        }
    }

    public void unChooseImage(FileInfo fileInfo) {
        if (choiceMode == CHOICE_MODE_SINGLE) {
            filePaths.remove(fileInfo.filePath);
        } else if (choiceMode == CHOICE_MODE_ALL) {
            // Unchoosing in all mode records the path as an exclusion.
            filePaths.add(fileInfo.filePath);
        }
    }

    public int getChoiceCount() {
        int result = 0;
        if (choiceMode == CHOICE_MODE_SINGLE) {
            result = filePaths.size();
        } else if (choiceMode == CHOICE_MODE_ALL) {
            // In all mode the count is worked out rather than stored. For example, a group of 20
            // files with 3 excluded paths and 2 working backups gives 20 - 3 - 2 = 15.
            result = group.getFileCount() - filePaths.size() - group.getWorkingBackupCount();
        }
        return result;
    }

    public boolean isCheckedAll() {
        boolean result = false;
        if (choiceMode == CHOICE_MODE_SINGLE) {
            if (filePaths.size() == 0) {
                result = false;
            } else {
                // In single mode, this is true only when the number of chosen paths equals the
                // group's file count.
                result = group.getFileCount() == filePaths.size();
            }
        } else {
            if (filePaths.size() == 0) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    public boolean isCheckedPart() {
        // True whenever at least one file counts as chosen, including when all are chosen.
        return getChoiceCount() > 0;
    }
}
