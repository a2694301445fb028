/*
 * Declares the read-only view a task center exposes for persistence: task type, total, success and
 * failure counts, status, time, extra text, auto and user-pause flags, network environment and
 * group info. It also defines five status codes, numbered 0 to 4.
 */
package com.lenovo.leos.cloud.lcp.dao;

import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter;

public interface PersistentCenter {
    public static final int IDLE_STATUS = 0;
    public static final int RUNNING_STATUS = 1;
    public static final int PAUSE_STATUS = 2;
    public static final int STOP_STATUS = 3;
    public static final int CANCEL_STATUS = 4;

    int getTaskType();

    int getTaskCount();

    int getSuccessTasks();

    int getFailedTasks();

    int getStatus();

    long getTime();

    String getExtra();

    boolean isAuto();

    String buildCenterUUID();

    MessageCenter.HolderType type();

    int getTypeOpsState();

    boolean isUserPause();

    public int getNetworkEnv();

    public String getGroupInfo();
}
