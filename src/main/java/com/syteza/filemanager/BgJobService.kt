/*
 * Registers three persisted JobScheduler jobs and runs their work off the main thread when the
 * system starts them. scheduleAllJobs registers every job. onStartJob wraps each start in a
 * JobTask on AsyncTask's serial executor, so runs never overlap, and dispatchJob chooses the work
 * by job id. Because onStartJob returns true, the system treats the job as running until
 * onPostExecute calls jobFinished. onPostExecute then registers jobs 107 and 108 again.
 */
package com.syteza.filemanager

import android.annotation.SuppressLint
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.absstorage.AppFile
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.absstorage.StorageFactory
import com.syteza.filemanager.cloud.controller.AutoBackupManager
import com.syteza.filemanager.latest.util.AppSettingUtils
import com.syteza.filemanager.mirror.thumb.ThumbHelper
import com.syteza.filemanager.mirror.utils.ThumbUtils
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.utils.sdac.DeviceDataImpl

@SuppressLint("SpecifyJobSchedulerIdRange")
class BgJobService : JobService() {

    /**
     * Runs dispatchJob on a background thread. Exceptions are printed and swallowed, so
     * onPostExecute still runs and the job is always reported finished.
     */
    private inner class JobTask internal constructor(
        private val jobService: JobService,
        private val jobParams: JobParameters,
        private val appContext: Context
    ) : AsyncTask<Void?, Void?, Boolean>() {
        protected override fun doInBackground(vararg params: Void?): Boolean {
            try {
                this@BgJobService.dispatchJob(
                    appContext,
                    jobParams
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The returned value reaches onPostExecute as needsReschedule, but that method passes
            // false to jobFinished regardless.
            return false
        }

        public override fun onPostExecute(needsReschedule: Boolean) {
            // Needed once for each started job, because onStartJob returned true; without it the
            // system keeps the job active until its execution limit expires.
            jobService.jobFinished(jobParams, false)
            LogUtil.d(
                "BgJobService", "jobFinished"
            )

            // The auto backup job (107) is one-shot and the thumbnail job (108) is re-registered after each run
            if (jobParams.jobId == 107) {
                scheduleAutoBackupJob(appContext)
            }
            if (jobParams.jobId == 108) {
                scheduleThumbCleanupJob(appContext)
            }
        }
    }

    companion object JobScheduleHelper {
        /**
         * Currently always true, so every check on it passes.
         */
        private val isSchedulingEnabled: Boolean
            get() {
                return true
            }

        /**
         * True when the job is already queued. It is also true when the system service is not a
         * JobScheduler, which makes callers skip scheduling.
         */
        private fun isJobPending(context: Context, jobId: Int): Boolean {
            if (isSchedulingEnabled) {
                val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE)
                if (jobScheduler is JobScheduler) {
                    return jobScheduler.getPendingJob(jobId) != null
                }
            }
            return true
        }

        /**
         * Registers one-shot job 107 to run no sooner than 6 * 60 * 60 * 1000 = 21,600,000 ms (six
         * hours) later, on any network. It does not check for a pending job: it cancels and
         * replaces any existing 107, so each call restarts the full delay.
         */
        private fun scheduleAutoBackupJob(context: Context) {
            if (isSchedulingEnabled) {
                val jobBuilder =
                    JobInfo.Builder(
                        107,
                        ComponentName(context, BgJobService::class.java)
                    )
                val builder: JobInfo.Builder = jobBuilder.setPersisted(true)
                    .setMinimumLatency(6 * 60 * 60 * 1000L).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE)
                if (jobScheduler is JobScheduler) {
                    jobScheduler.cancel(107)
                    try {
                        // Any exception from schedule is logged as a warning and not rethrown, so
                        // a failure leaves the job unregistered.
                        val ret = jobScheduler.schedule(builder.build())
                        LogUtil.d(
                            "BgJobService", "schedule job " + 107 + " ret:" + (ret == JobScheduler.RESULT_SUCCESS)
                        )
                    } catch (e: Exception) {
                        LogUtil.w(
                            "BgJobService", e.toString()
                        )
                    }
                }
            }
        }

        /**
         * Registers job 108 to repeat every 24 * 60 * 60 * 1000 = 86,400,000 ms (one day), on any
         * network. When 108 is already pending it returns early, so calling it again does not
         * reset the period.
         */
        private fun scheduleThumbCleanupJob(context: Context) {
            if (isSchedulingEnabled) {
                if (isJobPending(context, 108)) {
                    return
                }
                val jobBuilder =
                    JobInfo.Builder(
                        108,
                        ComponentName(context, BgJobService::class.java)
                    )
                val builder: JobInfo.Builder =
                    jobBuilder.setPersisted(true).setPeriodic(24 * 60 * 60 * 1000L)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE)
                if (jobScheduler is JobScheduler) {
                    jobScheduler.cancel(108)
                    try {
                        val ret = jobScheduler.schedule(builder.build())
                        LogUtil.d(
                            "BgJobService", "schedule job " + 108 + " ret:" + (ret == JobScheduler.RESULT_SUCCESS)
                        )
                    } catch (e: Exception) {
                        LogUtil.w(
                            "BgJobService", e.toString()
                        )
                    }
                }
            }
        }

        /**
         * Registers job 106 daily with a 30-second linear backoff, and only on an unmetered
         * network. Like 108, it returns early if already pending, so the period is kept.
         */
        private fun scheduleInfoJob(context: Context) {
            if (isSchedulingEnabled) {
                if (isJobPending(context, 106)) {
                    return
                }
                val jobBuilder = JobInfo.Builder(
                    106, ComponentName(
                        context,
                        BgJobService::class.java
                    )
                )
                val builder: JobInfo.Builder =
                    jobBuilder.setPersisted(true).setPeriodic(24 * 60 * 60 * 1000L)
                        .setBackoffCriteria(30 * 1000L, JobInfo.BACKOFF_POLICY_LINEAR)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE)
                if (jobScheduler is JobScheduler) {
                    jobScheduler.cancel(106)
                    try {
                        val ret = jobScheduler.schedule(builder.build())
                        LogUtil.d(
                            "BgJobService", "schedule job " + 106 + " ret:" + (ret == JobScheduler.RESULT_SUCCESS)
                        )
                    } catch (e: Exception) {
                        LogUtil.w(
                            "BgJobService", e.toString()
                        )
                    }
                }
            }
        }

        /**
         * Each job uses its own id, so the order of these calls does not matter. Calling this
         * again keeps pending jobs 106 and 108 but restarts 107's six-hour delay.
         */
        fun scheduleAllJobs(context: Context) {
            scheduleInfoJob(context)
            scheduleAutoBackupJob(context)
            scheduleThumbCleanupJob(context)
        }
    }

    override fun onCreate() {
        super.onCreate()
        LogUtil.d(
            "BgJobService", "Service created"
        )
    }

    /**
     * If the service is started with startService and then killed, the system does not recreate it
     * for that start.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d(
            "BgJobService", "Service destroyed"
        )
    }

    /**
     * Returns true so the system keeps the job open until jobFinished is called in onPostExecute.
     */
    override fun onStartJob(jobParams: JobParameters?): Boolean {
        LogUtil.d(
            "BgJobService",
            "onStartJob $jobParams"
        )
        if (jobParams != null) {
            val JobService: JobService = this
            val appContext: Context = applicationContext
            val task: JobTask = JobTask(
                JobService,
                jobParams,
                appContext
            )
            // The serial executor runs tasks one at a time in submission order, so jobs that start
            // together run back to back.
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR)
        }
        return true
    }

    override fun onStopJob(jobParams: JobParameters?): Boolean {
        LogUtil.d(
            "BgJobService",
            "onStopJob $jobParams"
        )
        // Returning true asks the system to reschedule the stopped job. The AsyncTask already
        // running is not cancelled here.
        return jobParams != null
    }

    /**
     * Sends three reports: device identifiers, storage as "used:total" in bytes, and one
     * "key:visible;" pair per app setting. For example, 64000 total and 16000 free gives
     * "48000:64000". Two settings, a visible and b hidden, give "a:true;b:false;".
     */
    private fun collectSystemInfo(context: Context) {

        val ni = "imei1:" + DeviceDataImpl.getDeviceId(context, 0) +
                ";imei2:" + DeviceDataImpl.getDeviceId(ContextUtil.getContext(), 1) +
                ";mac:" + ";sn:"
        TrackEvents.reportInfoN(ni)

        // When no storage object is returned, both values fall back to 0 and the report is "0:0".
        val phoneStorage = StorageFactory.createStorage(context, IStorage.Name.EMMC)
        val totalStorage = phoneStorage?.totalCapacityByByte ?: 0L
        val storage = totalStorage - (phoneStorage?.freeCapacityByByte ?: 0L)
        TrackEvents.reportInfoO("$storage:$totalStorage")
        val sb = StringBuilder()
        val groups: List<AppFile> = AppSettingUtils.loadAppSettings(context)
        for (group in groups) {
            sb.append(group.getKey()).append(":")
            if (group.isVisible()) {
                sb.append("true").append(";")
            } else {
                sb.append("false").append(";")
            }
        }
        TrackEvents.reportInfoV(sb.toString())
    }

    // Job ids: 106 reports system info, 107 runs the auto backup, 108 refreshes thumbnails
    private fun dispatchJob(context: Context, jobParams: JobParameters) {
        // An unknown job id does nothing, and onPostExecute still reports the job finished.
        when (jobParams.jobId) {
            106 -> collectSystemInfo(context);
            107 -> AutoBackupManager.executeRightNow(context);
            // Thumbnails are uploaded and the cache cleared only while no thumbnail upload is running.
            108 -> if (ThumbHelper.getInstance(context).isTaskIdel()) {
                ThumbHelper.getInstance(context).startUpLoadUserThumbs();
                ThumbUtils.clearThumbCache(context);
            }
        }
    }
}
