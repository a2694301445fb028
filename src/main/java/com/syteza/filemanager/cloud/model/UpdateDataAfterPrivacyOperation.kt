/*
 * Removes ids affected by a privacy operation from the current search: result codes 20022 and
 * 20026 take the ids from resultData, any other code gathers the ids listed under "CLOUD" and
 * "LOCAL" in RemoteTaskUtil.taskMap, and either path prunes searchResults when present and emits
 * the ids on searchIdsFlow.
 */
package com.syteza.filemanager.cloud.model

import com.syteza.filemanager.mirror.sync.RemoteTaskUtil

private suspend fun CloudViewModel.updateDataAfterPrivacyOperation(
    resultCode: Int,
    resultData: ArrayList<String>?
) {
    when( resultCode ){
        // these result codes deliver the affected ids in resultData
        20022, 20026->{
            // A null or empty resultData emits nothing.
            if (!resultData.isNullOrEmpty()) {
                if (searchResults != null) {
                    CloudViewModel.removeFromSearchResultsOf(this, resultData)
                }
                searchIdsFlow.emit(resultData)
            }
        }
        else ->{
            var searchRemoveList = ArrayList<String>()
            RemoteTaskUtil.taskMap.get("CLOUD").apply {
                if (this != null){
                    searchRemoveList.addAll(this as ArrayList<String>)
                }
            }
            RemoteTaskUtil.taskMap.get("LOCAL").apply {
                if (this != null){
                    searchRemoveList.addAll(this as ArrayList<String>)
                }
            }
            // With neither task entry present, nothing is emitted.
            if(searchRemoveList.size<1){
                return
            }
            if (searchResults != null) {
                CloudViewModel.removeFromSearchResultsOf(this, searchRemoveList)
            }
            searchIdsFlow.emit(searchRemoveList)
        }
    }
}
