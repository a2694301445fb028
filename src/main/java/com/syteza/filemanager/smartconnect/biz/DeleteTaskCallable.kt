/*
 * Carries out a peer device's request to delete a list of local file paths, then replies with the
 * paths that were deleted and the paths that were not. run checks for a local registration id and
 * sends each path to AndroidDataAccess or to deleteFile. It then sends one removeFileRet package
 * back to device did. deleteFile first removes the MediaStore row for the path; if that fails it
 * uses File.delete and rescans the path. The scan helpers collect paths recursively, register
 * directories through insertFolder, drop media_rw paths and pass the remaining paths to
 * MediaScannerConnection.
 */
package com.syteza.filemanager.smartconnect.biz

import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.media.MediaScannerConnection
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import app.taskdb.model.Task2
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.mirror.utils.ThumbUtils
import remotedevice.RemoteShareManager
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.StorageVolumeUtils
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.Locale
import java.util.UUID
import java.util.regex.Pattern

/**
 * Runs once per received delete request. Each entry of fileIdList is an absolute path, used both
 * to build a File and as the id echoed back in the reply. sid keys the received task package that
 * run removes at the end.
 */
class DeleteTaskCallable(private var context: Context, private var sid: String, private val fileIdList: ArrayList<String>, private val remoteTaskId: String, private val did: String, private val opDevice: String?) :
    Runnable {

    companion object {
        // 解析 /storage/<volume>/... 中的 volume 名
        private val volumeNamePattern = Pattern.compile("(?i)^/storage/([^/]+)")


    }

    /** 将路径 -> 根据路径转换成 MediaStore 的 volume name（用于 MediaStore.Files.getContentUri）。 */
    private fun getVolumeName(data: String): String? {
        // Only the first segment after /storage/ is used, and the prefix match ignores case.
        // /storage/emulated/0/a.jpg maps to the primary volume name, /storage/ABCD-1234/a.jpg maps
        // to abcd-1234, and a path outside /storage, such as /sdcard/a.jpg, maps to internal.
        val matcher = volumeNamePattern.matcher(data)
        return if (matcher.find()) {
            val matched = matcher.group(1)
            if (matched == "emulated") {
                StorageVolumeUtils.getPrimaryVolumeName()
            } else {
                normalizeFsUuid(matched)
            }
        } else {
            "internal"
        }
    }

    /**
     * Walks depth-first, adding each parent before its children, and returns the same set it was
     * given. A directory whose listFiles returns null adds only its own path.
     */
    private fun collectPaths(
        paths: LinkedHashSet<String>,
        file: File
    ): LinkedHashSet<String> {
        paths.add(file.absolutePath)
        if (file.isDirectory) {
            val children = file.listFiles()
            if (children != null) {
                for (child in children) {
                    collectPaths(paths, child)
                }
            }
        }
        return paths
    }

    /**
     * Changes and returns the same set. Each existing directory is registered through insertFolder
     * and removed, and each media_rw path is removed, so only non-directory paths reach the
     * scanner. A path deleted just before this call is not a directory any more, so it stays in
     * the set. Removal goes through the iterator because removing from the set directly inside the
     * loop would throw ConcurrentModificationException.
     */
    private fun filterPaths(
        context: Context,
        paths: LinkedHashSet<String>
    ): LinkedHashSet<String> {
        if (paths.isEmpty()) {
            AppLogger.warnAgain("DeleteTaskCallable", "filterAndScanFolder :: paths is empty!!!")
            return paths
        }

        val iterator = paths.iterator()
        while (iterator.hasNext()) {
            val path = iterator.next()
            val file = File(path)
            if (file.isDirectory) {
                insertFolder(context, file)
                iterator.remove()
            } else if (isMediaRwPath(path)) {
                iterator.remove()
            }
        }
        return paths
    }

    private fun isMediaRwFile(file: File?): Boolean {
        return file != null && isMediaRwPath(file.absolutePath)
    }

    /**
     * This is a plain substring test, so media_rw anywhere in the path counts. A null or empty
     * path never counts.
     */
    private fun isMediaRwPath(path: String?): Boolean {
        return !TextUtils.isEmpty(path) && path!!.contains("media_rw")
    }

    /**
     * Locale.ROOT keeps the result the same whatever the device locale is. A null input returns
     * null.
     */
    private fun normalizeFsUuid(fsUuid: String?): String? {
        return fsUuid?.lowercase(Locale.ROOT)
    }

    /**
     * This is the completion callback given to MediaScannerConnection.scanFile. Scan results are
     * not used.
     */
    private fun onScanComplete(path: String?, uri: Uri?) {
    }

    /**
     * Returns true if MediaStore removed at least one row whose _data equals the path, or if
     * File.delete succeeded. A zero row count is turned into an exception so that it reaches the
     * same File API fallback as any resolver error. Only the fallback starts a rescan.
     */
    fun deleteFile(context: Context, file: String): Boolean {
        try {
            val volume = getVolumeName(file)
            val mediaUri = MediaStore.Files.getContentUri(volume)
            val num = context.contentResolver.delete(mediaUri, "_data=?", arrayOf(file))
            if (num > 0) {
                return true
            } else {
                throw Exception("can not delete from MediaStore")
            }
        } catch (e: Exception) {
            AppLogger.error("DeleteTaskCallable", "deleteFile " + file + "  " + e)
            // File.delete removes only files and empty directories. A non-empty directory that
            // MediaStore did not remove therefore makes this method return false.
            val deleteFile = File(file).delete()
            if (deleteFile) {
                // The path no longer exists, so collectPaths returns only this path and
                // filterPaths keeps it. It is then scanned on its own.
                scanPath(context, file)
                AppLogger.warnAgain(
                    "DeleteTaskCallable",
                    "deleteFile with File Api File#delete success$file"
                )
                return true
            }
        }
        return false
    }

    /**
     * Returns without scanning when the root is a media_rw file. Otherwise it scans the root and,
     * for a directory, everything beneath it.
     */
    fun scanRecursively(
        context: Context,
        file: File
    ) {
        if (isMediaRwFile(file)) {
            return
        }
        val pathSet = collectPaths(LinkedHashSet(), file)
        scanFiles(context, pathSet)
    }


    fun scanPath(
        context: Context,
        path: String
    ) {
        if (isMediaRwPath(path)) {
            return
        }
        scanRecursively(context, File(path))
    }


    /**
     * The empty check runs before filterPaths. A set that holds only directories passes the check,
     * filterPaths empties it, and scanFile then receives an empty array.
     */
    fun scanFiles(
        context: Context,
        pathSet: LinkedHashSet<String>
    ) {
        AppLogger.info("DeleteTaskCallable", "scanFile :: paths size = " + pathSet.size)
        if (pathSet.isEmpty()) {
            AppLogger.warnAgain("DeleteTaskCallable", "scanFile :: paths is empty!!!")
            return
        }
        val curPaths = filterPaths(context, pathSet).toTypedArray()
        MediaScannerConnection.scanFile(
            context.applicationContext, curPaths, null
        ) { path, uri -> onScanComplete(path, uri) }
    }

    /**
     * Updates or inserts the MediaStore Files row for a directory. If a row with the same _data
     * exists, it is updated and its content Uri is returned; otherwise a new row is inserted and
     * the Uri from insert is returned. Returns null for null or non-directory input, and also when
     * the query or insert throws, because the exception is only logged.
     */
    @SuppressLint("Range")
    fun insertFolder(context: Context, folder: File?): Uri? {
        AppLogger.debug("DeleteTaskCallable", "scanFolder folder = " + folder)
        if (folder == null || !folder.isDirectory) {
            return null
        }

        var cursor: Cursor? = null
        var uri: Uri? = null
        try {
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DATA, folder.absolutePath)
            values.put(MediaStore.MediaColumns.TITLE, folder.name)
            values.put(MediaStore.MediaColumns.SIZE, folder.length())
            // MediaStore date columns hold seconds, so the millisecond value from lastModified is
            // divided by 1000; 1234567 ms becomes 1234.
            values.put(MediaStore.MediaColumns.DATE_ADDED, folder.lastModified() / 1000)
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, folder.lastModified() / 1000)
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, folder.name)
            // MTP 关联格式（目录）
            values.put("format", 12289)
            val volume = getVolumeName(folder.absolutePath)
            val mediaUri = MediaStore.Files.getContentUri(volume)
            // The path is placed inside a quoted SQL literal, so escapeQuote first doubles any
            // single quote: /x/it's becomes _data = '/x/it''s'.
            val selection =
                MediaStore.MediaColumns.DATA + " = '" + escapeQuote(folder.absolutePath) + "'"
            val resolver = context.contentResolver
            cursor = resolver.query(
                mediaUri,
                arrayOf(MediaStore.MediaColumns._ID),
                selection,
                null,
                null
            )
            if (cursor != null && cursor.moveToFirst()) {
                uri = ContentUris.withAppendedId(
                    mediaUri, cursor.getLong(
                        cursor.getColumnIndex(
                            MediaStore.MediaColumns._ID
                        )
                    )
                )
                resolver.update(uri, values, null, null)
            } else {
                uri = context.contentResolver.insert(mediaUri, values)
            }
        } catch (e: Exception) {
            AppLogger.error("DeleteTaskCallable", "scanFolder $e")
        } finally {
            // The cursor is closed on every exit, including after a caught exception.
            if (cursor != null) {
                cursor.close()
            }
        }
        return uri
    }

    /**
     * Doubling a single quote is how SQL writes a quote inside a quoted literal. Returns null when
     * ThumbUtils.isBlank reports the input as blank.
     */
    fun escapeQuote(keyWord: String): String? {
        if (ThumbUtils.isBlank(keyWord)) {
            return null
        }
        var result = keyWord
        if (result.contains("'")) {
            result = result.replace("'", "''")
        }
        return result
    }


    /**
     * Apart from the return when there is no registration id, every exit sends a removeFileRet
     * reply to did. In that reply, fileIdSuccess and fileIdFailed hold JSON arrays written as
     * strings.
     */
    override fun run() {
        val startTime = System.currentTimeMillis()
        LogUtil.d(
            "DeleteTaskCallable", "start deleting fileIdList:$fileIdList, from:$did, opDevice:$opDevice",
            true
        )
        val localDeviceInfo = RemoteShareManager.getInstance(context).localDeviceInfo
        val localDeregId = localDeviceInfo?.deRegId
        // Without a local registration id the reply's sender cannot be filled in, so the request
        // ends without any reply.
        if (localDeregId.isNullOrEmpty()) {
            return
        }


        if (fileIdList.isEmpty()) {
            // 文件列表为空，直接回复失败结果
            val linkSid = UUID.randomUUID().toString()
            val payload = JSONObject()
            payload.put("taskId", remoteTaskId)
            // fileIdList is empty here, so this field is the string of an empty JSON array.
            payload.put("fileIdFailed", JSONArray(fileIdList).toString())
            val content = DalsaDex.RequestContent("superFile", "removeFileRet", payload)
            val sender = DalsaDex.Sender(localDeregId, "")
            val linkPkg = DalsaDex(linkSid, 2.toByte(), content, sender)
            // In this branch the task and the package are registered under the incoming sid, not
            // under the new linkSid.
            SCDalsaDexAdapter.getInstance().addSentSidTask(
                sid, Task2().apply { setRemoteTaskId(remoteTaskId) }
            )
            SCDalsaDexAdapter.getInstance().addSentSidPackage(sid, linkPkg)
            RemoteShareManager.getInstance(context).sendDataPackage(did, linkPkg)
            LogUtil.w(
                "DeleteTaskCallable", "sc deleteTask fileIndices is null or empty." +
                        "fileIdList:" + fileIdList + ", sendMsg linkPkg:" + linkPkg.toJson()
            )
            return
        }


        // Paths that are missing before deletion are recorded here. They still go through the loop
        // below, and they are added to fileIdFailed whatever the loop does with them.
        val notFoundFileIds = ArrayList<String>()
        for (fileId in fileIdList) {
            val fileIndex = File(fileId)
            if (!fileIndex.exists()) {
                notFoundFileIds.add(fileId)
            }
        }
        LogUtil.w(
            "DeleteTaskCallable", "sc deleteTask not found fileIndices." +
                    "fileIdList:" + notFoundFileIds + ", remoteTaskId:" + remoteTaskId
        )


        val successfulFileIds = ArrayList<String>()
        val failedFileIds = ArrayList<String>()
        try {
            val totalCount = fileIdList.size
            var progress = 0

            val start = System.currentTimeMillis()
            for (fileId in fileIdList) {
                val targetFile = File(fileId)
                var result = false
                // Paths under Android data go through AndroidDataAccess, not through MediaStore or
                // the File API.
                if (AndroidDataAccess.isAndroidDataPath(fileId)) {
                    result = AndroidDataAccess.deleteFile(context, fileId)
                    LogUtil.d(
                        "DeleteTaskCallable",
                        "sc execute delete androiddata file:" + fileId + " result=" + result,
                        true
                    )
                } else {
                    result = deleteFile(context, fileId)
                }

                if (result) {
                    successfulFileIds.add(fileId)
                    // progress counts successes only, so the completion log appears only when
                    // every path was deleted. For example, 3 paths with one failure stop at 2/3.
                    progress++
                    LogUtil.d(
                        "DeleteTaskCallable",
                        "sc execute delete:" + fileId + " success progress " + progress + "/" + totalCount,
                        true
                    )
                    if (progress == totalCount) {
                        LogUtil.i(
                            "DeleteTaskCallable", "sc delete files " +
                                    "of remoteTaskId" + remoteTaskId + " :: cost " + (System.currentTimeMillis() - start) / 1000f + "s",
                            true
                        )
                    }
                    // Each successful delete sends a media scan broadcast for its path, using
                    // ContextUtil's context rather than the task's context.
                    ContextUtil.getContext().sendBroadcast(
                        Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(targetFile)
                        )
                    )
                } else {
                    failedFileIds.add(fileId)
                    LogUtil.w("DeleteTaskCallable", "sc delete " + targetFile + " failed")
                }
            }

            val replyLinkSid = UUID.randomUUID().toString()
            val payload = JSONObject()
            payload.put("taskId", remoteTaskId)
            payload.put("fileIdSuccess", JSONArray(successfulFileIds).toString())
            // Loop failures come first, then the paths found missing earlier. For example, a
            // failed b and a missing c give the string ["b","c"].
            val allFailedIds = ArrayList<String>()
            if (failedFileIds.size > 0) {
                allFailedIds.addAll(failedFileIds)
            }
            allFailedIds.addAll(notFoundFileIds)
            payload.put("fileIdFailed", JSONArray(allFailedIds).toString())
            val content = DalsaDex.RequestContent("superFile", "removeFileRet", payload)
            val sender = DalsaDex.Sender(localDeregId, "")
            val dataPkg = DalsaDex(replyLinkSid, 2.toByte(), content, sender)
            // The task and package are recorded under replyLinkSid, the same sid the outgoing
            // package carries.
            SCDalsaDexAdapter.getInstance().addSentSidTask(
                replyLinkSid, Task2().apply { setRemoteTaskId(remoteTaskId) }
            )
            SCDalsaDexAdapter.getInstance().addSentSidPackage(replyLinkSid, dataPkg)
            RemoteShareManager.getInstance(context).sendDataPackage(did, dataPkg)
            LogUtil.d("DeleteTaskCallable", "sendMsg dataPkg:" + dataPkg.toJson(),true)
        } catch (e: Exception) {
            // Reached when deletion or reply building throws. The reply lists the successes and
            // failures gathered so far and puts the exception message in result.
            val replyLinkSid = UUID.randomUUID().toString()
            val payload = JSONObject()
            payload.put("taskId", remoteTaskId)
            payload.put("fileIdSuccess", JSONArray(successfulFileIds).toString())
            val allFailedIds = ArrayList<String>()
            if (failedFileIds.size > 0) {
                allFailedIds.addAll(failedFileIds)
            }
            allFailedIds.addAll(notFoundFileIds)
            payload.put("fileIdFailed", JSONArray(allFailedIds).toString())
            payload.put("result", e.message)
            val content = DalsaDex.RequestContent("superFile", "removeFileRet", payload)
            val sender = DalsaDex.Sender(localDeregId, "")
            val dataPkg = DalsaDex(replyLinkSid, 2.toByte(), content, sender)
            SCDalsaDexAdapter.getInstance().addSentSidTask(
                replyLinkSid, Task2().apply { setRemoteTaskId(remoteTaskId) }
            )
            SCDalsaDexAdapter.getInstance().addSentSidPackage(replyLinkSid, dataPkg)
            RemoteShareManager.getInstance(context).sendDataPackage(did, dataPkg)
            LogUtil.d("DeleteTaskCallable", "sc Exception happened " + e.message + ". sendMsg dataPkg:" + dataPkg.toJson(),true)
        } finally {
            LogUtil.i(
                "DeleteTaskCallable", "sc delete files " +
                        "and sync fileIndices of remoteTaskId" + remoteTaskId + " :: cost " + (System.currentTimeMillis() - startTime) / 1000f + "s",
                true
            )
            // Runs whether the try finished or threw. The two earlier returns are outside the try,
            // so they never reach this removal.
            SCDalsaDexAdapter.getInstance().removeReceivedTaskPackage(sid)
        }
    }


}
