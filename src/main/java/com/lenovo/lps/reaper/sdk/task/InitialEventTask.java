/*
 * Builds the startup event that reports the app's network traffic since the last report, together
 * with hardware details. Current traffic counters come through AppManager and are compared with
 * values kept in shared preferences under traffic_rx and traffic_tx. A stored value is advanced
 * whenever the current counter is larger. setContext must be called before run, because
 * createEvent uses the context for the uid, the preferences and the package name.
 */
package com.lenovo.lps.reaper.sdk.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.lps.reaper.sdk.api.ParamMap;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.config2.ServerConfigStorage;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.model.TimeRange;
import com.lenovo.lps.reaper.sdk.net.AppManager;
import com.lenovo.lps.reaper.sdk.net.HardwareInfo;
import com.lenovo.lps.reaper.sdk.util.ConfigRecord;
import com.lenovo.lps.reaper.sdk.util.Logger;

public class InitialEventTask extends EventSaveTask {

    /**
     * Static and created on first use, so hardware details are gathered once per process and
     * shared by every instance.
     */
    private static HardwareInfo deviceInfo = null;
    private Context context;

    public InitialEventTask(boolean forced) {
        super(forced);
    }

    /**
     * Set Context used to read the app's traffic stats.
     * 
     * @param ctx : Specify Context used in this task.
     */
    public void setContext(Context ctx) {
        this.context = ctx;
    }

    @Override
    protected Event createEvent() {
        long lastRxTrafficNumber, lastTxTrafficNumber;
        TimeRange diffTrafficNumber = null;
        TimeRange curTrafficNumber = null;

        // get traffic numbers
        long uid = AppManager.getInstance().getAppUid(this.context);

        SharedPreferences sprefs = AppManager.getInstance().getTrafficSpref(this.context);
        lastRxTrafficNumber = sprefs.getLong("traffic_rx", 0);
        lastTxTrafficNumber = sprefs.getLong("traffic_tx", 0);
        Logger.debug("ReaperAppManager", "lastRxTrafficNumber: " + lastRxTrafficNumber);
        Logger.debug("ReaperAppManager", "lastTxTrafficNumber: " + lastTxTrafficNumber);

        // The returned TimeRange holds received bytes in its start field and sent bytes in its end
        // field, as the debug lines show.
        curTrafficNumber = AppManager.getInstance().getAppTrafficStats(uid);

        if (curTrafficNumber != null) {
            Logger.debug("ReaperAppManager", "curRxTrafficNumber: " + curTrafficNumber.getStartTime());
            Logger.debug("ReaperAppManager", "curTxTrafficNumber: " + curTrafficNumber.getEndTime());

            diffTrafficNumber = new TimeRange(Long.valueOf(0), Long.valueOf(0));
            boolean putRet= false;
            // A delta is recorded only when the counter grew and the new value was committed. For
            // example, stored 1000 and current 1500 give 500, and 1500 is stored. A smaller
            // current value, as after a counter reset, leaves the stored value unchanged and the
            // delta at 0.
            if (curTrafficNumber.getStartTime() > lastRxTrafficNumber) {
                putRet = sprefs.edit().putLong("traffic_rx",
                        curTrafficNumber.getStartTime()).commit();
                // If the commit fails the delta stays 0, so the growth is reported on a later run
                // once a commit succeeds.
                if (putRet) {
                    diffTrafficNumber.setStartTime(curTrafficNumber.getStartTime() - lastRxTrafficNumber);
                } else {
                    Logger.debug("ReaperAppManager", "put rx traffic data error");
                }
            }
            if (curTrafficNumber.getEndTime() > lastTxTrafficNumber) {
                putRet =  sprefs.edit().putLong("traffic_tx",
                        curTrafficNumber.getEndTime()).commit();
                if (putRet) {
                    diffTrafficNumber.setEndTime(curTrafficNumber.getEndTime() - lastTxTrafficNumber);
                } else {
                    Logger.debug("ReaperAppManager", "put tx traffic data error");
                }
            }
        }


        // Deltas are clamped at zero, and the lines below give 0 for both when no stats were
        // available.
        if (diffTrafficNumber != null) {
            if(diffTrafficNumber.getStartTime() <= 0){
                diffTrafficNumber.setStartTime(0);
            }

            if(diffTrafficNumber.getEndTime() <= 0){
                diffTrafficNumber.setEndTime(0);
            }
        }

        long rxTraffic = 0, txTraffic = 0;
        rxTraffic = diffTrafficNumber != null ? diffTrafficNumber.getStartTime() : 0;
        rxTraffic = rxTraffic > 0 ? diffTrafficNumber.getStartTime() : 0;
        txTraffic = diffTrafficNumber != null ? diffTrafficNumber.getEndTime() : 0;
        txTraffic = txTraffic > 0 ? diffTrafficNumber.getEndTime() : 0;

        String action = "initial";
        String label = "__INITIAL__";
        ConfigRecord priority = ServerConfigStorage.getInstance().dispatch(
                label, action);

        // any configured priority is lowered to LV0; a missing one stays missing
        if (priority != null && priority != ConfigRecord.LV0)
            priority = ConfigRecord.LV0;

        ConfigManager conf = ConfigManager.getInstance();

        if (deviceInfo == null) {
            deviceInfo = new HardwareInfo();
        }

        ParamMap extra = new ParamMap();
        // Every value is stored as a string; the core count and root state pass through
        // String.valueOf first.
        extra.putExtra("cm", deviceInfo.getCpuModel());
        extra.putExtra("cc", String.valueOf(deviceInfo.getCpuCores()));
        extra.putExtra("maf", deviceInfo.getCpuMaxFrequency());
        extra.putExtra("mif", deviceInfo.getCpuMinFrequency());
        extra.putExtra("tm", deviceInfo.getTotalMemory());
        extra.putExtra("rt", String.valueOf(deviceInfo.getRootState()));

        // Received bytes go in as text in the fifth argument and sent bytes as the numeric sixth
        // argument.
        Event event = new Event(context.getPackageName(), conf.getApplicationToken(), label, action,
                String.valueOf(rxTraffic), txTraffic, conf.getSdkKey(),
                conf.getSdkValue(), priority, extra);

        return event;
    }
}
