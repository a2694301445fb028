package com.syteza.filemanager.survey

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.syteza.filemanager.Resource
import com.syteza.filemanager.model.BaseRepository
import com.syteza.filemanager.model.BaseViewModel
import kotlinx.coroutines.launch

/**
 * surveyResult gets the survey the server offers; submitResult whether a score report went through.
 */
class SurveyViewModel(app: Application, private val repository: SurveyRepository) : BaseViewModel(app) {

    val surveyResult = MutableLiveData<Resource<QuerySurveyModel>>()
    val submitResult = MutableLiveData<Boolean>()

    override fun getRepository(): BaseRepository = repository

    fun querySurvey() {
        viewModelScope.launch(exceptionHandler) {
            surveyResult.postValue(repository.querySurvey())
        }
    }

    fun submitScore(score: Int, feedback: String) {
        viewModelScope.launch(exceptionHandler) {
            submitResult.postValue(repository.submitScore(score, feedback))
        }
    }
}
