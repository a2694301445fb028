/*
 * Opens a transfer UI for a list of URIs and submits a gesture-send transfer task to the given
 * service only if that UI returns RESULT_OK. The intent carries the remote's name and the URIs as
 * strings. The result arrives through RxActivityResult on the main thread, and any error is logged
 * rather than rethrown.
 */
package com.syteza.filemanager.utils

import android.app.Activity
import android.net.Uri
import com.syteza.lenovoone.ui.tool.Extras
import com.syteza.lenovoone.ui.tool.LenovoOneUIUtil
import com.syteza.sdk.service.file.ZuiTransferService
import com.syteza.sdk.service.file.model.Remote
import com.syteza.sdk.service.file.task.TransferFileTask
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlin.jvm.JvmStatic
import rx_activity_result2.RxActivityResult

object LenovoOneHelper {
    private const val TAG = "LenovoOneUtil"

    @JvmStatic
    fun sendWithUI(
        activity: Activity,
        zuiTransferService: ZuiTransferService,
        remote: Remote?,
        uris: List<Uri>
    ) {
        val applicationContext = activity.applicationContext
        // A null remote gives an empty name instead of failing.
        val name = remote?.name ?: ""
        // The UI receives string forms, while the task below is built from the original Uri list.
        val ss = uris.map { it.toString() }.toTypedArray()
        val intent = LenovoOneUIUtil.intent(applicationContext, Extras(name, null, ss))

        // Any other result code is filtered out, so cancelling the UI submits nothing.
        RxActivityResult.on(activity)
            .startIntent(intent)
            .observeOn(AndroidSchedulers.mainThread())
            .map { it.resultCode() == Activity.RESULT_OK }
            .filter { it }
            .subscribe(
                { zuiTransferService.submit(TransferFileTask.gestureSend(uris)) },
                { th -> AppLogger.e(TAG, "$th") }
            )
    }

}
