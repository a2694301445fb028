/*
 * Contract for a holder that queues BaseTasks and runs, pauses, resumes and cancels them, either
 * all together or by tag. It reports progress to one registered ProcessListener and keeps the
 * network environment, the task type and the auto flag. TaskType names the kinds of work, and its
 * ordinals are passed around as ints.
 */
package com.lenovo.leos.cloud.lcp.taskcenter.inter;

import com.lenovo.leos.cloud.lcp.common.ProcessListener;
import com.lenovo.leos.cloud.lcp.common.TaskGroup;
import com.lenovo.leos.cloud.lcp.common.TaskOperations;
import com.lenovo.leos.cloud.lcp.common.TaskParams;
import com.lenovo.leos.cloud.lcp.dao.vo.TaskInfo;
import com.lenovo.leos.cloud.lcp.task.BaseTask;

public interface TaskHolder extends TaskOperations {

	/**
	 * Ordinals travel as ints, for example through Task.getTaskType(), so reordering the constants
	 * changes what existing int values mean.
	 */
	public static enum TaskType {
		BACK, RESTORE, SYNC, AUTO, PRIVATE_BACK, PRIVATE_RESTORE;

		/**
		 * Maps an ordinal back to its constant: 1 gives RESTORE and 5 gives PRIVATE_RESTORE. Any
		 * value outside 0 to 5 throws a RuntimeException.
		 */
		public static TaskType valueOf(int taskType) {
			if (taskType == BACK.ordinal()) {
				return BACK;
			} else if (taskType == RESTORE.ordinal()) {
				return RESTORE;
			} else if (taskType == SYNC.ordinal()) {
				return SYNC;
			} else if (taskType == AUTO.ordinal()) {
				return AUTO;
			} else if (taskType == PRIVATE_BACK.ordinal()) {
				return PRIVATE_BACK;
			} else if (taskType == PRIVATE_RESTORE.ordinal()) {
				return PRIVATE_RESTORE;
			} else {
				throw new RuntimeException("unknown type " + taskType);
			}
		}

	}

	public abstract int addTask(TaskParams param, BaseTask... tasks);

	public abstract int cancelTask(int tag);

	public abstract void clearTask();

	public void forceContinue();

	public TaskGroup.Count getCount();

	public int getNetworkEnv();

	public abstract long getSize();

	public TaskInfo[] getTaskInfo();

	public abstract boolean isPaused();

	public abstract boolean isRunning();

	public boolean isTaskFinish(String uuid, int code);

	public boolean isTaskRunning(String uuid);

	public void notifyImmediately();

	public abstract int pause();

	public abstract int pause(int tag);

	public void registerListener(ProcessListener listener);

	public abstract void restoreTasks(String holderType);

	public abstract int resume();

	public abstract int resume(int tag);

	public void setAuto(boolean auto);

	public void setNetworkEnv(int env);

	public void setTaskType(TaskType type);

	public void unRegisterListener();
}
