/*
 * Holds one process-wide set of files marked for copy or cut, plus an optional source file, for a
 * later paste. withType fetches the shared instance, empties it and records the operation, then
 * callers add files one at a time. getIfNotEmpty returns the instance only while the set has
 * entries, so a paste can tell whether there is anything to paste. updateFiles refreshes the held
 * entries in place from newer objects that compare equal.
 */
package com.syteza.filemanager.cloud.controller;

import com.syteza.filemanager.sync.LcgFile;
import com.syteza.filemanager.utils.AppLogger;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LcgFilesClipboard {
	/**Clipboard type: copy/cut*/
	private Type type;
	/** stores copied or cut files */
	private Set<LcgFile> files;
	private boolean hasContent = false;
	/** a singleton instance */
	private static LcgFilesClipboard instance;
	private LcgFile sourceFile;

	/**
	 * Files sit in a synchronized hash set, so a file added twice (by equals) is held once.
	 */
	private LcgFilesClipboard() {
		 this.files = Collections
		 	.synchronizedSet(new HashSet<LcgFile>());
	}
	public static LcgFilesClipboard withType(Type type) {
		LcgFilesClipboard clipboard = getInstance();
		// Clearing drops the files and the source file, but the old type stays until it is
		// overwritten below.
		clipboard.clear();
		if (LcgFilesClipboard.instance == null) {
			LcgFilesClipboard.instance = new LcgFilesClipboard();
		}
		instance.type = type;
		return instance;
	}

	public static LcgFilesClipboard getIfNotEmpty() {
		if (LcgFilesClipboard.instance == null)
			return null;
		else if (LcgFilesClipboard.instance.files != null && LcgFilesClipboard.instance.files.size() != 0){
			return LcgFilesClipboard.instance;
		}
		return null;
	}

	public static LcgFilesClipboard getInstance() {
		if (instance == null) {
			instance = new LcgFilesClipboard();
		}
		return instance;
	}

	/**
	 * Null files are ignored; once a file is added, hasContent stays true until clear() resets it.
	 */
	public void addFile(LcgFile file){
		if(file != null) {
			hasContent = true;
			this.files.add(file);
		}
	}

	public void clear() {
		AppLogger.info("LcgFilesClipboard","clearClipboard....");
		if (files != null)
			files.clear();
		hasContent = false;
		sourceFile = null;
	}
	public final Set<LcgFile> getFiles() {
		return this.files;
	}

	public LcgFile getSourceFile() {
		return this.sourceFile;
	}

	public final Type getType() {
		return this.type;
	}

	public boolean hasFiles() {
		if (hasContent || (files.size() > 0)) return true;
		return false;
	}

	public void setSourceFile(LcgFile sourceFile) {
		this.sourceFile = sourceFile;
	}
	/**
	 * For each held file, every updated file is checked; a match copies its state into the held
	 * object, so the set keeps the same instances. The cost grows as held count times updated
	 * count.
	 */
	public void updateFiles(Collection<LcgFile> updatedFiles) {
		if (updatedFiles == null || updatedFiles.isEmpty()) {
			return;
		}
		for (LcgFile file : files) {
			for (LcgFile updatedFile : updatedFiles) {
				if(file.equals(updatedFile)) {
					file.copyFrom(updatedFile);
				}
			}
		}
	}
	public static enum Type {
		COPY, CUT;
	}
}
