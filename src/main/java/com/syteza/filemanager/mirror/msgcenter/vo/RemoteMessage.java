/*
 * Carries one task event (task-type ordinal, progress value, optional Bundle) from a Builder to a
 * RemoteEventListener, reusing instances through a shared pool. Builder.create fills an instance
 * from obtain, and notify passes process and extra to the listener, then returns the instance to
 * the pool, so each message is delivered once and not touched afterwards.
 */
package com.syteza.filemanager.mirror.msgcenter.vo;

import android.os.Bundle;

import com.lenovo.leos.cloud.lcp.dao.vo.TaskInfo;
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil;
import com.syteza.filemanager.mirror.sync.nonetask.RemoteEventListener;
import com.syteza.filemanager.utils.AppLogger;

import java.util.Vector;

public class RemoteMessage {
    private static final String TAG = "RemoteMessage";
    private static final int MAX_POOL_SIZE = 20;
    private static final Object sPoolSync = new Object();
    /**
     * Shared free list, capped at MAX_POOL_SIZE; every read and write happens inside a sPoolSync
     * block.
     */
    private static final Vector<RemoteMessage> objectPool = new Vector<>();
    /**
     * -1 means unset, 0 to 100 is progress, Integer.MIN_VALUE marks start and Integer.MAX_VALUE
     * marks finish.
     */
    int process;
    public int type;
    Bundle extra;
    @Override
    public boolean equals(Object obj) {
        // Identity, or matching type and process, counts as equal; extra is ignored, so two
        // progress-50 messages of one task type compare equal even with different bundles.
        return super.equals(obj) || (obj instanceof RemoteMessage && ((RemoteMessage)obj).type == type && process == ((RemoteMessage)obj).process);
    }

    private void reset(){
        type = 0;
        process = -1;
        extra = null;
    }

    private RemoteMessage(){
        reset();
    }
    static RemoteMessage obtain(){
        synchronized (sPoolSync) {
            final Vector<RemoteMessage> sPool = objectPool;
            if (sPool.size() > 0) {
                RemoteMessage m = sPool.remove(0);
                m.reset();
                return m;
            }
        }
        return new RemoteMessage();
    }

    private void recycle(){
        synchronized (sPoolSync) {
            if (objectPool.size() < MAX_POOL_SIZE) {
                objectPool.add(this);
            }
        }
    }


    public void notify(RemoteEventListener listener){
        AppLogger.d(TAG,"handleMessage process:"+process + " extra:"+extra);
        if(listener!=null){
            listener.onEvent(process,extra);
        }
        // Recycles even when listener is null, after which obtain may hand this same object to a
        // new sender.
        recycle();
    }


    public static class Builder{
        RemoteTaskUtil.TaskType type;
        int process;
        Bundle extra;

        public Builder(RemoteTaskUtil.TaskType type) {
            this.type = type;
            this.process = -1;
        }

        public Builder setProcess(int process){
            // Only 0 to 100 inclusive passes, e.g. 100 is kept and 101 throws; start and finish
            // use the private sentinels instead.
            if(process < 0 || process > 100){
                throw  new RuntimeException("process must in [0,100] current is "+process);
            }
                this.process = process;
                return this;
        }

        private void setFinish(){
            this.process = Integer.MAX_VALUE;

        }

        private void setStart(){
            this.process = Integer.MIN_VALUE;
        }

        public Builder setExtra(String key,int value){
            if(extra == null){
                extra = new Bundle();
            }
            extra.putInt(key,value);
            return this;
        }

        public Builder setExtra(String key,String value){
            if(extra == null){
                extra = new Bundle();
            }
            extra.putString(key,value);
            return this;
        }


        public Builder setExtra(TaskInfo info){
            if(extra == null){
                extra = new Bundle();
            }
            extra.putParcelable("remoteTaskInfo",info);
            return this;
        }

        public Builder setExtra(Bundle bundle){
            // Replaces any bundle built so far with a copy, so keys set earlier through the other
            // setExtra overloads are lost; call it first.
            extra = new Bundle(bundle);
            return this;
        }


        public RemoteMessage create(){
            RemoteMessage msg = RemoteMessage.obtain();
            msg.type = this.type.ordinal();
            msg.process = this.process;
            // The message holds the builder's own Bundle, so later setExtra calls on the same
            // builder also change messages already created.
            msg.extra = extra;
            return msg;
        }

        public RemoteMessage createStart(){
            setStart();
            return create();
        }

        public RemoteMessage createFinish(){
            setFinish();
            return create();
        }
    }
}
