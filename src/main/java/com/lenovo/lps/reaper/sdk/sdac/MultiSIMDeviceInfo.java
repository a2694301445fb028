package com.lenovo.lps.reaper.sdk.sdac;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.lenovo.lps.reaper.sdk.util.Logger;

import java.util.List;

/**
 * Per-slot telephony identifiers. Each read needs the phone-state permission; without it, or
 * when the slot is empty, the value is null.
 */
public final class MultiSIMDeviceInfo {
    private static MultiSIMDeviceInfo instance;
    private final Context context;

    private MultiSIMDeviceInfo(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized MultiSIMDeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new MultiSIMDeviceInfo(context);
        }
        return instance;
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getIMEI(int slot) {
        try {
            TelephonyManager tm = telephony();
            return tm == null ? null : tm.getImei(slot);
        } catch (Exception e) {
            Logger.debug("MultiSIMDeviceInfo", "imei of slot " + slot + ": " + e);
            return null;
        }
    }

    /**
     * The device id of the slot: its IMEI, else its MEID.
     */
    public String getDeviceId(int slot) {
        String id = getIMEI(slot);
        if (id == null || id.length() == 0) {
            try {
                TelephonyManager tm = telephony();
                id = tm == null ? null : tm.getMeid(slot);
            } catch (Exception e) {
                Logger.debug("MultiSIMDeviceInfo", "meid of slot " + slot + ": " + e);
                id = null;
            }
        }
        return id;
    }

    public String getMEID() {
        try {
            TelephonyManager tm = telephony();
            return tm == null ? null : tm.getMeid();
        } catch (Exception e) {
            Logger.debug("MultiSIMDeviceInfo", "meid: " + e);
            return null;
        }
    }

    /**
     * The IMSI of the subscription in the slot.
     */
    public String getSubscriberId(int slot) {
        try {
            SubscriptionManager sm = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            TelephonyManager tm = telephony();
            if (sm == null || tm == null) {
                return null;
            }
            List<SubscriptionInfo> infos = sm.getActiveSubscriptionInfoList();
            if (infos == null) {
                return null;
            }
            for (SubscriptionInfo info : infos) {
                if (info.getSimSlotIndex() == slot) {
                    return tm.createForSubscriptionId(info.getSubscriptionId()).getSubscriberId();
                }
            }
            return null;
        } catch (Exception e) {
            Logger.debug("MultiSIMDeviceInfo", "imsi of slot " + slot + ": " + e);
            return null;
        }
    }
}
