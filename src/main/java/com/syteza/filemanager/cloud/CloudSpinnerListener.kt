/*
 * Spinner selection listener that only logs a fixed message under the CloudMainFragment tag on
 * each selection, and does nothing when the selection is cleared.
 */
package com.syteza.filemanager.cloud

import android.view.View
import android.widget.AdapterView
import com.syteza.filemanager.utils.AppLogger

class CloudSpinnerListener internal constructor() : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        AppLogger.info("CloudMainFragment", "OnItemSelectedListener ")
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
