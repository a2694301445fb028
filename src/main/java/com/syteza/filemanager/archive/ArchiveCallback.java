/*
 * Callback interface through which archive work reports its results on load, listing, opening and
 * extraction, along with progress and a request to show the extracted folder.
 */
package com.syteza.filemanager.archive;

import java.util.List;

public interface ArchiveCallback {
    public void onOpenComplete(boolean success, String filepath);
    public void onProgressing(long position, long duration, int currentCount, int totalCount);
    public void onGetFileListComplete(boolean success, List<FileItem> list);
    public void onExtractComplete(boolean success, String dirPath);
    public void onLoadComplete(boolean success, List<FileItem> list);
    public void onRetrieveUnzippedDir();
}
