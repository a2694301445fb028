/*
 * Controls the destination-folder bar of a cloud file picker, found inside the given root view and
 * hidden until show or showForSelection runs. In mode 1, tapping the change row launches
 * NStorageDetailActivity for a result, and confirm hands the chosen folder to
 * SelectFileCallbacks.onFileSelected. In mode 2, the path row is hidden, the change tap is ignored
 * and confirm only calls onConfirmRequested. The host must forward onActivityResult so a picked
 * folder reaches updateSelectedDir. currentFile starts at the synced disk's root.
 */
package com.syteza.filemanager.cloud.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.MainThread
import androidx.fragment.app.Fragment
import com.syteza.filemanager.R
import com.syteza.filemanager.cloud.NStorageDetailActivity
import com.syteza.filemanager.cloud.NStorageDetailFragment
import com.syteza.filemanager.sync.LcgDisk
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.SyncHolder
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.SystemUiUtils
import com.syteza.filemanager.utils.TrackEvents

/**
 * 云空间文件夹选择器依赖的view
 */
class SelectFileView internal constructor(
    private val fragment: Fragment,
    private val presenter: SelectFileCallbacks,
    rootView: View,
    private val mode: Int = 1
) {

    interface SelectFileCallbacks {
        fun onSelectFileVisibility(isShown: Boolean)
        fun onFileSelected(folder: LcgFile)
        fun onConfirmRequested()
    }

    private val rootView: View
    private val confirmButton: TextView
    private val selectedDirView: TextView
    private var currentFile: LcgFile? = null

    init {
        this.rootView = rootView.findViewById(R.id.select_dest_file)
        // currentFile stays null when SyncHolder.lcgDisk is null, and the label then shows
        // "unknown".
        val tracker: LcgDisk? = SyncHolder.lcgDisk
        currentFile = tracker?.fetchRoot()
        // An empty listener still makes the bar clickable, so taps on its background are consumed.
        this.rootView.setOnClickListener(View.OnClickListener { v: View -> onSelectDestClick(v) })
        val confirmText = this.rootView.findViewById<TextView>(R.id.tv_confirm)
        // The confirm and title labels use the mode 2 wording, or otherwise depend on
        // NStorageDetailFragment.sEnableFlag.
        confirmText.text = if (mode == 2) confirmText.getResources()
            .getText(R.string.btn_start_upload) else if (NStorageDetailFragment.sEnableFlag) confirmText.getResources()
            .getText(R.string.btn_start_download) else confirmText.getResources().getText(R.string.btn_download)
        confirmButton = confirmText
        this.confirmButton.setOnClickListener(View.OnClickListener { v: View -> onConfirmClick(v) })
        val titleText = this.rootView.findViewById<TextView>(R.id.cancle)
        titleText.text = if (mode == 2) titleText.getResources()
            .getText(R.string.save_at) else if (NStorageDetailFragment.sEnableFlag) titleText.getResources()
            .getText(R.string.tv_download_to) else titleText.getResources().getText(R.string.tv_download_dest)
        this.rootView.findViewById<View>(R.id.lyout).setOnClickListener(View.OnClickListener { v: View ->
            onChangeClick(
                v
            )
        })
        val marqueeView = this.rootView.findViewById<TextView>(R.id.select_dest_file_selected_dir)
        // A TextView marquee only scrolls while the view is selected.
        marqueeView.setSelected(true)
        selectedDirView = marqueeView
        this.rootView.visibility = View.GONE
        if (mode == 2) {
            this.rootView.findViewById<View>(R.id.download_path).visibility = View.GONE
        }
        updateSelectedDir(currentFile)
    }

    private fun onSelectDestClick(view: View?) {
    }

    private fun onConfirmClick(view: View?) {
        confirmSelection()
    }

    private fun onChangeClick(view: View?) {
        // In mode 2 the destination can't be changed.
        if (mode != 2) {
            launchFileSelector()
        }
    }

    private fun onPlaceholderClick(view: View?) {
    }

    /**
     * 打开云空间目录选择页
     */
    private fun launchFileSelector() {
        val intent = Intent(fragment.activity, NStorageDetailActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.putExtra("com.syteza.filemanager.select_mode", true)
        intent.putExtra("com.syteza.filemanager.upload_immediately", false)
        // The same request code 132 is checked in onActivityResult, so the two must stay equal.
        fragment.startActivityForResult(intent, 132)
    }

    /**
     * 确认选择, 通知presenter
     */
    private fun confirmSelection() {
        // Mode 1 with no current folder does nothing, and modes other than 1 and 2 do nothing
        // either.
        if (mode == 1) {
            currentFile?.let {
                presenter.onFileSelected(it)
            }
        } else if (mode == 2) {
            presenter.onConfirmRequested()
        }
    }

    private fun trackLocalCollection() {
        // Reports a collection event with only the "LocalCollection" argument set.
        TrackEvents.reportCollectionEvent(
            null, null, null, null, null,
            null, null, null, null,
            "LocalCollection",
            null, null, null,
            null, null, null,
            null, null,
            null, null, null
        )
    }

    fun showDefaultState() {
        // Swaps the change-tap handler for a no-op, so the destination can no longer be changed,
        // and relabels confirm as select.
        rootView.findViewById<View>(R.id.lyout).setOnClickListener(View.OnClickListener { v: View ->
            onPlaceholderClick(
                v
            )
        })
        confirmButton.setText(R.string.btn_select)
        rootView.findViewById<View>(R.id.download_path).visibility = View.GONE
    }

    fun hide() {
        AppLogger.debug(TAG, "hide height " + rootView.height)
        rootView.visibility = View.GONE
        fragment.activity?.let {
            SystemUiUtils.applyThemeNavbar(it)
        }
        // hide tells the callbacks, as does showForSelection; plain show does not.
        presenter.onSelectFileVisibility(false)
    }

    val isVisible: Boolean
        //查询选择文件页面状态
        get() {
            return rootView.visibility == View.VISIBLE
        }

    @MainThread
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes, cancellations and missing data are ignored. A result without a
        // begin path is logged and leaves the selection unchanged.
        if (requestCode == 132 && resultCode == Activity.RESULT_OK && data != null) {
            val file: LcgFile? = data.getParcelableExtra("com.syteza.filemanager.begin_path")
            if (file != null) {
                updateSelectedDir(file)
            } else {
                AppLogger.error(TAG, "select file failed")
            }
        }
    }

    fun saveState(outState: Bundle) {
        // Stores the folder under "target_dir"; null is stored when no folder was resolved.
        outState.putParcelable(KEY_CURRENT_FOLDER, currentFile)
    }

    fun setConfirmEnabled(enable: Boolean) {
        confirmButton.setEnabled(enable)
    }

    fun show() {
        fragment.activity?.let {
            // Sets the navbar to the cloud background colour while shown; hide calls
            // SystemUiUtils.applyThemeNavbar instead.
            SystemUiUtils.setNavbarColor(it, it.getResources().getColor(R.color.v2_cloud_bg_color))
        }
        rootView.visibility = View.VISIBLE
        trackLocalCollection()
    }

    fun showForSelection() {
        // Same as show, but first tells the callbacks the picker became visible.
        presenter.onSelectFileVisibility(true)
        fragment.activity?.let {
            SystemUiUtils.setNavbarColor(it, it.getResources().getColor(R.color.v2_cloud_bg_color))
        }
        rootView.visibility = View.VISIBLE
        trackLocalCollection()
    }

    fun updateSelectedDir(file: LcgFile?) {
        // A null file falls back to the disk root. The label is "unknown" when that is null too,
        // the cloud-root string when the folder's parent id is "-1", and the folder name
        // otherwise.
        currentFile = file ?: SyncHolder.lcgDisk?.fetchRoot()
        val path = if (currentFile == null) "unknown" else if ("-1" == currentFile!!.getParentFileId()) fragment.getString(
            R.string.dir_cloud
        ) else currentFile!!.getFileName()
        selectedDirView.text = path
    }

    /**
     * Changes only the label; currentFile, and so what confirm hands over, stays as it was.
     */
    fun setSelectedPath(path: String) {
        selectedDirView.text = path
    }

    companion object {
        private const val TAG = "SelectFileView"
        private const val KEY_CURRENT_FOLDER = "target_dir"
    }
}
