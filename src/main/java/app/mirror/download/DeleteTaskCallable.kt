/*
 * Carries out a delete request from another device for a list of file index ids, and reports back
 * which ids were deleted and which were not. run() loads the matching FileIndex rows and deletes
 * each file. Files under Android/data go through AndroidDataAccess; others go through a MediaStore
 * row delete, with a plain File delete and rescan as the fallback. Deleted rows are marked as
 * pending deletion, saved, and pushed to the server by syncDeleteToServer. A removeFileRet message
 * listing success and failed ids is then sent to deviceId. The scan helpers (scanPath,
 * scanFileTree, scanFiles, scanFolder) keep MediaStore in line with the disk after a fallback
 * delete.
 */
package app.mirror.download

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.media.MediaScannerConnection
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import app.taskdb.model.FileIndex
import app.taskdb.model.Task2
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.mirror.utils.ThumbUtils
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.StorageVolumeUtils
import com.syteza.net.OkHttpFacade
import dalsadex.DalsaDex
import dalsadex.DalsaDexAdapter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.util.Locale
import java.util.UUID
import java.util.regex.Pattern

/**
 * One instance handles one request: fileIdList holds the requested index ids, remoteTaskId is
 * echoed back as taskId, deviceId is where the reply goes, and sid is the key under which the
 * incoming message is removed from DalsaDexAdapter when run finishes.
 */
class DeleteTaskCallable(
        private var context: Context,
        private var sid: String,
        private val fileIdList:ArrayList<Int>, private val remoteTaskId: String, private val deviceId: String, private val opDevice: String?) :
        Runnable {

  /**
   * Picks the MediaStore volume from the first segment after /storage/.
   * "/storage/emulated/0/a.jpg" maps to the primary volume name, "/storage/ABCD-1234/a.jpg" maps
   * to "abcd-1234", and a path that does not start with /storage/ maps to the literal "internal".
   */
  private fun getVolumeName(data: String): String? {
    var find = volumeNamePattern.matcher(data)
   return  if(find.find()){
      var groupVolume = find.group(1)
     if("emulated" == groupVolume){
       StorageVolumeUtils.getPrimaryVolumeName()
     }else{
       // Any segment other than emulated is treated as a filesystem UUID and lowercased to form
       // the volume name.
       normalizeFsUuid(groupVolume)
     }
    }else{
      """internal"""
    }
  }

  /**
   * 递归收集所有文件路径
   * @param paths 路径集合
   * @param folder 目录
   * @return LinkedHashSet<String> 返回路径集合
   */
  private fun collectPaths(paths: LinkedHashSet<String>, folder: File): LinkedHashSet<String> {
    // The folder is added before its children, so in the set's insertion order every parent comes
    // before its contents; paths that no longer exist are still added, as a single entry.
    paths.add(folder.absolutePath)
    if (!folder.isDirectory) {
      return paths
    }
    // listFiles returns null when the directory cannot be read, and in that case only the folder
    // itself is collected.
    folder.listFiles()?.let { list ->
      for (file in list) {
          collectPaths(paths, file)
      }
    }
    return paths
  }
  /**
   * Changes the given set in place and returns that same set. Each directory is registered through
   * scanFolder and then dropped, and each file path containing media_rw is dropped. Only the
   * remaining files are passed on to the media scanner.
   */
  private fun filterPaths(context: Context, paths: LinkedHashSet<String>): LinkedHashSet<String> {
    if (paths.isEmpty()) {
      AppLogger.warnAgain(TAG, "filterAndScanFolder :: paths is empty!!!")
      return paths
    }
    val iterator = paths.iterator()
    while (iterator.hasNext()) {
      val path = iterator.next()
      val file = File(path)
      if (file.isDirectory) {
        scanFolder(context, file)
        iterator.remove()
      } else {
        // 跳过 media_rw 路径
        if (isMediaRwPath(path)) {
          iterator.remove()
        }
      }
    }
    return paths
  }
  /**
   * 是否为 media_rw 路径
   *
   * @param file 文件或文件夹
   * @return true 或 false
   */
  private fun isMediaRwFile(file: File?): Boolean {
    // A null file counts as not media_rw.
    return null != file && isMediaRwPath(file.absolutePath)
  }
  /**
   * 是否为 media_rw 路径
   *
   * @param path 路径
   * @return true 或 false
   */
  private fun isMediaRwPath(path: String?): Boolean {
    // Matches media_rw anywhere in the path, not only as a whole path segment.
    return !TextUtils.isEmpty(path) && (path?.contains("media_rw") ?: false)
  }
  /**
   * Locale.ROOT keeps the lowercasing the same whatever the device locale is.
   */
  private fun normalizeFsUuid(fsUuid: String?): String? {
    return fsUuid?.lowercase(Locale.ROOT)
  }

  /**
   * Returns true when the server accepts the delete or when none of the rows are still in the
   * local DB. It returns false on a server-side failure. A response that is not valid JSON throws
   * JSONException to the caller, where run's catch reports the task.
   */
  @Throws(JSONException::class)
  private fun syncDeleteToServer(fileIndices: List<FileIndex>): Boolean {
    val deleteIds = JSONArray()
    val delLocalIndices = arrayListOf<Int>()
    fileIndices.forEach {
      deleteIds.put(it.id)
      delLocalIndices.add(it.id.toInt())
    }
    //skip when the fileIndices are no longer in the local DB
    val uploadedIndices = FileIndexDBManager.getInstance(
        ContextUtil.getContext()
    ).getFileIndicesByIds(delLocalIndices)
    if (uploadedIndices == null || uploadedIndices.isEmpty()) {
      LogUtil.d(TAG, "$uploadedIndices already synced",true)
      return true
    }

    //1.请求接口
    OkHttpFacade.post<String>("https://api.example/superfileapi/v1/immediate/delete").upJson(deleteIds).executeWithStrResponse()
      .let {
        val root = JSONObject(it)
        val result = root.optBoolean("result")

        LogUtil.d(TAG, "syncFileIndex size ${fileIndices.size} \nrequest $deleteIds \nresponse $it ${Thread.currentThread()}",true)

        if(result){
          LogUtil.i(TAG, "syncFileIndex success")

          //设置fileIndex同步过
          fileIndices.forEach {
            // sync is set on the in-memory objects first, so the rows written below are stored as
            // synced.
            it.sync = 1
          }

          // Rows with fileStatus 0 (run sets this on every row it passes in) are removed from the
          // remote file records by path and then deleted from the file index table.
          var deletingIndices = fileIndices.filter { it.fileStatus == 0 }
          if(!deletingIndices.isEmpty()){
            var deletingPaths = arrayListOf<String>()
            deletingIndices.forEach {
              deletingPaths.add(it.filePath)
            }
            FileIndexDBManager.getInstance(context).deleteRemoteFiles(deletingPaths)
            //delete local fileIndices in DB
            FileIndexDBManager.getInstance(context).fileIndexDao.delete(deletingIndices)
            LogUtil.i(TAG, "syncFileIndex delete local fileindices in DB, deleted size: ${deletingIndices.size} data: $deletingIndices")
          }

          // Rows with status 1 or 2 are kept and only updated, which stores the sync flag set
          // above.
          val deletedIndices = fileIndices.filter { it.fileStatus == 1 || it.fileStatus == 2  }

          if(!deletedIndices.isEmpty()){
            //update local fileIndices in DB
            FileIndexDBManager.getInstance(context).fileIndexDao.update(deletedIndices)
            LogUtil.i(TAG, "syncFileIndex update local fileindices in DB, updated size: ${deletedIndices.size} data: $deletedIndices")
          }

          return true;
        }else{
          AppLogger.error(TAG, "syncFileIndex failed from server $root")

          // Server error codes decide the cleanup. device_bind_error only notifies a null verify
          // status. device_reg_id_error clears the current user's index data and notifies the
          // result of a fresh identity check. need_re_upload clears the data without notifying.
          // Any other code just falls through to the generic failure log.
          when(root.optString("errcode","")){
            "device_bind_error"->{
              RemoteModel.notifyVerifyStatus(null);
              AppLogger.error(TAG, "syncFileIndex failed:device_bind_error. cleanCurrentUserData and checkIdentify")
              return false
            }
            "device_reg_id_error"->{
              //清除本地文件索引信息
              FileIndexDBManager
                .getInstance(
                  context
                ).cleanCurrentUserData()
              RemoteModel.notifyVerifyStatus(RemoteModel.checkIdentify());
              AppLogger.error(TAG, "syncFileIndex failed:device_reg_id_error. cleanCurrentUserData and checkIdentify")
              return false
            }
            "need_re_upload"->{
              //清除本地文件索引信息
              FileIndexDBManager
                .getInstance(
                  context
                ).cleanCurrentUserData()
              AppLogger.error(TAG, "syncFileIndex failed:need_re_upload. cleanCurrentUserData")
              return false
            }
            else -> {}
          }

          AppLogger.error(TAG, "syncFileIndex failed. errorCode:" + root.optString("errcode",""))
          return false
        }
      }
  }

  /**
   * The MediaStore row whose _data equals the path is deleted first. If that matches no rows or
   * throws, the File API delete is tried. When that succeeds, the path is rescanned so that
   * MediaStore drops its stale entry. The return value is true if either step succeeded.
   */
  fun deleteFile(context: Context, path: String):Boolean {
    try {
      val uri = MediaStore.Files.getContentUri(getVolumeName(path))
      val cr = context.contentResolver
      if (cr.delete(uri, "_data=?", arrayOf(path)) <= 0) throw Exception("can not delete from MediaStore")
      return true
    } catch (e: Exception) {
      AppLogger.error(TAG,"deleteFile $path  $e")
    }
    val delFlag = File(path).delete()
    if(delFlag){
      scanPath(context, path)
      AppLogger.warnAgain(TAG,"deleteFile with File Api File#delete success" + path)
    }
    return delFlag
  }

  /**
   * 扫描文件或文件夹
   *
   * @param context Context
   * @param file    文件或文件夹
   */
  fun scanFileTree(context: Context, file: File) {
    // Builds the list of the file plus, for a directory, everything under it, and hands it to
    // scanFiles. A media_rw root stops the scan before any collection.
    if (isMediaRwFile(file)) {
      return
    }
    val list: List<String> = ArrayList()
    val paths = LinkedHashSet<String>(list)
    collectPaths(paths,file)
    scanFiles(context, paths)
  }
  /**
   * 扫描路径对应的文件或文件夹
   *
   * @param context Context
   * @param path    路径
   */
  fun scanPath(context: Context, path: String) {
    if (isMediaRwPath(path)) {
      return
    }
    // After a delete the path no longer exists, so collectPaths yields just this one path, and the
    // scan lets MediaStore see that it is gone.
    val externalFileTree: File = File(path)
    scanFileTree(context, externalFileTree)
  }
  /**
   * 扫描文件列表
   *
   * @param context Context
   * @param paths   路径列表
   */
  fun scanFiles(context: Context, paths:LinkedHashSet<String>) {
    AppLogger.info(TAG,"scanFile :: paths size = " + paths.size)
    if (paths.isEmpty()) {
      AppLogger.warnAgain(TAG,"scanFile :: paths is empty!!!")
      return
    }
    // realPaths is the same set object as paths after filtering; directories have already been
    // written to MediaStore at this point.
    val realPaths = filterPaths(context, paths)
    val arrayPaths: Array<String?> = arrayOfNulls(realPaths.size)
    realPaths.toArray(arrayPaths)

    // The scan runs asynchronously with no MIME types given, and the per-file completion callback
    // does nothing, so this method returns before the scan finishes.
    MediaScannerConnection.scanFile(
        context.applicationContext,
      arrayPaths,null ,
      { path, uri -> onScanCompleted(path, uri) })
  }

  /**
   * 扫描文件夹
   *
   * @param context Context
   * @param folder  文件夹
   * @return Uri
   */
  @SuppressLint("Range")
  fun scanFolder(context: Context, folder: File?): Uri? {
    AppLogger.debug(TAG,"scanFolder folder = $folder")
    if (null != folder && folder.isDirectory) {
      var cursor: Cursor? = null
      var uri: Uri? = null
      try {
        val values = ContentValues()
        values.put(MediaStore.Files.FileColumns.DATA, folder.getAbsolutePath())
        values.put(MediaStore.Files.FileColumns.TITLE, folder.getName())
        values.put(MediaStore.Files.FileColumns.SIZE, folder.length())
        // lastModified is in milliseconds and MediaStore date columns are in seconds, so 5500 ms
        // is stored as 5.
        values.put(MediaStore.Files.FileColumns.DATE_ADDED, folder.lastModified() / 1000)
        values.put(MediaStore.Files.FileColumns.DATE_MODIFIED, folder.lastModified() / 1000)
        values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, folder.getName())
        values.put(MediaStore.Files.FileColumns.FORMAT, 12289)
        val path = folder.absolutePath

        val uriExternal: Uri = MediaStore.Files.getContentUri(getVolumeName(path))
        // The path is inlined into the SQL selection, so single quotes in it must be doubled or a
        // name containing one would break the query.
        val where: String = MediaStore.Files.FileColumns.DATA + " = '" + escapeQuotes(folder.absolutePath) + "'"
        val cr: ContentResolver = context.contentResolver
        cursor = cr.query(uriExternal, arrayOf(MediaStore.Files.FileColumns._ID), where, null, null)
        //如果还未加入则加入否则更新这个path
        if(cursor!=null && cursor.moveToFirst()){
          uri = ContentUris.withAppendedId(uriExternal, cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)) )
          cr.update(uri, values, null, null)
        }else{
          uri = context.contentResolver.insert(uriExternal, values)
        }
      } catch (e: Exception) {
        AppLogger.error(TAG,"scanFolder $e")
      }finally {
        cursor?.close()
      }
      return uri
    }
    return null
  }
  /**
   * 转意关键字（在 ' 的前面插入 ', 如：Isn't --> Isn''t ）
   *
   * @param keyWord 关键字
   * @return 转意后的关键字
   */
  fun escapeQuotes(keyWord: String): String? {
    // Blank input yields null, not an empty string.
    if (ThumbUtils.isBlank(keyWord)) {
      return null
    }
    if (keyWord.contains("'")) {
      return keyWord.replace("'", "''")
    }
    return keyWord
  }
  /**
   * Entry point, meant to run off the main thread because it does file I/O and a blocking HTTP
   * call. The finally block runs only when at least one requested id was found, and it removes the
   * received message keyed by sid. The not-found branch below does not do that removal.
   */
  override fun run() {
    val delStartTime = System.currentTimeMillis()
    LogUtil.d(TAG, "start deleting fileIdList:$fileIdList, from:$deviceId, opDevice:$opDevice",true)
    val fileIndices = FileIndexDBManager
      .getInstance(
        ContextUtil.getContext()
      )
      .getFileIndicesByIds(fileIdList)

    // If none of the ids exist locally, the else branch reports every requested id as failed and
    // deletes nothing.
    if (!fileIndices.isNullOrEmpty()) {
      //ids of the fileIndices found in local DB
      val queryIds = arrayListOf<String>()
      fileIndices.forEach {
        queryIds.add(it.id.toString())
      }

      // Requested ids missing from the DB are reported as failed. For a request of 1,2,3 where
      // only rows 1 and 3 exist, this list is ["2"].
      val delFileIdFailedList : ArrayList<String>? = if(fileIndices.size < fileIdList.size){
        val tmpNotExitsNotifyIds = arrayListOf<String>()
        fileIdList.forEach {
          if(!queryIds.contains(it.toString())){
            tmpNotExitsNotifyIds.add(it.toString())
          }
        }
        LogUtil.w(TAG, "deleteTask not found fileIndices.fileIdList:$tmpNotExitsNotifyIds, remoteTaskId:$remoteTaskId")
        tmpNotExitsNotifyIds
      }else{
        null
      }

      //delete files in local phone
      val deletePaths = arrayListOf<String>()
      val successIndices = arrayListOf<FileIndex>()
      val failedIndices = arrayListOf<FileIndex>()
      try {
        var delSuccessCount = 0
        val size = fileIndices.size
        val startTime = System.currentTimeMillis()

        fileIndices.forEach {
          val rawFile = File(it.filePath)

          var result: Boolean;
          // Paths under Android/data bypass MediaStore and are deleted through AndroidDataAccess.
          if(AndroidDataAccess.isAndroidDataPath(it.filePath)){
            result = AndroidDataAccess.deleteFile(context, it.filePath)
            LogUtil.d(TAG, "execute delete androiddata file:" + it.filePath + " result=" + result,true)
          }else{
            result = deleteFile(context, it.filePath)
          }

          if (result) {
            deletePaths.add(it.filePath)
            successIndices.add(it)

            // The cost line is logged only when every file succeeded, because failures never
            // advance delSuccessCount.
            val newIndex = ++delSuccessCount
            LogUtil.d(TAG, "execute delete:${it.filePath} success progress $newIndex/$size",true)
            if (newIndex == size) {
              val endTime = System.currentTimeMillis()
              LogUtil.i(TAG, "delete files of remoteTaskId$remoteTaskId :: cost ${(endTime - startTime) / 1000f}s", true)
            }

            // Each removed file is also announced with a media scanner broadcast so that other
            // apps' media views drop it.
            ContextUtil.getContext().sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(rawFile)))
          }else{
            failedIndices.add(it)

            LogUtil.w(TAG, "delete ${rawFile} failed")
          }
        }

        //delete remote and local fileIndices
        if(successIndices.size>0){
          // The pending-deletion state is saved before contacting the server, so if the sync fails
          // or throws, the local rows still show unsynced deletes.
          successIndices.forEach{
            it.sync = 0 //set not sync
            it.fileStatus = 0 //mark as deleting
          }

          FileIndexDBManager
            .getInstance(
              this.context
            ).fileIndexDao.update(successIndices)

          LogUtil.d(TAG, "fileIndices marked deleting have updated to local DB $fileIndices",true)

          //sync delete index to remote server
          val syncRemoteSuccess =  syncDeleteToServer(successIndices)
          if(syncRemoteSuccess){
            LogUtil.d(TAG, "files and fileIndices${successIndices} delete succeed",true)
          }else{
            LogUtil.d(TAG, "files delete succeed but fileIndices${successIndices} delete failed",true)
          }
        }

        //notify source device of the delete result
        val linkId = UUID.randomUUID().toString()
        val deleteRetData = JSONObject()
        deleteRetData.put("taskId", remoteTaskId)

        val fileIdSuccessList = arrayListOf<String>();
        if(successIndices!=null && successIndices.size>0){
          successIndices.forEach {
            fileIdSuccessList.add(it.id.toString());
          }
        }
        // Both id lists are sent as JSON array strings inside the object, not as nested arrays.
        deleteRetData.put("fileIdSuccess", JSONArray(fileIdSuccessList).toString())

        val fileIdFailedList = arrayListOf<String>();
        if(failedIndices!=null && failedIndices.size>0){
          failedIndices.forEach {
            fileIdFailedList.add(it.id.toString());
          }
        }

        // Ids missing from the DB are added after the ids whose delete failed.
        if(delFileIdFailedList!=null){
          fileIdFailedList.addAll(delFileIdFailedList);
        }

        deleteRetData.put("fileIdFailed", JSONArray(fileIdFailedList).toString())

        val bizContent = DalsaDex.BizContent("superFile", "removeFileRet", deleteRetData)
        val linkTarget = DalsaDex.Endpoint(deviceId, "")
        val dalsaDex = DalsaDex(linkId, 2, bizContent, to = linkTarget)
        DalsaDexAdapter.getInstance().addSentTask(linkId, Task2().also { it.setRemoteTaskId(remoteTaskId) })
        DalsaDexAdapter.getInstance().addSentDalsaDex(linkId, dalsaDex)
        DalsaDexAdapter.getInstance().sendDalsaDex(dalsaDex)
        LogUtil.d(TAG, "sendMsg linkPkg:${dalsaDex.toJson()}",true)
      }catch (e: Exception) {
        // Same reply as in the try block, plus a "result" field with the exception message. Only
        // files processed before the exception appear in the lists, so files never attempted are
        // in neither list.
        val linkId = UUID.randomUUID().toString()
        val deleteRetData = JSONObject()
        deleteRetData.put("taskId", remoteTaskId)

        val fileIdSuccessList = arrayListOf<String>();
        if(successIndices!=null && successIndices.size>0){
          successIndices.forEach {
            fileIdSuccessList.add(it.id.toString());
          }
        }
        deleteRetData.put("fileIdSuccess", JSONArray(fileIdSuccessList).toString())
        val fileIdFailedList = arrayListOf<String>();
        if(failedIndices!=null && failedIndices.size>0){
          failedIndices.forEach {
            fileIdFailedList.add(it.id.toString());
          }
        }

        if(delFileIdFailedList!=null){
          fileIdFailedList.addAll(delFileIdFailedList);
        }

        deleteRetData.put("fileIdFailed", JSONArray(fileIdFailedList).toString())

        deleteRetData.put("result", e.message)
        val bizContent = DalsaDex.BizContent("superFile", "removeFileRet", deleteRetData)
        val linkTarget = DalsaDex.Endpoint(deviceId, "")
        val dalsaDex = DalsaDex(linkId, 2, bizContent, to = linkTarget)
        DalsaDexAdapter.getInstance().addSentTask(linkId, Task2().also { task -> task.setRemoteTaskId(remoteTaskId) })
        DalsaDexAdapter.getInstance().addSentDalsaDex(linkId, dalsaDex)
        DalsaDexAdapter.getInstance().sendDalsaDex(dalsaDex)
        LogUtil.d(TAG, "Exception happened ${e.message}. sendMsg linkPkg:${dalsaDex.toJson()}",true)
      } finally {
        val delEndTime = System.currentTimeMillis()
        LogUtil.i(TAG, "delete files and sync fileIndices of remoteTaskId$remoteTaskId :: cost ${(delEndTime - delStartTime) / 1000f}s",true)
        DalsaDexAdapter.getInstance().removeReceivedDalsaDex(sid)
      }
    } else {
      val linkId = UUID.randomUUID().toString()
      val deleteRetData = JSONObject()
      deleteRetData.put("taskId", remoteTaskId)
      deleteRetData.put("fileIdFailed", JSONArray(fileIdList).toString())
      val bizContent = DalsaDex.BizContent("superFile", "removeFileRet", deleteRetData)
      val linkTarget = DalsaDex.Endpoint(deviceId, "")
      val dalsaDex = DalsaDex(linkId, 2, bizContent, to = linkTarget)
      // Unlike the other replies, the task and message are registered under sid rather than the
      // new linkId.
      DalsaDexAdapter.getInstance().addSentTask(sid, Task2().also { it.setRemoteTaskId(remoteTaskId) })
      DalsaDexAdapter.getInstance().addSentDalsaDex(sid, dalsaDex)
      DalsaDexAdapter.getInstance().sendDalsaDex(dalsaDex)
      LogUtil.w(TAG, "deleteTask fileIndices is null or empty.fileIdList:$fileIdList, sendMsg linkPkg:${dalsaDex.toJson()}")
    }
  }
  companion object {
    private const val TAG = "mirror DeleteTaskCallable"
    /**
     * Case-insensitive; group 1 is the first path segment after /storage/.
     */
    private val volumeNamePattern = Pattern.compile("(?i)^/storage/([^/]+)")

    /**
     * Callback for MediaScannerConnection; scan results are ignored.
     */
    private fun onScanCompleted(path: String?, uri: Uri?) {}
  }
}
