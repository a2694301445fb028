package com.syteza.filemanager.archive.zip

import androidx.fragment.app.Fragment
import com.syteza.filemanager.absstorage.FileInfo

/**
 * Zip task callback
 */
interface ZipTaskCallback {
    /**
     * Zip task success
     * @param configuration zipConfiguration
     */
    fun onResult(configuration: Any?)

    /**
     * Zip task cancelled
     */
    fun onCancel()

    /**
     * Show a dialog if need to zip some files
     * @param fragment need to show dialog
     * @param fileList file to be compressed
     */
    fun showZipDialog(fragment: Fragment, fileList: List<FileInfo>) {
        // Document files that are null are dropped, so the two lists can differ in length and
        // index i in one need not match index i in the other.
        val dialog = ZipDialogFragment.newInstance(fileList.map { it.filePath }.toList(), fileList.map { it.documentFile }.filter { it != null }.map { it!! }.toList())
        dialog.show(fragment.childFragmentManager, "zip")
    }

    fun onZipEvent(event: Any?) {
    }
}
