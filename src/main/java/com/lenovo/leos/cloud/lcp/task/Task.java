/*
 * Base class for background tasks that report progress through a MessageCenter. The holder type is
 * set with type() and the message center with attach(). notifyStart, notifyProcess and
 * notifyFinish always store the progress value. Once both are set, they also send a TaskMessage.
 * Each message carries the holder type, the task type decoded from getTaskType(), the sub
 * progress, the parent progress and the Bundle from getParams(). Subclasses supply the work, the
 * pause and cancel state, the parent progress and the task type.
 */
package com.lenovo.leos.cloud.lcp.task;

import android.os.Bundle;

import com.lenovo.leos.cloud.lcp.ResultCode;
import com.lenovo.leos.cloud.lcp.common.Cancelable;
import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter;
import com.lenovo.leos.cloud.lcp.msgcenter.vo.TaskMessage;
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder;
import com.syteza.filemanager.utils.AppLogger;

public abstract class Task extends ResultCode implements Cancelable, Runnable {

	protected static final boolean DEBUG = false;
	protected static final String TAG = "Task";
	private MessageCenter.HolderType type;
	private MessageCenter messageCenter;
	private int process;

	
	public Task() {
	}

	private void sendMessage(TaskMessage m) {
		if (messageCenter != null) {
			if (m != null) {
				messageCenter.sendMsg(m);
			}
		}
	}

	public final void attach(MessageCenter messageCenter) {
		this.messageCenter = messageCenter;
	}

	@Override
	public void cancel(boolean isImmeditly) {
		cancel();
	}

	protected void cancelAllPendingMsg() {
		if (messageCenter != null) {
			messageCenter.cancelAllPendingMsg(getType().Index());
		}
	}

	/**
	 * type() must have been called first, because getType() is dereferenced here and in
	 * cancelAllPendingMsg.
	 */
	public Bundle getParams() {
		Bundle params = new Bundle();
		params.putInt("key_task_progress", process);
		params.putInt("key_task_holder_type", getType().Index());
		return params;
	}

	public int getProcess() {
		return process;
	}
	
	/**
	 * 获取任务执行状态是否停止
	 */
	public abstract boolean isPause();

	protected MessageCenter.HolderType getType() {
		return type;
	}

	protected void notifyFinish() {
		// A paused task keeps its last progress instead of jumping to 100, but the message is
		// still sent with that value.
		if (isPause()) {
			AppLogger.debug(TAG, "notifyFinish do not change process");
		} else {
			process = 100;
		}
		notifyProcess(process);
	}

	protected void notifyProcess(int process) {
		this.process = process;
		// Without a center or a holder type, only the stored progress changes.
		if (messageCenter == null || getType() == null) {
			return;
		}
		// getTaskType() must return a TaskType ordinal, or valueOf throws.
		sendMessage(new TaskMessage.Builder(getType(),TaskHolder.TaskType.valueOf(getTaskType())).setSubProcess(process).setProcess(getParentProcess())
				.setExtra(getParams()).create());
	}

	protected abstract int getParentProcess();

	protected void notifyStart() {
		notifyProcess(0);
	}

	protected abstract boolean execute();
	
	protected abstract int getTaskType();

	/**
	 * 任务是否已经被取消了
	 */
	public abstract boolean isCanceled();

	public final void type(MessageCenter.HolderType type) {
		this.type = type;
	}

	public void setResult(int code) {
		result = code;
		codeDesc = codeParse(code);
	}

}
