/*
 * Shows the images of the group identified by faceGroupId in a grid. Unless opened read-only, a
 * tap on a non-cover image makes it the group's cover. After the view exists, two ViewModel
 * LiveData observers are registered and the ViewModel is asked for the group's images. Each
 * emitted list replaces personItems, which the grid adapter delegate methods read for count and
 * binding. A tap calls replaceCover, and its Boolean result comes back through the second
 * LiveData; on success RESULT_OK goes to the hosting activity and it finishes. Each observer
 * handles the value, then resets its LiveData and registers itself again.
 */
package com.syteza.filemanager.FaceGroupDetail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.addCallback
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.syteza.filemanager.R
import com.syteza.filemanager.ResourceFormatter
import com.syteza.filemanager.cloud.NSimpleActivity
import com.syteza.filemanager.cloud.NStorageDetailFragment
import com.syteza.filemanager.faceCluster.PersonImageItem
import com.syteza.filemanager.utils.DataFormatUtils
import com.syteza.filemanager.utils.DeviceInfoUtils
import com.syteza.filemanager.utils.EventBusTag
import com.syteza.filemanager.utils.ToastUtils
import com.syteza.filemanager.utils.isLandscape
import com.syteza.filemanager.utils.resetLiveData
import com.syteza.filemanager.utils.setItemClickListener
import com.syteza.filemanager.widget.FmActionBar
import com.syteza.filemanager.widget.GridListAdapterDelegate
import com.syteza.filemanager.widget.GridListView
import com.syteza.filemanager.widget.GridSpacingItemDecorationForImage
import org.koin.androidx.viewmodel.ext.android.getViewModel

class CoverReplaceFragment : NStorageDetailFragment(), GridListAdapterDelegate {

    private lateinit var gridListView: GridListView
    private lateinit var actionBar: FmActionBar
    /**
     * Set only by newInstance, so after the fragment is recreated it is null until onCreate falls
     * back to the ViewModel's personId.
     */
    private  var faceGroupId: String? = null
    /**
     * When true, the title uses the preview string, the cover label is hidden and no tap listeners
     * are installed. It is saved in onSaveInstanceState because newInstance sets it as a plain
     * field, not through arguments.
     */
    private  var isOnlyRead = false

    private lateinit var mViewModel: FaceGroupDetaiViewModel

    /**
     * Backing list for the grid; updatePersonItems replaces it whole, and getItemCount and
     * bindGridViewHolder index into it, so positions match only the list current at the last
     * refresh.
     */
    private var personItems: ArrayList<PersonImageItem> = ArrayList()

    companion object {
        // Assigns fields directly instead of using a Bundle, so these values live only as long as
        // this instance; onCreate covers the recreated case.
        fun newInstance(faceGroupId: String,isOnlyRead:Boolean): CoverReplaceFragment {
            val fragment = CoverReplaceFragment()
            fragment.faceGroupId = faceGroupId
            fragment.isOnlyRead = isOnlyRead
            return fragment
        }
    }

    override fun updateItemSelection(position: Int) {
        TODO("Not yet implemented")
    }

    override fun getTitleResId(): Int = 0


    /** 设置菜单 */
    private fun addMenu() {
        // The provider is bound to viewLifecycleOwner at RESUMED, so the menu is present only
        // while the view is resumed and goes away with the view.
        activity?.addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.edit_menu, menu)
                // Sends item clicks from the extension listener into onMenuItemSelected below.
                menu.setItemClickListener { onMenuItemSelected(it) }
            }

            override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                when (menuItem.itemId) {
                    R.id.hideFiles -> {
                        activity?.let {
                            // Starts NSimpleActivity with fixed string arguments; none of this
                            // fragment's state is passed.
                            NSimpleActivity.start(
                                it,
                                "2",
                                "FaceGroupDetailFragment",
                                "facegroupdetail"
                            )
                        }
                    }


                }
                // Returns true for every item, including ones not matched above, so all menu
                // clicks count as handled.
                return true
            }
        }, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    /** 观察ViewModel数据变化 */
    private fun observeViewModel() {
        // Each list emission replaces personItems and refreshes the grid.
        mViewModel.personImageItemsLiveData.observe(viewLifecycleOwner) {
            updatePersonItems(it)
        }

        mViewModel.replaceCoverResultLiveData.observe(viewLifecycleOwner) {
            handleReplaceResult(it)
        }

    }


    /** 设置表格视图配置 */
    private fun setupGridView() {
        gridListView.setAdapterDelegate(this, GridListView.Style.GRID)
        // This 4dp spacing matches the itemSpacing that createGridViewHolder subtracts when sizing
        // cells.
        val itemDecoration = GridSpacingItemDecorationForImage(
            DataFormatUtils.dpToPx(
                ContextUtil.getContext(),
                4f
            )
        )
        gridListView.addItemDecoration(itemDecoration)
    }

    /** 初始化视图 */
    private fun initViews(view: View) {
        addMenu()

        gridListView = view.findViewById(R.id.gridListView)
        actionBar = view.findViewById(R.id.actionBar)

        setupGridView()
        // Edit mode and read-only mode get different title strings.
        activity?.title = ResourceFormatter.getString(if (!isOnlyRead) R.string.face_cover_title else R.string.face_cover_title_preview)
    }

    private fun handleReplaceResult(result: Boolean) {
        if (result) {
            val intent = Intent()
            intent.putExtra("ReplaceResult", result)
            // RESULT_OK plus the ReplaceResult extra reach the caller's ActivityResultLauncher
            // when FaceCoverReplaceActivity was opened with one.
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()

            // The toast uses the context from ContextUtil rather than the activity being finished.
            ToastUtils.showToast(
                ContextUtil.getContext(),
                R.string.person_item_cover_replace_success
            )
        } else {

            ToastUtils.showToast(
                ContextUtil.getContext(),
                R.string.person_item_cover_replace_failed
            )
        }
        // Posted after both success and failure, so face_data_changed subscribers are notified
        // whatever the outcome.
        org.greenrobot.eventbus.EventBus.getDefault().post(
            EventBusTag.create(
                "face_data_changed",
                ""
            )
        )
        // 重置后重新监听
        mViewModel.replaceCoverResultLiveData.resetLiveData(this)
        // The current value was handled above; after resetLiveData, observing again routes the
        // next replace result back into this method.
        mViewModel.replaceCoverResultLiveData.observe(viewLifecycleOwner) {
            handleReplaceResult(it)
        }

    }

    /** 更新人物项目列表 */
    private fun updatePersonItems(items: ArrayList<PersonImageItem>) {
        // Assigns the reference, so the grid reads the same list object the ViewModel emitted.
        personItems = items
        gridListView.refreshAdapter()
        // 重置后重新监听
        mViewModel.personImageItemsLiveData.resetLiveData(this)
        mViewModel.personImageItemsLiveData.observe(viewLifecycleOwner) {
            updatePersonItems(it)
        }

    }

    /**
     * A tablet by resource gets 8 columns in landscape and 5 in portrait; anything else gets 4.
     * Orientation is read on each call, so cell sizing follows the current orientation.
     */
    override fun getSpanCount(): Int =
        if (DeviceInfoUtils.isPadByResource(ContextUtil.getContext())) {
            if (ContextUtil.getContext().isLandscape()) 8 else 5
        } else {
            4
        }

    /**
     * This is the same layout that createGridViewHolder inflates itself.
     */
    override fun getGridLayoutRes(): Int = R.layout.item_person_simple_image_grid

    override fun getItemCount(): Int {
        return personItems.size;
    }

    override fun createGridViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_person_simple_image_grid, parent, false)
        //item 宽高
        val itemSpacing = DataFormatUtils.dpToPx(view.context, 4f)
        // Cells are square. With 4 columns, a 1080px-wide screen and the 4dp spacing coming to
        // 12px, totalSpacing is 36 and each side is (1080 - 36) / 4 = 261px. Integer division
        // drops any remainder, and the width comes from the whole display, not from the
        // RecyclerView.
        val totalSpacing = itemSpacing * (getSpanCount() - 1)
        val space = (getScreenWidth(ContextUtil.getContext()) - totalSpacing) / getSpanCount()
        val layoutParams = view.layoutParams
        layoutParams.width = space
        layoutParams.height = space
        view.layoutParams = layoutParams
        return PersonGridImageItemViewHolder(view)
    }

    /**
     * Returns 0 when no default display is available, because a new DisplayMetrics leaves
     * widthPixels at 0.
     */
    fun getScreenWidth(context: Context): Int {
        val metrics = DisplayMetrics()
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        if (display != null) {
            display.getMetrics(metrics)
        }
        return metrics.widthPixels
    }

    override fun bindGridViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as PersonGridImageItemViewHolder
        // position must be below personItems.size; the cast assumes holders come from
        // createGridViewHolder.
        val item: PersonImageItem = personItems[position]
        //加载人脸图片列表
        Glide.with(viewHolder.imageView)
            .load(item.path)
            .into(viewHolder.imageView)
        // The current cover is not clickable; the listeners on itemView and imageView are
        // cleared here.
        if (item.isPersonCover) {
            // Cover item: the mask is shown, and the cover label appears only in edit mode.
            viewHolder.imageMaskView.visibility = View.VISIBLE
            if (isOnlyRead) {
                viewHolder.coverText.visibility = View.GONE
            } else {
                viewHolder.coverText.visibility = View.VISIBLE
            }
            // Clearing matters because holders are recycled; one last bound to a non-cover item
            // would otherwise still call replaceCover on tap.
            viewHolder.imageView.setOnClickListener(null)
            viewHolder.itemView.setOnClickListener(null)
        } else {
            viewHolder.imageMaskView.visibility = View.GONE
            viewHolder.coverText.visibility = View.GONE

            // Read-only mode installs no listener, so taps on non-cover items do nothing.
            if (!isOnlyRead) {
                viewHolder.itemView.setOnClickListener {
                    // Captures the item bound here; the outcome arrives through
                    // replaceCoverResultLiveData into handleReplaceResult.
                    mViewModel.replaceCover(item)
                }
            }


        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel = getViewModel(FaceGroupDetaiViewModel::class, null, null)
        if (savedInstanceState != null) {
            // Restores isOnlyRead after recreation, keeping the current value when the key is
            // absent.
            isOnlyRead = savedInstanceState.getBoolean("isOnlyRead", isOnlyRead)
        }
        // faceGroupId is a plain field lost on recreation, so the ViewModel's personId is used
        // instead.
        if (faceGroupId == null) {
            faceGroupId = mViewModel.personId
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_person_image_list, container, false)
        initViews(view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("isOnlyRead", isOnlyRead)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 处理返回事件
        activity?.onBackPressedDispatcher?.addCallback(this) {
            activity?.finish()
        }
        // The observers go first so the data requested below is delivered to them.
        observeViewModel()
        if (TextUtils.isEmpty(faceGroupId)) { // 无效人脸组
            activity?.finish()
        }
        // 获取人脸组详情并设置列表

        mViewModel.getPersonImageDetail(faceGroupId!!)
    }


    /**
     * Holds the three views of item_person_simple_image_grid that bindGridViewHolder toggles; the
     * lookups run once per holder, not once per bind.
     */
    class PersonGridImageItemViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.imageView)
        val imageMaskView: View = view.findViewById(R.id.image_mask_view)
        val coverText: TextView = view.findViewById(R.id.cover_text)
    }

}
