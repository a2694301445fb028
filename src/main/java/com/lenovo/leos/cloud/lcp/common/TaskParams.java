/*
 * Describes which kind of task holder to build and creates it. A caller sets task type, network
 * environment, auto flag, group and uuid, and getHolderInstance returns a TaskHolder configured
 * from them. keyInMap gives the "holder&task" key for the pair. Files builds a file center whose
 * startSync turns SyncData collections into backup or restore tasks, or rebuilds persisted tasks
 * on retry. Default builds a DefaultTaskCenter fixed to SYNC.
 */
package com.lenovo.leos.cloud.lcp.common;

import android.content.Context;

import com.lenovo.leos.cloud.lcp.dao.PersistentTask;
import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter;
import com.lenovo.leos.cloud.lcp.task.BaseTask;
import com.lenovo.leos.cloud.lcp.task.filetasks.FileBackupTask;
import com.lenovo.leos.cloud.lcp.task.filetasks.FileRestoreTask;
import com.lenovo.leos.cloud.lcp.task.filetasks.SyncData;
import com.lenovo.leos.cloud.lcp.taskcenter.TaskCenter;
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder;
import com.lenovo.leos.cloud.lcp.track.vo.TrackEvent;
import com.lenovo.leos.cloud.lcp.ui.TaskRunningService;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.TrackEvents;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class TaskParams {

    private static final String TAG = "TaskParams";
    /**
     * Bundle key under which a progress message may carry its remote task as JSON.
     */
    public static final String KEY_TASK = "key_task";
    String group;
    /**
     * -1 means not set, and Files.getHolderInstance refuses to build a holder while it is still
     * -1. NETWORK_MOBILE (0) and NETWORK_WIFI (1) are the values defined for it.
     */
    int networkEnv = -1;
    int taskID = -1;
    boolean isAuto;
    TaskHolder.TaskType taskType;
    Context context;
    String uuid;

    public String getGroup() {
        return group;
    }

    public int getNetworkEnv() {
        return networkEnv;
    }

    public int getTaskID() {
        return taskID;
    }

    public TaskHolder.TaskType getTaskType() {
        return taskType;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isAuto() {
        return isAuto;
    }

    /**
     * Joins the holder type and task type names; for example, FILE and BACK give "FILE&BACK". This
     * is the same format TaskUtils.createKeyByCenterType produces from a packed center type. Both
     * parts must be non-null or it throws.
     */
    public String keyInMap() {
        if (getTaskType() == null || type() == null) {
            throw new RuntimeException("TaskParams  must contain taskType and type");
        }
        return String.format("%s&%s", type().name(), getTaskType().name());
    }

    public void setAuto(boolean auto) {
        isAuto = auto;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setNetworkEnv(int networkEnv) {
        this.networkEnv = networkEnv;
    }

    /**
     * Returns this so the id can be set in the same expression as construction.
     */
    public TaskParams setTaskID(int taskID) {
        this.taskID = taskID;
        return this;
    }

    public void setTaskType(TaskHolder.TaskType taskType) {
        this.taskType = taskType;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }



    /**
     * Private constructors leave the nested Files and Default as the only subclasses.
     */
    private TaskParams(Context context) {
        this.context = context;
    }

    private TaskParams(Context c,String puiud) {
        context = c;
        uuid = puiud;
    }


    public abstract TaskHolder getHolderInstance();

    public abstract TrackEvent trackEvent();

    public abstract MessageCenter.HolderType type();

    public static final int NETWORK_MOBILE = 0;
    public static final int NETWORK_WIFI = 1;
    /**
     * Marks a retry when passed as the first startSync argument. It is compared with equals, so it
     * must arrive as the Integer 5 (an autoboxed int literal), not as a Long or other type.
     */
    public static final int RETRY_TASK = 5;

    public static class Files extends TaskParams {
        public Files(Context context) {
            super(context);
        }

        public Files(Context context, String puiud) {
            super(context, puiud);
        }

        TrackEvent trackEvent;

        /**
         * Chains to this(context), so uuid stays null. The four-argument constructor also sets
         * uuid.
         */
        public Files(Context context, TrackEvent trackEvent) {
            this(context);
            this.trackEvent = trackEvent;
        }

        public Files(Context context, String puiud, TrackEvent trackEvent) {
            super(context, puiud);
            this.trackEvent = trackEvent;
        }

        @Override
        public TaskHolder getHolderInstance() {
            // The anonymous center reads Files.this.context, trackEvent and taskType when its
            // methods run, not when the holder is built.
            TaskHolder holder = new TaskCenter(context) {
                @Override
                public String getTrackEvent() {
                    return Files.this.trackEvent == null ? null : Files.this.trackEvent.toString();
                }

                @Override
                public void resolveTrackType(TrackEvent trackEvent) {
                }

                // Only BACK and RESTORE, as read from the holder's own task type, start
                // TaskRunningService before the default start handling. The private variants skip
                // it.
                @Override
                protected void onFirstTaskStart() {
                    if (getTaskType() == TaskHolder.TaskType.BACK.ordinal()
                            || getTaskType() == TaskHolder.TaskType.RESTORE.ordinal()) {
                        TaskRunningService.Companion.startTaskService(Files.this.context, type(), TaskHolder.TaskType.valueOf(getTaskType()));
                    }
                    super.onFirstTaskStart();
                }

                @Override
                public MessageCenter.HolderType type() {
                    return MessageCenter.HolderType.FILE;
                }

                @Override
                public BaseTask restoreTask(PersistentTask task) {
                    // Kinds with no branch here yield null, so retry arrays may hold null entries.
                    if (task.getTaskType() == TaskHolder.TaskType.BACK.ordinal()
                            || task.getTaskType() == TaskHolder.TaskType.PRIVATE_BACK.ordinal()) {
                        return FileBackupTask.Companion.create(Files.this.context, task);
                    } else if (task.getTaskType() == TaskHolder.TaskType.RESTORE.ordinal()
                            || task.getTaskType() == TaskHolder.TaskType.PRIVATE_RESTORE.ordinal()) {
                        return FileRestoreTask.Companion.create(task);
                    }
                    return null;
                }

                @Override
                public void trackEventEnd(TrackEvent trackEvent) {
                    // The label is End_Upload for BACK and PRIVATE_BACK and End_Download
                    // otherwise. The elapsed time is now minus getTime(), in milliseconds.
                    TrackEvents.INSTANCE.logTen(trackEvent.getParamSourcePN(), trackEvent.getParamForm(),
                            Files.this.taskType ==
                                  TaskHolder.TaskType.BACK || Files.this.taskType ==
                                  TaskHolder.TaskType.PRIVATE_BACK ? "End_Upload"
                                    : "End_Download", buildCenterUUID(), null,
                            String.valueOf(getStatus()), getStateDesc(),
                            String.valueOf(System.currentTimeMillis() - getTime()), getGroupInfo(),
                            String.valueOf(getSize()));
                }

                @Override
                public void trackEventStart(TrackEvent trackEvent) {
                    // Start_Upload is logged only when taskType is BACK; every other type logs
                    // Start_Download.
                    TrackEvents.INSTANCE.logFour(trackEvent.getParamSourcePN(), trackEvent
                          .getParamForm(), Files.this.taskType ==
                            TaskHolder.TaskType.BACK ? "Start_Upload"
                            : "Start_Download", buildCenterUUID());
                }

                @Override
                public BaseTask[] startSync(TaskParams params, Object... input) {
                    // 重试：input[0] 为 RETRY_TASK，input[1] 为待恢复的 PersistentTask 数组
                    if (input != null && input.length == 2) {
                        // A two-element input whose first element is not RETRY_TASK falls through
                        // to the collection handling below. On retry, results keep the order of
                        // the persisted records, one per record.
                        if (input[0] != null && input[0].equals(TaskParams.RETRY_TASK)) {
                            PersistentTask[] tasks = (PersistentTask[]) input[1];
                            BaseTask[] result = new BaseTask[tasks.length];
                            for (int i = 0; i < tasks.length; i++) {
                                result[i] = restoreTask(tasks[i]);
                            }
                            return result;
                        }
                    }
                    // Only Collection arguments are read, and inside them only SyncData items,
                    // each becoming one task; any other value is skipped silently. For example,
                    // one list of three SyncData with taskType BACK yields three FileBackupTask
                    // objects. Task types other than the four backup/restore kinds are logged and
                    // produce nothing.
                    if (input != null && input.length > 0) {
                        List<BaseTask> results = new ArrayList<>();

                        for (Object in : input) {
                            if (in instanceof Collection<?>) {
                                Collection<?> inputs = (Collection<?>) in;

                                for (Object ip : inputs) {
                                    if (ip instanceof SyncData) {
                                        if (params.taskType == TaskHolder.TaskType.BACK || params.taskType == TaskHolder.TaskType.PRIVATE_BACK) {
                                            results.add(new FileBackupTask(Files.this.context.getApplicationContext(), (SyncData) ip, Files.this.taskType.ordinal()));
                                        } else if (params.taskType == TaskHolder.TaskType.RESTORE || params.taskType == TaskHolder.TaskType.PRIVATE_RESTORE) {
                                            results.add(new FileRestoreTask((SyncData) ip, Files.this.taskType.ordinal()));
                                        } else {
                                            AppLogger.debug(TaskParams.TAG, "startSync file cannot support " + params.taskType);
                                        }
                                    }
                                }
                            }
                        }
                        AppLogger.debug(TaskParams.TAG, "startSync file " + params.taskType + " want " + results.size());
                        return results.toArray(new BaseTask[0]);
                    }
                    // Null or empty input gives an empty array rather than null.
                    return new BaseTask[0];
                }
            };
            // The holder is built first; if networkEnv is still -1, the exception below discards
            // it.
            holder.setAuto(isAuto());
            if (networkEnv == -1) {
                throw new RuntimeException("TaskParams  must setNetworkEnv when holder created");
            }
            holder.setNetworkEnv(networkEnv);
            holder.setTaskType(taskType);
            return holder;
        }

        @Override
        public TrackEvent trackEvent() {
            return trackEvent;
        }

        @Override
        public MessageCenter.HolderType type() {
            return MessageCenter.HolderType.FILE;
        }

    }

    public static class Default extends TaskParams {
        TrackEvent trackEvent;

        public Default(Context context, TrackEvent trackEvent) {
            super(context);
            this.trackEvent = trackEvent;
        }

        public Default(Context context) {
            super(context);
        }

        @Override
        public TaskHolder getHolderInstance() {
            // Only the task type is passed on; the auto flag and network environment are not set
            // on this holder.
            TaskHolder holder = new DefaultTaskCenter(context);
            holder.setTaskType(getTaskType());
            return holder;
        }

        @Override
        public TaskHolder.TaskType getTaskType() {
            return TaskHolder.TaskType.SYNC;
        }

        @Override
        public TrackEvent trackEvent() {
            return trackEvent;
        }

        @Override
        public MessageCenter.HolderType type() {
            return MessageCenter.HolderType.DEFAULT;
        }
    }
}
