package com.syteza.filemanager.utils;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;

import device.identity.DeviceInfoStore;

/**
 * Asks the device's anonymous-id (OAID) provider for its ids. The ids that come back are stored
 * and handed to the listener; the listener then finishes the device-id set-up and runs the
 * start-up callback. A device without such a provider reports no ids: the start-up callback then
 * runs at once, and the device ids fall back to the Android ID (see PhoneInfo.getDeviceIds).
 */
public class OaidClient {
    private static final String TAG = "OaidClient";

    /** Run once the device ids are settled, so the start-up that waits on them can go on. */
    public interface OaidCallback {
        void onInitDone();
    }

    /** Gets the ids (OAID first) as one comma-joined string. */
    public interface IdsListener {
        void onIdsAvailable(String ids);
    }

    private final Context context;
    private final IdsListener listener;

    public OaidClient(Context context, IdsListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public void initMiitSdk(OaidCallback callback) {
        String oaid = queryProviderOaid();
        if (TextUtils.isEmpty(oaid)) {
            LogUtil.i(TAG, "initMiitSdk: no OAID provider on this device");
            if (callback != null) {
                callback.onInitDone();
            }
            return;
        }
        DeviceInfoStore.setLocalOaid(context, oaid);
        if (listener != null) {
            listener.onIdsAvailable(oaid);
        }
    }

    /**
     * The OAID provider is a vendor service of the phone; none is bound in this build, so there is
     * no id to read.
     */
    private String queryProviderOaid() {
        return null;
    }
}
