/*
 * Stand-in for the device readers of the Lenovo LSF common library (com.lenovo.lsf.common.device),
 * which no registry serves. This one asks the platform's telephony service.
 */
package com.lenovo.lsf.common.device;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DefaultDeviceInfo extends DeviceInfo {

    private final Context context;

    public DefaultDeviceInfo(Context context) {
        super(null);
        this.context = context;
    }

    /**
     * Null without a telephony service or without the permission to read the IMEI.
     */
    @Override
    protected String readIMEI(int slot) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getImei(slot);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
