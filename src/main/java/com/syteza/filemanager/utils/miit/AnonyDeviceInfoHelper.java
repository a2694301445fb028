/*
 * Keeps anonymous device identifiers, two IMEI-style IDs, a virtual ID, a push token and an
 * initialized key pair in one private SharedPreferences file, and parses OAID, VAID and AAID out
 * of a JSON string kept in that same file. Every string writer uses apply on the main thread and
 * commit on other threads. Identifier pairs are also mirrored into encrypted files on external
 * storage through StringUtil. When preferences are empty, getOnlyIDLocal and
 * getInitializedDeviceKV restore them from those files, and getInitializedDeviceKV rewrites the
 * file when only preferences hold the pair. Pairs are joined with "#" in both stores.
 */
package com.syteza.filemanager.utils.miit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AnonyDeviceInfoHelper {
    /**
     * Holds a "value#key" string; written by cacheInitializedDeviceKV and split again by
     * getInitializedDeviceKV.
     */
    public static final String KEY_INITIALIZED_DEVICE_KV = "initialized_device_kv";
    public static final String KEY_DEVICE_ID_1 = "device_id_1";
    public static final String KEY_LOCAL_OAID = "local_oaid";
    public static final String KEY_VIRTUAL_DEVICE_ID = "virtual_device_id";
    public static final String KEY_DEVICE_ID = "device_id";

    public static final String TAG = "AnonyDeviceInfos";

    /**
     * Every method here opens the same preferences file by this name, so all keys below share one
     * store.
     */
    public static final String ANONY_INFO = "AnonyDeviceInfos";
    public static final String KEY_ANONY_INFO = "anony_device_info";
    /**
     * getOAID still reads this key from the JSON string.
     */
    @Deprecated
    public static final String KEY_OAID = "OAID";
    public static final String KEY_VAID = "VAID";
    public static final String KEY_AAID = "AAID";
    private static final String PREF_KEY_LAST_INIT_IMEI_TIME = "pref_key_last_init_imei_time";

    private static final String KEY_PUSH_TOKEN = "key_push_token";

    /**
     * Stores the JSON string as given without validating it; malformed JSON only shows up later as
     * a printed JSONException and a null result from the three getters.
     */
    public static void putAnonyDeviceInfos(Context context, String anonyDeviceInfo) {
        SharedPreferences spf = context.getSharedPreferences(ANONY_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString(KEY_ANONY_INFO, anonyDeviceInfo);
        // apply queues the disk write so the UI thread is not blocked; commit on other threads
        // writes synchronously, so the value is on disk when the method returns.
        if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public static String getAnonyDeviceInfos(Context context) {
        SharedPreferences spf = context.getSharedPreferences(ANONY_INFO, Context.MODE_PRIVATE);
        return spf.getString(KEY_ANONY_INFO, "");
    }

    /**
     * Parses the stored JSON on each call and returns null when the string is empty or malformed,
     * lacks the key, or holds the sentinel below.
     */
    public static String getOAID(Context context) {
        String configValue = null;
        String anonyDeviceInfos = getAnonyDeviceInfos(context);
        if (!TextUtils.isEmpty(anonyDeviceInfos)) {
            try {
                JSONObject jsonObject = new JSONObject(anonyDeviceInfos);
                if (jsonObject.has(KEY_OAID)) {
                    configValue = jsonObject.getString(KEY_OAID);
                    // 取出来的OAID值为之前变量的默认值，表示本次查询没有查到OAID
                    if ("00000000000000000000000000000000".equals(configValue)) {
                        configValue = null;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return configValue;
    }

    /**
     * Same path as getOAID but with no sentinel check, so any present VAID string is returned as
     * is.
     */
    public static String getVAID(Context context) {
        String configValue = null;
        String anonyDeviceInfos = getAnonyDeviceInfos(context);
        if (!TextUtils.isEmpty(anonyDeviceInfos)) {
            try {
                JSONObject jsonObject = new JSONObject(anonyDeviceInfos);
                if (jsonObject.has(KEY_VAID)) {
                    configValue = jsonObject.getString(KEY_VAID);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return configValue;
    }

    /**
     * Same path as getVAID for the AAID key.
     */
    public static String getAAID(Context context) {
        String configValue = null;
        String anonyDeviceInfos = getAnonyDeviceInfos(context);
        if (!TextUtils.isEmpty(anonyDeviceInfos)) {
            try {
                JSONObject jsonObject = new JSONObject(anonyDeviceInfos);
                if (jsonObject.has(KEY_AAID)) {
                    configValue = jsonObject.getString(KEY_AAID);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return configValue;
    }

    /**
     * The value is stored exactly as passed; no unit or clock is applied here.
     */
    public static void putInitImeiTime(Context context, long timeVal) {
        SharedPreferences spf = context.getSharedPreferences(ANONY_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putLong(PREF_KEY_LAST_INIT_IMEI_TIME, timeVal);
        if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public static Long getLastInitImeiTime(Context context) {
        SharedPreferences spf = context.getSharedPreferences(ANONY_INFO, Context.MODE_PRIVATE);
        // Returns 0 when nothing was ever stored.
        return spf.getLong(PREF_KEY_LAST_INIT_IMEI_TIME, 0L);
    }

    /**
     * This key lives outside the JSON string, so getOAID and getOAIDLocal can return different
     * values.
     */
    public static void saveOAIDToLocal(Context context, String oaId) {
        SharedPreferences spf = context.getSharedPreferences(ANONY_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString(AnonyDeviceInfoHelper.KEY_LOCAL_OAID, oaId);

        if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public static String getOAIDLocal(Context context) {
        SharedPreferences spf = context.getSharedPreferences(ANONY_INFO, Context.MODE_PRIVATE);
        return spf.getString(AnonyDeviceInfoHelper.KEY_LOCAL_OAID, "");
    }

    /**
     * First ID slot; getOnlyIDLocal reads it together with the second slot under KEY_DEVICE_ID_1.
     */
    public static void saveImeiToLocal(Context context, String imei) {
        SharedPreferences spf = context.getSharedPreferences(ANONY_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString(AnonyDeviceInfoHelper.KEY_DEVICE_ID, imei);

        if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public static String getImeiLocal(Context context) {
        SharedPreferences spf = context.getSharedPreferences(ANONY_INFO, Context.MODE_PRIVATE);
        return spf.getString(AnonyDeviceInfoHelper.KEY_DEVICE_ID, "");
    }

    public static void saveImei2ToLocal(Context context, String imei) {
        SharedPreferences spf = context.getSharedPreferences(ANONY_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString(AnonyDeviceInfoHelper.KEY_DEVICE_ID_1, imei);

        if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public static String getImei2Local(Context context) {
        SharedPreferences spf = context.getSharedPreferences(ANONY_INFO, Context.MODE_PRIVATE);
        return spf.getString(AnonyDeviceInfoHelper.KEY_DEVICE_ID_1, "");
    }

    public static void saveVirtualImeiToLocal(Context context, String imei) {
        SharedPreferences spf = context.getSharedPreferences(ANONY_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString(AnonyDeviceInfoHelper.KEY_VIRTUAL_DEVICE_ID, imei);

        if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * Gives "" when unset.
     */
    public static String getVirtualImeiLocal(Context context) {
        SharedPreferences spf = context.getSharedPreferences(ANONY_INFO, Context.MODE_PRIVATE);
        String s = spf.getString(AnonyDeviceInfoHelper.KEY_VIRTUAL_DEVICE_ID, "");
        return s;
    }

    /**
     * The flag is stored under "DECODE_IMEI" and is never cleared in this class; markEncode always
     * uses apply, whatever the thread.
     */
    public static boolean hadEncode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ANONY_INFO, Context.MODE_PRIVATE);
        return prefs.getBoolean("DECODE_IMEI", false);
    }
    public static void markEncode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ANONY_INFO, Context.MODE_PRIVATE);
        prefs.edit().putBoolean("DECODE_IMEI", true).apply();
    }

    /**
     * Same pattern as hadEncode, with its own "VIRTUAL_DECODE_IMEI" flag.
     */
    public static boolean hadVirtualEncode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ANONY_INFO, Context.MODE_PRIVATE);
        return prefs.getBoolean("VIRTUAL_DECODE_IMEI", false);
    }

    public static void markVirtualEncode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(ANONY_INFO, Context.MODE_PRIVATE);
        prefs.edit().putBoolean("VIRTUAL_DECODE_IMEI", true).apply();
    }

    /**
     * Preferences are checked first; the storage file is read only when both slots are empty.
     */
    public static String[] getOnlyIDLocal(Context context) {
        long start = System.currentTimeMillis();
        String imei = AnonyDeviceInfoHelper.getImeiLocal(context);
        String imei2 = AnonyDeviceInfoHelper.getImei2Local(context);

        if (TextUtils.isEmpty(imei) && TextUtils.isEmpty(imei2)) {
            String cacheIMEI = StringUtil.readStringFromStorage(
                    new File(StringUtil.getDeviceInfoCacheFilePath()));
            if (!TextUtils.isEmpty(cacheIMEI)) {
                // decryptString gives "" on failure, which has no "#" and is therefore ignored.
                cacheIMEI = StringUtil.decryptString(cacheIMEI);
                if (cacheIMEI.contains("#")) {
                    // For example, "A#B" gives imei "A" and imei2 "B". "#B" gives an empty imei
                    // and "B". "A#" splits to one element because trailing empties are dropped, so
                    // imei2 stays empty.
                    String[] imeis = cacheIMEI.split("#");
                    imei = imeis[0];
                    if (imeis.length > 1) {
                        imei2 = imeis[1];
                    }
                }
                // Writing the recovered pair back means the next call is served from preferences
                // without touching the file.
                if (!TextUtils.isEmpty(imei) || !TextUtils.isEmpty(imei2)) {
                    AnonyDeviceInfoHelper.saveImeiToLocal(context, imei);
                    AnonyDeviceInfoHelper.saveImei2ToLocal(context, imei2);
                }
            }
        }

        // The array always has two elements, and either may be empty when nothing was found.
        return new String[] {imei, imei2};
    }

    /**
     * Takes its Context from ContextUtil rather than a parameter, as do the three methods below.
     */
    public static void cachePushToken(String token) {
        Context context = ContextUtil.getContext();
        SharedPreferences spf = context.getSharedPreferences(ANONY_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString(KEY_PUSH_TOKEN, token);

        if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public static String getPushToken() {
        SharedPreferences spf = ContextUtil.getContext().getSharedPreferences(ANONY_INFO, Context.MODE_PRIVATE);
        return spf.getString(KEY_PUSH_TOKEN, "");
    }

    public static void cacheInitializedDeviceKV(String kv) {
        Context context = ContextUtil.getContext();
        SharedPreferences spf = context.getSharedPreferences(ANONY_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString(KEY_INITIALIZED_DEVICE_KV, kv);

        if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * A preferences value with at least one "#" wins. A value without "#" skips the else branch
     * and ends in null without reading the file.
     */
    public static String[] getInitializedDeviceKV() {
        Context context = ContextUtil.getContext();
        SharedPreferences spf = context.getSharedPreferences(ANONY_INFO, Context.MODE_PRIVATE);
        String kv = spf.getString(KEY_INITIALIZED_DEVICE_KV, "");
        if (!TextUtils.isEmpty(kv)) {
            String[] values = kv.split("#");
            if (values.length > 1) {
                LogUtil.i(TAG, "InitializedDeviceKV read from SharedPref");
                String localizedKV = StringUtil.readStringFromStorage(
                        new File(StringUtil.getCacheInitializedKVFilePath()));
                if (TextUtils.isEmpty(localizedKV)) {
                    LogUtil.i(TAG, "InitializedDeviceKV local file not restored, restore to local file");
                    // Order matches saveInitializedDeviceKV(value, key), so the file gets the same
                    // "value#key" text back.
                    saveInitializedDeviceKV(values[0], values[1]);
                }
                // All split parts are returned, so a value with extra "#" yields more than two
                // elements.
                return values;
            }
        } else {
            String localizedKV = StringUtil.readStringFromStorage(
                    new File(StringUtil.getCacheInitializedKVFilePath()));
            if (!TextUtils.isEmpty(localizedKV)) {
                // Only the file copy is encrypted; the preferences copy is plain text.
                localizedKV = StringUtil.decryptString(localizedKV);
                if (localizedKV.contains("#")) {
                    String[] values = localizedKV.split("#");
                    if (values.length > 1) {
                        // Only the first two parts are written back to preferences.
                        cacheInitializedDeviceKV(values[0]+"#"+values[1]);
                        LogUtil.i(TAG, "InitializedDeviceKV read from file");
                        return values;
                    }
                }
            }
        }
        // Neither store held a usable pair.
        return null;
    }

    /**
     * Writes only the encrypted file, overwriting it (isAppend false); preferences are updated
     * separately through cacheInitializedDeviceKV.
     */
    public static void saveInitializedDeviceKV(String value, String key) {
        String kv = value + "#" + key;
        LogUtil.d(TAG, "saveInitializedDeviceKV");
        StringUtil.localizeCachedInfo(StringUtil.encryptString(kv),
                StringUtil.getCacheInitializedKVFileName(), false, false);
    }
}
