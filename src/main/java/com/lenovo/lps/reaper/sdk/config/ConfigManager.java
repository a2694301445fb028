/*
 * Serves as one process-wide entry point to the SDK's configuration. It builds app, device,
 * server, SDK, runtime and flag config objects from an Android Context and forwards nearly every
 * getter and setter to one of them. initialize must run before the forwarding methods, because
 * until then the config fields are null and any forwarded call throws NullPointerException.
 * buildDeviceInfo is the exception and works before initialize. Several forwarders write to
 * differently named targets: setAppId sets the channel, setAppName the version name, setAppCode
 * the version code and setAppLevel the send type.
 */
package com.lenovo.lps.reaper.sdk.config;

import android.content.Context;
import android.provider.Settings;

import com.lenovo.lps.reaper.sdk.api.DeviceInfo;

import java.net.URI;

public final class ConfigManager {

    /**
     * Created eagerly when the class loads; with the private constructor, every caller of
     * getInstance shares this one object.
     */
    private static ConfigManager instance = new ConfigManager();

    private AppConfig appConfig;

    private ServerConfig serverConfig;

    private DeviceConfig deviceConfig;

    private SdkConfig sdkConfig;

    private RuntimeConfig runtimeConfig;

    private FlagConfig flagConfig;

    private Context context;

    public static ConfigManager getInstance() {
        return instance;
    }

    private ConfigManager() {

    }

    /**
     * Each call replaces all six config objects with fresh ones, so calling it again drops earlier
     * in-memory state such as an assigned device id, a custom server or a cached flush time.
     */
    public void initialize(Context context) {
        this.context = context;

        // All objects are constructed before any is initialized; SdkConfig is the only one with no
        // initialization call here.
        appConfig = new AppConfig();
        deviceConfig = new DeviceConfig();
        serverConfig = new ServerConfig();
        sdkConfig = new SdkConfig();
        runtimeConfig = new RuntimeConfig();
        flagConfig = new FlagConfig();

        // appConfig must be ready before assignDeviceId or reconcileDeviceId runs, because saving
        // the device id to storage asks this manager isZukDevice, which reads appConfig.
        appConfig.init(context);
        deviceConfig.initialize(context);
        serverConfig.loadServerConfig(context);
        runtimeConfig.initialize(context);
        flagConfig.initialize(context);
    }

    public Context getContext() {
        return context;
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    /**
     * Queried fresh on every call from the stored context rather than cached.
     */
    public String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Needs initialize first, since sdkConfig is only created there.
     */
    public void setSdkValue(String sdkKey, String sdkValue) {
        sdkConfig.setSdkValue(sdkKey, sdkValue);
    }

    // -----------sdk info--------------start
    public String getSdkKey() {
        return sdkConfig.getSdkKey();
    }

    public String getSdkValue() {
        return sdkConfig.getSdkValue();
    }

    // ----------device info-------------start
    public String getHardwareKey4() {
        return deviceConfig.getHardwareKey4();
    }

    public String getHardwareKey5() {
        return deviceConfig.getHardwareKey5();
    }

    public String getManufacturer() {
        return deviceConfig.getManufacturer();
    }

    public String getOsVersion() {
        return deviceConfig.getOsVersion();
    }

    public String getHardwareKey6() {
        return deviceConfig.getHardwareKey6();
    }

    public String getResolution() {
        return deviceConfig.getResolution();
    }

    public String getHardwareKey7() {
        return deviceConfig.getHardwareKey7();
    }

    public boolean isWriteStoragePermitted() {
        return deviceConfig.isWriteStoragePermitted();
    }

    public boolean hasAllPermissions() {
        return deviceConfig.hasAllPermissions();
    }

    public boolean isAssignedDeviceIdFinished() {
        return deviceConfig.isAssignedDeviceIdFinished();
    }

    public void markAssignedDeviceIdRead() {
        deviceConfig.markAssignedDeviceIdRead();
    }

    public void assignDeviceId(String assignedDeviceId) {
        deviceConfig.assignDeviceId(assignedDeviceId);
    }

    public void reconcileDeviceId(String existingDeviceId, String assignedDeviceId) {
        deviceConfig.reconcileDeviceId(existingDeviceId, assignedDeviceId);
    }

    /**
     * Uses the passed context only for temporary configs; when initialize has not run, it builds
     * and initializes throwaway DeviceConfig and AppConfig instances that are never stored in this
     * manager.
     */
    public DeviceInfo buildDeviceInfo(Context context) {
        DeviceInfo deviceInfo = new DeviceInfo();

        // The reference comparison on the next line tells a newly made instance from the shared
        // one, so only the temporary one gets initialized.
        DeviceConfig dc = deviceConfig == null ? new DeviceConfig() : deviceConfig;
        if (dc != deviceConfig) dc.initialize(context);
        deviceInfo.resetDeviceInfo(dc);

        AppConfig ac = appConfig == null ? new AppConfig() : appConfig;
        if (ac != appConfig) ac.init(context);
        deviceInfo.resetAppInfo(ac);

        return deviceInfo;
    }

    // ----------app info-------------start
    public String getSdkVersion() {
        return appConfig.getSdkVersion();
    }

    public int getSendType() {
        return appConfig.getSendType();
    }

    public String getCertSn1() {
        return appConfig.getCertSn1();
    }

    public String getCertSn2() {
        return appConfig.getCertSn2();
    }

    public long getTaskInterval() {
        return appConfig.getTaskInterval();
    }

    public int getVersionCode() {
        return appConfig.getVersionCode();
    }

    public String getVersionName() {
        return appConfig.getVersionName();
    }

    /**
     * Reads the channel, the same field that setAppId writes.
     */
    public String getCustomId() {
        return appConfig.getChannel();
    }

    public void setAppCode(int appCode) {
        appConfig.setVersionCode(appCode);
    }

    public void setAppLevel(int appLevel) {
        appConfig.setSendType(appLevel);
    }

    public String getApplicationToken() {
        return appConfig.getApplicationToken();
    }

    public int[] getEventNums() {
        return appConfig.getEventNums();
    }

    public int getDbStorageNum() {
        return appConfig.getDbStorageNum();
    }

    public int getEventCacheSize() {
        return appConfig.getEventCacheSize();
    }

    public long getFlushInterval() {
        return appConfig.getFlushInterval();
    }

    public long getReportInterval() {
        return appConfig.getReportInterval();
    }

    public void setAppId(String appId) {
        appConfig.setChannel(appId);
    }

    public void setAppName(String appName) {
        appConfig.setVersionName(appName);
    }

    public void setAppToken(String applicationToken) {
        appConfig.setApplicationToken(applicationToken);
    }

    public boolean isAutoDispatchData() {
        return appConfig.isAutoDispatchData();
    }

    public boolean isCustomDispatch() {
        return appConfig.isCustomDispatch();
    }

    public boolean isInitialEvent() {
        return appConfig.isInitialEvent();
    }

    /**
     * Backed by AppConfig's save-events setting.
     */
    public boolean isExtraFlagEnabled() {
        return appConfig.isSaveEvents();
    }

    public boolean isPermitTraffic() {
        return appConfig.isPermitTraffic();
    }

    public boolean isScreenOffNoTraffic() {
        return appConfig.isScreenOffNoTraffic();
    }

    public boolean isZukDevice() {
        return appConfig.isZukDevice();
    }

    public boolean isFlagConfigEnabled() {
        return flagConfig.isEnabled();
    }

    // ----------device info-------------start
    public String getDeviceId() {
        // Null until assignDeviceId or reconcileDeviceId parses a value containing the 0x01
        // separator; only the part before the separator is returned.
        return deviceConfig.getDeviceId();
    }

    /**
     * First entry of DeviceIdentify's id-with-type array; getSecondHardwareId returns the second.
     */
    public String getFirstHardwareId() {
        return deviceConfig.getHardwareKey0();
    }

    public String getSecondHardwareId() {
        return deviceConfig.getHardwareKey1();
    }

    public String getModel() {
        return deviceConfig.getModel();
    }

    public String getHardwareSerial() {
        return deviceConfig.getHardwareKey2();
    }

    public String getHardwareMac() {
        return deviceConfig.getHardwareKey3();
    }

    public String getImei() {
        return deviceConfig.getImei();
    }

    /**
     * Falls back to the TelephonyManager subscriber id when the multi-SIM lookup for slot 0 is
     * empty, and returns an empty string if either lookup throws.
     */
    public String getSubscriberId() {
        return deviceConfig.getSubscriberId3();
    }

    public String getSubscriberId2() {
        return deviceConfig.getSubscriberId2();
    }

    /**
     * Cached lowercase default-locale language, or "en" when the locale reports null; getCountry
     * likewise falls back to an empty string.
     */
    public String getLanguage() {
        return deviceConfig.getLanguage2();
    }

    public String getCountry() {
        return deviceConfig.getCountry2();
    }
    
    
    // ----------runtime config-------------start
    public long getAnalysisTime() {
        return runtimeConfig.getAnalysisTime();
    }

    public long getReportTime() {
        return runtimeConfig.getReportTime();
    }

    /**
     * Served from an in-memory copy once a nonzero value is known, unlike the other runtime
     * getters, which read preferences on every call.
     */
    public long getFlushTime() {
        return runtimeConfig.getFlushTime();
    }

    public long getTaskTime() {
        return runtimeConfig.getTaskTime();
    }

    /**
     * Each mark method records the current wall-clock time in milliseconds.
     */
    public void markReportTime() {
        runtimeConfig.markReportTime();
    }

    public void markFlushTime() {
        runtimeConfig.markFlushTime();
    }

    public void markTaskTime() {
        runtimeConfig.markTaskTime();
    }

    public void markAnalysisTime() {
        runtimeConfig.markAnalysisTime();
    }

    // ----------server config-------------start
    public URI getReportUri() {
        return serverConfig.getReportUri();
    }
    /**
     * Chooses a host from the stored server IP list and falls back to getReportUri when no host
     * can be chosen; getRandomPostUri behaves the same way for the post endpoint.
     */
    public URI getRandomReportUri() {

        return serverConfig.getRandomReportUri();
    }
    public URI getPostUri() {
        return serverConfig.getPostUri();
    }
    public URI getRandomPostUri() {

        return serverConfig.getRandomPostUri();
    }
    /**
     * Empty or null values are ignored; a value that is set overrides the report and post host but
     * not the config-server URLs.
     */
    public void setCustomServer(String server){

        serverConfig.setCustomServer(server);
    }
    public String getStatisUrl() {

        return serverConfig.getStatisUrl();
    }

    public String getDidSyncUrl() {
        return serverConfig.getDidSyncUrl();
    }

    public String getConfigUrl() {
        return serverConfig.getConfigUrl();
    }

    public String getAppParamsUrl() {
        return serverConfig.getAppParamsUrl();
    }
}
