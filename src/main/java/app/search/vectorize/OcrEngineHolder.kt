/*
 * Keeps one lazily created OCR engine built from the application context. getOcrEngine creates it
 * on first use, and initEngine does the same and then switches on doAngle and mostAngle.
 */
package app.search.vectorize

import android.annotation.SuppressLint
import com.calrator.ocrlibrary.OcrEngine
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil

object OcrEngineHolder {
    @SuppressLint("StaticFieldLeak")
    private lateinit var ocrEngine: OcrEngine

    fun getOcrEngine(): OcrEngine {
        if (!::ocrEngine.isInitialized) {
            ocrEngine = OcrEngine(ContextUtil.getContext())
        }
        return ocrEngine
    }

    fun initEngine(asyncInit: Boolean = false) {
        if (!::ocrEngine.isInitialized) {
            ocrEngine = OcrEngine(ContextUtil.getContext())
        }
        ocrEngine.doAngle = true
        ocrEngine.mostAngle = true
    }
}
