/*
 * Item-selection callback for the grid: selecting an item only writes an info log entry, and
 * clearing the selection does nothing.
 */
package com.syteza.filemanager.cloud

import android.view.View
import android.widget.AdapterView
import com.syteza.filemanager.utils.AppLogger

class ItemSelectedListener : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        AppLogger.info("PrivacyCLoudMoveFragment", "OnItemSelectedListener ")

    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
