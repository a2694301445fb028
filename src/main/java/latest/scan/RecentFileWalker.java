/*
 * Walks a folder tree with the commons-io DirectoryWalker and collects recently modified files as
 * LatestEntry objects. create builds the walker's filter from a cut-off time read through the
 * context, and sets how deep the walk goes. scan then runs one walk from a given root and returns
 * the collected entries. The same filter decides which folders are entered and which files are
 * handled, and the volatile cancelled flag is read during the walk so it can be stopped.
 */
package latest.scan;

import android.content.Context;

import com.syteza.filemanager.latest.provider.LatestEntry;
import com.syteza.filemanager.latest.util.DateUtils;
import com.syteza.filemanager.latest.util.FileCategoryStats;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.DataFormatUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.DirectoryWalker;
import org.apache.commons.io.filefilter.EmptyFileFilter;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.HiddenFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;

public class RecentFileWalker extends DirectoryWalker {
	private static final String TAG = "f";
	private volatile boolean cancelled = false;

	private RecentFileWalker(FileFilter userFilter, int depthLimit) {
		super(userFilter, depthLimit);
	}

	public static RecentFileWalker create(Context context, int minValue) {
		long latestDay = DateUtils.getDayStartMillis(FileCategoryStats.getLatestDay(context));
		AppLogger.debug(TAG, "getClient :: " + DataFormatUtils.formatDateTime(latestDay));
		// 按最近日期与扩展名筛选的过滤器
		IOFileFilter fileFilter = FileFilterUtils.and(FileFilterUtils.or(FileFilterUtils.and(FileFilterUtils.directoryFileFilter(), EmptyFileFilter.NOT_EMPTY), FileFilterUtils.and(FileFilterUtils.and(FileFilterUtils.fileFileFilter(), FileFilterUtils.ageFileFilter(latestDay, false)),
				FileFilterUtils.and(FileFilterUtils.fileFileFilter(), new SuffixFileFilter(FileExtensions.EXTENSIONS)), HiddenFileFilter.VISIBLE)), EmptyFileFilter.NOT_EMPTY);
		// minValue becomes DirectoryWalker's depth limit: a negative value removes the limit,
		// otherwise entries deeper than it below the root are not visited.
		return new RecentFileWalker(fileFilter, minValue);
	}

	@Override
	protected void handleFile(File file, int depth, Collection collection) {
		LatestEntry item = new LatestEntry(file);
		collection.add(item);
	}

	/**
	 * DirectoryWalker asks this before handling each folder and file. Returning true makes walk
	 * throw its cancel exception, which is an IOException, so it leaves scan through its throws
	 * clause.
	 */
	@Override
	protected boolean handleIsCancelled(File file, int depth, Collection collection) {
		return cancelled;
	}

	public List<LatestEntry> scan(String path) throws IOException {
		List<LatestEntry> result = new ArrayList<>();
		// A null or empty path and a missing root both return an empty list without walking.
		if (path == null || path.length() == 0) {
			return result;
		}
		File rootFolder = new File(path);
		if (!rootFolder.exists()) {
			return result;
		}
		walk(rootFolder, result);
		return result;
	}
}
