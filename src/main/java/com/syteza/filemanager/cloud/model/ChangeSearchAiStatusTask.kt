/*
 * Turns AI search on or off. It stores the flag first, then starts or stops the OCR engine and
 * both the vector and location file indexes. Finally it reports the new status to observers as a
 * success.
 */
package com.syteza.filemanager.cloud.model

import app.search.vectorize.OcrAdapter
import app.search.vectorize.OcrEngineHolder
import com.syteza.filemanager.Resource
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.search.locbase.LocFileDBManager
import com.syteza.filemanager.search.vecbase.VectorFileDataManager

fun CloudViewModel.changeSearchAiStatusTask(status: Boolean) {
    RemoteModel.setSearchAiStatus(status)
    if (status) {
        OcrEngineHolder.initEngine()
        VectorFileDataManager.getInstance().startBackgroundLoad()
        LocFileDBManager.getInstance().loadFiles()
    } else {
        VectorFileDataManager.getInstance().shutdown()
        LocFileDBManager.getInstance().shutdown()
        OcrAdapter.stop()
    }
    // postValue can be called off the main thread; observers get the value later on the main
    // thread.
    privacyResultLiveData.postValue(Resource.Success(status))
}
