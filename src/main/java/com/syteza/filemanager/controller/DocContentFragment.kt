/*
 * Shows one document category tab. It reports the document storage name and builds its empty-state
 * text from categoryName. It also logs operation events with a path derived from that same name.
 * getDisplayName turns a category name into a prefixed empty message and falls back to the generic
 * message for anything else.
 */
package com.syteza.filemanager.controller

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syteza.filemanager.R
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.common.TabContentFragment
import com.syteza.filemanager.utils.ReportHelper
import com.syteza.filemanager.utils.TrackEvents
class DocContentFragment : TabContentFragment() {


    override val storageName: IStorage.Name
        get() {
        return IStorage.Name.DOC
    }

    override fun onOperationStarted(operation: String?, files: List<FileInfo>?) {
        // The count part is "Document:" plus the file count, e.g. three files give "Document:3"
        // and a null list gives "Document:0".
        TrackEvents.logFourteenFields(
            getCurrentPath(), operation, "Document:" + (files?.size ?: 0), "1", "1", "8"
        )
    }

    override fun getDisplayName(name: String): String {
        // Only EXCEL, WORD, PPT and PDF get a prefixed message; All, OTHER and any unknown name
        // fall to the generic empty text.
        return when {
            name == DocCategory.EXCEL.name -> getString(
                R.string.text_empty_message_prefix,
                getString(R.string.category_excel)
            )
            name == DocCategory.WORD.name -> getString(
                R.string.text_empty_message_prefix,
                getString(R.string.category_word)
            )
            name == DocCategory.PPT.name -> getString(
                R.string.text_empty_message_prefix,
                getString(R.string.category_ppt)
            )
            name == DocCategory.PDF.name -> getString(
                R.string.text_empty_message_prefix,
                getString(R.string.category_pdf)
            )
            else -> getString(R.string.text_empty_message)
        }
    }

    override fun setupPlaceholder(placeholder: View): View {
        placeholder.findViewById<ImageView>(R.id.iv_empty_icon)
            .setImageResource(R.drawable.empty_document)
        // The text comes from this tab's categoryName; the view returned is the emptyView inside
        // the placeholder, not the placeholder itself.
        placeholder.findViewById<TextView>(R.id.tv_empty_text).text =
            getDisplayName(categoryName)
        return placeholder.findViewById(R.id.emptyView)
    }

    override fun getCurrentPath(): String? {
        // Prefixes the category, so a categoryName of "PDF" yields "Local_PDF".
        return "Local_" + categoryName
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
