/*
 * Stores a non-null UkiInfo in GlobalViewModel, tags the overflow button with it and shows its
 * avatar if present, then redraws the adapter. Null input does nothing.
 */
package com.syteza.filemanager

import com.lenovo.lsf.lenovoid.UkiInfo
import com.syteza.filemanager.model.GlobalViewModel

internal fun applyUkiInfo(activity: MainActivity, ukiInfo: UkiInfo?) {
    if (ukiInfo != null) {
        GlobalViewModel.updateUkiInfo(ukiInfo)
        MainActivity.getOverflowButton(activity)?.setTag(R.id.item_setting_center, ukiInfo)
        if (ukiInfo.getAvatar() != null) {
            MainActivity.getOverflowButton(activity)?.setImageBitmap(ukiInfo.getAvatar())
        }

        MainActivity.getAdapter(activity)?.notifyDataSetChanged()
    }
}
