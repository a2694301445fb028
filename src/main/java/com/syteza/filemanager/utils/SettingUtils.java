/*
 * Stores and reads app settings in one private SharedPreferences file named by
 * PERFERERENCE_SETTING: the mobile-network transfer limit, whether to show the traffic tip, an
 * open-file string, per-flag list view options and two recycle-file scan switches. Some methods
 * take a Context from the caller, while others fetch one from ContextUtil.getContext(), but all of
 * them use the same file, so values written one way are visible the other way. Writes use apply(),
 * so the in-memory value changes at once and the disk write happens in the background.
 * needShowTrafficLimitTip combines the limit check with the tip switch.
 */
package com.syteza.filemanager.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;

public class SettingUtils {
    public static final String PERFERERENCE_SETTING = "Perference.Base.Setting";
    /**
     * Holds a byte count, or _UNLIMITED, under this key.
     */
    public static final String PERFERERENCE_SETTING_MOBILE_NETWORK_LIMIT_SIZE = "mobile_network_limit_size";
    public static final String PERFERERENCE_SETTING_NEED_SCAN_RECYCLE_FILES = "Perference.Base.NeedScanRecycleFile";
    public static final String PERFERERENCE_SETTING_NEED_SCAN_ANDROID_DATA_RECYCLE_FILES = "Perference.Base.NeedScanAndroidDataRecycleFile";

    /**
     * 500 * 1024 * 1024 = 524,288,000, and even the 1GB value (1,073,741,824) fits in int
     * arithmetic, so none of these products overflow before being widened to long.
     */
    public static final long _500MB_IN_BYTE = 500 * 1024 * 1024;
    public static final long _200MB_IN_BYTE = 200 * 1024 * 1024;
    public static final long _1GB_IN_BYTE = 1024 * 1024 * 1024;
    /**
     * A sentinel that turns off the size check entirely; it is not a byte count.
     */
    public static final long _UNLIMITED = -1;

    public static void setMobileLimitSize(Context context, long size) {
        SharedPreferences mPreferences = context.getSharedPreferences(PERFERERENCE_SETTING,
                Context.MODE_PRIVATE);
        mPreferences.edit().putLong(PERFERERENCE_SETTING_MOBILE_NETWORK_LIMIT_SIZE, size).apply();
    }

    public static void setMobileUnlimited(Context context) {
        SharedPreferences mPreferences = context.getSharedPreferences(PERFERERENCE_SETTING,
                Context.MODE_PRIVATE);
        mPreferences.edit().putLong(PERFERERENCE_SETTING_MOBILE_NETWORK_LIMIT_SIZE, _UNLIMITED).apply();
    }

    /**
     * If no limit has ever been saved, the default is _200MB_IN_BYTE (209,715,200 bytes).
     */
    public static long getMobileLimitSize(Context context) {
        SharedPreferences mPreferences = context.getSharedPreferences(PERFERERENCE_SETTING,
                Context.MODE_PRIVATE);
        return mPreferences.getLong(PERFERERENCE_SETTING_MOBILE_NETWORK_LIMIT_SIZE, _200MB_IN_BYTE);
    }

    /**
     * A transfer exceeds the limit only when it is strictly larger: with the default 209,715,200,
     * a size of 209,715,200 gives false and 209,715,201 gives true; the unlimited sentinel always
     * gives false.
     */
    public static boolean exceedMobileNetworkTransferSizeLimit(Context context, long transferringSize) {
        long mobileLimitSize = getMobileLimitSize(context);
        if (mobileLimitSize == _UNLIMITED) {
            return false;
        }

        return (transferringSize > mobileLimitSize);
    }

    /**
     * The && short-circuits, so the tip option is read only when the size is already over the
     * limit; the tip is shown by default because the option defaults to true.
     */
    public static boolean needShowTrafficLimitTip(Context context, long transferringSize) {
        return exceedMobileNetworkTransferSizeLimit(context, transferringSize) &&
                getShowTrafficTipOption(context);
    }

    public static void saveShowTrafficTipOption(Context context, boolean value) {
        SharedPreferences mPreferences = context.getSharedPreferences(PERFERERENCE_SETTING,
                Context.MODE_PRIVATE);
        mPreferences.edit().putBoolean("show_traffic_tip", value).apply();
    }

    public static boolean getShowTrafficTipOption(Context context) {
        SharedPreferences mPreferences = context.getSharedPreferences(PERFERERENCE_SETTING,
                Context.MODE_PRIVATE);
        return mPreferences.getBoolean("show_traffic_tip", true);
    }

    public static void saveOpenFileString(Context context, String fileString) {
        SharedPreferences mPreferences = context.getSharedPreferences(PERFERERENCE_SETTING,
                Context.MODE_PRIVATE);
        mPreferences.edit().putString("open_file_string", fileString).apply();
    }

    public static String getOpenFileString(Context context) {
        SharedPreferences mPreferences = context.getSharedPreferences(PERFERERENCE_SETTING,
                Context.MODE_PRIVATE);
        // Returns an empty string, not null, when nothing has been saved.
        return mPreferences.getString("open_file_string", "");
    }

    /**
     * The caller's flag is used directly as the key in the shared settings file, so a flag equal
     * to any other key here would overwrite that setting.
     */
    public static void saveListViewOption(String flag, boolean value) {
        Context context = ContextUtil.getContext();
        SharedPreferences mPreferences = context.getSharedPreferences(PERFERERENCE_SETTING,
                Context.MODE_PRIVATE);
        mPreferences.edit().putBoolean(flag, value).apply();
    }

    public static boolean getListViewOption(String flag) {
        Context context = ContextUtil.getContext();
        SharedPreferences mPreferences = context.getSharedPreferences(PERFERERENCE_SETTING,
                Context.MODE_PRIVATE);
        // An unsaved flag reads as true.
        return mPreferences.getBoolean(flag, true);
    }

    /**
     * Returns the same preferences file the other methods use, letting callers read or edit keys
     * directly.
     */
    public static SharedPreferences getSettingPreferences() {
        return ContextUtil.getContext().getSharedPreferences(PERFERERENCE_SETTING,
                Context.MODE_PRIVATE);
    }

    public static void setNeedScanRecycleFile(boolean enabled) {
        SharedPreferences mPreferences = ContextUtil.getContext().getSharedPreferences(PERFERERENCE_SETTING,
                Context.MODE_PRIVATE);
        mPreferences.edit().putBoolean(PERFERERENCE_SETTING_NEED_SCAN_RECYCLE_FILES, enabled).apply();
    }

    public static boolean isNeedScanRecycleFile() {
        SharedPreferences mPreferences = ContextUtil.getContext().getSharedPreferences(PERFERERENCE_SETTING,
                Context.MODE_PRIVATE);
        // Recycle-file scanning defaults to enabled until set otherwise.
        return mPreferences.getBoolean(PERFERERENCE_SETTING_NEED_SCAN_RECYCLE_FILES, true);
    }

    public static void setNeedScanAndroidDataRecycleFile(boolean enabled) {
        SharedPreferences mPreferences = ContextUtil.getContext().getSharedPreferences(PERFERERENCE_SETTING,
                Context.MODE_PRIVATE);
        mPreferences.edit().putBoolean(PERFERERENCE_SETTING_NEED_SCAN_ANDROID_DATA_RECYCLE_FILES, enabled).apply();
    }

    public static boolean isNeedScanAndroidDataRecycleFile() {
        SharedPreferences mPreferences = ContextUtil.getContext().getSharedPreferences(PERFERERENCE_SETTING,
                Context.MODE_PRIVATE);
        // Also defaults to enabled and is stored separately from the general recycle-file switch.
        return mPreferences.getBoolean(PERFERERENCE_SETTING_NEED_SCAN_ANDROID_DATA_RECYCLE_FILES, true);
    }
}
