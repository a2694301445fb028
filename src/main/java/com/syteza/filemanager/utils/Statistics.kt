package com.syteza.filemanager.utils

/**
 * Reports of the cloud file pages: clicks, dialogs and file actions. pn is the page the report
 * comes from; the events go out through TrackerEx.
 */
object Statistics {

    /**
     * action is what was done to the file ("Open", "Rename" ...), fileType its kind, module
     * where it was done; flag and info are passed on as they come; fromTag tells where the page
     * was opened from.
     */
    @JvmStatic
    @JvmOverloads
    fun trackFileAction(
        pn: String?, action: String?, fileType: String?, module: String?,
        flag: String? = null, info: String? = null, fromTag: String? = null
    ) {
        TrackerEx.clickEvent(
            pn = pn, cn = action, info = info, flag = flag, type = module,
            source = fromTag, fileType = fileType
        )
    }

    @JvmStatic
    @JvmOverloads
    fun trackClick(pn: String?, cn: String?, info: String? = null, type: String? = null) {
        TrackerEx.clickEvent(pn = pn, cn = cn, info = info, type = type)
    }

    @JvmStatic
    @JvmOverloads
    fun trackDialogShow(pn: String?, info: String? = null, flag: String? = null, type: String? = null, event: String? = null) {
        TrackerEx.pageWindowEvent(pn = pn, type = type, info = info, flag = flag, action = event)
    }

    /**
     * cn is the dialog, result the button that closed it ("Finish", "Cancel" ...).
     */
    @JvmStatic
    @JvmOverloads
    fun trackDialogResult(
        pn: String?, cn: String?, result: String?, info: String? = null,
        type: String? = null, eventId: String? = null
    ) {
        TrackerEx.clickWindowEvent(pn = pn, type = type, cn = cn, info = info, flag = result, action = eventId)
    }

    /**
     * The older five-field event: the name, the page and three free fields.
     */
    @JvmStatic
    fun trackLegacyEvent(event: String?, pn: String?, info: String?, flag: String?, type: String?) {
        TrackerEx.clickEvent(pn = pn, cn = event, info = info, flag = flag, type = type)
    }
}
