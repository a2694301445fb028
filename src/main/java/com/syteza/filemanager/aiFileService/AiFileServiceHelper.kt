package com.syteza.filemanager.aiFileService

import android.content.Context
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.search.request.RequestModel

/**
 * Called when the user unlocks the screen: while AI search is on, the AI file service is bound
 * again and told to keep its public media vectors on, so a service that was killed meanwhile
 * resumes.
 */
object AiFileServiceHelper {

    @JvmStatic
    fun checkService(context: Context) {
        if (RequestModel.isSearchAiEnable()) {
            LogUtil.d("AiFileServiceHelper", "checkService: search ai enabled, bind service")
            AiFileServiceClient.bindAndChangeState(context.applicationContext, true)
        }
    }
}
