/*
 * Base for tasks run by a task center under a network policy. Status is an atomic int moved with
 * compare-and-set (0 INIT, 1 ADD, 2 RUNNING, 3 PAUSE, 4 FINISH, 5 PENDING, 6 CANCEL, 7
 * WAITING_NET). Result codes mark outcomes: 0 reset, -1 intercepted, -2 canceled, -3 paused. run
 * hands the task to a NetworkPolicy's execTask. execute filters out paused or canceled tasks and
 * lets onPreExecute intercept, then runs the subclass's onTaskExecute, which can call
 * checkRunningState to abort by exception. assignPolicy and assignTaskCenter should come before
 * run, and setTaskType before anything that calls getTaskType.
 */
package com.lenovo.leos.cloud.lcp.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;

import com.lenovo.leos.cloud.lcp.dao.PersistentTask;
import com.lenovo.leos.cloud.lcp.policy.NetworkPolicy;
import com.lenovo.leos.cloud.lcp.taskcenter.TaskCenter;
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder;
import com.lenovo.leos.cloud.lcp.track.TrackableTask;
import com.lenovo.leos.cloud.lcp.track.vo.TrackEvent;
import com.syteza.filemanager.sync.inter.LcgFileType;
import com.syteza.filemanager.utils.AppLogger;

import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import app.files.FileUtils;

public abstract class BaseTask extends TrackableTask implements PersistentTask, NetworkPolicy.NetworkEnvMonitor {

    private String puuid;
    /**
     * -1 until setTaskId is called; equals compares it together with the parent UUID.
     */
    private int taskId = -1;
    private String group;
    private TaskHolder.TaskType taskType;
    private TaskCenter taskCenter;

    // 0 = INIT
    private AtomicInteger status = new AtomicInteger(0);

    /**
     * Optional. When null, isNetConnected and isWifiConnected return false and run falls back to a
     * new NetworkPolicy.
     */
    private NetworkPolicy mNetworkPolicy;

    /**
     * Counts down from 3, once per execute that reaches onTaskExecute, so needWaiting turns false
     * after the third, e.g. 3 to 2 to 1 to 0.
     */
    private AtomicInteger waitingTimes = new AtomicInteger(3);

    private void decrementWaitingTimes() {
        waitingTimes.decrementAndGet();
        AppLogger.debug("Task", "decrementWaitingTimes " + waitingTimes.get());
    }

    private String getStatusDesc() {
        String statusDesc = "unknown";
        // Maps the status codes to the names used in logs, toString and the message of
        // checkRunningState's exception.
        switch (getCurrentStatus()) {
            case 0:
                statusDesc = "INIT";
                break;
            case 1:
                statusDesc = "ADD";
                break;
            case 2:
                statusDesc = "RUNNING";
                break;
            case 6:
                statusDesc = "CANCEL";
                break;
            case 3:
                statusDesc = "PAUSE";
                break;
            case 5:
                statusDesc = "PENDING";
                break;
            case 4:
                statusDesc = "FINISH";
                break;
            case 7:
                statusDesc = "WAITING_NET";
                break;
        }

        return statusDesc;
    }

    /**
     * Both alwaysWaiting and checkNet keep returning true until the task is canceled.
     */
    @Override
    public boolean alwaysWaiting() {
        return !isCanceled();
    }

    public void assignPolicy(NetworkPolicy policy) {
        mNetworkPolicy = policy;
    }

    public void assignTaskCenter(TaskCenter taskCenter) {
        this.taskCenter = taskCenter;
    }

    @Override
    public int getTaskType() {
        return taskType.ordinal();
    }

    @Override
    public int getHolderType() {
        return getType().Index();
    }

    @Override
    public void cancel() {
        // retry until the status is switched to CANCEL (6)
        while (!changeStatus(status.get(), 6)) {

        }

        if (mNetworkPolicy != null) {
            mNetworkPolicy.cancel();
        }
    }


    @Override
    public void cancel(boolean interrupt) {
        // Unlike cancel(), this does not touch status; it only forwards the interrupt flag to the
        // policy and then to the parent.
        if (mNetworkPolicy != null) {
            mNetworkPolicy.cancel(interrupt);
        }
        super.cancel(interrupt);
    }

    /**
     * @param expect expected current status
     * @param update new status
     * @link {AtomicInteger#compareAndSet(int, int)}
     */
    @Override
    public boolean changeStatus(int expect, int update) {
        // onPause fires whenever status reads 3 afterwards, even if this swap failed, e.g. a
        // failed attempt while already paused still calls onPause.
        boolean success = status.compareAndSet(expect, update);
        if (getCurrentStatus() == 3) {
            onPause();
        }
        return success;
    }

    @Override
    public boolean checkNet() {
        return !isCanceled();
    }

    public abstract void onInterceptExecTask();

    /**
     * Called from inside onTaskExecute. Cancellation or thread interruption cancels the task with
     * result -2, and pause sets -3. Either way an exception named after the status is thrown
     * unchecked so it unwinds the task body, and execute's catch then sets the result from
     * parseResultFromException.
     */
    protected final void checkRunningState() {
        if (isCanceled() || Thread.currentThread().isInterrupted()) {
            AppLogger.debug("Task", "cancel task " + this);
            AppLogger.error("Task", "checkRunningState on Thread " + Thread.currentThread());
            cancel();
            setResult(-2);
            throw sneakyThrow(new Exception(getStatusDesc()));
        }

        if (isPause()) {
            AppLogger.debug("Task", "pause task " + this);
            AppLogger.error("Task", "checkRunningState on Thread " + Thread.currentThread());
            setResult(-3);
            throw sneakyThrow(new Exception(getStatusDesc()));
        }
    }

    /**
     * you can check {@link #isCanceled()} or {@link #isPause()}
     */
    public abstract void onTaskExecute() throws Exception;

    @Override
    public boolean equals(Object o) {
        // Apart from a match under super.equals, two tasks are equal when they have the same
        // parent UUID and task id, or failing that the same UUID.
        if (!super.equals(o)) {
            boolean isTask = o instanceof BaseTask;
            if (isTask && getParentUUID().equals(((BaseTask) o).getParentUUID()) && taskId == ((BaseTask) o).taskId) {
                return true;
            }

            if (isTask) {
                return getUUID().equals(((BaseTask) o).getUUID());
            }
            return false;
        }
        return true;
    }

    @Override
    public boolean execJustWifi() {
        // Returns true only while the task is neither canceled nor paused and the task center
        // reports network environment 1; without a task center it is false.
        if (!isCanceled() && !isPause() && taskCenter != null) {
            return taskCenter.getNetworkEnv() == 1;
        }

        return false;
    }

    @Override
    public boolean execute() {
        if (isPause()) {
            AppLogger.debug("Task", "task " + taskId + " type " + getType().name() + " paused ");
            setResult(-3);
            return false;
        }

        if (isCanceled()) {
            AppLogger.debug("Task", "task " + taskId + " type " + getType().name() + " canceled ");
            setResult(-2);
            return false;
        }

        // The result is cleared and retry() runs before onPreExecute, so a subclass's retry
        // override sees a fresh result. A true from onPreExecute stops here with -1 after
        // onInterceptExecTask.
        setResult(0);
        retry();
        if (onPreExecute()) {
            setResult(-1);
            onInterceptExecTask();
            return false;
        }

        boolean result = super.execute();


        // The body runs when the parent execute succeeded or the task is paused; otherwise the
        // parent's result is returned and notifyStart is not called.
        if (isSuccess() || isPause()) {
            notifyStart();
            try {
                // Each run of the body uses up one waiting attempt before it starts, even if the
                // body then throws.
                decrementWaitingTimes();
                onTaskExecute();
            } catch (Exception e) {
                AppLogger.warnAgain("Task", e.toString());
                // Exceptions from the body, including those thrown by checkRunningState, end the
                // run with a code derived from the exception; notifyFinish runs either way.
                setResult(parseResultFromException(e));
            } finally {
                notifyFinish();
            }
        } else {
            return result;
        }

        // A true return also comes from isNeedPolicy even when the parent execute returned false.
        return isNeedPolicy() || result;
    }

    public void forceContinue() {
        if (mNetworkPolicy != null) {
            mNetworkPolicy.forceContinue();
        }
    }

    @Override
    public int getCurrentStatus() {
        return status.get();
    }

    /**
     * Extension checks run first and ignore case, e.g. report.DOCX gives Word. Other names fall to
     * the FileUtils type, and empty names or unmatched types give File.
     */
    protected String getFileType(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "File";
        }

        String extension = FileUtils.getPathExtension(fileName);
        if ("doc".equalsIgnoreCase(extension) || "docx".equalsIgnoreCase(extension)) {
            return "Word";
        }
        if ("xls".equalsIgnoreCase(extension) || "xlsx".equalsIgnoreCase(extension)) {
            return "Excel";
        }
        if ("ppt".equalsIgnoreCase(extension) || "pptx".equalsIgnoreCase(extension)) {
            return "PPT";
        }
        if ("pdf".equalsIgnoreCase(extension)) {
            return "PDF";
        }
        if ("txt".equalsIgnoreCase(extension)) {
            return "TXT";
        }
        if ("7z".equalsIgnoreCase(extension) || "rar".equalsIgnoreCase(extension) || "zip".equalsIgnoreCase(extension)) {
            return "Zip";
        }
        if (FileUtils.getFileType(fileName) == LcgFileType.IMAGE) {
            return "Picture";
        }
        if (FileUtils.getFileType(fileName) == LcgFileType.APK) {
            return "APK";
        }
        if (FileUtils.getFileType(fileName) == LcgFileType.VIDEO) {
            return "Video";
        }
        if (FileUtils.getFileType(fileName) == LcgFileType.AUDIO) {
            return "Audio";
        }

        return "File";
    }

    @Override
    public String getGroup() {
        return TextUtils.isEmpty(group) ? "default" : group;
    }

    @Override
    public Bundle getParams() {
        // The parent's bundle is reused when present, so these keys overwrite any of the same name
        // it already holds.
        Bundle bundle = super.getParams();

        bundle = bundle != null ? bundle : new Bundle();

        bundle.putString("key_parent_uuid", getParentUUID());
        bundle.putInt("key_task_id", getTaskId());
        bundle.putInt("key_task_status", getCurrentStatus());
        // The task itself is stored as the Parcelable under key_task_result.
        bundle.putParcelable("key_task_result", this);
        bundle.putString("key_uuid", getUUID());
        bundle.putInt("key_task_task_type", getTaskType());

        return bundle;
    }

    @Override
    public int getParentProcess() {
        return taskCenter != null ? taskCenter.getProcess() : 0;
    }

    @Override
    public String getParentUUID() {
        return puuid;
    }

    @Override
    public int getResult() {
        return result;
    }

    public long getSize() {
        return 0;
    }

    @Override
    public int getTaskId() {
        return taskId;
    }

    @Override
    public String getTrackEvent() {
        return super.getTrackEvent();
    }

    @Override
    public boolean isAuto() {
        return taskCenter != null && taskCenter.isAuto();
    }

    @Override
    public boolean isCanceled() {
        return getCurrentStatus() == 6;
    }

    protected boolean isNeedRetry() {
        return false;
    }

    protected boolean isNetConnected(Context context) {
        return mNetworkPolicy != null && mNetworkPolicy.isNetConnected(context);
    }

    @Override
    public boolean isPause() {
        return getCurrentStatus() == 3;
    }

    protected boolean isWifiConnected(Context context) {
        return mNetworkPolicy != null && mNetworkPolicy.isWifiConnected(context);
    }

    /**
     * whether the task still has waiting attempts left
     */

    public boolean needWaiting() {
        // True until three executions have reached onTaskExecute.
        return waitingTimes.get() > 0;
    }

    protected void onPause() {

    }

    protected boolean onPreExecute() {
        return false;
    }

    public void retry() {
        setResult(0);
    }

    @Override
    public final void run() {
        // run is final, so every task goes through a network policy; without an assigned one, a
        // new instance is made on each call and not kept.
        if (mNetworkPolicy != null) {
            mNetworkPolicy.execTask(this);
        } else {
            NetworkPolicy.newInstance().execTask(this);
        }
    }
    /**
     * @param group custom group name,but cannot be one of the value in {@link TaskHolder.TaskType}
     */
    public void setGroup(String group) {

        // Matching is exact and case-sensitive against the enum names; null passes and makes
        // getGroup return default.
        for (TaskHolder.TaskType type :
                TaskHolder.TaskType.values()) {
            if (type.name().equals(group)) {
                throw new AndroidRuntimeException(group + " can not be used");
            }
        }
        this.group = group;

    }

    public void setPuuid(String puuid) {
        this.puuid = puuid;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setTaskType(TaskHolder.TaskType taskType) {
        this.taskType = taskType;
    }

    @Override
    public String toString() {
        String type = null;
        if (taskType != null) {
            type = taskType.name();
        }
        final String taskString = "[task holderType=%s,type=%s,taskid=%d,result=%s,cancel=%s,status=%s]";
        final String msg = String.format(Locale.getDefault(), taskString,
                getType().name(),
                type,
                taskId,
                (result + ":" + codeParse(result)),
                String.valueOf(isCanceled()),
                getStatusDesc());
        return msg;
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so a checked exception is thrown
        // without a throws clause; the return type only lets callers write throw.
        throw (T) thrown;
    }


    public static class MockTask extends BaseTask {

        /**
         * Random by default and replaced by the persisted UUID in create.
         */
        private String uuid = UUID.randomUUID().toString();

        /**
         * create a MockTask use a {@link PersistentTask}
         *
         * @param task persisted task to copy
         * @return {@link MockTask}
         */
        public static MockTask create(PersistentTask task) {
            MockTask mockTask = new MockTask();
            // Works because a new MockTask is still at status 0, so the swap copies the persisted
            // status; a persisted group that matches a TaskType name makes setGroup throw.
            mockTask.changeStatus(0, task.getCurrentStatus());
            mockTask.setPuuid(task.getParentUUID());
            mockTask.setEvent(new TrackEvent(task.getTrackEvent()));
            mockTask.setTaskId(task.getTaskId());
            mockTask.setGroup(task.getGroup());
            mockTask.uuid = task.getUUID();
            // The stored task type is an int and is mapped back through
            // TaskHolder.TaskType.valueOf.
            mockTask.setTaskType(TaskHolder.TaskType.valueOf(task.getTaskType()));
            return mockTask;
        }

        @Override
        public String getExtra() {
            AppLogger.debug("Task", "getExtra");
            return null;
        }

        @Override
        public String getGroup() {
            return "default";
        }

        @Override
        protected boolean onPreExecute() {
            AppLogger.debug("Task", "onPreExecute");
            return super.onPreExecute();
        }

        @Override
        public void onWait() {
            AppLogger.debug("Task", "onWait");
        }

        @Override
        public void onTaskExecute() {
            AppLogger.debug("Task", "onTaskExecute");
            int k = 5;
            // Five rounds of a 2 s sleep, about 10 s in all, reporting progress 20, 40, 60, 80 and
            // 100.
            while (k > 0) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restoring the interrupt flag lets the following checkRunningState see it and
                    // cancel the task.
                    Thread.currentThread().interrupt();  //最后结束掉
                }
                checkRunningState();
                k--;
                notifyProcess((5 - k) * 100 / 5);
            }
            setResult(0);
        }

        @Override
        public void onInterceptExecTask() {
            AppLogger.debug("Task", "onInterceptExecTask");
        }

        @Override
        public void onNotify() {
            AppLogger.debug("Task", "onNotify");
        }
        @Override
        public void onMobileConnected() {
            AppLogger.debug("Task", "onMobileConnected");
        }

        @Override
        public void onDisconnected() {
            AppLogger.debug("Task", "onDisconnected");
        }

        @Override
        public boolean needPersisted() {
            AppLogger.debug("Task", "needPersisted");
            return true;
        }

        @Override
        public void trackEventStart(TrackEvent event) {
            AppLogger.debug("Task", "trackEventStart " + event);
        }

        @Override
        public void trackEventEnd(TrackEvent event) {
            AppLogger.debug("Task", "trackEventEnd " + event);
        }

        @Override
        public void resolveTrackType(TrackEvent event) {
            AppLogger.debug("Task", "resolveTrackType " + event);
        }

        @Override
        public String getUUID() {
            return uuid;
        }
    }
}
