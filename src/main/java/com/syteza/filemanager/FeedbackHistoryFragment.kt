/*
 * Shows the user's feedback history as a vertical list backed by an activity-scoped
 * FeedbackViewModel. onCreateView builds the RecyclerView with a bottom gap per row, gives it an
 * empty adapter and hides the empty view. onViewCreated observes the history LiveData and then
 * starts the query. Each delivery goes through onDataGot, which toggles the empty view, hands the
 * list to the adapter, calls resetLiveData and attaches the observer again. Tapping a row opens
 * NSimpleActivity with the record id, back navigates up inside MainActivity, and the menu key is
 * consumed.
 */
package com.syteza.filemanager

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil
import com.syteza.filemanager.cloud.NSimpleActivity
import com.syteza.filemanager.common.BaseFragment
import com.syteza.filemanager.fileCategory.other.FeedbackViewModel
import com.syteza.filemanager.utils.AppLogger
import com.syteza.filemanager.utils.FeedbackUtil
import com.syteza.filemanager.utils.resetLiveData
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

class FeedbackHistoryFragment : BaseFragment() {

    private var emptyView: View? = null

    /**
     * Scoped to the host activity, so other fragments of the same activity share this view model
     * and its history.
     */
    private val viewModel by activityViewModels<FeedbackViewModel>()
    private var recyclerView : RecyclerView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        requireActivity().setTitle(R.string.feedback_history_title)
        val inflateView: View = inflater.inflate(R.layout.fragment_feedback_history, container, false)
        // The host must be an AppCompatActivity with a support action bar, or the cast and the !!
        // throw.
        val actionBar = (activity as AppCompatActivity?)!!.supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(false)
        val layoutManager = LinearLayoutManager(context)
        recyclerView = inflateView.findViewById(R.id.recyclerview)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView!!.layoutManager = layoutManager
        val res = resources
        // toInt truncates the pixel size: 8.6 becomes 8.
        val space = res.getDimension(R.dimen.preference_divider_height_H0).toInt()
        recyclerView!!.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Only the bottom is set, so every row, the last included, gets the gap below it.
                outRect.bottom = space
            }
        })
        // The adapter starts with no records, so getItemCount returns 0 until the first delivery.
        val adapter = HistoryAdapter(requireActivity())
        recyclerView!!.adapter = adapter

        // The empty view stays hidden until onDataGot knows whether the list is empty.
        hideEmptyView(inflateView)

        return inflateView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null value is skipped and null entries are filtered out before onDataGot.
        viewModel.getHistory().observe(viewLifecycleOwner) { it?.let { list -> onDataGot(list.filterNotNull()) } }

        // The result arrives through the observer registered above.
        viewModel.queryFeedbackHistory()
    }

    fun findEmptyView(v: View): View? {
        return v.findViewById(R.id.empty)
    }
    /**
     * 隐藏empty view。
     */
    private fun hideEmptyView(view: View) {
        // If the layout has no R.id.empty this is null, and every later ?. access does nothing.
        emptyView = findEmptyView(view)
        emptyView?.visibility = View.GONE
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun onDataGot(records: List<FeedbackUtil.FeedbackRecord>) {
        // With 0 records the empty view shows; with 3 it is hidden.
        emptyView?.visibility = if (records.isEmpty()) View.VISIBLE else View.GONE
        (recyclerView!!.adapter as HistoryAdapter).setRecords(records)
        // setRecords swaps the whole list, so every row is redrawn.
        recyclerView!!.adapter?.notifyDataSetChanged()

        // resetLiveData runs before the new observer is attached, with the same callback, so later
        // deliveries also pass through here.
        viewModel.getHistory().resetLiveData(this.viewLifecycleOwner)
        viewModel.getHistory().observe(viewLifecycleOwner) { it?.let { list -> onDataGot(list.filterNotNull()) } }
    }

    override fun runOperation(networkEnv: Int, vararg extra: Any?) {

    }

    /**
     * keyEvent!! throws if the event is null.
     */
    override fun onKeyDown(keyCode: Int, keyEvent: KeyEvent?): Boolean {
        AppLogger.info(
            "FeedbackHistoryFragment",
            "onKeyEvent :: " + keyCode + " " + keyEvent!!.action
        )
        when (keyCode) {
            KeyEvent.KEYCODE_MENU -> {
                // Menu presses are consumed on both down and up; every other key returns false and
                // goes on.
                if (keyEvent.action == KeyEvent.ACTION_DOWN || keyEvent.action == KeyEvent.ACTION_UP) {
                    return true
                }
            }

            else -> {}
        }
        return false
    }

    override fun onBackPressedIntercepted(): Boolean {
        val activity = requireActivity()
        // Only a live MainActivity pops the navigation stack; otherwise BaseFragment decides.
        if (!activity.isFinishing && !activity.isDestroyed && activity is MainActivity) {
            findNavController().navigateUp()
            return true
        }
        return super.onBackPressedIntercepted()
    }

    companion object {
        /**
         * Shared by all rows and used to parse both reply and update times; the locale is read
         * once, when the class loads.
         */
        @SuppressLint("ConstantLocale")
        val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    }

    private class HistoryAdapter(private val context: Context) :
        RecyclerView.Adapter<HistoryAdapter.ViewHolder>() {

        /**
         * Null until setRecords is called; getItemCount counts null as 0.
         */
        private var records: List<FeedbackUtil.FeedbackRecord>? = null

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            private val context: Context = ContextUtil.getContext()
            private val statusView: TextView = itemView.findViewById(R.id.status)
            private val dotView: View = itemView.findViewById(R.id.iv_reddot)
            private val titleView: TextView = itemView.findViewById(zui.platform.R.id.title)
            private val timeView: TextView = itemView.findViewById(R.id.last_update_time)

            @SuppressLint("UseCompatLoadingForDrawables")
            fun bind(record: FeedbackUtil.FeedbackRecord) {
                // A missing or unparseable time stays 0 and so counts as the earliest.
                var timeA: Long = 0;
                var timeB: Long = 0;
                try {
                    record.replyTime?.let {
                        timeA = dateFormat.parse(it)?.time ?: 0;
                    }
                    record.updateTime?.let {
                        timeB = dateFormat.parse(it)?.time ?: 0;
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // If replyTime parses to 1000 ms and updateTime to 500, replyTime is shown; a tie
                // shows updateTime. If replyTime throws, both stay 0 and updateTime is shown.
                if (timeA > timeB) {
                    timeView.text = record.replyTime;
                } else {
                    timeView.text = record.updateTime;
                }
                dotView.visibility = if (record.unread) View.VISIBLE else View.INVISIBLE;
                // A status equal to the submitted string is shown with the pending text instead.
                if (context.getString(R.string.statuw_submitted) == record.statusName) {
                    statusView.text = context.getString(R.string.statuw_pending);
                } else {
                    statusView.text = record.statusName;
                }
                // A status containing the finished string gets the disabled tag background; any
                // other gets the enabled one.
                statusView.background = if (record.statusName.contains(context.getString(R.string.statuw_finished)))
                    context.getDrawable(R.drawable.tag_status_disabled) else context.getDrawable(R.drawable.tag_status_enabled);
                titleView.text = record.note;
            }

            fun getItemView(): View {
                return itemView
            }
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val record = records?.get(position)
            if (record != null) {
                holder.bind(record)
            }
            // The listener is set even when the record is null; a tap then only logs an error.
            holder.getItemView().setOnClickListener {
                // 跳转详情页
                val bundle = Bundle()
                if (record != null) {
                    // The detail screen reads the record under the "id" key.
                    bundle.putLong("id", record.id)
                    // The cast holds because the fragment builds the adapter with
                    // requireActivity().
                    NSimpleActivity.launch(
                        context as Activity, bundle = bundle
                    )
                }else{
                    AppLogger.error("FeedbackHistoryFragment","FeedbackRecord is null")
                }

            }
        }

        override fun getItemCount(): Int {
            return records?.size ?: 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // attachToRoot is false because the RecyclerView adds the row itself.
            val view = LayoutInflater.from(context).inflate(R.layout.item_feedback_history, parent, false)
            return ViewHolder(view)
        }

        fun setRecords(list: List<FeedbackUtil.FeedbackRecord>?) {
            this.records = list
        }
    }
}
