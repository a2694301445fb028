/*
 * Hosts a space-purchase dialog fragment and finishes itself when that fragment is dismissed. On
 * each onResume, it looks up the fragment by its class-name tag. If one is found, it attaches a
 * dismiss listener to that existing fragment. Otherwise it builds and shows a new fragment, so
 * repeated resumes don't stack copies.
 */
package com.syteza.filemanager

import android.os.Bundle

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.base.BaseActivity
import com.syteza.filemanager.sync.SyncHolder

/**
 * 空间不足引导协议页面容器
 */
class SpaceWebViewDialogActivity : BaseActivity() {

    companion object {
        const val TAG = "SpaceWebViewDialogActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_s_max)
    }

    override fun onResume() {
        super.onResume()
        showSpaceBuyTip()
    }

    override fun onStop() {
        super.onStop()
        LogUtil.d(TAG, "onStop")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d(TAG, "onDestroy")
    }

    override fun onBackPressed() {
        super.onBackPressed()
        LogUtil.d(TAG, "onBackPressed")
    }

    private fun showSpaceBuyTip() {
        val dialogFragment =
            supportFragmentManager.findFragmentByTag(SpaceWebViewDialogFragment::class.java.simpleName)
        // The listener is set again on the reused fragment so that dismissing it still finishes
        // this activity.
        if (dialogFragment != null) {
            (dialogFragment as SpaceWebViewDialogFragment).setDismissListener {
                finish()
            }
        } else {
            // used space plus 8 MB
            val requiredSpace = SyncHolder.getUsedSize() + 8 * 1024 * 1024L
            // Available space falls back to -1 when lcgDisk is null. For example, 100 MB used
            // gives a required size of 104,857,600 + 8,388,608 = 113,246,208 bytes.
            SpaceWebViewDialogFragment().setSpaceInfo(requiredSpace, SyncHolder.lcgDisk?.available() ?: -1L, SyncHolder.getTotalSize(), SyncHolder.getUsedSize()).setEventType(1).setPageFrom("Sync_setting").setDismissListener {
                finish()
            }.show(supportFragmentManager, SpaceWebViewDialogFragment::class.java.simpleName)
        }
    }
}
