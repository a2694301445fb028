/*
 * Shows a modal dialog with the details of one search result: its name, source, path, type, size,
 * image resolution and modified time. newInstance stores the model through the requiredArgument
 * delegate. onCreateView inflates the layout and calls bindViews, which sizes the content panel
 * and fills the text views, and then applyPathSpan may replace the path text with a link. The
 * dialog cannot be cancelled by the back key or by an outside touch. The close button, and the
 * path link for local files, dismiss it and also finish the hosting activity.
 */
package com.syteza.filemanager.aiSearch.xiaotian

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.syteza.filemanager.R
import com.syteza.filemanager.pathBrowser.PathBrowserActivity
import com.syteza.filemanager.utils.DataFormatUtils
import com.syteza.filemanager.utils.DeviceDisplayUtils
import com.syteza.filemanager.utils.FileUtils
import com.syteza.filemanager.utils.requiredArgument

internal class FileDetailDialogFragment : DialogFragment() {

    /**
     * Must be set before the views are bound; bindViews and applyPathSpan read it each time they
     * run.
     */
    var fileModel by requiredArgument<SearchResponseFileModel>()

    private lateinit var content: View
    /**
     * Kept as a field so applyPathSpan can replace the plain path text set in bindViews.
     */
    private lateinit var pathTextView: TextView

    private fun bindViews(
        view: View,
        container: ViewGroup?,
    ) {
        content = view.findViewById(R.id.contentView)

        // Pads get a fixed 500dp width. Phones get the smaller of 330dp and the container width
        // (or the screen width when the container is null) minus a 15dp margin on each side. For
        // example, a 300dp-wide container gives 270dp.
        if (DeviceDisplayUtils.isPadDevice(context)) {
            content.layoutParams.width = DataFormatUtils.dpToPx(requireContext(), 500f)
        } else {
            content.layoutParams.width = minOf(
                DataFormatUtils.dpToPx(requireContext(), 330f),
                (container?.width ?: DeviceDisplayUtils.getScreenWidth(requireContext())) - 2 * DataFormatUtils.dpToPx(requireContext(), 15f)
            )
        }

        view.findViewById<TextView>(R.id.titleTextView).text = fileModel.fileName
        view.findViewById<TextView>(R.id.sourceTextView).text =
            getString(R.string.filemanager_result_details_source_title_string) + fileModel.fileSource
        pathTextView = view.findViewById(R.id.pathTextView)
        val filePath = getString(R.string.filemanager_result_details_filepath_title_string) + fileModel.filePath
        pathTextView.text = filePath

        view.findViewById<TextView>(R.id.typeTextView).text = getString(R.string.exf_file_type) +
            ": " + FileUtils.getFileExtensionByFileName(fileModel.fileName) + getString(R.string.exf_file_end)

        val fileSize = DataFormatUtils.formatFileSize(requireContext(), fileModel.fileSize, 1)
        view.findViewById<TextView>(R.id.sizeTextView).text = getString(R.string.exf_file_size) +
            ": " + fileSize

        val resolution = view.findViewById<TextView>(R.id.resolutionTextView)
        // A null dimension counts as 0, so the resolution row is shown only for images whose width
        // and height are both positive.
        if (fileModel.isImage() && (fileModel.height ?: 0) > 0 && (fileModel.width ?: 0) > 0) {
            resolution.visibility = View.VISIBLE
            resolution.text = getString(R.string.filemanager_local_fileinfo_resolution_string) +
                ": " + "${fileModel.width}x${fileModel.height}"
        } else {
            resolution.visibility = View.GONE
        }
        view.findViewById<TextView>(R.id.modifyTimeTextView).text = getString(R.string.filemanager_result_details_filedatetime_title_string) +
            ": " + DataFormatUtils.formatDateTime(fileModel.modifiedTimeMillis)

        // Besides closing the dialog, this finishes the hosting activity.
        view.findViewById<Button>(R.id.closeButton).setOnClickListener {
            this.dismiss()
            activity?.finish()
        }
        applyPathSpan()
    }

    private fun applyPathSpan() {
        // Only local results get a link; cloud and remote paths stay as plain text.
        if (fileModel.getFileType() != FileType.LOCAL) return
        // Builds the same string as bindViews, so the span offsets match the text that is shown.
        val filePath = getString(R.string.filemanager_result_details_filepath_title_string) + fileModel.filePath
        val spannableString = SpannableString(filePath)
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Opens the path browser at the file's path, then finishes the hosting activity.
                PathBrowserActivity.start(requireActivity(), fileModel.filePath)
                activity?.finish()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // The link is drawn in the alink_blue color without an underline.
                ds.isUnderlineText = false
                ds.color = resources.getColor(R.color.alink_blue, null)
            }
        }
        spannableString.setSpan(clickableSpan, 3, filePath.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        pathTextView.text = spannableString
        // The ClickableSpan receives taps only while LinkMovementMethod is set on the view.
        pathTextView.movementMethod = LinkMovementMethod.getInstance()
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.file_detail_dialog, container)
        bindViews(view, container)
        // The window background is replaced with the detail_bg drawable after inflation.
        dialog?.window?.setBackgroundDrawable(resources.getDrawable(R.drawable.detail_bg, null))
        // Together with setCancelable(false), this leaves only the close button, or the path link,
        // to leave the dialog.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Dims the content behind the dialog by 60% each time the dialog starts.
        dialog?.window?.setDimAmount(0.6f)
    }

    companion object Factory {
        fun newInstance(fileInfo: SearchResponseFileModel): FileDetailDialogFragment {
            return FileDetailDialogFragment().apply { fileModel = fileInfo }
        }
    }
}
