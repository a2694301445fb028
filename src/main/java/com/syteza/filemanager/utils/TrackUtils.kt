package com.syteza.filemanager.utils

/**
 * Short forms of the tool page's click reports. Each one goes out through TrackerEx, so the
 * common parameters and the send thread are the same as for every other event.
 */
object TrackUtils {

    /**
     * tabTag names the entry that was clicked, toolTag the page it sits on (the tool page when
     * not given); result is "T" or "F" where the click finishes something.
     */
    @JvmStatic
    @JvmOverloads
    fun trackEvent(toolTag: String? = "tool", tabTag: String? = null, result: String? = null) {
        TrackerEx.clickEvent(pn = toolTag, cn = tabTag, info = result)
    }

    @JvmStatic
    fun trackEntryEvent(action: String?, entry: String?) {
        TrackerEx.clickEntryEvent(action, entry)
    }

    /**
     * name is what was clicked, page the page that holds it.
     */
    @JvmStatic
    fun trackClickEvent(name: String?, page: String?) {
        TrackerEx.clickEvent(pn = page, cn = name)
    }

    @JvmStatic
    fun trackPair(key: String?, value: String?) {
        TrackEvents.logPair(key, value)
    }

    @JvmStatic
    fun trackTripleEvent(action: String?, app: String?, page: String?) {
        TrackerEx.clickSourceEvent(action, app, page)
    }
}
