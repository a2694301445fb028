package aidl;

/**
 * Download progress of files that SearchService started, keyed by download id.
 */
interface IDownloadCallback {
    void onDownloadProgress(String id, int progress);

    void onDownloadFinished(String id, boolean isSuccess, String errorCode);
}
