package com.lenovo.lps.reaper.sdk;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.analysis.AnalysisManager;
import com.lenovo.lps.reaper.sdk.api.DeviceInfo;
import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.storage.EventDbStorage;
import com.lenovo.lps.reaper.sdk.net.DeviceIdentify;
import com.lenovo.lps.reaper.sdk.net.NetworkState;
import com.lenovo.lps.reaper.sdk.report.EventReporter;
import com.lenovo.lps.reaper.sdk.report.ReportManager;
import com.lenovo.lps.reaper.sdk.task.AbstractReaperHttpRequestTask;
import com.lenovo.lps.reaper.sdk.task.AppOnlineConfigurationUpdateTask;
import com.lenovo.lps.reaper.sdk.task.ConfigurationUpdateTask;
import com.lenovo.lps.reaper.sdk.task.ReadAssignedDeviceIdTask;
import com.lenovo.lps.reaper.sdk.task.TaskFactory;
import com.lenovo.lps.reaper.sdk.task.TaskHandler;
import com.lenovo.lps.reaper.sdk.util.Logger;

/**
 * Entry point of the analytics SDK. It is created with the class and does nothing until
 * initializeWithDeviceID has run: events tracked before are dropped. Events are then stored,
 * but nothing goes to the network until enableReport.
 */
public final class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";
    private static final AnalyticsTracker instance = new AnalyticsTracker();

    private Context context;
    private volatile boolean initialized;
    private volatile boolean reportEnabled;
    private EventDbStorage storage;
    private TaskFactory taskFactory;

    private AnalyticsTracker() {
    }

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public static AnalyticsTracker getInstance(Context context) {
        synchronized (instance) {
            if (instance.context == null && context != null) {
                instance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            }
        }
        return instance;
    }

    /**
     * Initializes the SDK with the device id the app chose and its type ("imei", "sn", ...);
     * later calls only replace the device id.
     */
    public synchronized void initializeWithDeviceID(Context context, String deviceId, String deviceIdType) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.context = app;
        DeviceIdentify.getInstance(app).setAppDeviceId(deviceId, deviceIdType);
        if (initialized) {
            return;
        }
        try {
            ConfigManager config = ConfigManager.getInstance();
            config.initialize(app);
            ServerConfigStorage.getInstance().init(app);
            updateNetworkState();
            AbstractReaperHttpRequestTask.setContext(app);

            storage = new EventDbStorage(app, config.getApplicationToken());
            storage.initDatabase();
            AnalysisManager.getInstance().setDao(storage.getAnalysisDao());

            ReportManager reportManager = new ReportManager();
            reportManager.setReporter(new EventReporter());
            taskFactory = new TaskFactory();
            taskFactory.setEventDatabase(storage);
            taskFactory.setReportManager(reportManager);

            final EventDbStorage sessionStorage = storage;
            TaskHandler.getInstance().submit(0, new Runnable() {
                @Override
                public void run() {
                    sessionStorage.initSession();
                }
            });
            TaskHandler.getInstance().submit(3, new ReadAssignedDeviceIdTask());
            initialized = true;
            Logger.info(TAG, "analytics initialized.");
            if (reportEnabled) {
                enableReport();
            }
        } catch (Exception e) {
            Logger.error(TAG, "initialize failed: " + e.getMessage(), e);
        }
    }

    /**
     * Lets stored events and configuration requests go to the network, and starts the tasks of
     * an app start: configuration updates, device id sync and sending what is stored.
     */
    public synchronized void enableReport() {
        reportEnabled = true;
        if (!initialized) {
            Logger.warn(TAG, "enableReport before initialize; nothing to send yet.");
            return;
        }
        updateNetworkState();
        TaskHandler handler = TaskHandler.getInstance();
        handler.submit(3, new ConfigurationUpdateTask());
        handler.submit(3, new AppOnlineConfigurationUpdateTask(false));
        handler.submit(3, taskFactory.getPeriodicTask());
        if (ConfigManager.getInstance().isInitialEvent()) {
            handler.submit(1, taskFactory.createAppInfoTask(context));
        }
        handler.submit(2, taskFactory.createConfigTask());
    }

    /**
     * Events may be stored and reported: reporting is enabled and the server has not switched
     * the SDK off.
     */
    public boolean isPermitReportData() {
        return initialized && reportEnabled && ServerConfigStorage.getInstance().isSdkEnabled();
    }

    /**
     * The app's traffic policy lets the SDK use the network at all.
     */
    public boolean isPremitTransferOnly() {
        return initialized && ConfigManager.getInstance().isPermitTraffic();
    }

    public boolean isStopReportData() {
        return !isPermitReportData();
    }

    public DeviceInfo getDeviceInfo(Context context) {
        return ConfigManager.getInstance().buildDeviceInfo(context);
    }

    public void trackEvent(String category, String action, String label, double value) {
        trackEvent(category, action, label, value, null);
    }

    /**
     * Queues the event for saving; its priority comes from the server's rules.
     */
    public void trackEvent(String category, String action, String label, double value, ParamMap paramMap) {
        if (!initialized) {
            Logger.debug(TAG, "not initialized, event dropped: " + category + ":" + action);
            return;
        }
        try {
            updateNetworkState();
            ConfigManager config = ConfigManager.getInstance();
            Event event = new Event(config.getPackageName(), config.getApplicationToken(), category, action,
                    label, value, config.getSdkKey(), config.getSdkValue(),
                    ServerConfigStorage.getInstance().dispatch(category, action), paramMap);
            TaskHandler.getInstance().submit(1, taskFactory.createEventTask(event, false));
        } catch (Exception e) {
            Logger.error(TAG, "track event failed: " + e.getMessage(), e);
        }
    }

    private void updateNetworkState() {
        try {
            NetworkState.updateNetworkState(context);
        } catch (Exception e) {
            Logger.debug(TAG, "network state unknown: " + e.getMessage());
        }
    }
}
