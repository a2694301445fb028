/*
 * Moves files into and out of a private space, for local paths and for cloud entries, on a
 * background thread. Local paths go through encryptFiles or decryptFiles. These walk each tree
 * bottom-up, write each file under the target directory with its name encoded or decoded, keep the
 * safe-box database rows in step, and report each item through a callback. Cloud entries are
 * expanded into files and directories through SyncHolder.lcgDisk, then moved or deleted in chunks
 * of 100. RemoteTaskUtil.taskMap is shared state: pending paths sit under "LOCAL" and ids under
 * "CLOUD" from before any work until their results arrive, and every outcome is sent through
 * RemoteEventManager.notifyMove.
 */
package com.syteza.filemanager.model

import android.text.TextUtils
import android.util.Log
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.lenovo.leos.cloud.lcp.safeBox.data.db.SafeBoxDbManager
import com.lenovo.leos.cloud.lcp.safeBox.data.entry.SecretFileInfo
import com.lenovo.leos.cloud.lcp.safeBox.utils.BitmapUtil
import com.lenovo.leos.cloud.lcp.safeBox.utils.SafeBoxFileUtil
import com.syteza.filemanager.R
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.absstorage.StorageFactory
import com.syteza.filemanager.cloud.CloudAuthHeaders
import com.syteza.filemanager.controller.FilesClipboard
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.resources.TokenManager
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.mirror.utils.ListSplitter
import com.syteza.filemanager.storageimpl.MediaScannerHelper
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.sync.SyncHolder
import com.syteza.filemanager.sync.inter.LcgFarBool
import com.syteza.filemanager.utils.FileUtils
import com.syteza.filemanager.utils.TextFormatUtils
import com.syteza.filemanager.utils.ThreadUtils
import com.lenovo.leos.cloud.lcp.safeBox.utils.Base64Util
import mirror.event.RemoteEventManager
import com.syteza.net.OkHttpFacade
import org.json.JSONArray
import v6.OperationResult
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList

object RequestModel {

    /**
     * Log tag used by encryptFiles and decryptFiles; the other methods pass the literal
     * "RequestModel", which has the same text.
     */
    private const val TAG = "RequestModel"

    /**
     * Returns at once and runs performMove through ThreadUtils.runOnBackground. iP is handed on as
     * destinationPath, the local target directory. iP2 is handed on as sourcePath, which is used
     * only as the cloud destination when isEncrypt is false. iP must be non-null whenever
     * needEncryptFiles has entries, and iP2 whenever private-space files are moved to the cloud,
     * because performMove applies !! to both.
     */
    fun addToOrRemoveFromPrivacySpace(
        needEncryptFiles: ArrayList<String>?,
        iP: String?,
        fileList: ArrayList<LcgFile>?,
        iP2: String?,
        isEncrypt: Boolean
    ) {
        ThreadUtils.runOnBackground {
            // The argument order differs from this method's parameters: iP comes after fileList
            // and iP2 ends up last, as sourcePath.
            performMove(needEncryptFiles, isEncrypt, fileList, iP, iP2)
        }
    }

    /**
     * 执行文件移动操作
     * 支持本地文件和云端文件的加密/解密
     */

    private fun performMove(needEncryptFiles: ArrayList<String>?,
        isEncrypt: Boolean,
        fileList: ArrayList<LcgFile>?,
        destinationPath: String?,
        sourcePath: String?) {
        // Work happens in three phases in a fixed order. First, both lists are registered in
        // taskMap and a start notice (code 20027) is sent for each. Then the local paths are
        // processed, and then the cloud entries. Registration must come first because decryptFiles
        // adds to and removes from taskMap["LOCAL"] with !!, and dealLocalDataAndNotify reads that
        // entry with !!; without it those calls would throw.
        val context = ContextUtil.getContext()
        // 订阅移动任务相关事件
        RemoteEventManager.subscribeTask(RemoteTaskUtil.TaskType.MOVE)

        // 处理本地文件列表，登记到LOCAL任务列表
        needEncryptFiles?.let { files ->
            if (files.isNotEmpty()) {
                // If a list for this key is already pending, the new paths are first removed from
                // it and then appended, so a path submitted again appears once, at the end.
                // Example: pending [a, b] and files [b, c] give [a, b, c].
                if (RemoteTaskUtil.taskMap["LOCAL"] != null) {
                    RemoteTaskUtil.taskMap["LOCAL"]!!.removeAll(files)
                    RemoteTaskUtil.taskMap["LOCAL"]!!.addAll(files)
                } else {
                    RemoteTaskUtil.taskMap["LOCAL"] = files
                }
                // The local start notice carries the paths and a message naming up to two of them;
                // the cloud notice below carries file ids and an empty message.
                notifyMoveStatus(isEncrypt, "LOCAL", files, buildMovedFilesMessage(files, isEncrypt))
            }
        }

        // 处理云端文件列表
        fileList?.let { files ->
            if (files.isNotEmpty()) {
                // The "CLOUD" entry tracks fileId strings, not paths; the reply handlers below
                // remove ids by their string form, so the ids must stay in the same textual form
                // as fileId.
                val fileIdList = ArrayList<String>().apply {
                    files.forEach { add(it.fileId) }
                }
                if (RemoteTaskUtil.taskMap["CLOUD"] != null) {
                    RemoteTaskUtil.taskMap["CLOUD"]!!.removeAll(fileIdList.toSet())
                    RemoteTaskUtil.taskMap["CLOUD"]!!.addAll(fileIdList)
                } else {
                    RemoteTaskUtil.taskMap["CLOUD"] = fileIdList
                }
                notifyMoveStatus(isEncrypt, "CLOUD", fileIdList, "")
            }
        }

        LogUtil.d("RequestModel", "hybridMovingData all moving files:${RemoteTaskUtil.taskMap.values}", true)

        // 处理本地文件加解密
        needEncryptFiles?.let { files ->
            if (files.isNotEmpty()) {
                // Only CancellationException is caught here; encryptFiles and decryptFiles catch
                // every Throwable themselves and turn it into status 0.
                try {
                    val movedFiles = ArrayList<StorageViewModel.OpInfo>()
                    val failedFiles = ArrayList<StorageViewModel.OpInfo>()
                    // Sums the length of each successful destination that exists as a regular
                    // file; reset to zero after the success notice is sent.
                    var realSize = 0L
                    val status = if (isEncrypt) {
                        // Each callback item lands in movedFiles when byBytes is true and in
                        // failedFiles otherwise. Directories produce items too, so encrypting a
                        // folder D holding files a and b yields three items, a, b and then D, in
                        // walkBottomUp order.
                        encryptFiles(destinationPath!!, files) { fileInfo ->
                            val cureFile = File(fileInfo.current)
                            if (fileInfo.byBytes) {
                                if (cureFile.exists() && !cureFile.isDirectory) {
                                    realSize += cureFile.length()
                                }
                                movedFiles.add(fileInfo)
                            } else {
                                failedFiles.add(fileInfo)
                            }
                        }
                    } else {
                        // hasClipboard keeps its default false, so decryption here deletes the
                        // encrypted sources and their database rows; the clipboard fallback is not
                        // reached because files is non-empty.
                        decryptFiles(destinationPath!!, files) { fileInfo ->
                            val cureFile = File(fileInfo.current)
                            if (fileInfo.byBytes) {
                                if (cureFile.exists() && !cureFile.isDirectory) {
                                    realSize += cureFile.length()
                                }
                                movedFiles.add(fileInfo)
                            } else {
                                failedFiles.add(fileInfo)
                            }
                        }
                    }

                    // 处理加解密结果
                    if (status == 1) {
                        // 处理成功部分
                        if (movedFiles.isNotEmpty()) {
                            // Successes go out with code 20022 and failures with 20020. Each is a
                            // single notice covering all items of the pass, and both are sent only
                            // after the whole pass has finished.
                            dealLocalDataAndNotify(20022, movedFiles, isEncrypt)
                            realSize = 0L
                            movedFiles.clear()
                        }
                        // 处理失败部分
                        if (failedFiles.isNotEmpty()) {
                            dealLocalDataAndNotify(20020, failedFiles, isEncrypt)
                            failedFiles.clear()
                        }
                    } else {
                        // 全局错误处理
                        RemoteTaskUtil.taskMap.remove("LOCAL")
                        // A status other than 1 means the pass gave no per-item outcome to report
                        // here, so the whole "LOCAL" entry is dropped. -1, returned when free
                        // space is smaller than the total size, maps to 20023, and -2 maps to
                        // 20024. Every other value maps to 20025, including 0 from an exception or
                        // from a file given as target. The notices carry an empty list, since
                        // these three codes build their message without file names.
                        when (status) {
                            -2 -> { notifyLocalResult(20024,ArrayList(),isEncrypt) }
                            -1 -> { notifyLocalResult(20023,ArrayList(),isEncrypt) }
                            else -> { notifyLocalResult(20025,ArrayList(),isEncrypt) }
                        }
                    }
                } catch (e: CancellationException) {
                    // Cancellation drops the pending local paths; the MOVE subscription ends only
                    // when taskMap holds no list for any other kind.
                    LogUtil.e("RequestModel", "encrypt $isEncrypt cancel $e")
                    // 任务取消时的清理
                    RemoteTaskUtil.taskMap.remove("LOCAL")
                    if(RemoteTaskUtil.taskMap.isEmpty()){
                        RemoteEventManager.unsubscribeTask(RemoteTaskUtil.TaskType.MOVE)
                    }
                }
            }
        }

        // 处理云端文件操作
        fileList?.let { files ->
            // 分类文件和目录
            val destMap = groupFilesByKind(files, isPrivacySpace = !isEncrypt)
            // groupFilesByKind lists the normal cloud space when encrypting and the private space
            // when decrypting, through isPrivacySpace = !isEncrypt. In both branches files are
            // handled before directories, so a directory is deleted as empty only after its files
            // have been moved. Directories also come sorted deepest first, so a child is deleted
            // before its parent.
            if (destMap != null) {
                if (isEncrypt) {
                    // 处理加密到隐私空间
                    val onlyFiles = destMap["FILE"]
                    // Encrypting moves cloud files into the private space, with a null destination
                    // passed to moveCloudFilesToPrivacy. Each chunk is sent, and its reply handled
                    // and notified, before the next chunk starts.
                    if ((onlyFiles?.size ?: 0) > 0) {
                        val chunks = ListSplitter.splitIntoChunks(onlyFiles!!,100)
                        chunks.forEach { chunk ->
                            val result = moveCloudFilesToPrivacy(chunk,null)
                            // 处理移动结果
                            if (result != null) {
                                // A successful reply may still hold partial results: movedIds and
                                // failIds list the ids on each side. They are read as ints and
                                // turned into strings to match the stored fileIds, so movedIds
                                // [12, 15] becomes "12" and "15". A reply that is not successful,
                                // or a null result, falls to the branches below, which treat the
                                // whole chunk as failed.
                                if (result.isSuccess()) {
                                    val d = result.jsonObjectData
                                    val movedIds = d?.optJSONArray("movedIds")
                                    val movedNames = d?.optJSONArray("movedNames")
                                    val failIds = d?.optJSONArray("failIds")
                                    var failNames = d?.optJSONArray("failNames")
                                    val movedResultList = ArrayList<String>()
                                    var successFileName = ""
                                    if ((movedIds?.length() ?: 0) > 0) {
                                        val len = movedIds!!.length()
                                        for (i in 0 until len) {
                                            movedResultList.add(movedIds.getInt(i).toString())
                                        }
                                        // Moved ids leave the shared "CLOUD" list; the cast
                                        // expects that list to be an ArrayList<String>.
                                        val ids = RemoteTaskUtil.taskMap["CLOUD"] as ArrayList<String>?
                                        ids?.removeAll(movedResultList.toSet())
                                        // The message is chosen by count. More than two uses the
                                        // "more" text with the first two shortened names, joined
                                        // by a comma, plus the count. Exactly two uses the "two"
                                        // text with both names. One uses the same "two" text with
                                        // the single name passed through shortenString with 22.
                                        // Example: five moved files give the "more" text with two
                                        // names and 5.
                                        if(len > 2) {
                                            successFileName = context.getString(R.string.cloud_copy_move_tips_success_more,"${TextFormatUtils.shortenName(movedNames?.get(0)?.toString() ?: "")},${TextFormatUtils.shortenName(movedNames?.get(1)?.toString() ?: "")}",len)
                                        }else if(len == 2){
                                            successFileName  = context.getString(R.string.cloud_copy_move_tips_success_two,"${TextFormatUtils.shortenName(movedNames?.get(0)?.toString() ?: "")},${TextFormatUtils.shortenName(movedNames?.get(1)?.toString() ?: "")}")
                                        }else {
                                            successFileName  = context.getString(R.string.cloud_copy_move_tips_success_two,TextFormatUtils.shortenString(movedNames?.get(0)?.toString() ?: "",22))
                                        }
                                    }
                                    var errorFileName = ""
                                    // When the reply omits failNames, an empty array is made, and
                                    // names are added from this chunk by matching each failed id
                                    // against fileId. If the reply already had names, the chunk
                                    // names are appended after them, so the first two shown are
                                    // still the reply's own.
                                    if ((failIds?.length() ?: 0) > 0) {
                                        val failLen = failIds!!.length()
                                        val filedIdList =  ArrayList<String>()
                                        for (i in 0 until failLen) {
                                            filedIdList.add(failIds.getInt(i).toString())
                                        }
                                        val fIds = RemoteTaskUtil.taskMap["CLOUD"] as ArrayList<String>?
                                        fIds?.removeAll(filedIdList.toSet())
                                        if(failNames == null){
                                            failNames = JSONArray()
                                        }
                                        filedIdList.forEach { id ->
                                            for (f in chunk) {
                                                if(f.fileId == id){
                                                    failNames.put(f.fileName)
                                                    break
                                                }
                                            }
                                        }
                                        if(failLen > 2) {
                                            errorFileName = context.getString(R.string.cloud_copy_move_tips_error_more,"${TextFormatUtils.shortenName(failNames.get(0)?.toString() ?: "")},${TextFormatUtils.shortenName(failNames.get(1)?.toString() ?: "")}",failLen)
                                        }else if(failLen == 2){
                                            errorFileName  = context.getString(R.string.cloud_copy_move_tips_error_two,"${TextFormatUtils.shortenName(failNames.get(0)?.toString() ?: "")},${TextFormatUtils.shortenName(failNames.get(1)?.toString() ?: "")}")
                                        }else {
                                            errorFileName  = context.getString(R.string.cloud_copy_move_tips_error_two,TextFormatUtils.shortenString(failNames.get(0)?.toString() ?: "",22))
                                        }
                                    }
                                    // The success notice carries the moved ids and goes first. If
                                    // a failure notice follows, this background thread sleeps 2000
                                    // ms between the two, and the failure notice carries no ids.
                                    var hasNotify = false
                                    if(!TextUtils.isEmpty(successFileName)){
                                        hasNotify = true
                                        notifyCloudResult(successFileName,isEncrypt,movedResultList)
                                    }
                                    if(!TextUtils.isEmpty(errorFileName)){
                                        if(hasNotify){
                                            Thread.sleep(2000)
                                        }
                                        notifyCloudResult(errorFileName,isEncrypt,null)
                                    }
                                } else {
                                    // 移动失败处理
                                    RemoteTaskUtil.taskMap["CLOUD"]?.let { cloudIdList ->
                                        val ids = chunk.map { it.fileId }
                                        // A failed reply removes every id of the chunk from the
                                        // pending list, and notifyCloudAddResult reports the whole
                                        // chunk as failed, with no ids attached.
                                        cloudIdList.removeAll(ids.toSet())
                                    }
                                    notifyCloudAddResult(chunk,isEncrypt,null)
                                }
                            } else {
                                // 无返回结果
                                RemoteTaskUtil.taskMap["CLOUD"]?.let { cloudIdList ->
                                    val ids = chunk.map { it.fileId }
                                    // A null result comes from lcgDisk not being set and is
                                    // handled like a failed reply.
                                    cloudIdList.removeAll(ids.toSet())
                                }
                                notifyCloudAddResult(chunk,isEncrypt,null)
                            }
                        }
                    }
                    val onlyDirs = destMap["DIR"]
                    // 删除空目录
                    if ((onlyDirs?.size ?: 0) > 0) {
                        // Directories are deleted in chunks as empty directories of the cloud
                        // space; the ids the reply lists under deletedIds are removed from the
                        // pending list.
                        val chunks = ListSplitter.splitIntoChunks(onlyDirs!!,100)
                        chunks.forEach { chunk ->
                            val result = cloudBatchDeleteEmptyDirs(chunk)
                            val movedResultList = ArrayList<String>()
                            if (result != null) {
                                if (result.isSuccess()) {
                                    val idsArray = result.jsonObjectData?.optJSONArray("deletedIds")
                                    if ((idsArray?.length() ?: 0) > 0) {
                                        val len = idsArray!!.length()
                                        for (i in 0 until len) {
                                            movedResultList.add(idsArray.getInt(i).toString())
                                        }
                                        val ids = RemoteTaskUtil.taskMap["CLOUD"] as ArrayList<String>?
                                        ids?.removeAll(movedResultList.toSet())
                                    }
                                } else {
                                    // On a failed reply all ids of the chunk are still removed, so
                                    // the pending list does not keep ids for which no later reply
                                    // arrives.
                                    RemoteTaskUtil.taskMap["CLOUD"]?.let { cloudIdList ->
                                        if (chunk.isNotEmpty()) {
                                            val ids = chunk.map { it.fileId }
                                            cloudIdList.removeAll(ids.toSet())
                                        }
                                    }
                                }
                            } else {
                                RemoteTaskUtil.taskMap["CLOUD"]?.let { cloudIdList ->
                                    if (chunk.isNotEmpty()) {
                                        val ids = chunk.map { it.fileId }
                                        cloudIdList.removeAll(ids.toSet())
                                    }
                                }
                            }
                            // Sends one notice per chunk with an empty message; its id list is
                            // empty unless the reply was successful and named deleted ids.
                            notifyCloudResult("",isEncrypt,movedResultList)
                        }
                    }
                } else {
                    // 处理解密到云空间
                    val onlyFiles = destMap["FILE"]
                    if ((onlyFiles?.size ?: 0) > 0) {
                        // Decrypting moves private-space files back to the cloud, with sourcePath
                        // as the destination; the !! throws if sourcePath is null and there are
                        // files to move.
                        val chunks = ListSplitter.splitIntoChunks(onlyFiles!!,100)
                        chunks.forEach { chunk ->
                            val result = moveFilesPrivacyToCloud(chunk,sourcePath!!)
                            // This list is created before the reply is read, so the failure
                            // branches below pass it, still empty, instead of null as the encrypt
                            // branch does.
                            val movedResultList = ArrayList<String>()
                            var successFileName = ""
                            if (result != null) {
                                if (result.isSuccess()) {
                                    val d = result.jsonObjectData
                                    val movedIds = d?.optJSONArray("movedIds")
                                    val movedNames = d?.optJSONArray("movedNames")
                                    val failIds = d?.optJSONArray("failIds")
                                    var failNames = d?.optJSONArray("failNames")
                                    if ((movedIds?.length() ?: 0) > 0) {
                                        val len = movedIds!!.length()
                                        for (i in 0 until len) {
                                            movedResultList.add(movedIds.getInt(i).toString())
                                        }
                                        val ids = RemoteTaskUtil.taskMap["CLOUD"] as ArrayList<String>?
                                        ids?.removeAll(movedResultList.toSet())
                                        if(len > 2) {
                                            successFileName = context.getString(R.string.cloud_copy_move_tips_decrypt_success_more,"${TextFormatUtils.shortenName(movedNames?.get(0)?.toString() ?: "")},${TextFormatUtils.shortenName(movedNames?.get(1)?.toString() ?: "")}",len)
                                        }else if(len == 2){
                                            successFileName  = context.getString(R.string.cloud_copy_move_tips_decrypt_success_two,"${TextFormatUtils.shortenName(movedNames?.get(0)?.toString() ?: "")},${TextFormatUtils.shortenName(movedNames?.get(1)?.toString() ?: "")}")
                                        }else {
                                            successFileName  = context.getString(R.string.cloud_copy_move_tips_decrypt_success_two,TextFormatUtils.shortenString(movedNames?.get(0)?.toString() ?: "",22))
                                        }
                                    }
                                    var errorFileName = ""
                                    if ((failIds?.length() ?: 0) > 0) {
                                        val failLen = failIds!!.length()
                                        val filedIdList =  ArrayList<String>()
                                        for (i in 0 until failLen) {
                                            filedIdList.add(failIds.getInt(i).toString())
                                        }
                                        val fIds = RemoteTaskUtil.taskMap["CLOUD"] as ArrayList<String>?
                                        fIds?.removeAll(filedIdList.toSet())
                                        if(failNames == null){
                                            failNames = JSONArray()
                                        }
                                        filedIdList.forEach { id ->
                                            for (f in chunk) {
                                                if(f.fileId == id){
                                                    failNames.put(f.fileName)
                                                    break
                                                }
                                            }
                                        }
                                        if(failLen > 2) {
                                            errorFileName = context.getString(R.string.cloud_copy_move_tips_decrypt_error_more,"${TextFormatUtils.shortenName(failNames.get(0)?.toString() ?: "")},${TextFormatUtils.shortenName(failNames.get(1)?.toString() ?: "")}",failLen)
                                        }else if(failLen == 2){
                                            errorFileName  = context.getString(R.string.cloud_copy_move_tips_decrypt_error_two,"${TextFormatUtils.shortenName(failNames.get(0)?.toString() ?: "")},${TextFormatUtils.shortenName(failNames.get(1)?.toString() ?: "")}")
                                        }else {
                                            errorFileName  = context.getString(R.string.cloud_copy_move_tips_decrypt_error_two,TextFormatUtils.shortenString(failNames.get(0)?.toString() ?: "",22))
                                        }
                                    }
                                    var hasNotify = false
                                    if(!TextUtils.isEmpty(successFileName)){
                                        hasNotify = true
                                        notifyCloudResult(successFileName,isEncrypt,movedResultList)
                                    }
                                    if(!TextUtils.isEmpty(errorFileName)){
                                        if(hasNotify){
                                            Thread.sleep(2000)
                                        }
                                        notifyCloudResult(errorFileName,isEncrypt,null)
                                    }
                                }else {
                                    // 移动失败处理
                                    RemoteTaskUtil.taskMap["CLOUD"]?.let { cloudIdList ->
                                        val ids = chunk.map { it.fileId }
                                        cloudIdList.removeAll(ids.toSet())
                                    }
                                    notifyCloudAddResult(chunk,isEncrypt,movedResultList)
                                }
                            } else {
                                // 无返回结果
                                RemoteTaskUtil.taskMap["CLOUD"]?.let { cloudIdList ->
                                    val ids = chunk.map { it.fileId }
                                    cloudIdList.removeAll(ids.toSet())
                                }
                                notifyCloudAddResult(chunk,isEncrypt,movedResultList)
                            }
                        }
                    }
                    val onlyDirs = destMap["DIR"]
                    // 删除空目录
                    if ((onlyDirs?.size ?: 0) > 0) {
                        val chunks = ListSplitter.splitIntoChunks(onlyDirs!!,100)
                        chunks.forEach { chunk ->
                            val result = privacyBatchDeleteEmptyDirs(chunk)
                            val movedResultList = ArrayList<String>()
                            if (result != null) {
                                if (result.isSuccess()) {
                                    // This reply lists the deleted ids under deletedFileIds, while
                                    // the cloud-space deletion above reads deletedIds.
                                    val idsArray = result.jsonObjectData?.optJSONArray("deletedFileIds")
                                    if ((idsArray?.length() ?: 0) > 0) {
                                        val len = idsArray!!.length()
                                        for (i in 0 until len) {
                                            movedResultList.add(idsArray.getInt(i).toString())
                                        }
                                        val ids = RemoteTaskUtil.taskMap["CLOUD"] as ArrayList<String>?
                                        ids?.removeAll(movedResultList.toSet())
                                    }
                                } else {
                                    RemoteTaskUtil.taskMap["CLOUD"]?.let { cloudIdList ->
                                        if (chunk.isNotEmpty()) {
                                            val ids = chunk.map { it.fileId }
                                            cloudIdList.removeAll(ids.toSet())
                                        }
                                    }
                                }
                            }else{
                                RemoteTaskUtil.taskMap["CLOUD"]?.let { cloudIdList ->
                                    if (chunk.isNotEmpty()) {
                                        val ids = chunk.map { it.fileId }
                                        cloudIdList.removeAll(ids.toSet())
                                    }
                                }
                            }
                            notifyCloudResult("",isEncrypt,movedResultList)
                        }
                    }
                }
            } else {
                // 没有可处理的云端文件
                RemoteTaskUtil.taskMap.remove("CLOUD")
                // Reached when groupFilesByKind returned null: either lcgDisk is unset, or no
                // files or directories were found, which includes an empty fileList. The "CLOUD"
                // entry is dropped, one notice with an empty message and no ids is sent, and the
                // MOVE subscription ends if nothing else is pending.
                notifyCloudResult("",isEncrypt,null)
                if(RemoteTaskUtil.taskMap.isEmpty()){
                    RemoteEventManager.unsubscribeTask(RemoteTaskUtil.TaskType.MOVE)
                }
            }
        }

    }


    /**
     * 构建移动文件的结果消息
     * @param isEncrypt 是否为加密操作
     * @param resultData 结果数据（文件路径列表）
     * @return 格式化的结果消息
     */
    private fun buildMovedFilesMessage(
        resultData: ArrayList<String>?,
        isEncrypt: Boolean
    ): String {
        // 处理空数据情况
        if (resultData.isNullOrEmpty()) return ""

        // N 表示最多显示的数量N个
        val displayCount = 2

        // 构建要显示的文件名列表
        val fileNames = buildString {
            // Only the first two paths are shown. Each is cut to its last path segment, passed
            // through ellipsizeMiddle with 10, and followed by a comma, and dropLast then removes
            // the final comma. When decrypting, a name containing the secret-file header is
            // decoded first so the plain name is shown. Example: encrypting ["/d/x.jpg",
            // "/d/y.png", "/d/z"] shows the forms of x.jpg and y.png.
            for (i in resultData.indices) {
                if (i < displayCount) {
                    if(!isEncrypt){
                        var name = resultData[i].substringAfterLast("/")
                        val title = if (name.contains(SafeBoxFileUtil.getSecretFileHeader())) {
                            SafeBoxFileUtil.decodeName(
                                resultData[i]
                                    .substringAfterLast("/")
                            )
                        } else {
                            name
                        }
                        append("${TextFormatUtils.ellipsizeMiddle(title,10)},")
                    }else{
                        append("${TextFormatUtils.ellipsizeMiddle(resultData[i].substringAfterLast("/"),10)},")
                    }
                }
            }
        }.dropLast(1) // 移除最后一个逗号

        // 根据操作类型和文件数量选择合适的字符串资源
        val message = when {
            isEncrypt -> {
                // Here any count above one takes the "more" text with the count, so two paths give
                // the "more" text with 2; buildMovingResultMessage switches to "more" only above
                // two.
                if (resultData.size > 1) {
                    ContextUtil.getContext().getString(R.string.move_to_privacy_more, fileNames, resultData.size)
                } else {
                    ContextUtil.getContext().getString(R.string.move_to_privacy_one, fileNames)
                }
            }
            else -> {
                if (resultData.size > 1) {
                    ContextUtil.getContext().getString(R.string.move_to_local_more, fileNames, resultData.size)
                } else {
                    ContextUtil.getContext().getString(R.string.move_to_local_one, fileNames)
                }
            }
        }

        return message
    }


    /**
     * 构建文件移动操作的结果消息
     * @param resultData 包含文件信息的列表
     * @param resultCode 操作结果码
     * @param isEncrypt 是否为加密操作
     * @return 格式化的结果消息字符串
     */
    private fun buildMovingResultMessage(
        resultData: ArrayList<String>?,
        resultCode: Int,
        isEncrypt: Boolean
    ): String {
        // 显示文件名的数量限制
        val displayCount = 2

        // The code chooses the text. 20022 and 20020 name up to two files from their last path
        // segment, 20023 and 20024 give the same no-space texts, 20025 gives the cancel text, and
        // any other code gives an empty string. Each result is logged before it is returned.
        return when (resultCode) {
            // 移动成功的文件
            20022 -> {
                // An empty or null list gives an empty message even for this success code.
                if (resultData.isNullOrEmpty()) {
                    ""
                } else {
                    // 构建要显示的文件名列表
                    val fileNames = buildString {
                        for (i in resultData.indices) {
                            if (i < displayCount) {
                                append("${TextFormatUtils.ellipsizeMiddle(resultData[i].substringAfterLast("/"),10)},")
                            }
                        }
                    }.dropLast(1) // 移除最后一个逗号

                    // 根据操作类型和文件数量选择合适的字符串资源
                    when {
                        isEncrypt -> {
                            // More than two files use the "more" text with the count; one or two
                            // files share the "two" text, which then holds one or two names.
                            if (resultData.size > 2) {
                                ContextUtil.getContext().getString(R.string.move_file_to_privacy_success_more, fileNames, resultData.size)
                            } else {
                                ContextUtil.getContext().getString(R.string.move_file_to_privacy_success_two, fileNames)
                            }
                        }
                        else -> {
                            if (resultData.size > 2) {
                                ContextUtil.getContext().getString(R.string.move_file_to_local_success_more, fileNames, resultData.size)
                            } else {
                                ContextUtil.getContext().getString(R.string.move_file_to_local_success_two, fileNames)
                            }
                        }
                    }
                }
            }
            // 移动失败的文件
            20020 -> {
                if (resultData.isNullOrEmpty()) {
                    ""
                } else {
                    // 构建要显示的文件名列表
                    val fileNames = buildString {
                        for (i in resultData.indices) {
                            if (i < displayCount) {
                                append("${TextFormatUtils.ellipsizeMiddle(resultData[i].substringAfterLast("/"),10)},")
                            }
                        }
                    }.dropLast(1) // 移除最后一个逗号
                    // 根据操作类型和文件数量选择合适的字符串资源
                    when {
                        isEncrypt -> {
                            if (resultData.size > 2) {
                                ContextUtil.getContext().getString(R.string.move_file_to_privacy_error_more, fileNames, resultData.size)
                            } else {
                                ContextUtil.getContext().getString(R.string.move_file_to_privacy_error_two, fileNames)
                            }
                        }
                        else -> {
                            if (resultData.size > 2) {
                                ContextUtil.getContext().getString(R.string.move_file_to_local_error_more, fileNames, resultData.size)
                            } else {
                                ContextUtil.getContext().getString(R.string.move_file_to_local_error_two, fileNames)
                            }
                        }
                    }
                }
            }

            // 剩余空间不足（状态 -1）
            20023 -> {
                // Chosen only by direction; the list is not read.
                when {
                    isEncrypt -> ContextUtil.getContext().getString(R.string.move_file_privacy_no_space)
                    else -> ContextUtil.getContext().getString(R.string.move_file_local_no_space)
                }
            }

            // 状态 -2
            20024 -> {
                when {
                    isEncrypt -> ContextUtil.getContext().getString(R.string.move_file_privacy_no_space)
                    else -> ContextUtil.getContext().getString(R.string.move_file_local_no_space)
                }
            }

            // 其他错误
            20025 -> ContextUtil.getContext().getString(R.string.operation_canceled)
            else -> ""
        }.also { message ->
            LogUtil.d("RequestModel", "makeMovingResultLocalToast:$message")
        }
    }


    /**
     * Takes oldPath and current from each item with !!, so both must be set. The source paths are
     * removed from the "LOCAL" list, but only top-level selections were registered there.
     * Encrypting folder /s/D reports /s/D/a and then /s/D, and only /s/D matches an entry.
     * Encryption reports the source paths, decryption the destination paths.
     */
    private fun dealLocalDataAndNotify(resultCode: Int, resultList: List<StorageViewModel.OpInfo>, isEncrypt: Boolean){
        val sourcePaths = ArrayList<String>()
        val destPaths = ArrayList<String>()
        resultList.forEach { info ->
            sourcePaths.add(info.oldPath!!)
            destPaths.add(info.current!!)
        }
        LogUtil.e("RequestModel", "dealLocalDataAndNotify: $sourcePaths::::$destPaths")
        // Throws if the "LOCAL" entry has already been removed, so this must run while the batch
        // is still registered.
        val localIds = RemoteTaskUtil.taskMap["LOCAL"]!!
        localIds.removeAll(sourcePaths.toSet())
        if(isEncrypt){
            notifyLocalResult(resultCode,sourcePaths,isEncrypt)
        }else{
            notifyLocalResult(resultCode,destPaths,isEncrypt)
        }
    }

    /**
     * Sends the local outcome with the given code and a message built from the same list it
     * reports.
     */
    private fun notifyLocalResult(localResultCode: Int, ids: ArrayList<String>,isEncrypt: Boolean){
        RemoteEventManager.notifyMove(RemoteTaskUtil.TaskType.MOVE,
            0,
            ids,
            "LOCAL",
            localResultCode,buildMovingResultMessage(ids,localResultCode,isEncrypt),isEncrypt
        )
    }

    /**
     * Every cloud outcome uses code 20026; the text is built by the caller and may be empty.
     */
    private fun notifyCloudResult(cloudResult: String,isEncrypt: Boolean,ids: ArrayList<String>?) {
        RemoteEventManager.notifyMove(RemoteTaskUtil.TaskType.MOVE,
            0,
            ids,
            "CLOUD",
            20026,cloudResult,isEncrypt
        )
    }



    /**
     * Builds a failure text for a whole chunk from its size: one name passed through shortenString
     * with 22, two names joined by 、, or, for three or more, the first two names plus the count.
     * The list must hold at least one entry. Encrypt and decrypt use different string sets.
     */
    private fun notifyCloudAddResult(
        failFiles: List<LcgFile>, isEncrypt: Boolean, movedResultList: ArrayList<String>?
    ) {
        val length = failFiles.size
        val context = ContextUtil.getContext()
        val message = when (isEncrypt) {
            true -> when (length) {
                1 -> context.getString(R.string.cloud_copy_move_tips_error_two, TextFormatUtils.shortenString(
                    failFiles[0].getFileName(),22))
                2 -> context.getString(R.string.cloud_copy_move_tips_error_two, "${TextFormatUtils.shortenName(
                    failFiles[0].getFileName())}、${TextFormatUtils.shortenName(failFiles[1].getFileName())}")
                else -> context.getString(R.string.cloud_copy_move_tips_error_more,
                    "${TextFormatUtils.shortenName(failFiles[0].getFileName())}、${TextFormatUtils.shortenName(failFiles[1].getFileName())}",
                    length
                )
            }
            else -> when (length) {
                1 -> context.getString(R.string.cloud_copy_move_tips_decrypt_error_two, TextFormatUtils.shortenString(
                    failFiles[0].getFileName(),22))
                2 -> context.getString(R.string.cloud_copy_move_tips_decrypt_error_two, "${TextFormatUtils.shortenName(
                    failFiles[0].getFileName())}、${TextFormatUtils.shortenName(failFiles[1].getFileName())}")
                else -> context.getString(R.string.cloud_copy_move_tips_decrypt_error_more,
                    "${TextFormatUtils.shortenName(failFiles[0].getFileName())}、${TextFormatUtils.shortenName(failFiles[1].getFileName())}",
                    length
                )
            }
        }
        RemoteEventManager.notifyMove(RemoteTaskUtil.TaskType.MOVE,
            0,
            movedResultList,
            "CLOUD",
            20026,
            message,isEncrypt
        )
    }

    /**
     * Start notice with code 20027, sent once per list kind before any processing begins.
     */
    private fun notifyMoveStatus(
        isEncrypt: Boolean, actionType: String, taskList: ArrayList<String>,message: String){
        RemoteEventManager.notifyMove(RemoteTaskUtil.TaskType.MOVE,
            0,
            taskList,
            actionType,
            20027,
            message,isEncrypt
        )
    }

    /**
     * 分类文件和目录
     * 将输入的文件集合按照类型进行分类，分别存储到文件列表和目录列表中
     *
     * @param fileList 需要分类的文件集合
     * @param freshLpsut 获取认证信息时是否刷新
     * @param isPrivacySpace 是否为隐私空间
     * @return HashMap<String, ArrayList<LcgFile>>? 返回包含文件和目录列表的HashMap，如果没有文件则返回null
     */
    private fun groupFilesByKind(
        fileList: ArrayList<LcgFile>? = null,
        freshLpsut: Boolean = true,
        isPrivacySpace: Boolean = false
    ): HashMap<String, ArrayList<LcgFile>>? {
        // 检查云实例是否初始化
        if (SyncHolder.lcgDisk != null) {
            // 获取st认证信息
            val st = LsfWrapper.getStForDefaultContext(
                "contact.cloud.lps.lenovo.com",
                freshLpsut
            )

            // 构建认证头信息
            val headers = CloudAuthHeaders.buildAuthHeaders(null)
            // The token is added to the shared OkHttpFacade headers before any listing call, so
            // that later cloud requests made through that client carry it.
            headers.put("X-Lesync-Token", st)  // 添加 X-Lesync-Token
            OkHttpFacade.getInstance().addCommonHeaders(headers)

            // 初始化文件列表和目录列表
            var onlyFileList: ArrayList<LcgFile> = ArrayList()
            var onlyDirList: ArrayList<LcgFile> = ArrayList()

            // 遍历文件集合，递归收集所有文件和目录
            fileList?.forEach { file ->
                collectFilesRecursively(file, onlyFileList, onlyDirList, isPrivacySpace)
            }

            // 创建结果HashMap
            val destMap = HashMap<String, ArrayList<LcgFile>>()

            // 如果有目录，按路径长度降序排序存储
            if (onlyDirList.size > 0) {
                // Sorting by full path length, longest first, puts deeper entries before their
                // parents, so /a/b/c comes before /a/b. Chunked empty-directory deletion therefore
                // removes children first. sortedWith returns a new list, which is wrapped in a new
                // ArrayList and stored.
                onlyDirList = ArrayList(onlyDirList.sortedWith(
                    compareByDescending<LcgFile> { it.getFullPath().length }
                ))
                destMap.put("DIR", onlyDirList)
            }

            // 如果有文件，按路径长度降序排序存储
            if (onlyFileList.size > 0) {
                onlyFileList = ArrayList(onlyFileList.sortedWith(
                    compareByDescending<LcgFile> { it.getFullPath().length }
                ))
                destMap.put("FILE", onlyFileList)
            }

            // 如果既没有文件也没有目录，返回null
            if (onlyDirList.size == 0 && onlyFileList.size == 0) {
                // Both this case and an unset lcgDisk return null, and performMove treats the two
                // alike.
                return null
            }

            // 调试日志：输出所有找到的目录和文件路径
            val dirs = ArrayList<String>()
            // These path lists are gathered only for the debug logs below.
            onlyDirList.forEach { file ->
                dirs.add(file.getFullPath())
            }
            LogUtil.d("RequestModel", "find all dirs: $dirs")

            val files = ArrayList<String>()
            onlyFileList.forEach { file ->
                files.add(file.getFullPath())
            }
            LogUtil.d("RequestModel", "find all files: $files")

            return destMap
        }
        return null  // 云实例未初始化，返回null
    }



    /**
     * 递归收集文件和目录信息
     * 遍历文件树，将目录和文件分别存入不同的列表中
     *
     * @param file 当前处理的文件或目录
     * @param onlyFileList 存储文件的列表
     * @param onlyDirList 存储目录的列表
     * @param isPrivacySpace 是否为隐私空间
     */
    private fun collectFilesRecursively(file: LcgFile, onlyFileList: ArrayList<LcgFile>, onlyDirList: ArrayList<LcgFile>, isPrivacySpace: Boolean) {
        // 获取云存储实例
        val cloudLister = SyncHolder.lcgDisk
        // Does nothing when lcgDisk is unset, so an item is then neither counted as a file nor as
        // a directory.
        if (cloudLister != null) {
            // A directory is added before its children, so the list is parent-first until
            // groupFilesByKind re-sorts it. Each directory costs one fetchSubFiles call, so a deep
            // tree makes one listing call per directory.
            if (file.isDirectory()) {  // 如果是目录
                onlyDirList.add(file)  // 将目录添加到目录列表
                // 记录目录信息日志
                LogUtil.d("RequestModel", "find dir dirPath:${file.getAbsoluteDirectoryPath()} name: ${file.getFileName()}")
                // 获取目录下的子文件和目录
                val subFiles = cloudLister.fetchSubFiles(file, isPrivacySpace)
                // 遍历所有子项
                subFiles.forEach { subFile ->
                    // 设置子项的完整路径
                    subFile.setAbsoluteDirectoryPath(file.getAbsoluteDirectoryPath() + "/" + file.getFileName())
                    // 如果是目录，递归处理
                    if (subFile.isDirectory()) {
                        // Before recursing, each child's directory path is set to its parent's
                        // directory path plus "/" plus the parent's name, so paths build up from
                        // the top item: a child of Docs in /work gets /work/Docs. A subdirectory
                        // is added to onlyDirList by its own call, not here.
                        collectFilesRecursively(subFile, onlyFileList, onlyDirList, isPrivacySpace)
                    } else {
                        // 如果是文件，添加到文件列表
                        onlyFileList.add(subFile)
                        // 记录文件信息日志
                        LogUtil.d("RequestModel", "find file dirPath:${subFile.getAbsoluteDirectoryPath()} name:${subFile.getFileName()} ")
                    }
                }
            } else {
                // 如果是文件，添加到文件列表
                onlyFileList.add(file)
                LogUtil.d("RequestModel", "find file dirPath:${file.getAbsoluteDirectoryPath()} name:${file.getFileName()} ")
            }
        }
    }

    /**
     * The return value is 1 when the pass completes, 0 when the target is a file or an exception
     * occurs, and -1 when free space is too small. The callback fires once per file or directory
     * handled. byBytes reports success, current is the destination path, and oldPath is
     * the source path.
     */
    fun encryptFiles(targetFile: String, needEncryptFiles: Collection<String>?, cb: ((StorageViewModel.OpInfo) -> Unit)? = null): Int {
        // For each top-level entry, targetDir becomes targetFile/<directory name> when the source
        // is a directory. It is reset to targetFile after that entry, so a file source lands
        // directly in targetFile.
        var targetDir = targetFile
        // Resolved once per call. The URL-safe Base64 of its bytes is passed to every encode call,
        // and the raw value is stored as sBelong on each file and directory row.
        val userId = LsfWrapper.resolveUserId()
        // Any Throwable inside ends the whole pass with 0. Only an existing regular file is
        // rejected as target; a missing target path passes this check, and its directories are
        // created later by mkdirs.
        return try {

            // targetDir参数要求是dir
            if (File(targetFile).isFile) {
                LogUtil.d(TAG, "encryt targetFile $targetFile is File", true)
                return 0
            }

            LogUtil.d(TAG, "encryt start", true)
            val start = System.currentTimeMillis()
            var needNowEncryptFiles = needEncryptFiles

                // The exception is caught below, so a null list yields 0.
                if (needNowEncryptFiles == null) {
                    throw IllegalArgumentException("FilesClipboard has no data")
                }
            var totalCounts = 0
            var totalBytes = 0L

            // Size pre-check. Paths in Android's data area are counted through the DocumentFile of
            // the matching entry in FileUtils.mChooseFiles, adding 0 when no entry matches. Other
            // paths are walked and every regular file's length is added. Example: files of 3 MB
            // and 5 MB need 8 MB, so with 6 MB free the method returns -1 before writing anything.
            // totalCounts only appears in the log.
            needNowEncryptFiles.forEach {
                if(AndroidDataAccess.isAndroidDataPath(it)){
                    val it1 = FileUtils.mChooseFiles.firstOrNull { a -> a.filePath == it }
                    val handleDf = it1?.documentFile?.let { it2 -> AndroidDataAccess.countFilesAndSize(it2) }
                    totalCounts += (handleDf?.first?:0)
                    totalBytes += (handleDf?.second?:0)
                    LogUtil.d(TAG, "totalCounts: $totalCounts --  totalBytes: $totalBytes", true)
                }else{
                    File(it).walkTopDown().forEach { i ->
                        LogUtil.d(TAG, "file in File(it) is:"+i.absolutePath, true)
                        if (i.isFile) {
                            totalCounts += 1
                            totalBytes += i.length()
                        }
                    }
                }

            }
            // Free space is read from the IStorage.Name.EMMC storage only, whatever volume
            // targetFile is on.
            val storage = StorageFactory.createStorage(ContextUtil.getContext(), IStorage.Name.EMMC)
            val freeCapacityByByte = storage.getFreeCapacityByByte()
            if (freeCapacityByByte < totalBytes) {
                return -1
            }

            // The pass iterates over this copy of the input, not over the caller's collection.
            var newFileList = CopyOnWriteArrayList<String>()
            newFileList.addAll(needNowEncryptFiles)

            newFileList.forEach {
                LogUtil.d(TAG, "file in needEncryptFiles is:$it", true)
                val start1 = System.currentTimeMillis()
                val currentFile = File(it)
                // A missing top-level entry is reported as failed with an empty destination, and
                // the pass moves on to the next entry.
                if (!currentFile.exists()) {
                    LogUtil.d(TAG, "encrypt skip not exist file $currentFile", true)
                    cb?.invoke(StorageViewModel.OpInfo("", 0, 0, 0, 0, false, currentFile.path))
                    return@forEach
                }

                if (currentFile.isDirectory) {
                    // 获取目录本身的名字
                    targetDir = targetFile + File.separator + currentFile.name

                }
                LogUtil.d(TAG, "targetDir is: $targetDir", true)
                LogUtil.d(TAG, "currentFile is:"+currentFile.absolutePath, true)

                // walkBottomUp visits a directory's contents before the directory itself. By the
                // time a directory is reached, its files have been encrypted and deleted, so the
                // empty-source check below can remove it.
                currentFile.walkBottomUp().forEach { file ->
                    LogUtil.d(TAG, "file in currentFile.walkBottomup is:"+file.absolutePath, true)

                    if (file.isFile) {
                        if (file.exists()) {

                            // 确定最终的目标文件
                            // 如果源是目录，则目标应该是 targetDir 下相应的相对路径
                            // 如果源是文件，则目标就是 targetDir
                            val rPath = SafeBoxFileUtil.getRelativePath(currentFile, file)
                            LogUtil.d(TAG, "relativePath0 is:$rPath", true)
                            // Only the last segment of the relative path is encoded and directory
                            // parts stay plain: a relative path sub/a.txt becomes sub/ followed by
                            // the encoded a.txt. An empty relative path falls back to the encoded
                            // name of the file itself.
                            var relativePath = ""
                            if (rPath.isNotEmpty()) {
                                if(rPath.contains("/")){
                                    val parentPath = rPath.substringBeforeLast("/")
                                    val fileName = rPath.substringAfterLast("/")
                                    relativePath = parentPath + File.separator + SafeBoxFileUtil.encodeName(fileName)
                                }else{
                                    relativePath = SafeBoxFileUtil.encodeName(rPath)
                                }
                            } else {
                                relativePath = SafeBoxFileUtil.encodeName(file.name)
                            }
                            LogUtil.d(TAG, "relativePath1 is:$relativePath", true)
                            val destFile = File(targetDir, relativePath)
                            LogUtil.d(TAG, "source1 $file to dest $destFile", true)
                            val parentDir = destFile.parentFile
                            // Missing parent directories are created. If that fails, a failed item
                            // is reported and return@forEach skips only this file, while the walk
                            // goes on with the next item.
                            if (parentDir != null && !parentDir.exists()) {
                                if (!parentDir.mkdirs()) {
                                    LogUtil.d(TAG, "encryt parent $parentDir can not create", true)
                                    cb?.invoke(StorageViewModel.OpInfo(destFile.path, 0, 0, 0, 0, false, file.path))
                                    // 父目录无法创建，跳过此文件
                                    return@forEach
                                }
                            }

                            // finalDest, not destFile, is used for the database row, the write,
                            // the callback and the cleanup.
                            val finalDest = SafeBoxFileUtil.renameIfNeedEncode(destFile)

                            // An exception inside this block is swallowed by runCatching. The pass
                            // then continues, and no callback is made for this file unless one was
                            // made before the throw.
                            runCatching {
                                val start1 = System.currentTimeMillis()
                                // A row already stored for the same destination path is deleted,
                                // so the new file's row replaces it.
                                val secretFileInfo1: SecretFileInfo? = SafeBoxDbManager.Companion.getInstance().secretFileDao.getFileByPath(finalDest.path, null)

                                // 如果存在重复的，先删除旧的，以新的为准
                                if (secretFileInfo1 != null) {
                                    SafeBoxDbManager.Companion.getInstance().secretFileDao.delete(secretFileInfo1)
                                }
                                // The row is inserted before the file is written so that its id is
                                // known. After a good write it is rebuilt with that id and
                                // updated. After a bad write, the partial destination and the row
                                // are removed.
                                val info = SafeBoxFileUtil.packSecretInfobefore(file)

                                info.sFilePath = finalDest.path
                                val insert = SafeBoxDbManager.Companion.getInstance().secretFileDao.insert(info)
                                val encrypt = SafeBoxFileUtil.encodeFileAddHeadAndTail(
                                    file,
                                    Base64Util.encodeWithUrlEncoder(userId.toByteArray()),
                                    finalDest)

                                if (encrypt) {
                                    // 加密成功后回写db
                                    val s = SafeBoxFileUtil.packSecretInfobefore(file)

                                    s.id = insert
                                    s.sFilePath = finalDest.path
                                    s.sFileCount = 0
                                    s.sBelong = userId
                                    s.sFileName = finalDest.name
                                    // 需要解码
                                    val realFileName = SafeBoxFileUtil.decodeName(finalDest.name)
                                    s.fileName = realFileName
                                    s.sFileSize = finalDest.length()
                                    s.sCoverPath = BitmapUtil.gernerateThumb(file)
                                    // Counts the parts of the path split on "/": /a/b/c.x splits
                                    // into "", a, b and c.x, giving 4.
                                    s.sPathLevel = finalDest.path.split("/").size
                                    s.sModifyTime = System.currentTimeMillis()
                                    s.sStatus = true
                                    SafeBoxDbManager.Companion.getInstance().secretFileDao.update(s)

                                    // The callback runs before the source is deleted, while
                                    // finalDest already exists, so performMove can read its
                                    // length.
                                    cb?.invoke(StorageViewModel.OpInfo(finalDest.path, 0, 0, 0, 0, encrypt, file.path))

                                    // 删除源文件
                                    IStorage.deleteFileOnDisk(ContextUtil.getContext(), file.absolutePath)
                                    LogUtil.d(TAG, "encrypt $file to $finalDest sus", true)
                                } else {
                                    // Failure cleanup: the partial destination file and the row
                                    // inserted above are removed, and a failed item is reported
                                    // with that destination path.
                                    IStorage.deleteFileOnDisk(ContextUtil.getContext(), finalDest.absolutePath)
                                    info.id = insert
                                    SafeBoxDbManager.Companion.getInstance().secretFileDao.delete(info)
                                    cb?.invoke(StorageViewModel.OpInfo(finalDest.path, 0, 0, 0, 0, encrypt, file.path))
                                    LogUtil.d(TAG, "encrypt $file to $finalDest error", true)
                                }
                            }
                        } else {
                            // The file vanished between the walk and this check; it is reported as
                            // failed with an empty destination.
                            LogUtil.d(TAG, "encrypt skip not exist file $file", true)
                            cb?.invoke(StorageViewModel.OpInfo("", 0, 0, 0, 0, false, file.path))
                        }
                    } else if (file.isDirectory) {

                        // 计算当前遍历到的目录相对于源根目录的路径
                        val relativePath = SafeBoxFileUtil.getRelativePath(currentFile, file)
                        // Directory names are not encoded, unlike file names, so the tree under
                        // targetDir keeps its plain folder names.
                        LogUtil.d(TAG, "relativePath2 is:$relativePath", true)
                        // 将相对路径应用到目标根目录下，重建目录结构
                        val destFile = if (relativePath.isNotEmpty()) {
                            File(targetDir, relativePath)
                        } else {
                            File(targetDir) // 当前目录即源根目录时，relativePath为空
                        }

                        // 确保目标目录的父目录存在
                        val parentDir = destFile.parentFile
                        if (parentDir != null && !parentDir.exists()) {
                            if (!parentDir.mkdirs()) {
                                LogUtil.d(TAG, "encryt parent $parentDir can not create", true)
                                cb?.invoke(StorageViewModel.OpInfo(destFile.path, 0, 0, 0, 0, false, file.path))
                                return@forEach // 无法创建父目录，跳过
                            }
                        }

                        LogUtil.d(TAG, "source3 dirfile $file to dest $destFile", true)

                        // 确保目录本身在目标位置被创建
                        if (!destFile.exists()) {
                            destFile.mkdir()
                        }

                        val secretFileDao = SafeBoxDbManager.Companion.getInstance().secretFileDao
                        var secretFileInfo1 = secretFileDao.getFileByPath(destFile.path)
                        // If a row already exists for this destination directory, nothing more
                        // happens for it: no new row, no callback and no deletion of the source
                        // directory. The cleanup pass at the end may still remove that source if
                        // it is empty.
                        if (secretFileInfo1 != null) {
                            // 目标目录已有记录，跳过
                            return@forEach
                        }

                        secretFileInfo1 = SafeBoxFileUtil.packSecretInfobefore(file)

                        secretFileInfo1.sFilePath = destFile.path
                        // sFileCount is the number of entries now in the destination directory,
                        // whose contents were written before it because of the bottom-up walk.
                        secretFileInfo1.sFileCount = destFile.listFiles().size
                        secretFileInfo1.sBelong = userId
                        secretFileInfo1.sFileName = destFile.name
                        secretFileInfo1.sFileSize = 0L
                        secretFileInfo1.sCoverPath = null
                        secretFileInfo1.sPathLevel = destFile.path.split("/").size
                        secretFileInfo1.sModifyTime = System.currentTimeMillis()
                        secretFileInfo1.sStatus = true
                        SafeBoxDbManager.Companion.getInstance().secretFileDao.insert(secretFileInfo1)

                        cb?.invoke(StorageViewModel.OpInfo(destFile.path, 0, 0, 0, 0, true, file.path))

                        // 源目录已空时删除
                        if (file.list().isNullOrEmpty()) {
                            // The source directory is removed only when nothing is left in it; if
                            // a file inside failed and stayed, the directory stays too.
                            IStorage.deleteFileOnDisk(ContextUtil.getContext(), file.absolutePath)
                        }
                    } else {
                        LogUtil.d(TAG, "encryt skip dir $file", true)
                    }
                }
                // 恢复目标根目录
                targetDir = targetFile
            }

            // 清理源位置遗留的空目录
            newFileList.forEach {
                // Cleanup pass: walks each top-level source from the top and deletes every
                // directory that is empty at the moment it is visited.
                val file = File(it)
                if (file.exists()) {
                    Log.e("RequestModel", "decrypt: clear " + file.absolutePath)
                    file.walkTopDown().forEach { dir ->
                        if (dir.isDirectory && dir.listFiles().isNullOrEmpty()) {
                            IStorage.deleteFileOnDisk(ContextUtil.getContext(), dir.absolutePath)
                        }
                    }
                }
            }

            val end = System.currentTimeMillis()
            LogUtil.d(TAG, "encryt cost ${(end - start)}", true)
            // 1 only means the pass finished; individual failures reach the caller through the
            // callback.
            return 1

        } catch (e: Throwable) {
            e.printStackTrace()
            LogUtil.w(TAG, "encryt exception  " + e.message)
            return 0
        }
    }


    /**
     * Reverse of encryptFiles: each file is decoded into targetFile, with the last segment of its
     * name decoded. Returns 1 when the pass ends, 0 for a file target or an exception, -1 when
     * free space is smaller than the inputs' total size, and -3 when no list was given and the
     * clipboard has no paths. With hasClipboard false, sources, thumbnails and database rows are
     * removed after each good write; with it true they are kept.
     */
    fun decryptFiles(targetFile: String, needDecryptFiles: Collection<String>?, hasClipboard: Boolean = false, cb: ((StorageViewModel.OpInfo) -> Unit)? = null): Int {
        var targetDir = targetFile
        return try {
            val userId = LsfWrapper.resolveUserId()

            // targetDir参数要求是dir
            if (File(targetFile).isFile) {
                LogUtil.d(TAG, "decrypt targetFile $targetFile is File", true)
                return 0
            }

            LogUtil.d(TAG, "decryt start", true)
            val start = System.currentTimeMillis()
            var needNowDecryptFiles = needDecryptFiles

                // Without an explicit list and without hasClipboard, the paths are taken from
                // FilesClipboard and the clipboard is cleared, so those paths are consumed once.
                if (hasClipboard.not() && needNowDecryptFiles.isNullOrEmpty()) {
                    if (FilesClipboard.getInstance() == null || FilesClipboard.getInstance().getPaths() == null) {
                        return -3
                    }
                    needNowDecryptFiles = FilesClipboard.getInstance().getPaths()
                    FilesClipboard.getInstance().clear()
                }

            var totalCounts = 0
            var totalBytes = 0L

            // Same size pre-check as in encryptFiles; the sizes summed here are those of the
            // encrypted source files.
            needNowDecryptFiles!!.forEach {
                if(AndroidDataAccess.isAndroidDataPath(it)){
                    val it1 = FileUtils.mChooseFiles.firstOrNull { a -> a.filePath == it }
                    val handleDf = it1?.documentFile?.let { it2 -> AndroidDataAccess.countFilesAndSize(it2) }
                    totalCounts += (handleDf?.first?:0)
                    totalBytes += (handleDf?.second?:0)
                    LogUtil.d(TAG, "totalCounts: $totalCounts --  totalBytes: $totalBytes", true)
                }else{
                    File(it).walkTopDown().forEach { i ->
                        LogUtil.d(TAG, "file in File(it) is:"+i.absolutePath, true)
                        if (i.isFile) {
                            totalCounts += 1
                            totalBytes += i.length()
                        }
                    }
                }

            }
            val storage = StorageFactory.createStorage(ContextUtil.getContext(), IStorage.Name.EMMC)
            val freeCapacityByByte = storage.getFreeCapacityByByte()
            if (freeCapacityByByte < totalBytes) {
                return -1
            }

            var newFileList = CopyOnWriteArrayList<String>()
            newFileList.addAll(needNowDecryptFiles)

            newFileList.forEach {
                LogUtil.d(TAG, "file in needDecryptFiles is:$it", true)
                val start1 = System.currentTimeMillis()
                val currentFile = File(it)

                // As in encryptFiles, a directory source is recreated under its own name, and
                // targetDir is reset after each top-level entry.
                if (currentFile.isDirectory) {
                    // 获取目录本身的名字
                    targetDir = targetFile + File.separator + currentFile.name

                }
                LogUtil.d(TAG, "targetDir is: $targetDir", true)
                LogUtil.d(TAG, "currentFile is:"+currentFile.absolutePath, true)

                currentFile.walkBottomUp().forEach { file ->
                    LogUtil.d(TAG, "file in currentFile.walkBottomup is:"+file.absolutePath, true)

                    if (file.isFile) {
                        if (file.exists()) {

                            // 确定最终的目标文件
                            // 如果源是目录，则目标应该是 targetDir 下相应的相对路径
                            // 如果源是文件，则目标就是 targetDir
                           val rPath = SafeBoxFileUtil.getRelativePath(currentFile, file)
                            LogUtil.d(TAG, "relativePath0 is:$rPath", true)
                           // Only the last segment is decoded; the parent parts of the relative
                           // path are used as they are stored.
                           var relativePath = ""
                            if (rPath.isNotEmpty()) {
                                if(rPath.contains("/")){
                                    val parentPath = rPath.substringBeforeLast("/")
                                    val fileName = rPath.substringAfterLast("/")
                                    relativePath = parentPath + File.separator + SafeBoxFileUtil.decodeName(fileName)
                                }else{
                                    relativePath = SafeBoxFileUtil.decodeName(rPath)
                                }
                            } else {
                                relativePath = SafeBoxFileUtil.decodeName(file.name)
                            }
                            LogUtil.d(TAG, "relativePath1 is:$relativePath", true)
                            val destFile = File(targetDir, relativePath)
                            LogUtil.d(TAG, "source1 $file to dest $destFile", true)
                            val parentDir = destFile.parentFile
                            if (parentDir != null && !parentDir.exists()) {
                                // This skip reports nothing through cb, unlike the directory case
                                // below.
                                if (!parentDir.mkdirs()) {
                                    LogUtil.d(TAG, "decryt parent $parentDir can not create", true)
                                    // 父目录无法创建，跳过此文件
                                    return@forEach
                                }
                            }

                            // renameIfNeed, not renameIfNeedEncode, picks the final destination
                            // here.
                            val finalDest = SafeBoxFileUtil.renameIfNeed(destFile)

                            runCatching {
                                val start1 = System.currentTimeMillis()
                                // The row is looked up by the encrypted source path; its fileSize,
                                // or null when there is no row, is passed to the decoder.
                                val secretFileInfo1: SecretFileInfo? =
                                    SafeBoxDbManager.getInstance().secretFileDao.getFileByPath(file.path)

                                // 解密期间将目标文件登记到LOCAL任务列表
                                RemoteTaskUtil.taskMap["LOCAL"]!!.add(finalDest.absolutePath)

                                // The destination sits in the "LOCAL" list only while it is being
                                // written. That entry must exist, or the !! just above throws
                                // inside runCatching and the file is skipped without a callback.
                                // Callers other than performMove must therefore register "LOCAL"
                                // first.
                                val decrypt = SafeBoxFileUtil.decodeFileRemoveHeadAndTail(
                                    file,
                                    secretFileInfo1?.fileSize,
                                    Base64Util.encodeWithUrlEncoder(userId.toByteArray()),
                                    finalDest)

                                RemoteTaskUtil.taskMap["LOCAL"]!!.remove(finalDest.absolutePath)

                                if (decrypt) {
                                    cb?.invoke(StorageViewModel.OpInfo(finalDest.path, 0, 0, 0, 0, decrypt, file.path))

                                    if (secretFileInfo1 != null) {
                                        val sCoverPath = secretFileInfo1.sCoverPath
                                        // A move, with hasClipboard false, deletes the thumbnail,
                                        // the encrypted source and its row, then asks the media
                                        // scanner to index the new file. A copy keeps all of these
                                        // and only generates a thumbnail from the decrypted file
                                        // for images or camera files whose stored cover is
                                        // missing. Without a row, nothing is deleted and no
                                        // thumbnail is made.
                                        if (hasClipboard.not()) {
                                            if (sCoverPath != null && File(sCoverPath).exists()) {
                                                IStorage.deleteFileOnDisk(ContextUtil.getContext(), sCoverPath)
                                            }
                                            IStorage.deleteFileOnDisk(ContextUtil.getContext(), file.absolutePath)
                                            SafeBoxDbManager.getInstance().secretFileDao.delete(secretFileInfo1)
                                            MediaScannerHelper.scanPath(ContextUtil.getContext(), finalDest.absolutePath)
                                        } else {
                                            val path = finalDest.path
                                            val isNeedThumb = (BitmapUtil.isImage(path)
                                                    || BitmapUtil.isCamera(finalDest.path))

                                            if ((sCoverPath == null || !File(sCoverPath).exists())
                                                && isNeedThumb
                                            ) {
                                                val needThumb = BitmapUtil.gernerateThumb(finalDest)
                                                LogUtil.d(TAG, "decrypt needThumb $needThumb $secretFileInfo1", true)
                                                val secretFileDao = SafeBoxDbManager.getInstance().secretFileDao
                                                secretFileInfo1.sCoverPath = needThumb
                                                secretFileDao.update(secretFileInfo1)
                                            }
                                        }
                                    }

                                    LogUtil.d(TAG, "decrypt $file to $finalDest sus", true)
                                } else {
                                    // On failure the partial output is deleted and a failed item
                                    // is reported; the encrypted source and its row stay.
                                    cb?.invoke(StorageViewModel.OpInfo(finalDest.path, 0, 0, 0, 0, decrypt, file.path))
                                    IStorage.deleteFileOnDisk(
                                        ContextUtil.getContext(),
                                        finalDest.absolutePath
                                    )
                                    LogUtil.d(TAG, "decryt $file to $finalDest fail", true)

                                }
                            }
                        } else {
                            LogUtil.d(TAG, "decryt skip not exist file $file", true)
                            cb?.invoke(StorageViewModel.OpInfo("", 0, 0, 0, 0, false, file.path))
                        }
                    } else if (file.isDirectory) {

                        val rPath = SafeBoxFileUtil.getRelativePath(currentFile, file)
                        LogUtil.d(TAG, "relativePath2 is:$rPath", true)
                        // Directory names are used as they are, which matches encryptFiles, where
                        // they are left unencoded as well.
                        val destFile = if(rPath.isNotEmpty()){ File(targetDir, rPath) }
                        else File(targetDir)


                        // 确保目标目录的父目录存在
                        val parentDir = destFile.parentFile
                        if (parentDir != null && !parentDir.exists()) {
                            if (!parentDir.mkdirs()) {
                                LogUtil.d(TAG, "decryt parent $parentDir can not create", true)
                                cb?.invoke(StorageViewModel.OpInfo(destFile.path, 0, 0, 0, 0, false, file.path))
                                return@forEach // 无法创建父目录，跳过
                            }
                        }

                        LogUtil.d(TAG, "decryt dirfile $file to dest $destFile", true)

                        // 确保目录本身在目标位置被创建
                        if (!destFile.exists()) {
                            destFile.mkdir()
                        }

                        // Only a move removes the source directory's row, and the directory itself
                        // when it is empty.
                        if (hasClipboard.not()) {
                            val secretFileDao = SafeBoxDbManager.getInstance().secretFileDao
                            val secretFileInfo1 = secretFileDao.getFileByPath(file.path)
                            if (secretFileInfo1 != null) SafeBoxDbManager.getInstance().secretFileDao.delete(secretFileInfo1)

                            // 源目录已空时删除
                            if (file.list().isNullOrEmpty()) {
                                IStorage.deleteFileOnDisk(ContextUtil.getContext(), file.absolutePath)
                            }
                        }

                        // Every directory that reaches this point is reported as successful.
                        cb?.invoke(StorageViewModel.OpInfo(destFile.path, 0, 0, 0, 0, true, file.path))
                    } else {
                        LogUtil.d(TAG, "decryt skip dir $file", true)
                    }

                }
                // 恢复目标根目录
                targetDir = targetFile
            }

            // Only for a move: empty directories under each source are deleted unless a database
            // row still refers to their path.
            if (hasClipboard.not()) {
                // 清理源位置遗留的、已无记录的空目录
                newFileList.forEach {
                    val file = File(it)
                    if (file.exists()) {
                        Log.e("RequestModel", "decrypt: clear " + file.absolutePath)
                        file.walkTopDown().forEach { dir ->
                            if (dir.isDirectory && dir.listFiles().isNullOrEmpty()) {
                                val secretFileDao = SafeBoxDbManager.getInstance().secretFileDao
                                if (secretFileDao.getFileByPath(dir.absolutePath) == null) {
                                    IStorage.deleteFileOnDisk(ContextUtil.getContext(), dir.absolutePath)
                                }
                            }
                        }
                    }
                }
            }

            val end = System.currentTimeMillis()
            LogUtil.d(TAG, "decryt cost ${(end - start)}", true)
            return 1

        } catch (e: Throwable) {
            e.printStackTrace()
            LogUtil.w(TAG, "decryt exception " + e.message)
            return 0
        }
    }




    /**
     * 批量删除空目录的方法
     * @param cloudList LcgFile列表，包含要删除的目录信息
     * @return 删除操作的结果
     */
    private fun cloudBatchDeleteEmptyDirs(cloudList: List<LcgFile>): LcgFarBool? {
        // 检查云盘实例是否初始化
        if (SyncHolder.lcgDisk == null) {
            // A null result makes performMove treat the whole chunk as failed.
            LogUtil.e("RequestModel", "cloudBatchEmptyDirDelete diskInstance must init")
            return null
        }
        val cloudLister = SyncHolder.lcgDisk!!

        // 执行删除操作并返回结果
        return cloudLister.cloudBatchEmptyDirDelete(*cloudList.toTypedArray())
    }


    /**
     * 将云端文件移动到隐私空间
     * @param cloudList 要移动的云端文件集合
     * @param cloudDest 目标路径
     * @return 移动操作的结果
     */
    private fun moveCloudFilesToPrivacy(cloudList: List<LcgFile>, cloudDest: String?): LcgFarBool? {
        // 检查云盘实例是否初始化
        if (SyncHolder.lcgDisk == null) {
            LogUtil.e("RequestModel", "cloudFileToPrivacy diskInstance must init")
            return null
        }
        // cloudDest is null when called from performMove.
        val cloudLister = SyncHolder.lcgDisk!!

        // 执行移动操作并返回结果
        return cloudLister.cloudFileToPrivacy(cloudDest, *cloudList.toTypedArray())
    }


    /**
     * Same guard and null result as cloudBatchDeleteEmptyDirs, but this one deletes empty
     * directories in the private space.
     */
    private fun privacyBatchDeleteEmptyDirs(cloudList: List<LcgFile>): LcgFarBool? {
        // 检查云盘实例是否初始化
        if (SyncHolder.lcgDisk == null) {
            LogUtil.e("RequestModel", "privacyBatchEmptyDirDelete diskInstance must init")
            return null
        }
        val cloudLister = SyncHolder.lcgDisk!!

        // 执行删除操作并返回结果
        return cloudLister.privacyBatchEmptyDirDelete(*cloudList.toTypedArray())
    }


    /**
     * cloudDest is the sourcePath that performMove received.
     */
    private fun moveFilesPrivacyToCloud(
        cloudList: List<LcgFile>,
        cloudDest: String
    ): LcgFarBool? {
        // 检查云盘实例是否初始化
        if (SyncHolder.lcgDisk == null) {
            LogUtil.e("RequestModel", "privacyFileToCloud diskInstance must init")
            return null
        }
        val cloudLister = SyncHolder.lcgDisk!!

        // 执行移动操作并返回结果
        return cloudLister.privacyFileToCloud(cloudDest, *cloudList.toTypedArray())
    }

}
