/*
 * Shows the device's picture albums as a grid, with a strip of face-group covers above it. The
 * grid is set up only after the root view's first layout reports its width. At that point the
 * grid's decorations and adapter delegate are set, and the album LiveData from the activity-scoped
 * view model starts being observed. Each Success replaces albums and refreshes the grid, whose
 * GridListAdapterDelegate callbacks size and bind the cells here. Face covers arrive separately
 * through cloudViewModel's LiveData and are drawn only while the face show switch is on. Taps on
 * an album, the strip or a face group leave through navigation or an activity start, and page
 * events are tracked along the way.
 */
package com.syteza.filemanager.fileCategory.pic

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.core.view.MenuHost
import androidx.core.view.MenuProvider
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.FaceGroupDetail.FaceGroupDetailActivity
import com.syteza.filemanager.MainActivity
import com.syteza.filemanager.R
import com.syteza.filemanager.Resource
import com.syteza.filemanager.cloud.NSimpleActivity
import com.syteza.filemanager.common.BaseFragment
import com.syteza.filemanager.faceCluster.PersonGroupItem
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.privacySpace.Status
import com.syteza.filemanager.privacySpace.StatusPageFragment
import com.syteza.filemanager.utils.DeviceDisplayUtils
import com.syteza.filemanager.utils.DeviceInfoUtils
import com.syteza.filemanager.utils.EventBusTag
import com.syteza.filemanager.utils.Tracker
import com.syteza.filemanager.utils.getDimenPixelSize
import com.syteza.filemanager.utils.isLandscape
import com.syteza.filemanager.utils.setItemClickListener
import com.syteza.filemanager.widget.CustomViewWithGridLayout
import com.syteza.filemanager.widget.GridListAdapterDelegate
import com.syteza.filemanager.widget.GridListView
import com.syteza.filemanager.widget.GridSpacingItemDecoration
import com.syteza.filemanager.widget.GridVerticalSpacingItemDecoration
import org.greenrobot.eventbus.Subscribe

/**
 * Acts as its own grid adapter delegate: GridListView calls getItemCount, createGridViewHolder and
 * bindGridViewHolder against the albums list held here.
 */
class LocalAlbumFragment : BaseFragment(), GridListAdapterDelegate {

    /**
     * Scoped to the activity, so the album LiveData outlives this fragment's view and is observed
     * anew after the view is recreated.
     */
    private val albumViewModel: AlbumViewModel by activityViewModels()

    // 列表数据
    private var albums: List<AlbumModel> = emptyList()
    /**
     * Face groups last delivered by cloudViewModel; handleAlbumState also reads this, so the page
     * counts as empty only when both lists are empty.
     */
    private var faceCovers: List<PersonGroupItem> = emptyList()

    private lateinit var statusPageFragment: StatusPageFragment
    /**
     * Emptied in onDestroyView through clearViewCache; nothing in this class adds to it.
     */
    private val viewCache34: MutableMap<Int, View> = mutableMapOf()
    private lateinit var gridListView: GridListView
    private lateinit var customViewWithGridLayout: CustomViewWithGridLayout

    /**
     * Starts at 3; setupGridDecoration raises it to 5 on a pad in landscape, and getSpanCount and
     * the cell width calculation both read it.
     */
    private var columnCount = 3
    /**
     * 0 means not yet computed; the first createGridViewHolder call with a usable width fixes it
     * for every later cell.
     */
    private var itemWidth = 0

    /**
     * Stays 0 until the first global layout pass, which is why grid setup waits for that pass.
     */
    private var viewWidth: Int = 0

    // 是否为首次加载 用于埋点
    private var isFirstLoad = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_local_album, container, false)
        // 布局完成后取得宽度，再初始化网格并开始观察相册数据
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing the listener first makes setup run once; otherwise decorations would be
                // added and the LiveData observed again on every layout pass.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                viewWidth = view.width
                setupGridDecoration()
                observeAlbumState()
                Log.d("FragmentWidth", "Width: $viewWidth")
            }
        })
        // Runs before the layout callback fires, so gridListView and statusPageFragment are
        // assigned by the time setupGridDecoration and handleAlbumState use them.
        initViews(view)
        return view
    }

    fun initViews(rootView: View) {
        requireActivity().setTitle(getString(R.string.local_picture_album))
        setupMenu()
        // Unchecked cast: the layout must hold a child fragment tagged statusFragment, or this
        // throws.
        statusPageFragment =
            childFragmentManager.findFragmentByTag("statusFragment") as StatusPageFragment

        gridListView = rootView.findViewById(R.id.gridListView)
        customViewWithGridLayout = rootView.findViewById(R.id.custom_view_with_grid_layout)
        // 请求人脸数据
        // 如果开关为关则不请求
        if (RemoteModel.getFaceShowStatus()) {
            // The result comes back through faceCoversLiveData, observed in onViewCreated.
            cloudViewModel.queryFaceCoverList(requireContext(), true)
        }
    }

    private fun setupMenu() {
        (requireActivity() as MenuHost).addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.main_search, menu)
                menu.setItemClickListener {
                    this.onMenuItemSelected(it)
                }
            }

            override fun onPrepareMenu(menu: Menu) {}
            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                when (menuItem.itemId) {
                    R.id.actionSearch -> {
                        NSimpleActivity.startSearch(
                            requireActivity(),
                            "2",
                            "LocalAlbumFragment",
                            "picture"
                        )
                        // 埋点：进入搜索页
                        trackSearchView()
                    }
                }
                // Returns true for every id, not only actionSearch.
                return true
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    private fun observeAlbumState() {
        albumViewModel.albumList.observe(viewLifecycleOwner) {
            handleAlbumState(it)
        }
    }

    private fun handleAlbumState(state: Resource<List<AlbumModel>>) {
        // Failure leaves the status page and grid as they were.
        when (state) {
            is Resource.Failure -> {
            }
            is Resource.Loading -> {
                statusPageFragment.setStatus(Status.LOADING)
            }
            is Resource.Success -> {
                // A null payload becomes an empty list, so a Success with no data shows the empty
                // page unless face covers exist.
                albums = state.data ?: emptyList()
                gridListView.refreshAdapter()
                // Example: 0 albums and 2 face covers gives NONE, so the face strip stays in view
                // instead of the empty page.
                if (albums.isEmpty() && faceCovers.isEmpty()) {
                    statusPageFragment.setStatus(Status.EMPTY)
                } else {
                    statusPageFragment.setStatus(Status.NONE)
                }
            }
        }
    }

    private fun setupGridDecoration() {
        if (DeviceDisplayUtils.isPadDevice(requireContext()) && requireContext().isLandscape()) {
            // Must be set before any holder is created, because itemWidth is derived from
            // columnCount only once.
            columnCount = 5
        }
        gridListView.setAdapterDelegate(this, GridListView.Style.GRID)
        val amount1 = requireContext().getDimenPixelSize(R.dimen.guide_horizontal_margin)
        val amount2 = requireContext().getDimenPixelSize(R.dimen.grid_item_spacing)
        // Each call adds another decoration; this is safe to rely on only because the layout
        // listener removed itself.
        gridListView.addItemDecoration(GridSpacingItemDecoration(amount1, amount2))
        gridListView.addItemDecoration(
            GridVerticalSpacingItemDecoration(
                requireContext(),
                R.dimen.grid_vertical_item_spacing
            )
        )
    }

    private fun computeColumnCount(): Int {
        // Column count for the face strip, decided apart from the grid field: 5 on a pad in
        // landscape, otherwise 3.
        return if (DeviceInfoUtils.isPadDevice(ContextUtil.getContext()) && requireContext().isLandscape()) 5 else 3
    }

    // 获取人像 然后刷新列表 设置悬浮框数据
    private fun onFaceCoversLoaded(faceCoverList: List<PersonGroupItem>) {
        LogUtil.d("handleFaceCoverResult", "face cover list size: ${faceCoverList.size}")
        faceCovers = faceCoverList
        refreshFaceCovers()
        // The first exposure event is sent here, after face data exists; later resumes send it
        // from onResume instead.
        if (isFirstLoad) {
            trackPersonExposure()
            isFirstLoad = false
        }
    }

    // 刷新人像悬浮框
    // 若打开开关并且查询结果不为0 则展示悬浮框
    // 若关或查询结果为0 则隐藏悬浮框
    fun refreshFaceCovers() {
        // 开关打开并且数据条数不为0 则显示悬浮框
        if (RemoteModel.getFaceShowStatus() && faceCovers.isNotEmpty()) {
            customViewWithGridLayout.visibility = View.VISIBLE

            // 根据列数动态决定悬浮框列数
            val columnCount = computeColumnCount()
            customViewWithGridLayout.setColumnCount(columnCount)
            // 设置各列元素的间距
            val spacing = context?.let { it.getDimenPixelSize(R.dimen.face_item_margin) }
            // context must be attached here, or the non-null assertion throws.
            customViewWithGridLayout.setItemSpacing(spacing!!)
            // 设置元素数据，数量不超过列数
            val newFaceCoversList = faceCovers.subList(0, columnCount.coerceAtMost(faceCovers.size))
            customViewWithGridLayout.setImageData(newFaceCoversList)
            // 设置点击监听器
            // 点击悬浮框右边的入口
            customViewWithGridLayout.setRightlistener {
                navigateToFaceCover()
            }
            // 点击悬浮框中的某一人像分组
            customViewWithGridLayout.setItemListener { position, id ->
                openFaceGroup(position, id)
            }
        } else {
            // Hidden both when the switch is off and when the list is empty.
            customViewWithGridLayout.visibility = View.GONE
        }
    }

    override fun runOperation(networkEnv: Int, vararg extra: Any?) {
    }

    // 点击到悬浮框右边的人脸 跳转到全部人像
    private fun navigateToFaceCover() {
        val action = LocalAlbumFragmentDirections.actionLocalAlbumFragmentToFaceCoverFragment()
        // runCatching drops any exception from navigate, so a tap when the current destination has
        // no such action does nothing instead of crashing.
        runCatching {
            findNavController().navigate(action)
        }
    }

    // 点击到具体分组 跳转去 FaceGroupDetailActivity
    private fun openFaceGroup(faceIconResId: Int, faceName: String) {
        val event = HashMap<String?, String?>()
        event["now_page"] = "image_page"
        Tracker.trackPageMap("C", "Person_Avatar", event)
        // Only the id reaches the activity; the position argument is used by nothing here.
        FaceGroupDetailActivity.start(requireActivity(), faceName)
    }

    override fun onResume() {
        super.onResume()
        (activity as? MainActivity)?.setToolbarMode(false)
        // 从新进入该fragment也要重新埋点
        trackPageView()

        // 首次进入埋过点了
        if (!isFirstLoad) trackPersonExposure()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Owned by this fragment's lifecycle, so the callback stops when the fragment is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            parentFragmentManager.popBackStackImmediate()
        }

        // Observed with the view lifecycle; the latest value is delivered again when a new view is
        // created.
        cloudViewModel.faceCoversLiveData.observe(viewLifecycleOwner, ::onFaceCoversLoaded)
    }

    // 进入本地图片页面曝光 P
    private fun trackPageView() {
        Tracker.trackMapEvent("P", "Picture", HashMap<String?, String?>())
    }

    // 图片搜索点击埋点 C
    private fun trackSearchView() {
        Tracker.trackMapEvent("C", "Picture_Search", null)
    }

    // 进入人像曝光 Picture_Person_P
    private fun trackPersonExposure() {
        // 开关不打开则不上传
        if (isRealVisible() && RemoteModel.getFaceShowStatus()) {
            val event = HashMap<String?, String?>()
            // T when at least one cover is loaded, F otherwise; nothing is sent while the fragment
            // is not really visible or the switch is off.
            event["face_exists"] = if (faceCovers.isEmpty()) "F" else "T"
            Tracker.trackPageMap("P", "Picture_Person_P", event)
        }
    }

    override fun onBackPressedIntercepted(): Boolean {
        findNavController().navigateUp()
        // Returns true after navigating up.
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache34.clear()
    }

    class GridViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.imageView)
        val nameTextView: TextView = view.findViewById(R.id.nameTextView)
        val numTextView: TextView = view.findViewById(R.id.numTextView)
    }

    override fun getItemCount(): Int = albums.size

    override fun createGridViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        // Inflated with the parent, so the item gets parent-type layout params that can be resized
        // below.
        val view = layoutInflater.inflate(R.layout.item_api31_album_grid, parent, false)
        if (itemWidth <= 0) {
            // 重新计算条带宽度
            val hMargin = requireContext().getDimenPixelSize(R.dimen.guide_horizontal_margin)
            val hSpacing = requireContext().getDimenPixelSize(R.dimen.grid_item_spacing)
            Log.d("FragmentWidth", "onCreateGridViewHolder: $viewWidth")
            // Example: width 1080, margin 48, spacing 24 and 3 columns gives (1080 - 96 - 48) / 3
            // = 312. Integer division drops any remainder. If viewWidth is still 0 the result is
            // negative, so the next holder computes it again.
            itemWidth = (viewWidth - 2 * hMargin - (columnCount - 1) * hSpacing) / columnCount
        }
        val layoutParams = view.layoutParams
        layoutParams.width = itemWidth
        view.layoutParams = layoutParams
        return GridViewHolder(view)
    }

    override fun bindGridViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val gridViewHolder = holder as GridViewHolder
        // position stays below albums.size because getItemCount reports that size.
        val item = albums[position]
        gridViewHolder.nameTextView.text = item.displayName
        gridViewHolder.numTextView.text = "${item.number}项"
        Glide.with(gridViewHolder.imageView).load(item.coverPath).into(gridViewHolder.imageView)
        // The lambda captures this item, so a recycled holder opens the album it was last bound
        // to.
        gridViewHolder.itemView.setOnClickListener {
            navigateToAlbumDetail(item)
        }
    }

    private fun navigateToAlbumDetail(item: AlbumModel) {
        val action =
            LocalAlbumFragmentDirections.actionLocalAlbumFragmentToLocalAlbumDetailFragment(item.filePath)
        runCatching {
            findNavController().navigate(action)
        }
    }

    /**
     * Read by GridListView once setAdapterDelegate has been called.
     */
    override fun getSpanCount(): Int = columnCount

    override fun getGridLayoutRes(): Int = R.layout.item_api31_album_grid

    @Subscribe
    fun faceDataChanged(eventBusTag: EventBusTag) {
        // 开关不打开则不刷新
        if (RemoteModel.getFaceShowStatus() && eventBusTag.tag?.contains("face_data_changed") == true) {
            cloudViewModel.queryFaceCoverList(requireContext(), false)
        }
    }

    override fun updateItemSelection(position: Int) {
    }
}
