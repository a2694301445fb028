package com.motorola.mobiledesktop;

import android.os.Bundle;

/**
 * Status from the desktop host's remote-files service.
 */
interface IFileOperationCallback {
    void onSendFileStatus(int status, in Bundle bundle);

    void onConnectionStateChange(int state);
}
