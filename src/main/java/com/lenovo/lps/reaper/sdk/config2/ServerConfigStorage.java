/*
 * A process-wide singleton that gathers server-pushed settings into a list of ConfigItem handlers
 * and answers queries from them. init must run first: it stores the Context, registers and resets
 * the handlers, and replays saved key/value pairs from the "reaper" preferences. It also loads a
 * cached per-app JSON object and the last-run timestamps, and prepares a directory for other-app
 * data. saveConfigs replaces the whole setting set from a server JSON array, and saveAppConfig
 * replaces the cached per-app JSON. The timing checks compare stored timestamps with the current
 * clock against intervals held by the handlers.
 */
package com.lenovo.lps.reaper.sdk.config2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.util.ConfigRecord;
import com.lenovo.lps.reaper.sdk.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ServerConfigStorage {
    /**
     * Created eagerly, so getInstance never returns null, but the handler list stays empty until
     * init fills it.
     */
    private static ServerConfigStorage instance = new ServerConfigStorage();
    /**
     * This and the other time fields hold epoch milliseconds loaded from the "ConfigUpdate"
     * preferences, and they are 0 when nothing was saved.
     */
    private long appLastUpdateTime;
    private AppUpdateInterval appUpdateInterval = new AppUpdateInterval();
    private long appUsageTrackTime;
    private AppUsageIntervalConfig appUsageInterval = new AppUsageIntervalConfig();
    /**
     * The per-app JSON cached under "ReaperAppConfig"; it is null until init loads one or
     * saveAppConfig sets one.
     */
    private JSONObject appConfig;
    private long installedAppTrackTime;
    private long lastUpdateTime;
    /**
     * Set by init; every save method writes through it, so calling one before init throws
     * NullPointerException.
     */
    private Context context;
    private ErrorCodeFilter errorCodeFilter = new ErrorCodeFilter();
    private SdkEnableConfig sdkEnable = new SdkEnableConfig();
    private EventStore eventStore = new EventStore();
    private DataUpdateInterval dataUpdateInterval = new DataUpdateInterval();
    private UpdateIntervalConfig updateInterval = new UpdateIntervalConfig();
    private ConfigDispatcher configDispatcher = new ConfigDispatcher();
    private ChannelFilter channelFilter = new ChannelFilter();
    private ReportEnabledConfig reportEnabled = new ReportEnabledConfig();
    private MaxRecordsConfig maxRecords = new MaxRecordsConfig();
    private OtherAppInfoConfig otherAppInfo = new OtherAppInfoConfig();
    private InstalledAppIntervalConfig installedAppInterval = new InstalledAppIntervalConfig();
    private SendTypeConfig sendType = new SendTypeConfig();
    private ReportingConfig reporting = new ReportingConfig();
    private ServerIpConfig serverIps = new ServerIpConfig();
    private ServerUrlConfig serverUrl = new ServerUrlConfig();
    private ExtraConfig extraConfig = new ExtraConfig();
    private AppIdConfig appId = new AppIdConfig();
    private NetworkOnlyConfig networkOnly = new NetworkOnlyConfig();
    private SilentModeConfig silentMode = new SilentModeConfig();
    private UseHttpsConfig useHttps = new UseHttpsConfig();
    /**
     * Order matters only when two handlers accept the same key, because applyConfig stops at the
     * first match.
     */
    private List<ConfigItem> configHandlers = new ArrayList<>();
    /**
     * While true, shouldUpload and shouldUpdateApp report due regardless of time; it stays set
     * until setForced(false).
     */
    private boolean forced;
    private String otherAppDataPath;

    private ServerConfigStorage() {
    }

    // Values are comma-separated; each one goes to the first handler accepting the key
    private void applyConfig(String key, String value) {
        // Each comma piece is passed to apply separately, so for single-value handlers the last
        // valid piece wins: "30,60" under "UpdateInterval" leaves 60. For OtherAPPInfo, each piece
        // adds its own entry, and a key no handler accepts is dropped silently.
        String[] items = value.split(",");
        for (ConfigItem handler : this.configHandlers) {
            if (handler.accepts(key)) {
                for (String item : items) {
                    handler.apply(key, item);
                }
                return;
            }
        }
    }

    public static ServerConfigStorage getInstance() {
        return instance;
    }

    private void resetConfigs() {
        Logger.info("r", "ServerConfigStorage is Reset");
        // Returns every registered handler to its default; both init and saveConfigs call this
        // before applying values so nothing from an older set survives.
        for (ConfigItem handler : this.configHandlers) {
            handler.reset();
        }
    }

    public int store(ConfigRecord configRecord) {
        return this.eventStore.getLimit(configRecord);
    }

    public int getMaxRecords() {
        return this.maxRecords.getSessionInterval();
    }

    public String getAppId() {
        return this.appId.getServerUrl();
    }

    public int getDataUpdateInterval() {
        return this.dataUpdateInterval.getInterval();
    }

    public boolean isNetworkOnly() {
        return this.networkOnly.isNetworkOnly();
    }

    public long getAppLastUpdateTime() {
        return this.appLastUpdateTime;
    }

    public String getOtherAppDataPath() {
        return this.otherAppDataPath;
    }

    public ConcurrentLinkedQueue getOtherAppInfos() {
        return this.otherAppInfo.getEntries();
    }

    public int getSendType() {
        return this.sendType.getSendType();
    }

    public String[] getServerIps() {
        return this.serverIps.getServerIps();
    }

    public String getServerUrl() {
        return this.serverUrl.getServerUrl();
    }

    public boolean isReporting() {
        return this.reporting.isAnalysisSend();
    }

    public boolean isSilentMode() {
        return this.silentMode.isCanIp();
    }

    public boolean isSdkEnabled() {
        return this.sdkEnable.getEnabled();
    }

    public boolean isReportEnabled() {
        return this.reportEnabled.isReportEnabled();
    }

    public boolean isUseHttps() {
        return this.useHttps.getUseHttps();
    }

    public boolean isTrackAppUsageDue() {
        // The interval is in hours, so the default 12 becomes 43,200,000 ms. Casting to long
        // before multiplying keeps intervals above 596 hours from overflowing int, and a track
        // time of 0 makes this due at once.
        return System.currentTimeMillis() - this.appUsageTrackTime > ((long) this.appUsageInterval.getInterval()) * 3600000;
    }

    public boolean isTrackInstalledAppDue() {
        // Same rule with the installed-app interval: the default 24 gives 86,400,000 ms.
        return System.currentTimeMillis() - this.installedAppTrackTime > ((long) this.installedAppInterval.getInterval()) * 3600000;
    }

    public void saveTrackAppUsageTime() {
        this.appUsageTrackTime = System.currentTimeMillis();
        // commit writes synchronously so the time survives a restart; init reads it back under the
        // same key.
        this.context.getSharedPreferences("ConfigUpdate", 0).edit().putLong("TrackAppUsageTime", this.appUsageTrackTime).commit();
    }

    public void saveTrackInstalledAppTime() {
        this.installedAppTrackTime = System.currentTimeMillis();
        this.context.getSharedPreferences("ConfigUpdate", 0).edit().putLong("TrackInstalledAppTime", this.installedAppTrackTime).commit();
    }

    public ConfigRecord dispatch(String first, String second) {
        return this.configDispatcher.getDispatchType(first, second);
    }

    public boolean delete(ConfigRecord configRecord) {
        return this.eventStore.isDispatchAllowed(configRecord);
    }

    public Object getAppConfigValue(String key) {
        // Reading the field once keeps the null check and the lookup on the same object even if
        // saveAppConfig replaces it meanwhile.
        JSONObject config = this.appConfig;
        if (config == null) {
            return null;
        }
        try {
            // JSONObject.get throws for a missing key, so a missing key logs an error and returns
            // null, the same as having no config.
            return config.get(key);
        } catch (JSONException e) {
            Logger.error("r", "get app online configuration exception", e);
            return null;
        }
    }

    public boolean shouldUpload() {
        if (this.forced) {
            return true;
        }
        // Elapsed time is truncated to whole minutes and compared with the update interval, which
        // counts minutes here, so the default 360 means six hours. A negative result, when the
        // clock is behind the saved time, also counts as due.
        long elapsedMinutes = (System.currentTimeMillis() - this.lastUpdateTime) / 60000;
        return 0 > elapsedMinutes || elapsedMinutes >= ((long) this.updateInterval.getInterval());
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    public boolean isErrorCodeAllowed(int code) {
        return this.errorCodeFilter.isCompressAllowed(code);
    }

    public boolean isSampled(String first, String second, double rate) {
        return this.channelFilter.isReportable(first, second, rate);
    }

    public boolean shouldUpdateApp() {
        if (this.forced) {
            return true;
        }
        // Same rule as shouldUpload, but with the app update interval and appLastUpdateTime.
        long elapsedMinutes = (System.currentTimeMillis() - this.appLastUpdateTime) / 60000;
        return 0 > elapsedMinutes || elapsedMinutes >= ((long) this.appUpdateInterval.getInterval());
    }

    public void init(Context context) {
        this.context = context;
        this.configHandlers.add(this.errorCodeFilter);
        this.configHandlers.add(this.sdkEnable);
        this.configHandlers.add(this.eventStore);
        this.configHandlers.add(this.dataUpdateInterval);
        this.configHandlers.add(this.updateInterval);
        this.configHandlers.add(this.appUpdateInterval);
        this.configHandlers.add(this.configDispatcher);
        this.configHandlers.add(this.channelFilter);
        this.configHandlers.add(this.reportEnabled);
        this.configHandlers.add(this.maxRecords);
        this.configHandlers.add(this.otherAppInfo);
        this.configHandlers.add(this.installedAppInterval);
        this.configHandlers.add(this.appUsageInterval);
        this.configHandlers.add(this.sendType);
        this.configHandlers.add(this.reporting);
        this.configHandlers.add(this.serverIps);
        this.configHandlers.add(this.serverUrl);
        this.configHandlers.add(this.extraConfig);
        this.configHandlers.add(this.appId);
        this.configHandlers.add(this.networkOnly);
        this.configHandlers.add(this.silentMode);
        this.configHandlers.add(this.useHttps);
        // Resetting before the replay means each handler starts from its default, and only values
        // stored in preferences change it.
        resetConfigs();


        try {
            Logger.info("r", "Loading Configuration From Preferences...");
            // saveConfigs stores values with putString, and toString passes them on as text. Any
            // exception ends the rest of this replay, but init still goes on to the following
            // blocks.
            for (Map.Entry entry : context.getSharedPreferences("reaper", 0).getAll().entrySet()) {
                applyConfig((String) entry.getKey(), entry.getValue().toString());
            }
        } catch (Exception e) {
            Log.e("r", "load config from preferences error. " + e.getMessage());
        }
        try {
            Logger.info("r", "Loading App Configuration From Preferences...");
            // A string that fails to parse as JSON leaves appConfig null, so getAppConfigValue
            // then returns null for every key.
            String string = context.getSharedPreferences("ReaperAppConfig", 0).getString("data", null);
            if (!(string == null)) {
                this.appConfig = new JSONObject(string);
            }
        } catch (Exception e) {
            Log.e("r", "load app config from preferences error. " + e.getMessage());
        }
        try {
            Logger.info("r", "loadOtherPreferences...");
            SharedPreferences sharedPreferences = context.getSharedPreferences("ConfigUpdate", 0);
            // Missing timestamps read as 0, which makes shouldUpload, shouldUpdateApp and both
            // tracking checks due on first run.
            this.lastUpdateTime = sharedPreferences.getLong("LastUpdateTimestamp", 0);
            this.appLastUpdateTime = sharedPreferences.getLong("AppLastUpdateTimestamp", 0);
            this.installedAppTrackTime = sharedPreferences.getLong("TrackInstalledAppTime", 0);
            this.appUsageTrackTime = sharedPreferences.getLong("TrackAppUsageTime", 0);
        } catch (Exception e) {
            Log.e("r", "load app config from preferences error. " + e.getMessage());
        }
        try {
            // Example: with a data directory of "/data" and package "com.example.app", the path is
            // "/data/data/com.example.app/reaperfiles/"; the trailing slash lets callers append a
            // file name directly.
            this.otherAppDataPath = new StringBuilder(Environment.getDataDirectory().getAbsolutePath()).append("/data/").append(context.getPackageName()).append("/reaperfiles/").toString();
            File file = new File(this.otherAppDataPath);
            // A failure to create the directory is only logged, and the path is kept anyway.
            if (!file.exists() && !file.mkdirs()) {
                Log.e("r", "exception when init other app data file path");
            }
            Logger.debug("r", "otherAppDataFilePath: " + this.otherAppDataPath);
        } catch (Exception e) {
            Logger.error("r", "exception when init other app data file path", e);
        }
    }

    /**
     * Synchronized with saveConfigs so the two writers don't interleave. config must be non-null,
     * because its toString is stored.
     */
    public synchronized void saveAppConfig(JSONObject config) {
        this.appConfig = config;
        SharedPreferences.Editor edit = this.context.getSharedPreferences("ReaperAppConfig", 0).edit();
        edit.putString("data", config.toString());
        edit.commit();
        this.appLastUpdateTime = System.currentTimeMillis();
        // This timestamp, kept in "ConfigUpdate", is what shouldUpdateApp measures from and what
        // init reloads.
        this.context.getSharedPreferences("ConfigUpdate", 0).edit().putLong("AppLastUpdateTimestamp", System.currentTimeMillis()).commit();
    }

    public synchronized void saveConfigs(JSONArray array) {
        String value;
        // Resetting the handlers and clearing "reaper" first makes the array a full replacement: a
        // key absent from it falls back to its default now and after the next init.
        resetConfigs();
        SharedPreferences.Editor edit = this.context.getSharedPreferences("reaper", 0).edit();
        edit.clear();
        int length = array.length();
        for (int i = 0; i < length; i++) {
            try {
                JSONObject item = array.getJSONObject(i);
                // The last key of each object is the one used
                String key = "";
                // An object with no keys leaves key as "". getString("") then throws
                // JSONException, and that element is skipped with a warning while the rest are
                // still saved.
                Iterator keys = item.keys();
                while (keys.hasNext()) {
                    key = keys.next().toString();
                }
                value = item.getString(key);
                // The raw value is stored before comma splitting, so init's replay goes through
                // the same applyConfig path and rebuilds the same state.
                edit.putString(key, value);
                // instance is this same singleton, so this applies to the handlers reset above.
                instance.applyConfig(key, value);
            } catch (JSONException e) {
                Logger.warn("r", e.getMessage());
            }
        }
        // All preference writes land in one commit after the loop. lastUpdateTime is set even if
        // every element failed, so shouldUpload stays false for a full interval unless forced.
        edit.commit();
        this.lastUpdateTime = System.currentTimeMillis();
        this.context.getSharedPreferences("ConfigUpdate", 0).edit().putLong("LastUpdateTimestamp", System.currentTimeMillis()).commit();
    }
}
