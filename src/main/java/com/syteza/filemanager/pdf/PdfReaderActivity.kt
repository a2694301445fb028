/*
 * Hosts the PDF reader screen as one PdfFragment added to R.id.container under the tag "content".
 * onCreate only styles the status and navigation bars; the layout is set and the fragment added
 * once onCtaConfirm runs. onNewIntent stores the new intent first, then, unless the privacy dialog
 * is showing, adds a fragment or swaps in a fresh one so the new intent is read.
 */
package com.syteza.filemanager.pdf

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.syteza.filemanager.R
import com.syteza.filemanager.StatusBarUtils
import com.syteza.filemanager.base.BaseActivity
import com.syteza.filemanager.utils.SystemUiUtils
import com.syteza.filemanager.utils.TrackEvents

class PdfReaderActivity : BaseActivity() {
    companion object {}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setTransparentStatusBar(this, true)
        SystemUiUtils.setNavbarColorForTheme(this, true)
    }


    override fun onCtaConfirm() {
        setContentView(R.layout.activity_pdf_reader)
        val intent = intent
        // The event is logged when there is no intent or when the launch does not carry
        // "isFromApp" set to true; a missing extra counts as false.
        if (intent == null || !intent.getBooleanExtra("isFromApp", false)) {
            TrackEvents.logUpPdfReader(eventName = "up_PDF_reader")
        }
        val tag = "content"
        // Looking up the tag first stops a second fragment from being stacked, for example when
        // the fragment manager has already restored one after the activity was recreated.
        if (supportFragmentManager.findFragmentByTag(tag) == null) {
            val fragment: Fragment =
                PdfFragment()
            supportFragmentManager.beginTransaction().add(
                R.id.container,
                fragment,
                tag
            ).commit()
        }
    }


    override fun onNewIntent(intent: Intent) {
        // setIntent runs before the dialog check, so getIntent returns the newest intent even when
        // this call returns early.
        setIntent(intent)
        // While the privacy dialog is showing, no fragment work happens here; only the stored
        // intent changes.
        if (isPrivacyDlgShowing()) return
        super.onNewIntent(intent)
        val tag = "content"
        if (supportFragmentManager.findFragmentByTag(tag) == null) {
            val fragment: Fragment =
                PdfFragment()
            supportFragmentManager.beginTransaction().add(
                R.id.container,
                fragment,
                tag
            ).commit()
        } else {
            // A fragment already exists, so a fresh PdfFragment replaces it to read the new
            // intent. This replace passes the "content" tag, so later lookups find the new
            // fragment.
            val fragment: Fragment =
                PdfFragment()
            supportFragmentManager.beginTransaction().replace(
                R.id.container,
                fragment,
                tag
            ).commit()
        }
    }
}
