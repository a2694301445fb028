/*
 * Keeps the app temporarily exempt from device idle restrictions while it still has work.
 * tryAddTempIdleWhiteList throttles requests through a saved timestamp and posts LivingRunnable on
 * the business handler. LivingRunnable decides whether work is pending and binds the idle service
 * through connectIdleService. When the service connects, the callback asks for a five-minute
 * exemption, records the outcome in addTempIdleWhiteListServiceAvailable and, while work remains,
 * re-posts itself every four minutes. CheckRunnable makes the same request once, without the
 * pending-work test and without rescheduling, so that the availability flag gets refreshed.
 */
package com.syteza.filemanager.mirror;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.lsf.device.IdleTemplist;
import com.syteza.filemanager.HandlerHelper;
import com.syteza.filemanager.mirror.data.FileIndexDBManager;
import com.syteza.filemanager.mirror.lan.httpserver.HttpFileService;
import com.syteza.filemanager.mirror.utils.DeviceStatusUtil;
import com.syteza.filemanager.mirror.utils.MirrorPrefUtil;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.ThreadUtils;

public class PushServiceHelper {
    /**
     * Every runnable here is posted to and removed from this one handler, so removeCallbacks can
     * drop a pending copy before a new one is posted.
     */
    private static final Handler mHandler = HandlerHelper.getBusiness0Handler();
    private static final LivingRunnable keepLivingRunnable = new LivingRunnable();
    private static final CheckRunnable checkRunnable = new CheckRunnable();
    /**
     * Four minutes (240000 ms), which is shorter than the five-minute exemption requested, so a
     * looping renewal lands before the previous grant runs out.
     */
    public static final long TRIGGER_GAP_TIME = 4 * 60 * 1000;
    /**
     * 237000 ms. The throttle in tryAddTempIdleWhiteList is 3 s shorter than the loop period, so a
     * call arriving slightly before four full minutes still goes through.
     */
    public static final long TRIGGER_LOCAL_GAP_TIME = TRIGGER_GAP_TIME -3000;
    private static final String TAG = "mirror PushServiceHelper";

    /**
     * Replaced on every connectIdleService call, and becomes null if that bind throws. The
     * runnables' callbacks reach the connection through this field rather than through the
     * connection instance itself.
     */
    private static IdleServiceConnection mServiceConnection;

    private static final String SERVICE_ACTION_APP_IDLELIST = "com.lenovo.lsf.device.AddIdleTemplist";

    /**
     * True only when the last addTempIdleWhiteList call returned something other than -1. It is
     * cleared when the service is unavailable, when no connection is stored, or when a runnable
     * throws.
     */
    private static boolean addTempIdleWhiteListServiceAvailable = false;

    /**
     * Any exception is logged and swallowed, so the callback is simply never invoked and the
     * stored connection keeps its previous value.
     */
    public static void connectIdleService(Context context, AddTempIdleListAvailableCallback addTempIdleListAvailableCallback) {
        try {
            mServiceConnection = IdleServiceConnection.connectService(context, addTempIdleListAvailableCallback);
        } catch (Exception e) {
            AppLogger.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    public static boolean isAddTempIdleWhiteListServiceAvailable(){
        return addTempIdleWhiteListServiceAvailable;
    }

    /**
     * Single-use binding. It is created per request, invokes the callback once the binder arrives,
     * and unbinds itself about 5 s later.
     */
    private static class IdleServiceConnection implements ServiceConnection {
        private static final String TAG = PushServiceHelper.TAG + ".IdleServiceConnection";
        private IdleTemplist mIdleTemplist = null;
        /**
         * Set from bindService's return value. If binding failed, the delayed unbind is skipped.
         */
        private boolean mIsBound = false;

        private AddTempIdleListAvailableCallback mAddTempIdleListAvailableCallback;
        public void setCallback(AddTempIdleListAvailableCallback addTempIdleListAvailableCallback) {
            mAddTempIdleListAvailableCallback = addTempIdleListAvailableCallback;
        }

        private synchronized void setBoundStatus(boolean boundStatus) {
            mIsBound = boundStatus;
        }

        /**
         * The service interface is converted from the binder and waiters are woken. All further
         * work runs on a background thread. The callback runs synchronously there, so any
         * exemption request it makes finishes before the 5 s wait begins. If the interface is null
         * or something throws, the callback receives false.
         */
        @Override
        public synchronized void onServiceConnected(ComponentName className, IBinder iservice) {
            LogUtil.d(TAG, "##### onServiceConnected");
            mIdleTemplist = IdleTemplist.Stub.asInterface(iservice);

            notifyAll();
            LogUtil.d(TAG, "##### on ServiceConnected mIdleTemplist is" + (mIdleTemplist != null ? " not null, try add templist" : " null"), true);
            ThreadUtils.runOnBackground(() -> {
                LogUtil.d(TAG, "##### on ServiceConnected 2");
                if (mIdleTemplist != null) {
                    try {
                        if(mAddTempIdleListAvailableCallback != null) {
                            mAddTempIdleListAvailableCallback.callback(true);
                        }

                        // keep the binding briefly so the callback can use the service, then release it
                        Thread.sleep(5000);
                        if (mIsBound) {
                            ContextUtil.getContext().unbindService(this);
                            mIsBound = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppLogger.e(TAG, e.getMessage());
                        if(mAddTempIdleListAvailableCallback != null) {
                            mAddTempIdleListAvailableCallback.callback(false);
                        }
                    }
                } else {
                    if(mAddTempIdleListAvailableCallback != null) {
                        mAddTempIdleListAvailableCallback.callback(false);
                    }
                }
            });
        }

        /**
         * Returns -1 when no interface is held or the remote call throws. Otherwise it returns
         * whatever the service reports, which callers only compare against -1.
         */
        private int addTempIdleWhiteList(){
            int ret = -1;
            if (mIdleTemplist != null) {
                try {
                    LogUtil.d(TAG, "##### addTempIdleWhiteList for 5 min start",true);
                    // Requests the exemption for this app's package for 300000 ms (five minutes).
                    ret = mIdleTemplist.AddTempList(ContextUtil.getContext().getPackageName(), 5 * 60 * 1000);
                    LogUtil.d(TAG,"##### addTempIdleWhiteList for 5 min end. ret:"+ret,true);
                }catch (RemoteException e){
                    e.printStackTrace();
                    AppLogger.e(TAG,"##### addTempIdleWhiteList failed. RemoteException:"+e.getMessage());
                }catch (Exception e){
                    e.printStackTrace();
                    AppLogger.e(TAG,"##### addTempIdleWhiteList failed. Exception:"+e.getMessage());
                }
            }
            return ret;
        }

        /**
         * The interface is dropped and the connection is marked unbound, so a pending delayed
         * unbind will not call unbindService again.
         */
        @Override
        public synchronized void onServiceDisconnected(ComponentName className) {
            LogUtil.d(TAG, "##### onServiceDisConnected");
            mIdleTemplist = null;
            mIsBound = false;
            notifyAll();
        }

        /**
         * Returns the connection even when bindService reports false, in which case
         * onServiceConnected never fires. It returns null only when an exception is thrown.
         */
        private static IdleServiceConnection connectService(Context context, AddTempIdleListAvailableCallback addTempIdleListAvailableCallback) {
            try {
                LogUtil.d(TAG, "##### connect idle service");
                IdleServiceConnection connection = new IdleServiceConnection();
                connection.setCallback(addTempIdleListAvailableCallback);
                Intent intent = new Intent(SERVICE_ACTION_APP_IDLELIST);
                intent.setPackage("com.lenovo.lsf.device");
                boolean isBound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                connection.setBoundStatus(isBound);
                return connection;
            } catch (Exception e) {
                AppLogger.e(TAG, e.getMessage());
                e.printStackTrace();
                return null;
            }
        }
    }


    /**
     * Any pending LivingRunnable is removed first, so at most one is queued at a time. A delay of
     * 0 runs it as soon as the handler is free.
     */
    private static void checkAndTryAddTempIdleWhiteList(long cyclingTime){
        mHandler.removeCallbacks(keepLivingRunnable);
        mHandler.postDelayed(keepLivingRunnable,cyclingTime);
    }

    /**
     * Shared static instance. Its two flags are written on the handler thread and read later
     * inside the service callback, so a newer run can overwrite them before an older callback
     * reads them.
     */
    private static class LivingRunnable implements Runnable{
        private final String TAG = "mirror LivingRunnable";
        private boolean addTempIdleWhiteList = false;
        private boolean loop = false;
        @Override
        public void run() {
            try {
                int ongoingTaskCount = FileIndexDBManager.Companion.getInstance(ContextUtil.getContext()).getTaskCount();

                HttpFileService httpFileService = HttpFileService.Companion.getInstance();
                boolean httpLaunched = httpFileService.getRunning();

                LogUtil.d(TAG, "##### Before current check," + "addTempIdleWhiteListServiceAvailable=" + addTempIdleWhiteListServiceAvailable + " ongoingTaskCount:"+ongoingTaskCount +" httpServer launched:"+httpLaunched, true);

                // OCR work counts as pending only when the device is charging, the keyguard is
                // locked and the status value is positive.
                boolean needOCR = DeviceStatusUtil.INSTANCE.isCharging() && DeviceStatusUtil.INSTANCE.isKeyguardLocked() && DeviceStatusUtil.INSTANCE.getStatusValue()>0;

                // keep re-arming while there is work that must survive idle mode
                if(ongoingTaskCount > 0 || httpLaunched || needOCR){
                    // Both flags move together: an exemption is requested and the loop continues
                    // only while tasks are queued, the HTTP file server is running, or OCR is
                    // needed.
                    addTempIdleWhiteList = true;
                    loop = true;
                }else {
                    loop = false;
                    addTempIdleWhiteList = false;
                }

                // The bind happens off the handler thread. The decision about whether to request
                // an exemption is made later, inside the callback.
                ThreadUtils.runOnBackground(() -> {
                    PushServiceHelper.connectIdleService(ContextUtil.getContext(), (available) -> {
                        LogUtil.d(TAG, "##### callback service avaiblable="+available+ " addTempIdleWhiteList="+addTempIdleWhiteList+ " loop="+loop,true);
                        if (available) {
                                LogUtil.d(TAG, "##### callback addTempIdleWhiteList="+addTempIdleWhiteList+ " mServiceConnection!=null?"+(PushServiceHelper.mServiceConnection != null), true);
                                if(addTempIdleWhiteList) {
                                    if (PushServiceHelper.mServiceConnection != null) {
                                        int ret = PushServiceHelper.mServiceConnection.addTempIdleWhiteList();
                                        // With nothing pending, addTempIdleWhiteList stays false
                                        // and the availability flag keeps its old value even
                                        // though the service connected.
                                        addTempIdleWhiteListServiceAvailable = ret != -1;
                                    } else {
                                        addTempIdleWhiteListServiceAvailable = false;
                                    }
                                }
                        }else{
                            addTempIdleWhiteListServiceAvailable = false;
                        }

                        // Rescheduling happens only from this callback. If binding fails before a
                        // connection is made, or the run throws, the loop stops until
                        // tryAddTempIdleWhiteList is called again.
                        if(loop) {
                            PushServiceHelper.checkAndTryAddTempIdleWhiteList(PushServiceHelper.TRIGGER_GAP_TIME);
                        }
                    });
                });

            }catch (Exception e){
                // The loop is not re-armed on this path, because the callback that reschedules was
                // never registered.
                addTempIdleWhiteListServiceAvailable = false;
                e.printStackTrace();
                AppLogger.e(TAG,e.getMessage());
            }
        }
    }

    /**
     * One-shot probe. It always requests the exemption when the service connects and never
     * reschedules. The task count is read only for logging.
     */
    private static class CheckRunnable implements Runnable{
        private final String TAG = "mirror CheckRunnable";
        @Override
        public void run() {
            try {
                int ongoingTaskCount = FileIndexDBManager.Companion.getInstance(ContextUtil.getContext()).getTaskCount();
                LogUtil.d(TAG, "##### Before current check," + "addTempIdleWhiteListServiceAvailable=" + addTempIdleWhiteListServiceAvailable + " ongoingTaskCount:"+ongoingTaskCount, true);
                ThreadUtils.runOnBackground(() -> {
                    PushServiceHelper.connectIdleService(ContextUtil.getContext(), (available) -> {
                        LogUtil.d(TAG, "##### callback service avaiblable="+available, true);
                        if (available) {
                                LogUtil.d(TAG, "##### callback mServiceConnection!=null?"+(PushServiceHelper.mServiceConnection != null), true);

                                if (PushServiceHelper.mServiceConnection != null) {
                                    int ret = PushServiceHelper.mServiceConnection.addTempIdleWhiteList();
                                    addTempIdleWhiteListServiceAvailable = ret != -1;
                                }else {
                                    addTempIdleWhiteListServiceAvailable = false;
                                }
                        }else{
                            addTempIdleWhiteListServiceAvailable = false;
                        }

                    });
                });

            }catch (Exception e){
                addTempIdleWhiteListServiceAvailable = false;
                e.printStackTrace();

                AppLogger.e(TAG,e.getMessage());
            }
        }
    }

    /**
     * Replaces any queued probe with one that runs next on the handler.
     */
    public static void checkAddTempIdleWhiteListAvailability(){
        mHandler.removeCallbacks(checkRunnable);
        mHandler.post(checkRunnable);

    }

    /**
     * A stored time of 0 means no earlier check. Example: a check saved at t and a call at
     * t+237000 passes, while a call at t+236999 does nothing.
     */
    public static void tryAddTempIdleWhiteList() {
        LogUtil.d(TAG, "#####");
        long lastCheckTime = MirrorPrefUtil.getLastWhiteListCheckTime();
        if (lastCheckTime==0 || System.currentTimeMillis() - lastCheckTime >= TRIGGER_LOCAL_GAP_TIME) {
            // The timestamp is saved before the runnable executes, so repeated calls within 237 s
            // are ignored even if that attempt fails.
            MirrorPrefUtil.saveLastWhiteListCheckTime();
            LogUtil.d(TAG, "##### real checkAndTryAddTempIdleWhiteList");
            checkAndTryAddTempIdleWhiteList(0);
        }
    }


    /**
     * Receives true only after the idle service binds and its interface is obtained. It receives
     * false when the interface is null or the post-connect work throws.
     */
    public interface AddTempIdleListAvailableCallback {
        void callback(boolean available);
    }
}
