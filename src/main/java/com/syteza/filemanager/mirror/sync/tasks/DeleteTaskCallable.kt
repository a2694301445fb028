/*
 * Carries out a remote request to delete files named by FileIndex ids, then reports the outcome to
 * the device named by did. run looks up the ids in the local index and deletes each file, either
 * through AndroidDataAccess or through deleteFile. It marks each deleted index with sync 0 and
 * fileStatus 0, saves them, and calls syncFileIndex. That method posts the ids to the server and,
 * once the server confirms, removes those rows locally. Each outcome of run ends by sending a
 * removeFileRet reply: when no indices are found, when the deletion block finishes, and when it
 * throws. The scanFile overloads, scanFolder and extractVolumeName keep MediaStore in step after a
 * fallback File.delete.
 */
package com.syteza.filemanager.mirror.sync.tasks

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.media.MediaScannerConnection
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import app.taskdb.model.FileIndex
import app.taskdb.model.Task2
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.mirror.utils.ThumbUtils
import com.syteza.filemanager.mirror.websocket.DalsaDex
import com.syteza.filemanager.mirror.websocket.DalsaDexAdapter
import com.syteza.filemanager.utils.AppLogger
import com.syteza.net.OkHttpFacade
import java.io.File
import java.util.Locale
import java.util.UUID
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONObject

/**
 * sid is the id of the incoming request, which the finally block in run releases. The reply from
 * the deletion block and the reply from the catch block each get a new random UUID sid. opDevice
 * is only logged.
 */
class DeleteTaskCallable(
    var context: Context, var sid: String,
    private val fileIdList: ArrayList<Int>, private val remoteTaskId: String, private val did: String, private val opDevice: String?
) : Runnable {
    companion object {
        const val TAG = "mirror DeleteTaskCallable"
        /**
         * Captures the first path segment after /storage/, case-insensitively; for example,
         * /storage/ABCD-1234/DCIM/a.jpg yields ABCD-1234.
         */
        private val PATTERN_VOLUME_NAME = Pattern.compile("(?i)^/storage/([^/]+)")
    }

    override fun run() {
        val start = System.currentTimeMillis()
        LogUtil.d(TAG, "start deleting fileIdList:$fileIdList, from:$did, opDevice:$opDevice", true)
        // This local value shadows the property only for the index lookup on the next line; the
        // deletion and the DB update below use this.context explicitly.
        val context = ContextUtil.getContext()
        val fileIndices = FileIndexDBManager.getInstance(context).getFileIndicesByIds(fileIdList)
        // When none of the ids resolve, nothing is deleted and every requested id is reported in
        // fileIdFailed.
        if (fileIndices == null || fileIndices.isEmpty()) {
            val sid = UUID.randomUUID().toString()
            val result = DalsaDex.BizContent("superFile", "removeFileRet", JSONObject().apply {
                put("taskId", remoteTaskId)
                put("fileIdFailed", JSONArray(fileIdList).toString())
            })
            val linkPkg = DalsaDex(
                sid = sid,
                cmd = 2,
                content = result, to =  DalsaDex.Source(did,""))

            DalsaDexAdapter.getInstance().addSentSidTaskPair(this.sid, Task2().apply { this.remoteTaskId = this@DeleteTaskCallable.remoteTaskId })
            DalsaDexAdapter.getInstance().addSentSidLinkPkgPair(this.sid, linkPkg)
            DalsaDexAdapter.getInstance().sendMsg(linkPkg)
            LogUtil.w(TAG, "deleteTask fileIndices is null or empty.fileIdList:$fileIdList, sendMsg linkPkg:${linkPkg.toJsonString()}")
            return
        }

        //找出不在系统服务中的id
        val ids = fileIndices.map { it.id.toString() }
        // Ids are compared as strings because the index ids and the requested Int ids are of
        // different types. For example, a request for [3, 7, 9] with indices for 3 and 9 gives
        // notFoundIdList ["7"].
        val notFoundIdList = ArrayList<String>()
        // The scan runs only when fewer indices came back than were requested. A duplicated id in
        // fileIdList can trigger it without adding anything, since the id is still found in ids.
        if(fileIndices.size < fileIdList.size){
            for(it in fileIdList){
                if(!ids.contains(it.toString())){
                    notFoundIdList.add(it.toString())
                }
            }
            LogUtil.w(TAG, "deleteTask not found fileIndices.fileIdList:$notFoundIdList, remoteTaskId:$remoteTaskId")
        }

        val deletedFiles = ArrayList<String>()
        val deletedFileIndices = ArrayList<FileIndex>()
        val deletedFailedFileIndices = ArrayList<FileIndex>()
        // Counts successes only, so it can reach totalFileCount only when no deletion has failed.
        var deleteCount=0
        try {
            val totalFileCount = fileIndices.size
            val deletionStart = System.currentTimeMillis()
            fileIndices.forEach {
                // deleteFile tries MediaStore first and falls back to File.delete.
                // AndroidDataAccess handles paths it recognises with its own delete.
                val result = if (!AndroidDataAccess.isAndroidDataPath(it.filePath)) {
                    deleteFile(this.context, it.filePath)
                } else {
                    AndroidDataAccess.deleteFile(this.context, it.filePath).apply {
                        LogUtil.d(TAG, "execute delete androiddata file:${it.filePath} result=${this}", true)
                    }
                }
                val file = File(it.filePath)

                if (result) {
                    deletedFiles.add(it.filePath)
                    deletedFileIndices.add(it)
                    deleteCount++
                    LogUtil.d(TAG, "execute delete:${it.filePath} success progress $deleteCount/$totalFileCount", true)

                    // Because deleteCount counts only successes, this timing line is logged only
                    // if every index so far succeeded, and the final index succeeds too.
                    if (deleteCount == totalFileCount) {
                        val endTime = System.currentTimeMillis()
                        LogUtil.i(TAG, "delete files of remoteTaskId${remoteTaskId} :: cost ${(endTime - deletionStart) / 1000f}s", true)
                    }
                    // Asks the media scanner to look at the now-missing path so that its
                    // MediaStore entry can be dropped.
                    ContextUtil.getContext().sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
                } else {
                    deletedFailedFileIndices.add(it)
                    LogUtil.w(TAG, "delete $file failed")
                }
            }

            // fileStatus 0 matters later: once the server confirms, syncFileIndex removes rows
            // with that status from the DB instead of updating them.
            if(deletedFileIndices.size > 0){
                deletedFileIndices.forEach {
                    it.sync = 0
                    it.fileStatus = 0
                }
                //更新到数据库中
                FileIndexDBManager.getInstance(this.context).fileIndexDao.update(deletedFileIndices)
                LogUtil.d(TAG, "fileIndices marked deleting have updated to local DB $fileIndices", true)
                //同步服务器
                val ret = syncFileIndex(deletedFileIndices)
                if (ret) {
                    LogUtil.d(TAG, "files and fileIndices$deletedFileIndices delete succeed", true)
                } else{
                    LogUtil.d(TAG, "files delete succeed but fileIndices$deletedFileIndices delete failed", true)
                }
            }

            // fileIdFailed merges ids whose deletion returned false with ids that had no index.
            // For example, failed [5] plus not-found ["7"] gives ["5","7"]. Both lists are
            // embedded as JSON array strings, not as nested arrays.
            val sid = UUID.randomUUID().toString()
            val result = DalsaDex.BizContent("superFile", "removeFileRet", JSONObject().apply {
                put("taskId", remoteTaskId)
                put("fileIdSuccess", JSONArray(deletedFileIndices.map { it.id.toString() }).toString())
                val listTmp = ArrayList(deletedFailedFileIndices.map { it.id.toString() })
                //加上文件服务中找不到fileIndices转化的删除失败的id
                listTmp.addAll(notFoundIdList)
                put("fileIdFailed", JSONArray(listTmp).toString())   //加上的是没有成功的
            })
            val linkPkg = DalsaDex(sid = sid,
                cmd = 2,
                content = result, to =  DalsaDex.Source(did,""))

            // The task and the package are registered under the reply's own sid before sending.
            DalsaDexAdapter.getInstance().addSentSidTaskPair(sid, Task2().apply { this.remoteTaskId = this@DeleteTaskCallable.remoteTaskId })
            DalsaDexAdapter.getInstance().addSentSidLinkPkgPair(sid, linkPkg)
            DalsaDexAdapter.getInstance().sendMsg(linkPkg)
            LogUtil.d(TAG, "sendMsg linkPkg:" + linkPkg.toJsonString(), true)
        } catch (e: Exception) {
            // An exception partway through reports what was collected so far, with e.message under
            // result. Indices the loop had not reached yet appear in neither list. A JSONException
            // from syncFileIndex also lands here.
            val sid = UUID.randomUUID().toString()
            val result = DalsaDex.BizContent("superFile", "removeFileRet", JSONObject().apply {
                put("taskId", remoteTaskId)
                put("fileIdSuccess", JSONArray(deletedFileIndices.map { it.id.toString() }).toString())
                //将不存在于文件服务的文件加入删除失败中
                val listTmp = ArrayList(deletedFailedFileIndices.map { it.id.toString() })
                //加上文件服务中找不到fileIndices转化的删除失败的id
                listTmp.addAll(notFoundIdList)
                put("fileIdFailed", JSONArray(listTmp).toString())   //加上的是没有成功的
                put("result", e.message)
            })
            val linkPkg = DalsaDex(sid = sid,
                cmd = 2,
                content = result, to =  DalsaDex.Source(did,""))

            DalsaDexAdapter.getInstance().addSentSidTaskPair(sid, Task2().apply { this.remoteTaskId = this@DeleteTaskCallable.remoteTaskId })
            DalsaDexAdapter.getInstance().addSentSidLinkPkgPair(sid, linkPkg)
            DalsaDexAdapter.getInstance().sendMsg(linkPkg)
            LogUtil.d(TAG, "Exception happened ${e.message}. sendMsg linkPkg:${linkPkg.toJsonString()}", true)
        } finally {
            val end = System.currentTimeMillis()
            LogUtil.i(TAG, "delete files and sync fileIndices of remoteTaskId${remoteTaskId} :: cost ${(end - start) / 1000f}s", true)
            // Runs after the deletion block, whether it finished or threw.
            DalsaDexAdapter.getInstance().removeReceivedDalsaDexById(this.sid)
        }
    }

    /**
     * Posts the ids of the given indices as a JSON array to the immediate-delete endpoint, then
     * reconciles the local DB with the answer. Returns true when the server confirms, or when none
     * of the ids are still in the DB. Returns false on a negative result, after acting on errcode.
     */
    private fun syncFileIndex(fileIndices:List<FileIndex>):Boolean {
        val requestJsonArray = JSONArray()
        val needSyncFileIndexId = ArrayList<Int>()
        for (it in fileIndices) {
            requestJsonArray.put(it.id) //比较时Long与Int需要进行转换
            needSyncFileIndexId.add(it.id.toInt())
        }
        //判断fileIndices是否已在DB中
        val needSyncFileIndices = FileIndexDBManager.getInstance(ContextUtil.getContext()).getFileIndicesByIds(needSyncFileIndexId)
        // If the rows are already gone from the DB, nothing is posted and the call counts as
        // success.
        if (!needSyncFileIndices.isNullOrEmpty()) {
            val response = OkHttpFacade
                .post<String>("https://files-api.example/superfileapi/v1/immediate/delete")
                .upJson(requestJsonArray)
                .executeWithStrResponse()

            // JSONObject throws on a body that is not valid JSON. That skips all the DB handling
            // below and propagates to the caller.
            val rspJson = JSONObject(response)
            val result = rspJson.optBoolean("result")
            LogUtil.d(TAG, "syncFileIndex size ${fileIndices.size} \nrequest $requestJsonArray \nresponse $response ${Thread.currentThread()}", true)

            if (result) {
                LogUtil.i(TAG, "syncFileIndex success")
                fileIndices.forEach {
                    it.sync = 1
                }

                // Every index passed in from run has fileStatus 0, so this branch takes them all:
                // it drops their paths from the remote-file list and deletes their rows.
                val needDeletedArr = fileIndices.filter { it.fileStatus == 0 }
                if(needDeletedArr.isNotEmpty()){
                    val deletedData = ArrayList<String>(needDeletedArr.size)
                    for (ele in needDeletedArr) {
                        deletedData.add(ele.filePath)
                    }
                    //从循环器中移除
                    FileIndexDBManager.getInstance(context).deleteRemoteFiles(deletedData)
                    //仅仅删除本地DB,后面批量更新fileIndices
                    FileIndexDBManager.getInstance(context).fileIndexDao.delete(needDeletedArr)
                    LogUtil.i(TAG, "syncFileIndex delete local fileindices in DB, deleted size: ${needDeletedArr.size} data: $needDeletedArr")
                }

                // Rows with fileStatus 1 or 2 are kept and saved with sync now 1. Rows with any
                // other status are neither deleted nor updated.
                val needUpdatedArr = fileIndices.filter { it.fileStatus == 1 || it.fileStatus == 2 }
                if(needUpdatedArr.isNotEmpty()){
                    FileIndexDBManager.getInstance(context).fileIndexDao.update(needUpdatedArr)
                    LogUtil.i(TAG, "syncFileIndex update local fileindices in DB, updated size: ${needUpdatedArr.size} data: $needUpdatedArr")
                }

                return true
            } else {
                AppLogger.e(TAG, "syncFileIndex failed from server $rspJson")
                //其中errcode按如下处理
                when (rspJson.optString("errcode", "")) {
                    "device_reg_id_error" -> {
                        // A registration id error wipes the current user's data, rechecks identity
                        // and passes the new verify status on.
                        FileIndexDBManager.getInstance(context).cleanCurrentUserData()
                        val deviceVerifyResult = RemoteModel.checkIdentify()
                        RemoteModel.notifyVerifyStatus(deviceVerifyResult)
                        AppLogger.e(TAG, "syncFileIndex failed:device_reg_id_error. cleanCurrentUserData and checkIdentify")
                    }
                    "device_bind_error" -> {
                        // A bind error only reports a null verify status.
                        RemoteModel.notifyVerifyStatus(null)
                        AppLogger.e(TAG, "syncFileIndex failed:device_bind_error. cleanCurrentUserData and checkIdentify")
                    }
                    "need_re_upload" -> {
                        // A need_re_upload error wipes the current user's data without rechecking
                        // identity.
                        FileIndexDBManager.getInstance(context).cleanCurrentUserData()
                        AppLogger.e(TAG, "syncFileIndex failed:need_re_upload. cleanCurrentUserData")
                    }
                    else ->
                        AppLogger.e(TAG, "syncFileIndex failed. errorCode:${rspJson.optString("errcode", "")}")
                }
            }

            // Every unsuccessful server result reaches this line after the errcode handling.
            return false
        } else {
            LogUtil.d(TAG, "$needSyncFileIndices already synced", true)
            return true
        }
    }

    /**
     * Deletes by matching the _data column in the volume's Files table. A result of zero rows is
     * turned into an exception, so that the catch block falls back to File.delete, as it does for
     * any resolver exception. After a fallback delete succeeds, the path is rescanned so that
     * MediaStore can drop its entry.
     */
    fun deleteFile(context: Context, file: String): Boolean {
        try {
            // Paths not under /storage resolve to the internal volume, so their lookup goes to
            // that table.
            val volumeName = extractVolumeName(file)
            val mUri = MediaStore.Files.getContentUri(volumeName)
            val deletedRow = context.contentResolver.delete(mUri, "_data=?", arrayOf(file))
            if (deletedRow <= 0) throw Exception("can not delete from MediaStore")
            return deletedRow > 0
        } catch (e: Exception) {
            AppLogger.e(TAG, "deleteFile $file  $e")
            val ret = File(file).delete()
            if (ret) {
                scanFile(context, file)
                AppLogger.w(TAG, "deleteFile with File Api File#delete success$file")
            }
            return ret
        }
    }

    /**
     * Maps a path to a MediaStore volume name. For example, /storage/emulated/0/a.txt gives the
     * primary external volume, /storage/ABCD-1234/a.txt gives abcd-1234, and a path outside
     * /storage gives the internal volume.
     */
    private fun extractVolumeName(data: String): String? {
        val matcher = PATTERN_VOLUME_NAME.matcher(data)
        return if (matcher.find()) {
            val volume = matcher.group(1)
            if (volume == "emulated") {
                MediaStore.VOLUME_EXTERNAL_PRIMARY
            } else {
                normalizeUuid(volume)
            }
        } else {
            MediaStore.VOLUME_INTERNAL
        }
    }

    private fun normalizeUuid(fsUuid: String?): String? {
        return fsUuid?.lowercase(Locale.ROOT)
    }

    fun scanFile(context: Context, path: String) {
        if (isOtgPath(path)) return
        val file = File(path)
        scanFile(context, file)
    }

    private fun isOtgPath(path: String): Boolean {
        // Matches media_rw anywhere in the path, not only as a prefix; an empty path is never
        // treated as OTG.
        return !TextUtils.isEmpty(path) && path.contains("media_rw")
    }

    private fun isOtgFile(file: File?): Boolean {
        return if (file == null) false else isOtgPath(file.absolutePath)
    }

    /**
     * 递归查询待扫描的文件，并触发文件更新
     * @param context 上下文
     * @param file 待查询的文件
     */
    fun scanFile(context: Context, file: File) {
        // Collects the file and, for a directory, everything beneath it, then hands the whole set
        // to the set overload.
        if (isOtgFile(file)) return
        val paths = linkedSetOf<String>()
        fetchAllPath(paths, file)
        scanFile(context, paths)
    }

    /**
     * Depth-first, with each parent before its children. A null from listFiles stops the descent
     * at that directory. A deleted file is not a directory, so the set then holds just its own
     * path.
     */
    private fun fetchAllPath(paths: LinkedHashSet<String>, file: File): LinkedHashSet<String> {
        paths.add(file.absolutePath)
        if (file.isDirectory) {
            file.listFiles()?.let {
                for (tmp in it) {
                    fetchAllPath(paths, tmp)
                }
            }
        }
        return paths
    }

    /**
     * 触发待扫描文件更新
     * @param context 上下文
     * @param pathSet 待扫描的文件
     */
    fun scanFile(context: Context, pathSet: LinkedHashSet<String>) {
        AppLogger.i(TAG, "scanFile :: paths size = ${pathSet.size}");
        if (pathSet.isEmpty()) {
            AppLogger.w(TAG, "scanFile :: paths is empty!!!");
            return;
        }
        // Directories are removed from the set and registered directly, so only plain non-OTG
        // paths reach the scanner.
        val paths = filterOtgAndScanFolder(context, pathSet)
        val absPaths = paths.toTypedArray()
        // The completion callback ignores both the path and the resulting Uri.
        MediaScannerConnection.scanFile(context.applicationContext, absPaths, null) { _, _ -> }
    }

    /**
     * Mutates and returns the same set that was passed in. A deleted path is neither a directory
     * nor OTG, so it stays in the set.
     */
    private fun filterOtgAndScanFolder(context: Context, paths: LinkedHashSet<String>): LinkedHashSet<String> {
        if (paths.isEmpty()) {
            AppLogger.w(TAG, "filterAndScanFolder :: paths is empty!!!");
            return paths
        }

        // 目录单独扫描并移除，OTG路径直接移除
        val iterator = paths.iterator()
        while (iterator.hasNext()) {
            val path = iterator.next()
            val file = File(path)
            // The directory test comes before the OTG test, so a directory under media_rw still
            // goes to scanFolder.
            if (file.isDirectory) {
                scanFolder(context, file)
                iterator.remove()
                continue
            }
            if (isOtgPath(path)) iterator.remove()
        }
        return paths
    }

    /**
     * 扫描文件夹
     * @param context 上下文
     * @param folder 文件夹
     * @return Uri 扫描之后的MediaStore Uri
     */
    fun scanFolder(context: Context, folder: File?): Uri? {
        AppLogger.d(TAG, "scanFolder folder = $folder");
        // Returns null for a null or non-directory folder. It also returns null when the query or
        // insert throws before result is set.
        if (folder == null || !folder.isDirectory) return null
        var c: Cursor? = null
        var result: Uri? = null

        try {
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DATA, folder.absolutePath)
            values.put(MediaStore.MediaColumns.TITLE, folder.name)
            values.put(MediaStore.MediaColumns.SIZE, folder.length())
            // These MediaStore columns take seconds; for example, a lastModified of 1700000000123
            // ms becomes 1700000000.
            values.put(MediaStore.MediaColumns.DATE_ADDED, folder.lastModified() / 1000)
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, folder.lastModified() / 1000)
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, folder.name)
            values.put(MediaStore.Files.FileColumns.FORMAT, 12289) // special format for folder

            val absPath = folder.absolutePath
            val volumeName = extractVolumeName(absPath);
            val mUri = MediaStore.Files.getContentUri(volumeName);
            // The path is inlined as an SQL literal, with each single quote doubled by
            // sqlEscapeString; for example, /sdcard/it's becomes '/sdcard/it''s'.
            val where = MediaStore.Files.FileColumns.DATA + " = '" + sqlEscapeString(absPath) + "'"
            val ctx = context

            //查询数据
            c = ctx.contentResolver.query(mUri, arrayOf(MediaStore.MediaColumns._ID), where, null, null);
            // An existing row is updated in place and its content Uri is returned. Otherwise a new
            // row is inserted, and the Uri from insert is returned, which may be null.
            if (c != null && c.moveToFirst()) {
                //更新操作
                val idxMediaID = c.getColumnIndex(MediaStore.MediaColumns._ID)
                result = ContentUris.withAppendedId(mUri, c.getLong(idxMediaID))
                ctx.contentResolver.update(result, values, null, null)
            } else {
                //插入记录
                result = ctx.contentResolver.insert(mUri, values)
            }

        } catch (e: Exception) {
            AppLogger.e(TAG, "scanFolder $e");
        } finally {
            // The cursor is closed on every path, including after an exception.
            c?.close()
        }

        return result
    }

    /**
     * Doubles each single quote so the value can sit inside an SQL string literal. Returns null
     * for input that ThumbUtils.isBlank reports as blank.
     */
    fun sqlEscapeString(keyWord: String): String? {
        var keyWord = keyWord
        if (ThumbUtils.isBlank(keyWord)) {
            return null
        }
        if (keyWord.contains("'")) {
            keyWord = keyWord.replace("'", "''")
        }
        return keyWord
    }

}
