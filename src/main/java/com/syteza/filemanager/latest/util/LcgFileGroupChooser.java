/*
 * Tracks which files of one LcgFileGroup are selected, keyed by file id, without a flag per file.
 * In CHOICE_MODE_SINGLE the filePaths list holds the chosen ids. In CHOICE_MODE_ALL every file
 * counts as chosen and the list holds the ids the user deselected. Switching mode clears the list,
 * so ids never carry their meaning across modes.
 */
package com.syteza.filemanager.latest.util;

import com.syteza.filemanager.absstorage.LcgFileGroup;
import com.syteza.filemanager.sync.LcgFile;

import java.util.ArrayList;
import java.util.List;

public class LcgFileGroupChooser {

	private LcgFileGroup group;
	private int choiceMode = CHOICE_MODE_SINGLE;
	private List<String> filePaths = new ArrayList<>();

	public LcgFileGroupChooser(LcgFileGroup group) {
		if (group == null) {
			throw new IllegalArgumentException("albumKey must not be null");
		}
		this.group = group;
	}

	/**
	 * Returns the live list itself, so callers see later changes. In ALL mode it returns null
	 * because the chosen set is implied.
	 */
	public List<String> getChoiceFilepaths() {
		if (choiceMode == CHOICE_MODE_SINGLE) {
			return filePaths;
		}
		return null;
	}

	public List<String> getUnchoiceFilePaths() {
		if (choiceMode == CHOICE_MODE_SINGLE) {
			return null;
		}

		// Returns a copy of the excluded ids, unlike getChoiceFilepaths.
		return new ArrayList<String>(filePaths);
	}

	public boolean isChoseImage(LcgFile info) {
		if (choiceMode == CHOICE_MODE_SINGLE) {
			return filePaths.contains(info.getFileId());
		} else if (choiceMode == CHOICE_MODE_ALL) {
			return !filePaths.contains(info.getFileId());
		}

		return filePaths.contains(info.getFileId());
	}

	public void setChooserMode(int chooserMode) {
		this.choiceMode = chooserMode;
		filePaths.clear();
	}

	public int getChoiceMode() {
		return choiceMode;
	}

	public void clearChoseImages() {
		choiceMode = CHOICE_MODE_SINGLE;
		filePaths.clear();
	}
	
	public void chooseImage(LcgFile fileInfo) {
		if (choiceMode == CHOICE_MODE_SINGLE) {
			filePaths.add(fileInfo.getFileId());
		} else if (choiceMode == CHOICE_MODE_ALL) {
			filePaths.remove(fileInfo.getFileId());
		}
	}

	public void unChooseImage(LcgFile info) {
		if (choiceMode == CHOICE_MODE_SINGLE) {
			filePaths.remove(info.getFileId());
		} else if (choiceMode == CHOICE_MODE_ALL) {
			filePaths.add(info.getFileId());
		}
	}
	
	public int getChoiceCount() {
		if (choiceMode == CHOICE_MODE_SINGLE) {
			return filePaths.size();
		} else if (choiceMode == CHOICE_MODE_ALL) {
			// In ALL mode the count is the group total minus exclusions; for example, 10 files
			// with 3 deselected gives 7.
			return group.getFileCount() - filePaths.size();
		}
		return 0;
	}

	public boolean isCheckedAll() {
		if (choiceMode == CHOICE_MODE_SINGLE) {
			// In SINGLE mode all files count as checked only when the list is non-empty and its
			// size equals the group's file count.
			return filePaths.size() == 0 ? false : (group.getFileCount() != filePaths.size() ? false : true);
		}

		return filePaths.size() == 0;
	}

	public boolean isCheckedPart() {
		return getChoiceCount() > 0;
	}

	public static final int CHOICE_MODE_SINGLE = 0;
	public static final int CHOICE_MODE_ALL = 1;

}
