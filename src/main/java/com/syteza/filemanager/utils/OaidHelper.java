package com.syteza.filemanager.utils;

import android.content.Context;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;

import device.identity.DeviceInfoStore;

/**
 * Settles the device id once the OAID ids are known: records when it was done, then runs the
 * start-up callback.
 */
public class OaidHelper {
    private static final String TAG = "OaidHelper";

    public static void initImei(Context context, OaidClient.OaidCallback callback) {
        String[] ids = PhoneInfo.getDeviceIds(context);
        LogUtil.i(TAG, "initImei " + ids[1]);
        DeviceInfoStore.setLastInitImeiTime(context, System.currentTimeMillis());
        if (callback != null) {
            callback.onInitDone();
        }
    }
}
