/*
 * Keeps the app on an external bound service's temporary idle list while background work is
 * pending. checkIdleWhitelist throttles requests by a saved timestamp and posts LivingRunnable on
 * the shared business handler. That runnable samples pending tasks, the HTTP file server, device
 * status and a delegate, then binds the service from a background thread. Once the service
 * connects, IdleServiceConnection reports to the runnable's callback, which requests a five-minute
 * entry and records the outcome in the static serviceAvailable flag; the connection then waits
 * five seconds and unbinds. While work remains, LivingRunnable reposts itself every four minutes,
 * and postCheck runs a one-shot variant with no workload test.
 */
package app.task;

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
import com.syteza.filemanager.utils.ThreadUtils;
import com.syteza.filemanager.mirror.data.FileIndexDBManager;
import com.syteza.filemanager.mirror.lan.httpserver.HttpFileService;
import com.syteza.filemanager.mirror.utils.DeviceStatusUtil;
import com.syteza.filemanager.mirror.utils.MirrorPrefUtil;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.DelegateHolder;
import com.syteza.filemanager.utils.ClusterListener;

public class LanStatusReporter {

  /**
   * Every post goes through this one handler, so calling removeCallbacks before each post keeps at
   * most one pending copy of each runnable.
   */
  private static final Handler handler = HandlerHelper.getBusiness0Handler();

  /**
   * Overwritten by each start call and left null if connect throws. Both callbacks read this field
   * rather than the instance that invoked them.
   */
  private static IdleServiceConnection connection;
  /**
   * Written by the callbacks and the runnables from background and handler threads. It becomes
   * false after any failed bind, failed add or exception in a runnable.
   */
  private static boolean serviceAvailable = false;

  /**
   * Single shared instances, so removeCallbacks can find and cancel a copy that was posted
   * earlier.
   */
  private static final LivingRunnable livingRunnable = new LivingRunnable();
  private static final CheckRunnable checkRunnable = new CheckRunnable();

  public interface ServiceCallback{
    void onResult(boolean result);
  }

  /**
   * Package-visible entry point that LivingRunnable's callback uses to repost itself.
   */
  static void scheduleLivingCheck(long delayMillis) {
    postLivingCheck(delayMillis);
  }

  /**
   * Cancels a pending check first, so repeated calls made before it runs collapse into one run.
   */
  public static void postCheck() {
    handler.removeCallbacks(checkRunnable);
    handler.post(checkRunnable);
  }

  /**
   * Replacing the pending living check restarts its countdown instead of starting a second loop.
   */
  private static void postLivingCheck(long delayMillis){
    handler.removeCallbacks(livingRunnable);
    handler.postDelayed(livingRunnable, delayMillis);
  }

  /**
   * Binding is asynchronous; the callback fires later from notifyConnected, never before this
   * method returns. connect catches its own exceptions and returns null in that case.
   */
  public static void start(Context context, ServiceCallback callback){
    try {
      connection = IdleServiceConnection.connect(context, callback);
    } catch (Exception e) {
      AppLogger.error("mirror PushServiceHelper",e.getMessage());
      e.printStackTrace();
    }
  }

  public static boolean isServiceAvailable() {
    return serviceAvailable;
  }

  public static void checkIdleWhitelist() {
    LogUtil.d("mirror PushServiceHelper","#####");
    long lastCheckTime = MirrorPrefUtil.getLastWhiteListCheckTime();
    // A stored time of zero means no check has run yet. Otherwise a new check runs only when at
    // least 237000 ms have passed since the last one.
    if (lastCheckTime == 0L || ((System.currentTimeMillis() - lastCheckTime) >= 237000)) {
      // The time is saved before posting, so a second call inside the window is skipped even if
      // the posted check later fails.
      MirrorPrefUtil.saveLastWhiteListCheckTime();
      LogUtil.d("mirror PushServiceHelper","##### real checkAndTryAddTempIdleWhiteList");
      postLivingCheck(0);
    }
  }

  private static class LivingRunnable implements Runnable {
    private final String tag = "mirror LivingRunnable";
    /**
     * Both flags are set by run and read by the asynchronous callback, so a callback acts on the
     * workload sampled by the latest run.
     */
    private boolean addTempWhitelist = false;
    private boolean loop = false;

    /**
     * A true result with no pending work makes no add and leaves serviceAvailable at its previous
     * value; a false result always clears it.
     */
    private void onServiceChecked(boolean callbackServiceAvailable) {
      LogUtil.d(tag,"##### callback service avaiblable=" + callbackServiceAvailable
              + " addTempIdleWhiteList=" + addTempWhitelist + " loop=" + loop,true);
      if (callbackServiceAvailable) {
        LogUtil.d(tag,"##### callback addTempIdleWhiteList=" + addTempWhitelist
            + " mServiceConnection is not null:" + (connection != null),true);
        if (addTempWhitelist) {
          if (connection != null) {
            // addTempIdleWhiteList returns -1 when there is no interface or the call throws, and
            // that counts as unavailable.
            serviceAvailable = (connection.addTempIdleWhiteList() != -1);
          } else {
            serviceAvailable = false;
          }
        }
      } else {
        serviceAvailable = false;
      }

      // Reposts 60 * 1000 * 4 = 240000 ms ahead. When no work was found, the chain stops until
      // checkIdleWhitelist posts again.
      if (loop){
        scheduleLivingCheck( 60 * 1000L * 4);
      }
    }

    private void connectService(){
      // Each run binds a fresh connection, which replaces the static one.
      start(ContextUtil.getContext(), this::onServiceChecked);
    }

    @Override
    public void run() {
      try {
        int ongoingTaskCount = FileIndexDBManager.Companion.getInstance(ContextUtil.getContext()).getTaskCount();
        boolean httpServerLaunched = HttpFileService.Companion.getInstance().getRunning();
        DeviceStatusUtil deviceStatusUtil = DeviceStatusUtil.INSTANCE;
        // All three conditions must hold: charging, a locked keyguard and a positive status value.
        boolean hasOCR = deviceStatusUtil.isCharging() && deviceStatusUtil.isKeyguardLocked()
                && deviceStatusUtil.getStatusValue() > 0;
        ClusterListener delegate = DelegateHolder.delegate;
        boolean isFaceClusterTaskRunning = delegate != null &&
                delegate.isEnabled();
        LogUtil.d(tag,"##### Before current check,addTempIdleWhiteList"
                + "ServiceAvailable=" + serviceAvailable + " ongoingTaskCount:" + ongoingTaskCount
                + " httpServer launched:" + httpServerLaunched +
                " isFaceClusterTaskRunning:" + isFaceClusterTaskRunning + " hasOcrTasks:" + hasOCR,true);
        // Any one of the four signals keeps the loop alive and requests an entry. With none of
        // them, the service is still bound, but no add is made and no repost follows.
        if (ongoingTaskCount > 0 ||
                httpServerLaunched || hasOCR || isFaceClusterTaskRunning) {
          loop = true;
          addTempWhitelist = true;
        } else {
          loop = false;
          addTempWhitelist = false;
        }
        // Binding is moved off the handler thread onto the background pool.
        ThreadUtils.runOnBackground(this::connectService);
      } catch (Exception e) {
        // A failure while sampling, such as in the task-count lookup, marks the service
        // unavailable and skips both binding and reposting, so the loop ends.
        serviceAvailable = false;
        e.printStackTrace();
        AppLogger.error(tag,e.getMessage());
      }

    }
  }

  /**
   * One-shot check: it always requests an entry when the service connects and never reposts
   * itself.
   */
  private static class CheckRunnable implements Runnable {
    private final String tag = "mirror CheckRunnable";

    private void onServiceChecked(boolean callbackServiceAvailable) {
      LogUtil.d(tag,"##### callback service avaiblable=" + callbackServiceAvailable,true);
      if (callbackServiceAvailable) {
        LogUtil.d(tag,"##### callback mServiceConnection!=null?" + (connection != null),true);
        if (connection != null) {
          serviceAvailable = (connection.addTempIdleWhiteList() != -1);
        } else {
          serviceAvailable = false;
        }
      } else {
        serviceAvailable = false;
      }
    }

    private void connectService(){
      start(ContextUtil.getContext(), this::onServiceChecked);
    }

    @Override
    public void run() {
      try {
        int ongoingTaskCount = FileIndexDBManager.Companion.getInstance(ContextUtil.getContext()).getTaskCount();
        LogUtil.d(tag,"##### Before current check,addTempIdleWhiteList"
                + "ServiceAvailable=" + serviceAvailable + " ongoingTaskCount:" + ongoingTaskCount,true);
        ThreadUtils.runOnBackground(this::connectService);
      } catch (Exception e) {
        serviceAvailable = false;
        e.printStackTrace();
        AppLogger.error(tag,e.getMessage());
      }
    }
  }

  private static class IdleServiceConnection implements ServiceConnection{
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; null means there is no
     * usable interface.
     */
    private IdleTemplist idleTemplist = null;
    private ServiceCallback callback;
    /**
     * True only between a successful bindService and either the unbind in notifyConnected or a
     * disconnect, so unbindService is not called twice.
     */
    private boolean bound = false;

    /**
     * Asks for a 1000 * 60 * 5 = 300000 ms entry for this app's package. It returns the service's
     * code, or -1 when not connected or when the call throws.
     */
    private int addTempIdleWhiteList() {
      if (idleTemplist != null) {
        try {
          final long fiveMinutes = 1000L * 60 * 5;
          LogUtil.d("mirror PushServiceHelper.IdleServiceConnection",
                  "##### addTempIdleWhiteList for 5 min start",true);
          int ret = idleTemplist.AddTempList(ContextUtil.getContext().getPackageName(), fiveMinutes);
          LogUtil.d("mirror PushServiceHelper.IdleServiceConnection",
                  "##### addTempIdleWhiteList for 5 min end. ret:" + ret,true);
          return ret;
        } catch (RemoteException e) {
          e.printStackTrace();
          AppLogger.error("mirror PushServiceHelper.IdleServiceConnection",
                  "##### addTempIdleWhiteList failed. RemoteException:" + e.getMessage());
        } catch (Exception e) {
          e.printStackTrace();
          AppLogger.error("mirror PushServiceHelper.IdleServiceConnection",
                  "##### addTempIdleWhiteList failed. Exception:" + e.getMessage());
        }
      }
      return -1;
    }

    /**
     * Returns the connection even when bindService returns false; bound then stays false and the
     * system makes no connected callback. It returns null only if building the intent or binding
     * throws.
     */
    private static IdleServiceConnection connect( Context context, ServiceCallback callback) {
      try {
        LogUtil.d("mirror PushServiceHelper.IdleServiceConnection",
          "##### connect idle service");
        IdleServiceConnection idleServiceConnection = new IdleServiceConnection();
        idleServiceConnection.setCallback(callback);
        Intent intent = new Intent("com.lenovo.lsf.device.AddIdleTemplist");
        intent.setPackage("com.lenovo.lsf.device");
        boolean bindResult = context.bindService(intent, idleServiceConnection, Context.BIND_AUTO_CREATE);
        idleServiceConnection.setBound(bindResult);
        return idleServiceConnection;
      } catch (Exception e) {
        AppLogger.error("mirror PushServiceHelper.IdleServiceConnection",e.getMessage());
        e.printStackTrace();
      }
      return null;
    }

    /**
     * Runs on a background thread. The callback is told true before the unbind, so its add call
     * goes through the still-bound interface.
     */
    private void notifyConnected(){
      LogUtil.d("mirror PushServiceHelper.IdleServiceConnection","##### on ServiceConnected 2");
      if (idleTemplist != null) {
        try {
          if(callback != null){
            callback.onResult(true);
          }
          // Holds the binding for five seconds after the callback returns, then unbinds.
          Thread.sleep(5 * 1000);
          if (bound) {
            ContextUtil.getContext().unbindService(this);
            bound = false;
          }
        } catch (Exception e) {
          e.printStackTrace();
          AppLogger.error("mirror PushServiceHelper.IdleServiceConnection",e.getMessage());
          // Exceptions thrown by the callback or by unbindService land here, so a callback can be
          // told false after it was already told true.
          if(callback != null){
            callback.onResult(false);
          }
        }
      } else {
        if(callback != null){
          callback.onResult(false);
        }
      }
    }

    /**
     * Synchronized on the same lock as the connection callbacks.
     */
    private synchronized void setBound(boolean bound) {
      this.bound = bound;
    }

    public void setCallback(
        ServiceCallback callback) {
      this.callback = callback;
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder service) {
      LogUtil.d("mirror PushServiceHelper.IdleServiceConnection","##### onServiceConnected");
      idleTemplist = IdleTemplist.Stub.asInterface(service);
      this.notifyAll();
      LogUtil.d("mirror PushServiceHelper.IdleServiceConnection","##### on ServiceConnected mIdleTemplist is"
              + (idleTemplist != null ? " not null, try add templist" : " null"),true);
      ThreadUtils.runOnBackground(this::notifyConnected);
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
      LogUtil.d("mirror PushServiceHelper.IdleServiceConnection","##### onServiceDisConnected");
      // Clearing bound here makes notifyConnected skip its unbind if the service drops during the
      // wait.
      idleTemplist = null;
      bound = false;
      this.notifyAll();
    }
  }
}
