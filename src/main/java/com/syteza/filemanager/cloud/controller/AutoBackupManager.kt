/*
 * Runs a one-off background backup through WorkManager. executeRightNow enqueues AutoBackupTask as
 * unique work that needs a connected network. The worker's doWork checks the feature flag, privacy
 * consent, login, network and account id, then runs two uploads in order. The first walks the
 * quick entries from StorageRepository and hands each sync-enabled entry's files to
 * FilesBackupPreTask, placing them under a per-entry folder at the disk root. The second uploads
 * the non-empty files recorded in the secret-box database into a remote directory whose id comes
 * from an HTTP call. Both uploads need SyncHolder.init to have run first, and both pass the
 * Wi-Fi-only setting on to the sync start.
 */
package com.syteza.filemanager.cloud.controller

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.common.util.SettingTools
import com.lenovo.leos.cloud.lcp.safeBox.business.SafeBoxOperate
import com.lenovo.leos.cloud.lcp.safeBox.data.db.SafeBoxDbManager
import com.lenovo.leos.cloud.lcp.safeBox.data.entry.SecretFileInfo
import com.lenovo.leos.cloud.lcp.task.filetasks.FilesBackupPreTask
import com.lenovo.leos.cloud.lcp.taskcenter.inter.TaskHolder
import com.lenovo.leos.cloud.lcp.track.vo.TrackEvent
import com.syteza.filemanager.Resource
import com.syteza.filemanager.absstorage.AppFile
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.model.StorageRepository
import com.syteza.filemanager.sort.Sort
import com.syteza.filemanager.sync.BackupRepository
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.SyncHolder
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.DeviceInfoUtils
import feature.FeatureFlags
import com.syteza.filemanager.utils.net.Networks
import com.syteza.filemanager.lcpsdklsf4_2_x.util.DeviceIdentifyStatusPrefUtil
import com.syteza.net.OkHttpFacade
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.File

object AutoBackupManager {
    private const val TAG = "AutoBackupManager"

    class AutoBackupTask(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

        /**
         * Each early return reports failure. Once every check passes, the worker runs the
         * quick-entry backup and then the private-data backup, and returns success after both have
         * run.
         */
        override suspend fun doWork(): Result {
            if (!FeatureFlags.isEnabled() || !SettingTools.readBoolean("PRIVACY_DIALOG", false)) {
                AppLogger.warnAgain(TAG, "CTA do not confirm")
                return Result.failure()
            }

            if (!LsfWrapper.isLoggedIn()) {
                AppLogger.warnAgain(TAG, "user logout")
                return Result.failure()
            }

            // The enqueue constraint asks only for a connected network, so this check is what
            // applies the Wi-Fi-only setting when just a mobile connection is up.
            if (isWifiOnlySyncEnabled() && Networks.justMobileConnection()) {
                AppLogger.warnAgain(TAG, "wifi only but on mobile network")
                return Result.failure()
            }

            // The cached user id is checked here and is used again later to look up the
            // device-token header in getBaseIdFromRemote.
            val devId = LsfWrapper.getCachedUserId()
            if (TextUtils.isEmpty(devId)) {
                AppLogger.warnAgain(TAG, "accountId empty")
                return Result.failure()
            }

            // SyncHolder must be set up before the disk is used in either backup.
            SyncHolder.init(applicationContext)
            backupQuickEntry()
            //私密保险箱
            backupPrivateData()
            return Result.success()
        }

        /**
         * Returns failure when the quick entries cannot be loaded, or when an entry's pre-task
         * reports result 11, which also ends the loop for the remaining entries. Entries with sync
         * off, a failed listing or no files are skipped.
         */
        private suspend fun backupQuickEntry(): Result {
            val repo = StorageRepository(applicationContext, IStorage.Name.LATEST)

            val entries = repo.getQuickEntry()
            if (entries !is Resource.Success<*>) {
                AppLogger.warnAgain(TAG, "entries $entries")
                return Result.failure()
            }
            val backupRepo = BackupRepository.getInstance(applicationContext)
            // A null data list counts as nothing to back up and returns success.
            for (it in entries.data ?: return Result.success()) {

                if (!backupRepo.isSyncEnabled(it.key)) {
                    AppLogger.debug(TAG, "${it.key} skip because of sync disabled")
                    continue
                }

                // The remote folder is a fixed prefix plus the entry's display name, so each entry
                // uploads into its own folder. The same value is later set on every sync item.
                val initDir = "我的移动设备/来自：" +
                        AppFile.getDisplayName(applicationContext, it.key)

                // Lists the entry's files sorted by time, newest first, using the entry's
                // keyWithMime as the path.
                val filesRsp = repo.getItemList(
                    iStorage = null,
                    path = it.keyWithMime,
                    sortType = Sort.SortType.TIME,
                    orderType = Sort.OrderType.DESCEND,
                )

                if (filesRsp !is Resource.Success<*>) {
                    AppLogger.debug(TAG, "${it.key} get files $filesRsp")
                    continue
                }

                val files = filesRsp.data
                if (files.isNullOrEmpty()) {
                    AppLogger.debug(TAG, "${it.key}  files is empty")
                    continue
                }

                val collection = ArrayList<File>()
                for (info in files) {
                    collection.add(File(info.filePath))
                }

                // The file list goes through the repository's enable filter before it is turned
                // into file URIs.
                backupRepo.filterEnableFiles(collection)
                val uris = collection.map { Uri.fromFile(it) }
                // The target is the disk root fetched from SyncHolder.lcgDisk, which relies on the
                // SyncHolder.init call in doWork.
                val preTask = FilesBackupPreTask(
                    applicationContext,
                    uris,
                    SyncHolder.lcgDisk!!.fetchRoot(),
                    false,
                    initDir
                )
                // The pre-task is executed here in manual mode, and its isSuccess, syncData and
                // result are read right after execute returns.
                preTask.setManualExec(true)
                preTask.execute()

                if (preTask.isSuccess) {
                    AppLogger.debug(TAG, "${it.key} start ${preTask.syncData.size}")
                    val tasks = preTask.syncData
                    for (s in tasks) {
                        s.initDir = initDir
                    }

                    // The Wi-Fi-only setting is passed as 1, otherwise 0.
                    FilesBackupPreTask.startSync(
                        applicationContext,
                        tasks,
                        if (isWifiOnlySyncEnabled()) 1 else 0,
                        TrackEvent(),
                        true
                    )
                } else {
                    // Result code 11 is logged as no space and stops the remaining entries with
                    // failure; any other pre-task failure moves on to the next entry.
                    if (preTask.result == 11) {
                        AppLogger.error(TAG, "${it.key} no space")
                        return Result.failure()
                    }
                }
            }

            return Result.success()
        }

        //私密保险箱
        private suspend fun backupPrivateData(): Result {
            // Uploads the secret-box files into a server-provided directory. Every failed step
            // returns failure, except a pre-task failure with a result other than 11.
            val backupRepo = BackupRepository.getInstance(applicationContext)
            // Runs only when the entry keyed private_data_name has sync enabled.
            if (backupRepo.isSyncEnabled("private_data_name") != true) {
                return Result.failure()
            }
            val encodePath: String = SafeBoxOperate.getInstance().encodePath
            var safeFiles: List<SecretFileInfo>?
            try {
                // A database exception is logged and then handled like an empty result.
                val dbManager : SafeBoxDbManager = SafeBoxDbManager.getInstance()
                safeFiles = dbManager.secretFileDao.getFilesByPath2(encodePath, false)
            } catch (e: Exception) {
                safeFiles = null
                AppLogger.error(TAG, " getFilesByPath2 exeception e is" + e.message)
            }
            if (safeFiles == null || safeFiles.isEmpty()) {
                AppLogger.debug(TAG, " private data files is empty")
                return Result.failure()
            }
            LogUtil.d(TAG, "safeFiles.size is:" + safeFiles.size)
            var safeFileList: ArrayList<File> = ArrayList<File>()
            for (file in safeFiles) {
                // Records with a file size of zero are left out of the upload set.
                if (file.fileSize != 0L) {
                    LogUtil.d(TAG, "sFilePath is:" + file.sFilePath)
                    safeFileList.add(File(file.sFilePath))
                }
            }
            backupRepo.filterEnableFiles(safeFileList)
            if (safeFileList.isEmpty()) {
                AppLogger.debug(TAG, "after filter private data files is empty")
                return Result.failure()
            }
            for (safeFile in safeFileList) {
                LogUtil.d(TAG, "file.filepath:" + safeFile.absolutePath)
            }
            LogUtil.d(TAG, "collection.size is:" + safeFileList.size)
            // The remote directory id is requested on each run. An empty id, which
            // getBaseIdFromRemote returns on any error, stops the backup.
            val baseId = getBaseIdFromRemote()
            if (baseId.isNullOrEmpty() != false) {
                LogUtil.e(TAG, "backupPrivateData getBaseId is null")
                return Result.failure()
            }
            // Fetches the remote directory by the returned id; a null result stops the backup.
            val lcgFile: LcgFile? = SyncHolder.lcgDisk!!.fetchFile(baseId, true)
            if (lcgFile == null) {
                LogUtil.e(TAG, "backupPrivateData lcgFile is null baseId is$baseId")
                return Result.failure()
            }
            // The id is set on the fetched file and also passed to the pre-task, so the upload
            // targets that directory.
            lcgFile.baseId = baseId
            val remoteFile: LcgFile = lcgFile
            // An empty initDir places files directly in the fetched directory, with no per-source
            // folder as in the quick-entry backup.
            val initDir = ""
            val preTask = FilesBackupPreTask(
                applicationContext,
                safeFileList.map { Uri.fromFile(it) },
                remoteFile,
                false,
                initDir,
                baseId
            )
            preTask.setManualExec(true)
            preTask.execute()
            if (preTask.isSuccess) {
                AppLogger.debug(TAG, "private data start " + preTask.syncData.size)
                val tasks = preTask.syncData
                for (s in tasks) {
                    s.initDir = initDir
                }
                // Started with the PRIVATE_BACK task type; the quick-entry sync passes no task
                // type.
                FilesBackupPreTask.startSync(
                    applicationContext,
                    tasks,
                    if (isWifiOnlySyncEnabled()) 1 else 0,
                    TrackEvent(),
                    true,
                    TaskHolder.TaskType.PRIVATE_BACK
                )
                return Result.success()
            } else {
                // Only result 11 counts as failure here; any other pre-task failure still returns
                // success.
                if (preTask.result == 11) {
                    AppLogger.error(TAG, "private data no space")
                    return Result.failure()
                }
                return Result.success()
            }
        }

        /**
         * Posts the device name as JSON, with a device-token header looked up for the cached user
         * id. It reads data.dirId only when the response's result field is true. A thrown error, a
         * false result or a missing data object leaves the empty string.
         */
        private fun getBaseIdFromRemote(): String {
            var baseId = ""
            try {
                val devName: String = DeviceInfoUtils.getDeviceName()
                val json = JSONObject()
                json.put("name", devName)
                val ret = OkHttpFacade.post<String>("https://files-api.example/clouddiskapi/privacy/v1/device/root/dir?x-app-from=clouddisk-privacy")
                    .upJson(json)
                    .headers(
                        "X-Lesync-DeviceToken",
                        DeviceIdentifyStatusPrefUtil.getDeRegIdToken(LsfWrapper.getCachedUserId())
                    )
                    .executeWithStrResponse()
                val responese = JSONObject(ret)
                LogUtil.d(TAG, "getBaseIdFromRemote responese is:$responese")
                val isSucess = responese.optBoolean("result", false)
                if (isSucess) {
                    val obj: JSONObject? = responese.optJSONObject("data")
                    if (obj != null) {
                        baseId = obj.optString("dirId")
                    }
                }

            } catch (e: Throwable) {
                e.printStackTrace()
                LogUtil.e(TAG, "getBaseIdFromRemote" + e.message)
            }

            return baseId
        }

        private suspend fun isWifiOnlySyncEnabled(): Boolean {
            return BackupRepository.getInstance(applicationContext).isWifiOnly()
        }
    }

    /**
     * Enqueues from a GlobalScope IO coroutine, so the call returns before enqueueing happens.
     * KEEP on the unique name AutoBackup drops a new request while an earlier one is still pending
     * or running.
     */
    fun executeRightNow(context: Context) {
        GlobalScope.launch(Dispatchers.IO) {
            OneTimeWorkRequestBuilder<AutoBackupTask>().apply {
                setConstraints(
                    Constraints.Builder().apply {
                        setRequiredNetworkType(NetworkType.CONNECTED)
                    }.build()
                )
            }.build().let {
                WorkManager.getInstance(context.applicationContext)
                    .enqueueUniqueWork("AutoBackup", ExistingWorkPolicy.KEEP, it)
            }
        }
    }
}
