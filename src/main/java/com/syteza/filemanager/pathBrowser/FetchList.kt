/*
 * Lists filePath through the model, using its Android data route for paths in that area, sorts the
 * result off the calling thread, then publishes it and hands it back for detail completion.
 */
package com.syteza.filemanager.pathBrowser

import com.syteza.filemanager.Resource
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class FetchList(private val model: PathBrowserViewModel, private val showLoading: Boolean, private val filePath: String, private val isShowHidden: Boolean) {

    suspend fun run(scope: CoroutineScope) {
        if (showLoading) model.showLoadingAfterDelay()
        val fileList = if (!AndroidDataAccess.isAndroidDataPath(filePath)) {
            model.fetchListInFile(filePath, isShowHidden)
        } else {
            model.fetchListInAndroidData(filePath, isShowHidden)
        }
        val sortedList =
            scope.async(Dispatchers.Default) {
                sortFileList(fileList, model)
            }.await()

            // Any listJob the model holds is cancelled before the sorted list is posted.
            model.listJob?.cancel()
            model.fileListLiveData.postValue(Resource.Success(sortedList))
            model.completeFileInfo(sortedList, filePath)
    }
}
