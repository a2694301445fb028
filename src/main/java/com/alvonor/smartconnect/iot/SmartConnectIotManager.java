/*
 * Keeps one process-wide client that binds to a host service, holds its ISmartConnectIotApi proxy,
 * and relays pairing, channel and message events to local listeners. start() posts a bind attempt
 * to the main thread, and stop() unbinds. When onServiceConnected fires, the manager stores the
 * proxy and registers its own binder stubs for every listener kind that already has entries. On
 * disconnect or binding death it clears the proxy and schedules another bind. Each public query or
 * send first checks isReady() and returns null, false or INVALID_MSG_ID when the host is not bound
 * or the remote call throws.
 */
package com.alvonor.smartconnect.iot;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.alvonor.smartconnect.plugin.IChannelInfoListener;
import com.alvonor.smartconnect.plugin.IDeviceListener;
import com.alvonor.smartconnect.plugin.IRecvMsgListener;
import com.alvonor.smartconnect.plugin.ISmartConnectIotApi;
import com.alvonor.smartconnect.plugin.bean.ChannelInfo;
import com.alvonor.smartconnect.plugin.bean.LocalDeviceInfo;
import com.alvonor.smartconnect.plugin.bean.PluginRemoteClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SmartConnectIotManager {
  /**
   * Returned by sendMsg when the host is not ready or the remote call throws.
   */
  @SuppressWarnings("WeakerAccess")
  public static final long INVALID_MSG_ID = -1;

  /**
   * Local pairing callbacks. The host receives one shared stub, registered while at least one of
   * these is added.
   */
  @SuppressWarnings("WeakerAccess")
  public interface DeviceListener {
    /**
     * On paired.
     *
     * @param remote the remote
     */
    void onPaired(PluginRemoteClient remote);

    /**
     * On un pair.
     *
     * @param remote the remote
     */
    void onUnPair(PluginRemoteClient remote);

    /**
     * On device list changed.
     *
     * @param remoteList the remote list
     */
    void onDeviceListChanged(List<PluginRemoteClient> remoteList);
  }

  /**
   * Keyed by toServiceId in mRecvMsgListeners, so a second registration for the same ID replaces
   * the first.
   */
  @SuppressWarnings("WeakerAccess")
  public interface RecvMsgListener {
    /**
     * Receive msg.
     *
     * @param fromServiceId  the app id
     * @param toServiceId the service id
     * @param deviceId     the device id
     * @param jsonData     the json data
     */
    void receiveMsg(int fromServiceId, int toServiceId, String deviceId, String jsonData);
  }

  /**
   * Like DeviceListener, all of these share a single stub that is registered with the host.
   */
  @SuppressWarnings("WeakerAccess")
  public interface ChannelInfoListener {
    /**
     * On channel available.
     *
     * @param channelInfo the channel info
     */
    void onChannelAvailable(ChannelInfo channelInfo);

    /**
     * On channel close.
     *
     * @param channelInfo the channel info
     */
    void onChannelClose(ChannelInfo channelInfo);

    /**
     * On channel info changed.
     *
     * @param channelInfoList the channel info list
     */
    void onChannelInfoChanged(List<ChannelInfo> channelInfoList);
  }

  /**
   * Never sent to the host; the manager fires these from its ServiceConnection callbacks.
   */
  @SuppressWarnings("WeakerAccess")
  public interface BindListener {
    /**
     * On service connected.
     */
    void onServiceConnected();

    /**
     * On service disconnected.
     */
    void onServiceDisconnected();

    /**
     * On binding died.
     */
    void onBindingDied();
  }

  /**
   * Gates the verbose logs, starting from the build's DEBUG flag; setDebug changes it at run time.
   */
  private boolean bDebug = BuildConfig.DEBUG;
  /**
   * Set by start() and cleared by stop(); the binding runnable reads it to decide whether to keep
   * trying.
   */
  private boolean bEnabled = false;
  /**
   * True only after onServiceConnected and until a disconnect, binding death or stop(); together
   * with a non-null mApi it makes isReady() true.
   */
  private boolean bServiceBind = false;
  /**
   * Counts bind attempts since the last connection or stopBinding(); 0 means the next attempt is
   * posted with no delay.
   */
  private int mRetryCount = 0;

  private ISmartConnectIotApi mApi;

  private static final String TAG = "SmartConnectIotManager";
  private static final String SMART_CONNECT_PKG = "com.motorola.mobiledesktop";
  private static final String SMART_CONNECT_SERVICE_ACTION = "com.alvonor.smartconnect.HOST_MAIN";
  /**
   * The runnable still binds while mRetryCount is 5, so at most six attempts run between resets
   * before it gives up.
   */
  private static final int BINDING_MAX_RETRY_COUNT = 5;

  /**
   * volatile so the double-checked read in getInstance sees a fully built instance.
   */
  private static volatile SmartConnectIotManager singleton;

  private final Context mContext;
  private final Handler mMainHandler;
  private final List<BindListener> mBindListeners = new ArrayList<>();
  private final List<DeviceListener> mDeviceListeners = new ArrayList<>();
  private final List<ChannelInfoListener> mChannelInfoListeners = new ArrayList<>();
  private final HashMap<Integer, RecvMsgListener> mRecvMsgListeners = new HashMap<>();

  private SmartConnectIotManager(Context context) {
    // The application context is kept so the long-lived singleton holds no reference to the
    // caller's Activity or Service.
    mContext = context.getApplicationContext();
    // Bind attempts are posted here, so they run on the main thread.
    mMainHandler = new Handler(Looper.getMainLooper());
    if (bDebug) {
      Log.d(TAG, "Smart Connect Version:" + BuildConfig.DEV_VERSION_NAME + ", Build type:" + BuildConfig.BUILD_TYPE);
    }
  }

  private void bindSmartConnect() {
    // Removing any pending run first means repeated calls collapse into one scheduled attempt.
    mMainHandler.removeCallbacks(mBindingRunnable);
    // Example: after start() the count is 0, so the bind runs at once; if the binding dies before
    // connecting, the count is 1 and the next attempt waits 100 ms.
    mMainHandler.postDelayed(mBindingRunnable, mRetryCount == 0 ? 0 : 100);
  }

  /**
   * Gets instance.
   *
   * @param context the context
   * @return the instance
   */
  public static SmartConnectIotManager getInstance(Context context) {
    // Only the first call's context is used; later calls ignore their argument.
    if (singleton == null) {
      synchronized (SmartConnectIotManager.class) {
        if (singleton == null) {
          singleton = new SmartConnectIotManager(context);
        }
      }
    }
    return singleton;
  }

  private void invokeOnBindingDied() {
    synchronized (mBindListeners) {
      for (BindListener listener : mBindListeners) {
        listener.onBindingDied();
      }
    }
  }

  private void invokeOnChannelAvailable(ChannelInfo channel) {
    synchronized (mChannelInfoListeners) {
      for (ChannelInfoListener listener : mChannelInfoListeners) {
        listener.onChannelAvailable(channel);
      }
    }
  }

  private void invokeOnChannelClose(ChannelInfo channel) {
    synchronized (mChannelInfoListeners) {
      for (ChannelInfoListener listener : mChannelInfoListeners) {
        listener.onChannelClose(channel);
      }
    }
  }

  private void invokeOnChannelInfoChanged(List<ChannelInfo> channelList) {
    synchronized (mChannelInfoListeners) {
      for (ChannelInfoListener listener : mChannelInfoListeners) {
        listener.onChannelInfoChanged(channelList);
      }
    }
  }

  private void invokeOnDeviceListChanged(List<PluginRemoteClient> deviceList) {
    synchronized (mDeviceListeners) {
      for (DeviceListener listener : mDeviceListeners) {
        listener.onDeviceListChanged(deviceList);
      }
    }
  }

  private void invokeOnPairedChanged(PluginRemoteClient device) {
    synchronized (mDeviceListeners) {
      for (DeviceListener listener : mDeviceListeners) {
        listener.onPaired(device);
      }
    }
  }

  /**
   * Routes by target service ID only; a message for an ID with no registered listener is dropped.
   */
  private void invokeOnReceiveMsg(int fromServiceId, int toServiceId, String deviceId, String data) {
    synchronized (mRecvMsgListeners) {
      RecvMsgListener listener = mRecvMsgListeners.get(toServiceId);
      if (listener != null) {
        listener.receiveMsg(fromServiceId, toServiceId, deviceId, data);
      }
    }
  }

  private void invokeOnServiceConnected() {
    synchronized (mBindListeners) {
      for (BindListener listener : mBindListeners) {
        listener.onServiceConnected();
      }
    }
  }

  private void invokeOnServiceDisconnected() {
    synchronized (mBindListeners) {
      for (BindListener listener : mBindListeners) {
        listener.onServiceDisconnected();
      }
    }
  }

  private void invokeOnUnPairChanged(PluginRemoteClient device) {
    synchronized (mDeviceListeners) {
      // Iterates a snapshot, so a listener that calls removeDeviceListener from onUnPair (the lock
      // is reentrant) does not disturb the loop.
      for (DeviceListener listener : new ArrayList<>(mDeviceListeners)) {
        listener.onUnPair(device);
      }
    }
  }

  private void stopBinding() {
    mMainHandler.removeCallbacks(mBindingRunnable);
    // Resetting the count makes the next bindSmartConnect() attempt immediate and grants a fresh
    // set of retries.
    mRetryCount = 0;
  }

  private void unbindSmartConnect() {
    // Unbinds only after a connection was delivered; before that the flag is still false.
    if (bServiceBind) {
      mContext.unbindService(mServiceConnection);
      bServiceBind = false;
    }
  }

  public void addBindListener(BindListener listener) {
    synchronized (mBindListeners) {
      mBindListeners.add(listener);
    }
  }

  public void addChannelInfoListener(ChannelInfoListener listener) {

    synchronized (mChannelInfoListeners) {
      mChannelInfoListeners.add(listener);
    }
    // Only the first listener registers the shared stub. If the host is not ready yet,
    // onServiceConnected registers it later.
    if (mChannelInfoListeners.size() == 1 && isReady()) {
      try {
        mApi.addChannelInfoListener(iChannelInfoListener);
        if (bDebug) {
          Log.d(TAG, "addChannelInfoListener");
        }
      } catch (Exception e) {
        Log.w(TAG, "addDeviceListener", e);
      }
    }
  }

  public void addDeviceListener(DeviceListener listener) {
    synchronized (mDeviceListeners) {
      mDeviceListeners.add(listener);
    }
    // Same rule as for channel listeners: only the first one registers the stub with the host.
    if (mDeviceListeners.size() == 1 && isReady()) {
      try {
        mApi.addDeviceListener(iDeviceListener);
        if (bDebug) {
          Log.d(TAG, "addDeviceListener");
        }
      } catch (Exception e) {
        Log.w(TAG, "addDeviceListener", e);
      }
    }
  }

  public void addRecvMsgListener(int toServiceId, RecvMsgListener listener) {
    synchronized (mRecvMsgListeners) {
      mRecvMsgListeners.put(toServiceId, listener);
    }
    // Unlike the list-based listeners, this registers with the host on every add, once for each
    // service ID.
    if (isReady()) {
      try {
        mApi.addRecvMsgListener(toServiceId, iRecvMsgListener);
        if (bDebug) {
          Log.d(TAG, "addRecvMsgListener serviceId:" + toServiceId);
        }
      } catch (Exception e) {
        Log.w(TAG, "addDeviceListener", e);
      }
    }
  }

  /**
   * Returns null when the host is not bound or the remote call fails, so callers must handle null.
   */
  public LocalDeviceInfo getDeviceInfo() {
    if (isReady()) {
      try {
        return mApi.getDeviceInfo();
      } catch (RemoteException e) {
        Log.w(TAG, "getDeviceInfo", e);
      }
    }
    return null;
  }

  /**
   * Gets channel info.
   *
   * @param deviceId the device id
   * @return the channel info
   */
  public ChannelInfo getChannelInfo(String deviceId) {
    // Returns null when the host is not ready or the call throws.
    if (isReady()) {
      try {
        return mApi.getChannelInfo(deviceId);
      } catch (Exception e) {
        Log.w(TAG, "getChannelStatus", e);
      }
    }
    return null;
  }

  /**
   * Gets paired device list.
   *
   * @return the paired device list
   */
  public List<PluginRemoteClient> getPairedDeviceList() {
    // Returns null, not an empty list, when the host is not ready or the call fails.
    if (isReady()) {
      try {
        return mApi.getPairedDeviceList();
      } catch (Exception e) {
        Log.w(TAG, "getPairedDeviceList", e);
      }
    }
    return null;
  }

  /**
   * Is ready boolean.
   *
   * @return the boolean
   */
  public boolean isReady() {
    return (bServiceBind && mApi != null);
  }

  /**
   * Is supported boolean.
   *
   * @param serviceId      the serviceId id
   * @param commandId  the command id
   * @return the boolean
   */
  public boolean isServiceSupported(String serviceId, int commandId) {

    // The service lookup is an installation check: if no service answers the action in that
    // package, the result is false even before binding is considered.
    Intent smartConnectIntent = new Intent(SMART_CONNECT_SERVICE_ACTION);
    smartConnectIntent.setPackage(SMART_CONNECT_PKG);
    List<ResolveInfo> list = mContext.getPackageManager().queryIntentServices(
        smartConnectIntent, PackageManager.MATCH_ALL);
    if (list.isEmpty() || !isReady()) {
      return false;
    }
    try {
      return mApi.isSupported(serviceId, commandId);
    } catch (Exception e) {
      Log.w(TAG, "isSupported", e);
    }
    return false;
  }

  public void removeBindListener(BindListener listener) {
    synchronized (mBindListeners) {
      mBindListeners.remove(listener);
    }
  }


  /**
   * The stub is withdrawn from the host only when the last listener is removed.
   */
  public void removeChannelInfoListener(ChannelInfoListener listener) {
    synchronized (mChannelInfoListeners) {
      mChannelInfoListeners.remove(listener);
    }
    if (mChannelInfoListeners.isEmpty() && isReady()) {
      try {
        mApi.removeChannelInfoListener(iChannelInfoListener);
        if (bDebug) {
          Log.d(TAG, "removeChannelInfoListener");
        }
      } catch (Exception e) {
        Log.w(TAG, "removeDeviceListener", e);
      }
    }
  }

  public void removeDeviceListener(DeviceListener listener) {
    synchronized (mDeviceListeners) {
      mDeviceListeners.remove(listener);
    }
    if (mDeviceListeners.isEmpty() && isReady()) {
      try {
        mApi.removeDeviceListener(iDeviceListener);
        if (bDebug) {
          Log.d(TAG, "removeDeviceListener");
        }
      } catch (Exception e) {
        Log.w(TAG, "removeDeviceListener", e);
      }
    }
  }

  /**
   * Removal goes by toServiceId alone, and the host call is made whether or not an entry existed.
   */
  public void removeRecvMsgListener(int toServiceId, RecvMsgListener listener) {
    synchronized (mRecvMsgListeners) {
      mRecvMsgListeners.remove(toServiceId);
    }
    if (isReady()) {
      try {
        mApi.removeRecvMsgListener(toServiceId, iRecvMsgListener);
        if (bDebug) {
          Log.d(TAG, "removeRecvMsgListener serviceId:" + toServiceId);
        }
      } catch (Exception e) {
        Log.w(TAG, "removeDeviceListener", e);
      }
    }
  }

  /**
   * Returns the host-assigned message ID, or INVALID_MSG_ID when not ready or when the remote call
   * throws.
   */
  public long sendMsg(int fromServiceId, int toServiceId, String deviceId, String data) {
    long msgId = INVALID_MSG_ID;
    if (isReady()) {
      if (bDebug) {
        Log.d(TAG, "sendMsg fromServiceId:" + fromServiceId + " toServiceId:" + toServiceId
            + " deviceId:" + deviceId + " jsonStr:" + data);
      }
      try {
        msgId = mApi.sendMsg(fromServiceId, toServiceId, deviceId, data);
      } catch (Exception e) {
        Log.w(TAG, "sendMsg", e);
      }
    }
    return msgId;
  }

  /**
   * Sets debug.
   *
   * @param value the value
   */
  public void setDebug(boolean value) {
    Log.d(TAG, "setDebug:" + value);
    bDebug = value;
  }

  /**
   * Start.
   */
  public void start() {
    // Calling it again while enabled does nothing, so no duplicate bind is scheduled.
    if (bEnabled) {
      return;
    }
    bEnabled = true;
    bindSmartConnect();
  }

  /**
   * Stop.
   */
  public void stop() {
    if (!bEnabled) {
      return;
    }
    bEnabled = false;
    // A bind run still pending sees bEnabled false when it fires and clears itself.
    unbindSmartConnect();
  }

  /**
   * A single stub instance is reused for every add and remove, so the host sees the same binder in
   * both calls.
   */
  private final IDeviceListener iDeviceListener = new IDeviceListener.Stub() {
    @Override
    public void onPaired(PluginRemoteClient device) throws RemoteException {
      invokeOnPairedChanged(device);
    }

    @Override
    public void onUnPair(PluginRemoteClient device) throws RemoteException {
      invokeOnUnPairChanged(device);
    }

    @Override
    public void onDeviceListChanged(List<PluginRemoteClient> deviceList) throws RemoteException {
      invokeOnDeviceListChanged(deviceList);
    }
  };

  private final IChannelInfoListener iChannelInfoListener = new IChannelInfoListener.Stub() {
    @Override
    public void onChannelAvailable(ChannelInfo channel) {
      invokeOnChannelAvailable(channel);
    }

    @Override
    public void onChannelClose(ChannelInfo channel) {
      invokeOnChannelClose(channel);
    }

    @Override
    public void onChannelInfoChanged(List<ChannelInfo> channelList) {
      invokeOnChannelInfoChanged(channelList);
    }
  };

  /**
   * Entry point for host messages; it logs them and hands them to the listener registered for
   * toServiceId.
   */
  private final IRecvMsgListener iRecvMsgListener = new IRecvMsgListener.Stub() {
    @Override
    public void receiveMsg(int fromServiceId, int toServiceId, String deviceId, String data) throws RemoteException {
      if (bDebug) {
        Log.d(TAG, "receiveMsg fromServiceId:" + fromServiceId + " toServiceId:" + toServiceId
            + " deviceId:" + deviceId + " jsonStr:" + data);
      }
      invokeOnReceiveMsg(fromServiceId, toServiceId, deviceId, data);
    }
  };

  private final ServiceConnection mServiceConnection = new ServiceConnection() {
    @Override
    public void onBindingDied(ComponentName name) {
      ServiceConnection.super.onBindingDied(name);
      Log.i(TAG, "onBindingDied");
      // State is cleared before rebinding so isReady() turns false for any caller during the gap.
      bServiceBind = false;
      mApi = null;
      try {
        // The dead binding must be released before binding again; if it was already gone, the
        // IllegalArgumentException is only logged.
        mContext.unbindService(mServiceConnection);
      } catch (IllegalArgumentException e) {
        Log.w(TAG, "unbindService failed:", e);
      }
      bindSmartConnect();
      invokeOnBindingDied();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      Log.i(TAG, "onServiceConnected");
      // The flag and proxy are set before the stubs are registered and before bind listeners are
      // told, so isReady() is already true inside those callbacks.
      bServiceBind = true;
      mApi = ISmartConnectIotApi.Stub.asInterface(service);
      // A successful connection cancels any pending retry and resets the attempt count.
      stopBinding();

      // Re-registers the stubs for listeners added before the connection or while it was down,
      // since the host does not keep them across a new binding.
      try {
        if (!mDeviceListeners.isEmpty()) {
          mApi.addDeviceListener(iDeviceListener);
          if (bDebug) {
            Log.d(TAG, "addDeviceListener");
          }
        }

        if (!mChannelInfoListeners.isEmpty()) {
          mApi.addChannelInfoListener(iChannelInfoListener);
          if (bDebug) {
            Log.d(TAG, "addChannelInfoListener");
          }
        }

        if (!mRecvMsgListeners.isEmpty()) {
          for (Integer key : mRecvMsgListeners.keySet()) {
            mApi.addRecvMsgListener(key, iRecvMsgListener);
            if (bDebug) {
              Log.d(TAG, "addRecvMsgListener serverId:" + key);
            }
          }
        }
      } catch (Exception e) {
        Log.w(TAG, "onServiceConnected", e);
      }

      // Bind listeners are called last, after the host already has the stubs.
      invokeOnServiceConnected();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      Log.i(TAG, "onServiceDisconnected");
      bServiceBind = false;
      mApi = null;
      // The count was reset on connect, so this rebind is posted with no delay.
      bindSmartConnect();
      invokeOnServiceDisconnected();
    }
  };

  private final Runnable mBindingRunnable = new Runnable() {
    @Override
    public void run() {
      Log.i(TAG, "bServiceBind:" + bServiceBind + " mRetryCount:" + mRetryCount);
      // The runnable stops when stopped, already bound, or past the retry limit; in each case
      // stopBinding() resets the count.
      if (!bEnabled || bServiceBind || mRetryCount > BINDING_MAX_RETRY_COUNT) {
        if (mRetryCount > BINDING_MAX_RETRY_COUNT && bEnabled) {
          Log.e(TAG, "failed to bind service with max retries");
        }
        stopBinding();
        return;
      }
      Log.i(TAG, "bind Smart Connect Service");
      // The count rises before bindService, so an attempt that throws still counts toward the
      // limit.
      mRetryCount++;
      try {
        Intent smartConnectIntent = new Intent();
        smartConnectIntent.setAction(SMART_CONNECT_SERVICE_ACTION);
        smartConnectIntent.setPackage(SMART_CONNECT_PKG);
        // BIND_AUTO_CREATE starts the host service if it is not already running.
        mContext.bindService(smartConnectIntent, mServiceConnection,
            Service.BIND_AUTO_CREATE | Service.BIND_INCLUDE_CAPABILITIES);
      } catch (Exception e) {
        Log.w(TAG, "bindService failed:", e);
      }
    }
  };
}
