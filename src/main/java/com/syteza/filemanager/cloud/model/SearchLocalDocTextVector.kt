/*
 * Searches local documents for the keyword through the repository, handing it the given search
 * service interface, which may be null, and returning the repository's list unchanged.
 */
package com.syteza.filemanager.cloud.model

import com.lenovo.aifileservice.externalInterface.search.IAiFileSearchServiceInterface
import com.syteza.filemanager.BaseFileInfo

internal suspend fun CloudViewModel.searchLocalDocTextVector(
    keyword: String,
    iAiFileSearchServiceInterface: IAiFileSearchServiceInterface?
): java.util.ArrayList<BaseFileInfo>{
    val repository = getRepositoryOf()
    return repository.searchDocByAidl(keyword,iAiFileSearchServiceInterface)
}
