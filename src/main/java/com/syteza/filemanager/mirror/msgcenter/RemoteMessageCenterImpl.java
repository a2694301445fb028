/*
 * Process-wide message hub that queues RemoteMessage objects on one background HandlerThread and
 * hands each to the RemoteEventListener registered for its type. Listeners are stored by TaskType
 * ordinal, and a message reaches one only when its type equals that ordinal, since handleMessage
 * looks up msg.what. The dispatcher thread is created when the first listener registers and torn
 * down when the last one leaves, so sendMsg fails until a listener exists. One ReentrantLock
 * guards the listener table and the handler and thread fields; send and remove wait for it at most
 * 500 ms, then report failure.
 */
package com.syteza.filemanager.mirror.msgcenter;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.SparseArray;

import com.syteza.filemanager.mirror.msgcenter.inter.RemoteMessageCenter;
import com.syteza.filemanager.mirror.msgcenter.vo.RemoteMessage;
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil;
import com.syteza.filemanager.mirror.sync.nonetask.RemoteEventListener;
import com.syteza.filemanager.utils.AppLogger;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class RemoteMessageCenterImpl implements RemoteMessageCenter, Handler.Callback {

    private static final String TAG = "RemoteMessageCenterImpl";

    /**
     * Eagerly built singleton; getInstance always returns this one object.
     */
    private final static RemoteMessageCenterImpl instance = new RemoteMessageCenterImpl();

    private Handler msgHandler;
    private HandlerThread msgDispatchThread;
    private ReentrantLock lock = new ReentrantLock(false);
    /**
     * Keyed by TaskType.ordinal(); registering the same type again replaces the earlier listener.
     */
    private SparseArray<RemoteEventListener> listenerSparseIntArray = new SparseArray<>();


    public static RemoteMessageCenter getInstance() {
        return instance;
    }


    @Override
    public int sendMsg(RemoteMessage msg) {

        try {
            // The wait is bounded so callers are never blocked long; a timeout, or an interrupt
            // caught below, returns 1 without queuing anything.
            if (lock.tryLock(500, TimeUnit.MILLISECONDS)) {

                try {
                    // The isAlive check avoids posting to a looper that has already quit, where
                    // the message would be dropped.
                    if (msgHandler != null && msgDispatchThread != null && msgDispatchThread.isAlive()) {

                        // 相同消息已在队列中，不重复发送
                        if (msgHandler.hasMessages(msg.type, msg)) {
                            // hasMessages compares obj by identity, so only the same RemoteMessage
                            // instance still waiting counts as a duplicate; an equal but separate
                            // object is queued again.
                            AppLogger.d(TAG, "resendMsg");
                            return 1;
                        }

                        // what is set to msg.type, which handleMessage later uses as the listener
                        // key.
                        Message obtainMessage = msgHandler.obtainMessage(msg.type);
                        obtainMessage.obj = msg;
                        obtainMessage.sendToTarget();
                        // 0 means queued; every other outcome, including a duplicate, returns 1.
                        return 0;
                    }
                } finally {
                    lock.unlock();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.d(TAG, "sendMsg " + e);
        }

        return 1;
    }

    @Override
    public int removeMsg(RemoteMessage msg) {

        try {
            if (lock.tryLock(500, TimeUnit.MILLISECONDS)) {

                try {
                    if (msgHandler != null && msg != null) {
                        // Removes only pending messages of this type whose obj is this same
                        // instance; one already being handled is not affected.
                        msgHandler.removeMessages(msg.type, msg);
                        return 0;
                    }
                } finally {
                    lock.unlock();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.d(TAG, "removeMsg " + e);
        }

        return 1;
    }

    @Override
    public int cancelAllPendingMsg(int type) {

        try {
            if (lock.tryLock(500, TimeUnit.MILLISECONDS)) {

                try {
                    if (msgHandler != null) {
                        msgHandler.removeMessages(type);
                    }
                } finally {
                    lock.unlock();
                }

                // Returns 0 once the lock is held even when no handler exists, whereas removeMsg
                // returns 1 in that case.
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.d(TAG, "cancelAllPendingMsg " + e);
        }

        return 1;
    }

    @Override
    public void registerListener(RemoteTaskUtil.TaskType taskType, RemoteEventListener listener) {

        if (listener != null) {
            lock.lock();
            try {
                listenerSparseIntArray.put(taskType.ordinal(), listener);
            } finally {
                lock.unlock();
            }
        }

        AppLogger.d(TAG, "registerListener " + taskType);

        // Called even for a null listener; the size check inside then keeps the thread from
        // starting while the table is empty.
        initMsgDispatcherIfNeed();
    }

    @Override
    public void unRegisterListener(RemoteTaskUtil.TaskType taskType) {

        lock.lock();
        try {
            listenerSparseIntArray.remove(taskType.ordinal());
        } finally {
            lock.unlock();
        }

        AppLogger.d(TAG, "unRegisterListener " + taskType);

        // Runs after the lock is released; it reacquires the lock and stops the thread only if
        // this removal left the table empty.
        destroyMsgDispatcherIfNeed();
    }

    private void initMsgDispatcherIfNeed() {
        try {
            lock.lock();

            if (listenerSparseIntArray.size() > 0 && msgDispatchThread == null) {
                msgDispatchThread = new HandlerThread("Msg_Dispatcher");
                // Daemon, so this thread never keeps the JVM from exiting.
                msgDispatchThread.setDaemon(true);
                msgDispatchThread.start();
                // getLooper waits until the started thread has its Looper; this object then
                // receives every message through handleMessage.
                msgHandler = new Handler(msgDispatchThread.getLooper(), this);

                AppLogger.d(TAG, " Msg_Dispatcher thread start");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.d(TAG, "initMsgDispatcherIfNeed " + e);
        } finally {
            lock.unlock();
        }
    }

    private void destroyMsgDispatcherIfNeed() {
        try {
            lock.lock();

            if (listenerSparseIntArray.size() == 0 && msgDispatchThread != null) {

                if (msgHandler != null) {
                    // Clearing all pending messages first means none are delivered after the last
                    // listener is gone.
                    msgHandler.removeCallbacksAndMessages(null);
                }

                // quitSafely ends the looper once messages already due are handled; with the queue
                // just cleared, it ends after any call in progress.
                msgDispatchThread.quitSafely();

                // Nulling both fields lets the next registerListener create a new thread, and
                // makes sendMsg return 1 until then.
                msgHandler = null;
                msgDispatchThread = null;

                AppLogger.d(TAG, "Msg_Dispatcher thread schedule quit");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.d(TAG, "destroyMsgDispatcherIfNeed " + e);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        RemoteEventListener l;
        lock.lock();
        try {
            // The listener is read under the lock but notified after it is released, so a slow
            // listener does not block sendMsg or registration on other threads.
            l = listenerSparseIntArray.get(msg.what);
        } finally {
            lock.unlock();
        }

        AppLogger.d(TAG, "handleMessage msg:" + msg.obj);

        if (l != null && (msg.obj instanceof RemoteMessage)) {
            ((RemoteMessage) msg.obj).notify(l);
        }

        // Always true: every message counts as handled, including ones with no registered
        // listener.
        return true;
    }
}
