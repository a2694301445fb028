package com.syteza.wifip2p;

import android.os.Bundle;

/**
 * Status from the transfer app. The order gives the transaction codes that the tree's
 * wifip2p.callback.FileOperationCallback answers: 1 is the file status with its Bundle,
 * 2 is the connection state (0 disconnected, 1 connected).
 */
interface IFileOperationCallback {
    void onSendFileStatus(int fileStatus, in Bundle bundle);

    void onConnectionStateChange(int connectionState);
}
