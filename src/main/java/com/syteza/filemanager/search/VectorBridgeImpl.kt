package com.syteza.filemanager.search

import com.syteza.filemanager.search.service.VectorSyncModule
import com.syteza.filemanager.utils.VectorBridge

/**
 * Passes every call straight to VectorSyncModule so that code which only sees VectorBridge can
 * reach it.
 */
class VectorBridgeImpl : VectorBridge {
    override fun markVectorUploadStatus() {
        VectorSyncModule.markVectorUploadStatus()
    }

    override fun invokeVectorSync() {
        VectorSyncModule.invokeVectorSync()
    }

    override fun getOCRCount(): Int {
        return VectorSyncModule.getOCRCount()
    }
}
