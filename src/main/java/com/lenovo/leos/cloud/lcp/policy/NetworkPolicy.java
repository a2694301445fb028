/*
 * Runs one task in a polling loop that pauses while the network is unsuitable and may repeat the
 * task's work, and passes connectivity changes on to that task. execTask stores the task as the
 * monitor, hands itself to the task, then loops until a cancel, a forced continue or the task's
 * own answers end it. update, called as an Observer, sends connect, mobile-only and disconnect
 * events to the monitor. cancel and forceContinue set flags that the loop reads and then call
 * TaskNetworkKeeper.notifyTask.
 */
package com.lenovo.leos.cloud.lcp.policy;

import android.content.Context;

import com.lenovo.leos.cloud.lcp.common.Cancelable;
import com.lenovo.leos.cloud.lcp.common.TaskNetworkKeeper;
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.leos.cloud.lcp.task.BaseTask;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.net.NetworkStrategyEnum;

import com.syteza.filemanager.utils.net.Networks;
import java.util.Observable;
import java.util.Observer;

public class NetworkPolicy implements Observer, Cancelable {
    private static final String TAG = "NetworkPolicy";
    /**
     * execTask checks this at the top of every pass; once it is true, the loop exits before its
     * next network check.
     */
    private boolean cancel = false;
    /**
     * When true, execTask skips the network check and the two-second repeat wait, so the next pass
     * runs execute once and then stops.
     */
    private boolean forceContinue = false;

    private NetworkEnvMonitor monitor;

    public static NetworkPolicy newInstance() {
        return new NetworkPolicy();
    }

    @Override
    public void cancel(boolean mayInterruptIfRunning) {
        // The interrupt flag is ignored; both cancel forms only set the flag and notify the
        // keeper.
        this.cancel();
    }

    public void execTask(BaseTask task) {
        if(task == null) {
            throw new RuntimeException("task cannot be null");
        }
        // The task is also the monitor, so update can reach it. Before any execTask call this is
        // null, which update checks for.
        this.monitor = task;
        task.assignPolicy(this);
        long startTime = System.currentTimeMillis();

        while (!this.cancel) {
            // Not in a usable network: either wait for it or give up
            if (!forceContinue && task.checkNet() && !Networks.isConnection(!forceContinue && task.execJustWifi())) {
                if (task.needWaiting()) {
                    AppLogger.debug(TAG, task + " not in right net waiting");
                    try {
                        // The loop waits one second and then checks the network again; an
                        // interrupt is printed and the loop goes on.
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Result code 3 is recorded before the interception hook runs, and the loop
                    // ends without calling execute.
                    task.setResult(3);
                    task.onInterceptExecTask();
                    AppLogger.debug(TAG, "NetworkPolicy not in correct net " + task);
                    break;
                }
            } else {
                boolean checkResult = task.execute();

                // Stops after one run unless execute returned true and needWaiting is true. For
                // example, true with needWaiting and alwaysWaiting both true sleeps two seconds
                // and runs execute again.
                if (!checkResult || !task.needWaiting()) {
                    break;
                }
                if (!forceContinue && task.alwaysWaiting()) {
                    AppLogger.debug(TAG, "NetworkPolicy real waiting " + task);
                    try {
                        Thread.sleep(2000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            }
        }
        long endTime = System.currentTimeMillis();
        AppLogger.debug(TAG, "cost " + (endTime - startTime));
    }

    public void forceContinue() {
        forceContinue=true;
        TaskNetworkKeeper.getInstance().notifyTask();
    }

    public boolean isNetConnected(Context context) {
        // A null strategy counts as no network; any non-null value counts as connected.
        return Networks.getNetworkStrategy(context) != null;
    }

    public boolean isWifiConnected(Context context) {
        NetworkStrategyEnum netStrategyEnum = Networks
                .getNetworkStrategy(context);
        return netStrategyEnum == NetworkStrategyEnum.WIFI;

    }

    @Override
    public void update(Observable observable, Object arg) {
        AppLogger.debug(TAG, "update " +this.monitor+" on Thread "+Thread.currentThread());
        // When connected, a mobile-only link is reported to the monitor first, then waiters are
        // woken and onNotify is called. When not connected, only onDisconnected is called.
        if (isNetConnected(ContextUtil.getContext())) {
            if(Networks.justMobileConnection()){
                if(this.monitor != null){
                    this.monitor.onMobileConnected();
                }
            }
            TaskNetworkKeeper.getInstance().notifyTask();
            AppLogger.warnAgain(TAG, "notify Task isConnection:" + this.monitor);
            if(this.monitor != null){
                this.monitor.onNotify();
            }
        }else{
            if(this.monitor != null){
                this.monitor.onDisconnected();
            }
        }
    }

    @Override
    public void cancel() {
        cancel = true;
        TaskNetworkKeeper.getInstance().notifyTask();
    }

    public interface NetworkEnvMonitor {
        boolean execJustWifi();
        boolean checkNet();
        boolean alwaysWaiting();
        void onDisconnected();
        void onNotify();
        void onMobileConnected();
        void onWait();
    }
}
