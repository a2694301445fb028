/*
 * Acts as an extraction progress listener: when the model's extract job is cancelled it ends
 * extraction in ArchiveViewModel, otherwise it posts the counters to opLiveData as Loading.
 */
package com.syteza.filemanager.model

import com.syteza.filemanager.Resource
import com.syteza.filemanager.archive.ArchiveViewModel

class ExtractProgressCallback(
    private val model: StorageViewModel,
    private val archiveViewModel: ArchiveViewModel
) : (Int, Int, Long, Long) -> Unit {

    /**
     * Passes result, total, current and max into OpInfo in that order; the Loading progress
     * argument stays 0.
     */
    override fun invoke(result: Int,total: Int, current: Long, max: Long){
        // A null extractJob counts as not cancelled, so progress is still posted.
        if (model.extractJob?.isCancelled == true) {
            //强行中断
            archiveViewModel.onExtractFinish()
        } else {
            model.opLiveData.postValue(
                Resource.Loading(
                    StorageViewModel.OpEntry(
                        false,
                        null,
                        null,
                        24,
                        StorageViewModel.OpInfo(
                            null,
                            result,
                            total,
                            current,
                            max,
                            true
                        )
                    ),
                    0
                )
            )
        }
    }

}
