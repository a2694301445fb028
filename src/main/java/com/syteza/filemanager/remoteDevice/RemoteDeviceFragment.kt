/*
 * Shows one remote device's header and its files, split into one tab per document type, and drives
 * rename, removal, download and file-detail actions for that device. The DeviceInfo passed in the
 * arguments is stored in RemoteDeviceViewModel and bound to the header. Later device lists from
 * the activity-scoped RemoteViewModel either rebind it or close the screen once the device is
 * gone. Each ViewPager2 page is a RemoteDeviceDocumentFragment whose selection comes back through
 * the view model, switches on edit mode and enables the bottom-bar actions. The removal dialog
 * shares dialog, verifyViewHolder and countDownTimer, which clearDialogState resets, and the
 * companion object lets code outside the class reach private state and actions.
 */
package com.syteza.filemanager.remoteDevice

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.MenuHost
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.AppGlobals
import com.syteza.filemanager.MainActivity
import com.syteza.filemanager.R
import com.syteza.filemanager.cloud.NSimpleActivity
import com.syteza.filemanager.cloud.model.TaskViewModel
import com.syteza.filemanager.common.BaseFragment
import com.syteza.filemanager.fileCategory.TaskNumberInterface
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.mirror.data.FileIndexDBManager
import com.syteza.filemanager.mirror.model.DeviceInfo
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.mirror.sync.RemoteFileTaskInfo
import com.syteza.filemanager.mirror.sync.RemoteTaskUtil
import com.syteza.filemanager.model.RemoteViewModel
import com.syteza.filemanager.smartconnect.biz.ScTaskSyncAdapter
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.CountDownButtonTimer
import com.syteza.filemanager.utils.DataFormatUtils
import com.syteza.filemanager.utils.DeviceInfoUtils
import com.syteza.filemanager.utils.QrCodeUtils
import com.syteza.filemanager.utils.ReportHelper
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.utils.SystemUiUtils
import com.syteza.filemanager.utils.TextClickSpanUtil
import com.syteza.filemanager.utils.TextFormatUtils
import com.syteza.filemanager.utils.ToastUtils
import com.syteza.filemanager.utils.Tracker
import com.syteza.filemanager.utils.resetLiveData
import com.syteza.filemanager.utils.setTabMarginsFromRes
import com.syteza.filemanager.widget.FmActionBar
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomBarItem
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomTabBar
import com.syteza.filemanager.widget.fmBottomToolBar.FmBottomToolBar
import app.dialog.CompatDialog
import app.dialog.DialogBuilderProxy
import app.files.FileUtils
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.getViewModel
import remote.files.ScUtils
import com.syteza.filemanager.mirror.sync.TaskSyncAdapter
import zui.app.MessageDialog

class RemoteDeviceFragment : BaseFragment(), TaskNumberInterface {
    /**
     * Cache for findViewById below, keyed by view id; it is emptied in clearViewCache when the
     * view is destroyed, so it only holds views of the current view hierarchy.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    
    /**
     * Created on first use through Koin; holds the device info, the current document type, the
     * file selection and the verification and rename results that the observers below react to.
     */
    private val mViewModel by lazy { getViewModel<RemoteDeviceViewModel>() }
    /**
     * Shared with the host activity; its deviceListResult is where refreshed or removed devices
     * show up for handleDeviceList.
     */
    private val remoteViewModel: RemoteViewModel by activityViewModels()
    /**
     * Created lazily through Koin and handed out by getTaskViewModel.
     */
    private val mTaskViewModel by lazy {
        getViewModel<TaskViewModel>()
    }
    
    private lateinit var editBottomBar: FmBottomToolBar
    private lateinit var downloadItemView: FmBottomBarItem
    private lateinit var mDeleteItem: FmBottomBarItem
    private lateinit var detailItemView: FmBottomBarItem
    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager2
    
    /**
     * Registration id of the shown device, taken from the arguments; handleDeviceList looks the
     * device up in each new list by this id.
     */
    private var deRegId: String? = null
    /**
     * Views of the open removal dialog; null whenever that dialog is not showing, so result
     * handlers skip their text updates.
     */
    private var verifyViewHolder: VerifyViewHolder? = null
    /**
     * 60-second resend countdown on the verification-code button, started only when a code request
     * reports it can verify.
     */
    private var countDownTimer: CountDownButtonTimer? = null
    /**
     * The removal dialog, used by showInputMethod to find its input field and by
     * handleRemoveResult to dismiss it on success.
     */
    private var dialog: Dialog? = null
    /**
     * Latest value from taskCountLiveData, read through the companion getTaskCount.
     */
    private var taskNumber = 0
    
    /**
     * Menu items set and read only through the companion accessors.
     */
    private var menuItemOne: MenuItem? = null
    private var menuItemTwo: MenuItem? = null
    
    private lateinit var deviceImageView: ImageView
    private lateinit var deviceNameTextView: TextView
    private lateinit var statusTextView: TextView
    private lateinit var deviceModelTextView: TextView
    private lateinit var manageTextView: TextView
    private lateinit var editTopBar: FmActionBar

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_remote_device, container, false)
        // Binds all lateinit views before anything touches them; initViews also registers the menu
        // provider and builds the pager.
        initViews(view)
        liveDataEnabled = false
        return view
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Views cached from the old hierarchy would be stale after the view is recreated, so the
        // cache is cleared here.
        clearViewCache()
    }
    
    override fun onResume() {
        super.onResume()
        if (activity is MainActivity) {
            (activity as MainActivity).setToolbarMode(false)
        }
    }
    
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Binds the task count to the view lifecycle, and the options menu is rebuilt to match
        // this screen.
        bindTaskCount(viewLifecycleOwner)
        requireActivity().invalidateOptionsMenu()
        // When arguments exist they must carry a DeviceInfo under "deviceInfo"; it is stored
        // before any observer is registered, so handlers that read the view model's device info
        // find it.
        arguments?.let { args ->
            val device = args.getSerializable("deviceInfo") as DeviceInfo
            mViewModel.setDeviceInfo(device)
            // Kept so later device lists can be matched to this device by id.
            deRegId = device.deRegId
            bindDeviceInfo(device)
        }
        // Every observer uses viewLifecycleOwner, so each is dropped with the view and registered
        // again in the next onViewCreated.
        observeRemoteState()
        observeConnectionChange()
        observeVerifyCodeResult()
        observeRemoveResult()
        observeSyncStatus()
        observeTaskTriple()
        observeFileList()
        observeUploadIndexFlow()
        observeTaskNumber()
        observePhoneOfflineQrcode()
        setupEditTopBarListeners()
        setupSelectListener()
        setupManageClick()
        setupNameClicks()
    }
    
    private fun observeRemoteState() {
        remoteViewModel.deviceListResult.observe(viewLifecycleOwner) {
            handleDeviceList(it)
        }
    }
    
    private fun handleDeviceList(apiResult: RemoteModel.ApiResult) {
        // Only a result code of 1 is processed; any other code leaves the header as it is.
        if (apiResult.resultCode != 1) return
        @Suppress("UNCHECKED_CAST")
        val list = apiResult.result as List<DeviceInfo>
        // For example, if deRegId is "a1" and the list holds "a1" and "b2", the "a1" entry is
        // rebound; if "a1" is missing the device is treated as removed.
        val current = list.firstOrNull { it.deRegId == deRegId }
        if (current != null) {
            bindDeviceInfo(current)
            mViewModel.setDeviceInfo(current)
        } else {
            // The name comes from the header text because the device no longer exists in the list.
            ToastUtils.showToastMessage(context, getString(R.string.tip_device_remove, deviceNameTextView.text.toString()))
            leaveActivity()
        }
    }
    
    override fun onBackPressedIntercepted(): Boolean {
        // Back first leaves edit mode and consumes the press; only outside edit mode does it
        // navigate away.
        if (isEditMode()) {
            exitEditMode()
            return true
        }
        val hostActivity = requireActivity()
        // Navigation runs only while the host is alive; a finishing or destroyed host falls back
        // to the base handling.
        if (!hostActivity.isFinishing && !hostActivity.isDestroyed) {
            (hostActivity as MainActivity).gotoLatest()
            return true
        }
        return super.onBackPressedIntercepted()
    }
    
    /**
     * Edit mode is not stored anywhere else: the visibility of the edit top bar is the single
     * source of truth.
     */
    private fun isEditMode(): Boolean =
        editTopBar.visibility == View.VISIBLE
    
    override fun runOperation(
        networkEnv: Int,
        vararg extra: Any?
    ) {
    }
    
    /**
     * Only a result of 0 starts the download, and it passes false for the ignoreTraffic flag,
     * unlike the direct download button.
     */
    override fun onNetworkWarningConfirmed(result: Int) {
        if (result == 0) {
            startDownloadTasks(false)
        }
    }
    
    private fun leaveActivity() {
        val hostActivity = activity ?: return
        if (hostActivity is MainActivity) {
            hostActivity.gotoLatest()
        }
    }
    
    override fun showToast(msg: String) {
    }
    
    /**
     * Shows both edit bars, recolours the navigation bar and locks swiping and tab clicks, so the
     * selection stays on one document type until edit mode ends.
     */
    private fun enterEditMode() {
        editTopBar.visibility = View.VISIBLE
        (findViewById(R.id.bottomToolBar) as FmBottomToolBar).visibility = View.VISIBLE
        val activity = activity
        if (activity != null) {
            SystemUiUtils.setNavbarColor(activity, activity.resources.getColor(R.color.white_2))
            
            if (activity is MainActivity) {
                activity.setCustomActionModeView(true)
            }
        }
        
        viewPager.isUserInputEnabled = false
        
        for (i in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(i)
            if (tab != null) {
                tab.view.isClickable = false
            }
        }
    }
    
    /**
     * Reverses enterEditMode; the view model is first told to reset the current type, before the
     * bars are hidden and paging is unlocked.
     */
    private fun exitEditMode() {
        val type = getCurrentDocumentType()
        mViewModel.notifyDocumentTypeReset(type)
        val activity = activity
        if (activity != null && activity is MainActivity) {
            activity.setCustomActionModeView(false)
        }
        
        editTopBar.visibility = View.GONE
        (findViewById(R.id.bottomToolBar) as FmBottomToolBar).visibility = View.GONE
        if (activity != null) {
            SystemUiUtils.applyThemeNavbar(activity)
        }
        
        viewPager.isUserInputEnabled = true
        
        for (i in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(i)
            if (tab != null) {
                tab.view.isClickable = true
            }
        }
        
    }
    
    /**
     * Looks up the views once and wires the pager, tabs and bottom bar; called from onCreateView,
     * so the fields are ready for onViewCreated.
     */
    private fun initViews(view: View) {
        if (activity is MainActivity) {
            (activity as MainActivity).setTitle(R.string.title_remote_device)
        }
        setupMenuProvider()
        editTopBar = view.findViewById(R.id.editTopBar)
        editBottomBar = view.findViewById(R.id.bottomToolBar)
        downloadItemView = view.findViewById(R.id.toolbar_item_download)
        detailItemView = view.findViewById(R.id.toolbar_item_details)
        mDeleteItem = view.findViewById(R.id.toolbar_item_delete)
        deviceImageView = view.findViewById(R.id.deviceImageView)
        deviceNameTextView = view.findViewById(R.id.nameTextView)
        statusTextView = view.findViewById(R.id.statusTextView)
        deviceModelTextView = view.findViewById(R.id.modelTextView)
        manageTextView = view.findViewById(R.id.manageTextView)
        tabLayout = view.findViewById(R.id.tabLayout)
        viewPager = view.findViewById(R.id.viewPager)
        // Every bottom-bar selection goes to onBottomItemClick with the item id.
        editBottomBar.setOnSelectoinChangeListener { bar, id ->
            onBottomItemClick(bar, id)
        }
        // One page per DocumentType in declaration order, so position i always maps to
        // values()[i]; getCurrentDocumentType and the selection filter rely on this mapping.
        viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun createFragment(position: Int): Fragment {
                val type = RemoteDeviceDocumentFragment.DocumentType.values()[position]
                return RemoteDeviceDocumentFragment.newInstance(type)
            }
            
            override fun getItemCount(): Int {
                return RemoteDeviceDocumentFragment.DocumentType.values().size
            }
        }
        // Keeps the view model's document type and the menu in step with the visible page.
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                mViewModel.setDocumentType(
                    RemoteDeviceDocumentFragment.DocumentType.values()[position])
                invalidateMenu()
            }
        })
        // Tab titles use the same enum order as the pages.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            val titles = RemoteDeviceDocumentFragment.DocumentType.values()
                .map { type -> type.title(requireContext()) }
            tab.text = titles[position]
        }.attach()
        // Keeps one page on each side alive, so neighbouring document lists are not rebuilt on
        // every swipe.
        viewPager.offscreenPageLimit = 1
        tabLayout.setTabMarginsFromRes(
            R.dimen.cloud_device_tab_padding_horizontal,
            R.dimen.cloud_device_tab_padding_horizontal,
            R.dimen.tab_min_width,
        )
    }
    
    private fun invalidateMenu() {
        activity?.invalidateOptionsMenu()
    }
    
    override fun getTaskViewModel(): TaskViewModel = mTaskViewModel
    
    /**
     * The triple is the selected files, the select-all flag and the document type they belong to;
     * for example, three selected files on the visible tab disable Details (it needs exactly one)
     * and enable Download and Delete.
     */
    private fun observeTaskTriple() {
        mViewModel.getFileListSelection().observe(viewLifecycleOwner) { triple ->
            val size = triple.first.size
            val hasSelectAll = triple.second
            val type = triple.third
            val documentType = RemoteDeviceDocumentFragment.DocumentType.values()[viewPager.currentItem]
            // Selection changes from a tab other than the visible one are ignored, so they cannot
            // overwrite the bars.
            if (documentType != type) return@observe
            detailItemView.setEnabled(size == 1)
            downloadItemView.setEnabled(size > 0)
            mDeleteItem.setEnabled(size > 0)
            editTopBar.setSelectCount(size)
            editTopBar.setIsSelectAll(hasSelectAll)
        }
    }
    
    /**
     * A true flag switches on edit mode; false never leaves it here, which only the cancel button
     * or back does.
     */
    private fun handleSyncStatus(pair: Pair<RemoteDeviceDocumentFragment.DocumentType, Boolean>) {
        if (pair.second) {
            enterEditMode()
        }
    }
    
    private fun observeSyncStatus() {
        mViewModel.getDocumentTypeChanged().observe(viewLifecycleOwner) {
            handleSyncStatus(it)
        }
    }
    
    private fun setupEditTopBarListeners() {
        editTopBar.setCancelListener { _ ->
            exitEditMode()
        }
    }
    
    /**
     * The provider is active only while resumed and is removed when the view lifecycle ends.
     */
    private fun setupMenuProvider() {
        requireActivity().addMenuProvider(AddMenuProvider(this), viewLifecycleOwner, Lifecycle.State.RESUMED)
    }
    
    fun getCurrentDocumentType(): RemoteDeviceDocumentFragment.DocumentType {
        // Relies on the page-to-enum order set up in initViews.
        return RemoteDeviceDocumentFragment.DocumentType.values()[viewPager.currentItem]
    }
    
    private fun refreshCurrentDocuments() {
        // Rebuilds the visible page's list and then the menu.
        getCurrentDocumentFragment().resetAdapter()
        invalidateMenu()
    }
    
    private fun requestRefresh() {
        // Asks the view model to send a removal verification code; the answer comes back through
        // handleVerifyCodeResult.
        mViewModel.getRemoveVerificationCode()
    }
    
    private fun getCurrentDocumentFragment(): RemoteDeviceDocumentFragment {
        // FragmentStateAdapter tags its pages "f" plus the item id, which by default equals the
        // position, so this finds the visible page; it assumes that page has already been created.
        return childFragmentManager.findFragmentByTag("f${viewPager.currentItem}") as RemoteDeviceDocumentFragment
    }
    
    
    private fun getStatusIconRes(): Int {
        // The icon follows whether the current document type should show a tip, as decided by
        // RemoteDeviceDocumentFragment.shouldShowTip.
        return if (RemoteDeviceDocumentFragment.shouldShowTip(mViewModel.getDocumentType())) {
            R.drawable.icon_media_unlink
        } else {
            R.drawable.icon_media_rename
        }
    }
    
    private fun getCurrentTypeName(): String {
        // Name of the current tab used in tracking reports; for example, position 3 gives "audio",
        // while position 0 and anything above 6 give "recent".
        return when (viewPager.currentItem) {
            1 -> "picture"
            2 -> "video"
            3 -> "audio"
            4 -> "doc"
            5 -> "zip"
            6 -> "other"
            else -> "recent"
        }
    }
    
    private fun bindDeviceInfo(info: DeviceInfo) {
        // Fills the header from the given device; handleDeviceList calls it again with refreshed
        // data.
        deviceImageView.setImageDrawable(AppCompatResources.getDrawable(requireContext(), info.deviceIconRes()))
        deviceNameTextView.text = info.deviceName
        // The divider and the model text are shown only when a model is known; otherwise the
        // divider is hidden.
        if (!TextUtils.isEmpty(info.deviceModel)) {
            findViewById(R.id.divider)?.visibility = View.VISIBLE
            deviceModelTextView.text = getString(R.string.cloud_device_detail_model, info.deviceModel)
        } else {
            findViewById(R.id.divider)?.visibility = View.GONE
        }
        
        (findViewById(R.id.statusTextView) as AppCompatTextView).text = if (info.onlineStatus) {
            getString(R.string.cloud_detail_status_online)
        } else {
            getString(R.string.cloud_detail_status_offline)
        }
        val drawable = AppCompatResources.getDrawable(requireContext(), if (info.onlineStatus) R.drawable.icon_cloud_connect else R.drawable.icon_cloud_break)
        (findViewById(R.id.statusTextView) as AppCompatTextView).setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
    }
    
    private fun observeFileList() {
        val model = cloudViewModel
        // The LiveData is reset before observing; the value observed here comes from saveToCloud's
        // detail request.
        model.remoteFileDetail.resetLiveData(viewLifecycleOwner)
        cloudViewModel.remoteFileDetail.observe(viewLifecycleOwner) {
            handleFileDetail(it)
        }
    }
    
    private fun handleFileDetail(it: RemoteDeviceFileListModel) {
        showFileDetailDialog(it)
    }
    
    private fun observeRemoveResult() {
        // Reset first, then observed; handleRemoveResult re-runs this pair after handling each
        // value.
        mViewModel.getVerificationResultPair().resetLiveData(viewLifecycleOwner)
        mViewModel.getVerificationResultPair().observe(viewLifecycleOwner) {
            handleRemoveResult(it)
        }
    }
    
    private fun observeVerifyCodeResult() {
        // Reset first, then observed; handleVerifyCodeResult re-runs this pair after handling each
        // value.
        mViewModel.getVerificationResult().resetLiveData(viewLifecycleOwner)
        mViewModel.getVerificationResult().observe(viewLifecycleOwner) {
            handleVerifyCodeResult(it)
        }
    }
    
    private fun handleVerifyCodeResult(it: RemoteModel.ApiResult) {
        // A code of 1 with isCanVerificate means a code was sent: the masked account tip is shown
        // and the resend countdown starts. Anything else shows an error in the dialog.
        if (it.resultCode == 1) {
            val result = it.result as RemoteModel.VerifyCodeResult
            if (result.isCanVerificate()) {
                verifyViewHolder?.let { holder ->
                    val message = getString(R.string.cloud_device_check_tip, DeviceInfoUtils.maskAccount(LsfWrapper.getCachedUsername()))
                    holder.errorTextView.visibility = View.INVISIBLE
                    holder.phoneTipTextView.visibility = View.VISIBLE
                    holder.phoneTipTextView.text = message
                }
                countDownTimer?.start()
            } else {
                var message = getString(R.string.send_verify_code_failed)
                // FAILTIMES_OUTOFRANGE adds the restriction time to its message,
                // IDENTIFYID_INVALID has its own message, and any other code keeps the generic
                // failure text.
                when (result.getErrCode()) {
                    "FAILTIMES_OUTOFRANGE" -> {
                        message = getString(R.string.send_verify_code_failed_times_outofrange, result.getRestrictTime())
                    }
                    
                    "IDENTIFYID_INVALID" -> {
                        message = getString(R.string.send_verify_code_failed_invalid_identifyId)
                    }
                }
                
                verifyViewHolder?.let { holder ->
                    holder.phoneTipTextView.visibility = View.INVISIBLE
                    holder.errorTextView.visibility = View.VISIBLE
                    holder.errorTextView.text = message
                }
            }
        } else {
            val message = getString(R.string.send_verify_code_failed)
            verifyViewHolder?.let { holder ->
                holder.phoneTipTextView.visibility = View.INVISIBLE
                holder.errorTextView.visibility = View.VISIBLE
                holder.errorTextView.text = message
            }
            
        }
        // Re-registers the observer, which resets the LiveData first.
        observeVerifyCodeResult()
    }
    
    private fun observeConnectionChange() {
        // Carries the rename result; handleConnectionChange re-registers this observer after each
        // value.
        mViewModel.getRenameResult().resetLiveData(viewLifecycleOwner)
        mViewModel.getRenameResult().observe(viewLifecycleOwner) {
            handleConnectionChange(it)
        }
    }
    
    private fun observeUploadIndexFlow() {
        // Collection runs only while the view is at least STARTED and restarts on each start; each
        // emission rebuilds the visible list and the menu.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                mViewModel.getReloadFlow().collect {
                    refreshCurrentDocuments()
                }
            }
        }
    }
    
    private fun observeTaskNumber() {
        taskCountLiveData().observe(viewLifecycleOwner) {
            handleTaskNumber(it)
        }
    }
    
    private fun handleTaskNumber(it: Int) {
        // Stored for the menu, which is then rebuilt so it can show the new count.
        taskNumber = it
        (activity as? MenuHost)?.invalidateMenu()
    }
    
    private fun observePhoneOfflineQrcode() {
        // Collected only while started; a null content means the dialog shows no QR code, and any
        // other value puts its QR code in the dialog.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                mViewModel.getQrCodeFlow().collect { qrCodeContent ->
                    if (qrCodeContent == null) {
                        showQrCodeDialog(false)
                    } else {
                        showQrCodeDialog(true, qrCodeContent)
                    }
                }
            }
        }
    }
    
    private fun handleConnectionChange(it: Boolean) {
        // After a successful rename the device list is queried again, so the new name reaches the
        // header through handleDeviceList.
        if (it) {
            updateActivityState(false)
        }
        observeConnectionChange()
    }
    
    /**
     * False re-queries the device list and keeps the screen open; true leaves to the latest screen
     * without querying, and only when the host is a MainActivity.
     */
    private fun updateActivityState(flag: Boolean) {
        if (flag.not()) remoteViewModel.queryDeviceList()
        val hostActivity = activity ?: return
        if (flag && hostActivity is MainActivity) {
            hostActivity.gotoLatest()
        }
    }
    
    // Looks a view up in the fragment's view and caches it by id
    private fun findViewById(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            // Returns null without caching when there is no view or no view has that id, so a
            // later lookup tries again.
            view = getView()?.findViewById<View>(id) ?: return null
            viewCache[id] = view
        }
        return view
    }
    
    override fun clearViewCache() {
        viewCache.clear()
    }
    
    private fun openCloudActivity() {
        // Starts NSimpleActivity with the "remote" type from the host activity.
        val activity = requireActivity()
        NSimpleActivity.start(
            activity,
            type = "remote"
        )
    }
    
    private fun trackSearch() {
        Tracker.trackMapEvent("C", "Remote_Search", null)
    }
    
    private fun trackRemoveOption() {
        TrackEvents.reportEvent(eventName = "Remote_Option", action = "remove")
    }
    
    private fun trackRenameOption() {
        TrackEvents.reportEvent(eventName = "Remote_Option", action = "rename")
    }
    
    private fun trackAttribute() {
        // Reports only when something is selected; the report carries the current document type's
        // tracking title.
        val files = mViewModel.getFileListSelection().value?.first ?: emptyList()
        if (files.isEmpty()) return
        Tracker.trackMapEvent(
            "C",
            "attribute_file",
            hashMapOf("tab" to "remote", "info" to mViewModel.getDocumentType().trackTitle())
        )
    }
    
    /**
     * Builds and shows the offline-device dialog. With hasWifi it renders qrCodeContent, embedded
     * in a share address, as a square QR bitmap sized from a dimension; without it the image is
     * hidden. The wording depends on whether the device is a phone or pad.
     */
    fun showQrCodeDialog(
        hasWifi: Boolean,
        qrCodeContent: String? = null
    ) {
        val dialog = layoutInflater.inflate(R.layout.remote_offline_tips_layout, null)
        val contentText = dialog.findViewById<TextView>(com.lenovo.lsf.lenovoid.R.id.tv_tips)
        val iconImage = dialog.findViewById<ImageView>(R.id.offline_qrcode_icon)
        iconImage.visibility = if (hasWifi) View.VISIBLE else View.GONE
        if (hasWifi) {
            val size = resources.getDimensionPixelSize(R.dimen.offline_qrcode_size)
            val qrCode =
                "https://share.example/?from=qr&qr=$qrCodeContent"
            val bitmap = QrCodeUtils.createQrCode(qrCode, size, size, null)
            iconImage.setImageBitmap(bitmap)
        }
        // An unknown device gives an empty name in the message.
        val model = mViewModel.getDeviceInfo()?.deviceName ?: ""
        if (mViewModel.getDeviceInfo()
                ?.isPhoneOrPad() == true
        ) contentText.text = getString(R.string.offline_qrcode_phone, model) else contentText.text =
            getString(R.string.offline_qrcode_tablet, model)
        val dialogProxy = DialogBuilderProxy(activity)
        dialogProxy.setTitle(R.string.action_with_qrcode)
            .setView(dialog)
            .setNeutralButton(R.string.zui_action_i_knew) { dialog, which -> dialog.dismiss() }
        val alertDialog = dialogProxy.setDialogCenter(true).create()
        alertDialog.show()
        alertDialog.window?.setGravity(Gravity.CENTER)
    }
    
    /**
     * Shows a rename dialog limited to 20 characters; a non-blank entry is passed to the view
     * model, and its result returns through observeConnectionChange.
     */
    private fun showRenameDialog() {
        trackRenameOption()
        val normalDialog = DialogBuilderProxy(context)
        val inflate = layoutInflater.inflate(R.layout.remote_rename_layout, null, false)
        val editText = inflate.findViewById<EditText>(R.id.editText)
        val textView = inflate.findViewById<TextView>(R.id.text_number)
        val filter = InputFilter.LengthFilter(20)
        editText.filters = arrayOf<InputFilter>(filter)
        val deviceName = mViewModel.getDeviceInfo()?.deviceName ?: ""
        editText.setText(deviceName)
        val nameLength = deviceName.length
        // The counter is capped at 20; for example, a 25-character current name reads "20/20".
        textView.text =
            (if (nameLength <= 20) nameLength else 20).toString() + "/20"
        normalDialog.setView(inflate)
            .setTitle(getString(R.string.action_rename))
            .setNegativeButton(R.string.zui_cancel) { _, _ -> }
            .setPositiveButton(getString(R.string.zui_confirm), null)
            .setDialogCenter(true)
        val renameDialog = normalDialog.create()
        renameDialog.show()
        val confirmBtn: Button
        // The positive button is looked up after show() and given its own listener, so this code,
        // not the builder, decides when the dialog closes.
        confirmBtn = if (renameDialog is MessageDialog) {
            renameDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        } else {
            (renameDialog as CompatDialog).getButton(DialogInterface.BUTTON_POSITIVE)
        }
        // Starts disabled even with the current name filled in; the watcher enables it on the
        // first edit that leaves text that is not blank.
        confirmBtn.isEnabled = false
        confirmBtn.setOnClickListener { v ->
            if (!editText.text.isBlank()) {
                renameDevice(editText.text.toString())
            }
            // The dialog closes on every confirm click, even when the text is blank.
            renameDialog.dismiss()
        }
        // Keeps the length counter current and allows confirming only a non-blank name
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
            
            override fun afterTextChanged(s: Editable?) {
                textView.text = (s?.length ?: 0).toString() + "/20"
                confirmBtn.isEnabled = !s.isNullOrBlank()
            }
        })
    }
    
    private fun renameDevice(name: String) {
        mViewModel.rename(name)
    }
    
    
    /**
     * Shows the removal dialog, which asks for a verification code. It records its holder, timer
     * and dialog in the shared fields, and the typed code goes to the view model for checking.
     */
    private fun showRemoveDeviceDialog() {
        trackRemoveOption()
        val normalDialog = DialogBuilderProxy(context)
        val inflate = layoutInflater.inflate(R.layout.remote_check_layout, null)
        val holder = VerifyViewHolder(inflate)
        verifyViewHolder = holder
        val deviceName = mViewModel.getDeviceInfo()?.deviceName ?: ""
        holder.tipTextView.text = getString(R.string.cloud_device_remove_tip, deviceName)
        val phoneText = getString(R.string.cloud_device_verification_tip, DeviceInfoUtils.maskAccount(LsfWrapper.getCachedUsername()))
        holder.phoneTipTextView.visibility = View.VISIBLE
        holder.phoneTipTextView.text = phoneText
        // Tapping the code button asks for another verification code.
        holder.verificationCodeTextView.setOnClickListener {
            requestRefresh()
        }
        // 60000 ms total with 1000 ms ticks, so the button counts down 60 one-second steps.
        countDownTimer = CountDownButtonTimer(
            holder.verificationCodeTextView,
            60000L,
            1000L
        )
        normalDialog.setView(inflate)
            .setTitle(getString(R.string.action_remove_device_remove))
            .setNegativeButton(R.string.zui_cancel) { _, _ ->
                clearDialogState()
            }
            .setPositiveButton(getString(R.string.zui_confirm), null)
            .setDialogCenter(true)
            .setCancelable(false)
        val renameDialog = normalDialog.create()
        // Once shown, the code field gets focus and the keyboard is requested 100 ms later through
        // showKeyboardRunnable.
        renameDialog.setOnShowListener {
            holder.editText.isFocusable = true
            holder.editText.isFocusableInTouchMode = true
            holder.editText.requestFocus()
            holder.editText.postDelayed(showKeyboardRunnable, 100)
        }
        // Stored so showInputMethod can find the field and handleRemoveResult can dismiss the
        // dialog.
        dialog = renameDialog
        renameDialog.show()
        val confirmBtn: Button
        confirmBtn = if (renameDialog is MessageDialog) {
            renameDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        } else {
            (renameDialog as CompatDialog).getButton(DialogInterface.BUTTON_POSITIVE)
        }
        confirmBtn.isEnabled = false
        // Confirm does not close the dialog; it stays open to show errors until handleRemoveResult
        // reports success.
        confirmBtn.setOnClickListener { v ->
            val code = holder.editText.text.toString()
            if (!code.isBlank()) {
                submitRemoveVerify(code)
            }
        }
        // Allows confirming only once a verification code is entered
        holder.editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
            
            override fun afterTextChanged(s: Editable?) {
                confirmBtn.isEnabled = !s.isNullOrBlank()
            }
        })
    }
    
    /**
     * One shared instance, posted with a delay from the removal dialog's show listener.
     */
    private val showKeyboardRunnable = Runnable { showInputMethod() }
    
    private fun showInputMethod() {
        try {
            // The field is looked up in the stored removal dialog; any failure, including a
            // missing dialog or host, is caught and printed.
            val editText = dialog?.findViewById<EditText>(R.id.editText)!!
            val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(editText, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    
    private fun submitRemoveVerify(code: String) {
        mViewModel.checkRemoveVerificationCode(code)
    }
    
    /**
     * A null file, which the detail request can deliver, shows an error toast instead of a dialog.
     */
    private fun showFileDetailDialog(file: RemoteDeviceFileListModel?) {
        if (file == null) {
            ToastUtils.showToast(requireActivity(), R.string.http_error_exception)
            return
        }
        @SuppressLint("InflateParams") val detailView =
            requireActivity().layoutInflater.inflate(R.layout.remote_detail_layout, null)
        val dialog = DialogBuilderProxy(activity)
            .setView(detailView)
            .setTitle(R.string.action_detail)
            .setNeutralButton(R.string.zui_action_confirm) { dialog, which -> dismissLoading() }
            .setDialogCenter(true)
            .create()
        // Centres the dialog built with the detail view; the holder then fills the fields, and the
        // contained-files row is hidden.
        dialog.window!!.setGravity(Gravity.CENTER)
        val holder = DetailViewHolder(detailView)
        holder.bind(file, dialog)
        holder.containFileTextView.visibility = View.GONE
        dialog.show()
        // Re-registers the detail observer, which resets the LiveData first.
        observeFileList()
    }
    
    private fun handleRemoveResult(it: Pair<RemoteModel.ApiResult, Boolean>) {
        val result = it.first
        // A code of 1 with isOperateResult means the removal succeeded: a toast is shown, the
        // screen leaves, and the dialog and its state are cleared. Other outcomes show an error
        // inside the still-open dialog.
        if (result.resultCode == 1) {
            val verifyResult = result.result as RemoteModel.VerifyResult
            if (verifyResult.isOperateResult()) {
                ToastUtils.showToastMessage(context, getString(R.string.remove_select_device_success))
                updateActivityState(true)
                // Dismissed before clearDialogState drops the reference to it.
                dialog?.dismiss()
                clearDialogState()
            } else {
                var message = getString(R.string.remote_device_remove_failed)
                // The same error-code mapping as for sending codes, but with the removal messages.
                when (verifyResult.getErrorCodeValue()) {
                    "FAILTIMES_OUTOFRANGE" -> {
                        message = getString(
                            R.string.remote_device_remove_failed_times_outofrange,
                            verifyResult.getRestrictTime()
                        )
                    }
                    
                    "IDENTIFYID_INVALID" -> {
                        message = getString(R.string.remote_device_remove_failed_invalid_identifyId)
                    }
                }
                verifyViewHolder?.let { viewHolder ->
                    viewHolder.phoneTipTextView.visibility = View.INVISIBLE
                    viewHolder.errorTextView.visibility = View.VISIBLE
                    viewHolder.errorTextView.text = message
                }
                
            }
        } else {
            val message = getString(R.string.remote_device_remove_failed)
            verifyViewHolder?.let { holder ->
                holder.phoneTipTextView.visibility = View.INVISIBLE
                holder.errorTextView.visibility = View.VISIBLE
                holder.errorTextView.text = message
            }
            
        }
        // Re-registers the removal observer, which resets the LiveData first.
        observeRemoveResult()
    }
    
    /**
     * Cancels the countdown and drops every removal-dialog reference, so later results find no
     * holder to update.
     */
    private fun clearDialogState() {
        dialog = null
        verifyViewHolder = null
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
        }
        countDownTimer = null
    }
    
    private fun saveToCloud(file: RemoteDeviceFileListModel?) {
        // Requests the file's detail; both id and deRegId must be non-null, and the answer comes
        // back through observeFileList.
        file ?: return
        val model = cloudViewModel
        model.loadRemoteFileDetail(
            file.id!!,
            file.deRegId!!
        )
    }
    
    /**
     * Builds download tasks for the current selection. For an online device, files already on disk
     * or already in the task database are left out, which the offline path skips. The remaining
     * files go to one of two sync adapters, chosen by AppGlobals.initialFlag.
     */
    private fun startDownloadTasks(ignoreTraffic: Boolean) {
        var files = mViewModel.getFileListSelection()
            .value?.first ?: emptyList()
        val deviceOnline = mViewModel.getDeviceInfo()?.onlineStatus == true
        if (deviceOnline) {
            val dbManager = FileIndexDBManager.getInstance(requireContext())
            val allTasks = dbManager.allTasks
            val pendingTasks = mutableListOf<RemoteDeviceFileListModel>()
            for (file in files) {
                val did = file.deRegId ?: ""
                val fileId = file.localfileid ?: ""
                val name = file.name ?: ""
                // A non-null result means a local copy matching id, name, size and modification
                // time already exists.
                val existingTask = RemoteTaskUtil.getLocalPath(did, fileId, name, file.size, file.modifyTime)
                val currentDevice = mViewModel.getDeviceInfo()
                if (currentDevice != null
                    && currentDevice.onlineStatus == true && existingTask != null
                ) {
                    // Tells the user about each such file, with its name shortened in the middle
                    // to 20 characters.
                    Toast.makeText(
                        context,
                        requireActivity().getString(
                            R.string.tip_task_already_exist,
                            TextFormatUtils.ellipsizeMiddle(file.name ?: "", 20)
                        ),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                // A task in the database with the same local file id and device id also counts as
                // existing.
                val hasDbTask = !allTasks.isNullOrEmpty() && allTasks.any {
                    it.fileId == file.localfileid && it.did == file.deRegId
                }
                // For example, selecting three files where one has a local copy and one has a
                // database task leaves only the third file to download.
                if (hasDbTask || existingTask != null) continue
                pendingTasks.add(file)
            }
            files = pendingTasks
        }
        // Nothing to do when the selection is empty or every file was filtered out.
        if (files.isEmpty()) {
            return
        }
        // Each file becomes a DOWNLOAD task info; missing strings become empty strings.
        val taskInfos = files.map { file ->
            RemoteFileTaskInfo(
                null,
                file.localfileid ?: "",
                file.name ?: "",
                file.size,
                file.path ?: "",
                file.thumbnail,
                RemoteTaskUtil.TaskType.DOWNLOAD,
                file.deRegId ?: "",
                file.modifyTime,
                file.id
            )
        }
        val status = if (AppGlobals.initialFlag) {
            ScTaskSyncAdapter.manualInitDownloadTask(taskInfos, ignoreTraffic)
        } else {
            TaskSyncAdapter.manualInitDownloadTask(taskInfos, ignoreTraffic)
        }
        // The adapter's status and a copy of the files are handed to handleRemoteFileResult.
        handleRemoteFileResult(status, ArrayList(files), true)
    }
    
    private fun setupManageClick() {
        (findViewById(R.id.manageTextView) as AppCompatTextView).setOnClickListener { v -> showManageMenu(v) }
    }
    
    private fun setupSelectListener() {
        // Select-all acts on the visible document type.
        editTopBar.setSelectListener { _ ->
            val documentType = getCurrentDocumentType()
            mViewModel.selectDocumentType(documentType)
        }
    }
    
    private fun onDownloadClick() {
        LogUtil.d("RemoteDeviceFragment", "||:: download hit", true)
        exitEditMode()
        // The selection decides whether the download is reported as single or multi before the
        // tasks start.
        val selectedFiles = mViewModel.getFileListSelection().value?.first ?: emptyList()
        val trackType = if (selectedFiles.size > 1) {
            "multi"
        } else {
            "single"
        }
        TrackEvents.reportDownload(trackType, "remote", getCurrentTypeName())
        // Passes true for ignoreTraffic, where the network-warning confirmation passes false.
        startDownloadTasks(true)
    }
    
    private fun onBottomItemClick(bar: FmBottomTabBar, id: Int) {
        when (id) {
            R.id.toolbar_item_details -> {
                // With AppGlobals.initialFlag set, the first selected file is shown directly;
                // otherwise its detail is requested first through sendSelectedToCloud, and tapping
                // with no selection does nothing.
                if (AppGlobals.initialFlag) {
                    val files = mViewModel.getFileListSelection().value?.first ?: emptyList()
                    showFileDetailDialog(files.firstOrNull() ?: return)
                } else {
                    sendSelectedToCloud()
                    trackAttribute()
                }
            }
            
            // Leaves edit mode, then asks the visible page to delete the selection, passing this
            // class name and the tab's tracking name.
            R.id.toolbar_item_delete -> {
                exitEditMode()
                val files = mViewModel.getFileListSelection().value?.first ?: emptyList()
                val fragment = childFragmentManager.findFragmentByTag("f${viewPager.currentItem}") as RemoteDeviceDocumentFragment
                fragment.deleteFilesAndCheck(remotes = files, className = javaClass.simpleName, info = getCurrentTypeName())
            }
            
            R.id.toolbar_item_download -> onDownloadClick()
            else -> {}
        }
    }
    
    private fun sendSelectedToCloud() {
        // Only the first selected file is requested.
        val files = mViewModel.getFileListSelection().value?.first ?: emptyList()
        if (files.isEmpty()) return
        val file = files.first()
        saveToCloud(file)
    }
    
    private fun showManageMenu(anchor: View) {
        (findViewById(R.id.manageTextView) as AppCompatTextView).isSelected = true
        val items = listOf<String>(
            getString(R.string.remote_rename_device),
            getString(R.string.cloud_device_remove)
        )
        // Item 0 renames and item 1 removes; with AppGlobals.initialFlag set, both call
        // ScUtils.launchFeature instead.
        val manageMenu = PopMenu(requireContext(), items).apply {
            setOnItemClick { position ->
                when (position) {
                    0 -> {
                        if (AppGlobals.initialFlag) {
                            ScUtils.launchFeature(3)
                        } else {
                            showRenameDialog()
                        }
                    }
                    
                    1 -> {
                        if (AppGlobals.initialFlag) {
                            ScUtils.launchFeature(3)
                        } else {
                            // A verification code is requested as the removal dialog opens.
                            requestRefresh()
                            showRemoveDeviceDialog()
                        }
                    }
                }
            }
            setOnDismissListener {
                (findViewById(R.id.manageTextView) as AppCompatTextView).isSelected = false
            }
        }
        // The x offset is the negative difference of two dimensions; for example, 16 px and 8 px
        // give -8, moving the popup 8 px left of the anchor.
        manageMenu.showAsDropDown(
            anchor,
            -(requireContext().resources.getDimensionPixelOffset(R.dimen.ic_start_margin) -
                    requireContext().resources.getDimensionPixelOffset(R.dimen.pop_menu_padding_horizontal)),
            requireActivity().resources.getDimensionPixelOffset(R.dimen.pop_menu_margin_top),
            Gravity.RIGHT
        )
    }
    
    private fun setupNameClicks() {
        // A tap on either text switches its ellipsizing to marquee.
        deviceModelTextView.setOnClickListener { deviceModelTextView.ellipsize = TextUtils.TruncateAt.MARQUEE }
        deviceNameTextView.setOnClickListener { deviceNameTextView.ellipsize = TextUtils.TruncateAt.MARQUEE }
    }
    
    /**
     * Binds one RemoteDeviceFileListModel into the detail layout; used only by
     * showFileDetailDialog.
     */
    inner class DetailViewHolder(view: View) {
        private var ownerTextView: TextView = view.findViewById<View>(R.id.owner) as TextView
        private var containerLayout: LinearLayout = view.findViewById<View>(R.id.containLayout) as LinearLayout
        private var pathTextView: TextView = view.findViewById<View>(R.id.detail_file_path) as TextView
        private var typeTextView: TextView = view.findViewById<View>(R.id.detail_file_type) as TextView
        private var sizeTextView: TextView = view.findViewById<View>(R.id.detail_file_size) as TextView
        private var dateTextView: TextView = view.findViewById<View>(R.id.detail_last_mode) as TextView
        private var modifyTimeTextView: TextView = view.findViewById<View>(R.id.detail_modify_time) as TextView
        val containFileTextView: TextView = view.findViewById<TextView>(R.id.contain_file)
        
        /**
         * Uses the file name as the dialog title, shows a clickable path when one exists, and
         * picks the type and size text by whether the entry is a directory.
         */
        fun bind(fileInfo: RemoteDeviceFileListModel, dialog: Dialog) {
            dialog.setTitle(fileInfo.name)
            val path = fileInfo.path
            if (path != null) {
                val pathLabel = context?.getString(R.string.path) ?: ""
                TextClickSpanUtil.setClickableText(
                    textView = pathTextView,
                    primaryText = pathLabel,
                    secondaryText = path,
                    arrowIconResId = R.drawable.text_bg_round,
                    showPrimaryLink = false,
                    clickSpanInterface = PathClickListener(path, this@RemoteDeviceFragment)
                )
            }
            // Directories hide the size row; files take their extension from the path, or from the
            // name when the path is null or empty.
            if (fileInfo.isDir()) {
                typeTextView.text = getString(R.string.file) + ": " + getString(R.string.yes)
                sizeTextView.visibility = View.GONE
            } else {
                val path = fileInfo.path
                if (path == null || path.isEmpty()) {
                    typeTextView.text = getString(R.string.file) + ": " + FileUtils.getPathExtension(fileInfo.name) + getString(R.string.no)
                    showFileSize(fileInfo.size, typeTextView)
                } else {
                    typeTextView.text = getString(R.string.file) + ": " + FileUtils.getPathExtension(fileInfo.path) + getString(R.string.no)
                    showFileSize(fileInfo.size, typeTextView)
                }
            }
            // deRegId must be non-null; the owner row is shown only when RemoteModel knows that
            // device.
            val ownerId = fileInfo.deRegId
            val device = RemoteModel.getDeviceInfo(ownerId!!)
            if (device != null) {
                containerLayout.visibility = View.VISIBLE
                ownerTextView.text = getString(R.string.owner) + device.deviceName
            }
            modifyTimeTextView.text = getString(R.string.last_modify_time) + ": " + DataFormatUtils.formatDateTime(fileInfo.modifyTime)
        }
        
        
        fun showFileSize(fileSize: Long, view: View) {
            // Only the context of the passed view is used; the text always goes to sizeTextView.
            val formattedSize = DataFormatUtils.formatFileSize(view.context, fileSize, 1)
            AppLogger.debug("FileOperationDialogFragment", "updateFileSize :: formattedSize = $formattedSize")
            sizeTextView.text = getString(R.string.size) + ": " + formattedSize
        }
        
    }
    
    /**
     * Views of the removal dialog layout, looked up once when the dialog is built.
     */
    private class VerifyViewHolder(view: View) {
        val tipTextView: TextView = view.findViewById(R.id.tipTextView)
        val editText: EditText = view.findViewById(R.id.editText)
        val verificationCodeTextView: TextView = view.findViewById(R.id.verificationCodeTextView)
        val phoneTipTextView: TextView = view.findViewById(R.id.phoneTipTextView)
        val errorTextView: TextView = view.findViewById(R.id.errorTextView)
    }
    
    /**
     * Static entry points that give callers outside the class access to this fragment's private
     * members and actions; each one only forwards to the given instance.
     */
    companion object {
        @JvmStatic
        fun refreshFromMenu(fragment: RemoteDeviceFragment) {
            fragment.refreshCurrentDocuments()
        }
        
        @JvmStatic
        fun getStatusIconResFor(fragment: RemoteDeviceFragment): Int {
            return fragment.getStatusIconRes()
        }
        
        @JvmStatic
        fun getMenuItemOne(fragment: RemoteDeviceFragment): MenuItem? {
            return fragment.menuItemOne
        }
        
        @JvmStatic
        fun getDocumentFragment(fragment: RemoteDeviceFragment): RemoteDeviceDocumentFragment {
            return fragment.getCurrentDocumentFragment()
        }
        
        @JvmStatic
        fun getDeviceViewModelFor(fragment: RemoteDeviceFragment): RemoteDeviceViewModel {
            return fragment.mViewModel
        }
        
        @JvmStatic
        fun getTaskCount(fragment: RemoteDeviceFragment): Int {
            return fragment.taskNumber
        }
        
        @JvmStatic
        fun getMenuItemTwo(fragment: RemoteDeviceFragment): MenuItem? {
            return fragment.menuItemTwo
        }
        
        @JvmStatic
        fun requestRefreshFromMenu(fragment: RemoteDeviceFragment) {
            fragment.requestRefresh()
        }
        
        @JvmStatic
        fun openCloudFromMenu(fragment: RemoteDeviceFragment) {
            fragment.openCloudActivity()
        }
        
        /**
         * Stores a menu item that getMenuItemOne returns later.
         */
        @JvmStatic
        fun setMenuItemOne(
            fragment: RemoteDeviceFragment,
            t1: MenuItem?
        ) {
            fragment.menuItemOne = t1
        }
        
        /**
         * Stores a menu item that getMenuItemTwo returns later.
         */
        @JvmStatic
        fun setMenuItemTwo(
            fragment: RemoteDeviceFragment,
            t1: MenuItem?
        ) {
            fragment.menuItemTwo = t1
        }
        
        @JvmStatic
        fun showQrCodeDialogFromMenu(
            fragment: RemoteDeviceFragment,
            hasWifi: Boolean,
            qrCodeContent: String?
        ) {
            fragment.showQrCodeDialog(hasWifi, qrCodeContent)
        }
        
        @JvmStatic
        fun showRemoveDialogFromMenu(fragment: RemoteDeviceFragment) {
            fragment.showRemoveDeviceDialog()
        }
        
        @JvmStatic
        fun showRenameDialogFromMenu(fragment: RemoteDeviceFragment) {
            fragment.showRenameDialog()
        }
        
        @JvmStatic
        fun trackSearchFromMenu(fragment: RemoteDeviceFragment) {
            fragment.trackSearch()
        }
        
        @JvmStatic
        fun invalidateMenuFromMenu(fragment: RemoteDeviceFragment) {
            fragment.invalidateMenu()
        }
    }
    
}
