package com.lenovo.aifileservice.externalInterface.search;

import android.os.SharedMemory;

/**
 * Result of IAiFileSearchServiceInterface.searchFile: a SearchFileResult written into shared
 * memory (read back with SearchFileResult.CREATOR.createFromSharedMemory).
 */
interface ISearchFileCallback {
    void onSearchResult(in SharedMemory sharedMemory);
}
