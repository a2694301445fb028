package com.syteza.filemanager.survey

import org.json.JSONObject

/**
 * The survey the server offers for this product: hasSurvey is 1 when one is open, surveyType 1 is
 * an NPS score survey, 2 any other kind.
 */
data class QuerySurveyModel(
    val hasSurvey: Int?,
    val surveyType: Int?,
    val surveyId: String?,
    val title: String?
) {
    companion object {
        @JvmStatic
        fun parse(data: JSONObject?): QuerySurveyModel? {
            data ?: return null
            return QuerySurveyModel(
                if (data.has("hasSurvey")) data.optInt("hasSurvey") else null,
                if (data.has("surveyType")) data.optInt("surveyType") else null,
                data.optString("surveyId", null),
                data.optString("title", null)
            )
        }
    }
}
