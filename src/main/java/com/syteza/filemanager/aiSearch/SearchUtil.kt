/*
 * Runs a file search for an external caller and returns the merged hits as one JSON string,
 * grouped by file category with a cap on each group. queryAiSearchResult blocks its caller and
 * runs a plain local search. When smart search is allowed, it also runs geo, text-vector and
 * image-vector searches in parallel, then colours keyword matches in each file name. The combined
 * list goes to getFilteredResultDataString, which drops entries listed in RemoteTaskUtil.taskMap,
 * ranks the rest, buckets them by type and serializes each bucket's FileInfo. outSearchJob is
 * shared between calls, and each new query cancels the previous job first.
 */
package com.syteza.filemanager.aiSearch

import aidl.ISearchCallback
import aisearch.SearchConfig
import aisearch.SearchInputBean
import aisearch.SearchOutputBean
import android.os.RemoteException
import com.alvonor.smartconnect.plugin.IResultCallback
import com.google.gson.Gson
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.DeviceType
import com.syteza.filemanager.R
import com.syteza.filemanager.AppGlobals
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.absstorage.FileInfoAdapter
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.absstorage.StorageFactory
import com.syteza.filemanager.lcpsdklsf4_2_x.LsfWrapper
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.mirror.utils.FileUtils
import com.syteza.filemanager.search.database.entities.VectorFileMappingStruct
import com.syteza.filemanager.search.parser.SearchContext
import com.syteza.filemanager.search.parser.command.SmartSearchExcludeWildcardSymbol
import com.syteza.filemanager.search.parser.parse.SearchDateCommandParser
import com.syteza.filemanager.search.request.RequestModel
import com.syteza.filemanager.search.vecbase.FaissBizAdapter
import com.syteza.filemanager.search.vecbase.VectorFileDataManager
import com.syteza.filemanager.sort.Sort
import java.util.concurrent.CopyOnWriteArrayList
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.json.JSONArray
import org.json.JSONObject

object SearchUtil{

    private const val TAG = "search SearchUtil"
    /**
     * Holds the coroutine launched by the latest queryAiSearchResult call; it is assigned inside
     * runBlocking, so a call on another thread can cancel a search that is still running.
     */
    internal var outSearchJob: Job? = null
    /**
     * Wall-clock milliseconds at which the latest query passed the guard and started searching.
     */
    var searchStartTime:Long = 0
    /**
     * Cancels and forgets the current job; calling it when no job exists does nothing.
     */
    private fun cancelOutSearchJob() {
        outSearchJob?.cancel()
        outSearchJob = null
    }

    /**
     * 对外查询搜索结果(aiSearch接口)，结果以JSON字符串回调
     */
    fun queryAiSearchResult(key: String, callback: ISearchCallback) {
        // Each query starts by stopping whatever search the previous call left running, so two
        // queries never deliver into the same outSearchJob slot.
        cancelOutSearchJob()
        // Read once, before any coroutine starts, so every branch below sees the same setting.
        val smartSearch = RequestModel.isSearchAiEnable()
        if (outSearchJob?.isActive == true) {
            if(callback.asBinder() != null && callback.asBinder().isBinderAlive && callback.asBinder().pingBinder()){
                try {
                    callback.onSearchResult("") //空结果
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    LogUtil.e(TAG, "callback.onResult execption:" + ex.message)
                }
            }
            return
        }
        searchStartTime = System.currentTimeMillis()

        // Filled only just before the success callback, so on timeout or failure it usually stays
        // empty and the error path reports "{}".
        val searchDatas = ArrayList<BaseFileInfo>()

        // runBlocking holds the calling thread until the whole search, or its timeout, is
        // finished; the result reaches the client only through callback, never as a return value.
        runBlocking {
            try{
                // Runs outside the 5 s window, so loading the vector data does not eat into the
                // search timeout.
                VectorFileDataManager.getInstance().ensureLoaded()
                // The launched job is a child of this timeout scope, so withTimeout waits for it;
                // past 5000 ms the job is cancelled and a TimeoutCancellationException lands in
                // the catch below.
                withTimeout(5000L){ //5s
                    outSearchJob = launch {
                        val start = System.currentTimeMillis()
                        LogUtil.d("queryAiSearchResult", "search keyword:$key", true)
                        val isUserFlag = LsfWrapper.isUserLogin(AppGlobals.getApplication() as Context)
                        LogUtil.d("queryAiSearchResult", "isUserLogin:$isUserFlag")
                        // Smart search needs the setting on, a logged-in user, no wildcard in key,
                        // and key not matching a date format. For a multi-word key such as "a b",
                        // no single word may match a date format. For a one-word key the last
                        // clause reduces to smartSearch, which is already true here.
                        val canSmartSearch = smartSearch &&
                                isUserFlag &&
                                !SmartSearchExcludeWildcardSymbol.haveWildcard(key) &&
                                !SearchDateCommandParser.isDateFormatMatched(key) &&
                                key.split(" ").let { subFilterList ->
                                    if (subFilterList.size > 1) !subFilterList.any { SearchDateCommandParser.isDateFormatMatched(it) } else smartSearch
                                }
                        LogUtil.d("queryAiSearchResult", "smartSearch:$smartSearch canSmartSearch:$canSmartSearch")
                        // Each search switches to Dispatchers.Default and runs concurrently; the
                        // three smart searches stay null when canSmartSearch is false, so their
                        // awaits are skipped.
                        val localResult = async { searchLocal(key, smartSearch) }
                        val localGeoResult = if (canSmartSearch) async { searchLocalGeo(key) } else null
                        val localVectorTextResult = if (canSmartSearch) async { searchLocalTextVector(key) } else null
                        val localVectorImageResult = if (canSmartSearch) async { searchLocalImageVector(key) } else null
                        val allItem = ArrayList<BaseFileInfo>()
                        LogUtil.d("queryAiSearchResult", "await start")
                        // Awaits are in a fixed order, so allItem is always local hits, then geo,
                        // text-vector, then image-vector. The same file can appear from several
                        // sources; only AI image hits are deduplicated later.
                        val local = localResult.await()
                        val localGeo = localGeoResult?.await()
                        val vectorTextResult = localVectorTextResult?.await()
                        val vectorImageResult = localVectorImageResult?.await()

                        LogUtil.d("queryAiSearchResult", "await end cost:${System.currentTimeMillis() - start}", true)
                        allItem.addAll(local)
                        localGeo?.let { allItem.addAll(it) }
                        vectorTextResult?.let { allItem.addAll(it) }
                        vectorImageResult?.let { allItem.addAll(it) }

                        //将搜索词添加为高亮，不区分大小写
                        if(!Pattern.matches("[*?|]+", key)) {
                            val keywordList = SearchContext.generateKeywordList(key)
                            for (temp in allItem) {
                                val name = temp.name
                                val indexList = ArrayList<Int>()
                                // After one keyword's loop ends, index is -1, and indexOf with
                                // ignoreCase treats a negative start as 0, so each later keyword
                                // is searched again from the start of the name.
                                var index = 0
                                val spanName = SpannableString(name)
                                for (keyword in keywordList) {
                                    while (true) {
                                        // Case-insensitive search starting at index; for name
                                        // "ReportREPORT" and keyword "report" it finds 0, then 6,
                                        // then -1.
                                        index = name.indexOf(keyword, index, true)
                                        if (index == -1) {
                                            break
                                        }
                                        indexList.add(index)
                                        // SPAN_INCLUSIVE_EXCLUSIVE makes text inserted at the
                                        // start of a match take the colour, while text inserted at
                                        // its end does not.
                                        spanName.setSpan(
                                            ForegroundColorSpan(
                                                ContextUtil.getContext()
                                                    .getColor(R.color.search_highlight_color)
                                            ), index, index + keyword.length,
                                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                                        )
                                        // Jumps past the match so the same occurrence is not found
                                        // again; overlapping matches, such as "aa" twice in "aaa",
                                        // are therefore coloured once.
                                        index += keyword.length
                                    }
                                }
                                // Replaces the item's display name with the coloured copy, even
                                // when nothing matched.
                                temp.setFileNameSpannableString(spanName)
                            }
                        }

                        val cost = System.currentTimeMillis() - start
                        LogUtil.d("queryAiSearchResult SEARCH_RESULT", "Search done!!! ALL size:${allItem.size} cost:$cost", true)
                        // Copies into the outer list so the catch block can still serialize
                        // whatever was collected.
                        searchDatas.clear()
                        searchDatas.addAll(allItem)
                        LogUtil.d(TAG, "queryAiSearchResult 9 threadId---${Thread.currentThread()}")
                        // The binder must exist, be alive and answer a ping before the result is
                        // sent. An exception thrown by the client call is only logged, so it never
                        // becomes a search failure.
                        if(callback.asBinder() != null && callback.asBinder().isBinderAlive && callback.asBinder().pingBinder()) {
                            try {
                                callback.onSearchResult(getFilteredResultDataString(searchDatas)) //结果数据聚合
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                                LogUtil.e(TAG, "callback.onResult execption:" + ex.message)
                            }
                        }
                    }
                }
            }catch (e:Exception){
                // Reached on timeout or on any exception, including ensureLoaded. The client then
                // still gets one answer, built from searchDatas as it stood.
                LogUtil.e(TAG, e.stackTraceToString())
                if(callback.asBinder() != null && callback.asBinder().isBinderAlive && callback.asBinder().pingBinder()) {
                    try {
                        callback.onSearchResult(getFilteredResultDataString(searchDatas)) //异常时返回已有结果
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        LogUtil.e(TAG, "callback.onResult execption:" + ex.message)
                    }
                }
            }
        }
    }

    /**
     * 聚合结果数据，并去除暂停迁移的文件
     */
    internal fun getFilteredResultDataString(searchDatas: ArrayList<BaseFileInfo>):String{
        // Only paths reached when searchDatas is non-empty fill the buckets; with no input the
        // method returns "{}".
        val loseDatas = ArrayList<BaseFileInfo>()
        val aiPicDatas = ArrayList<BaseFileInfo>()
        val aiOtherDatas = ArrayList<BaseFileInfo>()
        val normalDatas = ArrayList<BaseFileInfo>()
        val dataMap = HashMap<String, ArrayList<BaseFileInfo>>()
        val resultJson = JSONObject()
        LogUtil.d(TAG, "getFilteredResultDataString - searchDatas:${searchDatas.size}")
        aiPicDatas.clear()
        aiOtherDatas.clear()
        if (searchDatas.isNotEmpty()) {
            val datas = CopyOnWriteArrayList<BaseFileInfo>()
            val unionTypeList =
                CopyOnWriteArrayList<BaseFileInfo>().apply { addAll(searchDatas) }
            //过滤暂停迁移的文件 - 以文件baseId为Key
            val needToDeleteIndexList =
                ArrayList<String>().apply { RemoteTaskUtil.taskMap["LOCAL"]?.let { addAll(it) } }
                    .apply {
                        RemoteTaskUtil.taskMap["CLOUD"]?.let { addAll(it) }
                    }
            // Entries with moveState set are removed only when at least one baseId is listed; with
            // empty lists every entry is kept, moved or not.
            if (needToDeleteIndexList.isNotEmpty()) {
                unionTypeList.removeIf { it.baseId in needToDeleteIndexList || it.moveState }
            }
            datas.addAll(unionTypeList)
            // The first matching test decides each entry's group. Entries that match none go to
            // loseDatas and never reach the JSON.
            datas.forEach continuing@{
                if (IStorage.matchesNonImageFilter(it)) {
                    aiPicDatas.add(it)
                } else if (IStorage.isDocOrFileNameVectorSource(it)) {
                    aiOtherDatas.add(it)
                } else if (IStorage.hasZeroSimilarity(it)) {
                    normalDatas.add(it)
                } else {
                    loseDatas.add(it)
                }
            }
            // Sorts the AI image group alone, with an empty second list, by DEFAULT order
            // descending, with the extra flag set to true.
            val aiPicDatas1 =
                Sort.sortList(
                    aiPicDatas,
                    ArrayList<BaseFileInfo>(),
                    Sort.SortType.DEFAULT,
                    Sort.OrderType.DESCEND,
                    true
                )
            // distinctBy keeps the first entry for each baseId, so after the descending sort the
            // highest-ranked copy survives; lists of size 0 or 1 are passed through unchanged.
            val aiPicDatas2 = if(aiPicDatas1.isNotEmpty() && aiPicDatas1.size >1 ){
                aiPicDatas1.distinctBy { it.baseId }.toMutableList() //保持原有顺序（降序）且按baseId去重
            }else {
                aiPicDatas1
            }
            // Combines normalDatas and aiOtherDatas into one descending list through
            // Sort.sortList; the log below prints aiOtherDatas alone, not this combined size.
            val aiOtherDatas1 = Sort.sortList(
                normalDatas,
                aiOtherDatas,
                Sort.SortType.DEFAULT,
                Sort.OrderType.DESCEND
            )
            LogUtil.d(
                TAG,
                "getFilteredResultDataString - size ${datas.size}- aiPicDatas:${aiPicDatas2.size} - aiOtherDatas: ${aiOtherDatas.size} - normalDatas:${normalDatas.size} - loseDatas:${loseDatas.size}"
            )
            //将同类型数据，拆分放到各自的list中
            //图片 - 10
            if (dataMap["image"] == null) {
                dataMap["image"] = ArrayList()
            }
            //视频 - 10
            if (dataMap["video"] == null) {
                dataMap["video"] = ArrayList()
            }
            //音频 - 3
            if (dataMap["audio"] == null) {
                dataMap["audio"] = ArrayList()
            }
            //文档 - 3
            if (dataMap["document"] == null) {
                dataMap["document"] = ArrayList()
            }
            //安装包 - 3
            if (dataMap["apk"] == null) {
                dataMap["apk"] = ArrayList()
            }
            //压缩包 - 3
            if (dataMap["archive"] == null) {
                dataMap["archive"] = ArrayList()
            }
            //文件夹 - 3
            if (dataMap["dir"] == null) {
                dataMap["dir"] = ArrayList()
            }

            //AI图片
            aiPicDatas2.forEach {
                if (dataMap["image"]!!.size < 10 && FileUtils.isImage(FileUtils.getFileExtension(it.name))) {
                    dataMap["image"]!!.add(it) //最多放10个图片
                }
            }

            //本地聚合
            aiOtherDatas1.forEach {
                if (dataMap["image"]!!.size < 10 && FileUtils.isImage(FileUtils.getFileExtension(it.name))) {
                    dataMap["image"]!!.add(it) //最多放10个图片
                }
                if (dataMap["video"]!!.size < 10 && FileUtils.isVideo(FileUtils.getFileExtension(it.name))) {
                    dataMap["video"]!!.add(it) //最多放10个视频
                }
                if (dataMap["audio"]!!.size < 3 && FileUtils.isAudio(FileUtils.getFileExtension(it.name))) {
                    dataMap["audio"]!!.add(it) //音频
                }
                if (dataMap["document"]!!.size < 3 && FileUtils.isDocumentByName(FileUtils.getFileExtension(it.name))) {
                    dataMap["document"]!!.add(it) //文档
                }
                if (dataMap["apk"]!!.size < 3 && FileUtils.isApk(FileUtils.getFileExtension(it.name))) {
                    dataMap["apk"]!!.add(it) //apk
                }
                if (dataMap["archive"]!!.size < 3 && FileUtils.isZip(FileUtils.getFileExtension(it.name))) {
                    dataMap["archive"]!!.add(it) //zip
                }
                // Folders are taken only for LOCAL entries whose file is a FileInfo marked as a
                // directory.
                if (dataMap["dir"]!!.size < 3 && (it.deviceType == DeviceType.LOCAL && it.file!= null && (it.file as FileInfo).isDir) ) {
                    dataMap["dir"]!!.add(it) //本地文件夹
                }
            }

            //JSON序列化
            dataMap.forEach {
                val key = it.key
                val value = it.value
                val cateJsonArray = JSONArray()
                if (value.isNotEmpty()) {
                    value.forEach {
                        cateJsonArray.put((it.file as FileInfo).toJson())
                    }
                    resultJson.put(key, cateJsonArray)
                }
            }
        }
        LogUtil.d(TAG, "getFilteredResultDataString result $resultJson")
        return resultJson.toString()
    }

    /**
     * Runs the plain storage search on Dispatchers.Default, sorted by time, passing smartSearch
     * through. Any exception yields an empty list.
     */
    internal suspend fun searchLocal(filter: String,smartSearch :Boolean) = withContext(Dispatchers.Default) {
        val start = System.currentTimeMillis()
        runCatching {
            val lists = StorageFactory
                .createStorage(ContextUtil.getContext(), IStorage.Name.SEARCH)
                .getItemList(filter, Sort.SortType.TIME, null,smartSearch, false)

            val items = ArrayList<FileInfoAdapter>()
            //限流 - 根据修改时间降序，取前500
            if (lists.size > 500) {
                if(lists.size>1){
                    lists.sortByDescending { it.modifiedTimeMillis }
                }
                lists.subList(0, 500).forEach{
                    items.add(FileInfoAdapter(it))
                }
                LogUtil.d("queryAiSearchResult SEARCH_RESULT"," limit ORI result to:500 size:${items.size} onResult: $items")
            } else {
                lists.forEach{
                    items.add(FileInfoAdapter(it))
                }
            }
            return@runCatching items
        }.onSuccess {
            LogUtil.d("queryAiSearchResult SEARCH_RESULT","ORI size:${it.size} costs:${System.currentTimeMillis() - start}",true)
        }.onFailure {
            LogUtil.d("queryAiSearchResult SEARCH_RESULT","e ORI size:0 costs:${System.currentTimeMillis() - start}",true)
            return@withContext listOf<BaseFileInfo>()
        }.getOrDefault(listOf<BaseFileInfo>())
    }

    //按地理位置搜索，不含Android/data路径
    internal suspend fun searchLocalGeo(filter: String) = withContext(Dispatchers.Default) {
        val start = System.currentTimeMillis()
        runCatching {
            val lists = StorageFactory
                .createStorage(ContextUtil.getContext(), IStorage.Name.SEARCH)
                .getItemListByGeo(filter, Sort.SortType.TIME, null, false)

            val items = ArrayList<FileInfoAdapter>()
            //限流 - 根据修改时间降序，取前400
            if (lists.size > 400) {
                if(lists.size>1){
                    lists.sortByDescending { it.modifiedTimeMillis }
                }
                lists.subList(0, 400).forEach{
                    items.add(FileInfoAdapter(it))
                }
                LogUtil.d("queryAiSearchResult SEARCH_RESULT"," limit GEO result to:400 size:${items.size} onResult: $items")
            } else {
                lists.forEach{
                    items.add(FileInfoAdapter(it))
                }
            }
            return@runCatching items
        }.onSuccess {
            LogUtil.d("queryAiSearchResult SEARCH_RESULT","GEO size:${it.size} costs:${System.currentTimeMillis() - start}")
        }.onFailure {
            LogUtil.e("queryAiSearchResult SEARCH_RESULT","e GEO size:0 costs:${System.currentTimeMillis() - start}")
            return@withContext listOf<BaseFileInfo>()
        }.getOrDefault(listOf<BaseFileInfo>())
    }

    //文本向量搜索
    internal suspend fun searchLocalTextVector(keyword: String): List<FileInfoAdapter> =
        withContext(Dispatchers.Default) {
            val start = System.currentTimeMillis()
            runCatching {
                val items = ArrayList<FileInfoAdapter>()

                    // items is returned right after searchText returns, so only hits the callback
                    // delivers before that return are included.
                    FaissBizAdapter.searchText(keyword, 50
                        , object : FaissBizAdapter.SearchCallback {
                            override fun onResults(
                                dataList: List<VectorFileMappingStruct>?,
                                filePathList: List<String>?,
                                documentFilePathList: List<String>?,
                                dataMap: HashMap<String, Double>?
                            ) {
                                LogUtil.d(TAG, "searchLocalTextVector vectorResult:$dataList")
                                val fileList = ArrayList<FileInfo>()
                                //filePathList 查媒体库后结果
                                val localVectorResultFromOri = IStorage.getItemListByPathMediaStore(filePathList, IStorage.SearchSource.LOCAL_VECTOR_FILE_NAME);
                                if(localVectorResultFromOri.size > 0){
                                    // Each score is looked up by filePath in dataMap; a path
                                    // missing from the map, or a null map, gives 0.0.
                                    localVectorResultFromOri.forEach { fileInfo -> fileInfo.similarity = dataMap?.get(fileInfo.filePath)?:0.0 }//分数转载到结果载体（原始数据对象）
                                    LogUtil.d("queryAiSearchResultSEARCH_RESULT","searchLocalTextVector in MediaStore size: ${localVectorResultFromOri.size}  onResult : $localVectorResultFromOri")
                                    fileList.addAll(localVectorResultFromOri)
                                }
                                if(fileList.isNotEmpty()) {
                                    fileList.forEach { items.add(FileInfoAdapter(it)) }
                                    LogUtil.d("queryAiSearchResult SEARCH_RESULT","searchLocalTextVector ALL size: ${items.size} onResult:$items")
                                }
                            }
                        })
                // Still empty when the callback found nothing in the media store or was not called
                // in time.
                items
            }.onSuccess {
                LogUtil.d("queryAiSearchResult SEARCH_RESULT","searchLocalTextVector size:${it.size} costs:${System.currentTimeMillis() - start}",true)
            }.onFailure {
                // Logs the failure; the caller then receives an empty list rather than the
                // exception.
                LogUtil.d("queryAiSearchResultSEARCH_RESULT","e searchLocalTextVector size:0 costs:${System.currentTimeMillis() - start}",true)
                return@withContext listOf<FileInfoAdapter>()
            }.getOrDefault(listOf<FileInfoAdapter>())
        }

    //图片向量搜索
    internal suspend fun searchLocalImageVector(keyword: String): List<FileInfoAdapter> =
        withContext(Dispatchers.Default) {
            // Image-vector search with the same flow as the text search, but up to 500 matches and
            // source LOCAL_VECTOR_IMAGE.
            val start = System.currentTimeMillis()
            runCatching {
                val items = ArrayList<FileInfoAdapter>()
                    // As with the text search, only callback results delivered before searchImages
                    // returns end up in items.
                    FaissBizAdapter.searchImages(keyword, 500
                        , object : FaissBizAdapter.SearchCallback {
                            override fun onResults(
                                dataList: List<VectorFileMappingStruct>?,
                                filePathList: List<String>?,
                                documentFilePathList: List<String>?,
                                dataMap: HashMap<String, Double>?
                            ) {
                                LogUtil.d("queryAiSearchResult", "searchLocalImageVector vectorResult: $dataList")
                                val fileList = ArrayList<FileInfo>()
                                //filePathList 查媒体库后结果
                                val localVectorResultFromOri = IStorage.getItemListByPathMediaStore(filePathList, IStorage.SearchSource.LOCAL_VECTOR_IMAGE);
                                if(localVectorResultFromOri.size > 0){
                                    // Copies each path's score from dataMap onto its FileInfo,
                                    // defaulting to 0.0, for the similarity-based grouping in
                                    // getFilteredResultDataString.
                                    localVectorResultFromOri.forEach{ fileInfo -> fileInfo.similarity = dataMap?.get(fileInfo.filePath)?:0.0 }//分数转载到结果载体（原始数据对象）
                                    LogUtil.d("queryAiSearchResult SEARCH_RESULT","searchLocalImageVector in MediaStore size:${localVectorResultFromOri.size} onResult:\n$localVectorResultFromOri")
                                    fileList.addAll(localVectorResultFromOri)
                                }

                                if(fileList.isNotEmpty()) {
                                    fileList.forEach { items.add(FileInfoAdapter(it)) }
                                    LogUtil.d("queryAiSearchResult SEARCH_RESULT","searchLocalImageVector ALL size:${items.size} onResult:\n$items")
                                }
                            }
                        })
                // Returns the collected adapters, or an empty list if nothing arrived through the
                // callback.
                items
            }.onSuccess {
                LogUtil.d("queryAiSearchResult SEARCH_RESULT","searchLocalImageVector size:${it.size} costs:${System.currentTimeMillis() - start}",true)
            }.onFailure {
                LogUtil.d("queryAiSearchResult SEARCH_RESULT","e searchLocalImageVector size:0 costs:${System.currentTimeMillis() - start}",true)
                return@withContext listOf<FileInfoAdapter>()
            }.getOrDefault(listOf<FileInfoAdapter>())
        }

    /**
     * Answers a smart-connect search plugin request that cannot run because the app has no file
     * read/write permission: the caller gets an empty, non-real-time result whose action says why.
     */
    fun resolveNoPermissionResult(requestId: Long, aiPluginId: Int, input: String?, inputBean: SearchInputBean?, callback: IResultCallback) {
        // The reply carries an empty SearchOutputBean list, so the caller gets no files, only the
        // reason in the action text.
        val result = SearchConfig()
        result.setRealTime(false)
        result.setFrom(1)
        result.setAction("No file permission for pluginId: $aiPluginId")
        result.setOutput(SearchOutputBean(ArrayList()))
        try {
            // The whole SearchConfig is sent to the plugin as a Gson JSON string, together with
            // the caller's requestId, plugin id and input.
            callback.onResultCallback(requestId, aiPluginId, input, Gson().toJson(result))
        } catch (e: RemoteException) {
            LogUtil.e(TAG, "resolveNoPermissionResult()", e)
        }
    }
}
