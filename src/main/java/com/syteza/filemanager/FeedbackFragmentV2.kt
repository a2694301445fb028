/*
 * Drives a feedback form: the user types a description, picks a problem category from a grid,
 * chooses phone or QQ as the contact type, may attach files, and submits. Submitting validates the
 * input and shows a loading dialog. With no attachments it calls viewModel.feedback directly;
 * otherwise viewModel.upload runs first, and the returned ids reach onUploaded through the
 * attach-paths observer, which then calls feedback. The result comes back through onSubmit. State
 * is shared through static fields: DictAdapter.selectedDict,
 * FeedbackUtil.feedbackSelectedFileList, and the cached dictList and feedbackText. These are
 * cleared on back, on destroying the view and on success.
 */
package com.syteza.filemanager

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.cloud.NSimpleActivity
import com.syteza.filemanager.common.BaseFragment
import com.syteza.filemanager.common.LoadingDialogFragmentV2
import com.syteza.filemanager.common.TipDialogHost
import com.syteza.filemanager.fileCategory.other.FeedbackViewModel
import com.syteza.filemanager.latest.util.AttachEntry
import com.syteza.filemanager.sort.SelectionPopMenu
import com.syteza.filemanager.sort.SelectionPopMenu.SelectionType
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.DataFormatUtils
import com.syteza.filemanager.utils.DeviceInfoUtils
import com.syteza.filemanager.utils.FeedbackDictStore
import com.syteza.filemanager.utils.FeedbackUtil
import com.syteza.filemanager.utils.FeedbackUtil.FeedBackDict
import com.syteza.filemanager.utils.ToastUtils
import com.syteza.filemanager.utils.TrackEvents
import com.syteza.filemanager.utils.resetLiveData

class FeedbackFragmentV2 : BaseFragment() {

    companion object {
        /**
         * Category list shared by every instance. It is loaded from FeedbackDictStore at
         * construction and replaced by onDictGet, so onCreateView can fill the grid before the
         * server query returns.
         */
        private var dictList: List<FeedBackDict>? = null
        /**
         * Latest text of the description box, written by the text watcher. The category listener
         * reads it to decide whether submit is enabled.
         */
        private var feedbackText: String = ""
    }

    private val viewModel: FeedbackViewModel by activityViewModels()
    private var contentEdit: EditText? = null
    private var submitButton: Button? = null
    private lateinit var attachEntry: AttachEntry
    private var attachButton: View? = null
    private var counterView: TextView? = null
    private var contactAnchor: View? = null
    private var contactTypeView: TextView? = null
    private var contactEdit: EditText? = null
    private var contactArea: View? = null
    private var dictRecycler: RecyclerView? = null
    /**
     * Decides which feedback argument receives the contact text: phone for PHONE, qq for QQ. The
     * other argument stays an empty string.
     */
    private var selectionType: SelectionType = SelectionType.PHONE
    private var dictAdapter: DictAdapter? = null
    private var actionMenuItem: MenuItem? = null

    /**
     * Runs on every construction, so each new fragment starts from the persisted category list.
     */
    init {
        dictList = FeedbackDictStore.loadFeedbackDict()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun onDictGet(dictList: List<FeedBackDict>) {
        Companion.dictList = dictList
        FeedbackDictStore.saveFeedbackDict(dictList)
        val adapter = dictRecycler!!.adapter as DictAdapter
        adapter.setDicts(dictList)
        dictRecycler!!.adapter?.notifyDataSetChanged()
        viewModel.getDicts().resetLiveData(viewLifecycleOwner)
        viewModel.getDicts().observe(viewLifecycleOwner) { it?.let(::onDictGet) }
    }

    /**
     * Handles the server reply. resultCode 1 counts as success; any other code is a failure,
     * toasted with resultMsg appended after a colon when it is non-empty. Both paths log a
     * tracking event ("T" or "F") and end by resetting and re-observing the result LiveData.
     */
    private fun onSubmit(result: FeedbackUtil.Result) {
        AppLogger.debug("FeedbackFragment", "submit result:$result")
        dismissLoading()
        when (result.resultCode) {
            1 -> {
                ToastUtils.showToastMessage(requireContext(), resources.getString(R.string.feedback_submit_success_tips))
                // On success the attachments and the chosen category are cleared before leaving,
                // so the next form opens empty. The feedback history screen is then started, and
                // this fragment is popped.
                FeedbackUtil.clearFeedbackSelect()
                TrackEvents.logFeedbackResult("", "", "", "", "", "", "", "T", "Feedback_Result")
                NSimpleActivity.startFeedbackEntry(requireActivity())
                DictAdapter.selectedDict = null

                findNavController().popBackStack()
            }
            else -> {
                if (result.resultMsg.isNullOrEmpty()) {
                    ToastUtils.showToastMessage(requireContext(), resources.getString(R.string.feedback_submit_failed_tips))
                } else {
                    ToastUtils.showToastMessage(
                        requireContext(),
                        resources.getString(R.string.feedback_submit_failed_tips) + ":" + result.resultMsg
                    )
                }
                TrackEvents.logFeedbackResult("", "", "", "", "", "", result.resultMsg, "F", "Feedback_Result")
            }
        }
        viewModel.getFeedbackResult().resetLiveData(viewLifecycleOwner)
        viewModel.getFeedbackResult().observe(viewLifecycleOwner) { it?.let(::onSubmit) }
    }

    /**
     * Accessors used by the anonymous listeners in onCreateView; they return null until the view
     * has been created.
     */
    fun getCounterView(): TextView? {
        return counterView
    }

    fun getSubmitButton(): Button? {
        return submitButton
    }

    /**
     * Second step of a submit with attachments, called with the ids returned by the upload. It
     * builds the same arguments as the direct path, then passes uploadedIds instead of null.
     * Example: with QQ selected and contact text " 12345 ", qq becomes "12345" and phone stays "".
     */
    private fun onUploaded(uploadedIds: List<String>) {
        viewModel.getAttachPaths().resetLiveData(viewLifecycleOwner)
        viewModel.getAttachPaths().observe(viewLifecycleOwner) { it?.let { ids -> onUploaded(ids.filterNotNull()) } }
        // The trim predicate drops leading and trailing characters whose code is at or below the
        // space character, which covers tabs and line breaks.
        val description: String = contentEdit?.text.toString().trim { it <= ' ' }
        var phone: String
        var qq: String
        phone = ""
        qq = ""

        when(selectionType){
            SelectionType.PHONE -> {
                phone = contactEdit?.text.toString().trim()
            }
            SelectionType.QQ -> {
                qq = contactEdit?.text.toString().trim()
            }
        }

        // A missing category stops the submit here with a toast. The uploaded ids are then not
        // sent.
        if (null == DictAdapter.selectedDict){
            ToastUtils.showToast(activity,R.string.feedback_submit_failed_problem_empty)
            return
        }
        val type = DictAdapter.selectedDict!!.code
        viewModel.feedback(
            description,
            phone,
            qq,
            "",
            type,
            uploadedIds,
            true
        )
    }

    /**
     * Keeps the field and the visible label in step; the label text comes from the type's
     * title(context).
     */
    private fun updateContactType(type: SelectionType) {
        selectionType = type
        contactTypeView?.text = type.title(requireContext())
    }

    /**
     * Opens the contact-type popup marked with the current type. It drops below the anchor view,
     * offset 8dp downward and aligned left.
     */
    private fun showContactMenu() {
        val menu = SelectionPopMenu(requireContext(), selectionType)
        menu.setOnSelectionTypeListener { type ->
            updateContactType(type)
            contactTypeView?.text = type.title(requireContext())
        }
        menu.showAsDropDown(contactAnchor, 0, DataFormatUtils.dpToPx(requireContext(), 8f), Gravity.LEFT)
    }

    /**
     * Both the press and the release of the menu key return true, so neither reaches the default
     * handling. Every other key returns false and passes through. The event must be non-null,
     * because it is dereferenced for logging.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        AppLogger.info("FeedbackFragment", "onKeyEvent :: " + keyCode + " " + event!!.action)
        // 消费菜单键的按下与抬起事件
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (event.action == KeyEvent.ACTION_DOWN || event.action == KeyEvent.ACTION_UP) {
                return true
            }
        }
        return false
    }

    override fun runOperation(networkEnv: Int, vararg extra: Any?) {

    }

    /**
     * Back clears the shared attachment list and category before navigating up. Returning true
     * marks the back press as handled.
     */
    override fun onBackPressedIntercepted(): Boolean {
        FeedbackUtil.clearFeedbackSelect()
        DictAdapter.selectedDict = null
        findNavController().navigateUp()
        return true
    }

    /**
     * The history item uses a custom action view, which does not trigger onOptionsItemSelected by
     * itself. Its click listener forwards to that method, so both paths open the feedback history.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_feedback_history, menu)
        actionMenuItem = menu.findItem(R.id.feedback_history_menu)
        if (actionMenuItem != null) {
            val actionTitle = actionMenuItem?.actionView?.findViewById<TextView>(R.id.feedback_history_item_title)
            actionTitle!!.setText(R.string.feedback_history)
            actionMenuItem?.actionView?.setOnClickListener { view: View? ->
                this.onOptionsItemSelected(
                    actionMenuItem!!
                )
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Tablets inflate feedback_stub and other devices inflate feedback_header_stub; exactly
        // one of the two stubs is inflated.
        requireActivity().setTitle(R.string.settings_feedback_title)
        val rootView = inflater.inflate(R.layout.fragment_feedback, container, false)
        if(DeviceInfoUtils.isPadByResource(requireActivity())){
            rootView.findViewById<ViewStub>(R.id.feedback_stub).inflate()
        }else{
            rootView.findViewById<ViewStub>(R.id.feedback_header_stub).inflate()
        }


        // The host must be an AppCompatActivity with a support action bar, or the cast or the !!
        // fails.
        val actionBar = (activity as AppCompatActivity).supportActionBar!!
        actionBar.setDisplayHomeAsUpEnabled(false)
        setHasOptionsMenu(true)
        contentEdit = rootView.findViewById<EditText>(R.id.feedback_content)
        submitButton = rootView.findViewById<Button>(R.id.submit_button)

        attachEntry = rootView.findViewById(R.id.attach_layout)
        attachButton = rootView.findViewById<View>(R.id.feedback_attach)
        counterView = rootView.findViewById<TextView>(R.id.counter_view)
        // 绑定联系方式
        contactAnchor = rootView.findViewById<View>(R.id.anchor_view)
        contactTypeView = rootView.findViewById<TextView>(R.id.type_view)
        contactArea = rootView.findViewById<View>(R.id.contact_area)
        contactEdit = rootView.findViewById<EditText>(R.id.contact_edit)
        contactTypeView?.text = selectionType.title(requireContext())
        contactArea?.setOnClickListener {
            showContactMenu()
        }
        // The counter starts at 0. The watcher below rewrites it on every edit.
        counterView?.text = getString(R.string.feedback_word_counter, 0)
        contentEdit?.let { feedbackText = it.text.toString() }

        contentEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {

                // Submit is enabled only when the trimmed text is non-empty and a category is
                // selected, so text made only of spaces or line breaks keeps it disabled.
                feedbackText = s.toString()

                // 一个字都不填时 || 内容为空格或回车
                getSubmitButton()!!.isEnabled = (s.trim().isNotEmpty() && DictAdapter.selectedDict!=null)
                val text = getString(R.string.feedback_word_counter, s.length)
                // At exactly 500 characters, the first three characters of the formatted counter
                // text get the highlight color. Any other length shows the plain counter.
                if (s.length == 500) {
                    val textColor: Int = requireActivity().getResources().getColor(R.color.feedback_input_text_length_color)
                    val spannableString = SpannableString(text)
                    spannableString.setSpan(
                        ForegroundColorSpan(textColor), 0, 3,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    getCounterView()?.setText(spannableString)
                } else {
                    getCounterView()?.setText(text)
                }
            }
        })

        // Attachments are chosen in a separate activity. onResume reloads them from
        // FeedbackUtil.feedbackSelectedFileList when this screen returns.
        attachButton!!.setOnClickListener { v: View? ->
            NSimpleActivity.startAttachPicker(requireActivity())
        }

        dictAdapter = DictAdapter(ContextUtil.getContext())
        dictAdapter!!.setOnDictSelectedListener(object : OnDictSelectedListener {
            override fun onDictSelected(dict: FeedBackDict) {
                // Selecting a category re-evaluates submit using the cached feedbackText, because
                // this listener has no direct access to the text box.
                getSubmitButton()!!.isEnabled = feedbackText.isNotEmpty() && DictAdapter.selectedDict!=null
            }
        })

        // Checks run in order: empty description, then no network (getNetworkType() == -1), then
        // no category. The first failure shows its toast and stops. After that the loading dialog
        // is shown as non-cancellable; onSubmit dismisses it.
        submitButton!!.setOnClickListener {
            val description: String = contentEdit?.text.toString().trim { it <= ' ' }
            if ("" == description) {
                ToastUtils.showToast(activity, R.string.feedback_submit_failed_problem)
                return@setOnClickListener
            } else if (getNetworkType() == -1) {
                ToastUtils.showToast(activity, R.string.feedback_submit_failed_no_internet)
                return@setOnClickListener
            }else if (null == DictAdapter.selectedDict) {
                ToastUtils.showToast(activity, R.string.feedback_submit_failed_problem_empty)
                return@setOnClickListener
            }

            TrackEvents.logFeedbackEvent("", "", "", "", "", "", "Feedback")

            showDialogFragment(LoadingDialogFragmentV2(), TipDialogHost.Builder().setCancelable(false).build())
            // With no attachments, feedback is sent at once with null attachment ids.
            if (FeedbackUtil.feedbackSelectedFileList.size <= 0) {
                var phone: String
                var qq: String
                phone = ""
                qq = ""

                when(selectionType){
                    SelectionType.PHONE -> {
                        phone = contactEdit?.text.toString()
                    }
                    SelectionType.QQ -> {
                        qq = contactEdit?.text.toString()
                    }
                }
                val type = DictAdapter.selectedDict!!.code

                viewModel.feedback(
                    description,
                    phone,
                    qq,
                    "",
                    type,
                    null,
                    true
                )
            } else {
                // With attachments, only the upload starts here. Its ids arrive through
                // getAttachPaths and continue in onUploaded.
                viewModel.upload(FeedbackUtil.feedbackSelectedFileList)
            }
        }

        // 达到最大附件数时隐藏添加图标
        attachEntry.setDataChangeListener { count ->
            if (count < 3) {
                attachButton?.setVisibility(View.VISIBLE)
            } else {
                attachButton?.setVisibility(View.GONE)
            }
        }
        // 绑定数据
        val dicts = dictList

        dictRecycler = rootView.findViewById(R.id.dicts)
        // The column count comes from a resource, so the grid width can differ per device
        // configuration.
        val columnCount = requireContext().resources.getInteger(com.lenovo.leos.cloud.lcp.R.integer.feedback_column_count)
        // Scrolling is disabled in both directions, so the grid shows its categories without
        // scrolling inside the form.
        val layoutManager = object : GridLayoutManager(context, columnCount) {
            override fun canScrollHorizontally(): Boolean {
                return false // 禁止横向滚动
            }

            override fun canScrollVertically(): Boolean {
                return false // 禁止纵向滚动
            }
        }
        dictRecycler!!.layoutManager = layoutManager

        val leftRightSpacing: Int = DataFormatUtils.dpToPx(ContextUtil.getContext(), 6f)
        val topBottomSpacing: Int = DataFormatUtils.dpToPx(ContextUtil.getContext(), 12f)

        dictRecycler!!.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Spacing depends on the cell's grid position. Example with 3 columns, 6dp
                // horizontal and 12dp vertical spacing: position 0 is row 0, column 0, so it gets
                // only a right gap. Position 4 is row 1, column 1, so it gets left and right gaps
                // plus a 12dp top gap. The first row never gets a top gap.
                val position = parent.getChildAdapterPosition(view)
                val row = position / layoutManager.spanCount
                val column = position % layoutManager.spanCount
                if (column == 0) {
                    outRect.set(0, 0, leftRightSpacing, 0)
                } else if (column == layoutManager.spanCount - 1) {
                    outRect.set(leftRightSpacing, 0, 0, 0)
                } else {
                    // 设置item之间的间隔
                    outRect.set(leftRightSpacing, 0, leftRightSpacing, 0)
                }
                if (row != 0) {
                    outRect.top = topBottomSpacing
                }
            }
        })
        dictRecycler!!.adapter = dictAdapter

        // The grid is filled from the cache only when the cache has entries. Otherwise it stays
        // empty until onDictGet runs.
        if (dicts != null && dicts.size > 0) {
            val adapter = dictRecycler!!.adapter as DictAdapter
            adapter.setDicts(dicts)
            dictRecycler!!.adapter?.notifyDataSetChanged()
        }

        // From Android 13 on, the typed getParcelableArrayList overload is used; older versions
        // use the untyped one.
        val files: ArrayList<FileInfo>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            savedInstanceState?.getParcelableArrayList("selectedFiles", FileInfo::class.java)
        } else {
            savedInstanceState?.getParcelableArrayList("selectedFiles")
        }

        AppLogger.debug("FeedbackFragment", "files " + files)
        val checkSelect = savedInstanceState?.getSerializable("checkedData")

        // A restored file list replaces the shared attachment list and is shown in the attachment
        // view. A restored category becomes the shared selection. Any exception, such as a failed
        // cast, is printed and the remaining restore is skipped.
        try {
            if (files!= null) {
                FeedbackUtil.feedbackSelectedFileList = files
                attachEntry.setData(FeedbackUtil.feedbackSelectedFileList)
            }
            if (null != checkSelect){
                DictAdapter.selectedDict = checkSelect as FeedBackDict
            }

        }catch (e:Exception){
            e.printStackTrace()
        }
        return rootView
    }

    /**
     * Clearing happens before super.onDestroyView, so the shared attachments and category do not
     * outlive this view.
     */
    override fun onDestroyView() {
        FeedbackUtil.clearFeedbackSelect()
        DictAdapter.selectedDict = null
        super.onDestroyView()
    }

    /**
     * The home button reuses the back handling. The history item opens the feedback history entry,
     * and both cases return true.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressedIntercepted()
            return true
        } else if (item.itemId == R.id.feedback_history_menu) {
            NSimpleActivity.startFeedbackEntry(requireActivity())
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        // Also requires the host to be MainActivity. The attachment list may have changed in the
        // picker activity, so the add button is hidden at three or more files and the attachment
        // view is reloaded.
        super.onResume()
        TrackEvents.logPageView("Feedback")
        (activity as MainActivity?)!!.setToolbarMode(false)

        if (FeedbackUtil.feedbackSelectedFileList.size >= 3) {
            attachButton?.setVisibility(View.GONE)
        } else {
            attachButton?.setVisibility(View.VISIBLE)
        }
        attachEntry.setData(FeedbackUtil.feedbackSelectedFileList)
    }

    /**
     * The shared file list is copied into an ArrayList because putParcelableArrayList needs one.
     * The current category is stored by Java serialization under "checkedData" and read back in
     * onCreateView.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        AppLogger.debug(
            "FeedbackFragment",
            "onSaveInstanceState files " + FeedbackUtil.feedbackSelectedFileList
        )
        @SuppressLint("RestrictedApi") val files = java.util.ArrayList<FileInfo>()
        files.addAll(FeedbackUtil.feedbackSelectedFileList)
        outState.putParcelableArrayList("selectedFiles", files)

        outState.putSerializable("checkedData", DictAdapter.selectedDict)
    }

    /**
     * Registers the three observers on the view lifecycle, then starts the category query. Each
     * handler re-registers itself after it runs.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.getDicts().observe(viewLifecycleOwner) { it?.let(::onDictGet) }
        viewModel.queryFeedbackDict()

        viewModel.getAttachPaths().observe(viewLifecycleOwner) { it?.let { ids -> onUploaded(ids.filterNotNull()) } }

        viewModel.getFeedbackResult().observe(viewLifecycleOwner) { it?.let(::onSubmit) }
    }

    /**
     * Callback fired by DictAdapter after a grid cell sets the shared selection.
     */
    interface OnDictSelectedListener {
        fun onDictSelected(dict: FeedBackDict)
    }

    /**
     * Grid adapter for categories. The selection lives in the companion selectedDict, so it is
     * shared with the fragment and survives rebinding and recreation of the adapter.
     */
    class DictAdapter(context: Context) :
        RecyclerView.Adapter<DictAdapter.ViewHolder>() {
        private val context: Context
        private var dicts: List<FeedBackDict>?
        private var listener: OnDictSelectedListener? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view =
                LayoutInflater.from(context).inflate(R.layout.feedback_item_layout, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // With no list set, dict is null. Nothing is bound, and the click does nothing.
            val dict: FeedBackDict? = dicts?.get(position)
            dict?.let {

                holder.bind(it)
            }
            holder.itemView.setOnClickListener {
                dict?.let { it1 -> selectDict(it1, position) }
            }
        }

        override fun getItemCount(): Int {
            // An unset list counts as zero items.
            return if (dicts == null) 0 else dicts!!.size
        }

        /**
         * Only replaces the list. The caller must call notifyDataSetChanged for the grid to
         * update.
         */
        fun setDicts(dicts: List<FeedBackDict>?) {
            this.dicts = dicts
        }

        fun setOnDictSelectedListener(listener: OnDictSelectedListener) {
            this.listener = listener
        }

        @SuppressLint("NotifyDataSetChanged")
        private fun selectDict(dict: FeedBackDict, position: Int) {
            selectedDict = dict
            listener?.onDictSelected(dict)
            notifyDataSetChanged()
        }

        /**
         * Inner so it can read the companion selectedDict while binding.
         */
        inner class ViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            private val context: Context = ContextUtil.getContext()
            private val nameView: TextView = itemView.findViewById(zui.platform.R.id.content)

            @SuppressLint("UseCompatLoadingForDrawables")
            fun bind(dict: FeedBackDict) {
                nameView.text = dict.name
                // Selection is matched by code, not by object identity, so a category restored
                // from saved state still highlights the matching cell of a fresh list.
                itemView.isSelected = selectedDict != null && selectedDict!!.code == dict.code
                // 选中文本色彩
                if (selectedDict != null && selectedDict!!.code == dict.code) {
                    itemView.background =
                        nameView.resources.getDrawable(R.drawable.resume_menu_item_shape)
                    nameView.setTextColor(nameView.resources.getColor(R.color.black))
                } else {
                    itemView.background =
                        nameView.resources.getDrawable(R.drawable.feedback_menu_item_shape)
                    nameView.setTextColor(nameView.resources.getColor(R.color.tip_dialog_title_color))
                }
            }
        }

        companion object {
            /**
             * Null means no category is chosen, which keeps submit disabled and makes onUploaded
             * and the submit click refuse to send.
             */
            var selectedDict: FeedBackDict? = null
        }

        init {
            this.context = context
            dicts = null
        }
    }
}
