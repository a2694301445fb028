package com.lenovo.lps.reaper.sdk.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.sdac.MultiSIMDeviceInfo;
import com.lenovo.lps.reaper.sdk.sdac.ReflectionUtil;
import com.lenovo.lps.reaper.sdk.util.ByteUtils;
import com.lenovo.lps.reaper.sdk.util.Logger;
import com.lenovo.lps.reaper.sdk.util.SystemProperties;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.UUID;

/**
 * Process-wide singleton. Whichever of getInstance or getLimitedInstance runs first fixes the mode
 * and the kept context for all later callers.
 */
public final class DeviceIdentify {
    private static DeviceIdentify instance;
    private String androidId;
    private String appDeviceId;
    private String emmcCid;
    private String imei;
    private String appDeviceIdType;
    private Context context;
    private String macAddress;
    private String padSn;
    private String secondaryImei;
    private String sn;
    private String meid;
    private BroadcastReceiver wifiReceiver;
    private String savedImei;
    private PrefsStore prefs;
    private String uuid;
    private String savedSn;

    private DeviceIdentify(Context context, boolean limitParams) {
        Logger.debug(DeviceIdentify.class.getSimpleName(), "construct DeviceIdentify.");
        this.context = context;
        // Limited mode reads no hardware IDs and creates no PrefsStore, so prefs stays null.
        if (limitParams) {
            this.emmcCid = "";
            this.padSn = "";
            this.meid = "";
            this.secondaryImei = "";
            this.savedSn = "";
            this.imei = "";
            this.savedImei = "";
        } else {
            this.prefs = new PrefsStore(context);
            this.savedImei = this.prefs.getString("savedimei", "");
            Logger.info(DeviceIdentify.class.getSimpleName(), "savedImei: " + this.savedImei);
            // The slot 0 IMEI is kept unencoded and is only exposed by getImei. The fallback order
            // uses the encoded slot 1 value.
            this.imei = getImeiForSlot(context, 0);
            String imeiForSlot = getImeiForSlot(context, 1);
            // A null, empty or all-zero value leaves secondaryImei null.
            if (!(imeiForSlot == null || imeiForSlot.length() <= 0 || "00000000".equals(imeiForSlot))) {
                this.secondaryImei = ByteUtils.encode(imeiForSlot.toUpperCase());
            }
            // The saved IMEI is written once and is never overwritten by a later, different value.
            if (!TextUtils.isEmpty(this.secondaryImei) && TextUtils.isEmpty(this.savedImei)) {
                this.prefs.putString("savedimei", this.secondaryImei);
                this.savedImei = this.secondaryImei;
            }
            String serialNumber = getSerialNumber(context);
            Logger.info(DeviceIdentify.class.getSimpleName(), "snTmp: " + serialNumber);
            this.savedSn = this.prefs.getString("savedsn", "");
            Logger.info(DeviceIdentify.class.getSimpleName(), "savedSn: " + this.savedSn);
            // A serial of "unknown", in any case, is treated as absent.
            if (!(serialNumber == null || serialNumber.length() <= 0 || serialNumber.equalsIgnoreCase("unknown"))) {
                this.sn = serialNumber.toUpperCase();
            }
            // Like savedimei, savedsn is only stored the first time.
            if (!TextUtils.isEmpty(this.sn) && TextUtils.isEmpty(this.savedSn)) {
                this.prefs.putString("savedsn", this.sn);
                this.savedSn = this.sn;
            }
            this.meid = ByteUtils.encode(MultiSIMDeviceInfo.getInstance(context).getMEID());
            registerWifiReceiver();
            // The first property wins; the second is read only when the first is empty.
            this.padSn = SystemProperties.get("ro.odm.lenovo.gsn", null);
            if (TextUtils.isEmpty(this.padSn)) {
                this.padSn = SystemProperties.get("ro.lenovosn2", null);
            }
            if (!TextUtils.isEmpty(this.padSn)) {
                this.padSn = ByteUtils.encodeWithKey(this.padSn, "lUdp");
            }
            Logger.info(DeviceIdentify.class.getSimpleName(), "padSn: " + this.padSn);
            // Holds only the first line of output, or null when the command fails.
            this.emmcCid = execCommand("cat /sys/block/mmcblk0/device/cid");
        }
    }

    public static synchronized DeviceIdentify getInstance(Context context) {
        DeviceIdentify deviceIdentify;
        synchronized (DeviceIdentify.class) {
            if (instance == null) {
                instance = new DeviceIdentify(context, false);
            }
            deviceIdentify = instance;
        }
        return deviceIdentify;
    }

    public static synchronized DeviceIdentify getLimitedInstance(Context context) {
        DeviceIdentify deviceIdentify;
        synchronized (DeviceIdentify.class) {
            if (instance == null) {
                instance = new DeviceIdentify(context, true);
            }
            deviceIdentify = instance;
        }
        return deviceIdentify;
    }

    /**
     * After the first success the MAC is cached in the "PlusUtil" preferences and never read from
     * hardware again. Returns false only when no MAC was obtained.
     */
    final boolean loadMacAddress() {
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("PlusUtil", 0);
        String str;
        if (!sharedPreferences.contains("mac")) {
            // Sysfs is tried first; the WifiManager value is used only when the file can't be
            // read.
            str = execCommand("cat /sys/class/net/wlan0/address");
            if (str == null) {
                try {
                    WifiInfo connectionInfo = ((WifiManager) this.context.getSystemService("wifi")).getConnectionInfo();
                    if (connectionInfo == null) {
                        return false;
                    }
                    str = connectionInfo.getMacAddress();
                } catch (Exception e) {
                    return false;
                }
            }
            if (str == null) {
                return false;
            }
            Logger.info(DeviceIdentify.class.getSimpleName(), "MAC: " + str);
            // Stored without colons in upper case, e.g. "aa:bb:cc:00:11:22" becomes
            // "AABBCC001122".
            sharedPreferences.edit().putString("mac", str.replace(":", "").toUpperCase()).commit();
        }
        this.macAddress = sharedPreferences.getString("mac", this.secondaryImei);
        return true;
    }

    private void registerWifiReceiver() {
        // The receiver is registered at most once, and only when no MAC could be loaded now.
        if (!loadMacAddress() && this.wifiReceiver == null) {
            this.wifiReceiver = new WifiStateReceiver(this);
            this.context.registerReceiver(this.wifiReceiver, new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED"));
        }
    }

    public String getImei() {
        return this.imei;
    }

    public String getMeid() {
        return this.meid;
    }

    public String getMacAddress() {
        return this.macAddress;
    }

    public String getPadSn() {
        return this.padSn;
    }

    public String getSn() {
        return this.sn;
    }

    private String execCommand(String command) {
        Process process = null;
        BufferedReader bufferedReader = null;
        String line = null;
        try {
            process = Runtime.getRuntime().exec(command);
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 2048);
            line = bufferedReader.readLine();
        } catch (IOException e) {
            Logger.error("DeviceIdentify", "", e);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e2) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return line;
    }

    private String getSerialNumber(Context context) {
        // 0 is PERMISSION_GRANTED. With the permission, a throwing Build.getSerial() gives null
        // instead of falling back to Build.SERIAL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context != null && context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == 0) {
            try {
                return Build.getSerial();
            } catch (Exception e) {
                return null;
            }
        }
        return Build.SERIAL;
    }

    public String getEmmcCid() {
        return this.emmcCid;
    }

    public void setAppDeviceId(String appDeviceID, String appDeviceIdType) {
        this.appDeviceId = appDeviceID;
        this.appDeviceIdType = appDeviceIdType;
        Logger.info(DeviceIdentify.class.getSimpleName(), "appDeviceID: " + this.appDeviceId);
        Logger.info(DeviceIdentify.class.getSimpleName(), "appDeviceIDType: " + this.appDeviceIdType);
    }

    // Returns the first available identifier in order of preference, with its type.
    public String[] getDeviceIdWithType() {
        // An app-supplied ID wins only when both the ID and its type are non-empty.
        if (!(TextUtils.isEmpty(this.appDeviceId) || TextUtils.isEmpty(this.appDeviceIdType))) {
            Logger.info(DeviceIdentify.class.getSimpleName(), "appDeviceID: " + this.appDeviceId);
            Logger.info(DeviceIdentify.class.getSimpleName(), "appDeviceIDType: " + this.appDeviceIdType);
            return new String[]{this.appDeviceId, this.appDeviceIdType};
        } else if (!TextUtils.isEmpty(this.secondaryImei)) {
            return new String[]{this.secondaryImei, "imei"};
        } else {
            if (!TextUtils.isEmpty(this.savedImei)) {
                return new String[]{this.savedImei, "imei"};
            }
            // The current serial ranks above savedSn only when the manufacturer or model contains
            // the vendor name checked below. Otherwise it is tried again after mac and emmc.
            if (this.sn != null) {
                int isLenovo;
                String toLowerCase = Build.MANUFACTURER.toLowerCase();
                if (toLowerCase == null || !toLowerCase.contains("lenovo")) {
                    toLowerCase = Build.MODEL.toLowerCase();
                    if (toLowerCase == null || !toLowerCase.contains("lenovo")) {
                        isLenovo = 0;
                    } else {
                        isLenovo = 1;
                    }
                } else {
                    isLenovo = 1;
                }
                if (isLenovo != 0) {
                    return new String[]{this.sn, "sn"};
                }
            }
            if (!TextUtils.isEmpty(this.savedSn)) {
                return new String[]{this.savedSn, "sn"};
            }
            // This MAC value is treated as no MAC.
            if (this.macAddress != null && !"020000000000".equals(this.macAddress)) {
                return new String[]{this.macAddress, "mac"};
            }
            if (!TextUtils.isEmpty(this.emmcCid)) {
                return new String[]{this.emmcCid, "emmc"};
            }
            if (this.sn != null) {
                return new String[]{this.sn, "sn"};
            }
            // A rejected or missing android_id leaves androidId null, so the setting is read again
            // on every call that reaches here.
            if (this.androidId == null) {
                String str = null;
                try {
                    str = Settings.System.getString(this.context.getContentResolver(), "android_id");
                } catch (Exception e) {
                    Logger.error("DeviceIdentify", "", e);
                }
                // These two values are treated as no ID.
                if ("unknown".equalsIgnoreCase(str) || "9774d56d682e549c".equalsIgnoreCase(str)) {
                    this.androidId = null;
                } else {
                    this.androidId = str;
                }
            }
            if (this.androidId != null) {
                return new String[]{this.androidId, "androidId"};
            }
            if (this.uuid != null) {
                return new String[]{this.uuid, "uuid"};
            }
            // A random ID is persisted under "deviceid": 32 hex characters once the dashes are
            // removed.
            this.uuid = this.prefs.getString("deviceid", "");
            if (TextUtils.isEmpty(this.uuid)) {
                this.uuid = UUID.randomUUID().toString().replace("-", "");
                this.prefs.putString("deviceid", this.uuid);
            }
            return new String[]{this.uuid, "uuid"};
        }
    }

    /**
     * Tries the multi-SIM helper, then the slot-indexed getDeviceIdGemini, then
     * TelephonyManager.getDeviceId(). The last takes no slot, so slot 1 can receive the default
     * device ID. Any other exception gives null.
     */
    private String getImeiForSlot(Context context, int i) {
        try {
            String deviceId = MultiSIMDeviceInfo.getInstance(context).getDeviceId(i);
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            if (deviceId == null || deviceId.length() == 0) {
                try {
                    deviceId = (String) ReflectionUtil.invokeMethod(telephonyManager, "getDeviceIdGemini", new Class[]{Integer.TYPE}, Integer.valueOf(i));
                } catch (Exception e) {
                    Log.e("DeviceDataImpl", e.getMessage());
                }
            }
            if (deviceId == null || deviceId.length() == 0) {
                return telephonyManager.getDeviceId();
            }
            return deviceId;
        } catch (Exception e2) {
            Logger.error("DeviceDataImpl", "", e2);
            return null;
        }
    }
}
