package com.syteza.filemanager.cloud.model

import androidx.lifecycle.viewModelScope
import com.syteza.filemanager.Resource
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private suspend fun CloudViewModel.launchSearchBySmartConnect(
    deRegIdList: ArrayList<String>,
    location: Ref.ObjectRef<String>,
    keyword: Ref.ObjectRef<String>,
    type: Int,
    isRFC: Boolean,
    completionHandler: (Resource<CloudViewModel.SearchResult>) -> Unit,
    startTime: Long,
    endTime: Long,
    subType: Int,
    filter: String,
    loc: String,

    ) {
    // The search runs on the IO dispatcher inside viewModelScope, so it is cancelled when the view
    // model is cleared.
    val job = viewModelScope.launch(Dispatchers.IO) {
        searchBySmartConnectForXiaoTianInner(
            deRegIdList,
            location,
            keyword,
            type,
            isRFC,
            completionHandler,
            startTime,
            endTime,
            subType,
            filter,
            loc
        )
    }
    // The job is stored so that a later search or teardown can reach and cancel this one.
    CloudViewModel.setSearchJobOf(this, job)
}
