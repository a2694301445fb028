/*
 * Runs as a started service that keeps a task-progress notification up to date while file tasks
 * run. onStartCommand records each start id under a key that combines holder type and task type,
 * and registers the service with TaskCenterManager as a listener. Listener callbacks and timers
 * all send the same Handler message (what 1) on the main looper, and each send first removes any
 * pending one, so a burst collapses into a single refresh. showNotificationIfNeed reads the counts
 * for each key and merges them per holder type with the mirror upload and download counts. It then
 * posts the notification and either polls again after three seconds or resets counts, unregisters
 * and stops. startTaskService launches the flow: it enqueues ForegroundTaskWorker on Android 12
 * and later and calls startForegroundService below that.
 */
package com.lenovo.leos.cloud.lcp.ui

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.util.SparseArray
import android.util.SparseIntArray

import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.lenovo.leos.cloud.lcp.TaskCenterManager
import com.lenovo.leos.cloud.lcp.common.MirrorTaskCount
import com.lenovo.leos.cloud.lcp.common.ProcessListener
import com.lenovo.leos.cloud.lcp.common.TaskGroup
import com.lenovo.leos.cloud.lcp.common.TaskParams
import com.lenovo.leos.cloud.lcp.common.TaskUtils
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.dao.vo.TaskInfo
import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter
import com.lenovo.leos.cloud.lcp.msgcenter.inter.MessageCenter.HolderType
import com.lenovo.leos.cloud.lcp.taskcenter.TaskCenter
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder
import com.syteza.filemanager.AppGlobals
import com.lenovo.leos.cloud.lcp.ui.NotificationUtil.isNotificationEnable
import com.lenovo.leos.cloud.lcp.ui.NotificationUtil.notificationPermissionWarningIfNeed
import com.lenovo.leos.cloud.lcp.ui.NotificationUtil.showTaskNotification
import com.lenovo.leos.cloud.lcp.ui.NotificationUtil.showTaskStartNotification
import com.lenovo.leos.cloud.lcp.ui.NotificationUtil.stopForeground
import com.syteza.filemanager.ActivityLifecycleTracker
import com.syteza.filemanager.utils.AppLogger
import errors.ErrorMessageUtil

class TaskRunningService : Service(), ProcessListener {

    /**
     * Maps a combined holder/task type key to the latest start id received for it. A repeated
     * start for the same key overwrites the id, so a later stopSelf(startId) matches the most
     * recent request.
     */
    private val startIdToType = SparseIntArray()
    private val progressByType  = SparseIntArray()
    /**
     * Created in onCreate on the main looper. Message what 1 means refresh the notification: arg1
     * is a progress value and arg2 a combined type key, and both are -1 when absent.
     */
    private var mainHandler: Handler?=null
    private fun getParams(
        holderType: MessageCenter.HolderType,
        taskType: TaskHolder.TaskType
    ): TaskParams? {
        // Only the FILE holder type yields params. Every other type gets null, so callers skip it.
        val tp = when (holderType) {
            MessageCenter.HolderType.FILE -> TaskParams.Files(applicationContext)
            else -> null
        }
        tp?.setTaskType(taskType)
        return tp
    }

    private fun parseHolderType(intent: Intent?): MessageCenter.HolderType? {
        if (intent == null) return null
        // -1 marks a missing extra, and the intent is then treated as carrying no holder type.
        val holderTypeValue = intent.getIntExtra("holderType", -1)
        return if (holderTypeValue != -1) {
            MessageCenter.HolderType.getValue(holderTypeValue)
        } else {
            null
        }
    }

    private fun parseTaskType(intent: Intent?): TaskHolder.TaskType? {
        if (intent == null) return null
        val taskTypeValue = intent.getIntExtra("taskType", -1)
        return if (taskTypeValue != -1) {
            TaskHolder.TaskType.valueOf(taskTypeValue)
        } else {
            null
        }
    }

    private fun removeStartIdsByHolderType(holderTypeValue: Int) {
        TaskHolder.TaskType.values().forEach {
            // Deletes the key formed with each task type, which drops every start id recorded for
            // this holder.
            startIdToType.delete(TaskUtils.getTypeWithHoldTypeAndTaskType(holderTypeValue, it.ordinal))
        }
    }

    /**
     * The -1 defaults mean no progress override. A message from onProcess or onSubProcess passes a
     * type key and a progress value, and that value replaces the computed percentage for the key's
     * holder type.
     */
    private fun showNotificationIfNeed(typeKey:Int = -1,progress: Int=-1) {
        val groupBy = SparseArray<TaskGroup.Count>()
        val groupByCount = SparseIntArray()
        val groupByProgress = SparseIntArray()
        val groupByIncrementCount = SparseIntArray()
        val groupBySingleTaskType= SparseIntArray()  //TaskType for certain holder
        startIdToType.size().let {
            for (i in 0 until it) {
                val startId = startIdToType.valueAt(i)
                val key = startIdToType.keyAt(i)
                val holderType = TaskUtils.getHolderType(key)
                val taskType = TaskUtils.getTaskType(key)
                // Resolves each recorded key to params, then aggregates its counts per holder type
                // into the arrays above.
                getParams(holderType, taskType)?.let { tp ->
                    val count = TaskCenterManager.getCount(tp)
                    val taskRunning = TaskCenterManager.isTaskRunning(tp)
                    val runningCount = if (taskRunning) {
                        // Running tasks are the total minus the finished ones: with 10 total, 3
                        // succeeded and 2 failed, 5 are running.
                        val running = (count?.total ?: 0) - (count?.failed?:0)-(count?.success?:0)
                        if (running <= 0) {
                            LogUtil.d(TAG, "holderType $holderType taskType $taskType is running but $count")
                            // Because let is inline, this return leaves showNotificationIfNeed
                            // entirely. No notification is posted and no refresh is rescheduled on
                            // this pass.
                            return
                        }
                        running
                    } else {
                        LogUtil.d(TAG, "stop  $holderType $taskType $startId")
                        // A key whose tasks are no longer running stops the service for its start
                        // id. Android stops the service only if that id is the latest one it
                        // delivered.
                        stopSelf(startId)
                        0
                    }
                    if(runningCount>0) {
                        val typeForHolder =
                            groupBySingleTaskType.get(holderType.Index(),-1)
                        if(typeForHolder>=0){
                            groupBySingleTaskType.put(holderType.Index(),-2)
                        }else if(typeForHolder==-1){
                            groupBySingleTaskType.put(holderType.Index(),taskType.ordinal)
                        }//else -2
                    }
                    var tempCount = groupByIncrementCount.get(holderType.Index())
                    // Percentage finished for this key: 3 succeeded and 1 failed out of 8 gives
                    // 50. A missing count divides by 1 and gives 0.
                    var current = (((count?.success?:0) + (count?.failed?:0)) * 100f / (count?.total?:1)).toInt()
                    // A progress value passed in by the handler message overrides the computed one
                    // for every key of the same holder type.
                    current = if(typeKey>=0 && progress>=0 && TaskUtils.getHolderType(typeKey)==holderType) progress else current
                    var angle = groupByProgress.get(holderType.Index(),0)
                    // Keeps an integer running mean per holder type. If the first key gives 50 and
                    // a second key gives 80, the mean becomes (50*1+80)/2 = 65.
                    angle = if(tempCount>0) (angle*tempCount + current)/(tempCount+1) else current

                    groupByIncrementCount.put(holderType.Index(),tempCount+1)

                    groupByProgress.put(holderType.Index(), angle)

                    tempCount = groupByCount.get(holderType.Index(),0)
                    groupByCount.put(holderType.Index(),tempCount+runningCount)
                    // Sums total, success and failed across the keys of one holder type. The first
                    // count seen is stored as is.
                    groupBy.get(holderType.Index(), null)?.let { currentCount ->
                        groupBy.put(holderType.Index(),
                            TaskGroup.Count(
                                currentCount.total + (count?.total?:0),
                                currentCount.success + (count?.success?:0),
                                currentCount.failed + (count?.failed?:0)
                        ))
                    } ?: count?.let {
                        groupBy.put(holderType.Index(), it)
                    }

                    LogUtil.d(TAG, "getTaskCount  $holderType $taskType count $count runningCount $runningCount")
                } ?: LogUtil.w(TAG, "getTaskCount no $holderType $taskType")
            }
            // Second pass, over each holder type that had at least one key with params.
            groupByCount.size().let {
                for (i in 0 until it) {
                    val type = groupByCount.keyAt(i)
                    val typeRuningCount = groupByCount.valueAt(i)
                    val typeRunningCount = groupBy.get(type)
                    LogUtil.d(TAG, "groupBy $type runningCount $typeRuningCount  count $typeRunningCount")

                    // Adds the mirror download and upload tasks still open to the running count.
                    // Each is counted as total minus canceled, failed and succeeded.
                    val newRunningCountSdk = MirrorTaskCount.getDownloadCount().total - MirrorTaskCount.getDownloadCount().canceled - MirrorTaskCount.getDownloadCount().failed -MirrorTaskCount.getDownloadCount().success +
                            MirrorTaskCount.getUploadCount().total - MirrorTaskCount.getUploadCount().canceled - MirrorTaskCount.getUploadCount().failed -MirrorTaskCount.getUploadCount().success
                    val successTotalSdk : Int = MirrorTaskCount.getDownloadCount().success + MirrorTaskCount.getUploadCount().success
                    val failTotalSdk : Int = MirrorTaskCount.getDownloadCount().failed + MirrorTaskCount.getUploadCount().failed
                    val totalRunningCount : Int = typeRuningCount+ newRunningCountSdk
                    var totalSuccessCount :Int
                    val totalFailCount : Int
                    if(typeRunningCount != null ){
                        totalSuccessCount = successTotalSdk+typeRunningCount.success
                        totalFailCount = failTotalSdk+typeRunningCount.failed
                    } else {
                        totalSuccessCount = successTotalSdk
                        totalFailCount = failTotalSdk
                    }
                    showTaskNotification(
                        this@TaskRunningService,
                        type,
                        totalRunningCount,
                        totalSuccessCount,
                        totalFailCount
                    )
                    // While anything runs, the notification is polled again every three seconds,
                    // and each poll replaces any refresh already pending.
                    if(totalRunningCount > 0) {
                        mainHandler?.removeMessages(1)
                        val msg = mainHandler?.obtainMessage(1, -1,-1)
                        msg?.let { mainHandler?.sendMessageDelayed(it, 3 * 1000) }
                    } else {
                        // Nothing is left running, so this resets the counters, removes the
                        // listeners for every task type of this holder and drops its start ids.
                        // The next start then begins from zero.
                        mainHandler?.removeMessages(1)
                        try{
                            val taskType = TaskUtils.getTaskType(startIdToType.keyAt(i))
                            val holderType = HolderType.getValue(type)
                            // Counts are reset only when the center returned for these params is a
                            // TaskCenter. Any exception is logged and the cleanup goes on.
                            val params = getParams(holderType, taskType)?.let { TaskCenterManager.getCenterInstance(it) }
                            if(params is TaskCenter){
                                params.resetCount()
                            }
                        } catch(exception : java.lang.Exception){
                            AppLogger.error(TAG, "exception when trying to reset different task statistics"+" "+ErrorMessageUtil.getErrorMessage(exception))
                        }
                        MirrorTaskCount.getDownloadCount().reset()
                        MirrorTaskCount.getUploadCount().reset()
                        progressByType.delete(type)
                        TaskHolder.TaskType.values().forEach {
                            getParams(HolderType.getValue(type), it)?.let { tp ->
                                TaskCenterManager.unRegisterListener(tp, this@TaskRunningService)
                            }
                        }
                        removeStartIdsByHolderType(type)
                    }
                }
            }
        }
    }

    private fun showStartNotification(context: Service, holderType: Int?) {
        showTaskStartNotification(context, holderType ?: HolderType.FILE.Index())
        // Schedules the first refresh one second later, replacing any pending one.
        mainHandler?.removeMessages(1)
        val msg = mainHandler?.obtainMessage(1, -1, -1)
        msg?.let { mainHandler?.sendMessageDelayed(it, 1 * 1000) }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        mainHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                // arg2 carries the type key and arg1 the progress, matching the parameter order of
                // showNotificationIfNeed.
                showNotificationIfNeed(msg.arg2, msg.arg1)
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs a last refresh, then unregisters the listener for each key still recorded. A holder
        // type other than FILE throws, since only FILE has params.
        showNotificationIfNeed()
        startIdToType.size().let {
            for (i in 0 until it) {
                val holdType = TaskUtils.getHolderType(startIdToType.keyAt(i))
                LogUtil.d(TAG, "onDestroy $holdType")
                when (holdType) {
                    MessageCenter.HolderType.FILE -> {
                        TaskCenterManager.unRegisterListener(
                            getParams(holdType, TaskUtils.getTaskType(startIdToType.keyAt(i)))!!,
                            this@TaskRunningService
                        )
                    }
                    else -> {
                        throw IllegalArgumentException("do not support $holdType")
                    }
                }
            }
        }
    }


    override fun onStart(bundle: Bundle?) {

    }

    override fun onFinish(bundle: Bundle?) {
        // A finished task triggers an immediate refresh instead of a delayed one.
        mainHandler?.removeMessages(1)
        val msg = mainHandler?.obtainMessage(1, -1,-1)
        msg?.let { mainHandler?.sendMessage(it) }
    }

    override fun onTaskEvent(taskInfo: TaskInfo?) {

    }


    override fun onSubProcess(progress: Int, hodler: Int, bundle: Bundle?) {
        bundle?.let {
            val holderTypeValue = bundle.getInt("key_task_holder_type")
            val taskTypeValue = bundle.getInt("key_task_task_type")
            LogUtil.d(TAG, "onSubProcess $progress  $hodler")
            mainHandler?.removeMessages(1)
            // Here hodler, not progress, goes into arg1, so hodler becomes the progress override.
            // The refresh is delayed 100 ms and any earlier pending one is dropped, so rapid
            // callbacks produce one refresh.
            val msg = mainHandler?.obtainMessage(1, hodler,TaskUtils.getTypeWithHoldTypeAndTaskType(holderTypeValue,taskTypeValue))
            msg?.let {mainHandler?.sendMessageDelayed(it, 100)}
        }
    }

    override fun onProcess(progress: Int, bundle: Bundle?) {
        bundle?.let {
            val holderTypeValue = bundle.getInt("key_task_holder_type")
            val taskTypeValue = bundle.getInt("key_task_task_type")
            mainHandler?.removeMessages(1)
            // Works like onSubProcess, but puts progress in arg1 and waits 200 ms.
            val msg = mainHandler?.obtainMessage(1, progress,TaskUtils.getTypeWithHoldTypeAndTaskType(holderTypeValue,taskTypeValue))
            msg?.let {mainHandler?.sendMessageDelayed(it, 200)}
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val holderType = parseHolderType(intent)
        val taskType = parseTaskType(intent)
        // The start notification is shown before the intent is checked. It falls back to the FILE
        // holder when none is given.
        showStartNotification(this, holderType?.Index())
        // Only an intent that carries both types is tracked. Any other intent just leaves the
        // foreground state for its holder type, or for FILE.
        if (holderType != null && taskType != null) {
            LogUtil.d(TAG, "start $holderType $taskType $startId")
            startIdToType.put(
                TaskUtils.getTypeWithHoldTypeAndTaskType(
                    holderType.Index(),
                    taskType.ordinal
                ), startId
            )
            // Registers for progress and finish callbacks, then refreshes at once so the
            // notification shows the current counts.
            getParams(holderType, taskType)?.let {
                TaskCenterManager.registerListener(it, this)
            }
            showNotificationIfNeed()
        } else {
            stopForeground(this, (holderType ?: HolderType.FILE).Index(), true)
        }
        return super.onStartCommand(intent, flags, startId)
    }

    companion object {
        private const val TAG = "TaskRunningService"

        /**
         * Launches the service for one holder/task pair. With notifications disabled, it waits one
         * second and goes on only if an activity is in the foreground, showing the permission
         * prompt first. On Android 12 and later it enqueues ForegroundTaskWorker with the two
         * types as input data instead of starting the service. Below that it calls
         * startForegroundService. Start failures are caught and printed.
         */
        fun startTaskService(context: Context, holderType: HolderType, taskType: TaskHolder.TaskType) {
            if (!isNotificationEnable(context)) {
                LogUtil.d(TAG, "Notification disabled")
                AppGlobals.getMainHandler().postDelayed({
                    if (ActivityLifecycleTracker.isAppForeground() && ActivityLifecycleTracker.getForegroundActivity() != null) {
                        LogUtil.d(TAG, "try enable notification")
                        notificationPermissionWarningIfNeed(ActivityLifecycleTracker.getForegroundActivity())
                        val clickIntent = Intent(context, TaskRunningService::class.java)
                        clickIntent.putExtra("holderType", holderType.Index())
                        clickIntent.putExtra("taskType", taskType.ordinal)

                        // Android 12+ 的逻辑
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            val inputData = Data.Builder()
                                .putInt("holderType", holderType.Index())
                                .putInt("taskType", taskType.ordinal)
                                .build()

                            val request = OneTimeWorkRequest.Builder(ForegroundTaskWorker::class.java)
                                .addTag("FOREGROUND_WORKER_TAG")
                                .setInputData(inputData)
                                .build()
                            WorkManager.getInstance(context).enqueue(request)
                        }else{
                            try {
                                context.startForegroundService(clickIntent)
                            } catch (e: Exception) {
                                // 在这里处理启动服务时的异常
                                e.printStackTrace()
                            }
                        }
                    }
                }, 1 * 1000L)
            } else {
                val clickIntent = Intent(context, TaskRunningService::class.java)
                clickIntent.putExtra("holderType", holderType.Index())
                clickIntent.putExtra("taskType", taskType.ordinal)
                // Android 12+ 的逻辑
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    val inputData = Data.Builder()
                        .putInt("holderType", holderType.Index())
                        .putInt("taskType", taskType.ordinal)
                        .build()

                    val request = OneTimeWorkRequest.Builder(ForegroundTaskWorker::class.java)
                        .addTag("FOREGROUND_WORKER_TAG")
                        .setInputData(inputData)
                        .build()
                    WorkManager.getInstance(context).enqueue(request)
                } else {
                    // Below Android 12 with notifications enabled, a caller with no foreground
                    // activity starts nothing.
                    if (ActivityLifecycleTracker.isAppForeground() && ActivityLifecycleTracker.getForegroundActivity() != null) {
                        try {
                            context.startForegroundService(clickIntent)
                        } catch (e: Exception) {
                            // 在这里处理启动服务时的异常
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }
}
