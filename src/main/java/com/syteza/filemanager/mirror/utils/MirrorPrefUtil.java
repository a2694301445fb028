/*
 * Stores mirror state in the private SharedPreferences file named MirrorPrefUtil. Device lists and
 * the current device are saved as Java-serialized, Base64-encoded strings; a device count, several
 * last-event timestamps and a log-report flag are saved as plain values. Object values go through
 * writeObject and readObject, and readObject turns any failure into null. Device-list calls that
 * take a corp suffix are sent to the single key_sc_device_list entry whenever
 * AppGlobals.initialFlag is set, so a read matches a write only if the flag had the same value
 * both times.
 */
package com.syteza.filemanager.mirror.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.AppGlobals;
import com.syteza.filemanager.mirror.model.DeviceInfo;
import com.syteza.filemanager.utils.AppLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class MirrorPrefUtil {

    public static void saveDeviceList(ArrayList<DeviceInfo> deviceInfoList, String corp) {
        // When AppGlobals.initialFlag is set, the corp suffix is ignored and the single
        // "key_sc_device_list" entry is written instead.
        if (AppGlobals.initialFlag) {
            saveScDeviceList(deviceInfoList);
        } else {
            // The corp string is appended straight to the key, so a null corp gives
            // key_device_listnull. The whole list is serialized and replaces any earlier value.
            writeObject(ContextUtil.getContext(), "key_device_list" + corp, deviceInfoList);
        }
    }

    /**
     * The count is stored per corp under key_device_num plus corp, and AppGlobals.initialFlag does
     * not redirect it.
     */
    public static void saveDeviceNum(int deviceNum, String corp) {
        SharedPreferences.Editor edit = ContextUtil.getContext().getSharedPreferences("MirrorPrefUtil", Context.MODE_PRIVATE).edit();
        edit.putInt("key_device_num" + corp, deviceNum);
        // On the main thread, apply queues the disk write so the UI thread does not block; on
        // other threads, commit writes synchronously, so the value is on disk when the call
        // returns. The count, timestamp and flag setters all use this same split.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            edit.apply();
        } else {
            edit.commit();
        }
    }

    public static void saveLastWhiteListCheckTime() {
        SharedPreferences.Editor edit = ContextUtil.getContext().getSharedPreferences("MirrorPrefUtil", Context.MODE_PRIVATE).edit();
        // Stores the wall-clock time of the call; getLastWhiteListCheckTime reads it back and
        // returns 0 before the first save.
        edit.putLong("key_last_checkAndTryAddTempIdleWhiteList_time", System.currentTimeMillis());
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            edit.apply();
        } else {
            edit.commit();
        }
    }

    public static void saveLastBatteryRequestTime() {
        SharedPreferences.Editor edit = ContextUtil.getContext().getSharedPreferences("MirrorPrefUtil", Context.MODE_PRIVATE).edit();
        // shouldRequestBatteryExemption measures its one-day interval from this timestamp.
        edit.putLong("key_last_requestignorebatteryoptimizations_time", System.currentTimeMillis());
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            edit.apply();
        } else {
            edit.commit();
        }
    }

    public static void saveCurrentDevice(DeviceInfo deviceInfo) {
        // Uses a fixed key that depends on neither corp nor AppGlobals.initialFlag;
        // getCurrentDevice reads it back.
        writeObject(ContextUtil.getContext(), "key_sc_current_device", deviceInfo);

    }

    public static void saveScDeviceList(ArrayList<DeviceInfo> deviceInfoList) {
        writeObject(ContextUtil.getContext(), "key_sc_device_list", deviceInfoList);
    }

    /**
     * Only the corp-specific key is cleared, even when AppGlobals.initialFlag is set.
     */
    public static void clearDeviceList(String corp) {
        SharedPreferences.Editor edit = ContextUtil.getContext().getSharedPreferences("MirrorPrefUtil", Context.MODE_PRIVATE).edit();
        // Writes an empty string instead of removing the key. readObject treats an empty string as
        // absent, so getDeviceList then returns null and getDeviceListSize returns 0.
        edit.putString("key_device_list" + corp, "");
        // Always uses apply, whatever the thread; the in-memory preferences change at once, so
        // later reads in this process see the cleared entry.
        edit.apply();
    }

    public static void clearScDeviceList() {
        SharedPreferences.Editor edit = ContextUtil.getContext().getSharedPreferences("MirrorPrefUtil", Context.MODE_PRIVATE).edit();
        edit.putString("key_sc_device_list", "");
        edit.apply();
    }

    public static ArrayList<DeviceInfo> getDeviceList(String corp) {
        if (AppGlobals.initialFlag) {
            return getScDeviceList();
        }
        // Returns null when nothing is stored, the entry was cleared, or it fails to deserialize,
        // so callers must check for null. getScDeviceList returns an empty list in those cases
        // instead.
        ArrayList<DeviceInfo> deviceList = null;
        Object object = readObject(ContextUtil.getContext(), "key_device_list" + corp);
        // The cast is unchecked: only the container type is checked, not the type of its elements.
        if (object instanceof ArrayList) {
            deviceList = (ArrayList<DeviceInfo>) object;
        }

        return deviceList;
    }

    public static int getDeviceListSize(String corp) {
        if (AppGlobals.initialFlag) {
            return getScDeviceList().size();
        }
        Object result = readObject(ContextUtil.getContext(), "key_device_list" + corp);
        // A missing entry is only logged, and the size stays 0.
        if (result == null) {
            LogUtil.w("mirror MirrorPrefUtil", "getCacheDeviceListSize obj is null");
        }
        int size = 0;
        if (result instanceof ArrayList) {
            ArrayList<DeviceInfo> deviceInfoList = ((ArrayList) result);
            size = deviceInfoList.size();
        }

        return size;
    }

    public static String getCurrentDeviceRegId() {
        DeviceInfo deviceInfo = getCurrentDevice();
        // With no current device stored, the result is an empty string.
        return deviceInfo == null ? "" : deviceInfo.getDeRegId();
    }

    public static long getDeviceNum(String prefix) {
        Context context = ContextUtil.getContext();
        SharedPreferences preferences = context.getSharedPreferences("MirrorPrefUtil", Context.MODE_PRIVATE);
        // saveDeviceNum stores an int, which is widened to long here; the result is 0 if nothing
        // was ever saved.
        int number = preferences.getInt("key_device_num" + prefix, 0);
        return number;
    }

    public static long getLastWhiteListCheckTime() {
        Context context = ContextUtil.getContext();
        SharedPreferences preferences = context.getSharedPreferences("MirrorPrefUtil", Context.MODE_PRIVATE);
        // A result of 0 means the timestamp was never saved.
        long number = preferences.getLong("key_last_checkAndTryAddTempIdleWhiteList_time", 0);
        return number;
    }

    public static long getLastLogReportTime() {
        Context context = ContextUtil.getContext();
        SharedPreferences preferences = context.getSharedPreferences("MirrorPrefUtil", Context.MODE_PRIVATE);
        // Written by saveLastLogReportTime; the result is 0 if it was never saved.
        long number = preferences.getLong("key_last_log_report_time", 0);
        return number;
    }

    public static long getLastBatteryRequestTime() {
        Context context = ContextUtil.getContext();
        SharedPreferences preferences = context.getSharedPreferences("MirrorPrefUtil", Context.MODE_PRIVATE);
        long number = preferences.getLong("key_last_requestignorebatteryoptimizations_time", 0);
        return number;
    }

    public static ArrayList<DeviceInfo> getScDeviceList() {
        ArrayList<DeviceInfo> deviceList = null;
        Object object = readObject(ContextUtil.getContext(), "key_sc_device_list");
        if (object instanceof ArrayList) {
            deviceList = (ArrayList<DeviceInfo>) object;
            return deviceList;
        }

        // Returns a new empty list when nothing usable is stored, so getDeviceListSize can call
        // size() without a null check.
        return new ArrayList<DeviceInfo>();
    }

    public static DeviceInfo getCurrentDevice() {
        DeviceInfo deviceInfo = null;
        Object object = readObject(ContextUtil.getContext(), "key_sc_current_device");
        // A stored value of any other type is treated as absent.
        if (object instanceof DeviceInfo) {
            deviceInfo = (DeviceInfo) object;
            return deviceInfo;
        }

        return null;
    }

    private static Object readObject(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("MirrorPrefUtil", Context.MODE_PRIVATE);
        try {
            // A missing key defaults to an empty string, which is also what the clear methods
            // write, so both cases end in null.
            String object = preferences.getString(key, "");
            if (TextUtils.isEmpty(object)) {
                return null;
            }
            // Reverses writeObject: the Base64 text is decoded to bytes, and one object is
            // deserialized from them.
            byte[] mByte = Base64.decode(object.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bis = new ByteArrayInputStream(mByte);
            ObjectInputStream ois = new ObjectInputStream(bis);
            Object result = ois.readObject();
            bis.close();
            ois.close();
            return result;
        } catch (Exception e) {
            // Malformed Base64, a class that can no longer be deserialized, or any stream error is
            // logged and ends in a null result.
            AppLogger.error("mirror MirrorPrefUtil", "getSerializable " + e.getMessage());
        }
        return null;
    }

    public static boolean isLogWaitingToReport() {
        return ContextUtil.getContext().getSharedPreferences("MirrorPrefUtil", Context.MODE_PRIVATE).getBoolean("key_log_wait_to_report", false);
    }

    public static boolean shouldRequestBatteryExemption() {
        long lastTime = getLastBatteryRequestTime();
        // A stored 0 means no request was ever recorded, so the first call returns true.
        if (lastTime == 0) {
            return true;
        }
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, which fits in an int. For a last request
        // at time T, a check at T + 86,400,000 returns true and one at T + 86,399,999 returns
        // false.
        return System.currentTimeMillis() - lastTime >= 24 * 60 * 60 * 1000;
    }

    private static void writeObject(Context context, String key, Object object) {
        SharedPreferences preferences = context.getSharedPreferences("MirrorPrefUtil", Context.MODE_PRIVATE);
        String serializeStr = "";
        ByteArrayOutputStream bos = new ByteArrayOutputStream();//ByteArrayOutputStream
        ObjectOutputStream oos;
        try {
            oos = new ObjectOutputStream(bos);
            // The object must be Serializable; otherwise writeObject throws
            // NotSerializableException, which is an IOException, and the catch below runs.
            oos.writeObject(object);
            serializeStr = new String(Base64.encode(bos.toByteArray(), Base64.DEFAULT));
            bos.close();//ByteArrayOutputStream
            oos.close();//objectOutputStream
        } catch (IOException e) {
            e.printStackTrace();
            // Returning here skips the write, so a failed serialization leaves the earlier entry
            // in place.
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, serializeStr);
        // Object writes always use apply, whatever the calling thread.
        editor.apply();
    }

    public static void saveLastLogReportTime() {
        SharedPreferences.Editor editor = ContextUtil.getContext().getSharedPreferences("MirrorPrefUtil", Context.MODE_PRIVATE).edit();
        editor.putLong("key_last_log_report_time", System.currentTimeMillis());
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public static void saveLogWaitingToReport(boolean wait) {
        SharedPreferences.Editor editor = ContextUtil.getContext().getSharedPreferences("MirrorPrefUtil", Context.MODE_PRIVATE).edit();
        // isLogWaitingToReport reads this flag back and returns false if it was never set.
        editor.putBoolean("key_log_wait_to_report", wait);
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

}
