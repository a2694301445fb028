/*
 * A test screen that lists face-cluster person groups in a three-column grid, with each group
 * shown as a full-width header followed by its face images. Data comes from
 * FaceClusterInteractionManager on the IO dispatcher and is flattened into one list, which is
 * handed to the adapter back on the main thread. Buttons switch the adapter's click mode, filter
 * the shown groups by typed ids, or ask to merge two persons. The adapter is assigned in
 * onViewCreated right after the span lookup that reads it is installed, and before any click
 * handler can fire.
 */
package com.syteza.filemanager.faceCluster.test

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.faceCluster.FaceClusterInteractionManager
import com.syteza.filemanager.faceCluster.databinding.FragmentClusterResultBinding

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ClusterResultFragment : Fragment() {
    private lateinit var viewBinding: FragmentClusterResultBinding

    /**
     * Each value is passed to the adapter through setClickType, and its enum name is shown as-is
     * in choseTextView.
     */
    enum class ClickType {
        COMPARE_FACE,
        MARK_FACE
    }

    private lateinit var adapter: FaceClusterResultAdapter
    /**
     * Reads viewBinding on each access, so it is only usable once onCreateView has assigned the
     * binding.
     */
    private val recyclerView: RecyclerView
        get() = viewBinding.recyclerView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewBinding = FragmentClusterResultBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The span count of 3 must match the 3 that getSpanSize returns for headers, or headers
        // would not fill a whole row.
        val layoutManager = GridLayoutManager(context, 3)
        recyclerView.layoutManager = layoutManager

        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (adapter.isHeaderPosition(position)) 3 // 分组标题占满整行
                else 1 // 内容项占 1 列
            }
        }
        layoutManager.orientation = RecyclerView.VERTICAL

        adapter = FaceClusterResultAdapter()
        recyclerView.adapter = adapter
        // loadAllData switches to IO itself, so setItems runs on the main thread once loading has
        // finished.
        lifecycleScope.launch {
            val result = loadAllData()
            adapter.setItems(result)
        }

        viewBinding.compareButton.setOnClickListener { onCompareFaceClicked(it) }
        viewBinding.markButton.setOnClickListener { onMarkFaceClicked(it) }
        // The label starts as MARK_FACE and is kept in step with each mode button.
        viewBinding.choseTextView.text = ClickType.MARK_FACE.toString()

        viewBinding.groupIdsEditText.hint = "查询非合并组,空格分开,只需要输入id, 不加_person前缀"
        viewBinding.queryButton.setOnClickListener { onQueryButtonClicked(it) }

        viewBinding.clusterPersonButton.setOnClickListener { onClusterPersonButtonClicked(it) }

    }

    private fun onClusterPersonButtonClicked(view: View) {
        handleClusterPersonButtonAction()
    }

    private fun handleClusterPersonButtonAction() {
        lifecycleScope.launch {
            // Input is split on single spaces, so "person_3 7" gives fatherId 3 and childId 7,
            // while a double space produces a third, empty token and the input is ignored.
            val fatherIdAndChildId = viewBinding.clusterPersonEditText.text.toString().split(" ")
            if (fatherIdAndChildId.size == 2) {
                // toIntOrNull yields null on any non-numeric token after the "person_"
                // prefix is stripped, and the input is then ignored.
                val fatherId = fatherIdAndChildId[0].removePrefix("person_").toIntOrNull()
                val childId = fatherIdAndChildId[1].removePrefix("person_").toIntOrNull()
                val idList = listOf(fatherId, childId)
                if (idList.size == 2 && fatherId != null && childId != null) {
                    // The merge check runs off the main thread, and its result is only logged.
                    withContext(Dispatchers.IO) {
                        val res = FaceClusterInteractionManager.checkMergePerson(requireContext(), fatherId, childId)
                        LogUtil.d("devuser", "cluster person: $res")
                    }
                }
            }
        }
    }

    private fun onQueryButtonClicked(view: View) {
        handleQueryButtonAction()
    }

    private fun handleQueryButtonAction() {
        lifecycleScope.launch {
            // 隐藏键盘
            hideKeyboard()
            val groupIds = viewBinding.groupIdsEditText.text.toString()
            // An empty field reloads every group. Otherwise each space-separated token gets the
            // prefix, so "5 12" becomes ["person_5", "person_12"].
            val result = if (groupIds.isEmpty()) {
                loadAllData()
            } else {
                val groupIdList = groupIds.split(" ").map { "person_$it" }
                loadData(groupIdList)
            }
            adapter.setItems(result)
        }
    }

    private fun hideKeyboard() {
        val connector = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The token of the id field's window is used, so the keyboard opened for that field is the
        // one closed.
        connector.hideSoftInputFromWindow(viewBinding.groupIdsEditText.windowToken, 0)
    }

    private fun onMarkFaceClicked(it: View) {
        // Only the adapter's mode changes here, and the list is not reloaded.
        adapter.setClickType(ClickType.MARK_FACE)
        viewBinding.choseTextView.text = ClickType.MARK_FACE.toString()
    }

    private fun onCompareFaceClicked(it: View) {
        adapter.setClickType(ClickType.COMPARE_FACE)
        viewBinding.choseTextView.text = ClickType.COMPARE_FACE.toString()
    }

    /**
     * Groups keep the order returned by getPersonGroupsByIds. Each group contributes a header
     * followed by its images, and a null detail yields just the header. For example, A with two
     * images and B with no detail flatten to [headerA, imgA1, imgA2, headerB].
     */
    private suspend fun loadData(groupIds: List<String>): List<ClusterResultItem> {
        val result = withContext(Dispatchers.IO) {
            // 获取指定的组
            val groups = FaceClusterInteractionManager.getPersonGroupsByIds(requireContext(), groupIds)
            val res = groups.map { group ->
                val data =
                    mutableListOf<ClusterResultItem>()
                // Details are fetched one group at a time, sequentially on the IO dispatcher.
                val detail = FaceClusterInteractionManager.getPersonDetail(requireContext(), group.id)
                data.add(ClusterResultItem.ClusterHeaderItem(group))
                detail?.let {
                    it.let { clusterDetail ->
                        data.addAll(clusterDetail.imageItems.map {
                            ClusterResultItem.FaceImageItem(it)
                        })
                    }
                }
                data
            }
            res.flatten()
        }
        return result
    }

    private suspend fun loadAllData(): List<ClusterResultItem> {
        val result = withContext(Dispatchers.IO) {
            // 获取所有组
            val groups = FaceClusterInteractionManager.queryPersonGroupList(requireContext(), 0)
                .sortedByDescending { it.count }
            // The items are assembled the same way as in loadData, so headers and images keep the
            // same layout whichever path loaded them.
            val res = groups.map { group ->
                val data =
                    mutableListOf<ClusterResultItem>()
                val detail = FaceClusterInteractionManager.getPersonDetail(requireContext(), group.id)
                data.add(ClusterResultItem.ClusterHeaderItem(group))
                detail?.let {
                    it.let { clusterDetail ->
                        data.addAll(clusterDetail.imageItems.map {
                            ClusterResultItem.FaceImageItem(it)
                        })
                    }
                }
                data
            }
            res.flatten()
        }
        return result
    }

}
