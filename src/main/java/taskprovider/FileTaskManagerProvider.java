package taskprovider;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.SparseArray;

import com.syteza.filemanager.mirror.sync.RemoteTaskUtil;
import com.syteza.filemanager.utils.AppLogger;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import mirror.event.BundleCallback;
import remotemsg.RemoteTaskEvent;
import taskmanager.FileTaskManager;

/**
 * The app's FileTaskManager. Its dispatcher thread runs while at least one task type is
 * subscribed.
 */
public class FileTaskManagerProvider implements FileTaskManager, Handler.Callback {

    private static final String TAG = "FileTaskManagerProvider";

    private static final FileTaskManagerProvider instance = new FileTaskManagerProvider();

    private Handler eventHandler;
    private HandlerThread dispatchThread;
    private final ReentrantLock lock = new ReentrantLock(false);
    private final SparseArray<BundleCallback> callbacks = new SparseArray<>();

    public static FileTaskManager getInstance() {
        return instance;
    }

    @Override
    public int post(RemoteTaskEvent event) {
        try {
            if (lock.tryLock(500, TimeUnit.MILLISECONDS)) {
                try {
                    if (eventHandler != null && dispatchThread != null && dispatchThread.isAlive()) {
                        if (eventHandler.hasMessages(event.what, event)) {
                            AppLogger.d(TAG, "event already queued");
                            return 1;
                        }
                        Message message = eventHandler.obtainMessage(event.what);
                        message.obj = event;
                        message.sendToTarget();
                        return 0;
                    }
                } finally {
                    lock.unlock();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.d(TAG, "post " + e);
        }
        return 1;
    }

    @Override
    public void subscribe(RemoteTaskUtil.TaskType type, BundleCallback callback) {
        if (callback != null) {
            callbacks.put(type.ordinal(), callback);
        }
        AppLogger.d(TAG, "subscribe " + type);
        startDispatcherIfNeed();
    }

    @Override
    public void unsubscribe(RemoteTaskUtil.TaskType type) {
        callbacks.remove(type.ordinal());
        AppLogger.d(TAG, "unsubscribe " + type);
        stopDispatcherIfNeed();
    }

    private void startDispatcherIfNeed() {
        lock.lock();
        try {
            if (callbacks.size() > 0 && dispatchThread == null) {
                dispatchThread = new HandlerThread("File_Task_Dispatcher");
                dispatchThread.setDaemon(true);
                dispatchThread.start();
                eventHandler = new Handler(dispatchThread.getLooper(), this);
            }
        } finally {
            lock.unlock();
        }
    }

    private void stopDispatcherIfNeed() {
        lock.lock();
        try {
            if (callbacks.size() == 0 && dispatchThread != null) {
                if (eventHandler != null) {
                    eventHandler.removeCallbacksAndMessages(null);
                }
                dispatchThread.quitSafely();
                eventHandler = null;
                dispatchThread = null;
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        BundleCallback callback = callbacks.get(msg.what);
        if (callback != null && msg.obj instanceof RemoteTaskEvent) {
            ((RemoteTaskEvent) msg.obj).handleMessage(callback);
        }
        return true;
    }
}
