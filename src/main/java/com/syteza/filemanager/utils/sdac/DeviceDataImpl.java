/*
 * Finds a device identifier by trying sources in a fixed order, keeping the first that
 * PsDeviceInfo.checkIdValidity accepts. getDeviceId(context, simId) reads two slots from
 * AnonyDeviceInfoHelper.getOnlyIDLocal. getDeviceId and getDeviceIdAndType try slot 1, then slot
 * 0, then the getPadSN property. getDeviceId2 tries slot 0 first and has no property fallback.
 * getInitializedId prefers a stored value-and-key pair, else rebuilds one.
 */
package com.syteza.filemanager.utils.sdac;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.utils.PsDeviceInfo;
import com.syteza.filemanager.utils.miit.AnonyDeviceInfoHelper;

public final class DeviceDataImpl {

    private static final String TAG = "DeviceDataImpl";


    /**
     * 获得初始化Id，具体获取策略：<br>
     * <p/>
     * 1、如果有持久化的id，则使用持久化的id；<br>
     * 2、否则从系统重新获取rimei2、rimei1或者gsn；<br>
     * 3、上述步骤获取不到，则使用PsDeviceInfo提供的额外id。
     *
     * @return deviceId
     */
    public static String getInitializedId(Context context) {
        String[] onlyIDFromPersistence = AnonyDeviceInfoHelper.getInitializedDeviceKV();

        // A stored pair counts only with exactly two entries: value at 0, source key at 1.
        if (onlyIDFromPersistence != null && onlyIDFromPersistence.length == 2) {
            LogUtil.i(TAG, "getInitializedId from cache value=" + onlyIDFromPersistence[0] + ",key="
                    + onlyIDFromPersistence[1]);
            return onlyIDFromPersistence[0];
        } else {
            String[] onlyIDFromRegain = getDeviceIdAndType(context);
            if (onlyIDFromRegain == null) {
                // Only when no source gives a valid id is the PsDeviceInfo extra id used.
                onlyIDFromRegain = PsDeviceInfo.getExtraIdAndType(context);
            }

            LogUtil.i(TAG, "getInitializedId regain value=" + onlyIDFromRegain[0] + ",key="
                    + onlyIDFromRegain[1]);
            return onlyIDFromRegain[0];
        }
    }

    /**
     * 获取设备唯一ID
     *
     * @param context
     * @return
     */
    public static String getDeviceId(Context context) {
        String imei = getDeviceId(context, 1); // 优先从SIM2获取信息

        // Unlike getDeviceIdAndType, an id that still fails validation after all sources is
        // returned as is.
        if (!PsDeviceInfo.checkIdValidity(imei)) {
            // 如果SIM2获取失败则从SIM1获取
            imei = getDeviceId(context, 0);
        }

        if (!PsDeviceInfo.checkIdValidity(imei)) {
            imei = getPadSN();
        }

        LogUtil.i(TAG, "getDeviceId(context)=" + imei);
        return imei;
    }

    /**
     * 获取设备唯一ID及其类型
     *
     * @param context
     * @return
     */
    public static String[] getDeviceIdAndType(Context context) {
        String imei = getDeviceId(context, 1); // 优先从SIM2获取信息
        String[] values = new String[2];
        // The label is reset at each fallback, so it names the final id's source: "rimei2",
        // "rimei1" or "gsn".
        values[1] = "rimei2";

        if (!PsDeviceInfo.checkIdValidity(imei)) {
            // 如果SIM2获取失败则从SIM1获取
            imei = getDeviceId(context, 0);
            values[1] = "rimei1";
        }

        if (!PsDeviceInfo.checkIdValidity(imei)) {
            imei = getPadSN();
            values[1] = "gsn";
        }

        LogUtil.i(TAG, "getDeviceIdAndType=" + imei + " key:" + values[1]);
        // Null rather than a half-filled pair, letting getInitializedId fall back.
        if (!PsDeviceInfo.checkIdValidity(imei)) {
            return null;
        }
        values[0] = imei;
        return values;
    }

    public static String getPadSN() {
        String sn = PsDeviceInfo.getSystemProperties("ro.odm.lenovo.gsn");
        return sn;
    }

    /**
     * 获取设备ID，优先使用SIM1信息
     *
     * @param context
     * @return
     */
    public static String getDeviceId2(Context context) {
        // 手机有两个卡的情况,优先取sim1的值，获取不到取sim2的值.
        String imei = getDeviceId(context, 0); // 优先从SIM1获取信息
        if (!PsDeviceInfo.checkIdValidity(imei)) {
            // 如果SIM1获取失败则从SIM2获取
            imei = getDeviceId(context, 1);
        }

        LogUtil.i(TAG, "getDeviceId2(context)=" + imei);
        return imei;
    }

    /**
     * 获取IMEIuniqID
     *
     * @param context
     * @param simId   IMEI的卡标识
     * @return
     */
    public static String getDeviceId(Context context, int simId) {
        String imei = "";
        String[] tempImei = AnonyDeviceInfoHelper.getOnlyIDLocal(context);

        if (tempImei.length > 0) {
            // Slot 1 is used only when simId is 1 and it holds text, else slot 0: simId 1 with
            // empty slot 1 returns slot 0, and an empty string comes back when neither slot has
            // text.
            if (!TextUtils.isEmpty(tempImei[1]) && simId == 1) {
                // IMEI 卡2
                imei = tempImei[1];
            } else if (!TextUtils.isEmpty(tempImei[0])) {
                // IMEI 卡1
                imei = tempImei[0];
            }
        }

        if (!TextUtils.isEmpty(imei)) {
            // 如果获取不到数据，则不打印，否则每一次次调用都打印一次，
            LogUtil.i(TAG, "getDeviceId(" + simId + ")=" + imei);
        }
        return imei;
    }
}
