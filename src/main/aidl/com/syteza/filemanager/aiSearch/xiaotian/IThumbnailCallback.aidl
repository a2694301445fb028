package com.syteza.filemanager.aiSearch.xiaotian;

/**
 * Thumbnail of a remote file: its download id, the local thumbnail path ("" when none) and
 * whether loading worked.
 */
interface IThumbnailCallback {
    void onThumbnailResult(String id, String path, boolean isSuccess);
}
