/*
 * Declares what a persistable task reports: group, UUID, parent UUID, holder and task types,
 * result, status and extra text, plus seven status codes numbered 0 to 6. changeStatus takes an
 * expected and a new status and returns a boolean, and getCreateTime returns 0 unless an
 * implementation overrides it.
 */
package com.lenovo.leos.cloud.lcp.dao;

public interface PersistentTask {
    public static final int INIT_STATUS = 0;
    public static final int ADD_STATUS = 1;
    public static final int RUNNING_STATUS = 2;
    public static final int PAUSE_STATUS = 3;
    public static final int FINISH_STATUS = 4;
    public static final int PENDING_STATUS = 5;
    public static final int CANCEL_STATUS = 6;

    String getGroup();

    String getUUID();

    int getHolderType();

    int getTaskType();

    String getParentUUID();

    String getTrackEvent();

    int getResult();

    int getTaskId();

    boolean isAuto();

    boolean needPersisted();

    int getCurrentStatus();

    String getExtra();

    boolean changeStatus(int expected, int current);

    default long getCreateTime() {return 0;}
}
