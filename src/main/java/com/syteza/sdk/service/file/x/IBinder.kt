/*
 * Treats a binder as a service manager, asks it for service 1, and wraps the result as a
 * file-operation interface.
 */
package com.syteza.sdk.service.file.x

import android.os.IBinder
import com.syteza.wifip2p.service.IFileOperation
import com.syteza.wifip2p.service.IServiceManager

private const val SERVICE_FILE = 1

fun IBinder.transferService(): IFileOperation? {
    return IFileOperation.Stub.asInterface(
        IServiceManager.Stub.asInterface(this).getService(SERVICE_FILE)
    )
}
