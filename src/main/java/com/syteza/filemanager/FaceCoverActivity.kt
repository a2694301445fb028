/*
 * Shows FaceCoverFragment in flContainer beneath an FmAppBar that serves as the support action
 * bar; the bar's navigation icon routes through the back dispatcher.
 */
package com.syteza.filemanager

import android.content.Intent
import android.os.Bundle
import com.syteza.filemanager.base.BaseActivity
import com.syteza.filemanager.widget.FmAppBar

class FaceCoverActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_face_cover)

        val appBar: FmAppBar = findViewById(R.id.appbar)
        setSupportActionBar(appBar)

        appBar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

        // Runs on every creation, so after a configuration change the restored fragment is swapped
        // for a fresh one under the same tag.
        supportFragmentManager.beginTransaction()
            .replace(R.id.flContainer, FaceCoverFragment(), "FaceCoverFragment")
            .commit()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Storing the new intent lets later getIntent calls see the latest launch's extras rather
        // than the first launch's.
        setIntent(intent)
    }
}
