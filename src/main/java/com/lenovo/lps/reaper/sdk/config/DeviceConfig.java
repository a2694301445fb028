package com.lenovo.lps.reaper.sdk.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.lenovo.lps.reaper.sdk.net.DeviceIdentify;
import com.lenovo.lps.reaper.sdk.sdac.MultiSIMDeviceInfo;
import com.lenovo.lps.reaper.sdk.util.ByteUtils;
import com.lenovo.lps.reaper.sdk.util.Logger;

import java.util.Locale;

public class DeviceConfig {


    private String resolution;

    private String imei;

    private String subscriberId;
    private String subscriberId2;

    private String language;

    private String manufacturer;

    private String osVersion;

    private Context context;

    private String model;

    private String deviceId;

    /**
     * The application has right of writing to external storage(SD card).
     */
    private boolean writeStoragePermitted;

    /**
     * The application has right of writing system settings.
     */
    private boolean writeSettingsPermitted;

    /**
     * Set once reading the assigned device id has finished.
     */
    private boolean assignedDeviceIdFinished;

    private String country;

    public void markAssignedDeviceIdRead() {
        assignedDeviceIdFinished = true;
    }


    public String getDeviceId() {
        return deviceId;
    }


    public String getCountry2() {
        if (country == null) {
            country = Locale.getDefault().getCountry() == null ? "" : Locale
                    .getDefault().getCountry().toLowerCase();
        }
        return country;
    }


    public String getHardwareKey0() {
        return DeviceIdentify.getInstance(context).getDeviceIdWithType()[0];
    }


    public String getHardwareKey1() {
        return DeviceIdentify.getInstance(context).getDeviceIdWithType()[1];
    }


    public String getModel() {
        if (model == null) {
            model = ByteUtils.sanitize(Build.MODEL);
        }
        return model;
    }


    public String getHardwareKey2() {
        return DeviceIdentify.getInstance(context).getSn();
    }


    public String getHardwareKey3() {
        return DeviceIdentify.getInstance(context).getMacAddress();

    }


    public String getImei() {
        if (imei == null) {
            imei = MultiSIMDeviceInfo.getInstance(context).getIMEI(0);
        }
        return imei;
    }


    public String getSubscriberId3() {
        try {
            if (subscriberId == null) {
                subscriberId = MultiSIMDeviceInfo.getInstance(context).getSubscriberId(0);
                if (TextUtils.isEmpty(subscriberId)) {
                    TelephonyManager telephonyManager = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    subscriberId = telephonyManager.getSubscriberId();
                }
            }

        } catch (Exception e) {

            Logger.error("DeviceConfig", "", e);
            return "";
        }
        return subscriberId;
    }


    public String getSubscriberId2() {
        if (subscriberId2 == null) {
            subscriberId2 = MultiSIMDeviceInfo.getInstance(context).getSubscriberId(1);
        }
        return subscriberId2;
    }


    public String getLanguage2() {
        if (language == null) {
            language = Locale.getDefault().getLanguage() == null ? "en"
                    : Locale.getDefault().getLanguage().toLowerCase();
        }
        return language;
    }


    public String getHardwareKey4() {
        return DeviceIdentify.getInstance(context).getMeid();
    }


    public String getHardwareKey5() {
        return DeviceIdentify.getInstance(context).getEmmcCid();
    }


    public String getManufacturer() {
        if (manufacturer == null) {
            manufacturer = ByteUtils.sanitize(Build.MANUFACTURER);
        }
        return manufacturer;
    }


    public String getOsVersion() {
        if (osVersion == null) {
            osVersion = ByteUtils.sanitize(Build.VERSION.RELEASE);
        }
        return osVersion;
    }


    public String getHardwareKey6() {
        return DeviceIdentify.getInstance(context).getPadSn();
    }


    public String getResolution() {
        if (resolution == null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(displayMetrics);
            resolution = displayMetrics.widthPixels + "x"
                    + displayMetrics.heightPixels;

            resolution = ByteUtils.sanitize(resolution);
        }
        return resolution;
    }


    public String getHardwareKey7() {
        return DeviceIdentify.getInstance(context).getImei();
    }

    public boolean isWriteStoragePermitted() {
        return writeStoragePermitted;
    }

    public boolean hasAllPermissions() {
        return writeStoragePermitted && writeSettingsPermitted;
    }

    public boolean isAssignedDeviceIdFinished() {
        Logger.debug("DeviceConfig", "finishReadAssignedDeviceId: " + assignedDeviceIdFinished);
        return assignedDeviceIdFinished;
    }

    private void parseDeviceId(String assignedDeviceId) {
        if (assignedDeviceId == null) return;

        // the stored value is the device id and a hardware key, separated by \u0001
        int splitterIndex = assignedDeviceId.indexOf(0x01);
        if (splitterIndex == -1) return;

        deviceId = assignedDeviceId.substring(0, splitterIndex);
    }

    private void saveDeviceIdToStorage(String assignedDeviceId) {
        Logger.debug("DeviceConfig", "saving device id into storage.");
        if (!writeStoragePermitted) {
            return;
        }
        String path = "/.LenovoReaper/did";
        if(ConfigManager.getInstance().isZukDevice()){
            path = "/.ZUKReaper/did";
        }

        ByteUtils.writeToFile(path, assignedDeviceId);
        Logger.debug("DeviceConfig", "saved device id into storage.");
    }

    private String saveDeviceIdToSettings(String assignedDeviceId) {
        Logger.debug("DeviceConfig", "save device id into system settings.");
        String did = Settings.System.getString(context.getContentResolver(), "ReaperAssignedDeviceId");
        if (did != null) return did;

        if (assignedDeviceId == null) return null;

        try {
            boolean success = Settings.System.putString(context.getContentResolver(), "ReaperAssignedDeviceId", assignedDeviceId);
            return success ? assignedDeviceId : null;
        } catch (SecurityException e) {
            Log.e("DeviceConfig", e.getMessage());
            return null;
        }
    }

    public void assignDeviceId(String assignedDeviceId) {
        if (assignedDeviceId == null) return;

        String fullDeviceId = assignedDeviceId + (char) 0x01 + getHardwareKey0();
        String did = saveDeviceIdToSettings(fullDeviceId);
        if (did == null) did = fullDeviceId;
        parseDeviceId(did);
        saveDeviceIdToStorage(did);
    }

    public void reconcileDeviceId(String existingDeviceId, String assignedDeviceId) {
        String did = null;
        if (existingDeviceId == null) {
            if (assignedDeviceId != null && assignedDeviceId.endsWith((char) 0x01 + getHardwareKey0())) {
                did = saveDeviceIdToSettings(assignedDeviceId);
                if (did == null) did = assignedDeviceId;
            }
        } else {
            if (assignedDeviceId == null || !existingDeviceId.equals(assignedDeviceId)) {
                saveDeviceIdToStorage(existingDeviceId);
            }
        }

        // overwrite the settings since validity already checked.
        if (did != null) existingDeviceId = did;

        if (existingDeviceId != null) parseDeviceId(existingDeviceId);
    }

    public void initialize(Context context) {
        this.context = context;

        PackageManager pm = context.getPackageManager();
        String packageName = this.context.getPackageName();
        int writeStorageResult = pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", packageName);

        int writeSettingsResult = pm.checkPermission("android.permission.WRITE_SETTINGS", packageName);

        writeStoragePermitted = (writeStorageResult == PackageManager.PERMISSION_GRANTED);
        writeSettingsPermitted = (writeSettingsResult == PackageManager.PERMISSION_GRANTED);
    }
}
