/*
 * Records a wake-up event that includes the launching intent's action, then closes itself within
 * onCreate without showing any UI.
 */
package com.syteza.filemanager

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.lps.reaper.sdk.api.ParamMap
import com.syteza.filemanager.utils.TrackEvents

/**
 * Activity that reports a background wake-up and finishes right away.
 */
class BgStartupActivity : Activity() {
    private val tag: String = "BgStartupActivity"
    private val handler = Handler()

    /**
     * startedFrom comes from the "from" extra, falls back to "unknown", and is only logged. The
     * reported extra is built from the intent action, so action X gives "from=X". intent must not
     * be null because of the !! on intent.
     */
    fun logWakeup(TAG: String?, intent: Intent?) {
        var startedFrom = "unknown"
        val from: String? = intent?.getStringExtra("from")
        if (!TextUtils.isEmpty(from)) {
            startedFrom = from!!
        }
        val info: String =
            StringBuilder().append("from").append("=").append(
                intent!!.action
            ).toString()
        LogUtil.d(TAG, "wakeup filemanage started from:$startedFrom")
        val reportInstance: ParamMap = ParamMap()
        reportInstance.put(
            1,
            "extra",
            info
        )
        TrackEvents.reportWithMap(
            "A",
            "WakeUp",
            reportInstance
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logWakeup(tag, intent);
        LogUtil.d(tag, "BgStartupActivity startForegroundService()");
        LogUtil.d(tag, "BgStartupActivity finish()", true);
        // Finishing inside onCreate closes the activity before it draws anything.
        finish()

    }
}
