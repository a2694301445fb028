/*
 * Lists the images returned by ImageManager.getAllImages, reusing the cluster-result layout with
 * its mark, compare, query and group-id controls hidden. The view is inflated first; onViewCreated
 * then attaches the adapter and starts a coroutine that reads the images on the IO dispatcher and
 * passes them to the adapter.
 */
package com.syteza.filemanager.faceCluster.test

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.faceCluster.database.ImageItem
import com.syteza.filemanager.faceCluster.databinding.FragmentClusterResultBinding
import com.syteza.filemanager.faceCluster.task.ImageManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DetectFragment : Fragment() {
    /**
     * Assigned in onCreateView, so it must not be read before that runs.
     */
    private lateinit var viewBinding: FragmentClusterResultBinding
    private lateinit var adapter: FaceDetectAdapter

    /**
     * requireContext throws if the fragment is no longer attached when the IO block runs.
     */
    private suspend fun loadImage():List<ImageItem> {
       return withContext(Dispatchers.IO) {
            ImageManager.getAllImages(requireContext())
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewBinding = FragmentClusterResultBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewBinding.markButton.visibility = View.GONE
        viewBinding.compareButton.visibility = View.GONE
        viewBinding.groupIdsEditText.visibility = View.GONE
        viewBinding.queryButton.visibility = View.GONE
        viewBinding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // The adapter is created before the coroutine starts, so setItems always has an adapter to
        // fill.
        adapter = FaceDetectAdapter()
        viewBinding.recyclerView.adapter = adapter

        // Runs on the main dispatcher and is cancelled when the fragment's lifecycle is destroyed.
        lifecycleScope.launch {
            LogUtil.d("FaceTest", "loadImage")
            val list = loadImage()
            LogUtil.d("FaceTest", "count: ${list.size}")
            adapter.setItems(list)
        }
    }

}
