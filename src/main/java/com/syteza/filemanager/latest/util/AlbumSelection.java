/*
 * Tracks which files of one album are selected without listing every file when all of them are
 * chosen. In NONE_SELECTION mode, names holds the chosen file names. In ALL_SELECTION mode, every
 * file counts as chosen and names holds the exceptions. select and deselect add or remove a name
 * depending on the mode, and setMode empties names, so each switch starts from none or all. Counts
 * and the all-selected check come from the album's file count.
 */
package com.syteza.filemanager.latest.util;

import com.syteza.filemanager.absstorage.LcgFileGroup;
import com.syteza.filemanager.sync.LcgFile;

import java.util.ArrayList;
import java.util.List;

public class AlbumSelection {
    public static final int NONE_SELECTION = 0;
    public static final int ALL_SELECTION = 1;
    private int mode = NONE_SELECTION;
    /**
     * Holds the selected names in NONE_SELECTION mode and the excluded names in ALL_SELECTION
     * mode.
     */
    private List<String> names = new ArrayList<String>();
    private LcgFileGroup album;

    public AlbumSelection(LcgFileGroup album) {
        if (album == null) {
            throw new IllegalArgumentException("albumKey must not be null");
        }
        this.album = album;
    }

    public void select(LcgFile file) {
        if (mode == NONE_SELECTION) {
            names.add(file.getFileName());
        } else if (mode == ALL_SELECTION) {
            names.remove(file.getFileName());
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
        names.clear();
    }

    public void deselect(LcgFile file) {
        if (mode == NONE_SELECTION) {
            names.remove(file.getFileName());
        } else if (mode == ALL_SELECTION) {
            names.add(file.getFileName());
        }
    }

    public int count() {
        if (mode == NONE_SELECTION) {
            return names.size();
        } else if (mode == ALL_SELECTION) {
            // Example: in ALL_SELECTION mode, an album of 10 files with 2 names deselected gives a
            // count of 8.
            return album.getFileCount() - names.size();
        }
        return 0;
    }

    public List<String> getSelectedNames() {
        if (mode == NONE_SELECTION) {
            // Returns the live list rather than a copy, so later select and deselect calls show
            // through it.
            return names;
        }
        return null;
    }

    public int getMode() {
        return mode;
    }

    public List<String> getExplicitNames() {
        if (mode == NONE_SELECTION) {
            return null;
        } else {
            return new ArrayList(names);
        }
    }

    public boolean isAllSelected() {
        if (mode == NONE_SELECTION) {
            if (names.size() == 0) {
                return false;
            }
            return album.getFileCount() == names.size();
        } else {
            // With no exceptions listed, everything counts as selected, even in an empty album.
            return names.size() == 0;
        }
    }

    public boolean isSelected(LcgFile file) {
        if (mode == NONE_SELECTION) {
            return names.contains(file.getFileName());
        } else if (mode == ALL_SELECTION) {
            return !names.contains(file.getFileName());
        }
        return names.contains(file.getFileName());
    }
}
