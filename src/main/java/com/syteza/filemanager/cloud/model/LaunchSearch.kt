/*
 * Starts a search coroutine on the view model's scope with the IO dispatcher and stores its job in
 * searchJob. Every argument goes unchanged to runSearch, including the keyword ref and the
 * completion handler.
 */
package com.syteza.filemanager.cloud.model

import androidx.lifecycle.viewModelScope
import com.lenovo.aifileservice.externalInterface.search.IAiFileSearchServiceInterface
import com.syteza.filemanager.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

fun CloudViewModel.launchSearch(
    keyword: String,
    deRegIdList: java.util.ArrayList<String>?,
    smartSearch: Boolean,
    filteredImgKeyword: Ref.ObjectRef<String>,
    completionHandler: (Resource<CloudViewModel.SearchResult>) -> Unit,
    iAiFileSearchServiceInterface: IAiFileSearchServiceInterface?
) {
    // Assigning here replaces any earlier searchJob reference; this code does not cancel the
    // earlier job.
    searchJob = viewModelScope.launch(Dispatchers.IO) {
        runSearch(keyword, deRegIdList, smartSearch, filteredImgKeyword, completionHandler, iAiFileSearchServiceInterface)
    }
}
