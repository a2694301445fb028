/*
 * Decides whether the privacy space may be used and reports the answer through a shared flow of
 * Result values. checkPrivacySpaceEnable runs on the IO dispatcher. If the local flag is already
 * enabled, it emits true at once. Otherwise it queries the repository status, and a positive
 * status also enables the local flag. Observers should collect getResultFlow before calling,
 * because the flow keeps no replay.
 */
package com.syteza.filemanager.privacySpace.viewModel

import android.app.Application

import androidx.lifecycle.viewModelScope

import com.syteza.filemanager.model.BaseRepository
import com.syteza.filemanager.model.BaseViewModel
import com.syteza.filemanager.model.PrivacySpaceRepository
import com.syteza.filemanager.model.PrivacySpaceStatusModel
import com.syteza.filemanager.privacySpace.PrivacySpaceAccessHelper

import kotlin.Result

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

class ContinueViewModel(app: Application,private val repository : PrivacySpaceRepository) : BaseViewModel(app) {

    private val application = app

    /**
     * With no replay or buffer, emit suspends until each active collector takes the value, and a
     * value emitted with no collector is dropped.
     */
    private val resultFlow = MutableSharedFlow<Result<Boolean>>()

    fun getResultFlow(): SharedFlow<Result<Boolean>> = resultFlow

    override fun getRepository(): BaseRepository = repository

    fun checkPrivacySpaceEnable() {
        // Runs on the dispatcher from Dispatchers.IO instead of the main thread, since the status query
        // is done here.
        viewModelScope.launch(Dispatchers.IO) {
            if (PrivacySpaceAccessHelper.isPrivacySpaceEnabled()) {
                resultFlow.emit(Result.success(true))
            } else {
                val result = repository.queryStatus()
                if (result.isSuccess()) {
                    // A successful query with null data or a false status counts as disabled, not
                    // as an error.
                    val statusModel = result.getDataOrNull() as PrivacySpaceStatusModel?
                    if (statusModel == null || !statusModel.status) {
                        resultFlow.emit(Result.success(false))
                    } else {
                        // Setting the local flag before emitting true lets the next call take the
                        // first branch without querying.
                        PrivacySpaceAccessHelper.enablePrivacySpace()
                        resultFlow.emit(Result.success(true))
                    }
                } else {
                    // A failed query becomes a Result.failure carrying the repository's error
                    // message, which may be null.
                    resultFlow.emit(Result.failure(Throwable(result.errorMessageOrNull())))
                }
            }
        }

    }
}
