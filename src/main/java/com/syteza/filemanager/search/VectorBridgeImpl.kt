package com.syteza.filemanager.search

import com.syteza.filemanager.search.vecbase.MarkFileDataManager
import search.vectorsync.VectorSyncModule
import com.syteza.filemanager.utils.VectorBridge

/**
 * Passes the sync calls straight to VectorSyncModule, and the OCR count to the mark table, so
 * that code which only sees VectorBridge can reach them.
 */
class VectorBridgeImpl : VectorBridge {
    override fun markVectorUploadStatus() {
        VectorSyncModule.markVectorUploadStatus()
    }

    override fun invokeVectorSync() {
        VectorSyncModule.invokeVectorSync()
    }

    // Images that support OCR vectors and have no OCR result yet.
    override fun getOCRCount(): Int {
        return MarkFileDataManager.getMarkDao().countImagesNeedingOcr()
    }
}
