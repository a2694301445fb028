/*
 * Pins a group header over the list child of this frame, giving grouped lists a sticky header.
 * After inflation the container takes its first RecyclerView or AbsListView child and asks that
 * list's adapter, through SpinnerGroupAdapter, for a header view. It adds the header as a top
 * child and installs a scroll listener on the list. Each scroll hides or shows the header and
 * rebinds it to the top row's group, or to the next group once that group's row nears the top. A
 * header is built only for an AbsListView, and a tap on it is replayed as a list item click.
 */
package com.syteza.filemanager.cloud.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ExpandableListView
import android.widget.FrameLayout
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import com.lenovo.leos.cloud.lcp.common.util.LogUtil
import com.syteza.filemanager.R
import com.syteza.filemanager.latest.util.LastExpandListView

/**
 * The header appears only when this view is inflated from a layout, since the list is found and
 * the header attached in onFinishInflate.
 */
class LastTopContainer(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Holds the first RecyclerView or AbsListView child found in onFinishInflate and stays null
     * until then.
     */
    private var scrollView: View? = null
    private var headerView: View? = null
    private var headerClickView: View? = null
    /**
     * Child of the header with id headerInnerView; its measured height sets how close the next
     * group's row may come before the header switches to it.
     */
    private var headerInnerView: View? = null
    /**
     * onLayout places the header's top edge at this offset.
     */
    private var headerTop = 0
    /**
     * Holds the flat position of the row the header was last bound for, not a group index, and
     * performHeaderClick reads it back.
     */
    private var groupPosition = 0
    @JvmField
    val viewCache: MutableMap<Int, View> = LinkedHashMap()
    /**
     * Drawable from the first attribute of the SpinnerGroupRecyclerViewContainer styleable, used
     * as the header's background; it stays null when that attribute is absent.
     */
    private var headerBackground: Drawable? = null

    constructor(context: Context) : this(context, null)

    /**
     * The list's adapter must implement this for a header to appear; resolveAdapter casts to it,
     * and any other adapter yields no header.
     */
    interface SpinnerGroupAdapter {
        // Item view type shared by group rows; the scroll scan compares each child's view type
        // with it, and a negative value stops the header from being created.
        fun getGroupViewType(): Int
        // A null adapter is treated as -1 here, and a negative group is never bound.
        fun getGroupForFlatPosition(position: Int): Int
        fun getFlatPositionForGroup(position: Int): Int

        // Called once, with this container as parent; the returned view is added to the container,
        // not to the list.
        fun createHeaderView(parent: ViewGroup, groupViewType: Int): View

        fun bindHeaderView(view: View, groupPosition: Int)
    }

    init {
        val styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.SpinnerGroupRecyclerViewContainer)

        if (styledAttrs.hasValue(0)) {
            headerBackground =
                styledAttrs.getDrawable(0)
        }

        styledAttrs.recycle()
    }

    /**
     * Stays -1 when the adapter is missing or does not implement SpinnerGroupAdapter.
     */
    private var groupViewType = -1

    /**
     * Only a LastExpandListView has a listener to forward to; an AbsListView keeps a single
     * OnScrollListener, so installing ours would otherwise cut that list off from scroll events.
     */
    private fun resolveScrollListener(list: ViewGroup): SpinnerGroupRecyclerViewContainer.ExtendScrollListener? {
        return when (list) {
            is LastExpandListView -> list.extendScrollListener
            else -> null
        }
    }

    /**
     * ExpandableListView is tested before AbsListView because it is one, and its plain adapter
     * property returns a wrapping connector rather than the expandable adapter the app supplied.
     */
    private fun resolveAdapter(list: ViewGroup): SpinnerGroupAdapter? {
        return when (list) {
            is ExpandableListView -> list.expandableListAdapter as? SpinnerGroupAdapter
            is AbsListView -> list.adapter as? SpinnerGroupAdapter
            is RecyclerView -> list.adapter as? SpinnerGroupAdapter
            else -> null
        }
    }

    private fun refreshHeader() {
        attachHeaderToList()
    }

    /**
     * Only an AbsListView gets a header; for any other child nothing happens and headerView stays
     * null.
     */
    private fun attachHeaderToList() {
        when (val listView = scrollView) {
            is AbsListView -> {
                groupViewType = resolveAdapter(listView)?.getGroupViewType() ?: -1
                // A negative type means there is no usable adapter yet, so no header is added and
                // headerView remains null.
                if (groupViewType < 0) return

                val itemView = resolveAdapter(listView)?.createHeaderView(this, groupViewType)
                if (itemView != null) {
                    addHeaderView(itemView)

                    headerClickView = itemView.findViewById(R.id.last_top_grouped)
                    headerInnerView = itemView.findViewById(R.id.headerInnerView)
                    headerClickView?.setOnClickListener {
                        performHeaderClick()
                    }
                    headerView = itemView
                    // This replaces any scroll listener already on the list, which is why each
                    // event is forwarded first.
                    listView.setOnScrollListener(object : AbsListView.OnScrollListener {
                        override fun onScroll(
                            view: AbsListView,
                            firstVisibleItem: Int,
                            visibleItemCount: Int,
                            totalItemCount: Int
                        ) {
                            resolveScrollListener(view)?.onScroll(
                                view,
                                firstVisibleItem,
                                visibleItemCount,
                                totalItemCount
                            )

                            // The header stays hidden while the list still shows its own leading
                            // header rows.
                            if (isBeforeHeaderItems(view)) {
                                this@LastTopContainer.headerView?.visibility = GONE
                                LogUtil.d("SpinnerRecyclerView", "in header ignored")
                                return
                            }
                            this@LastTopContainer.headerView?.visibility = VISIBLE

                            val flatPosition = view.firstVisiblePosition
                            val nextFlatPosition = flatPosition + 1
                            // Groups are looked up for the top row and for the row below it; the
                            // second one drives the hand-over to the next group.
                            val groupPosition = resolveAdapter(view)?.getGroupForFlatPosition(flatPosition) ?: -1
                            val groupPositionNext =
                                resolveAdapter(view)?.getGroupForFlatPosition(nextFlatPosition) ?: -1

                            val viewCount = view.childCount
                            var groupItemCur: View? = null
                            // When no child is a group row, the index stays 0 and groupItemCur
                            // stays null, which updateSpinnerHeader treats like a row far below
                            // the top.
                            var groupItemCurIndex = 0
                            // 查找第一个组头类型的子 view
                            for (i in 0 until viewCount) {
                                val child = view.getChildAt(i)
                                val position = view.getPositionForView(child)
                                view.adapter?.getItemViewType(position)
                                if (view.adapter != null && view.adapter?.getItemViewType(position) == groupViewType) {
                                    groupItemCurIndex = i
                                    groupItemCur = child
                                    break
                                }
                            }
                            var groupItemNext: View? = null
                            // This is false only for an empty list; the scan starts at the index
                            // found above and takes the first group row from there.
                            if (groupItemCurIndex < viewCount) {
                                for (i in groupItemCurIndex until viewCount) {
                                    val child = view.getChildAt(i)
                                    val position = view.getPositionForView(child)
                                    if (view.adapter != null && view.adapter?.getItemViewType(position) == groupViewType) {
                                        groupItemNext = child
                                        break
                                    }
                                }
                            }

                            LogUtil.d(
                                "onScroll",
                                "updateSpinnerView first" + flatPosition + "viewCount is:" + viewCount + "groupViewType is:" + groupViewType
                            )
                            // The top row's group is bound first, then updateHeaderPosition may
                            // overwrite it with the next group when that group's row sits near the
                            // top.
                            updateSpinnerHeader(view, groupItemCur, groupPosition, flatPosition)
                            if (groupPositionNext != -1 && groupItemNext != null) {
                                updateHeaderPosition(view, groupItemNext, groupPositionNext, nextFlatPosition)
                            }
                        }

                        override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                            if (view != null) {
                                resolveScrollListener(view)?.onScrollStateChanged(view, scrollState)
                            }
                        }
                    })
                }
            }
        }
    }

    /**
     * Added last and brought to front so it draws over the list; it stays GONE until the first
     * onScroll decides its visibility.
     */
    private fun addHeaderView(view: View) {
        addView(view)
        Log.d("itemView", view.toString())
        view.requestLayout()
        view.background = headerBackground
        view.visibility = GONE
        view.bringToFront()
    }

    /**
     * True only for a ListView with two or more header views whose first visible row comes before
     * the last of them; with 2 headers it holds at position 0 but not at 1, and with 0 or 1
     * headers the limit is -1 or 0, which no position is below.
     */
    private fun isBeforeHeaderItems(list: AbsListView?): Boolean {
        var headerSize = 0
        if (list is ListView) {
            headerSize = list.headerViewsCount
        }

        return (list?.firstVisiblePosition ?: 0) < headerSize - 1
    }

    /**
     * A tap on the header reaches the list's OnItemClickListener as if the group's row had been
     * tapped.
     */
    private fun performHeaderClick() {
        when (val scrollView = scrollView) {
            is AbsListView -> {
                val adapter = resolveAdapter(scrollView) ?: return
                // The stored position from the last bind is passed as the group argument; a
                // negative answer means nothing is clicked.
                val flatPosition = adapter.getFlatPositionForGroup(groupPosition)
                if (flatPosition < 0) return

                scrollView.performItemClick(
                    headerView,
                    flatPosition,
                    scrollView.adapter?.getItemId(flatPosition) ?: -1L
                )
            }
            is RecyclerView -> Log.w("itemView", "RecyclerView Spinner click need to implement")
        }
    }

    /**
     * Rebinds the header to the next group when that group's row is close to or above the top;
     * otherwise the binding from updateSpinnerHeader stands.
     */
    private fun updateHeaderPosition(list: ViewGroup, groupItem: View?, groupPosition: Int, flatPosition: Int) {
        val spinnerHeader = headerView
        // The threshold is the inner view's height plus an extra dimension; with, say, 40 px and 8
        // px, a row top of 30 or -5 rebinds, while 48 or exactly 0 leaves the header alone.
        val spinnerHeaderHeight = (headerInnerView?.measuredHeight ?: 0) +
                context.resources.getDimensionPixelOffset(R.dimen.last_spinner_header_extra_height)
        // A missing row becomes Int.MAX_VALUE, so it falls outside both ranges below and nothing
        // is rebound.
        val groupTop = groupItem?.top ?: Int.MAX_VALUE
        Log.d(
            "SpinnerRecyclerView",
            "groupTop ${groupTop} groupPosition ${groupPosition}" + "spinnerHeaderHeight is:" + spinnerHeaderHeight
        )
        if (groupTop in 1 until spinnerHeaderHeight) {
            if (groupPosition >= 0 && spinnerHeader != null) {
                this.groupPosition = flatPosition
                resolveAdapter(list)?.bindHeaderView(spinnerHeader, groupPosition)
            }
        } else if (groupTop < 0) {
            if (groupPosition >= 0 && spinnerHeader != null) {
                this.groupPosition = flatPosition
                resolveAdapter(list)?.bindHeaderView(spinnerHeader, groupPosition)
            }
        }
    }

    /**
     * Binds the header to the first visible row's group whenever that group is non-negative and
     * the header exists, wherever that group's row sits.
     */
    private fun updateSpinnerHeader(list: ViewGroup, groupItem: View?, groupPosition: Int, flatPosition: Int) {
        val spinnerHeader = headerView
        val spinnerHeaderHeight = spinnerHeader?.measuredHeight ?: 0
        val groupTop = groupItem?.top ?: Int.MAX_VALUE
        Log.d(
            "updateSpinnerView",
            "groupTop ${groupTop} groupPosition ${groupPosition}" + "spinnerHeaderHeight is:" + spinnerHeaderHeight
        )
        if (groupTop in 1 until spinnerHeaderHeight) {
            if (groupPosition >= 0 && spinnerHeader != null) {
                this.groupPosition = flatPosition
                resolveAdapter(list)?.bindHeaderView(spinnerHeader, groupPosition)
            }
        } else { // its row lower down or off screen (the list shown, changed or moved at once): the first row's group all the same
            if (groupPosition >= 0 && spinnerHeader != null) {
                this.groupPosition = flatPosition
                resolveAdapter(list)?.bindHeaderView(spinnerHeader, groupPosition)
            }
        }
    }

    /**
     * The list and header can be found only once the children are inflated, so setup starts here
     * rather than in init.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        for (i in 0 until childCount) {
            when (val child = getChildAt(i)) {
                is RecyclerView, is AbsListView -> {
                    // Only the first list child is used; the break ends the search.
                    scrollView = child
                    refreshHeader()
                    // onFinishInflate 时 header 可能尚未创建，首次布局后重试
                    if (headerView == null) {
                        // Retries once at the first layout change, by which time an adapter set
                        // after inflation is in place; the listener then removes itself, so later
                        // layouts add no more headers.
                        scrollView!!.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                            override fun onLayoutChange(
                                v: View?,
                                left: Int,
                                top: Int,
                                right: Int,
                                bottom: Int,
                                oldLeft: Int,
                                oldTop: Int,
                                oldRight: Int,
                                oldBottom: Int
                            ) {
                                refreshHeader()
                                v?.removeOnLayoutChangeListener(this)
                            }

                        })
                    }
                    break
                }
            }
        }
    }

    /**
     * FrameLayout first positions the header by its own rules; it is then moved to headerTop and
     * stretched to the container's width at its measured height.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        headerView?.layout(0, headerTop, right - left, headerTop + headerView!!.measuredHeight)
    }
}
