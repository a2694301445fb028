/*
 * Hosts one DocPreviewFragment that shows a document, handing the launching intent's SOURCE,
 * ISPRIVATE and DOC extras to it as fragment arguments. The close icon and the action bar home
 * item both just finish the activity.
 */
package com.syteza.filemanager

import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView
import com.syteza.filemanager.base.BaseActivity
import com.syteza.filemanager.controller.DocPreviewFragment
import zui.platform.R

class DocPreviewActivity : BaseActivity() {

    /**
     * Null when there is no intent or no SOURCE extra, and that null is passed on unchanged under
     * KEY_EXTRA.
     */
    private fun getSourceExtra(): String? {
        return intent?.getStringExtra("SOURCE")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(zui.platform.R.layout.activity_doc_preview)
        setActionBar()
        findViewById<ImageView>(zui.platform.R.id.close_iv).setOnClickListener { finish() }

        // After a configuration change the fragment manager restores the fragment into the
        // container itself, so a fragment is built only on first creation and no second preview
        // gets stacked on top.
        if (supportFragmentManager.findFragmentById(R.id.content) == null) {
            val transaction = supportFragmentManager.beginTransaction()
            val fragment = DocPreviewFragment()
            fragment.arguments = Bundle().apply {
                putString("KEY_EXTRA", getSourceExtra())
                // Defaults to false when the launching intent has no ISPRIVATE extra.
                putBoolean("ISPRIVATE", this@DocPreviewActivity.intent.getBooleanExtra("ISPRIVATE", false))
                putParcelable("DOC", this@DocPreviewActivity.intent.getParcelableExtra("DOC"))
            }
            transaction.replace(R.id.content, fragment).commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
