package com.syteza.filemanager.aiSearch.xiaotian;

import aidl.IDownloadCallback;
import aidl.ISearchCallback;
import com.syteza.filemanager.aiSearch.xiaotian.IThumbnailCallback;

/**
 * Search, thumbnails and downloads that SearchService offers; files travel as the JSON of a
 * SearchResponseFileModel.
 */
interface ISearchService {
    void getRemoteThumbnail(String fileInfo, IThumbnailCallback onResult);

    boolean isDownloaded(String fileInfo);

    boolean isSearchAiEnabled();

    void startDownload(String fileInfo);

    void searchKey(String key, ISearchCallback onResult);

    void registerCallback(IDownloadCallback callback);

    void unregisterCallback(IDownloadCallback callback);
}
