package com.motorola.mobiledesktop;

import android.net.Uri;
import android.os.Bundle;
import com.motorola.mobiledesktop.IFileOperationCallback;

/**
 * Remote-files service of the desktop host (action com.motorola.mobiledesktop.REMOTE_FILES).
 */
interface IFileOperation {
    void registerCallback(IFileOperationCallback callback);

    void unregisterCallback(IFileOperationCallback callback);

    void sendFile(in List<Uri> uris, in Bundle extras);

    Bundle getValue(String key);
}
