/*
 * Stores task and task-center state in two DAO-backed tables and reads it back as PersistentTask
 * and PersistentCenter views. Writes go through persistTask and persistTaskCenter, which hand
 * items to a lazily started background Persistor thread per kind; each thread batches its queue
 * and upserts it through savePersistentTask or savePersistentCenter. Several readers first call a
 * waitSave...Finish helper, which blocks on that persistor's lock until its queue and in-flight
 * batch are empty, with or without a time limit. Cancel operations run on short-lived threads and
 * rewrite stored status to 6, which later saves keep instead of overwriting. The class is a
 * singleton from getInstance, so the two persistor fields are shared by every caller.
 */
package com.lenovo.leos.cloud.lcp.dao;

import com.lenovo.leos.cloud.lcp.TaskCenterManager;
import com.lenovo.leos.cloud.lcp.common.TaskParams;
import com.lenovo.leos.cloud.lcp.common.TaskUtils;
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.leos.cloud.lcp.dao.vo.TaskCenterInfoV6;
import com.lenovo.leos.cloud.lcp.dao.vo.TaskCenterInfoV6Dao;
import com.lenovo.leos.cloud.lcp.dao.vo.TaskInfoV6;
import com.lenovo.leos.cloud.lcp.dao.vo.TaskInfoV6Dao;
import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter;
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder;
import com.syteza.filemanager.utils.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class TaskPersistentManager {
    private static final String TAG = "TaskPersistentManager";

    /**
     * Built eagerly when the class loads; the private constructor keeps other code from creating a
     * second manager with its own persistor threads.
     */
    private static final TaskPersistentManager instance =
            new TaskPersistentManager();

    /**
     * Every task read, write, count and delete in this class goes through this DAO.
     */
    private TaskInfoV6Dao taskInfoV6Dao = new TaskInfoV6Dao();
    /**
     * Every center row read, write and delete goes through this DAO.
     */
    private TaskCenterInfoV6Dao centerInfoV6Dao = new TaskCenterInfoV6Dao();
    /**
     * Null until the first persistTask call, and replaced there whenever it is no longer alive;
     * while null, the task wait helpers return at once.
     */
    private TaskPersistor persistentTaskThread;
    /**
     * Center counterpart of persistentTaskThread, managed the same way by persistTaskCenter.
     */
    private CenterPersistor persistentCenterThread;

    private TaskPersistentManager() {

    }

    /**
     * Loads the single stored row for this holder type, parent UUID and task id, sets it to 6 and
     * saves it. If no row has been written yet, nothing happens, which is why cancelPendingTask
     * drains the task persistor before calling this.
     */
    private void cancelPersistOneTask(MessageCenter.HolderType type, String puid, final int taskId) {
        TaskInfoV6 tiv = taskInfoV6Dao.queryByHolderType(type.Index(), puid, taskId);
        if (tiv != null) {
            tiv.status = 6;
            tiv.save();
        }
    }

    /**
     * Marks every stored task under this holder and parent UUID as 6 except those at status 4, the
     * status getSuccessTaskCount counts. All rows go back in one batch save; a failed save is only
     * logged.
     */
    private void cancelPersistTasks(MessageCenter.HolderType type, String puid) {
        List<TaskInfoV6> taskList = taskInfoV6Dao.queryByHolderType(type.Index(), puid, null);
        if (taskList != null) {
            for (TaskInfoV6 taskInfo : taskList) {
                if (taskInfo.status != 4) {
                    taskInfo.status = 6;
                }
            }
            if (!taskInfoV6Dao.save(taskList)) {
                AppLogger.warnAgain(TAG, "cancelPersistTasks failed:" + taskList.size());
            }
        }
    }

    /**
     * Wraps a stored center row in a read-only PersistentCenter. Each getter reads the captured
     * row at call time, so later changes to that object show through. The stored combined type
     * code is split back into a task type ordinal and a holder type by TaskUtils, and the int
     * flags isAuto and isUserPause read as true only when equal to 1.
     */
    private PersistentCenter convertTaskCenterInfoV6ToPersistentCenter(final TaskCenterInfoV6 taskCenterInfoV6) {
        return new PersistentCenter() {

            @Override
            public String getGroupInfo() {
                return taskCenterInfoV6.groupInfo;
            }

            @Override
            public int getTaskType() {
                return TaskUtils.getTaskType(taskCenterInfoV6.type).ordinal();
            }

            @Override
            public MessageCenter.HolderType type() {
                return TaskUtils.getHolderType(taskCenterInfoV6.type);
            }

            @Override
            public int getTaskCount() {
                return taskCenterInfoV6.taskCount;
            }

            @Override
            public String getExtra() {
                return taskCenterInfoV6.extra;
            }

            @Override
            public boolean isAuto() {
                return taskCenterInfoV6.isAuto == 1;
            }

            @Override
            public int getSuccessTasks() {
                return taskCenterInfoV6.successCount;
            }

            @Override
            public int getFailedTasks() {
                return taskCenterInfoV6.failedCount;
            }

            @Override
            public int getStatus() {
                return taskCenterInfoV6.status;
            }

            @Override
            public String buildCenterUUID() {
                return taskCenterInfoV6.uuid;
            }

            @Override
            public int getTypeOpsState() {
                return taskCenterInfoV6.typeOpsState;
            }

            @Override
            public long getTime() {
                return taskCenterInfoV6.time;
            }

            @Override
            public int getNetworkEnv() {
                return taskCenterInfoV6.networkEnv;
            }

            @Override
            public boolean isUserPause() {
                return taskCenterInfoV6.isUserPause == 1;
            }

        };
    }

    /**
     * Wraps a stored task row as a PersistentTask whose getters read the captured row on each
     * call. needPersisted always answers true, changeStatus always returns false without touching
     * the row, and isAuto always answers false whatever the stored data holds.
     */
    private PersistentTask convertTaskInfoV6ToPersistentTask(final TaskInfoV6 taskInfoV6) {
        return new PersistentTask() {

            @Override
            public boolean needPersisted() {
                return true;
            }

            @Override
            public int getTaskType() {
                return taskInfoV6.type;
            }

            @Override
            public int getTaskId() {
                return taskInfoV6.taskId;
            }

            @Override
            public int getHolderType() {
                return taskInfoV6.holderType;
            }

            @Override
            public int getCurrentStatus() {
                return taskInfoV6.status;
            }

            @Override
            public boolean changeStatus(int fromStatus, int toStatus) {
                return false;
            }

            @Override
            public String getParentUUID() {
                return taskInfoV6.puid;
            }

            @Override
            public String getUUID() {
                return taskInfoV6.uuid;
            }

            @Override
            public String getTrackEvent() {
                return taskInfoV6.trackEvent;
            }

            @Override
            public String getExtra() {
                return taskInfoV6.extra;
            }

            @Override
            public String getGroup() {
                return taskInfoV6.group;
            }

            @Override
            public int getResult() {
                return taskInfoV6.result;
            }

            @Override
            public long getCreateTime() {
                return taskInfoV6.timestamp;
            }

            @Override
            public boolean isAuto() {
                return false;
            }
        };
    }

    public static TaskPersistentManager getInstance() {
        return instance;
    }

    /**
     * Upserts one batch of centers on the center persistor thread. Each center is matched to a
     * stored row by holder type index and center UUID, or gets a new row, then every field is
     * copied across and the rows go to the DAO in one save. Items are visited from last to first,
     * and an empty list returns before any DAO call.
     */
    private void savePersistentCenter(List<PersistentCenter> list) {
        List<TaskCenterInfoV6> centerInfoV6List = new ArrayList<TaskCenterInfoV6>();
        int size = list.size();
        if (size <= 0) return;

        AppLogger.debug(TAG, "savePersistentCenter size " + size);
        for (int index = size - 1; index >= 0; index--) {
            PersistentCenter persistentCenter = list.get(index);
            TaskCenterInfoV6 taskCenterInfoV6 =
                    centerInfoV6Dao.queryByHolderType(persistentCenter.type().Index(),
                            persistentCenter.buildCenterUUID());
            // No stored row for this UUID, so a fresh one is filled in here and inserted by the
            // batch save below.
            if (taskCenterInfoV6 == null) {
                taskCenterInfoV6 = new TaskCenterInfoV6();
            }

            // Holder type index and task type are folded into the single type code kept on the
            // row; TaskUtils.getHolderType and getTaskType undo this in the view built by
            // convertTaskCenterInfoV6ToPersistentCenter.
            taskCenterInfoV6.type = TaskUtils.getTypeWithHoldTypeAndTaskType(persistentCenter.type().Index(),
                    persistentCenter.getTaskType());
            taskCenterInfoV6.uuid = persistentCenter.buildCenterUUID();
            taskCenterInfoV6.isAuto = persistentCenter.isAuto() ? 1 : 0;

            // A stored status of 4 is kept; otherwise the center's current status is taken
            int status = 4;
            // Example: a row already stored with status 4 and a center now reporting 2 is saved as
            // 4; a stored row at 1 with the center reporting 2 is saved as 2.
            if (taskCenterInfoV6.status != 4) {
                status = persistentCenter.getStatus();
            }
            taskCenterInfoV6.status = status;

            taskCenterInfoV6.taskCount = persistentCenter.getTaskCount();
            taskCenterInfoV6.successCount = persistentCenter.getSuccessTasks();
            taskCenterInfoV6.failedCount = persistentCenter.getFailedTasks();
            taskCenterInfoV6.extra = persistentCenter.getExtra();
            taskCenterInfoV6.typeOpsState = persistentCenter.getTypeOpsState();
            taskCenterInfoV6.time = persistentCenter.getTime();
            taskCenterInfoV6.groupInfo = persistentCenter.getGroupInfo();
            taskCenterInfoV6.networkEnv = persistentCenter.getNetworkEnv();
            taskCenterInfoV6.isUserPause = persistentCenter.isUserPause() ? 1 : 0;
            // A row already collected is not added twice, as judged by the row's equals, so the
            // save receives each row once.
            if (!centerInfoV6List.contains(taskCenterInfoV6)) {
                centerInfoV6List.add(taskCenterInfoV6);
            }
        }
        // The whole batch is written in one call; rows are not retried on failure, only a warning
        // with the row count is logged.
        if (!centerInfoV6Dao.save(centerInfoV6List)) {
            AppLogger.warnAgain(TAG, "savePersistentCenter failed:" + centerInfoV6List.size());
        }
    }

    /**
     * Upserts a batch of tasks on the task persistor thread, matching each to a stored row by
     * holder type, parent UUID and task id. Like savePersistentCenter it walks the list from last
     * to first, returns early on an empty list, and writes all rows in one DAO save.
     */
    private void savePersistentTask(List<PersistentTask> list) {
        List<TaskInfoV6> taskInfoV6List = new ArrayList<TaskInfoV6>();
        int size = list.size();
        if (size <= 0) return;

        AppLogger.debug(TAG, "savePersistentTask size " + size);
        for (int index = size - 1; index >= 0; index--) {
            PersistentTask pt = list.get(index);
            TaskInfoV6 taskInfoV6 = taskInfoV6Dao.queryByHolderType(pt.getHolderType(),
                    pt.getParentUUID(), pt.getTaskId());
            if (taskInfoV6 == null) {
                taskInfoV6 = new TaskInfoV6();
                // Set only on insert, so getCreateTime on a restored task reports when the task
                // was first stored, not when it was last updated.
                taskInfoV6.timestamp = System.currentTimeMillis();
            }
            taskInfoV6.taskId = pt.getTaskId();
            taskInfoV6.holderType = pt.getHolderType();
            // A stored status of 6 (canceled) is kept
            int status = 6;
            // Example: a task canceled through cancelPendingTask is stored as 6; if an update with
            // status 5 for that task is still queued, it is saved with 6, so the cancel is not
            // undone.
            if (taskInfoV6.status != 6) {
                status = pt.getCurrentStatus();
            }
            taskInfoV6.status = status;
            taskInfoV6.trackEvent = pt.getTrackEvent();
            taskInfoV6.extra = pt.getExtra();
            taskInfoV6.uuid = pt.getUUID();
            taskInfoV6.puid = pt.getParentUUID();
            taskInfoV6.group = pt.getGroup();
            taskInfoV6.type = pt.getTaskType();
            taskInfoV6.result = pt.getResult();

            if (!taskInfoV6List.contains(taskInfoV6)) {
                taskInfoV6List.add(taskInfoV6);
            }
        }
        // The warning counts the incoming list, not the deduplicated rows actually passed to save.
        if (!taskInfoV6Dao.save(taskInfoV6List)) {
            AppLogger.warnAgain(TAG, "savePersistentTask failed:" + list.size());
        }
    }

    /**
     * Blocks with no time limit until the center persistor has nothing queued or being written.
     */
    private void waitSaveCenterFinish() {
        if (persistentCenterThread != null) {
            persistentCenterThread.waitPersistFinish();
        }
    }

    /**
     * Blocks with no time limit until the task persistor has nothing queued or being written.
     */
    private void waitSaveTaskFinish() {
        if (persistentTaskThread != null) {
            persistentTaskThread.waitPersistFinish();
        }
    }

    /**
     * Returns true at once, before the cancel has happened. The worker thread first drains the
     * task persistor so a task queued just before this call is in the table for
     * cancelPersistOneTask to find, and savePersistentTask then keeps the 6 on any later save of
     * that task.
     */
    public boolean cancelPendingTask(final MessageCenter.HolderType type, final String puid,
            final int taskId) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                waitSaveTaskFinish();
                cancelPersistOneTask(type, puid, taskId);
            }
        }).start();
        return true;
    }

    /**
     * Same pattern for a whole task type: after the task persistor drains, stored tasks of that
     * type under the UUID with status 5 are set to 6. Always returns true without waiting for the
     * cancel.
     */
    public boolean cancelPendingTaskByType(final MessageCenter.HolderType type, final String uuid,
            final TaskHolder.TaskType taskType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                waitSaveTaskFinish();
                cancelPersistTasksByType(type, uuid, taskType.ordinal());
            }
        }).start();
        return true;
    }

    /**
     * Both branches end in cancelPersistTasks on a new thread, returning before it runs. Unlike
     * cancelPendingTask, neither branch waits for the task persistor to drain first.
     */
    public void cancelPersistTasksByType(MessageCenter.HolderType type,
            String uuid) {
        if (persistentTaskThread != null) {
            persistentTaskThread.cancelPersistTasksByType(type, uuid);
        } else {
            final MessageCenter.HolderType holderType = type;
            final String holderUuid = uuid;
            new Thread(new Runnable() {

                @Override
                public void run() {
                    cancelPersistTasks(holderType, holderUuid);
                }
            }).start();
        }
    }

    /**
     * Deletes every task row, then every center row. An exception is printed and swallowed, so if
     * task deletion throws, the center rows stay; the debug line is logged either way. Items still
     * queued in either persistor are not discarded and are written afterwards.
     */
    public void clearAllTaskHistory() {
        try {
            taskInfoV6Dao.deleteAll();
            centerInfoV6Dao.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppLogger.debug(TAG, "clearAllTaskHistory");
        }
    }

    public void deleteSuccessTasks(int holderType, int status, String uuid) {
        taskInfoV6Dao.deleteSuccessByHolderType(holderType, status, uuid);
    }

    public void deleteTask(int holderType, String parentUuid, int taskId) {
        taskInfoV6Dao.deleteByTaskId(holderType, parentUuid, taskId);
    }

    public void deleteTasks(int holderType, String uuid) {
        taskInfoV6Dao.deleteByHolderType(holderType, uuid);
    }

    public List<TaskInfoV6> getFailedTasks(int holderType, String puid) {
        return taskInfoV6Dao.queryFailTaskByHolderType(holderType, puid);
    }

    /**
     * Counts stored tasks of this holder type, task type and UUID at status 5, the status the
     * pending restore queries also use. It first waits at most 100 ms for the task persistor, so a
     * count taken while writes pile up can miss tasks still queued.
     */
    public int getPendingTaskCount(final MessageCenter.HolderType type, final TaskHolder.TaskType taskType,
            final String uuid) {
        AppLogger.debug(TAG, "getPendingTaskCount " + type.name() + " uuid " + uuid);
        waitSaveTaskFinish(100);
        return taskInfoV6Dao.queryCount(type.Index(), taskType.ordinal(),
                5, uuid);
    }

    /**
     * Counts status-4 tasks through the DAO's include-result query with result 0;
     * queryFailTaskCount passes the same arguments to the exclude-result query. There is no wait
     * on the persistor here.
     */
    public int getSuccessTaskCount(final MessageCenter.HolderType type, final String uuid) {
        int count =
                taskInfoV6Dao.queryTaskCountByStatusIncludeResult(type.Index(), uuid,
                        4, 0);
        return count;
    }

    /**
     * Builds a map from center key to center rows for the FILE holder type only; every other
     * holder type is skipped. For each task type, a running center is snapshotted live into a
     * one-element list keyed by params.keyInMap, while every other task type is loaded from the
     * center table, with limit passed to the DAO, and keyed by TaskUtils.createKeyByCenterType.
     */
    public Map<String, List<TaskCenterInfoV6>> getTaskCenters(int limit) {
        long start = System.currentTimeMillis();
        Map<String, List<TaskCenterInfoV6>> centers =
                new HashMap<String, List<TaskCenterInfoV6>>();
        List<Integer> centerTypes = new ArrayList<Integer>();

        for (MessageCenter.HolderType type : MessageCenter.HolderType.values()) {
            if (type != MessageCenter.HolderType.FILE) continue;
            // One params object serves every task type; setTaskType changes it in place, so
            // keyInMap is read after the type is set, as it is below.
            TaskParams params = new TaskParams.Files(ContextUtil.getContext());
            for (TaskHolder.TaskType taskType : TaskHolder.TaskType.values()) {
                params.setTaskType(taskType);
                PersistentCenter taskCenter =
                        TaskCenterManager.getCenterInstance(params);
                // A center that is not running, or has no live instance, is read from storage
                // instead; its combined type code is saved for the second loop.
                if (!TaskCenterManager.isTaskRunning(params)
                        || taskCenter == null) {
                    centerTypes
                            .add(TaskUtils.getTypeWithHoldTypeAndTaskType(
                                    type.Index(), taskType.ordinal()));
                    continue;
                }
                TaskCenterInfoV6 taskCenterInfoV6 = new TaskCenterInfoV6();
                taskCenterInfoV6.groupInfo = taskCenter.getGroupInfo();
                taskCenterInfoV6.time = taskCenter.getTime();
                taskCenterInfoV6.status = taskCenter.getStatus();
                taskCenterInfoV6.type = TaskUtils.getTypeWithHoldTypeAndTaskType(taskCenter.type()
                                .Index(), taskCenter.getTaskType());
                taskCenterInfoV6.uuid = taskCenter.buildCenterUUID();
                taskCenterInfoV6.extra = taskCenter.getExtra();
                taskCenterInfoV6.failedCount = taskCenter.getFailedTasks();
                taskCenterInfoV6.isAuto = taskCenter.isAuto() ? 1 : 0;
                taskCenterInfoV6.successCount = taskCenter.getSuccessTasks();
                taskCenterInfoV6.taskCount = taskCenter.getTaskCount();
                taskCenterInfoV6.typeOpsState = taskCenter.getTypeOpsState();
                List<TaskCenterInfoV6> taskCenters =
                        new ArrayList<TaskCenterInfoV6>();
                taskCenters.add(taskCenterInfoV6);
                centers.put(params.keyInMap(), taskCenters);
            }
        }

        // One DAO query and one map entry per task type whose center was not running, with the
        // elapsed time logged for each.
        for (int type : centerTypes) {
            long time = System.currentTimeMillis();
            List<TaskCenterInfoV6> taskCenters =
                    centerInfoV6Dao
                            .queryByHolderType(new Integer[]{type}, limit);
            AppLogger.debug("TaskCenterActivity", "getTaskCenters query db "
                    + (System.currentTimeMillis() - time));
            centers.put(TaskUtils.createKeyByCenterType(type), taskCenters);
        }

        AppLogger.debug("TaskCenterActivity", "getTaskCenters query "
                + (System.currentTimeMillis() - start));
        return centers;
    }

    /**
     * Same key as getPendingTaskCount but with no status filter and no wait on the persistor.
     */
    public int getTotalTaskCount(final MessageCenter.HolderType type,
            final TaskHolder.TaskType taskType, final String uuid) {
        return taskInfoV6Dao.queryCount(type.Index(), taskType.ordinal(), uuid);
    }

    /**
     * True when the DAO counts at least one stored task with this UUID under the holder and parent
     * UUID; tasks still queued in the persistor are not seen.
     */
    public boolean isExist(MessageCenter.HolderType type, String puid,
            String uuid) {
        return taskInfoV6Dao.queryTaskCountByUUID(type.Index(), puid,
                uuid) > 0;
    }

    /**
     * Queues a task for saving and returns before it is written. Checking and starting the
     * persistor happen under the manager's monitor, so concurrent callers start only one thread,
     * and a thread that has died is replaced by a new one with an empty queue. The persist call
     * itself sits outside the monitor, since the persistor guards its own queue.
     */
    public void persistTask(PersistentTask task) {
        AppLogger.debug(TAG, "persistTask " + task);
        synchronized (this) {
            if (persistentTaskThread == null || !persistentTaskThread.isAlive()) {
                persistentTaskThread = new TaskPersistor();
                persistentTaskThread.setName("PersistentTaskThread");
                persistentTaskThread.start();
            }
        }
        persistentTaskThread.persist(task);
    }

    /**
     * Center counterpart of persistTask, feeding the center persistor that ends in
     * savePersistentCenter.
     */
    public void persistTaskCenter(PersistentCenter taskCenter) {
        AppLogger.debug(TAG, "persistTaskCenter " + taskCenter + " onThread "
                + Thread.currentThread());
        synchronized (this) {
            if (persistentCenterThread == null || !persistentCenterThread.isAlive()) {
                persistentCenterThread = new CenterPersistor();
                persistentCenterThread.setName("persistentCenterThread");
                persistentCenterThread.start();
            }
        }
        persistentCenterThread.persist(taskCenter);
    }

    /**
     * Status-4 count through the exclude-result query, with the query time logged.
     */
    public int queryFailTaskCount(final MessageCenter.HolderType type, final String uuid) {
        long time = System.currentTimeMillis();
        int count =
                taskInfoV6Dao.queryTaskCountByStatusExcludeResult(type.Index(),
                        uuid, 4, 0);
        AppLogger.debug("TaskCenterActivity", "queryFailTaskCount query db "
                + (System.currentTimeMillis() - time));
        return count;
    }

    /**
     * Returns at most limit stored tasks for the holder and parent UUID in DAO order, without
     * waiting for the persistor; a limit of 0 or less gives an empty array. The holder goes in as
     * the enum ordinal, as in the pending restore queries below.
     */
    public PersistentTask[] syncQueryAllTask(final MessageCenter.HolderType type,
            final String uuid, int limit) {
        AppLogger.debug(TAG, "syncQueryAllTask " + type.name() + " uuid " + uuid
                + " limit " + limit);

        int count = 0;
        List<PersistentTask> taskList = new ArrayList<PersistentTask>();
        List<TaskInfoV6> taskInfoV6List = taskInfoV6Dao.queryByHolderType(
                type.ordinal(), uuid, null);
        for (TaskInfoV6 taskInfoV6 : taskInfoV6List) {
            // The DAO returns every matching row; the cut to limit happens only here.
            if (count >= limit) {
                break;
            }
            PersistentTask task = convertTaskInfoV6ToPersistentTask(taskInfoV6);
            taskList.add(task);
            count++;
        }

        return taskList.toArray(new PersistentTask[0]);
    }

    /**
     * Here the DAO applies the limit itself; there is no persistor wait.
     */
    public PersistentTask[] syncQueryCacheCompleteTasks(MessageCenter.HolderType holderType, TaskHolder.TaskType taskType, String puid, int limit) {
        List<TaskInfoV6> taskInfoV6List = taskInfoV6Dao.queryCacheCompleteTasks(holderType.ordinal(), taskType.ordinal(), puid, limit);
        List<PersistentTask> taskList = new ArrayList<PersistentTask>();
        for (TaskInfoV6 taskInfoV6 : taskInfoV6List) {
            PersistentTask task = convertTaskInfoV6ToPersistentTask(taskInfoV6);
            taskList.add(task);
        }
        return taskList.toArray(new PersistentTask[0]);
    }

    /**
     * Loads tasks for the holder index and parent UUID with the DAO's array filter {0, 4} and
     * wraps each row, sizing the result to the row count. It does not wait for the task persistor.
     */
    public PersistentTask[] syncRestoreInterruptTask(MessageCenter.HolderType holderType,
            String puid) {
        List<TaskInfoV6> taskInfoV6List = taskInfoV6Dao.queryByHolderType(
                holderType.Index(), puid, new int[]{
                        0, 4
                });
        PersistentTask[] tasks = new PersistentTask[taskInfoV6List.size()];
        for (int i = 0; i < taskInfoV6List.size(); i++) {
            tasks[i] = convertTaskInfoV6ToPersistentTask(taskInfoV6List.get(i));
        }

        return tasks;
    }

    /**
     * Blocks with no time limit until the task persistor drains, so tasks queued moments ago are
     * included, then reads status-5 tasks of this task type with limit passed to the DAO.
     */
    public PersistentTask[] syncRestorePendingTask(final MessageCenter.HolderType type,
            final TaskHolder.TaskType taskType, final String uuid, int limit) {
        AppLogger.debug(TAG, "syncRestorePendingTask " + type.name() + " uuid " + uuid
                + " limit " + limit);
        waitSaveTaskFinish();
        List<PersistentTask> taskList = new ArrayList<PersistentTask>();
        List<TaskInfoV6> taskInfoV6List =
                taskInfoV6Dao.queryPendingByHolderTypeAndTaskType(type.ordinal(),
                        taskType.ordinal(), 5, uuid, limit);
        for (TaskInfoV6 taskInfoV6 : taskInfoV6List) {
            PersistentTask task = convertTaskInfoV6ToPersistentTask(taskInfoV6);
            taskList.add(task);
        }

        return taskList.toArray(new PersistentTask[0]);
    }

    /**
     * Status-5 tasks of every task type for the holder and UUID; unlike the overload above, it
     * reads without waiting.
     */
    public PersistentTask[] syncRestorePendingTask(MessageCenter.HolderType type, String uuid, int limit) {
        AppLogger.debug(TAG, "syncRestorePendingTask " + type.name() + " uuid " + uuid
                + " limit " + limit);

        List<PersistentTask> taskList = new ArrayList<PersistentTask>();
        List<TaskInfoV6> taskInfoV6List =
                taskInfoV6Dao.queryPendingByHolderType(type.ordinal(),
                        5, uuid, limit);
        for (TaskInfoV6 taskInfoV6 : taskInfoV6List) {
            PersistentTask task = convertTaskInfoV6ToPersistentTask(taskInfoV6);
            taskList.add(task);
        }

        return taskList.toArray(new PersistentTask[0]);
    }

    /**
     * Status-5 tasks of every task type except excludeTaskType. The wait before the query is on
     * the center persistor, not on the task persistor.
     */
    public PersistentTask[] syncRestorePendingTaskExcludeTaskType(final MessageCenter.HolderType type,
                                               final TaskHolder.TaskType excludeTaskType, final String uuid, int limit) {
        AppLogger.debug(TAG, "syncRestorePendingTask " + type.name() + " uuid " + uuid
                + " limit " + limit);
        waitSaveCenterFinish();
        List<PersistentTask> taskList = new ArrayList<PersistentTask>();
        List<TaskInfoV6> taskInfoV6List = taskInfoV6Dao.queryPendingByHolderTypeExcludeTaskType(type.ordinal(),
                excludeTaskType.ordinal(), 5, uuid, limit);
        for (TaskInfoV6 taskInfoV6 : taskInfoV6List) {
            PersistentTask task = convertTaskInfoV6ToPersistentTask(taskInfoV6);
            taskList.add(task);
        }
        return taskList.toArray(new PersistentTask[0]);
    }

    /**
     * Like the task-typed syncRestorePendingTask, but the wait for the task persistor is bounded
     * by delayMillis; if that passes with writes pending, the query runs anyway and can miss them.
     * A delayMillis of 0 or less waits without limit.
     */
    public PersistentTask[] syncRestorePendingTaskExpire(MessageCenter.HolderType type,
            TaskHolder.TaskType taskType, String uuid, int limit, int delayMillis) {
        AppLogger.debug(TAG, "syncRestorePendingTask " + type.name() + " uuid " + uuid
                + " limit " + limit);
        waitSaveTaskFinish(delayMillis);
        List<PersistentTask> taskList = new ArrayList<PersistentTask>();
        List<TaskInfoV6> taskInfoV6List =
                taskInfoV6Dao.queryPendingByHolderTypeAndTaskType(type.ordinal(),
                        taskType.ordinal(), 5, uuid, limit);
        for (TaskInfoV6 taskInfoV6 : taskInfoV6List) {
            PersistentTask task = convertTaskInfoV6ToPersistentTask(taskInfoV6);
            taskList.add(task);
        }

        return taskList.toArray(new PersistentTask[0]);
    }

    /**
     * Waits for the center persistor to drain, then loads center rows whose combined type code
     * matches this holder and task type and whose UUID matches, wrapping each as a live view.
     */
    public PersistentCenter[] syncRestoreTaskCenter(MessageCenter.HolderType holderType,
            TaskHolder.TaskType taskType, String uuid) {
        waitSaveCenterFinish();
        List<PersistentCenter> centerList = new ArrayList<PersistentCenter>();
        List<TaskCenterInfoV6> taskCenterInfoV6List =
                centerInfoV6Dao.queryByHolderTypeAndUUID(
                        TaskUtils.getTypeWithHoldTypeAndTaskType(holderType.Index(),
                                taskType.ordinal()), uuid);
        for (TaskCenterInfoV6 taskCenterInfoV6 : taskCenterInfoV6List) {
            centerList.add(convertTaskCenterInfoV6ToPersistentCenter(taskCenterInfoV6));
        }

        return centerList.toArray(new PersistentCenter[0]);
    }

    public void deleteTask(int holderType, int taskType, String parentUuid,
            int taskId) {
        taskInfoV6Dao.deleteTask(holderType, taskType, parentUuid, taskId);
    }

    public List<TaskInfoV6> getFailedTasks(int holderType, int taskType,
            String puid, int resultCode) {
        return taskInfoV6Dao.queryFailTaskByHolderTypeAndTaskType(holderType,
                taskType, puid, resultCode);
    }

    public boolean isExist(MessageCenter.HolderType type, String puid,
            String[] uuids) {
        return taskInfoV6Dao.queryTaskCountByUUID(type.Index(), puid,
                uuids) > 0;
    }

    /**
     * Sets every stored task of this task type and UUID at status 5 to 6 and saves them in one
     * batch; other statuses are left alone. Runs on the thread started by cancelPendingTaskByType
     * after the task persistor has drained.
     */
    private void cancelPersistTasksByType(MessageCenter.HolderType type,
                                         String uuid, int taskType) {
        List<TaskInfoV6> tasks = taskInfoV6Dao.queryByTaskType(type.Index(), uuid,
                taskType, 5);
        for (TaskInfoV6 task : tasks) {
            task.status = 6;
        }
        if (!taskInfoV6Dao.save(tasks)) {
            AppLogger.warnAgain(TAG, "cancelPersistTasksByType failed:" + tasks.size());
        }
    }

    /**
     * Bounded wait: returns once delayMillis passes without a signal, leaving pending writes in
     * place.
     */
    private void waitSaveCenterFinish(int delayMillis) {
        if (persistentCenterThread != null) {
            persistentCenterThread.waitPersistFinish(delayMillis);
        }
    }

    /**
     * Bounded wait on the task persistor; getPendingTaskCount uses 100 ms.
     */
    private void waitSaveTaskFinish(int delayMillis) {
        if (persistentTaskThread != null) {
            persistentTaskThread.waitPersistFinish(delayMillis);
        }
    }

    /**
     * Single-consumer write-behind queue run as its own thread. Producers call persist, the run
     * loop turns the queue into batches for doPersist, and waitPersistFinish lets readers block
     * until nothing is queued or being written. persistLock guards both lists; hasDataCondition
     * wakes the loop when data arrives, and noDataCondition wakes waiters when a batch ends with
     * the queue empty.
     */
    public static abstract class Persistor<T> extends Thread {
        ReentrantLock persistLock = new ReentrantLock();
        Condition hasDataCondition = persistLock.newCondition();
        Condition noDataCondition = persistLock.newCondition();

        /**
         * Items waiting for the next batch; persist keeps at most one item per equals match here.
         */
        List<T> queuedList = new ArrayList<T>();
        /**
         * Copy of the batch being written, non-empty while doPersist runs, so waitPersistFinish
         * counts in-flight items as pending.
         */
        List<T> savingList = new ArrayList<T>();

        /**
         * An item equal to one already queued replaces it at the same position, so only its latest
         * state is saved and queue order is kept. Example: queue [A, B, C] plus B2 equal to B
         * gives [A, B2, C]. Items already moved to savingList are not matched, so the same item
         * can be saved again in the next batch.
         */
        public void persist(T persistItem) {
            AppLogger.debug(TAG, "persist " + persistItem);
            try {
                persistLock.lock();
                int index = queuedList.indexOf(persistItem);
                if (index >= 0) {
                    queuedList.remove(index);
                    queuedList.add(index, persistItem);
                } else {
                    queuedList.add(persistItem);
                }
                // Wakes the run loop if it is waiting; if the loop is busy writing, the signal
                // goes unseen, but its 200 ms timed wait still collects the item.
                hasDataCondition.signalAll();
            } finally {
                persistLock.unlock();
            }
        }

        /**
         * Loops for the life of the thread. Each pass waits up to 200 ms, takes the whole queue as
         * one batch under the lock, writes it with the lock released so persist never waits on
         * storage, then clears savingList and wakes waiters only if nothing new arrived meanwhile.
         */
        @Override
        public void run() {
            // Reused for every batch and cleared after each doPersist, so no batch is written
            // twice.
            List<T> persistList = new ArrayList<T>();
            while (true) {
                try {
                    persistLock.lock();
                    try {
                        // Timed so that items queued while this thread was outside the wait are
                        // still collected within 200 ms. An interrupt skips taking the queue on
                        // this pass.
                        hasDataCondition.await(200, TimeUnit.MILLISECONDS);
                        if (queuedList.size() > 0) {
                            savingList.addAll(queuedList);
                            persistList.addAll(queuedList);
                            queuedList.clear();
                        }
                    } catch (InterruptedException e) {
                    }
                } finally {
                    persistLock.unlock();
                }

                // Runs outside the lock; an exception thrown here ends run, after which isAlive is
                // false and the next persistTask or persistTaskCenter call starts a new thread.
                if (persistList.size() > 0) {
                    doPersist(persistList);
                    persistList.clear();
                }

                try {
                    persistLock.lock();
                    savingList.clear();
                    // If persist added items during the write, waiters keep waiting for the next
                    // batch instead of waking with work pending.
                    if (queuedList.size() <= 0) {
                        noDataCondition.signalAll();
                    }
                } finally {
                    persistLock.unlock();
                }
            }
        }

        /**
         * Returns at once when nothing is queued or being written, and rechecks both lists after
         * every wake-up. With a positive delayMillis, a timed wait that passes without a signal
         * returns with work still pending; with 0 or less it waits until signaled. Interrupts are
         * logged and the loop continues, so they never end the wait.
         */
        void waitPersistFinish(long delayMillis) {
            try {
                persistLock.lock();
                while (queuedList.size() > 0 || savingList.size() > 0) try {
                    if (delayMillis > 0) {
                        if (!noDataCondition.await(delayMillis, TimeUnit.MILLISECONDS)) {
                            return;
                        }
                    }
                    noDataCondition.await();
                } catch (InterruptedException e) {
                    AppLogger.debug(TAG, "wait" + this.getName()
                            + "InterruptedException");
                }
            } finally {
                persistLock.unlock();
            }
        }

        /**
         * Unbounded form, used by the waitSave...Finish helpers without an argument.
         */
        void waitPersistFinish() {
            waitPersistFinish(0);
        }

        /**
         * Writes one batch; called only from run, on this thread, without the lock held. The list
         * is cleared after it returns, so an implementation must not keep it.
         */
        abstract void doPersist(List<T> list);
    }

    /**
     * Inner, non-static class so it can reach the manager's private savePersistentCenter.
     */
    class CenterPersistor extends Persistor<PersistentCenter> {

        @Override
        void doPersist(List<PersistentCenter> list) {
            savePersistentCenter(list);
        }
    }

    /**
     * Inner, non-static class so it can reach the manager's private savePersistentTask and
     * cancelPersistTasks.
     */
    class TaskPersistor extends Persistor<PersistentTask> {
        /**
         * Runs cancelPersistTasks on a new thread and returns at once; this persistor's queue is
         * left as it is.
         */
        public void cancelPersistTasksByType(final MessageCenter.HolderType type, final String uuid) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    cancelPersistTasks(type, uuid);
                }
            }).start();
        }

        @Override
        void doPersist(List<PersistentTask> list) {
            savePersistentTask(list);
        }
    }
}
