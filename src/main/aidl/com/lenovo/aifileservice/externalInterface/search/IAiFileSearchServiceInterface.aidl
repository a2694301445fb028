package com.lenovo.aifileservice.externalInterface.search;

import com.lenovo.aifileservice.externalInterface.search.ISearchFileCallback;

/**
 * Search service of the AI file service
 * (com.lenovo.aifileservice.externalInterface.search.AiFileSearchService).
 */
interface IAiFileSearchServiceInterface {
    void preloadModelAndPublicData();

    void searchFile(String keyword, int maxCount, float scoreThreshold, ISearchFileCallback callback);
}
