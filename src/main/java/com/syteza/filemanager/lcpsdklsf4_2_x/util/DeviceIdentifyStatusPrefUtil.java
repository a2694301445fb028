/*
 * Persists account and device-verification state, partly through SettingTools and partly in a
 * private SharedPreferences file named by DEVICEIDENTIFY_INFO. Each user's device verification
 * status is stored under KEY_DEVICE_VERIFY_STATUS with the user id appended, as a Java-serialized
 * object encoded to Base64 text. getDeviceVerifyStatus decodes that entry, and the DeRegIdToken
 * and need-verify getters both read through it. checkNeedShowLoginGuide limits a login guide to
 * once per 30 days using a stored timestamp and a shared lock.
 */
package com.syteza.filemanager.lcpsdklsf4_2_x.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Base64;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.syteza.filemanager.resources.DeviceIdentify;
import com.syteza.filemanager.utils.AppLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DeviceIdentifyStatusPrefUtil {

    public static final String DEVICEIDENTIFY_INFO = "DeviceIdentifyInfo";
    public static final String KEY_DEVICE_VERIFY_STATUS = "key_device_verify_status";
    private static final String KEY_AVAILABLE_USER_ID = "key_available_user_id";
    public static final String KEY_FILE_INDEX_SERVER_VERSION_AFTER_DELETE = "file_index_server_version_after_delete";

    private static final String KEY_LAST_VERSION_GET_DEREGIDTOKEN = "key_last_version_get_deregid_token";
    /**
     * This is 30 days in milliseconds: 30*24*60*60 = 2,592,000 as an int, then times 1000L gives
     * 2,592,000,000 as a long, so nothing overflows.
     */
    private static final long SHOW_LOGIN_GUIDE_TIME_GAP = 30 * 24 * 60 * 60 * 1000L;// 30天
    private static final String KEY_LAST_TIME_SHOW_LOGIN_GUIDE = "key_last_time_show_login_guide";//上次拉起dialog时间
    /**
     * Serializes checkNeedShowLoginGuide so two concurrent callers cannot both read the old
     * timestamp and both get true.
     */
    private static final Object lock = new Object();
    public static final String TAG = "mirror DeviceIdentifyStatusPrefUtil";
    public static boolean retriedGainDeRegIdToken = false;

    public static void saveUserId(String userId) {
        SettingTools.saveString(KEY_AVAILABLE_USER_ID, userId);
    }

    public static String getUserId() {
        return SettingTools.readString(KEY_AVAILABLE_USER_ID, "");
    }

    public static void clearUserId() {
        SettingTools.remove(KEY_AVAILABLE_USER_ID);
    }

    public static void saveServerVersion(Context context,String version) {
        SharedPreferences sp = context.getSharedPreferences(DEVICEIDENTIFY_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_FILE_INDEX_SERVER_VERSION_AFTER_DELETE,version);
        // commit writes synchronously and blocks the caller until the value is stored, unlike the
        // apply used for the version code below.
        editor.commit();
    }

    public static void saveLastVersionGetDeRegIdToken(Context context, int versionCode) {
        SharedPreferences sp = context.getSharedPreferences(DEVICEIDENTIFY_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(KEY_LAST_VERSION_GET_DEREGIDTOKEN, versionCode);
        editor.apply();
    }

    public static int getLastVersionGetDeRegIdToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences(DEVICEIDENTIFY_INFO, Context.MODE_PRIVATE);
        // Returns 0 when no version code has been stored yet.
        return sp.getInt(KEY_LAST_VERSION_GET_DEREGIDTOKEN, 0);
    }

    /**
     * Returns true and stamps the current time when the stored value is 0 (never shown, or reset)
     * and whenever at least 30 days have passed. For example, with last shown at t, a call at t+10
     * days returns false and writes nothing. A call at t+31 days returns true and moves the stamp
     * to now. A negative gap, meaning the clock went backwards, returns false without resetting
     * the stamp. The guide therefore stays suppressed until the clock passes the stored time plus
     * 30 days.
     */
    public static boolean checkNeedShowLoginGuide() {
        synchronized (lock) {
            long curr = System.currentTimeMillis();
            long lastCheckTime = SettingTools.readLong(KEY_LAST_TIME_SHOW_LOGIN_GUIDE, 0);
            if (lastCheckTime == 0) {
                SettingTools.saveLong(KEY_LAST_TIME_SHOW_LOGIN_GUIDE, curr);
                return true;
            } else {
                long gap = curr - lastCheckTime;
                if (gap < 0) {
                    //异常，时钟变更
                    return false;
                }

                if (gap < SHOW_LOGIN_GUIDE_TIME_GAP) {
                    //未超过频率
                    return false;
                }
                //满足弹出条件
                SettingTools.saveLong(KEY_LAST_TIME_SHOW_LOGIN_GUIDE, curr);
            }
            return true;
        }
    }

    public static void cleanNeedShowLoginGuide() {
        // Resetting to 0 makes the next checkNeedShowLoginGuide call return true immediately. This
        // write does not take the lock.
        SettingTools.saveLong(KEY_LAST_TIME_SHOW_LOGIN_GUIDE, 0);
    }

    public static void cacheDeviceVerifyStatus(DeviceIdentify.DeviceVerifyStatus deviceVerifyStatus, String userId) {
        // The user id is appended directly to the key, so each user's status lives in its own
        // entry; an empty id uses the bare prefix.
        putSerializable(ContextUtil.getContext(), KEY_DEVICE_VERIFY_STATUS + userId, deviceVerifyStatus);
    }

    public static void cleanDeviceVerifyStatus(String userId) {
        SharedPreferences sp = ContextUtil.getContext().getSharedPreferences(DEVICEIDENTIFY_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // getSerializable treats an empty string as absent, so after this getDeviceVerifyStatus
        // returns null for this user.
        editor.putString(KEY_DEVICE_VERIFY_STATUS + userId, "");
        // On the main thread apply avoids blocking the UI on disk I/O. Other threads use commit so
        // the write is finished before returning.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public static DeviceIdentify.DeviceVerifyStatus getDeviceVerifyStatus(String userId) {
        Object obj = getSerializable(ContextUtil.getContext(), KEY_DEVICE_VERIFY_STATUS + userId);
        // An empty entry, a decode failure or an object of another type all yield null.
        if (obj instanceof DeviceIdentify.DeviceVerifyStatus) {
            DeviceIdentify.DeviceVerifyStatus dvs = (DeviceIdentify.DeviceVerifyStatus) obj;
            return dvs;
        }
        return null;
    }

    public static String getDeRegIdToken(String userId) {
        DeviceIdentify.DeviceVerifyStatus deviceVerifyStatus = getDeviceVerifyStatus(userId);
        // Falls back to an empty string when no status is cached.
        return deviceVerifyStatus != null ? deviceVerifyStatus.getDeRegIdToken() : "";
    }

    public static boolean getNeedVerifyStatus(String userId) {
        DeviceIdentify.DeviceVerifyStatus deviceVerifyStatus = getDeviceVerifyStatus(userId);
        // A missing status counts as not needing verification.
        return deviceVerifyStatus != null && deviceVerifyStatus.getNeedVerify();
    }
    private static Object getSerializable(Context context, String key) {
        // Mode 0 is MODE_PRIVATE, so this opens the same file as the other helpers.
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEVICEIDENTIFY_INFO, 0);
        try {
            String wordBase64 = sharedPreferences.getString(key, "");
            if (wordBase64 == null || wordBase64.equals("")) {
                return null;
            }
            // The flags match those used by putSerializable. Base64 output is ASCII, so the
            // default-charset getBytes here and new String there round-trip exactly.
            byte[] objBytes = Base64.decode(wordBase64.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(objBytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            Object obj = ois.readObject();
            bais.close();
            ois.close();
            return obj;

        } catch (Exception e) {
            // Any failure, including stored bytes that no longer deserialize into a known class,
            // is logged and treated as no value.
            AppLogger.e(TAG, "getSerializable " + e.getMessage());
            return null;
        }

    }

    private static void putSerializable(Context context, String key, Object obj) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEVICEIDENTIFY_INFO, 0);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos;
        String objectStr;
        try {
            oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            // Base64.DEFAULT inserts line breaks into long output, and the matching decode in
            // getSerializable accepts them.
            objectStr = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            baos.close();
            oos.close();

        } catch (IOException e) {
            e.printStackTrace();
            // On a serialization error nothing is written, so any earlier stored value for the key
            // stays in place.
            return;
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, objectStr);
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
}
