/*
 * Declares a message hub for RemoteMessage objects: send or remove single messages, cancel pending
 * ones by message type, and attach or detach a RemoteEventListener per task type.
 */
package com.syteza.filemanager.mirror.msgcenter.inter;

import com.syteza.filemanager.mirror.msgcenter.vo.RemoteMessage;
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil;
import com.syteza.filemanager.mirror.sync.nonetask.RemoteEventListener;

public interface RemoteMessageCenter {
    int WAITING_TIME = 500;
    int sendMsg(RemoteMessage msg);
    int removeMsg(RemoteMessage msg);

    /**
     * registerListener  for message handle call {@link #unRegisterListener(RemoteTaskUtil.TaskType)} while necessary
     */
    void registerListener(RemoteTaskUtil.TaskType type,RemoteEventListener listener);
    void unRegisterListener(RemoteTaskUtil.TaskType type);

    /**
     * msgType is an int like RemoteMessage.type, which Builder.create fills with a TaskType
     * ordinal.
     */
    int cancelAllPendingMsg(int msgType);

}
