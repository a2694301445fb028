package com.syteza.filemanager.archive;

import com.lenovo.leos.cloud.lcp.common.Cancel;

import java.util.List;

/**
 * Abstract class for opening all archiving file management.
 */

public abstract class BaseArchive {
    /**
     * Subclasses set this in cancel(); isCanceled reads it to tell a user cancel apart from a
     * failure.
     */
    protected boolean mIsCancel;
    protected boolean mIsReadComplete;
    protected boolean mIsReading;
    protected long mPosition = 0;
    protected long mDelta = 0;
    protected long mDuration = 0;
    protected long mCurrentPosition = 0;
    protected int mCurrentCount = 0;
    protected int mTotalCount = 0;

    /**
     * Holds the error from the last operation. Callers read it through getLastException rather
     * than catching it.
     */
    protected Exception lastException = null;

    /**
     * Get list of file in ZIP file
     */
    public abstract List<FileItem> getList(String path);

    /**
     * Generate list file in ZIP file
     */
    public abstract void generateList();

    /**
     * Get list file in ZIP file
     */
    protected abstract List<FileItem> getList();

    /**
     * Extract file in folder
     *
     * @param dirPath
     * @param fileItem
     */
    protected abstract void extract(String dirPath, FileItem fileItem);

    /**
     * Extract file in folder
     *
     * @param dirPath
     * @param fileItem
     * @param openningFileName
     */
    public abstract void extract(String dirPath, FileItem fileItem, String openningFileName);

    /**
     * Extract file in folder
     *
     * @param dirPath
     * @param fileItems
     */
    public abstract void extract(String dirPath, List<FileItem> fileItems);

    /**
     * Extract file in folder
     *
     * @param dirPath
     * @param fileItem
     * @param openningFileName
     * @param cancel
     */
    public abstract void extract(String dirPath, FileItem fileItem, String openningFileName, Cancel cancel);

    /**
     * Extract file in folder
     *
     * @param dirPath
     * @param fileItems
     * @param cancel
     */
    public abstract void extract(String dirPath, List<FileItem> fileItems, Cancel cancel);

    /**
     * Get current read position
     */
    protected abstract long getCurrentPosition();

    /**
     * Get current size of zip file
     */
    protected abstract long getDuration();

    /**
     * Get current reading index
     */
    protected abstract long getPosition();

    /**
     * Is zip file encrypted
     */
    public abstract boolean isEncrypted();

    /**
     * Is zip file a valid archive
     */
    public abstract boolean isValidArchive();


    /**
     * Must set mIsCancel so that isCanceled reports the stop and completion reporting is
     * suppressed.
     */
    protected abstract void cancel();

    /**
     * Get last exception
     */
    public abstract Exception getLastException();

    /**
     * Returns the total bytes the given items need once extracted. ArchiveManager compares this
     * against free space.
     */
    public abstract long getExtractSize(List<FileItem> fileItems);

    public interface OnArchiveListener {
        void onProcessing(long position, long duration, int currentCount, int totalCount);
    }

    private OnArchiveListener callback;

    public void setOnArchiveListener(OnArchiveListener callback) {
        this.callback = callback;
    }

    /**
     * Does nothing until a listener is set. Listeners may be called from a background thread and
     * must forward to the UI themselves.
     */
    protected void sendProgress(long position, long duration, int currentCount, int totalCount) {
        if (this.callback != null) {
            this.callback.onProcessing(position, duration, currentCount, totalCount);
        }
    }

    protected boolean isCanceled() {
        return this.mIsCancel;
    }
}
