/*
 * Builds lists of existing subfolders to scan, each stored as its path paired with the fixed value
 * 4. One method appends each entry's data to a base path. The other first picks child folders
 * whose names are exactly 32 lowercase letters or digits, then appends each entry's data to every
 * one of them. Candidates that do not exist are logged and left out, and a missing base path gives
 * an empty list.
 */
package latest.scan;

import android.util.Pair;

import com.syteza.filemanager.latest.provider.FolderEntry;
import com.syteza.filemanager.utils.AppLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 处理分析指定路径下指定名称文件
 */
public class FolderScanner {
	private static final String TAG = "e";

	/**
	 * 获得指定路径下指定名称文件夹{@link FolderEntry}
	 */
	public static List<Pair<String, Integer>> getFolders(String basePath, List<FolderEntry> list) {
		List<Pair<String, Integer>> folderList = new ArrayList<>();
		File file = new File(basePath);
		if (file.exists()) {
			for (FolderEntry item : list) {
				// Example: basePath /sdcard/x and data y give /sdcard/x/y; data is joined
				// unchanged, so a value that contains separators points deeper than one level.
				String folderPath = basePath + File.separator + item.data;
				file = new File(folderPath);
				if (file.exists()) {
					AppLogger.debug(TAG, "getFolders :: " + folderPath + " => OK!!!");
					folderList.add(Pair.create(folderPath, 4));
				} else {
					AppLogger.warnAgain(TAG, "getFolders :: " + folderPath + " => no exist!!!");
				}
			}
		}
		return folderList;
	}

	/**
	 * 获得用户文件夹（名称为32位小写字母或数字）下指定名称文件夹
	 */
	public static List<Pair<String, Integer>> getTencentUserFolders(String tencentPath, List<FolderEntry> list) {
		List<Pair<String, Integer>> folderList = new ArrayList<>();
		File file = new File(tencentPath);
		if (file.exists()) {
			// listFiles returns null when the path is a file rather than a folder or cannot be
			// read; the loop below then treats it as having no user folders.
			File[] files = file.listFiles((dir, name) -> isUserFolderName(dir, name));
			for (File folder : files == null ? new File[0] : files) {
				for (FolderEntry item : list) {
					// Results are grouped by user folder in listFiles order, and follow the list
					// order within each folder.
					String folderPath = folder.getPath() + File.separator + item.data;
					file = new File(folderPath);
					if (file.exists()) {
						AppLogger.debug(TAG, "getTencentUserFolders :: " + folderPath + " => OK!!!");
						folderList.add(Pair.create(folderPath, 4));
					} else {
						AppLogger.warnAgain(TAG, "getTencentUserFolders :: " + folderPath + " => no exist!!!");
					}
				}
			}
		}
		return folderList;
	}

	/**
	 * 是否用户文件夹名称（32位小写字母或数字）
	 */
	private static boolean isUserFolderName(File dir, String name) {
		// Pattern.matches needs the whole name to match, so a 31- or 33-character name, or one
		// with an uppercase letter, is rejected.
		return Pattern.matches("[a-z0-9]{32}", name);
	}
}
