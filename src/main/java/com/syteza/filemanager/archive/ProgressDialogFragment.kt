/*
 * Shows a non-cancelable progress dialog and feeds it a file count, a byte-size pair and a
 * percentage. onCreateDialog builds the dialog and keeps a reference to it. Until that has run,
 * updateProgress changes nothing, because that reference is still null. The Cancel button reads
 * onCancelAction when clicked, so setOnCancelAction works before or after the dialog is created.
 */
package com.syteza.filemanager.archive

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import kotlin.jvm.functions.Function0
import com.syteza.filemanager.R
import com.syteza.filemanager.utils.DataFormatUtils
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.widget.ProgressDialog
import kotlin.Unit

class ProgressDialogFragment : DialogFragment() {
	private var progressDialog: ProgressDialog? = null

	private var onCancelAction: Function0<Unit>? = null

	fun updateProgress(currentCount: Int, totalCount: Int, currentProgress: Long, totalProgress: Long) {
		// Formatting sizes calls requireContext(), which throws once the fragment is detached.
		if (!isAdded) {
			return
		}
		// The count text is refreshed only when the byte total is positive.
		if (totalProgress > 0) {
			val countProgress = "$currentCount/$totalCount"
			progressDialog?.setCountProgress(countProgress)
		}

		var percentProgress = 0
		if (currentProgress > 0) {
			val sizeProgress = "${
				DataFormatUtils.formatFileSize(requireContext(), currentProgress, 1)
			}/${DataFormatUtils.formatFileSize(requireContext(), totalProgress, 1)}"
			AppLogger.d("FileOperationDialogFragment", "updatePasteProgress :: sizeProgress = $sizeProgress")
			progressDialog?.setSizeProgress(sizeProgress)
			// For example, 512 of 2048 bytes gives 0.25 × 100 = 25.
			percentProgress = (currentProgress * 1.0 / totalProgress * 100).toInt()
		}
		// With no bytes done yet, the bar is reset to 0.
		progressDialog?.setProgress(percentProgress)
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		progressDialog = ProgressDialog.Builder(requireActivity())
			.setTitleRes(R.string.loading)
			.setCountProgress("0/0")
			.setSizeProgress("0B/0B")
			.setMax(100)
			.setProgress(0)
			.setCancelable(false)
			.setNegativeButton(R.string.cancel) { _, _ ->
				onCancelAction?.invoke()
			}.create()
		return progressDialog!!
	}

	@JvmField
	var viewCache = mutableMapOf<Int, View>()

	fun clearViewCache() {
		viewCache.clear()
	}

	fun setOnCancelAction(listener: Function0<Unit>) {
		onCancelAction = listener
	}

	override fun onDestroyView() {
		super.onDestroyView()
		clearViewCache()
	}
}
