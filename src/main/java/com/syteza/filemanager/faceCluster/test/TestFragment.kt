/*
 * A test screen whose buttons call face cluster operations: comparing two face ids, writing every
 * person group with its image paths to a text file, clearing all data or only the person groups,
 * plus a clustering button. Each handler launches a coroutine in lifecycleScope, does its manager
 * call inside withContext(Dispatchers.IO), then shows a toast or text back on the main thread. The
 * binding is set in onCreateView and must exist before onViewCreated wires the buttons.
 */
package com.syteza.filemanager.faceCluster.test

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.faceCluster.FaceClusterInteractionManager
import com.syteza.filemanager.faceCluster.PersonGroupItem
import com.syteza.filemanager.faceCluster.databinding.FragmentClusterTestBinding
import com.syteza.filemanager.utils.ToastUtil
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TestFragment : Fragment() {

  /**
   * Assigned in onCreateView; touching it earlier throws UninitializedPropertyAccessException.
   */
  private lateinit var binding: FragmentClusterTestBinding

  /**
   * Builds one block per group: the id line, one line per image path, then a blank line, e.g.
   * group 5 with two images gives "5\n/a.jpg\n/b.jpg\n\n". A group whose detail query returns null
   * still gets its id and blank line. The file write also happens on the IO dispatcher.
   */
  private suspend fun loadAndWriteGroupData() {
    withContext(Dispatchers.IO) {
      val grouItemList = FaceClusterInteractionManager.queryPersonGroupList(this@TestFragment.requireContext(), 0)
      var textStr = ""
      // Sorting puts the largest groups first in the output file.
      val sortedList = grouItemList.sortedWith(ClusterOrderComparator())

      for (item in sortedList) {
        val groupItem =
          FaceClusterInteractionManager.queryPersonImageDetail(this@TestFragment.requireContext(),
                                                               item.id)
        textStr += "${item.id}\n"
        groupItem?.let {
          for (i in it.imageItems) {
            textStr += "${i.path}\n"
          }
        }
        textStr += "\n"
      }
      writeGroupData(textStr)
    }
  }

  // Orders groups by count, largest first
  private inner class ClusterOrderComparator : Comparator<PersonGroupItem> {
    override fun compare(p0: PersonGroupItem, p1: PersonGroupItem): Int {
      // Arguments are swapped to sort descending: counts 3 and 7 give compareValues(7, 3) > 0, so
      // the count-3 group sorts after the count-7 one. Ties return 0, and sortedWith is stable, so
      // they keep query order.
      return compareValues(p1.count, p0.count)
    }

  }

  private fun writeGroupData(text: String) {
    // A fixed path on primary external storage; each run overwrites the previous dump, and
    // writeText throws IOException on failure.
    val file = File("/storage/emulated/0", "face_cluster_group_data.txt")
    file.writeText(text)
  }

  private fun setupActiveClusterButton() {
    binding.clusterButton.setOnClickListener {
      // lifecycleScope runs on the main dispatcher, so both toasts are on the UI thread and the
      // second waits for the IO block.
      lifecycleScope.launch {
        ToastUtil.showToastMessage(activity, "开始聚类")
        withContext(Dispatchers.IO) {
        }
        ToastUtil.showToastMessage(activity, "聚类完成")
      }
    }
  }

  private fun setupDeleteClusterButton() {
    binding.deleteButton.setOnClickListener {
      lifecycleScope.launch {
        ToastUtil.showToastMessage(activity, "开始删除")
        // 在后台线程运行删除任务
        withContext(Dispatchers.IO) {
          // Uses ContextUtil rather than requireContext, so this call does not depend on the
          // fragment being attached.
          val context = ContextUtil.getContext()
          FaceClusterInteractionManager.clearAll(context)
        }
        ToastUtil.showToastMessage(activity, "删除完成")
      }
    }
  }

  private fun setupDeleteMergeButton() {
    binding.deleteMergeButton.setOnClickListener {
      lifecycleScope.launch {
        ToastUtil.showToastMessage(activity, "开始删除")
        // 在后台线程运行删除任务
        withContext(Dispatchers.IO) {
          val context = ContextUtil.getContext()
          FaceClusterInteractionManager.clearPersonGroups(context)
        }
        ToastUtil.showToastMessage(activity, "删除完成")
      }
    }
  }

  private fun setupGetGroupDataButton() {
    binding.getGroupDataButton.setOnClickListener {
      // Shown before launching, so it appears even if loading later fails.
      Toast.makeText(this@TestFragment.requireContext(), "正在获取", Toast.LENGTH_SHORT).show()
      lifecycleScope.launch {
        loadAndWriteGroupData()
        // The coroutine is cancelled with the fragment's lifecycle, so this toast is skipped if
        // the fragment is destroyed first.
        Toast.makeText(this@TestFragment.requireContext(), "获取成功", Toast.LENGTH_SHORT).show()
      }
    }
  }

  @SuppressLint("SetTextI18n")
  private fun setupMatchButton() {
    binding.matchButton.setOnClickListener {

      // Cleared before validation so a stale result is not left showing after bad input.
      binding.detectResultTextView.setText(null)

      val str = binding.editText.getText().toString()
      // Splits on a single space: "12 34" gives two tokens, while "12  34" or a trailing space
      // adds an empty token and fails the size check.
      val strList = str.split(" ")
      if (strList.size != 2) {
        Toast.makeText(this@TestFragment.requireContext(), "格式不符合要求", Toast.LENGTH_SHORT).show()
        return@setOnClickListener
      }
      // Each token is parsed as typed, so anything but a plain decimal integer is rejected.
      val faceId1 = strList[0].toIntOrNull()
      val faceId2 = strList[1].toIntOrNull()
      if (faceId1 == null || faceId2 == null) {
        Toast.makeText(this@TestFragment.requireContext(), "格式不符合要求", Toast.LENGTH_SHORT).show()
        return@setOnClickListener
      }
      lifecycleScope.launch {
        val result = withContext(Dispatchers.IO) {
          val compareResult = FaceClusterInteractionManager.compareFaces(
            this@TestFragment.requireContext(), faceId1, faceId2)
          compareResult
        }
        // Displays "true" or "false", or "null" when compareFaces returns null.
        binding.detectResultTextView.setText("${result?.isSame}")
        LogUtil.d("ClusterTest", "recognize: ${binding.editText.getText()}")
        LogUtil.d("ClusterTest", "recognize result: $result")
      }
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ): View {
    // attachToParent is false because the fragment manager adds the returned root itself.
    binding = FragmentClusterTestBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    setupMatchButton()
    setupGetGroupDataButton()
    setupDeleteClusterButton()
    setupActiveClusterButton()
    setupDeleteMergeButton()
  }

}
