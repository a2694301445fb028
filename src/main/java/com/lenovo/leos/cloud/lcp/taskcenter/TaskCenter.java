/*
 * Runs BaseTask jobs for one holder type on a bounded thread pool and tracks them as one session,
 * identified by a random UUID, with counts, group totals and finish results that are sent out as
 * TaskMessage updates and saved through TaskPersistentManager. Tasks come in through addTask or
 * restoreTasks, get an ID and a place in enqueueTasks, and then pass through the executor's
 * beforeExecute and afterExecute hooks, which drive onTaskStart and onTaskFinish. Overflow from
 * the 200-slot queue is parked at status 5, either in the database or in a soft cache. A monitor
 * thread that wakes once a second feeds that overflow back, re-feeds stalled tasks, and shuts the
 * pool down once nothing is left, which triggers onAllTaskFinish. The run state in ctl moves among
 * IDLE, RUNNING, PAUSE, STOP and CANCEL; pausing blocks workers before they start a task, and
 * network changes pause or resume the center according to networkEnv.
 */
package com.lenovo.leos.cloud.lcp.taskcenter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;

import com.lenovo.leos.cloud.lcp.common.ProcessListener;
import com.lenovo.leos.cloud.lcp.common.TaskGroup;
import com.lenovo.leos.cloud.lcp.common.TaskNetworkKeeper;
import com.lenovo.leos.cloud.lcp.common.TaskParams;
import com.lenovo.leos.cloud.lcp.common.TaskUtils;
import com.lenovo.leos.cloud.lcp.dao.PersistentCenter;
import com.lenovo.leos.cloud.lcp.dao.PersistentTask;
import com.lenovo.leos.cloud.lcp.dao.TaskPersistentManager;
import com.lenovo.leos.cloud.lcp.dao.vo.TaskInfo;
import com.lenovo.leos.cloud.lcp.msgcenter.MessageCenterImpl;
import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter;
import com.lenovo.leos.cloud.lcp.msgcenter.vo.TaskMessage;
import com.lenovo.leos.cloud.lcp.task.BaseTask;
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder;
import com.lenovo.leos.cloud.lcp.track.inter.Trackable;
import com.lenovo.leos.cloud.lcp.track.vo.TrackEvent;
import com.syteza.filemanager.ActivityLifecycleTracker;
import com.syteza.filemanager.utils.AppLogger;

import com.syteza.filemanager.utils.net.Networks;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Subclasses must override type() and implement restoreTask. The base type() throws, and the
 * constructor already calls type() while building the executor.
 */
public abstract class TaskCenter implements TaskHolder, Trackable, RejectedExecutionHandler, PersistentCenter,
        Observer {
    /**
     * Bounds the executor's work queue. When it is full and every thread is busy, execute hands
     * the task to rejectedExecution, which parks it at status 5 so the monitor thread can feed it
     * back later.
     */
    private static final int CAPACITY = 200;
    /**
     * Non-default holders also let core threads time out (see allowCoreThreadTimeOut below), so an
     * idle pool drops to zero threads after 200 ms. needTerminated relies on that zero.
     */
    private static final long KEEP_ALIVE_MILLISECONDS = 200L;
    private static final String TAG = "TaskCenter";
    private static final boolean DEBUG = false;
    /**
     * The numeric order of these states matters. isRunning accepts only values strictly between
     * IDLE and STOP, which means RUNNING or PAUSE. getTaskInfo returns nothing at STOP or above.
     * advanceRunStateStop moves any state except CANCEL to STOP.
     */
    private static final int IDLE = 0;
    private static final int RUNNING = 1;
    private static final int PAUSE = 2;
    private static final int STOP = 3;
    private static final int CANCEL = 4;

    /**
     * Read and written only inside the synchronized startNetMonitorIfNeeded and stopNetMonitor, so
     * the network keeper is started at most once per start/stop cycle.
     */
    private boolean hasNetMonitor = false;
    /**
     * At most one live monitor per center. It is guarded by monitorLock and recreated by
     * ensureMonitorThread whenever the previous thread has died.
     */
    private Thread serviceMonitor;
    private final Object monitorLock = new Object();
    private ThreadPoolExecutor mExecutorService;
    /**
     * Session key. onTaskAdd stamps it on tasks as their parent UUID, and it scopes the database
     * queries. onRestoreCenter replaces it with a saved center's UUID.
     */
    private String uuid;
    /**
     * Held while a task's status is read and changed, so the check and the transition happen
     * together. Where it is nested, enqueueLock is always taken first.
     */
    private final Object statusLock = new Object();

    /**
     * Worker threads (in beforeExecute) and the monitor thread wait on unPaused while ctl is
     * PAUSE. resume and shutDown call signalAll to release them.
     */
    private ReentrantLock pauseLock = new ReentrantLock();
    private Condition unPaused = pauseLock.newCondition();
    private TaskNetworkKeeper mTaskNetworkKeeper;
    private Context mContext;
    private TaskPersistentManager dbManager;
    /**
     * Passed to the executor as its queue. ensureAllTaskExec and reEnqueueTaskNoCheck also offer
     * to it directly, which bypasses execute and rejectedExecution.
     */
    private final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<>(CAPACITY);
    /**
     * Current run state. It is changed with compareAndSet so that pause, resume, auto-pause and
     * shutdown from different threads cannot both win the same transition.
     */
    private final AtomicInteger ctl = new AtomicInteger(IDLE);
    /**
     * 0 lets tasks run on a mobile-only connection. 1 makes tryAutoPause and update pause the
     * center when only mobile data is available.
     */
    private int networkEnv;
    private MessageCenter messageCenter;
    private boolean auto;
    private boolean isUserPause;
    /**
     * Source of per-center task IDs, starting at 0. buildTaskID hands out the current value and
     * advances it.
     */
    private final AtomicInteger taskID = new AtomicInteger(0);
    private final AtomicInteger taskCount = new AtomicInteger(0);
    private long time;
    /**
     * getExtraBundle, getTaskType and toString dereference this field, so setTaskType must run
     * before tasks are added or messages are sent.
     */
    private TaskType taskType;
    /**
     * Only ever set from a restored center in onRestoreCenter and returned by getTypeOpsState.
     */
    private volatile int typeOpsState = 0;
    /**
     * Sum of getSize() over tasks that reached status 4 or 6 in onTaskFinish.
     */
    private long totalSize = 0;
    private final Object finishLock = new Object();
    /**
     * Maps a task ID to {final status, result}. isFinished reads it so the monitor does not rerun
     * a restored task that already finished in this session. getExtraBundle exports it.
     */
    private Map<Integer, int[]> finishedID = new HashMap<>();

    /**
     * Set when a task ends with result 12019. showSpaceDialogIfNeed reads it at the end of
     * onAllTaskFinish.
     */
    private boolean pendingShowSpaceDialog = false;

    /**
     * Holds task UUIDs, not IDs. An entry is added on enqueue, removed when the task reaches a
     * final status, and all entries are cleared when the executor terminates. notifyImmediately
     * sends one mock event per entry.
     */
    private CopyOnWriteArraySet<String> runningTasks = new CopyOnWriteArraySet<>();

    /**
     * In-memory list of the tasks this center is tracking, in insertion order, guarded by
     * enqueueLock. Pause, resume, cancel, progress and termination checks all scan it.
     */
    private final ArrayList<BaseTask> enqueueTasks = new ArrayList<>();
    /**
     * Soft cache for rejected tasks that do not need persisting. The monitor thread drains it
     * after the database has had its turn.
     */
    private final HashSet<BaseTask> pendingTasks = new HashSet<>();
    private final Object enqueueLock = new Object();
    private final Object pendingLock = new Object();

    /**
     * Both counters are replaced from the database on restore and reset by resetCount. addTask
     * decrements failedTasks when a task of this session is added again.
     */
    private AtomicInteger successTasks = new AtomicInteger(0);
    private AtomicInteger failedTasks = new AtomicInteger(0);

    private TaskGroup taskGroup = new TaskGroup();

    /**
     * Keeps the application context, so the center does not pin an Activity. Because
     * ensureExecutorServiceAvailable calls type() here, a subclass's type() runs before that
     * subclass's own fields are initialised and must not depend on them.
     */
    public TaskCenter(Context context) {
        mContext = context.getApplicationContext();
        dbManager = TaskPersistentManager.getInstance();

        mTaskNetworkKeeper = TaskNetworkKeeper.getInstance();
        messageCenter = MessageCenterImpl.getInstance();

        ensureExecutorServiceAvailable();
        uuid = UUID.randomUUID().toString();
        time = System.currentTimeMillis();
    }

    private void addCache(BaseTask baseTask) {
        // Keyed by the task's UUID, which isTaskRunning and notifyImmediately use.
        runningTasks.add(baseTask.getUUID());
    }

    /**
     * The cache entry is added even when the task is already listed. hasEnqueue takes enqueueLock
     * again, which is allowed because synchronized locks are reentrant.
     */
    private void addEnqueueTask(BaseTask baseTask) {
        AppLogger.debug(TAG, "addEnqueueTask " + baseTask);
        addCache(baseTask);
        synchronized (enqueueLock) {
            if (!hasEnqueue(baseTask)) {
                boolean add = enqueueTasks.add(baseTask);
                AppLogger.debug(TAG, "addEnqueueTask " + enqueueTasks.size() + " add " + add);
            }
        }
    }

    /**
     * A second finish for the same ID overwrites the earlier {status, result} pair.
     */
    private void addFinishId(int taskID, int[] result) {
        synchronized (finishLock) {
            finishedID.put(taskID, result);
        }
    }

    private void addPendingSoftCache(BaseTask pendingTask) {
        synchronized (pendingLock) {
            pendingTasks.add(pendingTask);
        }
    }

    /**
     * Moves any state except CANCEL to STOP and returns true. It returns false if the center was
     * cancelled. The loop retries when another thread changes ctl between the read and the
     * compareAndSet.
     */
    private boolean advanceRunStateStop() {
        for (;;) {
            int c = ctl.get();
            if (c == CANCEL) {
                return false;
            }
            if (ctl.compareAndSet(c, STOP))
                return true;
        }
    }

    /**
     * Same as pause(), except that isUserPause is set to false, so update() may resume the center
     * when a suitable network returns. Progress is sent even when the center was not RUNNING.
     */
    private void autoPause() {
        boolean hasShutdown = false;
        pauseLock.lock();
        try {
            // Only a RUNNING center can be paused. From IDLE, PAUSE, STOP or CANCEL the
            // compareAndSet fails and no task statuses change.
            hasShutdown = ctl.compareAndSet(RUNNING, PAUSE);
            if (hasShutdown) {
                pauseAllEnqueueTask();
            }
        } finally {
            pauseLock.unlock();
        }
        if (hasShutdown) {
            isUserPause = false;
            persistTasks();
        }
        notifyProcess();
        AppLogger.debug(TAG, "TaskCenterUpdateNetwork autoPause because of netchange");
    }

    private int buildTaskID() {
        // getAndIncrement returns the value before the increment, so the first task of a center
        // gets 0 and IDs never repeat within one instance.
        return taskID.getAndIncrement();
    }

    /**
     * Cancels only tasks whose parent UUID is this session's, but then clears the whole list,
     * including any foreign entries.
     */
    private void cancelEnqueueTasks() {
        synchronized (enqueueLock) {
            for (BaseTask baseTask : enqueueTasks) {
                synchronized (statusLock) {
                    if (uuid.equals(baseTask.getParentUUID())) {
                        AppLogger.debug(TAG, "cancelEnqueueTasksByType " + baseTask);
                        baseTask.cancel();
                    }
                }
            }
            enqueueTasks.clear();
        }
    }

    private void clearCache() {
        runningTasks.clear();
    }

    /**
     * Copies the keys under finishLock and fills the array outside it. The order of the IDs
     * follows the HashSet's iteration order.
     */
    private int[] createFinishArray() {
        Set<Integer> set;
        synchronized (finishLock) {
            set = new HashSet<>(finishedID.keySet());
        }
        int[] source = new int[set.size()];
        Iterator<Integer> iterator = set.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            source[index] = iterator.next();
            index++;
        }
        return source;
    }

    /**
     * Collects the result code of each finished task in the order of createFinishArray, so each
     * slot lines up with the task ID at the same index. An entry that is null or not of length 2
     * leaves 0 in its slot.
     */
    private int[] createFinishResultArray() {
        synchronized (finishLock) {
            int[] ids = createFinishArray();
            int[] source = new int[ids.length];
            for (int index = 0; index < ids.length; index++) {
                int[] next = finishedID.get(ids[index]);
                if (next != null && next.length == 2) {
                    source[index] = next[1];
                }
            }
            return source;
        }
    }

    private boolean enqueueTask(final BaseTask baseTask) {
        // Synchronizing on this keeps the shutdown check consistent with the shutdown and submit
        // blocks elsewhere, which use the same monitor.
        synchronized (this) {
            if (mExecutorService.isShutdown()) {
                AppLogger.debug(TAG, "before enqueueTask when ExecutorService is shutdown");
                return false;
            }
        }

        if (hasEnqueue(baseTask)) {
            AppLogger.debug(TAG, "enqueueTask task " + baseTask + " already enqueue ");
            return false;
        }

        // The first task moves IDLE to RUNNING and fires the start notifications once. A PAUSE
        // center still accepts tasks because isRunning is true. A STOP or CANCEL center falls
        // through to return false without counting the task.
        if (!ctl.compareAndSet(IDLE, RUNNING)) {
            AppLogger.debug(TAG, "enqueueTask when service status " + ctl.get());
        } else {
            onFirstTaskStart();
        }

        if (isRunning()) {
            // Assigns the ID, parent UUID and counts, and lists the task before it is submitted,
            // so the hooks and cancelTask can find it.
            onTaskAdd(baseTask);  //increment counter
            synchronized (this) {
                if (mExecutorService.isShutdown()) {
                    AppLogger.debug(TAG, "enqueueTask when ExecutorService is shutdown");
                    // By this point onTaskAdd has already counted and listed the task, so the
                    // center reports its finish here before refusing.
                    onAllTaskFinish(-1, IDLE);
                    return false;
                }
                // With the queue full and all threads busy, this routes the task to
                // rejectedExecution. The method still returns true, because the task is counted
                // and the monitor will restore it.
                mExecutorService.execute(baseTask);
            }
            // Every accepted task makes sure a monitor is alive. The monitor is what eventually
            // shuts the pool down.
            ensureMonitorThread();
            return true;
        }
        return false;
    }

    /**
     * Recovers tasks that are listed at status 1 or 3 while the pool has no threads and no queued
     * work. Each such task is moved to status 1 and offered straight to the queue.
     * prestartAllCoreThreads is then needed because offering to a queue does not start any thread.
     */
    private void ensureAllTaskExec() {
        boolean allTaskRun = mExecutorService.getQueue().isEmpty()
                && mExecutorService.getPoolSize() <= 0 && ctl.get() != PAUSE;
        if (allTaskRun) {
            // Yields once and checks again, so a brief empty moment during a hand-off is less
            // likely to be taken as a stall.
            Thread.yield();
            if (!mExecutorService.isShutdown() &&
                    mExecutorService.getQueue().isEmpty()
                    && mExecutorService.getPoolSize() <= 0) {
                synchronized (enqueueLock) {
                    for (BaseTask baseTask : enqueueTasks) {
                        if (baseTask.getCurrentStatus() == 1 || baseTask.getCurrentStatus() == 3) {
                            boolean result = baseTask.changeStatus(baseTask.getCurrentStatus(), 1);
                            // changeStatus is a compare-and-set against the status just read. It
                            // is retried until no other thread changes the status in between.
                            while (!result) {
                                result = baseTask.changeStatus(baseTask.getCurrentStatus(), 1);
                            }
                            boolean offer = mExecutorService.getQueue().offer(baseTask);
                            // offer returns false once all 200 slots are taken. The remaining
                            // tasks wait for a later pass.
                            if (!offer) {
                                break;
                            }
                        }
                    }
                }
                mExecutorService.prestartAllCoreThreads();
            }
        }
    }

    private void ensureExecutorServiceAvailable() {
        if (mExecutorService == null) {
            // Names threads after the holder type plus a running number, for example "UPLOAD
            // TaskCenter #1" if type() returned a constant named UPLOAD.
            ThreadFactory sThreadFactory = new ThreadFactory() {
                private final AtomicInteger mCount = new AtomicInteger(1);

                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, type().name() + " TaskCenter #" + mCount.getAndIncrement());
                }
            };

            // Core and maximum size come from overridable methods, which are equal by default.
            // Rejected tasks go to this center's rejectedExecution.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(
                    getCoreThreadCount(),
                    getMaxThreadCount(),
                    KEEP_ALIVE_MILLISECONDS, TimeUnit.MILLISECONDS,
                    sPoolWorkQueue, sThreadFactory, TaskCenter.this) {

                // inject logic
                @Override
                protected void afterExecute(Runnable r, Throwable t) {
                    super.afterExecute(r, t);
                    if (r instanceof BaseTask) {
                        // ThreadPoolExecutor calls afterExecute on the worker thread after run()
                        // returns or throws, so onTaskFinish sees every task that ran, including
                        // failed ones.
                        onTaskFinish((BaseTask) r);
                    }
                }

                @Override
                protected void beforeExecute(Thread t, Runnable r) {
                    super.beforeExecute(t, r);
                    // pause logic
                    pauseLock.lock();
                    try {
                        // A worker that has already taken a task blocks here while the center is
                        // paused, so that task does not start. Tasks that are already running are
                        // not affected by this hook.
                        while (ctl.get() == PAUSE) {
                            unPaused.await();
                        }
                    }  catch (InterruptedException ie) {
                        // shutdownNow interrupts waiting workers. If the state is still PAUSE, the
                        // center is flipped back to RUNNING and saved. After shutDown the state is
                        // CANCEL, so the compareAndSet fails and nothing is persisted.
                        if (ctl.compareAndSet(PAUSE, RUNNING)) {
                            persistTasks();
                            notifyProcess();
                        }
                        AppLogger.debug(TAG, "pause interrupt by thread InterruptedException " + ie);
                        // Restores the interrupt flag that await cleared, so the worker and the
                        // task can still see it.
                        t.interrupt(); // ignore/reset
                    } finally {
                        pauseLock.unlock();
                    }
                    AppLogger.debug(TAG, "beforeExecute " + r);
                    if (r instanceof BaseTask) {
                        // Runs even after an interrupted pause, so the task is still moved to
                        // status 2 if it is at 1.
                        onTaskStart((BaseTask) r);
                    }
                }

                @Override
                protected void terminated() {
                    super.terminated();
                    // Runs once the pool has shut down and drained, whether that came from the
                    // monitor's shutdown() or from shutDown(). It reports the totals and clears
                    // the UUID cache.
                    onAllTaskFinish(successTasks.get(), failedTasks.get());
                    clearCache();
                }
            };
            mExecutorService = executor;
            // Non-default holders let idle core threads die, so the pool size can fall to zero,
            // which needTerminated requires. The DEFAULT holder keeps its threads and never gets a
            // monitor.
            executor.allowCoreThreadTimeOut(type() != MessageCenter.HolderType.DEFAULT);
        }
    }

    private void ensureMonitorThread() {
        // DEFAULT-type centers run without a monitor. Nothing restores their overflow or shuts
        // their pool down.
        if (type().Index() == MessageCenter.HolderType.DEFAULT.Index()) {
            return;
        }

        synchronized (this) {
            // check executor service
            if (mExecutorService.isShutdown()) {
                return;
            }
        }

        synchronized (monitorLock) {
            if (serviceMonitor == null || !serviceMonitor.isAlive()) {
                serviceMonitor = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Each pass does the following: read the free queue slots, wait while
                        // paused, refill from the database and then the soft cache up to that many
                        // slots, shut down if nothing is left, otherwise re-feed stalled tasks,
                        // then sleep one second.
                        while (true) {
                            int remain = 0;
                            synchronized (TaskCenter.this) {
                                // Capacity is read under the same monitor as shutdown, so a
                                // shut-down executor yields 0 and nothing is restored.
                                if (!mExecutorService.isShutdown()
                                        && mExecutorService.getQueue().remainingCapacity() > 0) {
                                    remain = mExecutorService.getQueue().remainingCapacity();
                                }
                            }

                            // pause logic
                            pauseLock.lock();
                            try {
                                while (ctl.get() == PAUSE) {
                                    unPaused.await();
                                }
                            } catch (InterruptedException ie) {
                                AppLogger.debug(TAG, "ensureMonitorThread interrupted by thread InterruptedException " + ie);
                                // An interrupt from quitMonitorThread or shutDown while the
                                // monitor waits out a pause ends the monitor.
                                break;
                            } finally {
                                pauseLock.unlock();
                            }

                            // restore pending database task from database
                            AppLogger.debug(TAG, "ensureMonitorThread " + remain);
                            if (remain > 0) {
                                // The restore is limited to the free slots, so restored tasks fit
                                // into the queue without being rejected again.
                                PersistentTask[] pendingTasks = dbManager.syncRestorePendingTask(type(), uuid, remain);
                                AppLogger.debug(TAG, "ensureMonitorThread syncRestorePendingTask");
                                if (pendingTasks != null && pendingTasks.length > 0) {
                                    AppLogger.debug(TAG, "enqueueTask from db pending " + type().name());
                                    // Drops listed tasks at status 5 before their restored copies
                                    // are listed again by reEnqueueTask.
                                    removePendingTasks();   // drop pending tasks from the enqueue list
                                    for (PersistentTask pendingTask : pendingTasks) {
                                        BaseTask task = restoreTask(pendingTask);
                                        if (task != null) {
                                            task.type(type());        // assign holder type
                                            // Only a task restored at status 5 is moved to 1. A
                                            // restored task at any other status is skipped.
                                            boolean enqueue = task.changeStatus(5, 1);
                                            if (enqueue) {
                                                // The task already finished in this session, so its
                                                // recorded status and result are copied and saved
                                                // instead of running it again.
                                                int[] finish = isFinished(pendingTask.getTaskId());
                                                if (finish != null && finish.length == 2) {
                                                    boolean update = task.changeStatus(task.getCurrentStatus(), finish[0]);
                                                    while (!update) {
                                                        update = task.changeStatus(task.getCurrentStatus(), finish[0]);
                                                    }
                                                    task.setResult(finish[1]);
                                                    dbManager.persistTask(task);
                                                } else {
                                                    // False only when the executor is shut down.
                                                    // Restoring stops there because no later task can be
                                                    // submitted either.
                                                    boolean reEnqueue = reEnqueueTask(task);
                                                    if (reEnqueue) {
                                                        dbManager.persistTask(pendingTask);
                                                        notifyTaskEvent(task);
                                                    } else {
                                                        break;
                                                    }
                                                }
                                            } else {
                                                AppLogger.debug(TAG, pendingTask + " enqueue failed ");
                                            }
                                        }
                                    }
                                }

                                // For example, with 10 free slots and 4 tasks restored from the
                                // database, up to 6 tasks are taken from the soft cache. With a
                                // null database result, all 10 slots are offered.
                                int softCacheRemain = remain - (pendingTasks != null ? pendingTasks.length : 0);
                                BaseTask[] softCachePendingTasks = removeSoftCachePendingTasks(softCacheRemain);
                                if (softCachePendingTasks.length > 0) {
                                    removePendingTasks();
                                }
                                for (BaseTask softCachePendingTask : softCachePendingTasks) {
                                    boolean enqueue = softCachePendingTask.changeStatus(5, 1);
                                    if (enqueue) {
                                        int[] finish = isFinished(softCachePendingTask.getTaskId());
                                        // A soft-cache task that already has a finish record has
                                        // by now been removed from the cache and is not queued
                                        // again.
                                        if (finish == null) {
                                            boolean reEnqueue = reEnqueueTask(softCachePendingTask);
                                            if (reEnqueue) {
                                                dbManager.persistTask(softCachePendingTask);
                                                notifyTaskEvent(softCachePendingTask);
                                            } else {
                                                break;
                                            }
                                        }
                                    } else {
                                        AppLogger.debug(TAG, softCachePendingTask + "softCache enqueue failed ");
                                    }
                                }
                            }

                            // check should terminate allTaskFinish
                            AppLogger.debug(TAG, "ensureMonitorThread needTerminated");
                            // Sends a last event for each listed task. shutdown() then lets the
                            // pool terminate, and terminated() calls onAllTaskFinish.
                            if (needTerminated()) {
                                AppLogger.debug(TAG, "MonitorThread shutdown");
                                notifyEnqueueTasks();
                                // shutdown
                                mExecutorService.shutdown();
                                break;
                            }
                            // ensure all task in queue run
                            AppLogger.debug(TAG, "ensureMonitorThread needTerminated");
                            ensureAllTaskExec();

                            try {
                                // Sets the polling period. An interrupt during the sleep also ends
                                // the monitor.
                                Thread.sleep(1000L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                AppLogger.debug(TAG, e.toString());
                                break;
                            }
                        }
                    }
                });
                serviceMonitor.setName("MonitorThread");
                serviceMonitor.start();
            }
        }
    }

    /**
     * The snapshot sent with start, progress and finish messages: counts, session UUID and start
     * time, run state, holder and task type ordinals, group counters and finish records.
     */
    private Bundle getExtraBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("key_total_task", getTaskCount());
        bundle.putInt("key_success_task", getSuccessTasks());
        bundle.putInt("key_failed_task", getFailedTasks());
        bundle.putString("key_uuid", buildCenterUUID());
        bundle.putLong("key_task_time", getTime());
        bundle.putInt("key_task_status", ctl.get());
        bundle.putInt("key_task_holder_type", type().Index());
        bundle.putInt("key_task_task_type", taskType.ordinal());
        bundle.putParcelable("key_task_group", taskGroup);
        // Holding finishLock across both calls keeps the ID array and the result array built from
        // the same set of finished tasks.
        synchronized (finishLock) {
            bundle.putIntArray("key_task_finish_taskid", createFinishArray());
            bundle.putIntArray("key_task_finish_task_result", createFinishResultArray());
        }
        return bundle;
    }

    /**
     * Matches by equals. It returns true when an equal task is listed at any status other than 4.
     * An equal task at status 4 counts as not enqueued, so it can be submitted again.
     */
    private boolean hasEnqueue(BaseTask baseTask) {
        synchronized (enqueueLock) {
            Iterator<BaseTask> iterator = enqueueTasks.iterator();
            while (iterator.hasNext()) {
                BaseTask next = iterator.next();
                synchronized (statusLock) {
                    if (next.equals(baseTask)) {
                        boolean compare = next.getCurrentStatus() == 4;
                        return !compare;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns null when the task has no finish record, otherwise the {status, result} pair written
     * in onTaskFinish.
     */
    private int[] isFinished(int taskID) {
        synchronized (finishLock) {
            return finishedID.get(taskID);
        }
    }

    private boolean isNetConnected(Context context) {
        return Networks.isNetworkAvailable(context);
    }

    private boolean isWifiConnected(Context context) {
        return Networks.isWIFI(context);
    }

    /**
     * True only if the executor is live but has no threads and an empty queue, no listed task is
     * at status 3 or below, the soft cache is empty, and the database holds no pending task for
     * this type, task type and session.
     */
    private boolean needTerminated() {
        boolean result = false;
        synchronized (this) {
            result = !mExecutorService.isShutdown()
                    && mExecutorService.getPoolSize() <= 0
                    && mExecutorService.getQueue().isEmpty();
        }
        if (result) {
            synchronized (enqueueLock) {
                for (BaseTask enqueueTask : enqueueTasks) {
                    synchronized (statusLock) {
                        // A task above status 3 does not block termination. The first task at 3 or
                        // below sets the result to false and ends the scan through the break
                        // below.
                        if (enqueueTask.getCurrentStatus() > 3) {
                            continue;
                        }
                        result = false;
                    }
                    break;
                }
            }
        }
        if (result) {
            synchronized (pendingLock) {
                result = pendingTasks.size() <= 0;
            }
        }
        return result && dbManager.getPendingTaskCount(type(), taskType, uuid) <= 0;
    }

    private void notifyEnqueueTasks() {
        synchronized (enqueueLock) {
            for (BaseTask baseTask : enqueueTasks) {
                notifyTaskEvent(baseTask);
            }
        }
    }

    private void notifyProcess() {
        // DEFAULT-type centers never send progress messages.
        if (type().Index() == MessageCenter.HolderType.DEFAULT.Index()) {
            return;
        }
        TaskMessage taskMessage = new TaskMessage.Builder(type(), taskType)
                .setProcess(getProcess())
                .setExtra(getExtraBundle())
                .create();
        messageCenter.sendMsg(taskMessage);
    }

    /**
     * Used when the center was already cancelled. Each listed task below status 4 is cancelled,
     * its status is broadcast and it is saved if needed, so listeners do not keep showing it as
     * active.
     */
    private void notifyQueueTaskCancel() {
        synchronized (enqueueLock) {
            for (BaseTask baseTask : enqueueTasks) {
                boolean needCancel = false;
                synchronized (statusLock) {
                    needCancel = baseTask.getCurrentStatus() < 4;
                }
                if (needCancel) {
                    baseTask.cancel();
                    notifyTaskEvent(baseTask); //transfer cancel status
                    if (baseTask.needPersisted()) {
                        dbManager.persistTask(baseTask);
                    }
                }
            }
        }
    }

    private void notifyStart() {
        if (type().Index() == MessageCenter.HolderType.DEFAULT.Index()) {
            return;
        }
        TaskMessage taskMessage = new TaskMessage.Builder(type(), taskType)
                .setExtra(getExtraBundle())
                .createStart();
        messageCenter.sendMsg(taskMessage);
    }

    /**
     * The task info carries the center's current run state along with the task's own data.
     */
    private void notifyTaskEvent(PersistentTask task) {
        if (task == null) {
            return;
        }
        TaskMessage taskMessage = new TaskMessage.Builder(type(), taskType)
                .setExtra(TaskUtils.createInfo(task, getStatus()))
                .create();
        messageCenter.sendMsg(taskMessage);
    }

    /**
     * Adopts a saved center's run state, session UUID, task type, operation state and network
     * setting. The three counters are reloaded from the database rather than taken from the saved
     * center.
     */
    private void onRestoreCenter(PersistentCenter center) {
        int status = ctl.get();
        ctl.set(center.getStatus());
        if (ctl.get() == PAUSE) {
            // A saved PAUSE is treated as a user pause, unless networkEnv is 1. In that case it
            // counts as automatic, so update() may resume it when Wi-Fi returns.
            isUserPause = true;
        }
        setTaskType(TaskType.valueOf(center.getTaskType()));
        uuid = center.buildCenterUUID();
        typeOpsState = center.getTypeOpsState();
        taskCount.set(dbManager.getTotalTaskCount(type(), taskType, center.buildCenterUUID()));
        successTasks.set(dbManager.getSuccessTaskCount(type(), center.buildCenterUUID()));
        failedTasks.set(dbManager.queryFailTaskCount(type(), uuid));
        networkEnv = center.getNetworkEnv();
        AppLogger.debug(TAG, "onRestoreCenter total " + center.getTaskCount() + " success " + center.getSuccessTasks() +
                " failed " + center.getFailedTasks() + " networkEnv : " + networkEnv);
        if (networkEnv == 1) {
            isUserPause = false;
        }
        // notify start
        if (status == IDLE) {
            // The state is captured before it is overwritten. Start notifications fire only if
            // this instance was IDLE before the restore.
            onFirstTaskStart();
        }
        AppLogger.debug(TAG, "onRestoreCenter " + this);
    }

    /**
     * Moves every listed task at status 0, 1 or 2 to status 3 and broadcasts each change that
     * succeeds. Whether a running task actually stops is left to the task.
     */
    private void pauseAllEnqueueTask() {
        synchronized (enqueueLock) {
            for (BaseTask enqueueTask : enqueueTasks) {
                synchronized (statusLock) {
                    if (enqueueTask.getCurrentStatus() <= 2) {
                        AppLogger.debug(TAG, "pauseAllEnqueueTask " + enqueueTask);
                        boolean change = enqueueTask.changeStatus(enqueueTask.getCurrentStatus(), 3);
                        if (change) {
                            notifyTaskEvent(enqueueTask);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns 0 when the task was found at status 2 or below (even if the change lost a race), 1
     * when it is already past 2, and -1 when this session has no listed task with that ID.
     */
    private int pauseEnqueueTaskById(int taskId) {
        synchronized (enqueueLock) {
            for (BaseTask enqueueTask : enqueueTasks) {
                if (enqueueTask.getTaskId() == taskId && uuid.equals(enqueueTask.getParentUUID())) {
                    synchronized (statusLock) {
                        if (enqueueTask.getCurrentStatus() <= 2) {
                            AppLogger.debug(TAG, "pauseEnqueueTaskById " + enqueueTask);
                            boolean change = enqueueTask.changeStatus(enqueueTask.getCurrentStatus(), 3);
                            if (change) {
                                notifyTaskEvent(enqueueTask);
                            }
                            return 0;
                        } else {
                            return 1;
                        }
                    }
                }
            }
        }
        return -1;
    }

    private void persistTasks() {
        // DEFAULT-type centers are never saved.
        if (type() != MessageCenter.HolderType.DEFAULT) {
            dbManager.persistTaskCenter(TaskCenter.this);
        }
    }

    /**
     * Interrupts the monitor only if it is alive and not already interrupted. The monitor exits at
     * its next wait or sleep.
     */
    private void quitMonitorThread() {
        if (type().Index() == MessageCenter.HolderType.DEFAULT.Index()) {
            return;
        }
        synchronized (monitorLock) {
            if (serviceMonitor != null && serviceMonitor.isAlive() && !serviceMonitor.isInterrupted()) {
                try {
                    serviceMonitor.interrupt();
                    AppLogger.debug(TAG, "quitMonitorThread interrupt by " + Thread.currentThread());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Unlike enqueueTask, this neither assigns an ID nor counts the task. It is used for tasks
     * that were counted before. An already-listed task is reported as success without a second
     * submission.
     */
    private boolean reEnqueueTask(final BaseTask baseTask) {
        baseTask.type(type());
        if (hasEnqueue(baseTask)) {
            AppLogger.debug(TAG, "reEnqueueTask task " + baseTask + " already enqueue ");
            return true;
        } else {
            addEnqueueTask(baseTask);
            synchronized (this) {
                if (!mExecutorService.isShutdown()) {
                    AppLogger.debug(TAG, "reEnqueueTask " + baseTask + " holderType " + type().name());
                    mExecutorService.execute(baseTask);
                } else {
                    AppLogger.debug(TAG, "reEnqueueTask when ExecutorService is shutdown");
                    // The task is unlisted so that needTerminated and the progress scan do not
                    // wait on a task that can never run.
                    removeEnqueueTask(baseTask);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Offers straight to the queue instead of calling execute, so no thread is created and
     * rejectedExecution is never called. It returns false when the queue is full or the pool is
     * shut down. afterExecute calls it on a worker thread, which then takes from this queue.
     */
    private boolean reEnqueueTaskNoCheck(final BaseTask baseTask) {
        synchronized (this) {
            if (mExecutorService.isShutdown()) {
                AppLogger.debug(TAG, "reEnqueueTaskNoCheck when ExecutorService is shutdown");
                return false;
            }
        }

        synchronized (this) {
            if (mExecutorService.isShutdown()) {
                AppLogger.debug(TAG, "reEnqueueTaskNoCheck when ExecutorService is shutdown retry");
                return false;
            }
        }
        return mExecutorService.getQueue().offer(baseTask);
    }

    private void removeCache(BaseTask baseTask) {
        runningTasks.remove(baseTask.getUUID());
    }

    /**
     * Removes the first equal entry only. Breaking right after remove avoids the
     * ConcurrentModificationException that continuing the for-each would throw.
     */
    private void removeEnqueueTask(BaseTask baseTask) {
        synchronized (enqueueLock) {
            AppLogger.debug(TAG, "removeEnqueueTask " + baseTask + " size " + enqueueTasks.size());
            for (BaseTask baseTask1 : enqueueTasks) {
                if (baseTask1.equals(baseTask)) {
                    enqueueTasks.remove(baseTask1);
                    break;
                }
            }
            AppLogger.debug(TAG, "removeEnqueueTask " + enqueueTasks.size());
        }
    }

    /**
     * Removes every listed task at status 5. The i-- keeps the element that shifts into slot i
     * from being skipped.
     */
    private void removePendingTasks() {
        synchronized (enqueueLock) {
            for (int i = 0; i < enqueueTasks.size(); i++) {
                synchronized (statusLock) {
                    if (enqueueTasks.get(i).getCurrentStatus() == 5) {
                        enqueueTasks.remove(i);
                        i--;
                    }
                }
            }
        }
    }

    /**
     * Takes up to remain tasks out of the soft cache. For example, with 5 cached and remain 3, it
     * returns 3 and leaves 2. The choice follows HashSet iteration order. It returns an empty
     * array when remain is 0 or below.
     */
    private BaseTask[] removeSoftCachePendingTasks(int remain) {
        if (remain <= 0) {
            return new BaseTask[0];
        }
        int total;
        synchronized (pendingLock) {
            total = pendingTasks.size();
            BaseTask[] outTasks = total < remain ? new BaseTask[total] : new BaseTask[remain];

            int index = 0;
            Iterator<BaseTask> iterator = pendingTasks.iterator();
            while (iterator.hasNext()) {
                if (index >= outTasks.length) {
                    break;
                }
                BaseTask next = iterator.next();
                outTasks[index++] = next;
                iterator.remove();
            }

            int remainSize = pendingTasks.size();
            AppLogger.debug(TAG, "removeSoftCachePendingTasks total " + total + " remain " + remainSize);
            return outTasks;
        }
    }

    /**
     * Asks MediaScannerConnection to scan one fixed folder under external storage, so files
     * written there show up to other apps. Any failure is only logged.
     */
    private void requestMediaScanner() {
        try {
            MediaScannerConnection.scanFile(
                    mContext, new String[]{new File(Environment.getExternalStorageDirectory(),
                            "LeCloudDownload/LeDrive").getAbsolutePath()},
                    null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            AppLogger.debug(TAG, "onScanCompleted " + path);
                        }
                    });
        } catch (Exception e) {
            AppLogger.error(TAG, "requestMediaScanner " + e);
        }
    }

    /**
     * Moves every listed task at status 3 back to 1 and broadcasts each change that succeeds.
     * Tasks at other statuses are left alone.
     */
    private void resumeAllEnqueueTask() {
        synchronized (enqueueLock) {
            for (BaseTask enqueueTask : enqueueTasks) {
                synchronized (statusLock) {
                    if (enqueueTask.getCurrentStatus() == 3) {
                        AppLogger.debug(TAG, "resumeAllEnqueueTask " + enqueueTask);
                        boolean change = enqueueTask.changeStatus(enqueueTask.getCurrentStatus(), 1);
                        if (change) {
                            notifyTaskEvent(enqueueTask);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns 0 when the task was found at status 3, 1 when it is at another status, and -1 when
     * this session has no listed task with that ID.
     */
    private int resumeEnqueueTaskById(int taskId) {
        synchronized (enqueueLock) {
            for (BaseTask enqueueTask : enqueueTasks) {
                if (enqueueTask.getTaskId() == taskId && uuid.equals(enqueueTask.getParentUUID())) {
                    synchronized (statusLock) {
                        if (enqueueTask.getCurrentStatus() == 3) {
                            AppLogger.debug(TAG, "resumeEnqueueTaskById " + enqueueTask);
                            boolean change = enqueueTask.changeStatus(enqueueTask.getCurrentStatus(), 1);
                            if (change) {
                                notifyTaskEvent(enqueueTask);
                            }
                            return 0;
                        } else {
                            return 1;
                        }
                    }
                }
            }
        }
        return -1;
    }

    private void showSpaceDialogIfNeed() {
        if (pendingShowSpaceDialog) {
            AppLogger.debug(TAG, "showSpaceDialogIfNeed");
            // The dialog is started only while the app is in the foreground. startActivity runs on
            // the main looper, and FLAG_ACTIVITY_NEW_TASK is needed to start an activity from an
            // application context.
            if (ActivityLifecycleTracker.isAppForeground()) {
                AppLogger.debug(TAG, "showSpaceDialogIfNeed 2");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.debug(TAG, "showSpaceDialogIfNeed confirm");
                        Intent intent = new Intent("com.syteza.filemanager.SpaceWebViewDialogActivity");
                        intent.putExtra("action", taskType.ordinal());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        TaskCenter.this.mContext.startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Forces CANCEL from any state, then wakes every thread waiting on unPaused, so paused workers
     * and the monitor leave their wait. The state is sent and saved before shutdownNow interrupts
     * the workers and drops the queued tasks.
     */
    private void shutDown() {
        for (;;) {
            int c = ctl.get();
            if (ctl.compareAndSet(c, CANCEL)) {
                break;
            }
        }
        pauseLock.lock();
        try {
            unPaused.signalAll();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            pauseLock.unlock();
        }
        notifyProcess();
        persistTasks();
        synchronized (this) {
            mExecutorService.shutdownNow();
        }
    }

    /**
     * Registers this center as an observer, so update() receives network changes. It does nothing
     * for DEFAULT-type centers.
     */
    private synchronized void startNetMonitorIfNeeded() {
        if (type().Index() == MessageCenter.HolderType.DEFAULT.Index()) {
            return;
        }
        if (mTaskNetworkKeeper != null && !hasNetMonitor) {
            mTaskNetworkKeeper.startMonitor(mContext);
            hasNetMonitor = true;
            mTaskNetworkKeeper.addObserver(this);
        }
    }

    /**
     * hasNetMonitor is cleared even when the keeper is null, so a later start can try again.
     */
    private synchronized void stopNetMonitor() {
        if (type().Index() == MessageCenter.HolderType.DEFAULT.Index()) {
            return;
        }
        if (mTaskNetworkKeeper != null && hasNetMonitor) {
            mTaskNetworkKeeper.stopMonitor(mContext);
            mTaskNetworkKeeper.removeObserver(this);
        }
        hasNetMonitor = false;
    }

    /**
     * Returns how many tasks were accepted. taskParams supplies the track event, group and network
     * setting, and it must be non-null whenever a non-null task is passed. Null tasks are skipped.
     */
    @Override
    public int addTask(TaskParams taskParams, BaseTask... baseTask) {
        int added = 0;
        if (baseTask != null) {
            AppLogger.debug(TAG, "addTask will " + baseTask.length);
            for (BaseTask task : baseTask) {
                if (task == null) {
                    continue;
                }
                task.setEvent(taskParams.trackEvent());
                task.type(type());
                task.setTaskType(taskType);
                task.setGroup(TextUtils.isEmpty(taskParams.getGroup()) ? "default" : taskParams.getGroup());
                // A task already stamped with this session's UUID is set back to status 1, saved,
                // and submitted again without a new ID. failedTasks is decremented, while
                // taskCount stays the same.
                if (task.getParentUUID() != null && task.getParentUUID().equals(uuid)) {
                    task.changeStatus(0, 1);
                    AppLogger.error(TAG, "addTask " + task);
                    dbManager.persistTask(task); // persist update status
                    boolean enqueue = reEnqueueTask(task);
                    if (!enqueue) {
                        continue;
                    }
                    failedTasks.decrementAndGet();
                } else {
                    // reset the task to its initial status before enqueueing
                    while (task.getCurrentStatus() != 0 && !task.changeStatus(task.getCurrentStatus(), 0)) {
                    }
                    if (!enqueueTask(task)) {
                        continue;
                    }
                }
                added++;
            }
        }

        if (added > 0) {
            // wake up when paused
            boolean hasPause = ctl.get() == PAUSE;
            if (hasPause && isNetConnected(mContext)) {
                if (taskParams.getNetworkEnv() == 0 || networkEnv == 0) {
                    forceContinue();
                } else if (isWifiConnected(mContext)) {
                    resume();
                }
            }
        }
        // Runs even when no task was added, so a center with env 1 on mobile-only data is paused
        // right away.
        tryAutoPause();
        AppLogger.debug(TAG, "addTask real " + added);
        return added;
    }

    @Override
    public String buildCenterUUID() {
        return uuid;
    }

    /**
     * Return codes: 0 means removed from the queue and uncounted. 1 means cancel flagged on a
     * running task, or the task had already left the queue. 2 means cancelled but a paused task
     * could not be removed, or a database pending task was dropped. -2 means already at status 4.
     * -1 means shut down or not found.
     */
    @Override
    public int cancelTask(int taskId) {
         synchronized (this) {
            if (mExecutorService.isShutdown()) {
                return -1;
            }
        }
        Thread.yield();
        synchronized (enqueueLock) {
            for (BaseTask baseTask : enqueueTasks) {
                if (baseTask.getTaskId() == taskId && uuid.equals(baseTask.getParentUUID())) {
                    AppLogger.debug(TAG, "cancel " + baseTask);
                    synchronized (statusLock) {
                        if (baseTask.getCurrentStatus() == 2) {
                            baseTask.cancel(true);
                            if (baseTask.needPersisted()) {
                                dbManager.persistTask(baseTask);
                            }
                            return 1;
                        } else if (baseTask.getCurrentStatus() == 1) {
                            baseTask.cancel(true);
                            if (baseTask.needPersisted()) {
                                dbManager.persistTask(baseTask);
                            }
                            // remove fails when a worker has already taken the task. In that case
                            // the counts stay, and onTaskFinish accounts for the task later.
                            boolean remove = mExecutorService.remove(baseTask);
                            if (remove) {
                                notifyTaskEvent(baseTask);
                                taskGroup.decrementTotal(baseTask.getGroup());
                                enqueueTasks.remove(baseTask);
                                taskCount.decrementAndGet();
                                return 0;
                            } else {
                                return 1;
                            }
                        } else if (baseTask.getCurrentStatus() == 3) {
                            baseTask.cancel(true);
                            if (baseTask.needPersisted()) {
                                dbManager.persistTask(baseTask);
                            }

                            boolean remove = mExecutorService.remove(baseTask);
                            if (remove) {
                                notifyTaskEvent(baseTask);
                                taskGroup.decrementTotal(baseTask.getGroup());
                                taskCount.decrementAndGet();
                                enqueueTasks.remove(baseTask);
                                return 0;
                            }
                            return 2;
                        } else if (baseTask.getCurrentStatus() == 4) {
                            return -2;
                        }
                    }
                }
            }
        }

        // Covers tasks that are not listed, or listed at a status not handled above, for example
        // tasks parked in the database after a rejection.
        boolean remove = dbManager.cancelPendingTask(type(), uuid, taskId);
        if (remove) {
            AppLogger.debug(TAG, "cancel " + taskId);
            taskCount.decrementAndGet();
            return 2;
        }
        synchronized (this) {
            if (mExecutorService.isShutdown()) {
                return -1;
            }
        }
        return -1;
    }

    @Override
    public void clearTask() {
        cancelEnqueueTasks();
        dbManager.cancelPersistTasksByType(type(), uuid);
        shutDown();
        quitMonitorThread();
    }

    @Override
    public boolean equals(Object o) {
        if (super.equals(o)) {
            return true;
        } else if (o instanceof TaskCenter) {
            // Two centers are equal when they share a session UUID and a holder type index.
            return uuid.equals(((TaskCenter) o).uuid) && type().Index() == ((TaskCenter) o).type().Index();
        }
        return false;
    }

    @Override
    public void forceContinue() {
        setNetworkEnv(0);
        resume();
    }

    /**
     * Subclasses may override this. It is read during construction, before subclass fields are
     * initialised.
     */
    protected int getCoreThreadCount() {
        return 3;
    }

    @Override
    public TaskGroup.Count getCount() {
        return new TaskGroup.Count(taskCount.get(), successTasks.get(), failedTasks.get());
    }

    @Override
    public String getExtra() {
        return null;
    }

    @Override
    public int getFailedTasks() {
        return failedTasks.get();
    }

    @Override
    public String getGroupInfo() {
        return taskGroup.toJson();
    }

    /**
     * Equal to the core count by default, so the pool never grows past it and the queue fills
     * before any task is rejected.
     */
    protected int getMaxThreadCount() {
        return getCoreThreadCount();
    }

    @Override
    public int getNetworkEnv() {
        return networkEnv;
    }

    /**
     * For example, 4 tasks with 1 succeeded gives 25. One running task reporting 50 adds 50/4 =
     * 12.5, giving 37.5, which is cut to 37. The result is clamped to 0..100, and an out-of-range
     * raw value is logged first. With no tasks the result is 0.
     */
    public int getProcess() {
        float result = 0.0f;
        if (getTaskCount() > 0) {
            result = 100f * getSuccessTasks() / getTaskCount();
            synchronized (enqueueLock) {
                for (BaseTask baseTask : enqueueTasks) {
                    if (baseTask.getCurrentStatus() == 2) {
                        result += 1.0f * baseTask.getProcess() / getTaskCount();
                    }
                }
            }
        }
        if (result < 0.0f || result > 100.0f) {
            AppLogger.error(TAG, "process value error [" + result + "]");
        }
        return (int) Math.min(100.0f, Math.max(0.0f, result));
    }

    @Override
    public long getSize() {
        return totalSize;
    }

    protected String getStateDesc() {
        switch (ctl.get()) {
        case IDLE:
            return "IDLE";
        case RUNNING:
            return "RUNNING";
        case PAUSE:
            return "PAUSE";
        case STOP:
            return "STOP";
        case CANCEL:
            return "CANCEL";
        default:
            return "unknown";
        }
    }

    @Override
    public int getStatus() {
        return ctl.get();
    }

    @Override
    public int getSuccessTasks() {
        return successTasks.get();
    }

    @Override
    public int getTaskCount() {
        return taskCount.get();
    }

    /**
     * Lists the database records for this session first, then adds listed tasks whose TaskInfo is
     * not already present. It returns an empty array at STOP or CANCEL.
     */
    @Override
    public TaskInfo[] getTaskInfo() {
        if (ctl.get() >= STOP) {
            return new TaskInfo[0];
        }

        HashSet<PersistentTask> set;
        synchronized (enqueueLock) {
            set = new HashSet<>(enqueueTasks);
        }
        List<TaskInfo> list = new ArrayList<>();
        PersistentTask[] allTasks = dbManager.syncQueryAllTask(type(), uuid, Integer.MAX_VALUE);
        if (allTasks != null && allTasks.length > 0) {
            for (PersistentTask allTask : allTasks) {
                TaskInfo taskInfo = TaskUtils.createInfo(allTask, getStatus());
                list.add(taskInfo);
            }
        }
        for (PersistentTask enQueue : set) {
            TaskInfo taskInfo = TaskUtils.createInfo(enQueue, getStatus());
            if (!list.contains(taskInfo)) {
                list.add(taskInfo);
            }
        }
        return list.toArray(new TaskInfo[0]);
    }

    @Override
    public int getTaskType() {
        return taskType.ordinal();
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public int getTypeOpsState() {
        return typeOpsState;
    }

    @Override
    public boolean isAuto() {
        return auto;
    }

    @Override
    public boolean isPaused() {
        return ctl.get() == PAUSE;
    }

    @Override
    public boolean isRunning() {
        // True for RUNNING and PAUSE only.
        return ctl.get() < STOP && ctl.get() > IDLE;
    }

    protected boolean isShutdown() {
        return mExecutorService != null && mExecutorService.isShutdown();
    }

    @Override
    public boolean isTaskFinish(String uuid, int taskId) {
        synchronized (finishLock) {
            return this.uuid.equals(uuid) && finishedID.get(taskId) != null;
        }
    }

    @Override
    public boolean isTaskRunning(String uuid) {
        return runningTasks.contains(uuid);
    }

    @Override
    public boolean isUserPause() {
        return isUserPause;
    }

    protected void notifyFinish() {
        // DEFAULT-type centers never send the finish message.
        if (type().Index() == MessageCenter.HolderType.DEFAULT.Index()) {
            return;
        }
        TaskMessage taskMessage = new TaskMessage.Builder(type(), taskType)
                .setExtra(getExtraBundle())
                .createFinish();
        messageCenter.sendMsg(taskMessage);
    }

    @Override
    public void notifyImmediately() {
        // notify common changed task
        Iterator<String> iterator = runningTasks.iterator();
        while (iterator.hasNext()) {
            String next = iterator.next();
            notifyTaskEvent(next);
        }

        // notify holder enqueue task
        notifyEnqueueTasks();
    }

    /**
     * Runs on the thread that terminates the pool, or from enqueueTask. The parameters shadow the
     * counter fields and are only logged. Afterwards the state stays STOP or CANCEL, so
     * enqueueTask refuses new tasks, because neither isRunning nor the IDLE to RUNNING change
     * succeeds.
     */
    protected void onAllTaskFinish(int successTasks, int failTasks) {
        AppLogger.debug(TAG, "onAllTaskFinish exec on " + Thread.currentThread());
        AppLogger.debug(TAG, "all count " + getTaskCount() + " success " + successTasks + " failed  " +
                failTasks);
        boolean lessThanCancel = advanceRunStateStop(); // false when the center was already cancelled
        if (!lessThanCancel) {
            AppLogger.debug(TAG, "all already finished " + getStateDesc());
            // False from advanceRunStateStop means the center was cancelled. Listed tasks still
            // below status 4 are then cancelled and saved.
            notifyQueueTaskCancel(); // 执行取消操作
        } else {
            AppLogger.debug(TAG, "all finished " + getStateDesc());
        }
        notifyFinish(); // 通知结束更新数量

        stopNetMonitor();

        // persist finish
        if (ctl.get() > IDLE) {
            persistTasks();
        }

        // track
        trackEventEnd(new TrackEvent(getTrackEvent()));

        // unregister observer
        unRegisterListener();

        // show space
        showSpaceDialogIfNeed();

        // requestMediaScanner
        requestMediaScanner();
    }

    /**
     * Runs once per move out of IDLE, from enqueueTask or from onRestoreCenter.
     */
    protected void onFirstTaskStart() {
        AppLogger.debug(TAG, "onFirstTaskStart exec on " + Thread.currentThread());
        // notify start
        notifyStart(); // 启动

        // auto pause by net
        startNetMonitorIfNeeded();

        // register observer
        synchronized (this) {
            mTaskNetworkKeeper.addObserver(this);
        }

        // track
        trackEventStart(new TrackEvent(getTrackEvent()));

        // persist start
        persistTasks(); // persist task center
    }

    /**
     * Runs on the caller's thread before the task is submitted. Only a task at status 0 gets a new
     * ID and this session's UUID. The group total, taskCount and the list entry are updated either
     * way.
     */
    protected void onTaskAdd(BaseTask baseTask) {
        synchronized (statusLock) {
            if (baseTask.changeStatus(0, 1)) {
                baseTask.setTaskId(buildTaskID());
                baseTask.setPuuid(uuid);
                notifyTaskEvent(baseTask);
            }
        }
        taskGroup.incrementTotal(TextUtils.isEmpty(baseTask.getGroup()) ? "default" : baseTask.getGroup(), 1);
        taskCount.incrementAndGet();
        addEnqueueTask(baseTask);
        if (baseTask.needPersisted()) {
            dbManager.persistTask(baseTask); // persist task
        }
    }

    /**
     * Runs on the worker thread after run(). A task moved from 2 to 4, or one that was cancelled,
     * is detached from the message center and this center.
     */
    protected void onTaskFinish(BaseTask baseTask) {
        synchronized (statusLock) {
            if (baseTask.changeStatus(2, 4)) {
                baseTask.attach(null);
                baseTask.assignTaskCenter(null);
                notifyTaskEvent(baseTask);
            } else if (baseTask.isCanceled()) {
                baseTask.attach(null);
                baseTask.assignTaskCenter(null);
                notifyTaskEvent(baseTask);
            }
        }
        AppLogger.debug(TAG, "onTaskFinish " + baseTask + " " + Thread.currentThread() + " holder " + type().name());
        // A task that stopped because of a pause is put straight back into the queue. If the queue
        // is full, the task is unlisted and forced to status 5, where the monitor's database
        // restore can pick it up.
        if (baseTask.isPause()) {
            boolean reEnqueue = reEnqueueTaskNoCheck(baseTask);
            if (reEnqueue) {
                AppLogger.debug(TAG, "enqueue task " + baseTask + " because of pause");
            } else {
                AppLogger.debug(TAG, "removeEnqueueTask task " + baseTask + " because of pause");
                removeEnqueueTask(baseTask);
                boolean changeToPend = baseTask.changeStatus(baseTask.getCurrentStatus(), 5);
                while (!changeToPend) {
                     changeToPend = baseTask.changeStatus(baseTask.getCurrentStatus(), 5);
                }
                notifyTaskEvent(baseTask);
            }
        }
        // Statuses 4 and 6 are final here. The size and the finish record are kept. A successful 4
        // counts as success, any other 4 as failure, and a 6 is taken out of the totals
        // altogether.
        if (baseTask.getCurrentStatus() == 4 || baseTask.getCurrentStatus() == 6) {
            totalSize += baseTask.getSize();
            removeEnqueueTask(baseTask);
            addFinishId(baseTask.getTaskId(), new int[]{baseTask.getCurrentStatus(), baseTask.getResult()});
            removeCache(baseTask);
            if (baseTask.isSuccess() && baseTask.getCurrentStatus() != 6) {
                successTasks.incrementAndGet();
                AppLogger.debug(TAG, "onTaskFinish successTasks " + successTasks.get() + " holder " + type()
                        .name());
                taskGroup.incrementSuccess(baseTask.getGroup());
            } else if(baseTask.getCurrentStatus() != 6) {
                failedTasks.incrementAndGet();
                taskGroup.incrementFail(baseTask.getGroup());
            } else if (baseTask.getCurrentStatus() == 6) {
                taskGroup.decrementTotal(baseTask.getGroup());
                taskCount.decrementAndGet();
            }
        }

        notifyProcess();
        if (baseTask.needPersisted()) {
            dbManager.persistTask(baseTask);
        }
        // The log lines call this result RESULT_USERSPACE_NOT_ENOUGH. The whole session is
        // cancelled, and the flag makes onAllTaskFinish show the space dialog.
        if (baseTask.getResult() == 12019) {
            // cancel all
            AppLogger.warnAgain(TAG, "RESULT_USERSPACE_NOT_ENOUGH cancelAll before");
            clearTask();
            pendingShowSpaceDialog = true;
            AppLogger.warnAgain(TAG, "RESULT_USERSPACE_NOT_ENOUGH cancelAll after");
        }
    }

    /**
     * Runs on the worker thread just before run(). Only a 1 to 2 change attaches the message
     * center and this center, so a task at any other status runs unattached.
     */
    protected void onTaskStart(BaseTask baseTask) {
        synchronized (statusLock) {
            if (baseTask.changeStatus(1, 2)) {
                baseTask.attach(messageCenter);
                baseTask.assignTaskCenter(this);
                notifyTaskEvent(baseTask);
            }
        }
        if (baseTask.needPersisted()) {
            dbManager.persistTask(baseTask); // persist running task
        }
    }

    @Override
    public int pause(int taskId) {  //task id
        return pauseEnqueueTaskById(taskId);
    }

    /**
     * Listeners are keyed by holder type and task type in the message center, not by session.
     */
    @Override
    public void registerListener(ProcessListener processListener) {
        messageCenter.registerListener(type(), taskType, processListener);
    }

    /**
     * ThreadPoolExecutor calls this when the queue is full and all threads are busy, and also
     * after shutdown, which is ignored here. The task is moved from 1 to 5, parked in the database
     * or the soft cache, and unlisted. It stays counted in taskCount.
     */
    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        if (!executor.isShutdown()) {
            if (r instanceof BaseTask) {
                AppLogger.debug(TAG, "rejectedExecution " + r);
                boolean paused = ((BaseTask) r).changeStatus(1, 5);
                if (paused) {
                    BaseTask task = (BaseTask) r;
                    if (task.needPersisted()) {
                        dbManager.persistTask(task);
                    } else {
                        addPendingSoftCache(task);
                    }
                    removeEnqueueTask(task);
                    notifyTaskEvent((PersistentTask) r);
                }
            }
        }
    }

    /**
     * Clears the three counters only. The group counters, finish records and run state are kept.
     */
    public void resetCount() {
        taskCount.getAndSet(0);
        successTasks.getAndSet(0);
        failedTasks.getAndSet(0);
    }

    @Override
    public final void restoreTasks(String uuid) {
        // check executor service
        synchronized (this) {
            if (mExecutorService.isShutdown()) {
                return;
            }
        }

        AppLogger.debug(TAG, "restoreTasks uuid " + uuid + " " + this);
        if (!TextUtils.isEmpty(uuid) && !uuid.equals(this.uuid)) {
            PersistentCenter[] centers = dbManager.syncRestoreTaskCenter(type(), taskType, uuid);
            if (centers == null || centers.length <= 0) {
                return;
            }
            for (PersistentCenter center : centers) {
                if (center.getStatus() < STOP) {
                    onRestoreCenter(center);
                    PersistentTask[] interrupt = dbManager.syncRestoreInterruptTask(center.type(), center.buildCenterUUID());
                    if (interrupt != null && interrupt.length > 0) {
                        for (PersistentTask persistentTask : interrupt) {
                            BaseTask baseTask = restoreTask(persistentTask);
                            if (baseTask != null) {
                                baseTask.type(type());
                                // Any restored status is moved to 1 before submission. The group
                                // total is incremented because the totals are not restored.
                                if (baseTask.changeStatus(baseTask.getCurrentStatus(), 1)) {
                                    boolean enqueue = reEnqueueTask(baseTask);
                                    if (enqueue) {
                                        taskGroup.incrementTotal(TextUtils.isEmpty(persistentTask.getGroup())
                                                ? "default" : persistentTask.getGroup(), 1);
                                        notifyTaskEvent(baseTask);
                                    }
                                }
                            }
                        }
                    }
                    tryAutoPause();
                    // Starts a monitor so the restored session can refill from the database and
                    // terminate later.
                    ensureMonitorThread();  //guard running
                    return;
                }
            }
        } else {
            AppLogger.debug(TAG, "restoreTasks is running");
        }
    }

    @Override
    public int resume(int taskId) {
        return resumeEnqueueTaskById(taskId);
    }

    @Override
    public void setAuto(boolean auto) {
        this.auto = auto;
    }

    @Override
    public void setNetworkEnv(int network) {
        this.networkEnv = network;
        if (isRunning()) {
            AppLogger.debug(TAG, "change network env " + networkEnv);
            persistTasks();  // forcecontinue
        }
    }

    @Override
    public void setTaskType(TaskType type) {
        this.taskType = type;
    }

    @Override
    public String toString() {
        return String.format("[uuid:%s type:%s status:%s taskType:%s auto:%s tasks:%s successTasks:%s failTasks:%s] group:%s",
                uuid,
                type().name(),
                getStateDesc(),
                taskType.name(),
                String.valueOf(isAuto()),
                String.valueOf(taskCount.get()),
                String.valueOf(successTasks),
                String.valueOf(failedTasks),
                taskGroup.toString());
    }

    protected void tryAutoPause() {
        // Pauses only when the center is limited to Wi-Fi (env 1) and the sole connection is
        // mobile. autoPause has no effect unless the center is RUNNING.
        boolean pause = networkEnv == 1 && isNetConnected(mContext) && Networks.justMobileConnection();
        if (pause) {
            AppLogger.info(TAG, "tryAutoPause");
            autoPause();
        }
    }

    @Override
    public MessageCenter.HolderType type() {
        throw new AndroidRuntimeException("type must impl");
    }

    @Override
    public void unRegisterListener() {
        messageCenter.unRegisterListener(type(), taskType);
    }

    @Override
    public void update(Observable o, Object arg) {
        AppLogger.debug(TAG, "TaskCenterUpdateNetwork change network " + this + " on Thread " + Thread.currentThread());
        if (isNetConnected(mContext)) {
            if (Networks.justMobileConnection()) {
                if (networkEnv == 0) {
                    if (!isUserPause) {
                        resume();
                        AppLogger.debug(TAG, "TaskCenterUpdateNetwork resume when mobile connected");
                    }
                } else {
                    autoPause();
                }
            } else {
                if (!isUserPause) {
                    resume();
                    AppLogger.debug(TAG, "TaskCenterUpdateNetwork resume when wifi connected");
                }
            }
        } else {
            autoPause();
        }
    }

    /**
     * @param uuid
     *              task uuid
     */
    private void notifyTaskEvent(String uuid) {
        if (uuid == null || uuid.length() == 0) {
            return;
        }
        TaskMessage taskMessage = new TaskMessage.Builder(type(), taskType)
                .setExtra(TaskUtils.wrapMockTask(uuid, this))
                .create();
        messageCenter.sendMsg(taskMessage);
    }

    @Override
    public int pause() {
        boolean hasShutdown = false;
        pauseLock.lock();
        try {
            hasShutdown = ctl.compareAndSet(RUNNING, PAUSE);
            if (hasShutdown) {
                pauseAllEnqueueTask(); // change status pause
            }
        } finally {
            pauseLock.unlock();
        }
        if (hasShutdown) {
            isUserPause = true;
            persistTasks();
            notifyProcess(); // 状态变更
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public int resume() {
        boolean hasShutdown = false;
        pauseLock.lock();
        try {
            hasShutdown = ctl.compareAndSet(PAUSE, RUNNING);
            if (hasShutdown) {
                resumeAllEnqueueTask(); // change status resume
                unPaused.signalAll();
            }
        } finally {
            pauseLock.unlock();
        }
        if (hasShutdown) {
            persistTasks();
            notifyProcess(); // 状态变更
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Rebuilds a runnable BaseTask from a saved record for restoreTasks and the monitor. Returning
     * null skips that record.
     */
    public abstract BaseTask restoreTask(PersistentTask persistentTask);
}
