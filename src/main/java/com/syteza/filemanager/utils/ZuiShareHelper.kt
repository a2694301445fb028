/*
 * Opens a share intent built by ShareIntents for the given URIs, titled with the item's name. Once
 * the started activity returns RESULT_OK, it submits the task from TransferFileTask.drag for the
 * same URIs to the transfer service. The result arrives through RxActivityResult on the main
 * thread; other result codes are filtered out and errors are only logged.
 */
package com.syteza.filemanager.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.net.Uri
import com.syteza.sdk.service.file.model.Remote
import io.reactivex.android.schedulers.AndroidSchedulers
import com.syteza.sdk.service.file.task.TransferFileTask
import rx_activity_result2.RxActivityResult
import app.share.ShareExtras
import app.share.ShareIntents
import com.syteza.sdk.service.file.ZuiTransferService

object ZuiShareHelper {

  @JvmStatic
  @SuppressLint("CheckResult")
  fun shareUris(activity: Activity, zuiTransferService: ZuiTransferService, shareItem: Remote?, uris: List<Uri>) {
    val appContext = activity.applicationContext
    // A null item gives an empty title.
    val title = shareItem?.name.orEmpty()
    val shareExtras = ShareExtras(title, null, uris.map { uri -> uri.toString() }.toTypedArray())
    val intent = ShareIntents.toIntent(appContext, shareExtras)

    // map turns each result into an OK flag and filter drops false, so sendUris runs only after
    // RESULT_OK.
    RxActivityResult.on(activity).startIntent(intent).observeOn(AndroidSchedulers.mainThread()).map(::isResultOk).filter(::isTrue)
            .subscribe({ sendUris(zuiTransferService, uris, it) }, ::logError)
  }

  private fun isResultOk(it: rx_activity_result2.Result<*>) = it.resultCode() == Activity.RESULT_OK

  private fun isTrue(it: Boolean) = it

  private fun sendUris(transferService: ZuiTransferService, uris: List<Uri>, it: Boolean) {
    transferService.submit(TransferFileTask.drag(uris))
  }

  private fun logError(e: Throwable) {
    AppLogger.error("LenovoOneUtil", e.toString())
  }
}
