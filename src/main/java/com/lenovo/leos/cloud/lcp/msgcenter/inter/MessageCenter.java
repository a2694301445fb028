/*
 * Declares the contract for registering progress listeners per holder type and task type, and for
 * queueing, removing and cancelling TaskMessage events. It also holds the shared lock-wait limit
 * and the HolderType enum, which forms half of each listener key.
 */
package com.lenovo.leos.cloud.lcp.msgcenter.inter;

import com.lenovo.leos.cloud.lcp.common.ProcessListener;
import com.lenovo.leos.cloud.lcp.msgcenter.vo.TaskMessage;
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder;

public interface MessageCenter{
    /**
     * Milliseconds the queueing methods wait for the implementation's lock before returning a
     * reject code.
     */
    int WAITING_TIME=500;
    enum HolderType {
        CONTACT(0),
        SMS(1),
        APP(2),
        PHOTO(3),
        CALLLOG(4),
        FILE(5),
        DEFAULT(6),
        REMOTE(7);
        int index;
        HolderType(int index){
            this.index=index;
        }
        /**
         * The message key is built from Index(), and the indices declared here match the ordinals.
         */
        public int Index(){
            return index;
        }
        /**
         * 6 and any unknown index, including negatives and values above 7, fall back to DEFAULT.
         */
        public static HolderType getValue(int index){
            switch(index){
                case 0:
                    return CONTACT;
                case 1:
                    return SMS;
                case 2:
                    return APP;
                case 3:
                    return PHOTO;
                case 4:
                    return CALLLOG;
                case 5:
                    return FILE;
                case 7:
                    return REMOTE;
                default:
                    return DEFAULT;
            }
        }
    }


    void registerListener(HolderType holderType,TaskHolder.TaskType taskType,ProcessListener listener);


    /**
     * type is the combined key held in TaskMessage.type, not a HolderType index.
     */
    int cancelAllPendingMsg(int type);

    int removeMsg(TaskMessage msg);
    /**
     * queues the message for dispatch to its registered listener.
     * @param msg
     * @return 0 send message success,otherwise the message is dropped.
     */
    int sendMsg(TaskMessage msg);

    void unRegisterListener(HolderType holderType,TaskHolder.TaskType taskType);
}
