package com.syteza.filemanager

import android.view.View
import android.widget.TextView

/**
 * The selection bar of the recycle bin page: the action-mode bar that replaces the action bar in
 * edit mode, its title (the selected count), its select-all button and whether select-all is on.
 * RecycleFragment fills the views in onCreateView and reads the mode when it saves its state.
 */
object SelectionBar {
    var actionModeBar: View? = null
    var titleView: TextView? = null
    var selectButton: TextView? = null
    var selectMode: Boolean = false
}
