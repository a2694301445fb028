package app.transfer

import android.os.IBinder
import app.service.IServiceManager
import app.service.ITransferService

/**
 * Binder lookup in two steps: the service manager returns service 1, which is then wrapped as
 * ITransferService.
 */
fun IBinder.transferService():ITransferService = ITransferService.Stub.asInterface(IServiceManager.Stub.asInterface(this).getService(1))
