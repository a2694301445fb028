package com.syteza.filemanager.utils

/**
 * Page and click reports of the screens, sent through TrackerEx.
 */
object ReportUtils {

    /**
     * A page view: the page name goes out as pn and the module as source.
     */
    fun reportPage(pageName: String?, moduleName: String? = null) {
        TrackerEx.pageViewEvent(pn = pageName, source = moduleName)
    }

    /**
     * A click on an option of a module: the module goes out as pn.
     */
    fun reportClick(moduleName: String? = null, option: String? = null) {
        TrackerEx.clickEvent(pn = moduleName, option = option)
    }

    object Reporter {

        @JvmStatic
        fun reportEvent(pn: String?, cn: String?, info: String?, flag: String?, type: String?, source: String?) {
            TrackerEx.clickEvent(pn, cn, info, flag, type, source)
        }

        @JvmStatic
        fun reportPageEvent(pn: String?, source: String?, type: String?, info: String?, flag: String?,
                            time: String?, proid: String?, mes: String?, tab: String?) {
            TrackerEx.pageViewEvent(pn, source, type, info, flag, time, proid, mes, tab)
        }
    }
}
