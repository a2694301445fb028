/*
 * Reconciles the safebox files on disk with their database records, on a background thread.
 * runDailyRestore drives the sequence. It logs the on-disk tree and all records at most once per
 * 24 hours, then removes records whose files are gone. Next it adds records for unrecorded files
 * under the current encode path and under the account error path. Finally it moves the account
 * error encode and cover paths into the current user's directory, and updateRestoreRecords then
 * repoints the matching records to the new paths and owner. Each reconciliation step catches and
 * logs its own exceptions, so a failure in one does not stop the later steps.
 */
package com.syteza.filemanager.utils

import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.common.util.SettingTools
import com.lenovo.leos.cloud.lcp.safeBox.business.SafeBoxOperate
import com.lenovo.leos.cloud.lcp.safeBox.data.db.SafeBoxDbManager
import com.lenovo.leos.cloud.lcp.safeBox.data.entry.SecretFileInfo
import com.lenovo.leos.cloud.lcp.safeBox.utils.SafeBoxFileUtil
import com.lenovo.leos.cloud.lcp.safeBox.utils.Base64Util
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class RestoreSafeboxUtil {
    companion object {
        /**
         * runs in background
         * do the following operations :
         * 1、delete records whose files do not exist
         * 2、add records for existing files that have no record
         * 3、move files from the account error path to the current account's dir
         */
        @RequiresApi(Build.VERSION_CODES.O)
        fun restoreInBackground() {
            // The whole reconciliation touches files and the database, so it runs off the caller's
            // thread; restoreInBackground returns before any step has finished.
            ThreadUtils.runOnBackground(Runnable {
                runDailyRestore()

            })
        }


        /**
         * Order matters: stale records are removed before new ones are created, and account error
         * records must exist before restoreAccountPatternFile moves their files and
         * updateRestoreRecords repoints them.
         */
        private fun runDailyRestore() {
            // The threshold is 24*60*60*1000 = 86,400,000 ms, and the default -1 makes the first
            // run always pass. Example: a last run at 10:00 and now 09:00 the next day is 23 h
            // later, so logging is skipped. Only this logging is throttled; the steps below run on
            // every call.
            if (System.currentTimeMillis() - 24 * 60 * 60 * 1000 >= SettingTools.readLong(
                    "lastTimeRestore",
                    -1
                )
            ) {
                //at most once a day: update lastTimeRestore and log the current safebox state
                SettingTools.saveLong("lastTimeRestore", System.currentTimeMillis())
                printAllSecretFile()
                printAllFileRecord()
            }

            //filter not alive files which is in db but not exist in file system
            filterSecretFileNotAlive()

            //add records for existing files that are not in db
            if (LsfWrapper.isLoggedIn()
                && !LsfWrapper.resolveUserId().isNullOrEmpty()
                && LsfWrapper.resolveUserId() != "0"
            ) {
                // Files under the current encode path are recorded with encrypt false, while those
                // under the account error path below get true; the flag is passed to
                // packSecretInfo.
                createRestoreRecords(SafeBoxOperate.getInstance().encodePath,
                    false
                )
            }

            //add records for files in the account error path
            createRestoreRecords(
                SafeBoxOperate.getInstance().accountErrorEncodePath,
                true
            )


            //move account error files to the current account's dir
            restoreAccountPatternFile()
        }

        /**
         * moves the files of the account error encode and cover paths
         * into the current account's dir under rootPath, then updates their records
         */
        private fun restoreAccountPatternFile() {
            try {
                // The move needs a real account id to name the target directory, so a logged-out
                // user, an empty id or id "0" leaves the error path untouched.
                if (LsfWrapper.isLoggedIn() && !LsfWrapper.resolveUserId().isNullOrEmpty() && LsfWrapper.resolveUserId() != "0") {
                    val file = File(SafeBoxOperate.rootPath)
                    // Without a safebox root there is nothing to move and no record to update.
                    if (!file.exists()) {
                        return
                    }
                    // Walks the whole root tree looking for an exact absolute-path match, so the
                    // account error encode path is only found when it lies under rootPath.
                    val hasPatternFolder =
                        file.walkBottomUp().any {
                            it.absolutePath == SafeBoxOperate.getInstance().accountErrorEncodePath
                        }

                    LogUtil.d(
                        "RestoreSafeboxUtil", "restoreAccountPatternFile hasNoPatternFolder " + hasPatternFolder + " ",
                        true
                    )
                    if (hasPatternFolder) {
                        // The target directory name is the user id's UTF-8 bytes passed through
                        // Base64Util.encodeWithUrlEncoder, appended to rootPath.
                        val targetDir = SafeBoxOperate.rootPath + "/" + Base64Util.encodeWithUrlEncoder(
                            LsfWrapper.resolveUserId().
                                    toByteArray(Charsets.UTF_8)
                        )
                        // Both the encode path and the cover path are moved, although only the
                        // encode path was checked for presence under rootPath.
                        val needneedPasteFiles = ArrayList<String>()
                        needneedPasteFiles.add(SafeBoxOperate.getInstance().accountErrorEncodePath)
                        needneedPasteFiles.add(SafeBoxOperate.getInstance().accountErrorCoverPath)
                        for (file in needneedPasteFiles) {
                            Log.d("RestoreSafeboxUtil","file in needneedPasteFiles is:" + file)
                            val currentFile = File(file)
                            // A directory keeps its own name under the target, so an error
                            // directory named X lands at targetDir/X; anything that is not a
                            // directory, including a missing path, maps to targetDir itself.
                            val targetPath = if (currentFile.isDirectory) "$targetDir${File.separator}${currentFile.name}" else targetDir
                            Log.d("RestoreSafeboxUtil","targetDir is: " + targetPath)

                            Log.d("RestoreSafeboxUtil","currentFile is:" + currentFile.absolutePath)
                            // The bottom-up walk visits each entry before its containing
                            // directory, so files are handled before the walk reaches their
                            // parent.
                            currentFile.walkBottomUp().forEach { sourceFile ->
                                Log.d("RestoreSafeboxUtil","file in currentFile.walkBottomup is:" + sourceFile.absolutePath)
                                if (!sourceFile.exists()) {
                                    AppLogger.debug("RestoreSafeboxUtil", "cut skip not exist file $sourceFile")
                                    return@forEach
                                }
                                val relativePath = SafeBoxFileUtil.getRelativePath(
                                    currentFile,
                                    sourceFile
                                )
                                Log.d("RestoreSafeboxUtil","cut relativePath1 is:" + relativePath)
                                // Three cases: a non-empty relative path is resolved under
                                // targetPath, an empty one on a directory maps to targetPath
                                // itself, and an empty one on a file keeps the file's name under
                                // targetPath.
                                val dest = if (relativePath.isNotEmpty()) {
                                    File(targetPath, relativePath)
                                } else if (sourceFile.isDirectory) {
                                    File(targetPath)
                                } else {
                                    File(targetPath, sourceFile.name)
                                }
                                AppLogger.debug("RestoreSafeboxUtil", "cut source1 $sourceFile to dest $dest")
                                val parent = dest.parentFile
                                // If the parent directories cannot be created, this entry is
                                // skipped and the later entries are still tried.
                                if (parent != null && !parent.exists()) {
                                    if (!parent.mkdirs()) {
                                        AppLogger.debug("RestoreSafeboxUtil", "cut parent $parent can not create")
                                        return@forEach
                                    }
                                }
                                // An existing destination is never overwritten and the source
                                // stays in place. This also covers a directory whose destination
                                // was already created by mkdirs for an earlier child.
                                if (dest.exists()) {
                                    return@forEach
                                }
                                // Files.move throws on failure. The exception leaves the forEach
                                // and is caught by the outer catch, which ends the method, so
                                // updateRestoreRecords is not reached.
                                val result = Files.move(
                                    sourceFile.toPath(),
                                    dest.toPath(),
                                    StandardCopyOption.REPLACE_EXISTING)
                                LogUtil.d("RestoreSafeboxUtil","restoreAccountPatternFile: hasPatternFolder $result",
                                    true)
                            }
                        }
                        // Runs only after all moves, because it repoints a record only when the
                        // rewritten path exists on disk.
                        updateRestoreRecords()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.d("RestoreSafeboxUtil",
                    "restoreAccountPatternFile:" + e.message
                )
            }
        }

        /**
         * Returns null for null millis. Otherwise it formats with the default locale and time
         * zone, so the same millis can print differently on different devices.
         */
        fun formatMillis(millis: Long?, pattern: String): String? {
            if (millis == null) return null

            // A new formatter is built for each call, so no SimpleDateFormat instance is shared
            // between threads; SimpleDateFormat is not thread-safe.
            val dateFormat = SimpleDateFormat(pattern, Locale.getDefault()).apply {
                timeZone = TimeZone.getDefault()
            }
            return dateFormat.format(Date(millis))
        }

        fun printAllFileRecord() {
            val result = StringBuilder()
            // Nothing is queried or logged when the safebox is not alive, and a null record list
            // also logs nothing.
            if (SafeBoxFileUtil.isSafeBoxAlive()) {
                val fileList =
                    SafeBoxDbManager.getInstance().secretFileDao.getAllRecord()

                if (fileList != null) {
                    for (file in fileList) {
                        // One line per record: path, status and modify time, formatted without
                        // zero padding on month, day and hour.
                        result.append(file.sFilePath + " " + file.sStatus + " " +
                                formatMillis(
                                    file.sModifyTime, "yyyy/M/d H:mm") + "\n")
                    }
                } else {
                    return
                }

                LogUtil.d("RestoreSafeboxUtil",
                    "printAllFileRecord:$result", true
                )
            }

        }

        fun printAllSecretFile() {
            // Lists every entry under rootDir top-down, each parent before its children, with its
            // last-modified time; a missing rootDir logs nothing.
            val file = File(SafeBoxOperate.rootDir)
            if (!file.exists()) {
                return
            }
            val result = StringBuilder()

            for (subFile in file.walkTopDown()) {
                result.append(subFile.absolutePath + " " + formatMillis(subFile.lastModified(), "yyyy/M/d H:mm") + "\n")
            }
            LogUtil.d("RestoreSafeboxUtil",
                "printAllSecretFile:$result", true
            )

        }

        fun filterSecretFileNotAlive() {

            try {
                // Requires a logged-in user and a live safebox; otherwise no record or file is
                // touched.
                if (LsfWrapper.isLoggedIn() && SafeBoxFileUtil.isSafeBoxAlive()) {
                    val encodedInfoList = SafeBoxDbManager.getInstance().secretFileDao
                        .getFilesByPath(SafeBoxOperate.getInstance().encodePath)
                    val remainFiles = SafeBoxDbManager.getInstance().secretFileDao.getFilesByPath(SafeBoxOperate.getInstance().encodePath, null)
                    val encodedFilePathList = ArrayList<String>()
                    if (encodedInfoList != null && encodedInfoList.isNotEmpty()) {
                        encodedInfoList.forEach { info ->
                            val filePath = info.sFilePath
                            if (!File(filePath).exists()) {
                                encodedFilePathList.add(filePath!!)
                                LogUtil.d("RestoreSafeboxUtil",
                                    "filterSecretFileNotAlive : del not alive record" + info.sFilePath, true
                                )
                            }
                        }
                    }

                    // Each record in the second list whose file is still on disk has that file
                    // deleted; the records themselves are not removed here.
                    if (!remainFiles.isNullOrEmpty()) {
                        remainFiles.forEach {
                            if (File(it.sFilePath).exists()) {
                                File(it.sFilePath).delete()
                                LogUtil.d("RestoreSafeboxUtil",
                                    "filterSecretFileNotAlive : del remainFiles file" + it.sFilePath, true
                                )
                            }

                        }
                    }

                    // Records of missing files are deleted in one batch after the scan, and only
                    // when there are any.
                    if (encodedFilePathList.isNotEmpty()) {
                        SafeBoxDbManager.getInstance().secretFileDao.deleteByFilePath(encodedFilePathList)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.d("RestoreSafeboxUtil",
                    "filterSecretFileNotAlive:" + e.message, true
                )
            }

        }

        /**
         * adds records for the files under [encodePath] that have no record yet
         * and are not local files of remote tasks
         */
        fun createRestoreRecords(encodePath: String, encrypt:Boolean) {

            try {
                val dirFile = File(encodePath)
                // Without a live safebox the list of known paths stays empty, so every entry under
                // encodePath counts as unrecorded.
                var originFileList = listOf<SecretFileInfo>()
                if (SafeBoxFileUtil.isSafeBoxAlive()) {
                    originFileList = SafeBoxDbManager.getInstance().secretFileDao.getAllRecord() as ArrayList<SecretFileInfo>
                }

                if (dirFile.exists()) {
                    // Collects the paths of all records, not only those under encodePath, so a
                    // file recorded anywhere is not recorded twice.
                    val list = ArrayList<String?>()
                    for (info in originFileList) {
                        list.add(info.sFilePath)
                    }
                    val arrayList = ArrayList<SecretFileInfo>()
                    // Paths registered under the key LOCAL in RemoteTaskUtil.taskMap are excluded;
                    // when there is no such entry, nothing is excluded.
                    val localFilePath: ArrayList<String> = RemoteTaskUtil.taskMap["LOCAL"] ?: ArrayList()
                    // The bottom-up walk yields subdirectories as well as files, so directories
                    // below encodePath also get records; only encodePath itself is skipped by the
                    // path comparison.
                    for (file in dirFile.walkBottomUp()) {
                        // Both contains checks are linear scans, so the cost grows with the number
                        // of records times the number of files.
                        if (file.absolutePath != encodePath && !list.contains(file.absolutePath)
                            && !(localFilePath.contains(file.absolutePath))) {
                            LogUtil.d("RestoreSafeboxUtil",
                                "createRestoreRecords: " + file.absolutePath, true)
                            val secretFileInfo = SafeBoxFileUtil.packSecretInfo(file, encrypt)
                            arrayList.add(secretFileInfo)
                        }
                    }
                    if (arrayList.isNotEmpty()) {
                        // All new records are inserted in one call, and the insert is skipped when
                        // none were found.
                        SafeBoxDbManager.getInstance().secretFileDao.insert(arrayList)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.d("RestoreSafeboxUtil",
                    "createRestoreRecords:" + e.message)
            }

        }

        /**
         * points the records of the account error path to the files moved under the encode path
         * and assigns them to the current account
         */
        fun updateRestoreRecords() {
            try {
                if (LsfWrapper.isLoggedIn() && !LsfWrapper.resolveUserId().isNullOrEmpty() && LsfWrapper.resolveUserId() != "0") {
                    //restoreAccountPatternFile后，更新数据库的文件路径。
                    var originFileList = arrayListOf<SecretFileInfo>()
                    if (SafeBoxFileUtil.isSafeBoxAlive()) {
                        // Loads only the records that match the account error encode path. Without
                        // a live safebox the list stays empty, so update receives an empty list.
                        originFileList = SafeBoxDbManager.getInstance().secretFileDao.getFilesByPath(
                            SafeBoxOperate.getInstance().accountErrorEncodePath) as ArrayList<SecretFileInfo>
                    }
                    val newAccount = LsfWrapper.resolveUserId()

                    // Example: a record at accountErrorEncodePath + "/a.jpg" becomes encodePath +
                    // "/a.jpg", provided the file now exists there. replace rewrites every
                    // occurrence of the old path in the string.
                    originFileList.forEach { info ->
                        var newPath = info.sFilePath?.replace(
                            SafeBoxOperate.getInstance().accountErrorEncodePath,
                            SafeBoxOperate.getInstance().encodePath
                        )
                        var newCoverPath = info.sCoverPath?.replace(
                            SafeBoxOperate.getInstance().accountErrorEncodePath,
                            SafeBoxOperate.getInstance().encodePath
                        )
                        // The record is repointed and reassigned only when the file is at the new
                        // path; otherwise its path, level and owner stay unchanged.
                        if (newPath != null && File(newPath).exists()) {
                            LogUtil.d(
                                "RestoreSafeboxUtil", "updateRestoreRecords :" + newPath, true
                            )
                            info.sFilePath = newPath
                            // The level is the count of "/"-separated segments; "/x/y" gives 3,
                            // because the leading slash yields an empty first segment.
                            info.sPathLevel = newPath.split("/").size
                            info.sBelong = newAccount
                        }
                        // The cover is handled separately: it is repointed whenever the new cover
                        // file exists, even if the main file was not found.
                        if (newCoverPath != null && File(newCoverPath).exists()) {
                            info.sCoverPath = newCoverPath
                        }
                        // Each loaded record gets a fresh modified time, moved or not, and all of
                        // them are written back in one update.
                        info.modifiedTimeMillis = System.currentTimeMillis()
                    }

                    SafeBoxDbManager.getInstance().secretFileDao.update(originFileList)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.d("RestoreSafeboxUtil",
                    "updateRestoreRecords:" + e.message)
            }

        }
    }
}
