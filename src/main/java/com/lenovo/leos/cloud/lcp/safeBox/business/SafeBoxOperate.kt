/*
 * Moves files into and out of a per-user hidden vault on external storage, with one SecretFileInfo
 * database row for each stored file or folder. Encryption walks each source tree bottom-up. It
 * writes encoded copies with encoded names under encodePath, records a row for each entry, deletes
 * the originals and passes each new row to a callback. Decryption walks vault trees top-down and
 * decodes names and content into a target folder, reporting each entry as an OpInfo. Unless
 * keepSource is set, it also removes vault files, covers, rows and emptied folders. Preview reuses
 * decrypt with keepSource into an app-private temp folder, then caches the result path and any
 * thumbnail in the row.
 */
package com.lenovo.leos.cloud.lcp.safeBox.business

import android.os.Environment
import android.util.Log
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.safeBox.data.db.SafeBoxDbManager
import com.lenovo.leos.cloud.lcp.safeBox.data.entry.SecretFileInfo
import com.lenovo.leos.cloud.lcp.safeBox.utils.BitmapUtil
import com.lenovo.leos.cloud.lcp.safeBox.utils.SafeBoxFileUtil
import com.lenovo.leos.cloud.lcp.safeBox.utils.Base64Util
import com.syteza.filemanager.lcpsdklsf4_2_x.LsfWrapper
import com.syteza.filemanager.utils.AppLogger
import java.io.File

/**
 * Callers share one instance through getInstance; the class is open, so getDirOrFileSize can be
 * overridden.
 */
open class SafeBoxOperate : IOperate {
    companion object {
        private const val TAG = "SafeBoxOperate"
        /**
         * Set by getInstance when it finds no instance yet.
         */
        private var instance: SafeBoxOperate? = null
        /**
         * Every per-user vault folder sits below rootPath, which is a subfolder of rootDir.
         */
        var rootDir: String = Environment.getExternalStorageDirectory().absolutePath + "/.systemSpf"
        var rootPath: String =
            Environment.getExternalStorageDirectory().absolutePath + "/.systemSpf/.nomedia"
        /**
         * Computed once, when the companion initializes, from the value rootPath has at that
         * moment.
         */
        var dbPath: String = SafeBoxOperate.rootPath + "/database"
        /**
         * Lives in the app's internal files directory, so ContextUtil must already hold a context
         * the first time the companion is touched.
         */
        var previewPath: String = ContextUtil.getContext().filesDir.absolutePath + "/temp"


        /**
         * Returns the stored instance, creating one only when the field is still null.
         */
        fun getInstance(): SafeBoxOperate {
            if (instance == null) {
                synchronized(this) {
                    instance = SafeBoxOperate()
                }
            }
            return instance!!
        }
    }

    /**
     * Built as rootPath/<URL-safe Base64 of the current user id>/cover, so each account gets its
     * own folder and the result changes when the account does.
     */
    override val coverPath: String get() {
        var userId = LsfWrapper.getUserIdForSafeBox()
        return "${rootPath}/${Base64Util.encodeWithUrlEncoder(userId.toByteArray())}/cover"
    }

    override val encodePath: String get() {
        var userId = LsfWrapper.getUserIdForSafeBox()
        return "${rootPath}/${Base64Util.encodeWithUrlEncoder(userId.toByteArray())}/encode"
    }

    /**
     * Same layout as encodePath, but always uses the fixed id "0" instead of the current account's
     * id.
     */
    val accountErrorEncodePath: String get() {
        var userId = "0"
        return "${rootPath}/${Base64Util.encodeWithUrlEncoder(userId.toByteArray())}/encode"
    }

    val accountErrorCoverPath: String get() {
        var userId = "0"
        return "${rootPath}/${Base64Util.encodeWithUrlEncoder(userId.toByteArray())}/cover"
    }

    override val previewTempPath: String get() {
        return previewPath
    }

    /**
     * Per-entry report from decrypt: current is the output path, oldPath is the vault path and
     * byBytes is the success flag; decrypt always leaves the counters at zero.
     */
    data class OpInfo(val current:String?, val count:Int, val totalCount:Int,
                      val bytes:Long,
                      val totalBytes:Long,
                      val byBytes:Boolean,
                      val oldPath:String?=null)

    /**
     * Returns 0 on every path, including errors, so results are known only through update;
     * needDecryptFiles must be non-null, or the !! throws and the catch below returns 0.
     */
    fun decrypt(targetFile:String, needDecryptFiles:Collection<String>?,
                keepSource:Boolean=false, update:((OpInfo)->Unit)?=null):Int
    {
        try{
            var userId = LsfWrapper.getUserIdForSafeBox()
            val target = File(targetFile)
            // An existing regular file cannot act as a destination folder, so nothing is done.
            if(target.isFile){
                AppLogger.error(TAG, "decryt targetFile $targetFile is File")
                return 0
            }
            LogUtil.d(TAG, "decryt start")
            val startTime = System.currentTimeMillis()
            // 遍历所有需要解密的文件并打印文件路径
            needDecryptFiles!!.forEach { filePath ->
                File(filePath).walkTopDown().forEach { file->
                    Log.d(TAG, "file in File(it) is:" + file.absolutePath)
                    if (file.isFile) {
                        file.length()
                    }
                }
            }

            needDecryptFiles.forEach { it->
                Log.d(TAG, "file in needDecryptFiles is:"+it)
                val currentFile = File(it)
                // A folder is restored under its own name, while a single file lands directly in
                // the target: decrypting …/encode/Photos into /sdcard/Out builds
                // /sdcard/Out/Photos.
                val _targetDir = if(currentFile.isDirectory){
                    targetFile+ File.separator+currentFile.name
                }else{
                    targetFile
                }
                Log.d(TAG, "targetDir is: ${_targetDir}")
                Log.d(TAG, "currentFile is:" + currentFile.absolutePath)

                // Top-down order creates each destination folder in the directory branch before
                // its files are written.
                currentFile.walkTopDown().forEach {file->
                    Log.d(TAG, "file in currentFile.walkBottomup is:" + file.absolutePath)
                    if (file.isFile)
                    {
                        if(!file.exists()){
                            AppLogger.debug(TAG, "decryt skip not exist file $file")
                            return@forEach
                        }
                        val _path= SafeBoxFileUtil.getRelativePath(currentFile,file)
                        Log.d(TAG, "relativePath0 is:" + _path)
                        // Only the last path segment is decoded, mirroring encryptFile, which
                        // encodes only that segment; for "a/b/x" the result is "a/b/" +
                        // decodeName("x"). An empty relative path means the entry is the selected
                        // file itself, so its own name is decoded.
                        val relativePath = if (_path.isNotEmpty()) {
                            if (_path.contains("/")) {
                                val head = _path.substringBeforeLast("/") // 获取路径的前半部分
                                val tail = SafeBoxFileUtil.decodeName(_path.substringAfterLast("/")) // 获取路径的最后一部分并解码
                                "$head${File.separator}$tail"
                            } else {
                                SafeBoxFileUtil.decodeName(_path)
                            }
                        } else {
                            SafeBoxFileUtil.decodeName(file.name)
                        }
                        Log.d(TAG, "relativePath1 is:" + relativePath)
                        val destinationFile = File(_targetDir, relativePath)
                        AppLogger.debug(TAG, "source1 $file to dest $destinationFile")
                        // Handle creation of necessary parent directories
                        val parentFile = destinationFile.parentFile
                        // If the parent folder cannot be made, the entry is reported as failed
                        // with byBytes false and skipped.
                        if (parentFile != null && !parentFile.exists() && !parentFile.mkdirs()) {
                            AppLogger.debug(TAG, "decryt parent $parentFile can not create")
                            update?.invoke(OpInfo(destinationFile.path, 0,0,0,0,false, file.path))
                            return@forEach
                            // Skip this file and continue with the next
                        }

                        // Choose a destination file name to avoid overwriting
                        val _destinationFile = SafeBoxFileUtil.renameIfNeed(destinationFile)
                        try {
                            var db:SecretFileInfo?  = null
                            var secretSize: Long? =null
                            // The stored size comes from the row matched by vault path; with no
                            // row, null is passed to the decoder.
                            db = SafeBoxDbManager.getInstance().secretFileDao.getFileByPath(file.path)
                            secretSize = db?.fileSize
                            val base64UserID = Base64Util.encodeWithUrlEncoder(userId.toByteArray())
                            // Decodes with the current account's Base64 id, reversing
                            // encodeFileAddHeadAndTail.
                            val isSuccess = SafeBoxFileUtil.decodeFileRemoveHeadAndTail(file,secretSize,base64UserID,_destinationFile)
                            if (isSuccess) {
                                update?.invoke(
                                    OpInfo(_destinationFile.path,
                                    0,0, 0, 0,isSuccess, file.path))

                                // Source cleanup needs a row: a vault file without one stays in
                                // place even when keepSource is false.
                                if (db != null) {
                                    val coverPath = db?.sCoverPath
                                    if(!keepSource){
                                        if (coverPath!=null && File(coverPath).exists()) {
                                            File(coverPath).delete()
                                        }
                                        file.delete()
                                        SafeBoxDbManager.getInstance().secretFileDao.delete(db)
                                    }
                                }
                                AppLogger.error(TAG, "decryt ${file} to $_destinationFile sus")
                            }else{

                                update?.invoke(
                                    OpInfo(_destinationFile.path,
                                        0,0, 0, 0,isSuccess, file.path))

                                // Removes the partial output so a failed decode leaves no plain
                                // file behind.
                                _destinationFile.delete()

                                AppLogger.error(TAG, "decryt ${file} to $_destinationFile sus")
                            }

                        }catch (e:Throwable){

                        }

                    } else if (file.isDirectory){
                        // Folder names are not decoded, because encryptFile keeps folder names
                        // unencoded.
                        var _path= SafeBoxFileUtil.getRelativePath(currentFile,file)
                        Log.d(TAG, "relativePath2 is:" + _path)
                        val destinationFile = if(_path.isNotEmpty()){
                            File(_targetDir,_path)
                        }else{
                            File(_targetDir)
                        }

                        val parentFile = destinationFile.parentFile
                        if (parentFile != null && !parentFile.exists() && !parentFile.mkdirs()) {
                            AppLogger.debug(TAG, "decryt parent $parentFile can not create")
                            update?.invoke(OpInfo(destinationFile.path, 0,0,0,0,false, file.path))
                            return@forEach

                        }

                        AppLogger.debug(TAG, "source3 dirfile $file to dest $destinationFile")
                        // Create the directory if it doesn't exist
                        if (!destinationFile.exists()) {
                            destinationFile.mkdir()
                        }
                        // Because the walk is top-down, a folder still holds its children here, so
                        // it is usually not deleted now; the cleanup pass below handles it.
                        if(!keepSource){
                            val db = SafeBoxDbManager.getInstance().secretFileDao
                                .getFileByPath(file.path)
                            if(db!=null) {
                                SafeBoxDbManager.getInstance().secretFileDao.delete(db)
                            }
                            val list = file.list()
                            if(list==null|| list.isEmpty()){
                                file.delete()
                            }
                        }
                        // Folders are always reported as succeeded, with byBytes true.
                        update?.invoke(OpInfo(destinationFile.path, 0,0,0,0,true, file.path))
                    }
                    else{
                        AppLogger.debug(TAG, "decryt skip dir $file")
                    }
                }

            }


            // The cleanup pass deletes every empty folder that has no row. It walks top-down, so
            // each folder is checked before its empty subfolders are removed in the same pass.
            if(!keepSource){
                for (it  in needDecryptFiles) {
                    var _sourceFile = File(it)
                    if(_sourceFile!=null && _sourceFile.exists()){
                        Log.e(TAG, "decrypt: clear ${_sourceFile.absolutePath}")
                        _sourceFile.walkTopDown().forEach{
                            if (it.isDirectory) {
                                val _list = it.listFiles()
                                if(_list==null||_list.isEmpty()){
                                    val db = SafeBoxDbManager.getInstance().secretFileDao
                                        .getFileByPath(it.absolutePath)
                                    if(db==null)
                                        it.delete()
                                }
                            }
                        }
                    }
                }
            }

            Log.d(TAG,"decryt cost ${System.currentTimeMillis()-startTime}")
        }catch (e:Throwable){
            // Any throw ends the whole run; entries already processed keep their new state.
            LogUtil.w(TAG, "decryt SafeBoxOperate  $e")
            return 0
        }
        return 0
    }

    /**
     * Encrypts one file or folder tree into encodePath and calls callback once per file stored and
     * once per newly recorded folder.
     */
    private fun encryptFile(
        sourceFile: File,
        callback: (SecretFileInfo) -> Unit
    ) {
        val userId = LsfWrapper.getUserIdForSafeBox()
        //将encode路径展开并生成每个文件的saft对象，开始复制
        //修改数据库内容，保留旧的id路径，并使用搬运成功的新路径修改数据库
        //删除原文件
        val targetDir = encodePath+ if (sourceFile.isDirectory) { File.separator+sourceFile.name} else ""

        Log.d(TAG, "targetDir is: ${targetDir}")
        Log.d(TAG, "currentFile is:" + sourceFile.absolutePath)

        // Bottom-up order handles children before their folder, so the originals are already
        // deleted when the folder is reached and the empty-folder check below can remove it.
        sourceFile.walkBottomUp().forEach {file->
            Log.d(TAG, "file in currentFile.walkBottomup is:" + file.absolutePath)
            if (file.isFile)
            {
                if(!file.exists()){
                    AppLogger.debug(TAG, "paste skip not exist file $file")
                    return@forEach
                }
                var _path= SafeBoxFileUtil.getRelativePath(sourceFile,file)
                // Only the last segment is encoded, so folder names stay readable and decrypt can
                // reverse the name by decoding that segment alone.
                val relativePath = if (_path.isNotEmpty()) {
                    if (_path.contains("/")) {
                        val head = _path.substringBeforeLast("/") // 获取路径的前半部分
                        val tail = SafeBoxFileUtil.encodeName(_path.substringAfterLast("/")) // 获取路径的最后一部分
                        "$head${File.separator}$tail" // 使用文件系统的正确路径分隔符重构路径
                    } else {
                        SafeBoxFileUtil.encodeName(_path)
                    }
                }else{
                    SafeBoxFileUtil.encodeName(file.name)
                }
                Log.d(TAG, "relativePath1 is:" + relativePath)
                val destinationFile = File(targetDir, relativePath)
                AppLogger.debug(TAG, "source1 ${file} to dest $destinationFile")
                // Handle creation of necessary parent directories
                val parentFile = destinationFile.parentFile
                // Missing parents are created here, so a file can be stored before its folder
                // entry is handled later in the bottom-up walk.
                if (parentFile != null && !parentFile.exists() && !parentFile.mkdirs()) {
                    AppLogger.debug(TAG, "paste  parent $parentFile can not create")
                    return@forEach // Skip this file and continue with the next
                }

                // Choose a destination file name to avoid overwriting
                var _destinationFile = SafeBoxFileUtil.renameIfNeedEncode(destinationFile)
                // Drops any row left for the chosen vault path so the path is not recorded twice.
                val db = SafeBoxDbManager.getInstance().secretFileDao.getFileByPath(_destinationFile.path, null)
               if(db!=null){
                   SafeBoxDbManager.getInstance().secretFileDao.delete(db)
               }
                // The placeholder row is inserted before copying to obtain an id; it is updated on
                // success and deleted on failure.
                val destinationId = SafeBoxDbManager.getInstance().secretFileDao.insert(packSecretInfobefore(file))

                val base64UserID = Base64Util.encodeWithUrlEncoder(userId.toByteArray())
                val isSuccess =
                    SafeBoxFileUtil.encodeFileAddHeadAndTail(file, base64UserID, _destinationFile)
                if (isSuccess) {
                    //重写数据库内容，添加新的id，路径，数量，包涵新的目的文件路径
                    var packSecretInfo = packSecretInfobefore(file)
                    packSecretInfo.id = destinationId
                    packSecretInfo.sFilePath = _destinationFile.path
                    packSecretInfo.sFileCount =0
                    packSecretInfo.sBelong = userId
                    packSecretInfo.sFileName = _destinationFile.name
                    packSecretInfo.sFileSize = _destinationFile.length()
                    // The thumbnail is generated from the original, so this must run before
                    // file.delete() below.
                    packSecretInfo.sCoverPath = BitmapUtil.gernerateThumb(file)
                    // Counts the "/"-split segments: "/storage/emulated/0/x" splits into "",
                    // storage, emulated, 0, x, giving 5.
                    packSecretInfo.sPathLevel = _destinationFile.path.split("/").size
                    packSecretInfo.sModifyTime =  System.currentTimeMillis()
                    packSecretInfo.sStatus = true

                    SafeBoxDbManager.getInstance().secretFileDao.update(packSecretInfo)
                    //删除原文件
                    file.delete()
                    packSecretInfo.id = destinationId
                    callback(packSecretInfo)
                }else{
                    //把没完成的删除
                    _destinationFile.delete()
                    // A row object carrying the placeholder id is used, so the delete below
                    // removes the placeholder inserted above.
                    val placeholder = packSecretInfobefore(file)
                    placeholder.id = destinationId
                    SafeBoxDbManager.getInstance().secretFileDao.delete(placeholder)
                    AppLogger.error(TAG, "copy ${file} to ${_destinationFile} error")
                }

            } else if (file.isDirectory){
                var _path= SafeBoxFileUtil.getRelativePath(sourceFile,file)
                Log.d(TAG, "relativePath2 is:" + _path)
                val destinationFile = if(_path.isNotEmpty()){
                    File(targetDir,_path)
                }else{
                    File(targetDir)
                }

                val parentFile = destinationFile.parentFile
                if (parentFile != null && !parentFile.exists() && !parentFile.mkdirs()) {
                    AppLogger.debug(TAG, "paste  parent $parentFile can not create")
                    return@forEach

                }

                AppLogger.debug(TAG, "source3 dirfile $file to dest $destinationFile")
                // Create the directory if it doesn't exist
                if (!destinationFile.exists()) {
                    destinationFile.mkdir()
                }
               // A folder gets a row, and a callback, only when no row exists yet for its vault
               // path.
               val db  =  SafeBoxDbManager.getInstance().secretFileDao.getFileByPath(destinationFile.path)
                if (db==null) {
                var dest =    packSecretInfobefore(file)
                    dest.sFilePath = destinationFile.path
                    // Counts entries in the vault folder now; bottom-up order means its
                    // already-encrypted children are included.
                    dest.sFileCount = destinationFile.listFiles().size
                    dest.sBelong = userId
                    dest.sFileName = destinationFile.name
                    dest.sFileSize = 0L
                    dest.sCoverPath = null
                    dest.sPathLevel = destinationFile.path.split("/").size
                    dest.sModifyTime = System.currentTimeMillis()
                    dest.sStatus = true

                    val destId =
                        SafeBoxDbManager.getInstance().secretFileDao.insert(dest)
                    // The original folder is removed only if it is now empty; any child that
                    // failed to encrypt keeps it.
                    if (file.list().isNullOrEmpty()) {
                        file.delete()
                    }
                    dest.id = destId
                    // Folder rows are reported with size 0.
                    callback(dest)//without size
                }
            }
            else{
                AppLogger.debug(TAG, "paste skip dir $file")
            }
        }
    }

    fun delSafeBoxFile(secretFileInfo: SecretFileInfo): Boolean {
        TODO("Not yet implemented")
    }

    fun moveInSafeBox(file:  SecretFileInfo): Boolean {
        TODO("Not yet implemented")
    }


    /**
     *  进入加密模式
     */
    fun addFilesToSafeBox(
        files: Collection<String>
    ) {
        // Paths are encrypted one after another; a throw stops the remaining paths and is only
        // logged.
        try {
            if(files.isEmpty()){
                return
            }

            var secretInfos = ArrayList<SecretFileInfo>()
            // 1GB
            var notifySize = 1073741824
            // Running total of reported file sizes since the last reset.
            var realSize: Long = 0
            files.forEach { path->
                encryptFile(File(path)) { info ->
                    secretInfos.add(info)
                    if (info.sFileSize != null) {
                        realSize += info.sFileSize!!
                    }

                    // Resets the total at 1 GiB (1073741824 bytes): a 600 MB file plus a 500 MB
                    // file sum to 1,100,000,000, which reaches the threshold and resets the total
                    // to 0.
                    if (realSize >= notifySize) {
                        realSize = 0
                    }
                }
            }
        }catch (e:Throwable){
            LogUtil.e(TAG, "addFilesToSafeBox: ${e.message}")
        }
    }

    fun checkAndClearPreviewTemp(){
        val FileTempPath = previewTempPath
        if(getDirOrFileSize(FileTempPath) > -0x80000000L) {
            // Deletes only the files in the temp folder; the folders themselves remain.
            deleteFiles(File(FileTempPath))
        }
    }

    /**
     * Recursively deletes regular files but never deletes a directory, not even the root. It
     * returns false only when a throw is caught, such as an unreadable folder whose listFiles()
     * returns null. Results of the nested calls are ignored.
     */
    fun deleteFiles(file: File): Boolean {
        try {
            if (file.isDirectory){
                val children = file.listFiles()
                val length = children.size
                for (i in 0 until length) {
                    LogUtil.d(TAG,"del preview file>>>>>> ${children[i]}")
                    deleteFiles(children[i])
                }
            } else {
                file.delete()
            }
            return true
        } catch (e2: Exception) {
            LogUtil.d(TAG,"del preview file exception ！！！: $e2")
            return false
        }
    }
    /**
     * Counts only direct child files: a folder holding a.txt (10 bytes) and sub/b.txt (20 bytes)
     * gives 10. A missing path gives 0.
     */
    open fun getDirOrFileSize(path: String?): Long {
        val file = File(path)
        if (!file.exists()) {
            return 0L
        }
        if (file.isFile) {
            return file.length()
        }
        var size = 0L
        for (tempFile in file.listFiles()) {
            size += if (tempFile.isDirectory) 0L else tempFile.length()
        }
        return size
    }

    /**
     * Captures the file's metadata as it is now, so callers must take it before the file is
     * deleted; for a folder the count is its entry count.
     */
    fun packSecretInfobefore(file: File): SecretFileInfo {
        return SecretFileInfo(
            file.isDirectory, file.isHidden, false, file.name, file.path,
            file.length(), file.lastModified(), if (file.isDirectory) file.listFiles().size else 0
        )
    }

    /**
     * Returns the cached preview when that file still exists. Otherwise it decrypts into
     * previewTempPath with keepSource true, so the vault copy and row survive. With no matching
     * row it returns null.
     */
    fun preViewEncryptFile(path: String): File? {
        var fileByPath = SafeBoxDbManager.getInstance().secretFileDao.getFileByPath(path, true)
        var previewFile: File? = null
        if(fileByPath==null)return null
        val previewPath = fileByPath.sPreviewPath
        if(previewPath!=null && File(previewPath).exists()){
            return File(previewPath)
        }
        var needThumb=false
        // Each successful report overwrites previewFile, so the last entry reported as succeeded
        // becomes the preview.
        decrypt(previewTempPath,listOf(path),true){
            if(it.byBytes){
                previewFile = File(it.current)
            }
        }
        var coverPath : String? = null

        if(previewFile!=null && previewFile!!.exists()){
            val cPath = fileByPath!!.sCoverPath
            if(BitmapUtil.isImage(previewFile!!.path)){
                needThumb=true
            }else{
                if(BitmapUtil.isCamera(previewFile!!.path))
                    needThumb=true
            }
            // A thumbnail is created only when the row has no existing cover and the decoded file
            // is an image or camera file; in every other case coverPath stays null and the stored
            // cover is kept.
            coverPath = if(cPath==null||!File(cPath).exists()){
                if(needThumb){
                    BitmapUtil.gernerateThumb(previewFile!!).also {
                        LogUtil.d(TAG,"decrypt needThumb $it $fileByPath", true)
                    }
                }else{
                    null
                }
            }else{
                null
            }
            val secretFileDao = SafeBoxDbManager.getInstance().secretFileDao

            // Stores the preview path, so later calls return early, and replaces the cover only
            // when a new thumbnail was made.
            fileByPath.let {
                it.sPreviewPath = previewFile!!.path
                if (coverPath!= null) {
                    it.sCoverPath = coverPath
                }
                secretFileDao.update(it)
            }
        }
        return previewFile
    }
}
