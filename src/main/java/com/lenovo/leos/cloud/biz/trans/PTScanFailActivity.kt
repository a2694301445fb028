/*
 * Shows the scan failure screen from pt_activity_fail. On every resume it makes the navigation bar
 * transparent, clears the title text and makes both the upload button and the title button close
 * the screen. pageNameReport gives the fixed page name "scanFail".
 */
package com.lenovo.leos.cloud.biz.trans

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import com.lenovo.leos.cloud.biz.trans.view.PTLightTitleView
import com.syteza.filemanager.R
import com.syteza.filemanager.utils.XUIUtil

class PTScanFailActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pt_activity_fail)
    }

    /**
     * Listeners are attached here rather than in onCreate, so they are set again on each resume.
     */
    override fun onResume() {
        XUIUtil.setTransparentNavigationBar(this)

        findViewById<Button>(R.id.btnUpload).setOnClickListener {
            finish()
        }

        findViewById<PTLightTitleView>(R.id.title_view).setTitleName(null)
        findViewById<PTLightTitleView>(R.id.title_view).onTitleBtnClick {
            finish()
        }

        super.onResume()
    }

    fun pageNameReport(): String? {
        return "scanFail"
    }

}
