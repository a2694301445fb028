/*
 * Writes files and whole directory trees into a new ZIP archive, optionally giving every entry the
 * same comment. zipFilesWithComment opens the output and passes each source to addFileToZip, which
 * recurses through directories and copies file contents in 8192-byte chunks.
 */
package com.syteza.filemanager.mirror.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipUtil {

	/**
	 * True for null, empty or whitespace-only text. Here that marks the top level, where entry
	 * paths get no leading separator.
	 */
	private static boolean isBlank(String str) {
		int strLen;
		if (str == null || (strLen = str.length()) == 0) {
			return true;
		}
		for (int i = 0; i < strLen; i++) {
			if (!Character.isWhitespace(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	private static boolean addFileToZip(File source, String prefixEntry,
			ZipOutputStream os, String comment) throws IOException {

		// A top-level source gets just its name; a file a.txt inside a directory docs becomes
		// docs/a.txt, since File.separator is a slash on Android.
		String path = prefixEntry
				+ (isBlank(prefixEntry) ? "" : File.separator)
				+ source.getName();
		
		if (source.isDirectory()) {
			File[] files = source.listFiles();
			// A directory whose listing comes back null is treated like an empty directory.
			if (files != null && files.length > 0) {
				for (File file : files) {
					if(!addFileToZip(file, path, os, comment)) {
						return false;
					}
				}
			} else {
				// The trailing slash marks a directory entry. Only empty directories get one,
				// because the entries of the files inside a non-empty directory already carry its
				// path.
				ZipEntry entry = new ZipEntry(path + "/");
				entry.setComment(comment);
				os.putNextEntry(entry);
				os.closeEntry();
			}
		} else {
			BufferedInputStream bis = null;
			try {
				bis = new BufferedInputStream(new FileInputStream(source));
				ZipEntry entry = new ZipEntry(path);
				entry.setComment(comment);
				os.putNextEntry(entry);
				byte[] buf = new byte[8192];
				int len;
				while ((len = bis.read(buf, 0, buf.length)) != -1) {
					os.write(buf, 0, len);
				}
				os.closeEntry();
			} finally {
				// The input stream is closed even when reading or writing fails, and the
				// IOException still propagates.
				if (bis != null) {
					bis.close();
				}
			}
		}
		return true;
	}

	public static boolean zipFiles(Collection<File> srcFiles, File zipFile) throws IOException {
		return zipFilesWithComment(srcFiles, zipFile, null);
	}

	public static boolean zipFilesWithComment(Collection<File> srcFiles, File zipFile, String comment) throws IOException {
		// Null arguments return false before the output file is created or touched.
		if (null == srcFiles || null == zipFile) {
			return false;
		}
		ZipOutputStream os = null;

		try {
			// Opening the stream creates or truncates zipFile; an empty collection still produces
			// a valid empty archive and returns true.
			os = new ZipOutputStream(new FileOutputStream(zipFile));
			for (File srcFile : srcFiles) {
				if (!addFileToZip(srcFile, "", os, comment)) {
					return false;
				}
			}
			return true;
		}
		finally {
			if (null != os) {
				// finish writes the archive's central directory, which makes it readable. It runs
				// on every exit path once the stream has been opened.
				os.finish();
				os.close();
			}
		}
	}

}
