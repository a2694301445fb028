/*
 * Runs a batch search test. It reads keyword and target-file pairs from a text file on shared
 * storage, runs each keyword through the app's search, and records where the target file ranks.
 * onStartClick starts an IO coroutine that parses the query file with readSearchParams and calls
 * SearchUtil.innerSearch for each pair. Each result callback orders the hits with
 * filterPageDataAndSort, finds the target by name and builds a SearchResult. That record is shown
 * in the result TextView and appended as one "#"-separated line to a file named with the start
 * time. searchJob links the start and stop buttons, and the AI search service is bound in onCreate
 * and unbound in onDestroy.
 */
package com.syteza.filemanager.aiFileService.test

import android.annotation.SuppressLint
import android.app.Application
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.FileManagerApplication
import com.syteza.filemanager.R
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.aiFileService.AiSearchManager
import com.syteza.filemanager.aiSearch.global.SearchUtil
import com.syteza.filemanager.cloud.model.CloudRepository
import com.syteza.filemanager.cloud.model.CloudViewModel
import com.syteza.filemanager.sort.Sort
import com.syteza.filemanager.utils.FileUtils
import com.syteza.filemanager.utils.ToastUtil
import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DataCollectionFragment : Fragment() {

    /**
     * Holds the coroutine of the latest run. onStartClick checks it to refuse a second run while
     * this one is active, and onStopClick cancels it.
     */
    private var searchJob: Job? = null
    private lateinit var rootView: View
    private lateinit var startBtn: Button;
    private lateinit var resultTextView: TextView
    private lateinit var labelTextView: TextView
    private lateinit var cloudViewModel: CloudViewModel;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // A binding failure is logged and swallowed, so the fragment is still created and its
            // view still inflated.
            AiSearchManager.ensureBound()
        } catch (e: Throwable) {
            e.printStackTrace()
            Log.e("DataCollectionFragment", "onCreate: ${e.message}")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated with the container's layout params but not attached to it, and
        // that return value is then used as this fragment's view.
        val view = inflater.inflate(R.layout.activity_test, container, false)
        rootView = view
        startBtn = view.findViewById(R.id.startBtn)
        resultTextView = view.findViewById(R.id.textView)
        labelTextView = view.findViewById(R.id.label)

        // Initialize ViewModels
        cloudViewModel = CloudViewModel(getApplication(), CloudRepository(getApplication()))
        // Set up UI
        view.findViewById<View>(R.id.btn_stop).setOnClickListener { v -> onStopClick(v) }
        // Only wires the start button; no search runs until it is clicked.
        dealSearch()
        return view;
    }

    override fun onDestroy() {
        // Unbinding happens before super.onDestroy(), pairing the ensureBound call in onCreate.
        AiSearchManager.unbindService()
        super.onDestroy()
    }

    val aiOtherDatas = ArrayList<BaseFileInfo>()

    @SuppressLint("SetTextI18n")
    private fun dealSearch() {
        startBtn.setOnClickListener { v -> onStartClick(v) }
    }

    private fun onStartClick(view: View) {
        view.isEnabled = false // Disable button
        try {
            // A search that is still running keeps the button disabled until stopped
            if (searchJob != null && searchJob?.isActive == true) {
                return
            }
            ToastUtil.showToastMessage(ContextUtil.getContext(), "开始搜索")
            val now = LocalDateTime.now()
            // The name carries the start time to the second, so each run writes its own file,
            // while all records of one run append to that same file.
            val searchResultFileName =
                now.format(DateTimeFormatter.ofPattern("yyyy_MM_dd_HH_mm_ss")) + "_data_collection_search_result.txt"
            labelTextView.text = "搜索结果会写入文件/storage/emulated/0/${searchResultFileName}"
            // launch returns at once. This try/catch therefore covers only the synchronous setup,
            // and exceptions thrown inside the coroutine are not caught by it.
            searchJob = lifecycleScope.launch(Dispatchers.IO) {
                val queryFile = File("/storage/emulated/0/query.txt")
                val searchParams = readSearchParams(queryFile)
                // UI changes go through a separate launch on Main because this coroutine runs on
                // the IO dispatcher.
                lifecycleScope.launch(Dispatchers.Main) {
                    resultTextView.text = ""
                    resultTextView.text = "搜索词条数: ${searchParams.size} \n"
                }
                searchParams.forEach { searchParam: SearchParam ->
                    LogUtil.d(
                        "DataCollectionFragment",
                        "search: ${searchParam.keyword} thread1: ${Thread.currentThread()}"
                    )
                    // Results arrive through the action callback. Each time it is invoked, one
                    // record is produced, so a keyword whose callback fires more than once yields
                    // several lines.
                    SearchUtil.innerSearch(
                        keyword = searchParam.keyword,
                        isShowDirectory = false,
                        isTitleMode = false,
                        action = { searchResult ->
                            lifecycleScope.launch {
                                // 初始化 搜索数据集合
                                val datas: List<BaseFileInfo> = filterPageDataAndSort(searchResult)
                                // The target is the first hit, in the order returned by
                                // filterPageDataAndSort, whose name without extension, trimmed,
                                // equals the target file name treated the same way. It is null
                                // when no hit matches.
                                val rlt = datas.firstOrNull { searchData ->
                                    FileUtils.getFileNameWithoutExtension(searchData.name).trim() ==
                                            FileUtils.getFileNameWithoutExtension(searchParam.targetFileName).trim()
                                }
                                LogUtil.d("DataCollectionFragment", "search ${rlt}")
                                // targetRanking is 1-based: a match at index 2 gives 3, and no
                                // match gives indexOf(null) = -1, plus 1 = 0. With no match,
                                // source 0 and similarity 0.0 are passed to the helpers.
                                val rlts = SearchResult(
                                    keyword = searchParam.keyword,
                                    targetFileName = searchParam.targetFileName,
                                    targetRanking = datas.indexOf(rlt) + 1,
                                    searchSourceDesc = getSearchSourceDesc(
                                        rlt?.searchSource ?: 0
                                    ),
                                    similarity = rlt?.similarity ?: 0.0,
                                    oriSimilarity = adjustSimilarity(
                                        rlt?.searchSource ?: 0,
                                        rlt?.similarity ?: 0.0
                                    )
                                );
                                val log = formatSearchResult(rlts)
                                LogUtil.d("DataCollectionFragment", log)

                                // The TextView accumulates every record, each prefixed by its
                                // timestamp line from formatSearchResult, while the file receives
                                // only the serialized line.
                                lifecycleScope.launch(Dispatchers.Main) {
                                    // 更新 TextView 内容
                                    resultTextView.text = resultTextView.text.toString() + log
                                }
                                // 写入到文件
                                writeFile(serializeResult(rlts), searchResultFileName)
                            }
                        },
                    )
                }
            }
        }catch (e:Throwable){
            LogUtil.d("DataCollectionFragment", "searchInPublicMediaStore: "+ e.message)
            resultTextView.text = e.toString()
        }
        // Reached right after launch returns, not when the search finishes. The early return above
        // skips this line and leaves the button disabled.
        view.isEnabled = true
    }

    /**
     * Returns a new list. Null or empty input gives an empty list. Otherwise, filtered-out hits
     * are dropped and the rest are split into three groups. Only what Sort.sortList returns for
     * the first two groups is returned, and lostData appears only in the log count.
     */
    private suspend fun filterPageDataAndSort(searchDatas: List<BaseFileInfo>?): ArrayList<BaseFileInfo> {
        if (searchDatas.isNullOrEmpty()) {
            // 置空 总数据
            return ArrayList()
        }

        val list = ArrayList<BaseFileInfo>()
        val normalDatas = ArrayList<BaseFileInfo>()
        val lostData = ArrayList<BaseFileInfo>()
        val aiOtherDatas = ArrayList<BaseFileInfo>()
        // 所有逻辑放到IO线程处理
        withContext(Dispatchers.IO) {
            LogUtil.d("DataCollectionFragment", "filterPageDataAndSort - searchDatas:${searchDatas.size}")
            // aiOtherDatas is local to each call, so overlapping callbacks from different
            // keywords do not share it.
            aiOtherDatas.clear()

            searchDatas.forEach {
                if (IStorage.matchesNonImageFilter(it)) {
                    // 跳过所有不满足仅搜索图片的数据
                    return@forEach
                }
                when {
                    // A hit that is both a vector source and zero-similarity lands in
                    // aiOtherDatas, because this branch is tested first.
                    IStorage.isDocOrFileNameVectorSource(it) -> {
                        // 处理文件名或文档类型数据
                        aiOtherDatas.add(it)
                    }

                    IStorage.hasZeroSimilarity(it) -> {
                        normalDatas.add(it)
                    }

                    else -> {
                        lostData.add(it)
                    }
                }
            }

            // normalDatas and aiOtherDatas both go to Sort.sortList with default type and
            // descending order, and its return value becomes the whole result.
            val sortedNormalDatas =
                Sort.sortList(
                    normalDatas,
                    aiOtherDatas,
                    Sort.SortType.DEFAULT,
                    Sort.OrderType.DESCEND
                )
            val sortDatas = sortedNormalDatas
            LogUtil.d(
                "DataCollectionFragment",
                "filterPageDataAndSort - categoryId:1 size ${searchDatas.size}" +
                        "- typeId:0 - aiOtherDatas: ${aiOtherDatas.size} - normalDatas:${normalDatas.size} - loseDatas:${lostData.size}"
            )
            LogUtil.d(
                "DataCollectionFragment",
                "filterPageDataAndSort similarity ${sortedNormalDatas.map { it.similarity }}"
            )
            list.addAll(sortDatas)
        }
        return list
    }

    private fun writeFile(text: String, fileName: String) {
        val file = File("/storage/emulated/0/", fileName)
        // appendText creates the file when absent and writes to its end in UTF-8, so every record
        // of a run accumulates in one file.
        file.appendText(text)
    }

    private fun getApplication(): Application {
        // The cast requires getAppContext to return the Application instance; any other context
        // type throws ClassCastException here.
        return FileManagerApplication.getAppContext() as Application
    }

    companion object {
        /**
         * One output record. targetRanking is 0 when the target was not found, and oriSimilarity
         * holds the value computed by adjustSimilarity.
         */
        data class SearchResult(
            val keyword: String,
            val targetFileName: String,
            val targetRanking: Int,
            val searchSourceDesc: String?,
            val similarity: Double?,
            val oriSimilarity: Double?
        )

        data class SearchParam(
            val keyword: String,
            val targetFileName: String
        )

        /**
         * 处理文件读取逻辑
         */
        fun readSearchParams(file: File): List<SearchParam> {
            /**
             * Each line has the form keyword#targetFileName; for example, "budget#plan.docx" gives
             * SearchParam("budget", "plan.docx"). Fields are not trimmed. A missing file gives an
             * empty list, and a read error returns the lines parsed so far.
             */
            val searchParams = mutableListOf<SearchParam>()
            if (!file.exists()) {
                LogUtil.d("DataCollectionFragment", "The file:${file.absolutePath} is not exist.")
                return searchParams
            }
            try {
                val inputStream = file.inputStream()
                val inputStreamReader = InputStreamReader(inputStream, "UTF-8")
                val bufferedReader = BufferedReader(inputStreamReader)
                var line: String? = bufferedReader.readLine()
                while (line != null) {
                    // A line without "#", including an empty line, splits into one element and
                    // is skipped. Extra "#" fields after the second are ignored.
                    val split = line.split("#")
                    split.takeIf { it.size >= 2 }?.let { searchParams.add(SearchParam(it[0], it[1])) }
                    line = bufferedReader.readLine()
                }
                inputStream.close()
            } catch (e: FileNotFoundException) {
                LogUtil.d("DataCollectionFragment", "FileNotFound The file:${file.absolutePath} is not exist.")
            } catch (e: IOException) {
                LogUtil.d("DataCollectionFragment", e.message)
            }
            return searchParams
        }

        /**
         * 处理搜索结果数据返回值
         */
        fun getSearchSourceDesc(searchSource: Int): String {
            // Compares against enum ordinals because hits carry searchSource as an Int. Any value
            // that is not one of the three listed sources maps to "other".
            return if (searchSource == IStorage.SearchSource.LOCAL.ordinal) {
                // 文件名匹配
                "文件名称的精准匹配"
            } else if (searchSource == IStorage.SearchSource.LOCAL_VECTOR_FILE_NAME.ordinal) {
                // 文件名向量
                "文件名称向量"
            } else if (searchSource == IStorage.SearchSource.LOCAL_VECTOR_DOC.ordinal) {
                // 文档向量
                "文档内容向量"
            } else {
                "other"
            }
        }

        /**
         * 处理搜索结果数据返回值
         */
        fun formatSearchResult(rlt: SearchResult): String {
            // 序列化
            val sb = StringBuilder()
            val now = LocalDateTime.now()
            // Produces two lines: the current time as yyyy-MM-dd HH:mm:ss, then the same line that
            // serializeResult writes to the file.
            return sb.append("${now.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))}\n")
                .append(serializeResult(rlt))
                .toString()
        }

        fun serializeResult(rlt: SearchResult): String {
            val sb = StringBuilder()
            // Fields are joined with "#", the same separator readSearchParams splits on, for
            // example budget#plan.docx#3#文件名称向量#0.623#0.5 followed by a newline. A null
            // description or similarity is written as the text null.
            return sb.append(rlt.keyword).append("#")
                .append(rlt.targetFileName).append("#")
                .append(rlt.targetRanking).append("#")
                .append(rlt.searchSourceDesc).append("#")
                .append(rlt.similarity).append("#")
                .append(rlt.oriSimilarity)
                .append("\n")
                .toString()
        }

        /**
         * 处理搜索结果数据返回值
         */
        fun adjustSimilarity(searchSource: Int, similarity: Double): Double {
            // Only the two vector sources are scaled: 0.623 from LOCAL_VECTOR_FILE_NAME becomes
            // 0.623 / 1.246 = 0.5, while LOCAL and any other source keep the value unchanged.
            return if (searchSource == IStorage.SearchSource.LOCAL.ordinal) {
                similarity
            } else if (searchSource == IStorage.SearchSource.LOCAL_VECTOR_FILE_NAME.ordinal) {
                similarity / 1.246
            } else if (searchSource == IStorage.SearchSource.LOCAL_VECTOR_DOC.ordinal) {
                similarity / 1.246
            } else {
                similarity
            }
        }
    }

    private fun onStopClick(view: View) {
        // cancel reaches only searchJob's own coroutine. The result callbacks and UI updates were
        // launched directly in lifecycleScope and are not its children, so those already started
        // keep running. The button is re-enabled even if nothing was running.
        searchJob?.cancel()
        startBtn.isEnabled = true;
    }
}
