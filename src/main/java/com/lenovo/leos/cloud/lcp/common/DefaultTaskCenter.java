/*
 * Task center for the DEFAULT holder type that turns off several TaskCenter behaviours. Automatic
 * pausing only logs, forceContinue and the track-event hooks do nothing, and restoring a persisted
 * task always throws. The listener and lifecycle overrides only delegate to the superclass.
 * startSync gathers the given objects into a BaseTask array and hands the network environment to
 * each PreTask; it returns that array without starting any task itself. The thread pool keeps one
 * core thread and allows three more than the superclass maximum.
 */
package com.lenovo.leos.cloud.lcp.common;

import android.content.Context;

import com.lenovo.leos.cloud.lcp.dao.PersistentTask;
import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter;
import com.lenovo.leos.cloud.lcp.task.BaseTask;
import com.lenovo.leos.cloud.lcp.task.PreTask;
import com.lenovo.leos.cloud.lcp.taskcenter.TaskCenter;
import com.lenovo.leos.cloud.lcp.track.vo.TrackEvent;
import com.syteza.filemanager.utils.AppLogger;

public class DefaultTaskCenter extends TaskCenter{

    private Context context;

    DefaultTaskCenter(Context context) {
        super(context);
        this.context = context;
    }

    // default tasks never pause automatically
    @Override
    protected void tryAutoPause() {
            AppLogger.info("DefaultTaskCenter","no need Pause");
    }

    @Override
    public void forceContinue() {

    }

    @Override
    public boolean isRunning() {
        // Once this center is shut down it reports not running, even if the superclass still says
        // it is.
        return super.isRunning() && !isShutdown();
    }

    @Override
    public void registerListener(ProcessListener listener) {
        super.registerListener(listener);
    }

    @Override
    public void unRegisterListener() {
        super.unRegisterListener();
    }

    @Override
    protected void onAllTaskFinish(int successCount, int failedCount) {
        super.onAllTaskFinish(successCount, failedCount);
    }

    @Override
    protected void onFirstTaskStart() {
        super.onFirstTaskStart();
    }

    @Override
    protected void onTaskStart(BaseTask task) {
        super.onTaskStart(task);
    }

    @Override
    protected void onTaskFinish(BaseTask task) {
        super.onTaskFinish(task);
    }

    @Override
    protected void onTaskAdd(BaseTask task) {
        super.onTaskAdd(task);
    }

    @Override
    public BaseTask[] startSync(TaskParams param, Object... tasks) {

        // Null input yields null. The result has one slot per argument, at the same index. Any
        // argument that is not a BaseTask leaves its slot null, so {task, "x"} gives [task, null].
        if (tasks == null) return null;
        BaseTask[] taskArray = new BaseTask[tasks.length];
        for (int i = 0; i < tasks.length; i++) {
            if (tasks[i] instanceof BaseTask) {
                BaseTask bTask = (BaseTask) tasks[i];
                taskArray[i] = bTask;
            }

            // One argument may be both a BaseTask and a PreTask. param is dereferenced only here,
            // so it must be non-null whenever a PreTask is passed.
            if (tasks[i] instanceof PreTask) {
                PreTask preTask = (PreTask) tasks[i];
                preTask.setNetworkEnv(param.networkEnv);
            }

        }

        return taskArray;
    }

    @Override
    protected int getCoreThreadCount() {
        return 1;
    }

    @Override
    protected int getMaxThreadCount() {
        // Three threads beyond the superclass maximum; for example, 5 becomes 8.
        return super.getMaxThreadCount() + 3;
    }

    @Override
    public BaseTask restoreTask(PersistentTask info) {
        throw new RuntimeException("DefaultTaskCenter do not support restoreTask");
    }

    @Override
    public void trackEventStart(TrackEvent trackEvent) {

    }
    @Override
    public void trackEventEnd(TrackEvent trackEvent) {

    }
    @Override
    public String getTrackEvent() {
        return null;
    }
    @Override
    public void resolveTrackType(TrackEvent trackEvent) {
    }
    /**
     * 返回持有者的类型
     */
    @Override
    public MessageCenter.HolderType type() {
        return MessageCenter.HolderType.DEFAULT;
    }
}
