/*
 * A TaskCallback that does nothing on start. On completion it records a tracking event, puts the
 * path on the system clipboard as plain text and shows a success toast.
 */
package com.syteza.filemanager.cloud

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.syteza.filemanager.R
import com.syteza.filemanager.AppGlobals
import com.syteza.filemanager.utils.TaskCallback
import com.syteza.filemanager.utils.ToastUtil
import com.syteza.filemanager.utils.Tracker

class ClipboardCopyListener(private val path: String, private val fragment: NStorageDetailFragment) : TaskCallback {
    override fun onStart() {}
    override fun onComplete() {
        Tracker.trackPageMap(
            "R",
            "Copy_File_Folder_Path", null
        )
        val systemService = AppGlobals.getSystemService(Context.CLIPBOARD_SERVICE)
                as ClipboardManager
        // "remotePath" is only the clip's label; the clipboard content is the path itself.
        val clipData = ClipData.newPlainText("remotePath", path)
        systemService.setPrimaryClip(clipData)
        // fragment.getString needs the fragment attached to a context, or it throws.
        ToastUtil.showToastMessage(
            ContextUtil.getContext(),
            fragment.getString(R.string.operation_copy_successfully)
        )
    }

}
