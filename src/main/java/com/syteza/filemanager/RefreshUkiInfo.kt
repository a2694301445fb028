/*
 * Waits on MainActivity.suspendRefresh first. Then, for a non-null UkiInfo, it does the same as
 * applyUkiInfo: it updates GlobalViewModel, tags the overflow button, sets the avatar and redraws
 * the adapter.
 */
package com.syteza.filemanager

import com.lenovo.lsf.lenovoid.UkiInfo
import com.syteza.filemanager.model.GlobalViewModel

suspend fun refreshUkiInfo(activity: MainActivity, ukiInfo: UkiInfo?) {
    MainActivity.suspendRefresh(activity)
    if (ukiInfo != null) {
        GlobalViewModel.updateUkiInfo(ukiInfo)
        MainActivity.getOverflowButton(activity)?.setTag(R.id.item_setting_center, ukiInfo)
        if (ukiInfo.getAvatar() != null) {
            MainActivity.getOverflowButton(activity)?.setImageBitmap(ukiInfo.getAvatar())
        }
        MainActivity.getAdapter(activity)?.notifyDataSetChanged()
    }
}
