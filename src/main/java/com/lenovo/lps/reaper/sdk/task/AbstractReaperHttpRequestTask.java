/*
 * Decides whether a reporting HTTP task may run and, if so, hands over to the subclass. run()
 * applies its gates in a fixed order: report permission, transfer permission, network
 * availability, the subclass's isReady(), then the screen-off rule. Only when every gate passes
 * does it call execute(). A failing gate logs and returns, so nothing is retried here.
 */
package com.lenovo.lps.reaper.sdk.task;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.net.NetworkState;
import com.lenovo.lps.reaper.sdk.sdac.ReflectionUtil;
import com.lenovo.lps.reaper.sdk.util.Logger;

public abstract class AbstractReaperHttpRequestTask implements Runnable {


    /**
     * Shared by every task instance and read only by the screen-off check, so setContext must be
     * called before any task runs.
     */
    private static Context appContext;
    private boolean skipTrafficCheck = false;

    public AbstractReaperHttpRequestTask(final boolean skipTrafficCheck) {
      this.skipTrafficCheck = skipTrafficCheck;
    }

    public AbstractReaperHttpRequestTask() {

    }

    public static void setContext(Context ctx) {
      appContext = ctx;
    }


    protected boolean isReady() {
        return true;
    }

    protected abstract void execute();

    @Override
    public void run() {
        // The constructor flag bypasses only this first permission check; every later gate still
        // applies.
        if(!skipTrafficCheck) {
          if (!AnalyticsTracker.getInstance().isPermitReportData()) {
              Logger.debug("AbstractReaperHttpRequestTask",
                      "traffic is not permitted.");
              Logger.notice("network traffic is not permitted");
              return;
          }
        }
        if (!AnalyticsTracker.getInstance().isPremitTransferOnly()) {
            Logger.notice("only close data traffic to network");
            return;
        }
        if(!NetworkState.isNetworkAvailable()) {
            Logger.debug("AbstractReaperHttpRequestTask", "network is not ok.");
            Logger.notice("network is offline");
            return;
        }

        // Subclasses override isReady to skip a request when their stored state says nothing is
        // due; the default lets every task through.
        if(!isReady()) {
            Logger.debug("AbstractReaperHttpRequestTask", "not ready.");
            return;
        }

        //checek whether restrict traffic when screen off
        if (!ReflectionUtil.isScreenOn(appContext)
            && ConfigManager.getInstance().isScreenOffNoTraffic()) {
            Logger.notice("network traffic when screen off is not permitted.");
            return;
        }

        execute();
    }

}
