/*
 * Throttles clicks through the shared lastClick ref. When the CTA flag is on and cta_cloud_allow
 * is stored false, it shows a disclaimer toast naming the cloud item's device; otherwise it calls
 * MainActivity.resetToCloud.
 */
package com.syteza.filemanager

import android.view.View
import com.syteza.filemanager.latest.util.LatestPrefs
import com.syteza.filemanager.utils.ToastUtils
import feature.FeatureFlags
import kotlin.jvm.internal.Ref

class ThrottledCloudClick(
    private val lastClick: Ref.LongRef,
    private val intervalMs: Long,
    private val activity: MainActivity,
) : View.OnClickListener {
    override fun onClick(view: View) {
        val now = System.currentTimeMillis()
        if (now - lastClick.element <= intervalMs) {
            return
        }
        // The time is stored before the CTA check, so a refused click still starts a new throttle
        // window.
        lastClick.element = now
        if (FeatureFlags.isCtaEnabled() && !LatestPrefs.getBoolean2(
                activity,
                "cta_cloud_allow",
                true,
            )
        ) {
            val res = activity.getResources()
            val cloudInfo = MainActivity.getCloudItem(activity)!!
            ToastUtils.showToastMessage(
                activity,
                res.getString(R.string.cloud_disclaimer_not_allow, cloudInfo.deviceName),
            )
            return
        }
        MainActivity.resetToCloud(activity)
    }
}
