/*
 * Carries one progress event from a sender to a ProcessListener and recycles itself through a
 * small shared pool. Builder fills in a combined type key, a process value, an optional subProcess
 * and an optional Bundle. notify decodes those fields into at most one listener callback and then
 * returns the object to the pool. Start and finish are encoded as Integer.MIN_VALUE and
 * Integer.MAX_VALUE in process, with subProcess left at -1.
 */
package com.lenovo.leos.cloud.lcp.msgcenter.vo;

import android.os.Bundle;

import com.lenovo.leos.cloud.lcp.common.ProcessListener;
import com.lenovo.leos.cloud.lcp.common.TaskUtils;
import com.lenovo.leos.cloud.lcp.dao.vo.TaskInfo;
import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter;
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder;
import com.syteza.filemanager.utils.AppLogger;

import java.util.Vector;

/*also can be regarded as callback*/
public class TaskMessage {

    private static final String TAG="TaskMessage";

    /**
     * The Vector is synchronized by itself, but the size check and the removal in obtain must
     * happen as one step.
     */
    private static final Object sPoolSync = new Object();
    private static final Vector<TaskMessage> objectPool = new Vector<>();
    /**
     * Once the pool holds 20 instances, further recycled ones are dropped and left to the garbage
     * collector.
     */
    private static final int MAX_POOL_SIZE=20;


    private TaskMessage(){
        reset();
    }

    public int type;
    /**
     * -1 means unset. Integer.MIN_VALUE marks start, Integer.MAX_VALUE marks finish, and 0..100 is
     * progress.
     */
    int process;
    int subProcess;
    Bundle extra; //could be null

    /**
     * Takes the oldest pooled instance and resets it, or allocates a new one when the pool is
     * empty.
     */
    static TaskMessage obtain(){
        synchronized (sPoolSync) {
            if (objectPool.size() > 0) {
                TaskMessage msg = objectPool.remove(0);
                msg.reset();
                return msg;
            }
        }
        return new TaskMessage();
    }

    private void recycle(){
        synchronized (sPoolSync) {
            if(objectPool.size()<MAX_POOL_SIZE)
                objectPool.add(this);
        }
    }

    private void reset(){
        type =0;
        process=-1;
        subProcess=-1;
        extra=null;
    }

    @Override
    public boolean equals(Object o) {
        if(!super.equals(o)){
            if(o instanceof TaskMessage){
                TaskMessage t=(TaskMessage)o;
                return (t.type==type)&&(process==t.process)&&(subProcess==t.subProcess);
            }
            return false;
        }
        return true;
    }

    /**
     * process and subProcess start at -1. Calling create() with neither set yields a message that
     * notify routes only to onTaskEvent, and only when extra holds a taskInfo.
     */
    public static class Builder {
        int process;
        int subProcess;
        Bundle extra; //could be null
        MessageCenter.HolderType type;
        TaskHolder.TaskType taskType;


        public Builder( MessageCenter.HolderType type,TaskHolder.TaskType taskType) {
            this.type=type;
            this.taskType=taskType;
            process=-1;
            subProcess=-1;
        }

        private void setFinish(){
            process = Integer.MAX_VALUE;
        }
        private void setStart(){
            process=Integer.MIN_VALUE;
        }

        /**
         * Overrides any earlier setProcess. For example, setProcess(40).createFinish() yields
         * process Integer.MAX_VALUE, which notify treats as finish only if subProcess is still -1.
         */
        public TaskMessage createFinish(){
            setFinish();
            return create();
        }

        public TaskMessage createStart(){
            setStart();
            return create();
        }

        public TaskMessage create(){
            TaskMessage taskMessage=TaskMessage.obtain();
            taskMessage.type = TaskUtils.getTypeWithHoldTypeAndTaskType(type.Index(),taskType.ordinal());
            taskMessage.process = process;
            taskMessage.subProcess = subProcess;
            // The Bundle is shared, not copied, so setExtra(key, value) calls after create also
            // change the Bundle of messages already created.
            taskMessage.extra = extra;
            return taskMessage;
        }

        public Builder setProcess(int process){
            // Values outside 0..100 throw, which also keeps progress from colliding with the -1,
            // Integer.MIN_VALUE and Integer.MAX_VALUE markers.
            if(process<0||process>100){
                throw new RuntimeException("process must in [0,100] current is "+process);
            }
            this.process=process;
            return this;
        }

        public Builder setSubProcess(int subProcess) {
            if(subProcess<0||subProcess>100){
                throw new RuntimeException("process must in [0,100] current is "+subProcess);
            }
            this.subProcess = subProcess;
            return this;
        }

        public Builder setExtra(String key,int value) {
            if (extra == null) {
                extra = new Bundle();
            }
            extra.putInt(key,value);
            return this;
        }
        public Builder setExtra(String key,String value) {
            if (extra == null) {
                extra = new Bundle();
            }
            extra.putString(key,value);
            return this;
        }
        public Builder setExtra(TaskInfo taskInfo){
            if(extra==null){
                extra=new  Bundle();
            }
            // notify checks this "taskInfo" key to choose onTaskEvent.
            extra.putParcelable("taskInfo",taskInfo);
            return this;
        }
        public Builder setExtra(Bundle extra){
            // Stores a copy of the given Bundle, replacing every entry set before.
            this.extra=new Bundle(extra);
            return this;
        }

    }


    /**
     * do NOT call notify twice
     */
    public void notify(ProcessListener listener){
        AppLogger.debug(TAG,"handleMessage process:"+process+" subProcess:"+subProcess+" extra:"+extra);
        if(listener!=null){
            // Checked in order: start, finish and main progress, which all need subProcess -1,
            // then sub-progress, which also passes process. For example, process 30 with
            // subProcess 50 calls onSubProcess(50, 30, extra). Both fields at -1 with no taskInfo
            // calls nothing.
            if(subProcess==-1&&process==Integer.MIN_VALUE)
                listener.onStart(extra);
            else if(subProcess==-1&&process==Integer.MAX_VALUE)
                listener.onFinish(extra);
            else if(subProcess==-1&&(process>=0&&process<=100))
                listener.onProcess(process,extra);
            else if(subProcess>=0&&subProcess<=100)
                listener.onSubProcess(subProcess,process,extra);
            else if(extra!=null&&extra.getParcelable("taskInfo")!=null)
                listener.onTaskEvent((TaskInfo)extra.getParcelable("taskInfo"));
        }
        // Runs even when listener is null, so the instance may be handed out again by obtain right
        // after this.
        recycle();
    }


}
