/*
 * Routes TaskMessage progress events from senders to registered ProcessListener callbacks on one
 * background HandlerThread. Listeners are stored under a combined key made from the holder type
 * and task type. Registering the first listener starts the dispatch thread, and removing the last
 * one quits it. sendMsg posts a TaskMessage using its type as the Message code. handleMessage then
 * runs on the dispatch thread, looks up the listener for that code and calls TaskMessage.notify.
 * One ReentrantLock guards the thread, the handler and the listener map, and the queueing methods
 * wait at most WAITING_TIME ms for it.
 */
package com.lenovo.leos.cloud.lcp.msgcenter;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.SparseArray;

import com.lenovo.leos.cloud.lcp.common.ProcessListener;
import com.lenovo.leos.cloud.lcp.common.TaskUtils;
import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter;
import com.lenovo.leos.cloud.lcp.msgcenter.vo.TaskMessage;
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder;
import com.syteza.filemanager.utils.AppLogger;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class MessageCenterImpl implements MessageCenter,Handler.Callback {

    private static final String TAG ="MessageCenter";
    /**
     * Return codes. CODE_OK means the request was handled. CODE_REJECT means the lock wait timed
     * out or was interrupted, an exception occurred, or, for sendMsg only, no dispatcher was
     * running or the same instance was already queued.
     */
    private static final int CODE_OK=0;
    private static final int CODE_REJECT=1;
    /**
     * getInstance returns this shared instance, but the public constructor still allows other
     * instances, each with its own thread and listeners.
     */
    private  static final MessageCenterImpl instance=new MessageCenterImpl();
    private HandlerThread msgDispatchThread;
    private Handler msgHandler;
    /**
     * Keys come from TaskUtils.getTypeWithHoldTypeAndTaskType, the same key TaskMessage.Builder
     * stores in type, so msg.what lines up with a listener key. Each key holds one listener, and
     * registering again replaces the earlier one.
     */
    private SparseArray<ProcessListener> listenerSparseIntArray;
    /**
     * Guards the dispatch thread and handler fields and the listener array.
     */
    private ReentrantLock lock = new ReentrantLock(false); //non-fair lock
    public MessageCenterImpl(){
        listenerSparseIntArray=new SparseArray<>();
    }

    /**
     * Does nothing while any listener remains. Once the map is empty it drops all queued messages
     * and quits the thread. Nulling msgHandler under the lock makes later sendMsg calls reject
     * instead of posting to a quitting looper.
     */
    private void destroyMsgDispatcherIfNeed(){
        try {
            lock.lock();
            if (listenerSparseIntArray.size()==0) {
                if (msgDispatchThread != null) {
                    if (msgHandler != null) {
                        msgHandler.removeCallbacksAndMessages(null);
                    }
                    msgDispatchThread.quitSafely();
                    msgHandler=null;
                    msgDispatchThread = null;
                    AppLogger.debug(TAG, "Msg_Dispatcher thread schedule quit");
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
            AppLogger.debug(TAG,"destroyMsgDispatcherIfNeed "+e);
        }
        finally {
            lock.unlock();
        }
    }
    public static MessageCenter getInstance(){
        return instance;
    }

    /**
     * Starts the thread only while msgDispatchThread is null, so repeated registrations create it
     * once. The Handler uses this object as its callback, so handleMessage runs on the dispatch
     * thread.
     */
    private void initMsgDispatcherIfNeed(){
        try {
            lock.lock();
            if (listenerSparseIntArray.size() > 0&&msgDispatchThread==null) {
                    msgDispatchThread = new HandlerThread("Msg_Dispatcher");
                    msgDispatchThread.setDaemon(true);
                    msgDispatchThread.start();
                    // getLooper waits until the started thread has prepared its looper, which is
                    // why start() must come first.
                    msgHandler = new Handler(msgDispatchThread.getLooper(), this);
                    AppLogger.debug(TAG, " Msg_Dispatcher thread start");
            }
        }
        catch (Exception e){
            e.printStackTrace();
            AppLogger.debug(TAG,"initMsgDispatcherIfNeed "+e);
        }
        finally {
            lock.unlock();
        }
    }
    @Override
    public int cancelAllPendingMsg(int what) {
        try {
            if (lock.tryLock(WAITING_TIME, TimeUnit.MILLISECONDS)) {
                try {
                    if (msgHandler != null) {
                        msgHandler.removeMessages(what);
                    }
                    return CODE_OK;
                } finally {
                    lock.unlock();
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
            AppLogger.debug(TAG,"cancelAllPendingMsg "+e);
        }
        return CODE_REJECT;
    }

    /*dispatches a TaskMessage to the listener registered for its type*/
    @Override
    public  boolean handleMessage(Message msg) {
        ProcessListener listener;
        // Only the lookup holds the lock. notify runs after unlocking, so a slow listener does not
        // block registerListener or sendMsg.
        lock.lock();
        try {
            listener=listenerSparseIntArray.get(msg.what);
        } finally {
            lock.unlock();
        }
        AppLogger.debug(TAG,"handleMessage msg:"+msg.obj);
        if(listener!=null&&msg.obj!=null){
            // Other obj types are ignored. notify puts the TaskMessage back in the pool, so the
            // message must not be used after this call.
            if (msg.obj instanceof TaskMessage)
                ((TaskMessage)msg.obj).notify(listener);
        }
        return true;
    }

    @Override
    public void registerListener(HolderType holderType,TaskHolder.TaskType taskType,ProcessListener listener){
        // A null listener is not stored, but the dispatcher check below still runs.
        if(listener!=null){
            lock.lock();
            try {
                listenerSparseIntArray.put(TaskUtils.getTypeWithHoldTypeAndTaskType(holderType.Index(),taskType.ordinal()),listener);
            } finally {
                lock.unlock();
            }
        }
        AppLogger.debug(TAG,"registerListener " +taskType);
        // Called after releasing the lock. initMsgDispatcherIfNeed takes the lock itself and
        // starts the thread once the map is non-empty.
        initMsgDispatcherIfNeed();
    }


    @Override
    public  int removeMsg(TaskMessage msg){
        try {
            if (lock.tryLock(WAITING_TIME, TimeUnit.MILLISECONDS)) {
                try {
                    if (msgHandler != null && msg != null) {
                        // Android matches obj by identity here, so only this exact instance is
                        // removed. Other pending events of the same type stay queued.
                        msgHandler.removeMessages(msg.type, msg);//remove only messages carrying this object
                    }
                    return CODE_OK;
                } finally {
                    lock.unlock();
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
            AppLogger.debug(TAG,"removeMsg "+e);
        }
        return CODE_REJECT;
    }


    @Override
    public  int sendMsg(TaskMessage msg) {
        try {
            if (lock.tryLock(WAITING_TIME, TimeUnit.MILLISECONDS)) {
                try {
                    // Rejects when no thread is running, for example before any listener is
                    // registered, so a message is never queued without a consumer.
                    if (msgHandler != null&&msgDispatchThread!=null&&msgDispatchThread.isAlive()) {
                        // Posting the same instance twice would make notify run twice and recycle
                        // it twice into the pool.
                        if(msgHandler.hasMessages(msg.type,msg)){
                            AppLogger.debug(TAG,"resendMsg");
                            return CODE_REJECT;
                        }
                        Message message=msgHandler.obtainMessage(msg.type);
                        message.obj=msg;
                        message.sendToTarget();
                    }
                    else
                        return CODE_REJECT;
                    return CODE_OK;
                } finally {
                    lock.unlock();
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
            AppLogger.debug(TAG,"sendMsg "+e);
        }
        return CODE_REJECT;
    }

    @Override
    public void unRegisterListener(HolderType holderType,TaskHolder.TaskType taskType){
        lock.lock();
        try {
            listenerSparseIntArray.remove(TaskUtils.getTypeWithHoldTypeAndTaskType(holderType.Index(),taskType.ordinal()));
        } finally {
            lock.unlock();
        }
        AppLogger.debug(TAG,"unRegisterListener "+taskType);
        // Quits the thread only if this was the last listener.
        destroyMsgDispatcherIfNeed();
    }





}
