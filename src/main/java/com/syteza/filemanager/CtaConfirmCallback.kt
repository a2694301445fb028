package com.syteza.filemanager

import android.content.Intent
import com.lenovo.leos.cloud.biz.trans.PTCaptureActivity
import com.lenovo.leos.cloud.lcp.common.util.SettingTools
import com.syteza.filemanager.dialog.CommonMotoStyleDialog
import kotlin.jvm.internal.Ref
import remote.files.ScUtils

/**
 * Confirm action of the CTA dialog: clears the basic CTA flag and continues to the transfer feature.
 */
internal class CtaConfirmCallback(
    private val dialogRef: Ref.ObjectRef<CommonMotoStyleDialog?>,
    private val activity: MainActivity,
) : CommonMotoStyleDialog.ConfirmListener {
    override fun onConfirm() {
        // Throws if dialogRef was never filled.
        dialogRef.element!!.dismissAllowingStateLoss()
        // Saves the flag before navigating, so the dialog is not asked for again even if the
        // launch fails.
        SettingTools.saveBoolean("CTA_BASIC", false)
        // Which transfer entry is used depends on AppGlobals.initialFlag.
        if (AppGlobals.initialFlag) {
            ScUtils.launchFeature(2)
        } else {
            activity.startActivity(Intent(activity, PTCaptureActivity::class.java))
        }
    }
}
