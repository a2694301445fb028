/*
 * Shows the tool tab: a row of fixed shortcuts (media categories, recycle bin, privacy space,
 * device connection, membership, AI search) above a five-column grid of file-source apps. The
 * activity-scoped StorageViewModel is queried in onViewCreated, and its two LiveData streams feed
 * showSources, which merges in a default entry, sorts by count and rebuilds the grid adapter.
 * Shortcut handlers either navigate through the NavController or start activities, several of them
 * first checking a CTA consent preference. Login checks for the membership shortcut are deferred
 * through pendingVipNavigation until onAccountChecked runs.
 */
package com.syteza.filemanager.latest

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lenovo.leos.cloud.lcp.common.util.SettingTools
import com.syteza.filemanager.ActionCallback
import com.syteza.filemanager.AboutActivity
import com.syteza.filemanager.BindDeviceActivity
import com.syteza.filemanager.MainActivity
import com.syteza.filemanager.R
import com.syteza.filemanager.Resource
import com.syteza.filemanager.AppGlobals
import com.syteza.filemanager.SearchAiOpenDialogFragment
import com.syteza.filemanager.absstorage.AppFile
import com.syteza.filemanager.absstorage.IStorage
import com.syteza.filemanager.cloud.NSimpleActivity
import com.syteza.filemanager.common.BaseFragment
import com.syteza.filemanager.fileCategory.other.FileCategory
import com.syteza.filemanager.resources.LsfWrapper
import com.syteza.filemanager.mirror.model.RemoteModel
import com.syteza.filemanager.model.BaseViewModel
import com.syteza.filemanager.model.RemoteViewModel
import com.syteza.filemanager.model.StorageViewModel
import com.syteza.filemanager.privacySpace.PrivacySpaceAccessHelper
import com.syteza.filemanager.utils.Tracker
import com.syteza.filemanager.utils.ToastUtil
import com.syteza.filemanager.utils.TrackUtils
import com.syteza.filemanager.utils.getDimenPixelSize
import com.syteza.filemanager.utils.putValue
import com.syteza.filemanager.utils.resetLiveData
import com.syteza.filemanager.widget.GridVerticalSpacingItemDecoration
import app.dialog.DialogBuilderProxy
import feature.FeatureFlags
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf
import remote.files.ScUtils
import java.util.ArrayList
import java.util.Collections

class ToolFragment : BaseFragment() {

    private lateinit var gridListView: RecyclerView

    private val remoteViewModel by lazy { getViewModel<RemoteViewModel>() }
    /**
     * Assigned in onCreateView from the host activity, so it is shared with other fragments of
     * that activity that request the same type and parameter; it stays null if the fragment has no
     * activity at that moment, which is why every use goes through a safe call.
     */
    private var storageViewModel: StorageViewModel? = null

    /**
     * Both hint views are set in initView; while they are null the onResume visibility updates do
     * nothing.
     */
    private var remoteHintView: View? = null
    private var privacyPromptView: View? = null

    /**
     * Set only when the membership shortcut is tapped while logged out; consumed and cleared the
     * next time onAccountChecked runs, so a single tap opens the member center at most once.
     */
    private var pendingVipNavigation = false
    override fun runOperation(networkEnv: Int, vararg extra: Any?) {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        activity?.setTitle(R.string.tool)
        val view = inflater.inflate(R.layout.fragment_tool3, container, false)
        // Koin resolves the view model against the activity, passing IStorage.Name.LATEST as its
        // constructor parameter.
        storageViewModel = activity?.getViewModel(StorageViewModel::class){ parametersOf(IStorage.Name.LATEST)}
        initView(view)
        // Observers are registered here, before onViewCreated starts the queries, so the first
        // results are not missed.
        observeViewModels2()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onResume() {
        super.onResume()
        (activity as? MainActivity)?.setToolbarMode(false)
        // Re-evaluated on every resume because privacy space and AI search can be switched on
        // elsewhere while this fragment is in the background.
        updatePrivacyHint()
        updateRemoteHint()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Local entries are queried without sync state, and remote entries with a local refresh;
        // both results arrive through the observers set up in observeViewModels2.
        storageViewModel?.queryLocalQuickEntry(needSyncState = false)
        storageViewModel?.queryRemoteQuickEntry(localRefresh = true)
    }


    override fun onAccountChecked(progress: String?, totalProgress: String?) {
        super.onAccountChecked(progress, totalProgress)
        // Consuming the flag before navigating keeps a second account callback from opening the
        // member center again.
        if (pendingVipNavigation) {
            pendingVipNavigation = false
            openMemberCenter()
        }
    }

    private fun updateRemoteHint() {
        if (RemoteModel.isSearchAiEnabled()) {
            remoteHintView?.visibility = View.GONE
        } else {
            remoteHintView?.visibility = View.VISIBLE
        }
    }

    private fun updatePrivacyHint() {
        privacyPromptView?.visibility =
            if (PrivacySpaceAccessHelper.isPrivacySpaceOpened()) View.GONE else View.VISIBLE
    }

    private fun observeLoginState() {
        // Runs from onCheckAccountResult, so each login result clears the LiveData through
        // resetLiveData and registers this observer again on the view lifecycle.
        cloudViewModel.loginStates.resetLiveData(viewLifecycleOwner)
        cloudViewModel.loginStates.observe(this.viewLifecycleOwner) {
            onCheckAccountResult(it)
        }
    }

    // Results arrive from a background thread, so the grid is rebuilt on the UI thread
    private fun showSourcesOnUiThread(apps: List<AppFile>?, needTrack: Boolean) {
        // If the fragment is detached, activity is null and the update is dropped.
        activity?.runOnUiThread {
            showSources(apps, needTrack)
        }
    }

    private fun observeViewModels2() {
        // Local quick entries are shown without analytics, while app file results below pass
        // needTrack = true so the source list is reported.
        storageViewModel?.getLocalQuickLiveData()?.observe(this.viewLifecycleOwner) {
            showSourcesOnUiThread(it, false)
        }
        storageViewModel?.getLocalQuickLiveData()?.resetLiveData(this)

        storageViewModel?.getAppFileLiveData()?.observe(this.viewLifecycleOwner) {
            showSourcesOnUiThread(it, true)
        }
        storageViewModel?.getAppFileLiveData()?.resetLiveData(this)

        cloudViewModel.privacyResultLiveData.observe(
            this.viewLifecycleOwner
        ) {
            dismissLoading()
            // Any value that is not Resource.Success is cast to Resource.Failure and its throwable
            // message shown; loading is dismissed first in both cases.
            when (it) {
                is Resource.Success -> {
                    ToastUtil.showToastMessage(requireContext(), getString(R.string.login_success))
                    updateRemoteHint()
                }

                else -> {
                    ToastUtil.showToastMessage(context, (it as Resource.Failure).throwable!!.message)
                }
            }
        }
        cloudViewModel.loginStates.observe(this.viewLifecycleOwner) {
            onCheckAccountResult(it)
        }
    }

    private fun initView(view: View) {
        gridListView = view.findViewById(R.id.grid_view)

        // Every item takes one span (see the lookup below), so the grid shows exactly five sources
        // per row; GridSpacingItemDecorationForDefault relies on that span size of 1.
        val spanCount = 5
        val layoutManager = GridLayoutManager(context, spanCount)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return 1
            }
        }
        layoutManager.orientation = GridLayoutManager.VERTICAL
        gridListView.layoutManager = layoutManager

        // Horizontal offsets come from GridSpacingItemDecorationForDefault using the start
        // spacing, and row spacing from GridVerticalSpacingItemDecoration.
        val devicesItemSpacing =
            requireContext().getDimenPixelSize(R.dimen.grid_main_devices_spacing_start)
        val itemDecoration =
            GridSpacingItemDecorationForDefault(devicesItemSpacing)
        gridListView.addItemDecoration(itemDecoration)
        gridListView.addItemDecoration(
            GridVerticalSpacingItemDecoration(
                requireContext(),
                R.dimen.grid_main_devices_row_spacing, true
            )
        )

        // Each shortcut layout forwards its click to a handler that records an analytics event and
        // then navigates or starts an activity.
        view.findViewById<View>(R.id.tool_pic_layout).also {
            it.setOnClickListener {
                onPictureClick(it)
            }
        }
        view.findViewById<View>(R.id.tool_video_layout).also {
            it.setOnClickListener {
                onVideoClick(it)
            }
        }
        view.findViewById<View>(R.id.tool_doc_layout).also {
            it.setOnClickListener {
                onFileClick(it)
            }
        }
        view.findViewById<View>(R.id.tool_audio_layout).also {
            it.setOnClickListener {
                onAudioClick(it)
            }
        }
        view.findViewById<View>(R.id.tool_app_layout).also {
            it.setOnClickListener {
                onInstallPackageClick(it)
            }
        }
        view.findViewById<View>(R.id.tool_archive_layout).also {
            it.setOnClickListener {
                onZipClick(it)
            }
        }
        view.findViewById<View>(R.id.tool_recycle_layout).also {
            it.setOnClickListener {
                onRecycleClick(it)
            }
        }
        view.findViewById<View>(R.id.tool_privacy_layout).also {
            it.setOnClickListener {
                onPrivacySpaceClick(it)
            }
        }
        view.findViewById<View>(R.id.tool_device_connect_layout).also {
            it.setOnClickListener {
                onDeviceConnectClick(it)
            }
        }
        view.findViewById<View>(R.id.tool_vip_layout).let {
            it.setOnClickListener {
                onVipClick(it)
            }
        }
        view.findViewById<View>(R.id.tool_ai_search_layout).also {
            it.setOnClickListener {
                onAiSearchClick(it)
            }
        }

        // Hidden by updatePrivacyHint once privacy space has been opened.
        privacyPromptView = view.findViewById(R.id.privacy_prompt)

        // Hidden by updateRemoteHint once AI search is enabled.
        remoteHintView = view.findViewById(R.id.header_hint)
    }

    private fun onPictureClick(view: View) {
        TrackUtils.trackEvent(tabTag = "Tool_Picture")
        findNavController().navigate(R.id.action_toolFragment_to_toolPicFragment)
    }

    private fun onVideoClick(view: View) {
        TrackUtils.trackEvent(tabTag = "Tool_Video")
        findNavController().navigate(R.id.action_toolFragment_to_toolVideoFragment)
    }

    private fun onFileClick(view: View) {
        TrackUtils.trackEvent(tabTag = "Tool_File")
        findNavController().navigate(R.id.action_toolFragment_to_toolFileFragment)
    }

    private fun onAudioClick(view: View) {
        TrackUtils.trackEvent(tabTag = "Tool_Audio")
        // Audio, installation packages and archives share one destination; only the FileCategory
        // argument set on the generated directions differs.
        findNavController().navigate(
            ToolFragmentDirections.actionToolFragmentToLocalOtherFragment().also {
                it.setKeyCategory(FileCategory.AUDIO)
            })
    }

    private fun onInstallPackageClick(view: View) {
        TrackUtils.trackEvent(tabTag = "Tool_Install_Package")
        findNavController().navigate(
            ToolFragmentDirections.actionToolFragmentToLocalOtherFragment().also {
                it.setKeyCategory(FileCategory.APK)
            })
    }

    private fun onZipClick(view: View) {
        TrackUtils.trackEvent(tabTag = "Zip_In")
        findNavController().navigate(
            ToolFragmentDirections.actionToolFragmentToLocalOtherFragment().also {
               it.setKeyCategory(FileCategory.ZIP)
            })
    }

    private fun onRecycleClick(view: View) {
        TrackUtils.trackEvent(toolTag = "tool", tabTag = "Recycle")
        // When CTA consent is required and the stored preference is false (a missing preference
        // reads as true), a toast names the blocked feature instead of opening it.
        if (FeatureFlags.isCtaRequired() && !SettingTools.readBoolean(
                "cta_feedback_allow",
                true
            )
        ) {

            ToastUtil.showToastMessage(
                context,
                requireContext().resources.getString(
                    R.string.cta_should_allow_msg,
                    resources.getString(R.string.text_recycle_bin)
                )
            )
        } else {
            // The context is cast to Activity, so this relies on the fragment being attached to an
            // activity.
            NSimpleActivity.startRecycle(context as Activity)
        }
    }

    private fun onPrivacySpaceClick(view: View) {
        if (FeatureFlags.isCtaRequired() && !SettingTools.readBoolean(
                "cta_feedback_allow",
                true
            )
        ) {
            ToastUtil.showToastMessage(
                context,
                requireContext().resources.getString(
                    R.string.cta_should_allow_msg,
                    resources.getString(R.string.text_privacy_space)
                )
            )
        } else {
            (context as MainActivity?)?.let {
                // The privacy space is opened only when the host is a MainActivity that is not
                // finishing; a null context skips it.
                if (!it.isFinishing) {
                    it.openPrivacySpace()
                }
            }
        }

        // Unlike onRecycleClick, the event is tracked after the consent check, whichever branch
        // ran.
        TrackUtils.trackEvent(toolTag = "tool", tabTag = "Privacy_Space")
    }


    private fun onDeviceConnectClick(view: View) {
        TrackUtils.trackEntryEvent("Device_Connect_Entry", "tool")
        // Device connection uses its own consent key, separate from the one gating the recycle bin
        // and privacy space.
        if (FeatureFlags.isCtaRequired() && !SettingTools.readBoolean("cta_my_device_allow", true)) {
            ToastUtil.showToastMessage(
                requireContext(),
                resources.getString(
                    R.string.cta_should_allow_msg,
                    resources.getString(R.string.my_device)
                )
            )
        } else {
            val isSc = AppGlobals.initialFlag
            // On screens where AppGlobals.initialFlag is set, the feature is launched through ScUtils
            // instead of the bind-device activity.
            if (isSc) {
                ScUtils.launchFeature(3)
            } else {
                activity?.startActivity(Intent(activity, BindDeviceActivity::class.java))
            }
        }
    }

    private fun onVipClick(view: View) {
        TrackUtils.trackClickEvent("My_VIP", "tool")
        // Logged-in users go straight to the member center; otherwise the account check runs and
        // onAccountChecked finishes the navigation.
        if (LsfWrapper.isLoggedIn()) {
            openMemberCenter()
        } else {
            pendingVipNavigation = true
            cloudViewModel.checkAccountLoginState(requireContext())
        }
    }

    private fun onAiSearchClick(view: View) {
        TrackUtils.trackClickEvent("Intelligence_Search", "Tool")
        // When getNetworkType() reports -1 the tap does nothing beyond the analytics event.
        if (getNetworkType() == -1) {
            return
        } else {
            if (!RemoteModel.isSearchAiEnabled()) {
                val bundle = Bundle()
                bundle.putBoolean("HAS_OPEN_AI_SEARCH", false)
                // The opening dialog gets HAS_OPEN_AI_SEARCH set to false; newInstance may return
                // null, so the callback and show calls are skipped in that case.
                val dialog = SearchAiOpenDialogFragment.newInstance(bundle)
                dialog?.setActionCallback(object : ActionCallback {
                    override fun execute() {
                        TrackUtils.trackEvent(tabTag = "Intelligence_Search")
                        TrackUtils.trackEvent(tabTag = "Intelligence_Open_Now", result = "T")
                        // Confirming the opening dialog leads to the authorization dialog, which
                        // is where AI search is actually switched on.
                        showAiAuthDialog()
                    }
                })
                dialog?.show(requireActivity().supportFragmentManager, "ai_open")
            } else {
                // With AI search already enabled, the search screen starts directly; the context
                // must be a MainActivity or this cast throws.
                NSimpleActivity.startAiSearch(this.context as MainActivity, "1","tool")
            }
        }
    }

    /**
     * Builds a centered authorization dialog whose description contains a clickable privacy-rule
     * link and whose positive button turns AI search on.
     */
    @SuppressLint("ResourceType")
    fun showAiAuthDialog() {
        val dialogBuilder = DialogBuilderProxy(requireActivity())
        val view = requireActivity().layoutInflater.inflate(R.layout.ai_auth_confirm_dialog, null)
        val keyword = resources.getString(R.string.agreement_private_rule)
        val rawpPrivacyTips = resources.getString(R.string.search_ai_auth_des, keyword)
        val spData = SpannableString(rawpPrivacyTips)
        // The keyword is formatted into the description, so indexOf finds its first occurrence;
        // for example a 12-character keyword at index 20 gives a span from 20 to 32. A result of
        // -1 would make setSpan throw.
        val start = rawpPrivacyTips.indexOf(keyword)
        val end = start + keyword.length
        // Tapping the linked text opens AboutActivity on the bundled privacy page.
        spData.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(requireContext(), AboutActivity::class.java)
                intent.putExtra("url", "file:///android_asset/lefile-android-privacy.html")
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // The link is drawn in the app's accent color without the default underline.
                ds.isUnderlineText = false
                ds.color = resources.getColor(R.color.color_0683e9)
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        val tvAuthDesc = view.findViewById<TextView>(R.id.tv_ai_authorization_desc)
        tvAuthDesc.text = spData
        // LinkMovementMethod is required for the ClickableSpan to receive taps inside the
        // TextView.
        tvAuthDesc.movementMethod = LinkMovementMethod.getInstance()
        dialogBuilder.setTitle(getString(R.string.ai_feature_authorization_title))
            .setView(view)
        // Declining only dismisses the dialog and leaves AI search off.
        dialogBuilder.setNegativeButton(getString(R.string.text_disagree_and_quit)) { dialog, which ->
                dialog.dismiss()
            }
        dialogBuilder.setPositiveButton(getString(R.string.text_allow_use)) { dialog, which ->
                TrackUtils.trackEvent(tabTag = "Intelligence_Agree_Authorize")
                TrackUtils.trackPair("Intelligence_Search", "T")
                // The new state is stored through cloudViewModel and, when hosted by MainActivity,
                // also pushed to the AI file service before the confirmation toast.
                cloudViewModel.changeSearchAiStatus(true)
                if (activity is MainActivity) (activity as MainActivity).syncAiSearchStateToAiFileService(true)
                ToastUtil.showToastMessage(requireContext(), getString(R.string.ai_opened))
                dialog.dismiss()
            }.setCancelable(true)
        val dialog = dialogBuilder.create()
        dialog?.show()
        // Gravity is applied after show because the window is available only once the dialog is
        // created.
        dialog?.window?.setGravity(Gravity.CENTER)
    }

    private fun openMemberCenter() {
        // The intent has no component; it carries only a deep-link URI, so the target is chosen by
        // intent resolution, and FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing
        // instance of that target.
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val url =
            "filemanager://ptn/web.do?targetUrl=https%3A%2F%2Fmember.example%2Fh5%2Fmembercenter&get_lpsust=true&sid=contact.cloud.example&get_privacy=true"
        val uri: Uri = Uri.parse(url)
        intent.data = uri
        (context as MainActivity?)?.let {
            // Started only from a MainActivity host that is not finishing.
            if (!it.isFinishing) {
                it.startActivity(intent)
            }
        }
    }

    /**
     * Builds the list shown in the grid: the given apps plus a guaranteed default entry, sorted by
     * count, with an optional analytics report of names and size.
     */
    private fun showSources(apps: List<AppFile>?, needTrack: Boolean) {
        var data: MutableList<AppFile> = ArrayList<AppFile>()
        val names = StringBuilder()
        // The default entry (the key compared below) is always present: prepended when missing
        // from a non-empty list, or the only item when apps is null or empty.
        data = if (!apps.isNullOrEmpty()) {
            data.addAll(apps)
            var hasWechat = false
            for (file in data) {
                if (file.key == "wechat") {
                    hasWechat = true
                    break
                }
            }
            if (!hasWechat) {
                data.add(0, AppFile("wechat"))
            }
            data
        } else {
            data.add(AppFile("wechat"))
            data
        }
        // Sorted in place; the returned list is the same object, so data is already ordered here.
        sortFiles(data)
        val size = data.size
        if (needTrack) {
            for (appFile in data) {
                // Names are joined with a trailing comma, for example two sources give "A,B," with
                // num "2".
                names.append(AppFile.getDisplayName(context, appFile.key)).append(",")
            }
            Tracker.trackMapEvent(
                "P", "Source",
                hashMapOf("app" to names.toString(), "num" to size.toString())
            )
        }
        // A new adapter is created on every result, replacing the previous grid contents.
        val adapter = FileSourceAdapter(data)
        gridListView.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    private fun sortFiles(files: MutableList<AppFile>): List<AppFile> {
        val sortedFiles: MutableList<AppFile> = ArrayList<AppFile>()
        // Ascending by count; Collections.sort is stable, so entries with equal counts keep their
        // order and a prepended default entry stays ahead of its ties.
        Collections.sort(files, { o1, o2 -> o1.count - o2.count })
        return files
    }

    override fun onCheckAccountResult(loginStates: BaseViewModel.LoginState?) {
        super.onCheckAccountResult(loginStates)
        // Each login result re-registers the login observer through observeLoginState after the
        // base class handles it.
        observeLoginState()
    }

    override fun onBackPressedIntercepted(): Boolean {
        // Always consumes the back press and moves up one level in the navigation graph.
        findNavController().navigateUp()
        return true
    }

    /**
     * Inner so that it can reach the fragment's context and NavController when binding and
     * handling clicks.
     */
    inner class FileSourceAdapter(private val files: List<AppFile>) :
        RecyclerView.Adapter<FileSourceViewHolder>() {

        private fun onSourceClick(name: String, appFile: AppFile, view: View) {
            TrackUtils.trackTripleEvent("Source", name, "tool")
            (context as Activity?)?.let {
                if (!it.isFinishing) {
                    val bundle =
                        Bundle().apply {
                            putString("com.syteza.filemanager.app_name", name)
                            putValue("com.syteza.filemanager.storage_name", IStorage.Name.LATEST)
                            // The start path is keyWithMime, and the source enum is passed by
                            // ordinal, so the receiver must map it back with the same enum order.
                            putString("com.syteza.filemanager.begin_path", appFile.keyWithMime)
                            putBoolean("com.syteza.filemanager.need_backup", true)
                            putInt("com.syteza.filemanager.app_file_source", appFile.source.ordinal)
                            // The order field is sent under the source-type key.
                            putInt("com.syteza.filemanager.app_file_source_type", appFile.order)
                            putString("KEY_EXTRA", "1")
                        }

                    findNavController().navigate(R.id.action_global_appFilesFragment, bundle)
                }
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onBindViewHolder(holder: FileSourceViewHolder, position: Int) {
            val file = files[position]
            val key = file.key
            if (key != null) {
                // Known keys map to dedicated icons; both unknown and null keys fall back to the
                // default entry's icon.
                when (key) {
                    "uc_browser"   -> holder.iconView.setImageResource(R.drawable.source_uc_browser)
                    "cloud_music"      -> holder.iconView.setImageResource(R.drawable.source_cloud_music)
                    "wechat"  -> holder.iconView.setImageResource(R.drawable.source_wechat1)
                    "ding_ding" -> holder.iconView.setImageResource(R.drawable.source_ding_ding)
                    "quark browser"   -> holder.iconView.setImageResource(R.drawable.source_quark_browser)
                    "baidu"  -> holder.iconView.setImageResource(R.drawable.source_baidu)
                    "teams" -> holder.iconView.setImageResource(R.drawable.source_teams)
                    "qq_file"   -> holder.iconView.setImageResource(R.drawable.source_qq_file)
                    "lenovo browser"  -> holder.iconView.setImageResource(R.drawable.source_vendor_browser)
                    "qq browser" -> holder.iconView.setImageResource(R.drawable.source_qq_browser)
                    "download"   -> holder.iconView.setImageResource(R.drawable.source_download)
                    "desktop"  -> holder.iconView.setImageResource(R.drawable.source_desktop)
                    "baidu_netdisk" -> holder.iconView.setImageResource(R.drawable.source_baidu_netdisk)
                    else -> holder.iconView.setImageResource(R.drawable.source_wechat1)
                }
            } else {
                holder.iconView.setImageResource(R.drawable.source_wechat1)
            }

            // The label uses the same display-name lookup as the analytics report in showSources.
            val name = AppFile.getDisplayName(context, file.key)
            holder.nameView.text = name
            holder.rootView.setOnClickListener {
                onSourceClick(name, file, it)
            }
        }

        override fun getItemCount(): Int {
            return files.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileSourceViewHolder {
            val view: View =
                LayoutInflater.from(requireContext()).inflate(R.layout.file_source_item, parent, false)
            return FileSourceViewHolder(view)
        }

    }

    /**
     * Caches the root, icon and name views looked up once per inflated item.
     */
    class FileSourceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rootView = view
        val iconView: ImageView = view.findViewById(R.id.app_icon)
        val nameView: TextView = view.findViewById(R.id.app_name)
    }

    /**
     * Sets only the left offset of single-span items so that five fixed-width cells line up with
     * the start spacing; other offsets are left untouched.
     */
    class GridSpacingItemDecorationForDefault(startSpacingInPixel: Int) :
        RecyclerView.ItemDecoration() {

        private var spacing = startSpacingInPixel

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val layoutManager = parent.layoutManager
            if (layoutManager !is GridLayoutManager) {
                return
            }
            val position = parent.getChildLayoutPosition(view)
            val spanCount = layoutManager.spanCount
            val spanSize: Int = layoutManager.spanSizeLookup.getSpanSize(position)
            // Items spanning more than one column get no horizontal offset.
            if (spanSize != 1) {
                return
            }
            // gridPosition is the column index (0 to 4 for five spans); spanCount must be greater
            // than 1, or the division below throws.
            val gridPosition = position % spanCount
            val unitWidth = parent.resources.getDimensionPixelSize(R.dimen.grid_default_item_width)
            val itemSpacingInRow = parent.width - spacing * 2 - unitWidth * spanCount
            val itemInnerSpacing = itemSpacingInRow / (spanCount - 1)
            // Example with width 1000, spacing 20, unit width 150 and five spans: itemSpacingInRow
            // is 210, itemInnerSpacing 52 and remainItemWidth 50, so column 0 gets left 20, column
            // 1 gets 22, column 2 gets 24 and column 4 gets 28.
            val remainItemWidth = (parent.width - unitWidth * spanCount) / spanCount
            outRect.left =
                spacing + gridPosition * (itemInnerSpacing + unitWidth) - (unitWidth + remainItemWidth) * gridPosition
        }
    }

    companion object
}
