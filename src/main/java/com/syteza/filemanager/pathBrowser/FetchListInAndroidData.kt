/*
 * Builds the child list of a folder inside the Android data area from the model's repository,
 * working through tree documents. At the data root, API 33 and above uses a dedicated query, while
 * older versions use a granted tree document. Deeper paths use either a per-path tree document or
 * the model's stored documentFile. At the API 33 root the repository items are returned as they
 * are, and times are read in parallel when sorting by time. In every other case each entry is
 * filled from its document in parallel, and some entries are dropped.
 */
package com.syteza.filemanager.pathBrowser

import android.os.Build
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.mirror.utils.AndroidDataAccess
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.sort.Sort
import java.nio.file.Files
import java.nio.file.Paths
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

class FetchListInAndroidData(private val filePath: String, private val model: PathBrowserViewModel, private val showHidden:Boolean) {

    suspend fun run(scope: CoroutineScope):List<FileInfo> {

        // A null tempList means no usable document access was found, and the code further down
        // turns that into an empty list.
        val tempList = if (filePath == AndroidDataAccess.getAndroidDataPath()) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                model.repository.queryAndroidDataOn13()
            }else{
                val df =AndroidDataAccess.getAndroidDataDocument(model.app)
                if (df != null) {
                    model.repository.queryAndroidData(df, false)
                } else {
                    //无对/Android/data目录的tree权限

                    null
                }
            }
        }else{
                // On API 33 and above a package directory gets its own tree document, and any
                // other path falls back to the model's documentFile.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && AndroidDataAccess.isPackageDirectory(filePath)){
                    //api>=33并且不是data目录和application_id目录。

                    val documentFile = AndroidDataAccess.getTreeDocumentFile(model.app, filePath)
                    if (documentFile != null) {
                        model.repository.queryAndroidData(documentFile, false)
                    } else {
                        //无对filePath的tree权限

                        null
                    }
                }else{
                    //普通tree权限

                    val documentFile = model.documentFile
                    if (documentFile != null) {
                        model.repository.queryAndroidData(documentFile, false)
                    }else{

                        null
                    }

                }
        }

        //只有/Android/data在api33上遍历，其他情况遍历文件夹获取
        if (tempList!=null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && filePath == AndroidDataAccess.getAndroidDataPath()){
            // A null data field counts as an empty listing.
            val list = tempList.data ?: emptyList()
            //Android/data一级文件夹下的列表，其他文件夹已在fetchListInAndroidData方法中处理过文件时间和大小
            if (model.sortType == Sort.SortType.TIME) {

                // 获取文件时间，通过线程提高效率
                val mainCompleteJobs: List<Deferred<FileInfo>> = list.map { info ->
                    scope.async(Dispatchers.Default) {
                        // Each job updates its own FileInfo in place and returns it. A failed read
                        // only logs and leaves that item's time unchanged.
                        try {
                            info.modifiedTimeMillis = Files.getLastModifiedTime(Paths.get(info.filePath).toAbsolutePath()).toMillis()
                            info

                        } catch (e: Throwable) {
                            LogUtil.e("PathBrowserViewModel", "get main FileInfo modifiedTimeMillis failed: $e")
                            info
                        }
                    }
                }
                // The results are not used because the items in list are already updated. Waiting
                // makes sure every time is set before the list is returned.
                mainCompleteJobs.awaitAll()
            }
            return list
        }else {
            //其他设备或其他文件夹（也就是/Android/data/xxx）
            val tempTimeStartTime = System.currentTimeMillis()
            // A null tempList or null data ends here with an empty list.
            val fileList = tempList?.data ?: return emptyList()
            // Entries without a document map to null and never start a job.
            val mainCompleteJobs: List<Deferred<FileInfo?>?> = fileList.map { info ->
                val documentFile = info.documentFile ?: return@map null
                scope.async(Dispatchers.Default) {
                    try {
                        info.fileName = documentFile.name
                        // Recycle files are skipped whatever the sort type.
                        if (FileUtils.isRecycleFile(info.fileName)) {
                            return@async null
                        }
                        // Hidden means the name starts with a dot, so ".cache" is dropped unless
                        // showHidden is true.
                        info.isHidden = info.fileName.startsWith(".")
                        if (!showHidden && info.isHidden) {
                            return@async null
                        }
                        info.isDir = documentFile.isDirectory
                        // Only the field the current sort needs is read from the document, and
                        // unneeded fields are set to -1. Under SIZE, for example, a directory gets
                        // time -1 and keeps whatever fileSize it already had.
                        if (model.sortType == Sort.SortType.TIME) {
                            info.modifiedTimeMillis = documentFile.lastModified()
                            info.fileSize = -1L
                        } else if (model.sortType == Sort.SortType.SIZE) {
                            //对于size小于文件夹，只有文件有size
                            if (!info.isDir) info.fileSize = documentFile.length()
                            info.modifiedTimeMillis = -1L
                        } else {
                            info.fileSize = -1L
                            info.modifiedTimeMillis = -1L
                        }
                        return@async info
                    } catch (e: Throwable) {
                        LogUtil.e("PathBrowserViewModel", "android data get main FileInfo failed: $e")
                        return@async null
                    }
                }
            }
            // The first filterNotNull drops entries that never got a job, and the second drops
            // those a job rejected or failed on. The survivors keep the repository's order.
            val resultList = mainCompleteJobs.filterNotNull().awaitAll().filterNotNull()
            LogUtil.d("PathBrowserViewModel", "android data completeFileInfo dir cost: ${System.currentTimeMillis() - tempTimeStartTime}")


            return resultList
        }
    }
}
