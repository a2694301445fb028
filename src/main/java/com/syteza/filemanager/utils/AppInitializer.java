/*
 * Runs the app's one-time startup through a singleton that holds the application context. init()
 * takes one of two paths, depending on whether PhoneInfo reports an IMEI array. If none is
 * reported and BackgroundDataTools allows background data, an OaidClient is started and
 * initServices is handed to it as the callback instead of being called directly; if background
 * data is off, no services are set up. If an array is reported, the same service setup runs at
 * once: device info, config, connection service, common HTTP params, a background sync, the
 * tracker and a permission-status report.
 */
package com.syteza.filemanager.utils;

import android.content.Context;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.FileManagerApplication;
import com.syteza.filemanager.mirror.model.RemoteModel;
import com.syteza.filemanager.mirror.utils.RuntimeEnvDataUtil;
import com.syteza.filemanager.sync.SyncAdapter;

import com.syteza.filemanager.cloud.cta.BackgroundDataTools;
import com.syteza.filemanager.utils.OaidClient;
import com.syteza.filemanager.utils.OaidHelper;
import device.identity.DeviceInfoStore;

public class AppInitializer {
    /**
     * Created lazily by the first getInstance call; every later call returns it.
     */
    private static AppInitializer instance;
    private final Context context;
    /**
     * Set before any work is done, so any second init() is a no-op, even if the first call skipped
     * setup or hit an exception.
     */
    private boolean initialized = false;

    /**
     * Logs the stored OAID, then builds an OaidClient whose id listener forwards to
     * onIdsAvailable, and starts it with oaidCallback. An exception from building or starting the
     * client is printed and swallowed, and in that case nothing here invokes the callback.
     */
    private void initOaid(Context context, OaidClient.OaidCallback oaidCallback) {
        LogUtil.i("InitMiitUtil", "Miit--initMIITSdk-start is oaId exist oaId:" + DeviceInfoStore.getOaid(context));
        try {
            new OaidClient(context, ids -> onIdsAvailable(context, oaidCallback, ids)).initMiitSdk(oaidCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void startSync() {
        SyncAdapter.INSTANCE.sync(ContextUtil.getContext());
    }

    private AppInitializer(Context context) {
        this.context = context;
    }

    /**
     * Stores the application context rather than the given one, so a passed Activity is not
     * retained. Only the first caller's context is used; later context arguments are ignored.
     */
    public static synchronized AppInitializer getInstance(Context context) {
        if (instance == null) {
            synchronized (AppInitializer.class) {
                instance = new AppInitializer(context.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     * Does the same setup as the direct branch of init(), except that the common HTTP params are
     * added before config and the connection service.
     */
    private void initServices() {
        DeviceInfoUtils.init(ContextUtil.getContext());
        FileManagerApplication.addHttpCommonParams(ContextUtil.getContext());
        FileManagerApplication.initConfig(ContextUtil.getContext());
        FileManagerApplication.initConnectionService(ContextUtil.getContext());
        // The sync is posted to a background thread so that it does not block the caller.
        ThreadUtils.runOnBackground(() -> startSync());
        LogUtil.d("InitMiitUtil", "initAnalyticsTracker :: " + Thread.currentThread());
        Tracker.initTracker(ContextUtil.getContext(), RemoteModel.INSTANCE.getCurrentDeRegId());
        reportStatus();
    }

    private static void startSyncOnInit() {
        SyncAdapter.INSTANCE.sync(ContextUtil.getContext());
    }

    /**
     * Logs the ids the client delivered, then asks OaidHelper to set up the IMEI with the same
     * callback.
     */
    private static void onIdsAvailable(Context context, OaidClient.OaidCallback oaidCallback, String ids) {
        LogUtil.i("InitMiitUtil", "Miit--initMIITSdk-OnIdsAvalid-ids=" + ids);
        OaidHelper.initImei(context, oaidCallback);
    }

    /**
     * Converts each runtime flag into "T" or "F" for the report. The fourth argument is always an
     * empty string.
     */
    private void reportStatus() {
        RuntimeEnvDataUtil.RuntimeEnvData runtimeEnvData = RuntimeEnvDataUtil.Companion.getRuntimeEnvData();
        TrackEvents.INSTANCE.reportPermissionStatus(runtimeEnvData.isAddTempIdleWhiteListServiceAvailable() ? "T" : "F", runtimeEnvData.isIgnoringBatteryOptimizations() ? "T" : "F", runtimeEnvData.getNotificationEnable() ? "T" : "F", "", runtimeEnvData.getNetworkAvailable() ? "T" : "F", runtimeEnvData.getPushAvailable() ? "T" : "F");
    }

    public void init() {
        if (!this.initialized) {
            this.initialized = true;
            LogUtil.d("butnet", "CTAImeiForceInit");
            // A null IMEI array selects the OAID path. Any non-null array, even an empty one, runs
            // the setup immediately.
            if (PhoneInfo.getImeiArray(ContextUtil.getContext()) == null) {
                try {
                    LogUtil.d("butnet", "CTAImeiForceInit init");
                    // With background data disabled, this branch only logs, and none of the
                    // services below are initialised.
                    if (!BackgroundDataTools.isEnable()) {
                        LogUtil.d("butnet", "CTAImeiForceInit background ignored");
                    } else {
                        initOaid(ContextUtil.getContext(), () -> initServices());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLogger.error("butnet", "CTAImeiForceInit " + e);
                }
            } else {
                DeviceInfoUtils.init(ContextUtil.getContext());
                FileManagerApplication.initConfig(ContextUtil.getContext());
                FileManagerApplication.initConnectionService(ContextUtil.getContext());
                FileManagerApplication.addHttpCommonParams(ContextUtil.getContext());
                ThreadUtils.runOnBackground(() -> startSyncOnInit());
                LogUtil.d("InitMiitUtil", "initAnalyticsTracker :: " + Thread.currentThread());
                Tracker.initTracker(ContextUtil.getContext(), RemoteModel.INSTANCE.getCurrentDeRegId());
                reportStatus();
            }
        }
    }
}
