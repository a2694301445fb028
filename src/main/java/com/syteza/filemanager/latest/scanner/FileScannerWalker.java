/*
 * Walks a tree with Commons IO's DirectoryWalker and collects a LatestEntry for each visible,
 * non-empty file that is newer than a day cutoff and ends in a TYPE_SET suffix. Non-empty
 * directories are descended into up to the given depth. A volatile flag lets another thread stop a
 * walk, and the flag stays set until reset().
 */
package com.syteza.filemanager.latest.scanner;

import android.content.Context;

import com.syteza.filemanager.latest.provider.LatestEntry;
import com.syteza.filemanager.latest.util.DateUtils;
import com.syteza.filemanager.latest.util.LatestUtils;
import com.syteza.filemanager.utils.ConversionUtils;
import com.syteza.filemanager.utils.AppLogger;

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

public class FileScannerWalker extends DirectoryWalker {

    private static final String TAG = FileScannerWalker.class.getSimpleName();
    private volatile boolean cancelled = false;

    private FileScannerWalker() {
        super();
    }

    private FileScannerWalker(FileFilter filter, int depthLimit) {
        super(filter, depthLimit);
    }

    private FileScannerWalker(IOFileFilter directoryFilter, IOFileFilter fileFilter, int depthLimit) {
        super(directoryFilter, fileFilter, depthLimit);
    }

    /**
     * Each call builds a new walker. ageFileFilter with acceptOlder false keeps only files
     * modified after the start of the configured day.
     */
    public static FileScannerWalker getInstance(Context context, int depth) {
        long millis = DateUtils.getDayStartMillis(LatestUtils.getLatestDayBefore(context));
        AppLogger.d(TAG, "getClient :: " + ConversionUtils.millisToUTCDate(millis));

        IOFileFilter directoryFilter = FileFilterUtils.and(FileFilterUtils.directoryFileFilter(), EmptyFileFilter.NOT_EMPTY);
        IOFileFilter timeFilter = FileFilterUtils.and(FileFilterUtils.fileFileFilter(), FileFilterUtils.ageFileFilter(millis, false));
        IOFileFilter typeFilter = FileFilterUtils.and(FileFilterUtils.fileFileFilter(),
                new SuffixFileFilter(FileScannerConfig.TYPE_SET));

        IOFileFilter fileFilter = FileFilterUtils.and(timeFilter, typeFilter, HiddenFileFilter.VISIBLE);
        // The outer NOT_EMPTY test applies to both branches: directories need at least one child,
        // and files need a length above zero. Hidden directories still pass, because VISIBLE sits
        // only in the file branch.
        IOFileFilter filter = FileFilterUtils.and(FileFilterUtils.or(directoryFilter, fileFilter), EmptyFileFilter.NOT_EMPTY);

        return new FileScannerWalker(filter, depth);
    }

    @Override
    protected void handleFile(File file, int depth, Collection results) throws IOException {
        results.add(new LatestEntry(file));
    }

    public void reset() {
        cancelled = false;
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * DirectoryWalker checks this before each directory and file. Returning true makes it throw
     * CancelException, an IOException, out of walk and so out of getFiles.
     */
    @Override
    protected boolean handleIsCancelled(File file, int depth, Collection results) {
        return cancelled;
    }

    public List<LatestEntry> getFiles(String path) throws IOException {
        List<LatestEntry> results = new ArrayList<>();
        if (path == null || path.length() == 0) {
            return results;
        }
        File startDirectory = new File(path);
        if (!startDirectory.exists()) {
            return results;
        }
        // The start directory itself is not filtered; only its children go through the filter when
        // listed.
        walk(startDirectory, results);
        return results;
    }
}
