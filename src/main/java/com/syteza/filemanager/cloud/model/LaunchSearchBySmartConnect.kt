package com.syteza.filemanager.cloud.model

import androidx.lifecycle.viewModelScope
import com.syteza.filemanager.Resource
import com.syteza.filemanager.aiSearch.xiaotian.AnalyticSemanticResultModel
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

/**
 * Starts the XiaoTian search for a parsed semantic query: its device ids, location, keyword, type
 * and time range; a field the parser left out is passed as empty, or as -1 for the numbers, the
 * values the searches treat as unset.
 */
internal suspend fun CloudViewModel.searchBySemanticModel(
    model: AnalyticSemanticResultModel,
    completionHandler: (Resource<CloudViewModel.SearchResult>) -> Unit
) {
    val keyword = model.keyword.orEmpty()
    val location = model.location.orEmpty()
    launchSearchBySmartConnect(
        ArrayList(model.deviceIds.orEmpty()),
        Ref.ObjectRef<String>().also { it.element = location },
        Ref.ObjectRef<String>().also { it.element = keyword },
        model.type ?: -1,
        false,
        completionHandler,
        model.startTime ?: -1L,
        model.endTime ?: -1L,
        model.subType ?: -1,
        keyword,
        location
    )
}
