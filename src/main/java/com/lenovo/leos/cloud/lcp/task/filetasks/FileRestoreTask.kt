/*
 * Runs one persistable restore task that pulls a single cloud file to a local path, reporting
 * progress and analytics along the way. A task is built directly from SyncData, or rebuilt by
 * create from a PersistentTask whose extra string is the one getExtra wrote. onTaskExecute checks
 * space, applies the conflict strategy and calls syncPull. Its callback writes totalSize,
 * currentSize and bundle, which getParams then exposes. Failures surface as exceptions whose
 * messages parseResultFromException maps to result codes, and isNeedRetry and alwaysWaiting decide
 * from that code whether the task waits to run again.
 */
package com.lenovo.leos.cloud.lcp.task.filetasks

import android.os.Bundle

import com.lenovo.leos.cloud.lcp.ResultCode
import com.lenovo.leos.cloud.lcp.dao.PersistentTask
import com.lenovo.leos.cloud.lcp.task.BaseTask
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder
import com.lenovo.leos.cloud.lcp.track.vo.TrackEvent
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.impl.LcgFileImpl
import com.syteza.filemanager.sync.utils.ConflictStrategy
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.Tracker

import java.io.File

import app.files.FileUtils

class FileRestoreTask : BaseTask {

    /**
     * Holds the source file, the destination path, the parent directory and the conflict strategy;
     * it stays null when the no-arg constructor is used alone.
     */
    private var data: SyncData<LcgFile, String>? = null
    /**
     * Starts as the source file's size and is then overwritten by each progress report, so getSize
     * and getParams follow what syncPull last reported.
     */
    private var totalSize = 0L
    private var currentSize = 0L
    /**
     * Set only when data is supplied; getUUID dereferences it with !!, so calling it on a task
     * without data throws a NullPointerException.
     */
    private var uuid: String? = null
    /**
     * Declared lateinit but assigned in the no-arg constructor, which every other constructor
     * delegates to, so it is always initialised before use.
     */
    private lateinit var bundle: Bundle

    /**
     * Defaults the type to RESTORE; the other constructors run this first and then replace the
     * type with the one passed in.
     */
    constructor() {
        setTaskType(TaskHolder.TaskType.RESTORE)
        bundle = Bundle()
    }

    constructor(data: SyncData<LcgFile, String>?, type: Int) : this() {
        setTaskType(TaskHolder.TaskType.valueOf(type))
        this.data = data
        this.data?.also {
            this.uuid = it.source.fileId
            this.totalSize = it.source.size
        }
    }

    private constructor(extra: String, type: Int) : this() {
        setTaskType(TaskHolder.TaskType.valueOf(type))
        val tSplit = extra.split(SPLITER)
        if (tSplit.size != 4) {
            throw Exception("FileBackupTask extra $extra error")
        }
        SyncData<LcgFile, String>().apply {
            source = LcgFileImpl.parseFromJson(tSplit[0])
            dest = tSplit[1]
            parentDir = tSplit[2]
            // valueOf throws on an unknown name, including the text "null" that getExtra writes
            // when op was null; create catches this like any other parse failure.
            op = ConflictStrategy.valueOf(tSplit[3])
        }.also {
            // Invalid data fails restoration, so create returns null for such a task.
            if (it.isRightData()) {
                uuid = it.source.fileId
                data = it
                totalSize = it.source.size
            } else {
                throw Exception("FileBackupTask extra $extra error")
            }
        }
    }

    /**
     * Serialises data for persistence. Null fields become empty strings, while a null op is
     * written as the text "null", so such an extra cannot be parsed back.
     */
    override fun getExtra(): String {
        return StringBuilder()
            .append(data?.source?.toJson() ?: "")
            .append(SPLITER)
            .append(data?.dest ?: "")
            .append(SPLITER)
            .append(data?.parentDir ?: "")
            .append(SPLITER)
            .append(data?.op)
            .toString()
    }

    override fun getUUID(): String {
        return uuid!!
    }

    override fun getSize(): Long {
        return totalSize
    }

    /**
     * Uses the extension of the destination path as the group, falling back to the base class
     * group when there is no data or no dest.
     */
    override fun getGroup(): String {
        data?.let {
            it.dest?.also { dest -> return FileUtils.getPathExtension(dest) }
        }
        return super.getGroup()
    }

    /**
     * Returns the same value as checkNet: true only while the task is neither canceled nor paused.
     */
    override fun isNeedPolicy(): Boolean {
        return !isCanceled() && !isPause()
    }

    override fun needPersisted(): Boolean {
        return true
    }

    override fun onWait() {
        AppLogger.debug(TAG, "onWait")
    }

    override fun onDisconnected() {
        AppLogger.debug(TAG, "onDisconnected")
    }

    override fun onMobileConnected() {
        AppLogger.debug(TAG, "onMobileConnected")
    }

    override fun onNotify() {
        AppLogger.debug(TAG, "onNotify")
    }

    override fun onInterceptExecTask() {
        AppLogger.debug(TAG, "onInterceptExecTask $this")
    }

    /**
     * A result of 6 or any result from 601 to 699 inclusive counts as retryable; every other code,
     * including 0, does not.
     */
    override fun isNeedRetry(): Boolean {
        return result in 601..699 || result == 6
    }

    override fun checkNet(): Boolean {
        return !isCanceled() && !isPause()
    }

    /**
     * Keeps the task waiting only while it is still active and its last result is retryable.
     */
    override fun alwaysWaiting(): Boolean {
        return !isCanceled() && !isPause() && isNeedRetry()
    }

    /**
     * The result is inverted: it returns true exactly when data is null or fails isRightData, and
     * false when the data is valid.
     */
    override fun onPreExecute(): Boolean {
        val ret = data?.isRightData() ?: false
        AppLogger.debug(TAG, "onPreExecute ret $ret")
        return !ret
    }

    @Throws(Exception::class)
    override fun onTaskExecute() {
        // Also called inside every progress callback below, so the running-state check is repeated
        // throughout the pull and not only at the start.
        checkRunningState()
        data!!.also { d ->
            checkSpace(d.dest!!, d.source!!.size)
            d.source!!.setStrategy(d.op)
            // True only when the stored type integer equals the ordinal of PRIVATE_RESTORE.
            val internalService = taskType == TaskHolder.TaskType.PRIVATE_RESTORE.ordinal
            val t = d.source!!.syncPull(d.dest, internalService, null) {
                checkRunningState()
                totalSize = it.totalSize
                currentSize = it.currentSize
                // The extra replaces the previous one wholesale (clear, then putAll), so keys from
                // earlier callbacks do not linger into getParams.
                it.extra?.also { bundle ->
                    this.bundle.clear()
                    this.bundle.putAll(bundle)
                }
                AppLogger.debug(TAG, "syncPull " + it.progress)
                notifyProcess(it.progress)
            }
            // The failure message becomes the exception message, which parseResultFromException
            // then looks up in ResultCode.errorMap.
            if (!t.isSuccess()) {
                throw Exception(t.message)
            }
        }
    }

    /**
     * The progress bundle is merged last, so any of its keys named key_total_size or
     * key_current_size override the values written just before.
     */
    override fun getParams(): Bundle {
        val result = super.getParams()
        result.putLong("key_total_size", totalSize)
        result.putLong("key_current_size", currentSize)
        result.putAll(bundle)
        return result
    }

    /**
     * A null message, or one missing from errorMap, falls back to the base class mapping.
     */
    override fun parseResultFromException(t: Throwable?): Int {
        return ResultCode.errorMap[t?.message] ?: super.parseResultFromException(t)
    }

    /**
     * Only logs, and it uses a tag that differs from TAG.
     */
    override fun resolveTrackType(event: TrackEvent) {
        AppLogger.debug("FileBackupTask", "resolveTrackType $event")
    }

    /**
     * Does nothing when data is null. Otherwise it picks a Tracker call from getFileType of dest;
     * unmatched types go to trackDocument. The event id is the parent UUID concatenated with the
     * task id, e.g. "P1" + "42" gives "P142".
     */
    override fun trackEventStart(event: TrackEvent?) {
        data?.also { data ->
            when (getFileType(data.dest)) {
                "APK" -> {
                    Tracker.trackPackage(
                        event?.paramSourcePN,
                        event?.paramForm,
                        "Start_Download",
                        "${getParentUUID()}${getTaskId()}",
                        null,
                        null,
                        null,
                        null,
                        null,
                        totalSize.toString()
                    )
                }
                "Audio" -> {
                    Tracker.trackMusic(
                        event?.paramSourcePN,
                        event?.paramForm,
                        "Start_Download",
                        "${getParentUUID()}${getTaskId()}",
                        null,
                        null,
                        null,
                        null,
                        null,
                        totalSize.toString()
                    )
                }
                "Picture" -> {
                    Tracker.trackPicture(
                        event?.paramSourcePN,
                        event?.paramForm,
                        "Start_Download",
                        "${getParentUUID()}${getTaskId()}",
                        null,
                        null,
                        null,
                        null,
                        null,
                        totalSize.toString()
                    )
                }
                "Video" -> {
                    Tracker.trackVideo(
                        event?.paramSourcePN,
                        event?.paramForm,
                        "Start_Download",
                        "${getParentUUID()}${getTaskId()}",
                        null,
                        null,
                        null,
                        null,
                        null,
                        totalSize.toString()
                    )
                }
                "Zip" -> {
                    Tracker.trackZip(
                        event?.paramSourcePN,
                        event?.paramForm,
                        "Start_Download",
                        "${getParentUUID()}${getTaskId()}",
                        null,
                        null,
                        null,
                        null,
                        null,
                        totalSize.toString()
                    )
                }
                else -> {
                    Tracker.trackDocument(event?.paramSourcePN, event?.paramForm,
                        "Start_Download",
                        "${getParentUUID()}${getTaskId()}",
                        null,
                        null,
                        null,
                        null,
                        null,
                        totalSize.toString()
                    )
                }
            }
        }
    }

    /**
     * Sends the same six call types as trackEventStart. The success flag is "1" only for result 0,
     * the error code is sent only when result is nonzero, and cost is included as a string.
     */
    override fun trackEventEnd(event: TrackEvent?) {
        data?.also { data ->
            when (getFileType(data.dest)) {
                "APK" -> {
                    Tracker.trackPackage(
                        event?.paramSourcePN,
                        event?.paramForm,
                        "End_Download",
                        "${getParentUUID()}${getTaskId()}",
                        null,
                        null,
                        if (result == 0) "1" else "0",
                        if (result != 0) "$result" else "",
                        "$cost",
                        totalSize.toString()
                    )
                }
                "Audio" -> {
                    Tracker.trackMusic(
                        event?.paramSourcePN,
                        event?.paramForm,
                        "End_Download",
                        "${getParentUUID()}${getTaskId()}",
                        null,
                        null,
                        if (result == 0) "1" else "0",
                        if (result != 0) "$result" else "",
                        "$cost",
                        totalSize.toString()
                    )
                }
                "Picture" -> {
                    Tracker.trackPicture(
                        event?.paramSourcePN,
                        event?.paramForm,
                        "End_Download",
                        "${getParentUUID()}${getTaskId()}",
                        null,
                        null,
                        if (result == 0) "1" else "0",
                        if (result != 0) "$result" else "",
                        "$cost",
                        totalSize.toString()
                    )
                }
                "Video" -> {
                    Tracker.trackVideo(
                        event?.paramSourcePN,
                        event?.paramForm,
                        "End_Download",
                        "${getParentUUID()}${getTaskId()}",
                        null,
                        null,
                        if (result == 0) "1" else "0",
                        if (result != 0) "$result" else "",
                        "$cost",
                        totalSize.toString()
                    )
                }
                "Zip" -> {
                    Tracker.trackZip(
                        event?.paramSourcePN,
                        event?.paramForm,
                        "End_Download",
                        "${getParentUUID()}${getTaskId()}",
                        null,
                        null,
                        if (result == 0) "1" else "0",
                        if (result != 0) "$result" else "",
                        "$cost",
               "$totalSize"
                    )
                }
                else -> {
                    Tracker.trackDocument(event?.paramSourcePN, event?.paramForm,
                        "End_Download",
                        "${getParentUUID()}${getTaskId()}",
                        null,
                        null,
                        if (result == 0) "1" else "0",
                        if (result != 0) "$result" else "",
                        "$cost",
                        "$totalSize"
                    )
                }
            }
        }
    }

    @Throws(java.lang.Exception::class)
    private fun checkSpace(filePath: String, needSize: Long) {
        val file = File(filePath)
        AppLogger.debug(TAG, "checkSpace ${file.name} needSize $needSize")
        try {
            FileUtils.checkSpace(file, needSize)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            AppLogger.error(TAG, "checkSpace $e")
            throw Exception("USERSPACE_NOT_ENOUGH")
        }
    }

    companion object {

        const val TAG = "FileRestoreTask"

        /**
         * Field separator for getExtra and the parsing constructor; values must not contain it, or
         * the split yields more than four parts.
         */
        const val SPLITER = "@*@"

        /**
         * Rebuilds a task from its persisted record and returns null instead of throwing when the
         * extra cannot be parsed or any setter fails.
         */
        fun create(task: PersistentTask): FileRestoreTask? {
            return try {
                val restoreTask =
                    FileRestoreTask(task.extra, task.taskType).apply {
                        // Restores the stored status together with the parent UUID, track event,
                        // task id and group; a null stored group becomes "default".
                        changeStatus(
                            0,
                            task.currentStatus
                        ); setPuuid(task.parentUUID)
                        setEvent(TrackEvent(task.trackEvent))
                        taskId = task.taskId; group = task.group ?: "default"
                        // Repeats the type set by the constructor, using the same stored integer.
                        setTaskType(TaskHolder.TaskType.valueOf(task.taskType))
                    }
                restoreTask
            } catch (e: Exception) {
                e.printStackTrace()
                AppLogger.error(TAG, "create $e")
                null
            }
        }
    }
}
