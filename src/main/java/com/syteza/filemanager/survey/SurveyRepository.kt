package com.syteza.filemanager.survey

import android.app.Application
import com.syteza.filemanager.Resource
import com.syteza.filemanager.lcpsdklsf4_2_x.BuildConfig
import com.syteza.filemanager.model.BaseRepository
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.sync.utils.Constants
import com.syteza.net.OkHttpFacade
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Queries the NPS survey of the product and reports the score the user gave.
 */
class SurveyRepository(internal val application: Application) : BaseRepository() {

    private var lastSurveyId: String? = null

    suspend fun querySurvey(): Resource<QuerySurveyModel> = withContext(Dispatchers.IO) {
        try {
            val response = OkHttpFacade.get<String>(BuildConfig.SURVEY_HOST + Constants.QUERY_SURVEY)
                .params("packageName", application.packageName)
                .params("userId", LsfWrapper.getCachedUserId() ?: "")
                .executeWithStrResponse()
            val rspObj = JSONObject(response)
            val model = QuerySurveyModel.parse(rspObj.optJSONObject("data"))
            if (model == null) {
                Resource.Failure(Throwable("querySurvey: no data"))
            } else {
                lastSurveyId = model.surveyId
                Resource.Success(model)
            }
        } catch (e: Exception) {
            Resource.Failure(e)
        }
    }

    suspend fun submitScore(score: Int, feedback: String): Boolean = withContext(Dispatchers.IO) {
        try {
            val body = JSONObject()
                .put("packageName", application.packageName)
                .put("userId", LsfWrapper.getCachedUserId() ?: "")
                .put("surveyId", lastSurveyId ?: "")
                .put("score", score)
                .put("feedback", feedback)
            val response = OkHttpFacade.post<String>(BuildConfig.SURVEY_HOST + Constants.REPORT_SURVEY)
                .upJson(body)
                .executeWithStrResponse()
            JSONObject(response).optBoolean("result", false)
        } catch (e: Exception) {
            false
        }
    }
}
