/*
 * Stand-in for the device readers of the Lenovo LSF common library (com.lenovo.lsf.common.device),
 * which no registry serves. The vendor reader for Lenovo OS builds has no source here, so it finds
 * nothing itself and answers with the reader it wraps.
 */
package com.lenovo.lsf.common.device;

import android.content.Context;

public class LeosDeviceInfo extends DeviceInfo {

    public LeosDeviceInfo(Context context, DefaultDeviceInfo next) {
        super(next);
    }

    @Override
    protected String readIMEI(int slot) {
        return null;
    }
}
