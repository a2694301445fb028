package com.syteza.filemanager.cloud.model

import androidx.lifecycle.viewModelScope
import com.syteza.filemanager.Resource
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Runs the XiaoTian search for a request whose keyword a remote device has already analysed into
 * parameters (see SCDalsaDexAdapter "search"): sources are the device ids to search, and the
 * filter is both the keyword and the filter text. isLocal tells a search of this phone only, which
 * the "LOCAL" source already selects. Like searchBySemanticModel, the job replaces searchJob.
 */
fun CloudViewModel.searchByParams(
    filter: String,
    location: String,
    startTime: Long,
    endTime: Long,
    type: Int,
    subType: Int,
    sources: ArrayList<String>,
    isLocal: Boolean,
    listener: (Resource<CloudViewModel.SearchResult>) -> Unit
) {
    val deRegIdList = if (isLocal && !sources.contains(CloudViewModel.LOCAL)) ArrayList(sources + CloudViewModel.LOCAL) else sources
    val job = viewModelScope.launch(Dispatchers.IO) {
        searchBySmartConnectForXiaoTianInner(
            deRegIdList,
            Ref.ObjectRef<String>().also { it.element = location },
            Ref.ObjectRef<String>().also { it.element = filter },
            type,
            false,
            listener,
            startTime,
            endTime,
            subType,
            filter,
            location
        )
    }
    CloudViewModel.setSearchJobOf(this, job)
}
