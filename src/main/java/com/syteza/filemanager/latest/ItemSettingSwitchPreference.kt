/*
 * A switch preference that, after the standard binding, caps its icon at 32 dp on each side so
 * large entry icons stay small in the list.
 */
package com.syteza.filemanager.latest

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.preference.PreferenceViewHolder
import com.syteza.filemanager.utils.DataFormatUtils
import zui.appcompat.preference.SwitchPreference

class ItemSettingSwitchPreference(
    context: Context,
    attrs: AttributeSet?, defStyleAttr: Int
) : SwitchPreference(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        (holder?.findViewById(android.R.id.icon) as? ImageView)?.let {
            // dpToPx turns 32 dp into pixels for this screen's density.
            it.maxWidth = DataFormatUtils.dpToPx(context, 32f)
            it.maxHeight = DataFormatUtils.dpToPx(context, 32f)
        }
    }
}
