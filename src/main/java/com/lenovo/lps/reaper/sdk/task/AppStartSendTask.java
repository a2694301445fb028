/*
 * Run when the SDK starts, this queues send tasks for cached events. It skips everything when the
 * network is down or custom dispatch is on. Otherwise it counts stored LV0 and LV1 events, works
 * out a capped number of batches for each, and submits one send task per batch to TaskHandler.
 * setCountStore and setEventBuilder must both be called before run.
 */
package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.db.storage.EventDbStorage;
import com.lenovo.lps.reaper.sdk.net.NetworkState;
import com.lenovo.lps.reaper.sdk.util.ConfigRecord;
import com.lenovo.lps.reaper.sdk.util.Logger;

/**
 * sdk start时触发发送已缓存的event。
 */
public class AppStartSendTask implements Runnable {

    private EventDbStorage countStore = null;
    private TaskFactory eventBuilder;

    public void setCountStore(EventDbStorage store) {
        this.countStore = store;
    }

    @Override
    public void run() {
        Logger.info("AppStart Send Begin");
        if(!NetworkState.isNetworkAvailable()) {
            return;
        }
        if (ConfigManager.getInstance().isCustomDispatch()) {
            return;
        }
        int level0 = 0;
        int level1 = 0;
        level0 = countStore.countByPriority(ConfigRecord.LV0);
        level1 = countStore.countByPriority(ConfigRecord.LV1);
        int[] pending = new int[] { 2, 6 };

        // This is a ceiling division by 300, capped at 2. For example, 650 events give 2 + 1 = 3,
        // capped to 2; 0 events give 0.
        pending[0] = Math.min(level0 / 300 + (level0 % 300 > 0 ? 1 : 0),
                pending[0]);
        // LV1 rounds up only when more than 10 events are left over, and is capped at 6. For
        // example, 305 gives 1 and 311 gives 2.
        pending[1] = Math.min(level1 / 300 + (level1 % 300 > 10 ? 1 : 0),
                pending[1]);

        // level0 尽量多发送一次
        ++pending[0];
        // The cast truncates, so 6 becomes 7, while 2 and 1 stay unchanged.
        pending[1] = (int) (1.3 * pending[1]);

        for (int i = 0; i < pending[0]; i++) {
            TaskHandler.getInstance().submit(2,
                    eventBuilder.createSendTask(ConfigRecord.LV0, false));
        }

        for (int i = 0; i < pending[1]; i++) {
            TaskHandler.getInstance().submit(2,
                    eventBuilder.createSendTask(ConfigRecord.LV1, false));
        }
        Logger.info("AppStart Send level0 = " + pending[0] + " level1 = " + pending[1]);
    }

    public void setEventBuilder(TaskFactory eventBuilder) {
        this.eventBuilder = eventBuilder;
    }

}
