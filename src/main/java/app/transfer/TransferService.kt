/*
 * Turns a binder into the file-operation interface by asking its service manager for service 1.
 */
package app.transfer

import android.os.IBinder
import com.syteza.wifip2p.service.IServiceManager
import com.syteza.wifip2p.service.IFileOperation as ITransferService

fun IBinder.transferService():ITransferService = ITransferService.Stub.asInterface(IServiceManager.Stub.asInterface(this).getService(1))
