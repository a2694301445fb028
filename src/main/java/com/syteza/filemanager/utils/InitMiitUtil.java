/*
 * Runs one-time device-identity setup and then the app's startup chain: device info, HTTP common
 * parameters, config, connection service, a background sync, the analytics tracker and a
 * permission-status report. CTAImeiForceInit first checks whether an IMEI is already available. If
 * one is, it runs the chain immediately. If not, and background data is enabled, it starts the
 * OAID SDK on Android Q and later and runs the chain from the SDK callback. The singleton holds
 * only the application context, and a flag makes CTAImeiForceInit act on its first call only.
 */
package com.syteza.filemanager.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.FileManagerApplication;
import com.syteza.filemanager.cloud.cta.BackgroundDataTools;
import com.syteza.filemanager.mirror.model.RemoteModel;
import com.syteza.filemanager.mirror.utils.RuntimeEnvDataUtil;
import com.syteza.filemanager.sync.SyncAdapter;
import com.syteza.filemanager.utils.miit.AnonyDeviceInfoHelper;
import com.syteza.filemanager.utils.sdac.DeviceDataImpl;
import com.syteza.net.OkHttpFacade;
import com.syteza.net.model.HttpParams;

/**
 * The static field holds only the application context (see getInstance), so no Activity is
 * retained through it.
 */
@SuppressLint("StaticFieldLeak")
public class InitMiitUtil {

    private static final String TAG = "InitMiitUtil";
    private static InitMiitUtil instance = null;
    private final Context mContext;
    /**
     * Set at the start of the first CTAImeiForceInit call, before any early return. A call that
     * bails out because background data is disabled is therefore never retried on this instance.
     */
    private boolean CTAImeiForceInited = false;

    private InitMiitUtil(Context context) {
        mContext = context;
    }

    /**
     * Creates the singleton on the first call under the class lock. Later calls ignore their
     * context argument and return the same instance.
     */
    public static InitMiitUtil getInstance(Context context) {
        synchronized (InitMiitUtil.class) {
            if (instance == null) {
                synchronized (InitMiitUtil.class) {
                    instance = new InitMiitUtil(context.getApplicationContext());
                }
            }
            return instance;
        }
    }


    /**
     * Does nothing below Android Q, so the callback never runs on those versions. The callback
     * goes both to the SDK init and, through the ids listener, to OaidHelper.initImei once
     * identifiers arrive. Exceptions during setup are printed and swallowed.
     */
    private void initMIITSdk(Context context, OaidClient.OaidCallback mInitMiitSdkCallBack) {
        // Android Q 及以上获取 OAID 并初始化 MIIT SDK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String oaid = AnonyDeviceInfoHelper.getOAID(context);
            LogUtil.i(TAG, "Miit--initMIITSdk-start is oaId exist oaId:" + oaid);
            try {
                OaidClient.IdsListener appIdsUpdater = ids -> {
                    LogUtil.i(TAG, "Miit--initMIITSdk-OnIdsAvalid-ids=" + ids);
                    OaidHelper.initImei(context, mInitMiitSdkCallBack);
                };

                OaidClient miitHelper = new OaidClient(context, appIdsUpdater);
                miitHelper.initMiitSdk(mInitMiitSdkCallBack);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void CTAImeiForceInit() {
        if (CTAImeiForceInited) {
            return;
        }
        CTAImeiForceInited = true;

        LogUtil.d("butnet", "CTAImeiForceInit");
        // A null result means there is no IMEI yet, so the chain waits for the OAID path. A
        // non-null result runs the chain directly in the else branch.
        String[] imeiAndType = PsDeviceInfo.getImeiAndType(ContextUtil.getContext());
        if (imeiAndType == null) {
            try {
                LogUtil.d("butnet", "CTAImeiForceInit init");
                // When background data is disabled, the whole chain is skipped and nothing is
                // scheduled.
                if (!BackgroundDataTools.isEnable()) {
                    LogUtil.d("butnet", "CTAImeiForceInit background ignored");
                    return;
                }

                // Deferred chain that runs once identifiers are ready. Devices.checkOrInit runs
                // first so that later steps, including the tracker, see initialized device info.
                OaidClient.OaidCallback mInitMiitSdkCallBack = () -> {
                    Devices.checkOrInit(ContextUtil.getContext());
                    FileManagerApplication.addHttpCommonParams(ContextUtil.getContext());
                    FileManagerApplication.initConfig(ContextUtil.getContext());
                    FileManagerApplication.initConnectionService(ContextUtil.getContext());
                    // Only the sync runs off the current thread. The remaining steps run on
                    // whichever thread invokes the callback, and the tracker log line records that
                    // thread.
                    ThreadUtils.runOnBackground(() -> {
                        SyncAdapter.INSTANCE.sync(ContextUtil.getContext());
                    });
                    // init tracker after init imei
                    LogUtil.d(TAG, "initAnalyticsTracker :: " + Thread.currentThread());
                    Tracker.initTracker(ContextUtil.getContext(), RemoteModel.INSTANCE.getCurrentDeRegId());
                    reportPermissionStatus();
                };
                initMIITSdk(ContextUtil.getContext(), mInitMiitSdkCallBack);
            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.e("butnet", "CTAImeiForceInit " + e);
            }
        } else {
            // Same chain as the callback, except that initConfig and initConnectionService run
            // before addHttpCommonParams.
            Devices.checkOrInit(ContextUtil.getContext());
            FileManagerApplication.initConfig(ContextUtil.getContext());
            FileManagerApplication.initConnectionService(ContextUtil.getContext());
            FileManagerApplication.addHttpCommonParams(ContextUtil.getContext());

            ThreadUtils.runOnBackground(() -> {
                SyncAdapter.INSTANCE.sync(ContextUtil.getContext());
            });
            // init tracker after init imei
            LogUtil.d(TAG, "initAnalyticsTracker :: " + Thread.currentThread());
            Tracker.initTracker(ContextUtil.getContext(), RemoteModel.INSTANCE.getCurrentDeRegId());
            reportPermissionStatus();
        }
    }

    /**
     * Maps each runtime flag to "T" or "F". The fourth argument is always sent as an empty string.
     */
    private void reportPermissionStatus() {

        RuntimeEnvDataUtil.RuntimeEnvData data = RuntimeEnvDataUtil.Companion.getRuntimeEnvData();
        TrackerEx.INSTANCE.reportPermissionStatusEvent(
                data.isAddTempIdleWhiteListServiceAvailable() ? "T" : "F",
                data.isIgnoringBatteryOptimizations() ? "T" : "F",
                data.getNotificationEnable() ? "T" : "F",
                "",
                data.getNetworkAvailable() ? "T" : "F",
                data.getPushAvailable() ? "T" : "F"
        );


    }

    /**
     * Registers identity and build parameters as common parameters on OkHttpFacade. A null channel
     * becomes "", so the chid key is still present.
     */
    private void addHttpCommonParams(Context context) {
        LogUtil.d(TAG, "addHttpCommonParams");
        OkHttpFacade.getInstance().addCommonParams(
                new HttpParams()
                        .put("imei", DeviceDataImpl.getDeviceId(context))
                        .put("cvern", Devices.getVersionName())
                        .put("cverc", Devices.getVersionCode())
                        .put("cpkg", Devices.getPackageName())
                        .put("chid", Devices.getChannel() == null ? "" : Devices.getChannel())
                        .put("model", Devices.getDeviceModel())
        );
    }
}
