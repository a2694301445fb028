/*
 * Shows the message thread of one feedback item as a vertical list, with the item's id taken from
 * the fragment arguments. onCreateView reads the id, ties the comment field to a countdown that
 * starts at 500, makes the action row open the editor, and installs a DetailAdapter whose
 * attachment clicks open the file viewer. onViewCreated observes the record live data of the
 * activity-scoped view model, and onResume asks it to query the thread whenever the id is
 * positive. Each value that arrives goes to onDataGot, which replaces the adapter's records.
 * ChildViewHolder draws each record as a user or official message with up to five attachments.
 */
package com.syteza.filemanager

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.syteza.filemanager.ImagePre.ImageFileJumpManager
import com.syteza.filemanager.absstorage.FileInfo
import com.syteza.filemanager.cloud.NSimpleActivity
import com.syteza.filemanager.common.BaseFragment
import com.syteza.filemanager.fileCategory.other.FeedbackViewModel
import com.syteza.filemanager.latest.util.RemoteAttachEntry
import com.syteza.filemanager.model.GlobalViewModel
import com.syteza.filemanager.utils.DataFormatUtils
import com.syteza.filemanager.utils.FeedbackUtil
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.ToastUtils
import com.syteza.filemanager.utils.resetLiveData
import com.syteza.filemanager.widget.CircleImageView

class FeedbackDetailFragment : BaseFragment() {

    /**
     * Scoped to the hosting activity, so this instance outlives the fragment's view and is shared
     * with other fragments of the same activity.
     */
    private val viewModel by activityViewModels<FeedbackViewModel>()

    private var recyclerView: RecyclerView? = null
    private var commentEditText: EditText? = null
    private var wordCountView: TextView? = null
    /**
     * Stays 0 when no valid id was passed; onResume only queries when it is above 0.
     */
    private var feedbackId: Long = 0

    /**
     * Emptied by clearViewCache when the view is destroyed; nothing in this class adds entries.
     */
    @JvmField
    var cachedViews: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Consumes the menu key on both press and release so it gets no further handling; every other
     * key returns false. keyEvent must not be null, because of the forced unwrap in the log line.
     */
    override fun onKeyDown(keyCode: Int, keyEvent: KeyEvent?): Boolean {
        AppLogger.info(
            "FeedbackDetailFragment",
            "onKeyEvent :: ${keyCode} ${keyEvent!!.action}"
        )
        if (keyCode == KeyEvent.KEYCODE_MENU &&
            (keyEvent.action == KeyEvent.ACTION_DOWN || keyEvent.action == KeyEvent.ACTION_UP)
        ) {
            return true
        }
        return false
    }

    /**
     * While the activity is alive, navigates up inside MainActivity or starts NSimpleActivity from
     * any other host, and returns true in both cases because apply yields the non-null activity. A
     * finishing or destroyed activity falls through to the base handling.
     */
    override fun onBackPressedIntercepted(): Boolean {
        requireActivity().takeIf {
            !it.isFinishing && !it.isDestroyed
        }?.apply {
            if (this is MainActivity) {
                this@FeedbackDetailFragment.findNavController().navigateUp()
            } else {
                NSimpleActivity.startDefault(this)
            }
        }?.let { return true }
        return super.onBackPressedIntercepted()
    }

    override fun runOperation(netType: Int, vararg extra: Any?) {
    }

    /**
     * Read by the text watcher below.
     */
    fun getWordCountView(): TextView? {
        return wordCountView
    }

    @SuppressLint("MissingInflatedId")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        requireActivity().setTitle(R.string.feedback_title)
        val view = inflater.inflate(R.layout.feedback_detail_layout, container, false)
        // Requires an AppCompatActivity with a support action bar; the home-as-up arrow is turned
        // off for this screen.
        val mLinearLayout = activity as AppCompatActivity?
        val actionBar = mLinearLayout!!.supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(false)
        // Bundle.getLong yields 0 for a missing key, which the check below treats as invalid.
        arguments?.let {
            feedbackId = it.getLong("id")
        }
        // A missing or non-positive id leaves feedbackId at 0; the toast is shown and the screen
        // is popped, while creation still finishes so a view is returned.
        if (feedbackId <= 0) {
            ToastUtils.showToastMessage(requireContext(), getString(R.string.feedback_load_error))
            // The fragment's own view is not set yet while it is being created, so the
            // controller is looked up from the fragment itself
            this.findNavController().popBackStack()
        }
        commentEditText = view.findViewById(R.id.add_comment_et)
        wordCountView = view.findViewById(R.id.word_count_tv_id)
        wordCountView?.apply {
            // Shows the full budget of 500 before anything is typed.
            text = getString(R.string.word_count, 500)
        }
        commentEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                val inputLength = s.length
                // The count is recomputed from the whole text after each edit, for example 120
                // characters shows 380.
                val remainingLength = 500 - inputLength
                getWordCountView()?.apply {
                    text = getString(R.string.word_count, remainingLength)
                }
            }

        })
        view.findViewById<View>(R.id.action_layout_id).setOnClickListener {
            // Opens the editor for the same feedback id; the new entry is picked up by the query
            // in onResume when this screen returns.
            FeedbackEditorActivity.start(requireActivity(), feedbackId)
        }
        recyclerView = view.findViewById(R.id.RecyclerView)
        val layoutManager = LinearLayoutManager(context)
        recyclerView!!.apply {
            layoutManager.orientation = LinearLayoutManager.VERTICAL
            this.layoutManager = layoutManager
            // A 24 dp gap, converted to pixels once and reused for every item.
            val topPading = DataFormatUtils.dpToPx(ContextUtil.getContext(), 24f)
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    val position = parent.getChildAdapterPosition(view)
                    // Only items after the first get the gap: position 0 keeps a zero top offset,
                    // so the list starts flush while later messages are spaced apart.
                    if (position > 0) {
                        outRect.top = topPading
                    }
                }
            })
            val adapter = DetailAdapter(ContextUtil.getContext())
            // Each click yields the tapped path plus all paths of that record; each becomes a
            // flagged FileInfo whose name and path are both the raw path, and the tapped one is
            // passed as the current file.
            adapter.setOnAttachClickListener { curPath, dataList ->
                val curFileInfo = FileInfo().apply {
                    fileName = curPath
                    flagged = true
                    filePath = curPath
                }
                val fileList = mutableListOf<FileInfo>()
                dataList.forEach {
                    fileList.add(FileInfo().apply {
                        fileName = it
                        flagged = true
                        filePath = it
                    })
                }
                ImageFileJumpManager.openLocalFileListWithFlag(
                    requireActivity(),
                    fileList,
                    curFileInfo
                )
            }
            this.adapter = adapter
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Holds the records and an optional attachment listener, and hands each record to a
     * ChildViewHolder.
     */
    class DetailAdapter(private val context: Context) :
        RecyclerView.Adapter<ChildViewHolder>() {

        /**
         * Null until setRecords runs, so getItemCount reports 0 and nothing is bound.
         */
        private var records: List<FeedbackUtil.FeedbackRecordInfo>? = null
        private var attachClickListener: RemoteAttachEntry.AttachClickListener? = null

        override fun onBindViewHolder(holder: ChildViewHolder, position: Int) {
            val record = records?.get(position)
            record?.let {
                holder.bind(record)
                // Set again on every bind because holders are recycled across positions.
                attachClickListener?.apply {
                    holder.setAttachClickListener(this)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChildViewHolder {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.feedback_detail_item, parent, false)
            return ChildViewHolder(view)
        }

        override fun getItemCount(): Int {
            return records?.size ?: 0
        }

        /**
         * Only swaps the list; the caller must notify the adapter, as onDataGot does.
         */
        fun setRecords(records: List<FeedbackUtil.FeedbackRecordInfo>) {
            this.records = records
        }

        fun setOnAttachClickListener(
            clickListener: RemoteAttachEntry.AttachClickListener
        ) {
            this.attachClickListener = clickListener
        }

    }

    /**
     * Fills one message row from a record: time, avatar, bubble background, text and attachments.
     */
    class ChildViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Drawables are loaded through the application context rather than the item view's
         * context.
         */
        private val context: Context = ContextUtil.getContext()
        private val contentView: TextView = itemView.findViewById(R.id.content_ll)
        private val avatarView: CircleImageView = itemView.findViewById(R.id.iv_avatar)
        private val contentBackground: View = itemView.findViewById(R.id.content_bg_ll)
        private val timeView: TextView = itemView.findViewById(R.id.last_update_time)
        private var attachLayout: RemoteAttachEntry = itemView.findViewById(R.id.attach_layout)

        @SuppressLint("UseCompatLoadingForDrawables")
        fun bind(record: FeedbackUtil.FeedbackRecordInfo) {
            timeView.text = record.createTime
            // infoType 1 takes the user path and uses the account avatar or the default image;
            // every other value takes the official path with the app icon.
            if (record.infoType == 1) {
                // 用户
                val userInfo = GlobalViewModel.getAccountInfo()
                userInfo?.let {
                    if (it.avatar != null) {
                        avatarView.setImageBitmap(it.avatar)
                    } else {
                        avatarView.setImageResource(R.drawable.filemanager_avatar_default)
                    }
                }
                contentBackground.background = context.getDrawable(R.drawable.user_content_bg)
            } else {
                // 官方
                contentBackground.background = context.getDrawable(R.drawable.offical_content_bg)
                avatarView.setImageResource(R.drawable.ic_launcher)
            }
            contentView.text = record.note
            // 图片
            val paths = arrayListOf<String>()
            // Paths are collected in order 1 to 5, skipping null or empty ones, so a record with
            // only attach2 and attach4 gives a list of two.
            if (!record.attach1Path.isNullOrEmpty()) {
                paths.add(record.attach1Path)
            }
            if (!record.attach2Path.isNullOrEmpty()) {
                paths.add(record.attach2Path)
            }
            if (!record.attach3Path.isNullOrEmpty()) {
                paths.add(record.attach3Path)
            }
            if (!record.attach4Path.isNullOrEmpty()) {
                paths.add(record.attach4Path)
            }
            if (!record.attach5Path.isNullOrEmpty()) {
                paths.add(record.attach5Path)
            }
            // The attachment area is hidden when no path survives, so recycled rows do not show a
            // previous record's images.
            if (paths.isNotEmpty()) {
                attachLayout.visibility = View.VISIBLE
                attachLayout.setData(paths)
            } else {
                attachLayout.visibility = View.GONE
            }
        }

        fun setAttachClickListener(clickListener: RemoteAttachEntry.AttachClickListener) {
            attachLayout.setOnAttachClickListener(clickListener)
        }
    }

    /**
     * Called from onDestroyView.
     */
    override fun clearViewCache() {
        cachedViews.clear()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun onDataGot(records: List<FeedbackUtil.FeedbackRecordInfo>) {
        // Relies on the DetailAdapter installed in onCreateView; the whole list is replaced, hence
        // a full refresh.
        val adapter = recyclerView!!.adapter as DetailAdapter
        adapter.setRecords(records)
        recyclerView!!.adapter?.notifyDataSetChanged()
        // Reset the records live data, then observe it again
        viewModel.getRecordInfos().resetLiveData(getViewLifecycleOwner())
        // Tied to the view lifecycle owner, so LiveData drops this observer when the view is
        // destroyed.
        viewModel.getRecordInfos().observe(
            getViewLifecycleOwner()
        ) { it?.let(::onDataGot) }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the thread is fetched again each time the screen comes back to
        // the front.
        if (feedbackId > 0) {
            viewModel.queryFeedbackDetail(feedbackId)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Null values are skipped; each non-null list goes to onDataGot.
        viewModel.getRecordInfos().observe(
            viewLifecycleOwner
        ) { it?.let(::onDataGot) }
    }

    companion object
}
