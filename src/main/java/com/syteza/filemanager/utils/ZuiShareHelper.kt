package com.syteza.filemanager.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.net.Uri
import item.ShareItem
import m8.a_2
import payload.TransferPayload
import rx_activity_result2.RxActivityResult
import app.share.ShareExtras
import app.share.ShareIntents
import transfer.ZuiTransferService

object ZuiShareHelper {

  @JvmStatic
  @SuppressLint("CheckResult")
  fun shareUris(activity: Activity, zuiTransferService: ZuiTransferService, shareItem: ShareItem?, uris: List<Uri>) {
    val appContext = activity.applicationContext
    val title = shareItem?.title.orEmpty()
    // A null share item gives an empty title, never a null one.
    val shareExtras = ShareExtras(title, null, uris.map { uri -> uri.toString() }.toTypedArray())
    val intent = ShareIntents.toIntent(appContext, shareExtras)

    // Only a RESULT_OK share result is passed on, and then the same uris are sent through the
    // transfer service.
    RxActivityResult.on(activity).startIntent(intent).h(a_2.a()).g(::isResultOk).d(::isTrue)
            .m({ sendUris(zuiTransferService, uris, it) }, ::logError)
  }

  private fun isResultOk(it: rx_activity_result2.Result<*>) = it.resultCode() == Activity.RESULT_OK

  private fun isTrue(it: Boolean) = it

  private fun sendUris(transferService: ZuiTransferService, uris: List<Uri>, it: Boolean) {
    transferService.send(TransferPayload.fromUris(uris))
  }

  private fun logError(e: Throwable) {
    // Errors from the result stream are logged only; nothing is sent.
    AppLog.error("LenovoOneUtil", e.toString())
  }
}
