/*
 * Binds to a remote files service named by an intent action in one fixed package and relays its
 * events. After connectReadyForRemoteFiles, the connection keeps the service's IFileOperation
 * handle and registers one callback, which forwards connection-state and send-file-status events
 * to every listener added with addListener. rfaSupportDrag, getReadyForConnectedFromBinder and
 * sendFiles return false or do nothing until that handle is set. disconnectReadyForRemoteFiles
 * unregisters the callback and unbinds, pairing with an earlier connect.
 */
package com.motorola.mobiledesktop.dragdrop;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.input.InputManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.motorola.mobiledesktop.IFileOperation;
import com.motorola.mobiledesktop.IFileOperationCallback;

import java.util.ArrayList;
import java.util.List;

public class ReadyForHelper {

    public static final int DISABLED = 0;
    public static final int ENABLED = 1;

    public static final String KEY_READY_FOR_CONNECTED = "ready_for_connected";
    public static final String KEY_RFA_SUPPORT_DRAG = "rfa_support_drag";

    public static final int SEND_FILE_STATUS_STARTED = 1;
    public static final int SEND_FILE_STATUS_COMPLETED = 2;
    public static final int SEND_FILE_STATUS_FAILED = 3;
    public static final int SEND_FILE_STATUS_CANCEL = 4;
    public static final int SEND_FILE_STATUS_PREPARE = 5;

    private static final String TAG = "ReadyForHelper";

    private static final String READY_FOR_SERVICE_ACTION = "com.motorola.mobiledesktop.REMOTE_FILES";
    public static final String READYFOR_CONNECTED = "ready_for_connected";
    private static final int READYFOR_STATUS_DISCONNECTED = 0;
    private static final int READYFOR_STATUS_CONNECTED = 1;
    private static final String READY_FOR_PKG = "com.motorola.mobiledesktop";

    /**
     * mServiceBind is true only while the service is connected; mBindRequested records that
     * bindService was called, so unbinding happens once per bind.
     */
    private boolean mServiceBind = false;
    private boolean mBindRequested = false;

    private final Context mContext;
    private IFileOperation mFileOperation;
    /**
     * Android delivers these callbacks on the application's main thread.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected");
            ReadyForHelper.this.mServiceBind = true;
            mFileOperation = IFileOperation.Stub.asInterface(service);
            try {
                // Registering here attaches the callback again each time the system reconnects the
                // service after it restarts.
                mFileOperation.registerCallback(mFileOperationCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected");
            // The bind request stays active, so mBindRequested stays true and a later disconnect
            // still unbinds.
            ReadyForHelper.this.mServiceBind = false;
            mFileOperation = null;
        }

    };
    /**
     * Guarded by its own monitor because service events arrive on binder threads while callers add
     * and remove listeners.
     */
    private final List<FileOperationListener> mOperationListeners = new ArrayList<>();
    /**
     * Each event is logged, then passed to all listeners in registration order while the list lock
     * is held, so a slow listener delays the others.
     */
    private final IFileOperationCallback mFileOperationCallback = new IFileOperationCallback.Stub() {
        @Override
        public void onConnectionStateChange(int state) throws RemoteException {
            Log.d(TAG, "onConnectionStateChange:" + state);
            synchronized (mOperationListeners) {
                for (FileOperationListener callback : mOperationListeners) {
                    callback.onConnectionStateChange(state);
                }
            }
        }

        @Override
        public void onSendFileStatus(int ret, Bundle bundle) throws RemoteException {
            Log.d(TAG, "onSendFileStatus:" + ret);
            synchronized (mOperationListeners) {
                for (FileOperationListener callback : mOperationListeners) {
                    callback.onSendFileStatus(ret, bundle);
                }
            }
        }
    };

    private static final String MOUSE_DEVICE_NAME_OLD = "rdp remote mouse";
    private static final String MOUSE_DEVICE_NAME = "Ready For mouse";

    public ReadyForHelper(Context context) {
        // Holds the application context, so binding and lookups do not depend on the component
        // that created the helper.
        mContext = context.getApplicationContext();
    }

    /**
     * Read if ready for is connected
     *
     * @return true if ready for is connected
     */
    public boolean isReadyForConnected() {
        // A missing setting reads as 0, and only the exact value 1 counts as connected; a stored
        // 2, for example, returns false.
        return Settings.Global.getInt(mContext.getContentResolver(),
                READYFOR_CONNECTED, READYFOR_STATUS_DISCONNECTED) == READYFOR_STATUS_CONNECTED;
    }

    /**
     * Bind service
     */
    public void connectReadyForRemoteFiles() {
        Intent intent = new Intent();
        intent.setAction(READY_FOR_SERVICE_ACTION);
        // Setting the package makes the intent explicit, which bindService requires.
        intent.setPackage(READY_FOR_PKG);
        mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        // Set even when bindService returns false, so a later disconnect still calls
        // unbindService.
        mBindRequested = true;
    }

    /**
     * Unbind service
     */
    public void disconnectReadyForRemoteFiles() {
        // Releases any bindService request, even if the service has not connected yet.
        if (mBindRequested) {
            if (mFileOperation != null) {
                try {
                    mFileOperation.unregisterCallback(mFileOperationCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // Guarded by mBindRequested because unbindService on a connection that is not bound
            // throws IllegalArgumentException; a second disconnect does nothing.
            mContext.unbindService(mServiceConnection);
            mBindRequested = false;
            mServiceBind = false;
            // onServiceDisconnected is not called after an explicit unbind, so state is cleared
            // here.
            mFileOperation = null;
        }
    }

    public boolean isBindReadyForRemoteFiles() {
        return mServiceBind;
    }

    public boolean isReadyForTouch(MotionEvent event) {
        boolean ret = false;
        int touchFlag = InputDevice.SOURCE_MOUSE;

        // A touchscreen event, for example, lacks the mouse bit and returns false without a device
        // lookup.
        if ((event.getSource() & touchFlag) == 0) {
            return ret;
        }
        InputManager im = (InputManager)mContext.getSystemService(Context.INPUT_SERVICE);
        InputDevice inputDevice = im.getInputDevice(event.getDeviceId());

        // Names must match exactly, case included; a device removed after the event gives null and
        // false.
        if (inputDevice != null && (MOUSE_DEVICE_NAME.compareTo(inputDevice.getName()) == 0 || MOUSE_DEVICE_NAME_OLD.compareTo(inputDevice.getName()) == 0)) {
            return true;
        }
        return ret;
    }

    /**
     * Check if a READY FOR remote files service is installed
     */
    public boolean readyForSupportDrag() {
        // No package is set, so any installed service answering the action counts.
        Intent intent = new Intent(READY_FOR_SERVICE_ACTION);
        final List<ResolveInfo> resolveInfo =
                mContext.getPackageManager()
                        .queryIntentServices(intent, PackageManager.MATCH_ALL);
        return resolveInfo.size() > 0;
    }

    /**
     * Ask the bound READY FOR service whether it supports drag-drop
     *
     * @return the support drag-drop
     */
    public boolean rfaSupportDrag() throws RemoteException {
        // Returns false rather than failing while unbound; a RemoteException from the live call
        // reaches the caller.
        if (!mServiceBind || mFileOperation == null) {
            return false;
        }

        Bundle out = mFileOperation.getValue(KEY_RFA_SUPPORT_DRAG);
        return out.getBoolean(KEY_RFA_SUPPORT_DRAG);
    }

    public boolean getReadyForConnectedFromBinder() throws RemoteException {
        if (!mServiceBind || mFileOperation == null) {
            return false;
        }

        Bundle out = mFileOperation.getValue(KEY_READY_FOR_CONNECTED);
        return out.getBoolean(KEY_READY_FOR_CONNECTED, false);
    }

    /**
     * With no handle the request is dropped and no status event follows; otherwise the URIs go
     * with an empty extras bundle.
     */
    public void sendFiles(final List<Uri> uriList) throws RemoteException {
        if (mFileOperation == null) {
            return;
        }
        Bundle bundle = new Bundle();
        mFileOperation.sendFile(uriList, bundle);
    }

    public void addListener(final FileOperationListener callback) {
        synchronized (mOperationListeners) {
            // Duplicates are kept, so a listener added twice is called twice per event;
            // removeListener removes one occurrence.
            mOperationListeners.add(callback);
        }
    }

    public void removeListener(final FileOperationListener callback) {
        synchronized (mOperationListeners) {
            mOperationListeners.remove(callback);
        }
    }

    /**
     * Methods may run on a binder thread, not the main thread.
     */
    public interface FileOperationListener {
        void onConnectionStateChange(int stateConnect);

        void onSendFileStatus(int statusRet, Bundle extra);
    }

}
