/*
 * Keeps one lazily created OcrEngine built from the app context. init creates it and turns on
 * doAngle and mostAngle. getOcrEngine creates it without changing those flags. getOCR throws if
 * neither has run yet.
 */
package com.syteza.filemanager.search.transform

import com.calrator.ocrlibrary.OcrEngine
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil

object OCRUtil {

    private lateinit var ocrEngine:OcrEngine

    fun getOCR() = this.ocrEngine

    /**
     * @param sync currently unused
     */
    fun init(sync: Boolean = false) {
        if (!::ocrEngine.isInitialized) {
            this.ocrEngine = OcrEngine(ContextUtil.getContext())
        }
        ocrEngine.doAngle = true
        ocrEngine.mostAngle = true
    }

    fun getOcrEngine(): OcrEngine {
       if (!::ocrEngine.isInitialized) {
           this.ocrEngine = OcrEngine(ContextUtil.getContext())
       }
        return this.ocrEngine
    }
}
