package com.syteza.filemanager.cloud

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.syteza.filemanager.BaseFileInfo
import com.syteza.filemanager.DeviceType
import com.syteza.filemanager.R
import com.syteza.filemanager.Resource
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.base.BaseActivity
import com.syteza.filemanager.aiSearch.xiaotian.AnalyticSemanticResultModel
import com.syteza.filemanager.cloud.model.CloudViewModel
import com.syteza.filemanager.cloud.model.searchBySemanticModel
import com.syteza.filemanager.cloud.view.SearchAiAdapter
import com.syteza.filemanager.cloud.view.SearchAutoCompleteListView
import com.syteza.filemanager.ImagePre.ImageFileJumpManager
import com.syteza.filemanager.controller.FileOpener
import com.syteza.filemanager.faceCluster.PersonGroupItem
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.remoteDevice.RemoteDeviceFileListModel
import com.syteza.filemanager.sync.LcgFile
import com.syteza.filemanager.utils.FileUtils
import com.syteza.filemanager.widget.FmGridView
import com.syteza.filemanager.widget.FmSearchView
import kotlinx.coroutines.launch
import java.io.File

/**
 * The unified search screen: the word typed in its box (FmSearchView) and submitted searches this
 * phone's and the cloud drive's files together (CloudViewModel.search); results are shown by a
 * SearchAiAdapter (or the empty text when nothing matches), suggestions by a
 * SearchAutoCompleteListView. While the box is empty, the keywords searched before show instead (a
 * tap searches one again), with a control that clears them; the people groups of the face clusters
 * are loaded beside them. The voice assistant's request
 * (is_from_xiaotian) comes as its parsed query, seach_semantic_json. A tap opens a result: a drive's
 * file as the Cloud tab opens it (NStorageDetailFragment.openFile), a device's file as the device page does.
 */
class SearchFragment : NStorageDetailFragment(), SearchFragment.OnItemLongClickListener, SearchFragment.OnPositionIdListener {

    /** Tip shown above the results while the AI search explains itself; hides the count tip. */
    var aiTipsLayout: View? = null
    private var tipView: View? = null
    private var tipContent: TextView? = null
    private var resultView: FmGridView? = null
    private var autoCompleteView: SearchAutoCompleteListView? = null
    private var historyView: RecyclerView? = null
    private var historyAdapter: SearchHistoryAdapter? = null
    private var resultAdapter: SearchAiAdapter? = null
    private var faceDataList: List<PersonGroupItem> = emptyList()
    private var keyword: String? = null
    private var searchView: FmSearchView? = null
    private var clearHistoryView: View? = null
    private var emptyView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        keyword = arguments?.getString("keyword")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = inflater.context
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        searchView = FmSearchView(context).apply {
            id = R.id.common_search_bar
            enableToolbarMode()
            setIconifiedByDefault(false)
            setQueryHint(context.getString(R.string.main_page_search_tips))
            setmOnFocusListener { _, _ -> }
            // Cancel leaves the search screen.
            setOnCloseListener {
                activity?.finish()
                true
            }
        }
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        clearHistoryView = TextView(context).apply {
            id = R.id.clear_history
            setText(R.string.search_clear_history)
            setPadding(padding, padding / 2, padding, padding / 2)
            setOnClickListener {
                SearchHistoryUtil.clearHistory(requireContext())
                showHistory()
            }
        }
        emptyView = TextView(context).apply {
            id = R.id.search_empty
            setText(R.string.no_file)
            gravity = android.view.Gravity.CENTER
            setPadding(padding, padding * 2, padding, padding * 2)
            visibility = View.GONE
        }
        tipContent = TextView(context).apply { setPadding(padding, padding / 2, padding, padding / 2) }
        tipView = tipContent
        aiTipsLayout = TextView(context).apply { visibility = View.GONE }
        autoCompleteView = SearchAutoCompleteListView(context).apply { visibility = View.GONE }
        resultView = FmGridView(context)
        historyView = RecyclerView(context).apply {
            id = R.id.search_history_list
            layoutManager = LinearLayoutManager(context)
        }
        // The box takes the title's place in the host's toolbar, which its search mode leaves to it (BaseActivity.setSearchMode).
        requireActivity().findViewById<ViewGroup>(R.id.toolbar).addView(searchView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        (activity as? BaseActivity)?.setSearchMode(true)
        root.addView(clearHistoryView)
        root.addView(historyView)
        root.addView(aiTipsLayout)
        root.addView(tipView)
        root.addView(autoCompleteView)
        root.addView(emptyView)
        root.addView(resultView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val grid = resultView!!
        resultAdapter = SearchAiAdapter(grid).also {
            it.setCloudViewModel(cloudViewModel)
            it.setItemListeners(this, this)
        }
        grid.adapter = resultAdapter
        autoCompleteView?.setCloudViewModel(cloudViewModel)
        autoCompleteView?.setOnViewClickListener(this)
        cloudViewModel.searchResultLiveData.observe(viewLifecycleOwner) { showResult(it) }
        historyAdapter = SearchHistoryAdapterFactory().also {
            it.setItemListeners({ v -> searchView?.setQuery(v.tag as String, true) }) { v ->
                SearchHistoryUtil.removeKeywordFromHistory(requireContext(), v.tag as String)
                showHistory()
                true
            }
        }
        historyView?.adapter = historyAdapter
        searchView?.setOnQueryTextListener(object : FmSearchView.SearchQueryListener {
            override fun onQueryTextChange(newText: String): Boolean {
                if (newText.isEmpty()) showHistory()
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                search(query)
                return true
            }
        })
        viewLifecycleOwner.lifecycleScope.launch {
            faceDataList = loadFaceDataList()
        }
        val semanticJson = arguments?.takeIf { it.getBoolean("is_from_xiaotian") }?.getString("seach_semantic_json")
        if (semanticJson != null) {
            searchSemantic(semanticJson)
        } else {
            keyword?.takeIf { it.isNotEmpty() }?.let { searchView?.setQuery(it, true) }
        }
        showHistory()
    }

    /** Searches this phone and, for a signed-in user, the cloud drive. */
    private fun search(text: String) {
        keyword = text
        SearchHistoryUtil.saveKeywordToHistory(requireContext(), text)
        showHistory()
        cloudViewModel.search(text, arrayListOf(CloudViewModel.LOCAL, CloudViewModel.CLOUD), true) { }
    }

    /** The assistant's query, already parsed: its devices, type, time range, place and keyword. */
    private fun searchSemantic(json: String) {
        val model = Gson().fromJson(json, AnalyticSemanticResultModel::class.java)
        keyword = model.getInputKeyWord()
        searchView?.setQuery(keyword, false)
        viewLifecycleOwner.lifecycleScope.launch { cloudViewModel.searchBySemanticModel(model) { } }
    }

    /** An empty box shows the history (and its clear control while it holds any), a searched word its results. */
    private fun showHistory() {
        val history = SearchHistoryUtil.getAllHistoryKeywordList(requireContext())
        historyAdapter?.setHistory(history)
        historyAdapter?.notifyDataSetChanged()
        val boxEmpty = searchView?.query.isNullOrEmpty()
        historyView?.visibility = if (boxEmpty) View.VISIBLE else View.GONE
        clearHistoryView?.visibility = if (boxEmpty && history.isNotEmpty()) View.VISIBLE else View.GONE
        resultView?.visibility = if (boxEmpty) View.GONE else View.VISIBLE
        if (boxEmpty) {
            emptyView?.visibility = View.GONE
            tipView?.visibility = View.GONE
        }
    }

    private fun showResult(result: Resource<CloudViewModel.SearchResult>?) {
        searchView?.resetSearching()
        if (result !is Resource.Success) return
        val files = result.data?.files ?: emptyList()
        resultAdapter?.setItems(files)
        emptyView?.visibility = if (files.isEmpty() && !searchView?.query.isNullOrEmpty()) View.VISIBLE else View.GONE
        val tip = tipView ?: return
        updateTipVisibility(tipContent!!, tip, files.size)
    }

    override fun onItemClick(position: Int, id: Long) {
        val adapter = resultAdapter ?: return
        if (cloudViewModel.isSelectMode) {
            adapter.notifyDataSetChanged()
            return
        }
        // The suggestion list, while shown, reports positions of its own items.
        val suggestions = autoCompleteView?.takeIf { it.visibility == View.VISIBLE }
        val item = suggestions?.allData?.getOrNull(position) ?: adapter.getItem(position) as BaseFileInfo
        if (item.deviceType == DeviceType.CLOUD) return openFile(item.file as LcgFile, files = arrayListOf(item.file as LcgFile))
        if (item.deviceType == DeviceType.REMOTE) return openRemoteFile(item)
        if (item.deviceType != DeviceType.LOCAL) return
        val file = File((item.file as FileInfo).filePath)
        val context = context ?: return
        val uri = FileUtils.getShareUri(context, file, false) ?: return
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, FileUtils.getMimeType(file))
        FileUtils.grantPermissionForUri(context, uri, intent)
        startActivity(intent)
    }

    /** Online when it previews; else its downloaded copy, or a download of it. */
    private fun openRemoteFile(item: BaseFileInfo) {
        val model = item.file as RemoteDeviceFileListModel
        if (ImageFileJumpManager.isPreviewable(item)) {
            ImageFileJumpManager.openRemoteFilesOnline(activity, listOf(model), model)
            return
        }
        val path = RemoteTaskUtil.getLocalPath(model.deRegId, model.localfileid, model.name, model.size, model.modifyTime)
        if (path != null) FileOpener.getInstance().openFile(requireActivity(), path, null) else startRemoteDownLoad(listOf(model))
    }

    override fun onItemLongClick(view: View, item: BaseFileInfo): Boolean {
        if (!cloudViewModel.isSelectMode) {
            cloudViewModel.isSelectMode = true
            resultAdapter?.notifyDataSetChanged()
        }
        return true
    }

    override fun onBackPressed(): Boolean {
        if (cloudViewModel.isSelectMode) {
            cloudViewModel.isSelectMode = false
            resultAdapter?.uncheckAll()
            return true
        }
        return super.onBackPressed()
    }

    override fun getTitleResId(): Int = 0

    override fun onDestroyView() {
        aiTipsLayout = null
        tipView = null
        tipContent = null
        resultView = null
        autoCompleteView = null
        historyView = null
        historyAdapter = null
        clearHistoryView = null
        emptyView = null
        resultAdapter = null
        (searchView?.parent as? ViewGroup)?.removeView(searchView)
        searchView = null
        super.onDestroyView()
    }

    /** Long press on a search result (SearchAiAdapter); true when the press is consumed. */
    interface OnItemLongClickListener {
        fun onItemLongClick(view: View, item: BaseFileInfo): Boolean
    }

    /** Click on a row of the results or suggestions, by position and item id. */
    interface OnPositionIdListener {
        fun onItemClick(position: Int, id: Long)
    }
}
