/*
 * Answers binder calls from other processes about this app's background AI work. Each method reads
 * one shared singleton (the mark-file DAO, RemoteModel or FaceClusterTaskManager), logs what it
 * read under AICommonService.TAG and returns that value.
 */
package com.syteza.filemanager.externalInterface

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.faceCluster.FaceClusterTaskManager
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.search.vecbase.MarkFileDataManager

import aidl.IAICommonService

class AidlStub : IAICommonService.Stub() {
    override fun getOcrTaskCount(): Int {
        val count: Int = MarkFileDataManager.getMarkDao().countImagesNeedingOcr()
        LogUtil.d(AICommonService.TAG, "getOCRTaskCount:$count")
        return count
    }

    override fun isAiSwitchOn(): Boolean {
        val aiSwitchOn = RemoteModel.isSearchAiEnabled()
        LogUtil.d(AICommonService.TAG, "isAiSwitchOn: $aiSwitchOn")
        return aiSwitchOn
    }

    override fun getFaceTaskCount(): Int {
        LogUtil.d(AICommonService.TAG, "getFaceTaskCount: ")
        val context = ContextUtil.getContext()
        // Yields 1 while clustering runs and 0 otherwise, so this is a busy flag rather than a
        // task count.
        return if (FaceClusterTaskManager.isClustering(context)) 1 else 0
    }
}
