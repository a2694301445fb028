package com.syteza.filemanager.remoteDevice

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.fragment.app.Fragment
import com.syteza.filemanager.utils.TaskCallback

/**
 * The links of the path line in a remote file's detail dialog: the path itself opens nothing,
 * the copy icon puts the path on the clipboard.
 */
internal class PathClickListener(
    private val path: String,
    private val fragment: Fragment
) : TaskCallback {
    override fun onStart() {}

    override fun onComplete() {
        val clipboard = fragment.requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(null, path))
    }
}
