/*
 * Static helpers for persisted task data. They copy a PersistentTask or a stored center into a
 * TaskInfo, pack and unpack the int center type that combines holder type and task type, and
 * restart stored centers. The restart path reads stored centers on a background thread, rebuilds
 * TaskParams from each packed type and hands them to TaskCenterManager.restoreCenter.
 */
package com.lenovo.leos.cloud.lcp.common;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.TaskCenterManager;
import com.lenovo.leos.cloud.lcp.dao.PersistentCenter;
import com.lenovo.leos.cloud.lcp.dao.PersistentTask;
import com.lenovo.leos.cloud.lcp.dao.TaskPersistentManager;
import com.lenovo.leos.cloud.lcp.dao.vo.TaskCenterInfoV6;
import com.lenovo.leos.cloud.lcp.dao.vo.TaskInfo;
import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter;
import com.lenovo.leos.cloud.lcp.task.Task;
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder;
import com.syteza.filemanager.utils.AppLogger;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class TaskUtils {
    private static boolean restart = false;

    public static void clearHistory() {
        TaskPersistentManager.getInstance().clearAllTaskHistory();
    }

    /**
     * Returns null for null input. params is copied only when the task is also a Task; otherwise
     * it keeps TaskInfo's default.
     */
    public static TaskInfo createInfo(PersistentTask ept, int holderStatus) {
        if (ept == null) {
            return null;
        }
        TaskInfo ft = new TaskInfo();
        ft.holderStatus = holderStatus;
        ft.taskId = ept.getTaskId();
        ft.extra = ept.getExtra();
        ft.puid = ept.getParentUUID();
        ft.status = ept.getCurrentStatus();
        ft.trackEvent = ept.getTrackEvent();
        ft.isAuto = ept.isAuto();
        ft.uuid = ept.getUUID();
        ft.result = ept.getResult();

        ft.holderType = MessageCenter.HolderType.getValue(ept.getHolderType());
        if (ept instanceof Task) {
            ft.params = ((Task) ept).getParams();
        }
        ft.taskType = TaskHolder.TaskType.valueOf(ept.getTaskType());
        ft.createTime = ept.getCreateTime();
        return ft;
    }

    /**
     * Gives the same "holder&task" key format as TaskParams.keyInMap. For example, 0x23 yields the
     * names for holder value 2 and task value 3.
     */
    public static String createKeyByCenterType(int centerType) {
        MessageCenter.HolderType holderType = getHolderType(centerType);
        TaskHolder.TaskType taskType = getTaskType(centerType);
        return String.format("%s&%s", holderType.name(), taskType.name());
    }

    /**
     * For example, centerType 35 (0x23): 35 >> 4 = 2, and masking with 0xf keeps 2. Bits above bit
     * 7 are dropped by the mask.
     */
    public static MessageCenter.HolderType getHolderType(int centerType) {
        //centerType 第4-7位标识HolderType 低4位标识TaskType
        int shift = 4;
        int holderType = centerType >> shift;
        holderType = holderType & 0xf;
        return MessageCenter.HolderType.getValue(holderType);
    }

    public static TaskHolder.TaskType getTaskType(int centerType) {
        return TaskHolder.TaskType.valueOf(centerType & 0xf);
    }

    /**
     * Inverse of getHolderType and getTaskType: holder 2 and task 3 give 2 << 4 | 3 = 35.
     * taskTypeValue must fit in 0..15, or it overlaps the holder bits.
     */
    public static int getTypeWithHoldTypeAndTaskType(int holderTypeValue, int taskTypeValue) {
        int shift = 4;
        return holderTypeValue << shift | taskTypeValue;
    }

    /**
     * The static flag means only the first call starts the worker thread; later calls return at
     * once.
     */
    public static void restartDropTasksByAccident(Context context) {
        if (restart) {
            return;
        }
        restart = true;
        final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                syncRestartDropTasksByAccident(context);
            }
        });
        t.setName("restartDropTasksByAccident");
        t.start();
    }

    private static void syncRestartDropTasksByAccident(Context context) {
        TaskPersistentManager persistentManager = TaskPersistentManager.getInstance();
        Map<String, List<TaskCenterInfoV6>> centerMap = persistentManager.getTaskCenters(1);
        Set<String> keys = centerMap.keySet();
        // For each key, only the first center listed is examined, and only when its status is 1 or
        // 2.
        for (String key : keys) {
            List<TaskCenterInfoV6> centers = centerMap.get(key);
            if (centers != null && centers.size() > 0) {
                TaskCenterInfoV6 centerInfoV6 = centers.get(0);
                if (centerInfoV6 != null && centerInfoV6.status > 0 && centerInfoV6.status < 3) {
                    TaskParams params = null;
                    // Only FILE centers are rebuilt. The other listed holder types are logged and
                    // skipped, and a holder type with no case also leaves params null.
                    switch (getHolderType(centerInfoV6.type)) {
                    case FILE:
                        params = new TaskParams.Files(context);
                        break;
                    case PHOTO:
                    case DEFAULT:
                    case CONTACT:
                    case CALLLOG:
                    case SMS:
                    case APP:
                        AppLogger.debug("restartDropTasks", "need to impl");
                        break;
                    }
                    if (params != null) {
                        params.setTaskType(getTaskType(centerInfoV6.type));
                        // Copying the stored networkEnv matters because Files.getHolderInstance
                        // throws if it is -1.
                        params.setNetworkEnv(centerInfoV6.networkEnv);
                        params.setUuid(centerInfoV6.uuid);
                        TaskCenterManager.restoreCenter(params);
                    }
                }
            }
        }
    }

    /**
     * Builds a TaskInfo from the center alone, with fixed taskId -1, status 1 and result 0. An
     * empty uuid or a null center gives null.
     */
    public static TaskInfo wrapMockTask(String uuid, PersistentCenter dbCenter) {
        if (!TextUtils.isEmpty(uuid) && dbCenter != null) {
            TaskInfo taskInfo = new TaskInfo();
            taskInfo.taskId = -1;
            taskInfo.puid = dbCenter.buildCenterUUID();
            taskInfo.status = 1;
            taskInfo.isAuto = dbCenter.isAuto();
            taskInfo.uuid = uuid;
            taskInfo.result = 0;
            taskInfo.holderType = dbCenter.type();
            taskInfo.holderStatus = dbCenter.getStatus();
            taskInfo.taskType = TaskHolder.TaskType.valueOf(dbCenter.getTaskType());
            return taskInfo;
        }
        return null;
    }
}
