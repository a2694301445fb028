package com.syteza.filemanager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.adapter.GalleryPagerAdapter
import com.syteza.filemanager.utils.FileUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

/**
 * The content of GalleryActivity: pages through the media files that the opening page posts as a
 * sticky [FileInfoHolder], starting at the index of the activity's intent. A tap on a picture
 * toggles fullscreen; a tap on a video's play icon opens the player.
 */
class GalleryFragment : Fragment() {

    private var viewPager: ViewPager? = null
    private var adapter: GalleryPagerAdapter? = null
    private val files = ArrayList<FileInfo>()
    private var fullscreen = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val pager = ViewPager(requireContext())
        pager.id = R.id.viewPager
        viewPager = pager
        bindFiles(requireActivity().intent.getIntExtra(EXTRA_INDEX, 0))
        return pager
    }

    /** The list of the opening page; the sticky event is kept until the activity finishes so that a recreated page shows it again. */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onFileInfoHolder(holder: FileInfoHolder) {
        files.clear()
        files.addAll(holder.fileInfos)
        bindFiles(requireActivity().intent.getIntExtra(EXTRA_INDEX, 0))
    }

    private fun bindFiles(index: Int) {
        val pager = viewPager ?: return
        val pagerAdapter = GalleryPagerAdapter(requireContext(), this, files)
        adapter = pagerAdapter
        pager.adapter = pagerAdapter
        if (index in files.indices) {
            pager.currentItem = index
        }
    }

    /** Hides or shows the system bars. */
    fun toggleFullscreen() {
        val window = activity?.window ?: return
        fullscreen = !fullscreen
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        if (fullscreen) {
            controller.hide(WindowInsetsCompat.Type.systemBars())
        } else {
            controller.show(WindowInsetsCompat.Type.systemBars())
        }
    }

    fun openVideoFile(path: String) {
        FileUtils.openVideoFile(requireContext(), path, File(path).name)
    }

    /**
     * An operation on the files ended (a delete, a rename, a move): files that are gone are
     * dropped and the pages are rebuilt at the current position.
     */
    fun onOpFragmentResult() {
        files.removeAll { !File(it.filePath).exists() }
        bindFiles(viewPager?.currentItem ?: 0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewPager = null
        adapter = null
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        if (activity?.isFinishing == true) {
            EventBus.getDefault().removeStickyEvent(FileInfoHolder::class.java)
        }
    }

    companion object {
        private const val EXTRA_INDEX = "com.syteza.filemanager.photoview.list.index"
    }
}
