package com.syteza.filemanager

import com.lenovo.leos.cloud.lcp.preference.data.entry.PreferenceInfo

/**
 * Hears which app the user chose, in the open-with dialog, for the file type at a row of the
 * default-apps list.
 */
interface PreferenceUpdateListener {
    fun onPreferenceUpdate(position: Int, preferenceInfo: PreferenceInfo)
}
