/*
 * Callback that receives an integer event code together with an Android Bundle.
 */
package com.syteza.filemanager.mirror.sync.nonetask;

import android.os.Bundle;

public interface RemoteEventListener {
    void onEvent(int event, Bundle bundle);
}
