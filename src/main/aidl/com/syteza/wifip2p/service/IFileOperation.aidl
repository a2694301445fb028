package com.syteza.wifip2p.service;

import android.net.Uri;
import android.os.Bundle;
import com.syteza.wifip2p.IFileOperationCallback;

/**
 * File service of the transfer app (service 1 of its IServiceManager).
 */
interface IFileOperation {
    void registerCallback(IFileOperationCallback callback);

    void unregisterCallback(IFileOperationCallback callback);

    void sendFile(in List<Uri> uris, in Bundle extras);

    Bundle getValue(String key);
}
