package com.lenovo.lps.reaper.sdk.api;

import com.lenovo.lps.reaper.sdk.config.AppConfig;
import com.lenovo.lps.reaper.sdk.config.DeviceConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Snapshot of the device and app values the analytics SDK reports, for pages that show or pass
 * them on.
 */
public class DeviceInfo {
    private String deviceId;
    private String deviceIdType;
    private String model;
    private String manufacturer;
    private String osVersion;
    private String resolution;
    private String language;
    private String country;
    private String appToken;
    private String channel;
    private String versionName;
    private int versionCode;
    private String sdkVersion;

    public void resetDeviceInfo(DeviceConfig config) {
        deviceId = config.getHardwareKey0();
        deviceIdType = config.getHardwareKey1();
        model = config.getModel();
        manufacturer = config.getManufacturer();
        osVersion = config.getOsVersion();
        resolution = config.getResolution();
        language = config.getLanguage2();
        country = config.getCountry2();
    }

    public void resetAppInfo(AppConfig config) {
        appToken = config.getApplicationToken();
        channel = config.getChannel();
        versionName = config.getVersionName();
        versionCode = config.getVersionCode();
        sdkVersion = config.getSdkVersion();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceIdType() {
        return deviceIdType;
    }

    public String getModel() {
        return model;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getChannel() {
        return channel;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("deviceId", deviceId);
            json.put("deviceIdType", deviceIdType);
            json.put("model", model);
            json.put("manufacturer", manufacturer);
            json.put("osVersion", osVersion);
            json.put("resolution", resolution);
            json.put("language", language);
            json.put("country", country);
            json.put("appToken", appToken);
            json.put("channel", channel);
            json.put("versionName", versionName);
            json.put("versionCode", versionCode);
            json.put("sdkVersion", sdkVersion);
        } catch (JSONException e) {
            // put only fails for non-finite numbers, which none of these fields are
        }
        return json.toString();
    }
}
