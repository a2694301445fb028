/*
 * Holds one semantic search result parsed from JSON, with the device lists, type codes, time
 * range, location, keyword and device ordering. toJson turns it back into JSON, and toString uses
 * it. getInputKeyWord reduces the result to one display string, trying the keyword first, then the
 * location, then a formatted date range, and finally an empty string.
 */
package com.syteza.filemanager.aiSearch.xiaotian

import androidx.annotation.Keep
import com.google.gson.Gson
import com.syteza.filemanager.mirror.utils.CommonUtil
import com.google.gson.annotations.SerializedName
import java.io.Serializable

//小天语义解析结果
@Keep
data class AnalyticSemanticResultModel(
    @SerializedName("deRegIds")
    val deRegIDS:List<String>?,

    val deviceType:List<String>?,

    val type:Int?,
    val subType:Int?,

    //开始时间戳
    val startTime:Long?,
    //结束时间戳
    val endTime:Long?,
    //定位
    val location:String?,
    //搜索关键词
    var keyword: String?,
    //设备id排序,里面存放的是设备id
    var deviceIds: List<String>?,
    //默认的deRegId
    var defaultDeregId: String?,
):Serializable{
    /**
     * Creates a new Gson instance on every call, and Gson's default settings leave null fields out
     * of the output.
     */
    fun toJson(): String = Gson().toJson(this)

    override fun toString(): String {
        return toJson()
    }

    /**
     * 以下参数优先级
     * keyword > location > startTime > endTime
     */
    fun  getInputKeyWord():String{

        if (!keyword.isNullOrEmpty()) return keyword!!
        if (!location.isNullOrEmpty()) return location!!
        if (startTime != null && endTime != null) {
            return CommonUtil.formatDate(startTime) + "-" + CommonUtil.formatDate(
                endTime
            )
        }
        // With only one end of the range known, that timestamp is used for both ends, so the
        // result keeps the "start-end" form with the same date twice.
        if (startTime != null && endTime == null) {
            return CommonUtil.formatDate(startTime) + "-" + CommonUtil.formatDate(
                startTime)
        }
        if (endTime != null && startTime == null) {
            return CommonUtil.formatDate(endTime) + "-" + CommonUtil.formatDate(
                endTime)
        }
        // Returned only when keyword and location are null or empty and both timestamps are null.
        return ""
    }
}
