/*
 * Keeps a per-user local index of device files and a table of transfer tasks in step with the
 * media store and with the account login state. Account broadcasts and account-manager updates
 * queue code 101, which logs the user in or out. A verified login queues 103, which loads the
 * suffix config and then queues 104 to diff the whole media store against the local index. Single
 * media-change notifications queue code 4, 8 or 16 for one Uri. All of this work runs on one
 * AsyncTaskScheduler through performBackgroundTask, and the two full-diff methods share the
 * instance monitor. currentUserId is set on login and cleared on logout; file-index queries filter
 * by it, task queries go through queryUserId, and changed rows get sync = 0 with fileStatus 1 (add
 * or update) or 0 (delete) before FileIndexSyncAdapter is asked to push them.
 */
package com.syteza.filemanager.mirror.data

import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.OnAccountsUpdateListener
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.text.TextUtils

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.common.util.SettingTools
import com.syteza.filemanager.AppGlobals
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.resources.TokenManager
import com.syteza.filemanager.mirror.R
import com.syteza.filemanager.mirror.configure.SuffixConfig
import com.syteza.filemanager.mirror.configure.SuffixConfigHelper
import com.syteza.filemanager.mirror.data.db.FileIndexDataBase
import com.syteza.filemanager.mirror.data.entities.RecycleFile
import com.syteza.filemanager.mirror.model.DeviceInfo
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.mirror.utils.CommonUtil
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.mirror.utils.LogUploadUtil
import com.syteza.filemanager.mirror.utils.MirrorPrefUtil
import com.syteza.filemanager.utils.DataCleanerHolder
import com.syteza.filemanager.utils.DeviceInfoUtils
import com.syteza.filemanager.utils.TrackerEx

import app.account.FileIndexDao
import app.account.LocalRecordDao
import app.account.RecycleFileDao
import app.account.TaskDao
import app.account.TaskInfoDao
import app.task.AsyncTaskScheduler
import app.taskdb.model.Account2
import app.taskdb.model.DownloadTaskInfo
import app.taskdb.model.FileIndex
import app.taskdb.model.LocalRecord
import app.taskdb.model.Task2
import app.mirror.sync.FileIndexSyncAdapter

import com.syteza.filemanager.lcpsdklsf4_2_x.util.DeviceIdentifyStatusPrefUtil

import dalsadex.WebSocketManager

import java.io.File
import java.time.LocalDateTime
import java.time.ZoneId

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Singleton obtained through getInstance. As an OnAccountsUpdateListener, AccountManager changes
 * end up as task 101, the same as the login broadcasts.
 */
class FileIndexDBManager :
    OnAccountsUpdateListener {

    /**
     * Set once by getInstance right after construction. Nothing in the constructor reads it and
     * nothing is scheduled before it is set.
     */
    private lateinit var context: Context
    /**
     * Assigned only by task 103; reading it before that task has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var suffixConfig: SuffixConfig

    /**
     * Guards startBackgroundTasks so that code 101 is queued once per start; stopBackgroundTasks
     * clears it.
     */
    @Volatile
    private var started = false

    /**
     * Set in init from ContextUtil's context, not from the context passed to getInstance.
     */
    private var fileIndexDataBase: FileIndexDataBase
    /**
     * Set only after both the broadcast receiver and the account listener are registered, and
     * never reset, so the registration happens at most once per instance.
     */
    private var receiverRegistered = false
    /**
     * 0 means no known user. handleLogin sets it from the server id and handleLogout resets it to
     * 0. Both sync methods try to fetch it again while it is still 0.
     */
    private var currentUserId: Long = 0

    init {
        fileIndexDataBase = FileIndexDataBase.getDatabase(ContextUtil.getContext())
    }

    /**
     * The single queue that every scheduleBackgroundTask call feeds; each posted code arrives in
     * performBackgroundTask together with its data.
     */
    private var taskHandler: AsyncTaskScheduler =
        object : AsyncTaskScheduler("mirror FileIndexDBManager") {
            override fun handleTask(code: Int, data: Any?) {
                performBackgroundTask(code, data)
            }
        }

    /**
     * Task queries use this id: allUsersId while AppGlobals.initialFlag is set, otherwise
     * currentUserId. File-index queries always use currentUserId instead.
     */
    private val queryUserId: Long
        get() = if (AppGlobals.initialFlag) allUsersId else currentUserId

    /**
     * Runs on the scheduler for code 101. It does nothing unless the privacy-dialog flag is set
     * and the user is online. It then resolves the user id from the server, records the login in
     * the account table and trims one account row. Next it handles pending failed-task and
     * local-refresh requests, and it queues the initial sync only if the device is verified.
     */
    private fun handleLogin() {
        val alreadyShowPrivacy = SettingTools.readBoolean(
            "PRIVACY_DIALOG",
            false
        )
        LogUtil.d(
            "mirror FileIndexDBManager",
            "login privacy dialog already showed: $alreadyShowPrivacy"
        )
        if (alreadyShowPrivacy && LsfWrapper.isOnline(context)) {
            // Only an empty cached token triggers the second getToken call with true; its return
            // value is not used here.
            val cachedToken = TokenManager.getToken("contact.cloud.lps.lenovo.com")
            if (TextUtils.isEmpty(cachedToken)) {
                TokenManager.getToken("contact.cloud.lps.lenovo.com", true)
            }
            // Both values are fetched from the server on every login; the name is stored with the
            // new account row.
            val userName = LsfWrapper.fetchUsernameFromServer(context)
            val userId = LsfWrapper.fetchUserIdFromServer(context)
            // An empty id or "0" leaves currentUserId unchanged and skips all the login work
            // below.
            if (TextUtils.isEmpty(userId) || "0" == userId) {
                LogUtil.d("mirror FileIndexDBManager", "userId is null or empty", true)
            } else {
                // A non-numeric id makes toLong throw here, before any row is written.
                currentUserId = userId.toLong()
                val accountInfo =
                    Account2().apply {
                        deleted = 0
                        this.userName = userName
                        this.userId = currentUserId
                        lastLoginTime = System.currentTimeMillis()
                    }
                fileIndexDataBase.getTaskDao().insertEntity(accountInfo)
                LogUtil.d("mirror FileIndexDBManager", "login userId $userId")
                val accounts: List<Account2>? = fileIndexDataBase.getTaskDao().getAllOrderedByLogin()
                // When more than one account row exists after the insert, all rows of the user at
                // index 0 of that ordered list are deleted from the account, file-index and
                // task-item DAOs. Example: with rows for users 11 and 22, whichever comes first in
                // the list loses its rows in all three.
                if (accounts != null && accounts.size > 1) {
                    LogUtil.d(
                        "mirror FileIndexDBManager",
                        "delete login record. userId: " + accounts[0].userId + " last login time " + CommonUtil.formatDate(
                            accounts[0].lastLoginTime
                        )
                    )
                    // drop the first account record together with its data
                    fileIndexDataBase.getTaskDao().deleteByUserId(accounts[0].userId)
                    fileIndexDataBase.getTaskInfoDao().deleteByUserId(accounts[0].userId)
                    fileIndexDataBase.getSearchDao().deleteByUserId(accounts[0].userId)
                }
                // Both flags are static and are consumed only here, once a valid user id is known.
                // While logged out they stay set for the next successful login.
                if (needCheckFailedTasks) {
                    markFailedTasks()
                    needCheckFailedTasks = false
                }
                if (needRefreshLocalData) {
                    onLocalReset()
                    needRefreshLocalData = false
                }

                // The verify status is looked up by the user id string here, while task 104 looks
                // it up by the custom IMEI.
                val status = DeviceIdentifyStatusPrefUtil.getDeviceVerifyStatus(
                    currentUserId.toString()
                )
                if (status != null && !status.needVerify) {
                    // device has passed verification
                    RemoteModel.notifyVerifyStatus(status)
                    // Passes immediate = true, so the request goes through postReplacingWithData.
                    scheduleBackgroundTask(103, true)
                } else {
                    // notify device needs verification
                    RemoteModel.notifyVerifyStatus(null)
                    LogUtil.i(
                        "mirror FileIndexDBManager",
                        "Device need verify! stop reconnect"
                    )
                }
            }
        }
    }

    /**
     * Clears the token, the stored verify status for the custom IMEI and the stored user id, then
     * the device list keyed by currentUserId. The device list must be cleared before currentUserId
     * is reset, because it is keyed by the old id. The custom IMEI is set to "0" only after its
     * status was cleared, and the websocket manager is released last.
     */
    private fun handleLogout() {
        TokenManager.clearToken("contact.cloud.lps.lenovo.com")
        DeviceIdentifyStatusPrefUtil.cleanDeviceVerifyStatus(DeviceInfoUtils.getCustomImei())
        DeviceIdentifyStatusPrefUtil.clearUserId()
        MirrorPrefUtil.clearDeviceList(currentUserId.toString())
        // The status is re-read under "0" and broadcast only when a user was logged in; a second
        // logout in a row skips it.
        if (currentUserId > 0) {
            currentUserId = 0L
            val cancelStatus =
                DeviceIdentifyStatusPrefUtil.getDeviceVerifyStatus(currentUserId.toString())
            RemoteModel.notifyVerifyStatus(cancelStatus)
        }
        DeviceInfoUtils.setCustomImei("0")
        LogUtil.d("mirror FileIndexDBManager", "Logout", true)
        WebSocketManager.getInstance().release()
    }

    /**
     * Registered for both login-status actions. Going offline clears the stored user id at once;
     * both states then queue code 101, which chooses login or logout on the scheduler thread.
     * Exceptions are printed and swallowed inside onReceive.
     */
    private val loginListener: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                if (!LsfWrapper.isOnline(context)) {
                    LogUtil.d("mirror FileIndexDBManager", "loginListener unlogin")
                    DeviceIdentifyStatusPrefUtil.clearUserId()
                }
                scheduleBackgroundTask(101)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The dispatcher for every code posted to taskHandler; unknown codes are ignored. Codes 104
     * and 107 block the scheduler thread in runBlocking until their IO work returns, so queued
     * work behind them waits.
     */
    private fun performBackgroundTask(code: Int, data: Any?) {
        when (code) {
            // check the login state
            101 -> {
                // isOnline is read again at run time, so the state when the task runs wins over
                // the state when the broadcast arrived.
                val isLogin = LsfWrapper.isOnline(context)
                if (isLogin) {
                    handleLogin()
                } else {
                    handleLogout()
                }
            }

            // a single media uri was inserted, updated or deleted
            4, 8, 16 -> {
                // A Uri whose id cannot be parsed is looked up with id -1, which matches no row.
                if (data == null) {
                    return
                }
                // A payload that is not a Uri is dropped silently.
                if (data is Uri) {
                    val uri = data
                    // A null result, or a row with fileId <= 0, sends the Uri to the delete branch
                    // below.
                    val fileIndex: FileIndex? =
                        MediaStoreStorage.getFileIndex(context, uri)
                    LogUtil.d(
                        "mirror FileIndexDBManager",
                        "task $code fileIndex in MediaStore:$fileIndex after filtering. uri:$uri"
                    )

                    // If MediaStore gives back no row, or a row with fileId <= 0, the file is
                    // treated as gone. Its local row, if any, is marked deleted in the else
                    // branch.
                    if (fileIndex != null && fileIndex.fileId > 0L) {
                        // An empty file is neither inserted nor updated, and any existing local
                        // row is left as it is.
                        if (fileIndex.fileSize == 0L) {
                            LogUtil.d(
                                "mirror FileIndexDBManager",
                                "task $code insert abort"
                            )
                            return
                        }
                        // A file on an Android data path returns here without touching the local
                        // index.
                        if (AndroidDataAccess.isAndroidDataPath(fileIndex.filePath)) {
                            return
                        }
                        // The local row is found by the numeric last segment of the Uri within the
                        // current user; for example, a Uri ending in /42 looks up fileId 42.
                        val localFileIndex =
                            fileIndexDataBase.getTaskInfoDao()
                                .findByFileId(uri.lastPathSegment?.toLongOrNull() ?: -1L, currentUserId)
                        // A file unknown to the local index is inserted as an add. Only
                        // checkEventSync is called on this path, not syncAndroidFiles.
                        if (localFileIndex == null) {
                            fileIndex.sync = 0
                            fileIndex.fileStatus = 1
                            fileIndex.userId = currentUserId
                            fileIndexDataBase.getTaskInfoDao().insertEntity(fileIndex)
                            LogUtil.d(
                                "mirror FileIndexDBManager",
                                "fileIndices marked adding have inserted to local DB data: $fileIndex"
                            )
                            FileIndexSyncAdapter.checkEventSync()
                        } else {
                            LogUtil.d(
                                "mirror FileIndexDBManager",
                                "task $code localFileIndex $localFileIndex"
                            )
                            // isSameFile decides whether anything changed; an unchanged file
                            // produces only the log in the else branch.
                            if (!fileIndex.isSameFile(localFileIndex)) {
                                // A rename is stored as a delete mark on the old row plus an
                                // insert of a new row with the thumbnail flag cleared, not as an
                                // update in place.
                                if (fileIndex.fileName != localFileIndex.fileName) {
                                    localFileIndex.sync = 0
                                    localFileIndex.fileStatus = 0
                                    fileIndexDataBase.getTaskInfoDao().updateEntity(localFileIndex)
                                    LogUtil.d(
                                        "mirror FileIndexDBManager",
                                        "FileName changed! fileIndices marked deleting have updated to local DB data: $fileIndex"
                                    )
                                    fileIndex.sync = 0
                                    fileIndex.fileStatus = 1
                                    fileIndex.userId = localFileIndex.userId
                                    fileIndex.setThumbUploaded(0)
                                    fileIndexDataBase.getTaskInfoDao().insertEntity(fileIndex)
                                    LogUtil.d(
                                        "mirror FileIndexDBManager",
                                        "FileName changed! fileIndices marked adding have updated to local DB data: $fileIndex"
                                    )
                                } else {
                                    // With the same name, the new data overwrites the local row by
                                    // taking its id and user id. The thumbnail flag is cleared
                                    // only when the size changed, e.g. from 1024 to 2048 bytes.
                                    fileIndex.id = localFileIndex.id
                                    fileIndex.sync = 0
                                    fileIndex.fileStatus = 1
                                    fileIndex.userId = localFileIndex.userId
                                    if (fileIndex.fileSize != localFileIndex.fileSize) {
                                        fileIndex.setThumbUploaded(0)
                                    }
                                    fileIndexDataBase.getTaskInfoDao().updateEntity(fileIndex)
                                    LogUtil.d(
                                        "mirror FileIndexDBManager",
                                        "fileIndices marked updating have updated to local DB data: $fileIndex"
                                    )
                                }
                                // Any change on this path also triggers a full pass over the
                                // Android data files.
                                FileIndexSyncAdapter.checkEventSync()
                                syncAndroidFiles()
                            } else {
                                LogUtil.d(
                                    "mirror FileIndexDBManager",
                                    "task " + code + " no change no trigger"
                                )
                            }
                        }
                    } else {
                        // MediaStore no longer reports the Uri. If a local row has that id, it is
                        // kept but marked deleted so that the delete can be synced.
                        val localFileIndex =
                            fileIndexDataBase.getTaskInfoDao()
                                .findByFileId(uri.lastPathSegment?.toLongOrNull() ?: -1L, currentUserId)
                        if (localFileIndex != null) {
                            localFileIndex.sync = 0
                            localFileIndex.fileStatus = 0
                            fileIndexDataBase.getTaskInfoDao().updateEntity(localFileIndex)
                            LogUtil.d(
                                "mirror FileIndexDBManager",
                                "fileIndices marked deleting have updated to local DB data: $localFileIndex"
                            )
                            FileIndexSyncAdapter.checkEventSync()
                            syncAndroidFiles()
                        }
                    }
                }
            }

            // load the suffix config, then sync the media store files
            103 -> {
                // The config is stored before 104 is queued, so the diff that follows runs with it
                // loaded.
                suffixConfig = SuffixConfigHelper.getConfig(ContextUtil.getContext())
                scheduleBackgroundTask(104, true)
            }

            // runBlocking holds the scheduler thread until the IO block returns, so the timing log
            // covers the whole pass.
            104 -> runBlocking {
                val start = System.currentTimeMillis()
                withContext(Dispatchers.IO) {
                    syncMediaStoreFiles()
                    val currentImei = DeviceInfoUtils.getCustomImei()
                    val status =
                        DeviceIdentifyStatusPrefUtil.getDeviceVerifyStatus(currentImei)
                    // The periodic sync starts only when the status stored under the custom IMEI
                    // says no verification is needed.
                    if (status != null && !status.needVerify) {
                        FileIndexSyncAdapter.runPeriodSyncTask()
                    }
                }
                LogUtil.d(
                    "mirror FileIndexDBManager",
                    "LOAD FILE Completed in " + (System.currentTimeMillis() - start) + " ms"
                )
            }

            // The same blocking pattern as 104, for the Android data pass only and without the
            // periodic sync.
            107 -> runBlocking {
                val start = System.currentTimeMillis()
                withContext(Dispatchers.IO) {
                    syncAndroidFiles()
                }
                LogUtil.d(
                    "mirror FileIndexDBManager",
                    "LOAD NO MEDIA FILE Completed in " + (System.currentTimeMillis() - start) + " ms"
                )
            }
        }
    }

    @Synchronized
    private fun syncMediaStoreFiles() {
        // With no user yet, the id is fetched once; an empty id or "0" ends the whole pass before
        // the database is touched.
        if (currentUserId == 0L) {
            val userId =
                LsfWrapper.fetchUserIdFromServer(ContextUtil.getContext())
            LogUtil.d(
                "mirror FileIndexDBManager",
                "mCurrentUserId is null,try regain",
                true
            )
            if (TextUtils.isEmpty(userId) || "0" == userId) {
                LogUtil.w(
                    "mirror FileIndexDBManager",
                    "regained userId is null or empty. QueryAndInsert abort!!!"
                )
                return
            } else {
                currentUserId = userId.toLong()
            }
        }
        val mediaFileIndices: ArrayList<FileIndex>? =
            MediaStoreStorage.getFileIndices(context, 0, 0)
        val localFileIndices: MutableList<FileIndex>? =
            fileIndexDataBase.getTaskInfoDao().findByUserId(
                currentUserId
            )?.toMutableList()
        LogUtil.d(
            "mirror FileIndexDBManager",
            "localFileIndices in DB size " + localFileIndices?.size + " mediaFileIndices size " + (mediaFileIndices?.size ?: 0),
            true
        )
        // With an empty MediaStore result, every local row of this user is marked deleted. A sync
        // is requested only if there was at least one such row.
        if (mediaFileIndices == null || mediaFileIndices.isEmpty()) {
            if (localFileIndices != null && localFileIndices.isNotEmpty()) {
                for (fileIndex in localFileIndices) {
                    fileIndex.sync = 0
                    fileIndex.fileStatus = 0
                }
                fileIndexDataBase.getTaskInfoDao().update(localFileIndices)
                FileIndexSyncAdapter.syncFileIndex(unfinishedCount <= 0)
            }
            return
        }
        // With no local rows yet, every media entry is inserted as an add. A full sync is then
        // requested unconditionally, while the other paths derive it from unfinishedCount.
        if (localFileIndices == null || localFileIndices.isEmpty()) {
            for (fileIndex in mediaFileIndices) {
                fileIndex.sync = 0
                fileIndex.userId = currentUserId
                fileIndex.fileStatus = 1
                fileIndex.setThumbUploaded(0)
            }
            fileIndexDataBase.getTaskInfoDao().insert(mediaFileIndices)
            FileIndexSyncAdapter.syncFileIndex(true)
            return
        }
        // intersection collects the matched media entries and toAdd collects the matched local
        // rows. Both are removed from their lists afterwards, so only unmatched entries remain.
        // The nested loop makes media count times local count comparisons, e.g. up to four million
        // path checks for 2000 by 2000.
        val intersection: MutableList<FileIndex> = ArrayList<FileIndex>()
        val toAdd: MutableList<FileIndex> = ArrayList<FileIndex>()
        val diffFileIndices: MutableList<FileIndex> = ArrayList<FileIndex>()
        val iterator: Iterator<FileIndex> = mediaFileIndices.iterator()
        while (iterator.hasNext()) {
            val mediaFileIndex: FileIndex = iterator.next()
            val localIterator: Iterator<FileIndex> = localFileIndices.iterator()
            while (localIterator.hasNext()) {
                val localFileIndex: FileIndex = localIterator.next()
                // The break pairs each media entry with the first local row that has the same
                // path; a later local row with that path is not paired by this entry.
                if (localFileIndex.filePath == mediaFileIndex.filePath) {
                    intersection.add(mediaFileIndex)
                    toAdd.add(localFileIndex)
                    if (!localFileIndex.isSameFile(mediaFileIndex)) {
                        // Taking the local id and user id makes the later update overwrite the
                        // existing row instead of creating a new one.
                        mediaFileIndex.id = localFileIndex.id
                        mediaFileIndex.userId = localFileIndex.userId
                        mediaFileIndex.sync = 0
                        mediaFileIndex.fileStatus = 1
                        // The thumbnail state is reset only when size or name changed; other
                        // differences keep it.
                        if ((mediaFileIndex.fileSize != localFileIndex.fileSize)
                            || mediaFileIndex.fileName != localFileIndex.fileName
                        ) {
                            mediaFileIndex.setThumbUploaded(0)
                        }
                        diffFileIndices.add(mediaFileIndex)
                    }
                    break
                }
            }
        }

        // From here on, mediaFileIndices holds only files with no local row.
        mediaFileIndices.removeAll(intersection)
        LogUtil.d(
            "mirror FileIndexDBManager",
            "new fileIndices in MediaStorage " + mediaFileIndices.map { it.fileName },
            true
        )
        LogUtil.d(
            "mirror FileIndexDBManager",
            "changed fileIndices in MediaStorage " + diffFileIndices.map { it.fileName },
            true
        )
        // From here on, localFileIndices holds only rows whose path MediaStore no longer reports.
        localFileIndices.removeAll(toAdd)
        LogUtil.d(
            "mirror FileIndexDBManager",
            "deleted fileIndices in MediaStorage, remove local records size " + localFileIndices.size,
            true
        )
        if (mediaFileIndices.isNotEmpty()) {
            for (fileIndex in mediaFileIndices) {
                fileIndex.sync = 0
                fileIndex.userId = currentUserId
                fileIndex.fileStatus = 1
                fileIndex.setThumbUploaded(0)
            }
            fileIndexDataBase.getTaskInfoDao().insert(mediaFileIndices)
            LogUtil.d(
                "mirror FileIndexDBManager",
                "fileIndices marked adding have inserted to local DB $mediaFileIndices"
            )
        }
        if (localFileIndices.isNotEmpty()) {
            for (fileIndex in localFileIndices) {
                fileIndex.sync = 0
                fileIndex.fileStatus = 0
            }
            fileIndexDataBase.getTaskInfoDao().update(localFileIndices)
            LogUtil.d(
                "mirror FileIndexDBManager",
                "fileIndices marked deleting have updated to local DB $localFileIndices"
            )
        }
        if (diffFileIndices.isNotEmpty()) {
            fileIndexDataBase.getTaskInfoDao().update(diffFileIndices)
            LogUtil.d(
                "mirror FileIndexDBManager",
                "fileIndices marked updating have updated in local DB $diffFileIndices"
            )
        }
        // A sync is requested only if at least one of the three sets is non-empty. isFullSync is
        // true when unfinishedCount is 0 or less.
        if (mediaFileIndices.isNotEmpty() || localFileIndices.isNotEmpty() || diffFileIndices.isNotEmpty()) {
            val isFullSync: Boolean =
                (unfinishedCount <= 0)
            FileIndexSyncAdapter.syncFileIndex(isFullSync)
        }
    }

    /**
     * Runs the same diff as syncMediaStoreFiles, but the source is
     * MediaStoreStorage.getAndroidDataFileIndices and the local side is findLocalOnly for the
     * current user. Unlike the media-store pass, when both lists are non-empty it always ends with
     * a syncFileIndex call, even when nothing changed. Both the per-Uri branch and task 107 call
     * it.
     */
    @Synchronized
    private fun syncAndroidFiles() {
        if (currentUserId == 0L) {
            val userId: String? =
                LsfWrapper.fetchUserIdFromServer(ContextUtil.getContext())
            LogUtil.d(
                "mirror FileIndexDBManager",
                "mCurrentUserId is null,try regain",
                true
            )
            if (TextUtils.isEmpty(userId) || "0" == userId) {
                LogUtil.w(
                    "mirror FileIndexDBManager",
                    "regained userId is null or empty. QueryAndInsert abort!!!"
                )
                return
            } else {
                // TextUtils.isEmpty is true for null, so a null id was already rejected above and
                // the !! does not throw here.
                currentUserId = userId!!.toLong()
            }
        }
        val mediaFileIndices: ArrayList<FileIndex>? =
            MediaStoreStorage.getAndroidDataFileIndices()
        val localFileIndices: MutableList<FileIndex>? =
            fileIndexDataBase.getTaskInfoDao().findLocalOnly(
                currentUserId
            )?.toMutableList()
        LogUtil.d(
            "mirror FileIndexDBManager",
            "queryAndInsertAndroidData localFileIndices in DB size " + localFileIndices?.size,
            true
        )
        // With no Android data files reported, every local-only row is marked deleted and a sync
        // is requested; with no such rows nothing happens.
        if (mediaFileIndices == null || mediaFileIndices.isEmpty()) {
            if (localFileIndices != null && localFileIndices.isNotEmpty()) {
                for (fileIndex in localFileIndices) {
                    fileIndex.sync = 0
                    fileIndex.fileStatus = 0
                }
                fileIndexDataBase.getTaskInfoDao().update(localFileIndices)
                LogUtil.d(
                    "mirror FileIndexDBManager",
                    "queryAndInsertAndroidData fileIndices marked deleting have updated to local DB $localFileIndices"
                )
                val isFullSync: Boolean =
                    (unfinishedCount <= 0)
                FileIndexSyncAdapter.syncFileIndex(isFullSync)
            }
            return
        }
        if (localFileIndices == null || localFileIndices.isEmpty()) {
            for (fileIndex in mediaFileIndices) {
                fileIndex.sync = 0
                fileIndex.userId = currentUserId
                fileIndex.fileStatus = 1
                fileIndex.setThumbUploaded(0)
            }
            fileIndexDataBase.getTaskInfoDao().insert(mediaFileIndices)
            val isFullSync: Boolean =
                (unfinishedCount <= 0)
            FileIndexSyncAdapter.syncFileIndex(isFullSync)
            return
        }
        val intersection: MutableList<FileIndex> = ArrayList()
        val toAdd: MutableList<FileIndex> = ArrayList()
        val diffFileIndices: MutableList<FileIndex> = ArrayList()
        val iterator: Iterator<FileIndex> = mediaFileIndices.iterator()
        while (iterator.hasNext()) {
            val mediaFileIndex: FileIndex = iterator.next()
            val localIterator: Iterator<FileIndex> = localFileIndices.iterator()
            while (localIterator.hasNext()) {
                val localFileIndex: FileIndex = localIterator.next()
                if (localFileIndex.filePath == mediaFileIndex.filePath) {
                    intersection.add(mediaFileIndex)
                    toAdd.add(localFileIndex)
                    if (!localFileIndex.isSameFile(mediaFileIndex)) {
                        mediaFileIndex.id = localFileIndex.id
                        mediaFileIndex.userId = localFileIndex.userId
                        mediaFileIndex.sync = 0
                        mediaFileIndex.fileStatus = 1
                        if ((mediaFileIndex.fileSize != localFileIndex.fileSize) || (mediaFileIndex.fileName
                                    != localFileIndex.fileName)
                        ) {
                            mediaFileIndex.setThumbUploaded(0)
                        }
                        diffFileIndices.add(mediaFileIndex)
                    }
                    break
                }
            }
        }

        mediaFileIndices.removeAll(intersection)
        LogUtil.d(
            "mirror FileIndexDBManager",
            "queryAndInsertAndroidData new fileIndices in MediaStorage " + mediaFileIndices.map { it.fileName },
            true
        )
        LogUtil.d(
            "mirror FileIndexDBManager",
            "queryAndInsertAndroidData changed fileIndices in MediaStorage $diffFileIndices",
            true
        )
        localFileIndices.removeAll(toAdd)
        LogUtil.d(
            "mirror FileIndexDBManager",
            "queryAndInsertAndroidData deleted fileIndices in MediaStorage, remove local records:$localFileIndices",
            true
        )
        if (mediaFileIndices.isNotEmpty()) {
            for (fileIndex in mediaFileIndices) {
                fileIndex.sync = 0
                fileIndex.userId = currentUserId
                fileIndex.fileStatus = 1
                fileIndex.setThumbUploaded(0)
            }
            fileIndexDataBase.getTaskInfoDao().insert(mediaFileIndices)
            LogUtil.d(
                "mirror FileIndexDBManager",
                "queryAndInsertAndroidData fileIndices marked adding have inserted to local DB $mediaFileIndices"
            )
        }
        if (localFileIndices.isNotEmpty()) {
            for (fileIndex in localFileIndices) {
                fileIndex.sync = 0
                fileIndex.fileStatus = 0
            }
            fileIndexDataBase.getTaskInfoDao().update(localFileIndices)
            LogUtil.d(
                "mirror FileIndexDBManager",
                "queryAndInsertAndroidData fileIndices marked deleting have updated to local DB $localFileIndices"
            )
        }
        if (diffFileIndices.isNotEmpty()) {
            fileIndexDataBase.getTaskInfoDao().update(diffFileIndices)
            LogUtil.d(
                "mirror FileIndexDBManager",
                "queryAndInsertAndroidData fileIndices marked updating have updated in local DB $diffFileIndices"
            )
        }
        // This runs even when all three sets turned out empty.
        val isFullSync: Boolean =
            (unfinishedCount <= 0)
        FileIndexSyncAdapter.syncFileIndex(isFullSync)
    }

    /**
     * Returns the visible in-progress tasks for queryUserId.
     */
    val allTasks: List<Task2>?
        get() = taskDao.findInProgressVisible(this.queryUserId)

    /**
     * Returns the rows findSynced gives for currentUserId, not for queryUserId.
     */
    val allFileIndices: List<FileIndex>?
        get() = fileIndexDao.findSynced(currentUserId)

    fun onLocalReset() {
    }

    /**
     * Registers the receiver as exported, so login broadcasts from other apps reach it. The
     * AccountManager listener gets a null handler, so its callbacks arrive on the main thread, and
     * false means no callback is made at registration. An exception leaves receiverRegistered
     * false, so a later start tries both registrations again.
     */
    private fun registerLoginReceiver() {
        try {
            if (!receiverRegistered) {
                // 注册广播监听用户登录
                val loginFilter =
                    IntentFilter("com.lenovo.leos.cloud.sync.android.intent.action.LENOVOUSER_STATUS")
                loginFilter.addAction("com.lenovo.lsf.sdk.LENOVOUSER_STATUS")
                context.registerReceiver(loginListener, loginFilter, Context.RECEIVER_EXPORTED)
                val accountManager = AccountManager.get(context)
                accountManager.addOnAccountsUpdatedListener(this, null, false)
                receiverRegistered = true
                LogUtil.d("mirror FileIndexDBManager", "registerLoginState")
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Handles tasks left behind by an app exit; login runs it when needCheckFailedTasks is set.
     * Every task still in progress for queryUserId sends a tracker event and gets status 2, result
     * 1, a type-specific error message and an error code. A log upload is triggered once per task,
     * and all tasks are written back in a single update after the loop.
     */
    fun markFailedTasks() {
        // mark the tasks left unfinished by the previous run as failed
        val tasks =
            taskDao.findInProgress(this.queryUserId)
        if (tasks != null) {
            for (task in tasks) {
                // Only DOWNLOAD gets the download message; every other task type counts as an
                // upload.
                val errorMessage = if (task.taskType == RemoteTaskUtil.TaskType.DOWNLOAD.ordinal) {
                    ContextUtil.getContext().getString(R.string.error_exception_download_error)
                } else {
                    ContextUtil.getContext().getString(R.string.error_exception_upload_error)
                }
                val suffix = FileUtils.getFileExtensionFromPath(task.fileName)
                // The config is loaded per task here instead of read from the suffixConfig field,
                // so this works even before task 103 has run.
                val fileTypeId =
                    SuffixConfigHelper.getConfig(ContextUtil.getContext())
                        .getFileType(suffix)
                val category: String
                val iCode: String
                if (task.taskType == RemoteTaskUtil.TaskType.DOWNLOAD.ordinal) {
                    val deviceInfo: DeviceInfo? =
                        RemoteModel.getDeviceInfo(task.did)
                    TrackerEx.fileTransferEvent("eDownload",
                        "app exit without acknowledge",
                        "app exit without acknowledge",
                        "F",
                        "",
                        "" + task.totalSize,
                        suffix,
                        "" + fileTypeId,
                        task.remoteTaskId,
                        task.dlDevice,
                        deviceInfo?.reportDeviceType,
                        task.did
                    )
                    category = "eDownload"
                    iCode = "DOWNLOAD_COMPLETE_EXCEPTION_FAILED"
                } else {
                    TrackerEx.fileTransferEvent("eUpload",
                        "app exit without acknowledge",
                        "app exit without acknowledge",
                        "F",
                        "",
                        "" + task.totalSize,
                        suffix,
                        "" + fileTypeId,
                        task.remoteTaskId,
                        task.dlDevice,
                        DeviceInfoUtils.getDeviceType(),
                        to = task.did
                    )
                    category = "eUpload"
                    iCode = "UPLOAD_COMPLETE_EXCEPTION_FAILED"
                }
                LogUtil.d("mirror FileIndexDBManager", "checkFailedTask " + task.toJsonString())
                task.updateTime = System.currentTimeMillis()
                // endTime takes the file's modified time, not the current time.
                task.endTime = task.fileModifiedTime
                task.status = 2
                task.result = 1
                task.errMsg = errorMessage
                task.extra = iCode
                LogUtil.d(
                    "mirror FileIndexDBManager",
                    "||:: $category task failed. app exit without acknowledge : remoteTaskId:${task.remoteTaskId} sid:${task.sid}",
                    true
                )
                LogUploadUtil.uploadLogNow()
            }
            taskDao.update(tasks)
        }
    }

    /**
     * Returns false only for a null Uri. Any other Uri returns true, including flags outside the
     * three groups, which schedule nothing. Flags 5, 9 and 17 are 4, 8 and 16 with bit 1 also set,
     * and each queues the same code as its base value.
     */
    fun onMediaChanged(uri: Uri?, flags: Int): Boolean {
        if (uri == null) {
            return false
        }

        LogUtil.i("mirror FileIndexDBManager", "uri $uri flags $flags")
        // flags are the ContentResolver notify flags: insert, update, delete
        when (flags) {
            4, 5 -> scheduleBackgroundTask(
                4,
                false,
                uri
            )

            8, 9 -> scheduleBackgroundTask(
                8,
                false,
                uri
            )

            16, 17 -> scheduleBackgroundTask(
                16,
                false,
                uri
            )
        }
        return true
    }

    /**
     * Only codes 103, 104 and 107 are posted with immediate = true; login checks and media changes
     * use the default.
     */
    private fun scheduleBackgroundTask(code: Int, immediate: Boolean = false, data: Any? = null) {
        if (immediate) {
            taskHandler.postReplacingWithData(code, data)
        } else {
            taskHandler.postWithData(code, data)
        }
    }

    // called when the accounts on the device change
    override fun onAccountsUpdated(accounts: Array<Account>?) {
        LogUtil.d("mirror FileIndexDBManager", "onAccountsUpdated", true)
        // Works like loginListener: the user id is cleared at once when offline, and the login or
        // logout work is left to code 101. Unlike the receiver, it has no try/catch.
        val isLogin = LsfWrapper.isOnline(context)
        if (!isLogin) {
            LogUtil.d("mirror FileIndexDBManager", "onAccountsUpdated unlogin")
            DeviceIdentifyStatusPrefUtil.clearUserId()
        }
        scheduleBackgroundTask(101)
    }

    val localFileCountOnly: Int
        get() = fileIndexDao.countUploadPending(currentUserId)

    val fileCount: Int
        get() = fileIndexDao.countUnsynced(currentUserId)

    val taskCount: Int
        get() {
            val queryUserId: Long = this.queryUserId
            return taskDao.countDistinctRemoteTasksInProgress(queryUserId)
        }

    fun cancelTask(taskType: Int) {
        taskDao.deleteCompletedByType(taskType, this.queryUserId)
    }

    /**
     * Removes the visible in-progress tasks of this type for queryUserId; no row is updated.
     */
    fun updateStatus(taskType: Int) {
        taskDao.deleteVisibleInProgressByType(taskType, this.queryUserId)
    }

    /**
     * Passes status and the current time to deleteFailedOrphans, which deletes rows; no task time
     * is set.
     */
    fun updateTaskTime(status: Int) {
        val end = System.currentTimeMillis()
        taskDao.deleteFailedOrphans(status, end, this.queryUserId)
    }

    /**
     * Both deletes use the same end time, so both see one cutoff.
     */
    fun cleanExpiredTasks() {
        val end = System.currentTimeMillis()
        val userId: Long = this.queryUserId
        taskDao.deleteStaleTaskInfo(end, userId)
        taskDao.deleteStaleUnfinished(end, userId)
    }

    /**
     * The ids are read before deleteOldCompleted runs, so the items of those tasks can still be
     * found and deleted first. A null or empty id list skips the item delete.
     */
    fun cleanupRemoteTasks() {
        val userId: Long = this.queryUserId
        val sql = taskDao.findOldCompletedRemoteIds(userId)
        if (sql != null && !sql.isEmpty()) {
            taskItemDao.deleteByRemoteTaskIds(sql)
        }
        taskDao.deleteOldCompleted(userId)
    }

    /**
     * Code 101 is queued before the receiver is registered, so the login state is checked once
     * even if no broadcast ever arrives.
     */
    fun startBackgroundTasks() {
        if (!started) {
            scheduleBackgroundTask(101)
            registerLoginReceiver()
            started = true
        }
    }

    /**
     * Only clears the flag. Because receiverRegistered stays true, a later start queues 101 again
     * without registering twice.
     */
    fun stopBackgroundTasks() {
        started = false
    }

    fun scheduleInitTask() {
        scheduleBackgroundTask(103, true)
    }

    fun scheduleAndroidDataSync() {
        scheduleBackgroundTask(107, true)
    }

    /**
     * Counts all rows of getLocalRecordDao, with no user filter.
     */
    val recycleFileCount: Int
        get() = fileIndexDataBase.getLocalRecordDao().countAll()

    /**
     * Looks up an existing failed task with the same type, device, local file id, modified time
     * and error text for queryUserId.
     */
    fun findFailedTask(
        taskType: Int,
        did: String,
        localFileId: String,
        fileModifiedTime: Long,
        errMsg: String
    ): Task2? {
        return taskDao.findFailedDuplicate(
            taskType,
            did,
            localFileId,
            fileModifiedTime,
            errMsg,
            this.queryUserId
        )
    }

    @get:Synchronized
    val unfinishedCount: Int
        get() = fileIndexDao.countSynced(currentUserId)

    fun deleteTaskItems(remoteTaskId: String) {
        taskItemDao.deleteByRemoteTaskId(
            remoteTaskId, currentUserId
        )
    }

    fun getTaskBySid(sid: String): Task2? {
        return taskDao.findBySid(sid, this.queryUserId)
    }

    /**
     * Runs the same query as queryTaskByRemoteId.
     */
    fun getTaskByRemoteId(remoteTaskId: String): Task2? {
        return taskDao.findByRemoteTaskId(remoteTaskId, this.queryUserId)
    }

    fun queryTaskByRemoteId(remoteTaskId: String): Task2? {
        return taskDao.findByRemoteTaskId(remoteTaskId, this.queryUserId)
    }

    fun deleteTask(remoteTaskId: String) {
        taskDao.deleteByRemoteTaskId(remoteTaskId, this.queryUserId)
    }

    /**
     * Wraps fileIndexDataBase.getTaskInfoDao(), so direct calls to getTaskInfoDao elsewhere in
     * this class reach the same DAO.
     */
    val fileIndexDao: FileIndexDao
        get() = fileIndexDataBase.getTaskInfoDao()

    fun getRecycleFiles(): List<RecycleFile>? {
        return fileIndexDataBase.getLocalRecordDao().findDocumentFiles()
    }

    /**
     * Deletes the upload-type rows of getSearchDao, the same DAO as taskItemDao, for
     * currentUserId.
     */
    fun resetUploadTasks() {
        fileIndexDataBase.getSearchDao()
            .deleteByUserAndType(currentUserId, RemoteTaskUtil.TaskType.UPLOAD.ordinal)
    }

    fun getTaskItemByIndex(remoteTaskId: String, index: Int): DownloadTaskInfo? {
        return taskItemDao.findByIndex(remoteTaskId, index, currentUserId)
    }

    /**
     * Returns up to limit unsynced rows of the current user.
     */
    fun getRecentFileIndices(limit: Int): List<FileIndex>? {
        return fileIndexDao.findUnsynced(
            limit, currentUserId
        )
    }

    fun getTaskItems(remoteTaskId: String): List<DownloadTaskInfo>? {
        return taskItemDao.findAllByRemoteTaskId(remoteTaskId, currentUserId)
    }

    fun getTasksByType(taskType: Int): List<Task2>? {
        return taskDao.findInvisibleInProgress(taskType, this.queryUserId)
    }

    fun getInProgressTasksByType(taskType: Int): List<Task2>? {
        return taskDao.findInProgressByType(taskType, this.queryUserId)
    }

    fun getPendingTasksByType(taskType: Int): List<Task2>? {
        return taskDao.findFailed(taskType, this.queryUserId)
    }

    fun getFinishedTasksByType(taskType: Int): List<Task2>? {
        return taskDao.findSucceeded1(taskType, this.queryUserId)
    }

    /**
     * A copy of the list is passed, so the DAO never holds the caller's list.
     */
    fun deleteRemoteFiles(filePath: ArrayList<String>) {
        taskItemDao.deleteByPaths(ArrayList(filePath), currentUserId)
    }

    fun getTaskItem(tag: String, remoteTaskId: String): DownloadTaskInfo? {
        return taskItemDao.findByTag(tag, remoteTaskId, currentUserId)
    }

    /**
     * recordDao wraps getRecycleFileDao and holds LocalRecord rows, while recycleDao wraps
     * getLocalRecordDao and holds the recycle-file rows.
     */
    val recordDao: LocalRecordDao
        get() = fileIndexDataBase.getRecycleFileDao()

    fun getAllRecords(): List<LocalRecord>? {
        return fileIndexDataBase.getRecycleFileDao().findAll()
    }

    /**
     * The cutoff is now minus 30 days in the system zone, truncated to whole seconds by
     * toEpochSecond and then scaled to milliseconds; a cutoff at 10:00:00.750 becomes the
     * millisecond value of 10:00:00.000. A preview file is deleted only when it still exists and
     * its lastModified, length and name equal the record's createTime, endTime and uniqueKey. The
     * old rows are removed even when no file matched.
     */
    fun removeOutdatedRecords() {
        // remove records older than 30 days
        val outdate: LocalDateTime = LocalDateTime.now()
            .minusDays(30L)
        val outdateTimeInMillSeconds = outdate.atZone(ZoneId.systemDefault()).toEpochSecond() * 1000
        LogUtil.d(
            "mirror FileIndexDBManager",
            "outdate:$outdate outdateTimeInMillSeconds: $outdateTimeInMillSeconds"
        )
        val outdateRecords =
            recordDao.findOlderThan(
                outdateTimeInMillSeconds
            )
        if (outdateRecords != null) {
            val paths: MutableList<String?> = ArrayList<String?>()
            for (record in outdateRecords) {
                val file: File =
                    File(FileUtils.getPreviewRootDir().toString() + "/" + record.uniqueKey)
                if (file.exists() && file.lastModified() == record.createTime && file.length() == record.endTime && file.getName() == record.uniqueKey) {
                    paths.add(file.absolutePath)
                }
            }
            if (paths.size > 0) {
                LogUtil.d(
                    "mirror FileIndexDBManager",
                    "removed records path2 :$paths"
                )
                FileUtils.deletePaths(paths)
            }
            recordDao.deleteOlderThan(
                outdateTimeInMillSeconds
            )
        }
    }

    /**
     * The new record is inserted first, so it counts when findExcessRecords picks the rows in
     * excess. Preview files are deleted under the same match rule as in removeOutdatedRecords, and
     * deleteExcessRecords then removes the rows. The loop variable shadows the parameter, so
     * inside the loop record is each excess row.
     */
    fun removeInvalidRecords(record: LocalRecord) {
        // insert the new record
        recordDao.insertEntity(record)
        // remove excess records
        val excessRecords =
            recordDao.findExcessRecords()
        if (excessRecords != null) {
            val paths: MutableList<String?> = ArrayList<String?>()
            for (record in excessRecords) {
                val file: File =
                    File(FileUtils.getPreviewRootDir().toString() + "/" + record.uniqueKey)
                if (file.exists() && file.lastModified() == record.createTime && file.length() == record.endTime && file.getName() == record.uniqueKey) {
                    paths.add(file.absolutePath)
                }
            }
            if (paths.size > 0) {
                LogUtil.d(
                    "mirror FileIndexDBManager",
                    "removed records path :$paths"
                )
                FileUtils.deletePaths(paths)
            }
            recordDao.deleteExcessRecords()
        }
    }

    /**
     * Does nothing while currentUserId is 0. Otherwise it empties four DAOs with deleteAll and
     * then runs the registered cleaner, if there is one.
     */
    fun cleanCurrentUserData() {
        if (currentUserId > 0L) {
            LogUtil.d("mirror FileIndexDBManager", "clean current user data. userId $currentUserId")
            fileIndexDataBase.getTaskDao().deleteAll()
            fileIndexDataBase.getTaskInfoDao().deleteAll()
            fileIndexDataBase.getSearchDao().deleteAll()
            fileIndexDataBase.getFileIndexDao().deleteAll()
            val cleaner = DataCleanerHolder.getCleaner()
            cleaner?.clean()
        }
    }

    /**
     * Deletes by currentUserId; while it is 0, this targets rows stored under user id 0.
     */
    fun clearUserFileIndices() {
        fileIndexDataBase.getTaskInfoDao().deleteByUserId(currentUserId)
    }

    /** Marks the user's index records unsynced, so that the next upload sends them all again. */
    fun resetFileIndexRecords() {
        val records = fileIndexDao.findByUserId(currentUserId)
        records.forEach { it.sync = 0 }
        fileIndexDao.update(records)
    }

    val recycleDao: RecycleFileDao
        get() = fileIndexDataBase.getLocalRecordDao()

    /**
     * taskDao wraps getFileIndexDao and taskItemDao wraps getSearchDao; both are fetched again on
     * every access.
     */
    val taskDao: TaskDao
        get() = fileIndexDataBase.getFileIndexDao()

    val taskItemDao: TaskInfoDao
        get() = fileIndexDataBase.getSearchDao()

    fun getTaskById(taskId: Int): Task2? {
        return taskDao.findById(taskId, this.queryUserId)
    }

    fun queryTaskById(taskId: Int): Task2? {
        return taskDao.findById(taskId, this.queryUserId)
    }

    /**
     * deleteDate is passed straight to deleteById together with queryUserId.
     */
    fun deleteTasksBefore(deleteDate: Long) {
        taskDao.deleteById(deleteDate, this.queryUserId)
    }

    fun getFileIndicesBySuffix(suffixArray: List<String>): List<FileIndex>? {
        return fileIndexDataBase.getTaskInfoDao().findBySuffixes(suffixArray, currentUserId)
    }

    /**
     * At most 5 download tasks run at once. The free slots are 5 minus the distinct remote
     * download tasks already counted, so 3 running gives a limit of 2. With 5 or more running,
     * null is returned without a query.
     */
    fun getNextDownloadTasks(): List<Task2>? {
        val queryUserId: Long = this.queryUserId
        val executingDownloadTaskCount =
            taskDao.countDistinctRemoteTasks(RemoteTaskUtil.TaskType.DOWNLOAD.ordinal, queryUserId)
        LogUtil.d(
            "mirror FileIndexDBManager",
            "executingDownloadTaskCount is:$executingDownloadTaskCount"
        )
        val sql: List<Task2>?
        val limit = 5 - executingDownloadTaskCount
        if (limit > 0) {
            sql = taskDao.findPendingWithoutSid(
                RemoteTaskUtil.TaskType.DOWNLOAD.ordinal,
                queryUserId, limit
            )
        } else {
            sql = null
        }
        return sql
    }

    fun getFileIndexById(id: Long): FileIndex? {
        return fileIndexDao.findById(id, currentUserId)
    }

    fun getFileIndicesByIds(ids: ArrayList<Int>): List<FileIndex>? {
        return fileIndexDao.findByIds(ids, currentUserId)
    }

    fun getLocalFileCount(): Int {
        return fileIndexDao.countByUserId(currentUserId)
    }

    fun getTasksOfType(taskType: Int): List<Task2>? {
        return taskDao.findVisibleCompleted(taskType, this.queryUserId)
    }

    fun getFileIndexByPath(path: String): FileIndex? {
        return fileIndexDataBase.getTaskInfoDao().findByFilePath(path, currentUserId)
    }

    companion object {
        /**
         * Volatile, so a fully built instance written under the lock is seen by readers that skip
         * the lock.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: FileIndexDBManager? = null
        /**
         * This is the user id that queryUserId uses when AppGlobals.initialFlag is set, in place of
         * currentUserId.
         */
        private var allUsersId: Long = 9999999999L

        /**
         * Both flags are only stored by the setters below and read on the next successful login,
         * which resets them to false.
         */
        @Volatile
        private var needRefreshLocalData: Boolean = false
        @Volatile
        private var needCheckFailedTasks: Boolean = false

        /**
         * Double-checked creation under the companion lock. Only the first caller's context is
         * kept and later contexts are ignored. The context is set inside also before the instance
         * is published, so no caller gets an instance without it.
         */
        fun getInstance(context: Context): FileIndexDBManager {
            return instance ?: synchronized(this) {
                instance ?: FileIndexDBManager().also {
                    it.context = context
                    instance = it
                }
            }
        }

        fun getAllUsersId(): Long {
            return allUsersId
        }

        fun setNeedRefreshLocalData(needRefreshLocalData: Boolean) {
            FileIndexDBManager.needRefreshLocalData = needRefreshLocalData
        }

        fun setNeedCheckFailedTasks(needCheckFailedTasks: Boolean) {
            FileIndexDBManager.needCheckFailedTasks = needCheckFailedTasks
        }
    }
}
