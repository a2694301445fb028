/*
 * Keeps a pinned group header above the first RecyclerView or AbsListView child of this
 * FrameLayout, using an adapter that implements GroupAdapter. After inflation the header is
 * created once from the adapter's group view type and added as a sibling on top of the list.
 * Scroll events and adapter data changes rebind it to the group of the first visible item. For
 * RecyclerView the header is also shifted up as the next group row reaches it, while for list
 * views it is shown, hidden and made clickable. groupOffset is shared with onLayout so that a
 * relayout keeps the shifted position.
 */
package com.syteza.filemanager.cloud.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.database.DataSetObserver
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
 * Only one content child is tracked, and a header is built only when that child's adapter
 * implements GroupAdapter and reports a non-negative group view type.
 */
class SpinnerGroupRecyclerViewContainer(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    constructor(context: Context) : this(context, null)

    private var groupView:View? = null
    private var contentView:View? = null
    /**
     * Vertical position of the header relative to this container: 0 when pinned, negative when
     * pushed up. onLayout reapplies it.
     */
    private var groupOffset = 0
    /**
     * Item view type of group rows as reported by the adapter; -1 means no header was set up.
     */
    private var groupViewType = -1
    /**
     * Drawable read from the styled attributes and applied to the header when it is attached; it
     * stays null when the attribute is absent.
     */
    private var background:Drawable? = null

    /**
     * Contract the list adapter must implement. It maps item positions to group positions, creates
     * and binds the floating header view, and maps a header back to a clickable item position.
     */
    interface GroupAdapter {
        fun createGroupView(parent: ViewGroup, viewType: Int): View
        fun getGroupPosition(itemPosition:Int): Int
        fun getGroupViewType(): Int
        /**
         * The default of -1 makes header clicks do nothing in performHeaderClick.
         */
        fun getItemPosition(groupPosition:Int): Int = -1
        fun bindGroupView(convertView: View, groupPosition: Int)
    }

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.SpinnerGroupRecyclerViewContainer)

        // Index 0 is the first attribute of the SpinnerGroupRecyclerViewContainer styleable; the
        // TypedArray must be recycled once it has been read.
        if (array.hasValue(0)) {
            background = array.getDrawable(0)
        }

        array.recycle()

    }

    /**
     * Lets a LastExpandListView still receive scroll callbacks, because attachListViewHeader
     * installs its own AbsListView.OnScrollListener and AbsListView holds only one.
     */
    interface ExtendScrollListener {
        fun onScroll(view:AbsListView, firstVisibleItem:Int, visibleItemCount:Int, totalItemCount:Int)
        fun onScrollStateChanged(view:AbsListView, scrollState:Int)
    }

    private fun findExtendScrollListener(view:ViewGroup):ExtendScrollListener? {
        return if(view is LastExpandListView) {
            view.getExtendScrollListener()
        } else {
            null
        }
    }

    /**
     * ExpandableListView is tested before AbsListView because it is also an AbsListView, and its
     * group-aware adapter is expandableListAdapter rather than the wrapper that adapter returns.
     * Any adapter that does not implement GroupAdapter yields null.
     */
    private fun getGroupAdapter(view:ViewGroup?):GroupAdapter? {
        var adapter:GroupAdapter? = null
        if(view is ExpandableListView) {
            val baseAdapter = view.expandableListAdapter
            if (baseAdapter is GroupAdapter) {
                adapter = baseAdapter
            }
        } else if(view is AbsListView) {
            val baseAdapter = view.adapter
            if (baseAdapter is GroupAdapter) {
                adapter = (baseAdapter as? GroupAdapter)
            }
        } else if (view is RecyclerView) {
            val baseAdapter = view?.adapter
            if (baseAdapter is GroupAdapter) {
                adapter = (baseAdapter as? GroupAdapter)
            }
        }
        return adapter
    }

    private fun attachRecyclerHeader() {
        if(contentView is RecyclerView) {
            // The type is stored before createGroupView is called because the scroll listener
            // later matches each child holder's itemViewType against it.
            groupViewType = getGroupAdapter(contentView as? ViewGroup)?.getGroupViewType() ?: -1
            if(groupViewType < 0) {
                return
            }
            val groupView = (getGroupAdapter(contentView as RecyclerView)?.createGroupView(this, groupViewType))
            if(groupView ==  null) {
                return
            }

            attachHeaderView(groupView)
            // Any structural change to the adapter rebinds the header to the group of the current
            // first child, without moving it or changing its visibility.
            this.groupView = groupView

            (contentView as RecyclerView).adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    refreshHeader()
                }

                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    refreshHeader()
                }

                override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                    refreshHeader()
                }

                override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                    refreshHeader()
                }
            })
            (contentView as RecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val count = recyclerView.childCount
                    var headerView: View? = null
                    // The adapter position of the topmost attached child decides which group the
                    // header should show.
                    val firstItemPosition = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0))

                    val groupPosition = (recyclerView.adapter as? GroupAdapter)?.getGroupPosition(firstItemPosition) ?: -1

                    for(i in 0 until count) {
                        val view = recyclerView.getChildAt(i)
                        val holder = recyclerView.getChildViewHolder(view)

                        // Finds the first visible group row from the top. If none is visible,
                        // headerView stays null and updateHeaderPosition leaves the header as it
                        // is.
                        if (holder.itemViewType == groupViewType) {
                            headerView = view
                            break
                        }
                    }

                    this@SpinnerGroupRecyclerViewContainer.updateHeaderPosition(recyclerView, headerView,
                            groupPosition)
                }
            })
        } else if(contentView is AbsListView) {
            attachListViewHeader()
        }
    }

    /**
     * The list variant of attachRecyclerHeader. Instead of pixel offsets it toggles visibility,
     * rebinds on each scroll, and also wires header clicks.
     */
    private fun attachListViewHeader() {
        val view = contentView
        if(view is AbsListView) {
            groupViewType = (getGroupAdapter(view)?.getGroupViewType() ?: -1)
            if(groupViewType < 0) {
                return
            }
            val groupView = getGroupAdapter(view)?.createGroupView(this, groupViewType)
            if(groupView != null) {
                attachHeaderView(groupView)
                groupView?.setOnClickListener {
                    performHeaderClick()
                }
                this.groupView = groupView

                // Covers both notifyDataSetChanged and notifyDataSetInvalidated so the header
                // content follows the data.
                view.adapter?.registerDataSetObserver(object: DataSetObserver(){
                    override fun onChanged() {
                        refreshHeader()
                    }

                    override fun onInvalidated() {
                        refreshHeader()
                    }
                })
                
                // This replaces any scroll listener the list already had, so callbacks are
                // forwarded to findExtendScrollListener's result before the header logic runs.
                view.setOnScrollListener(object : AbsListView.OnScrollListener {
                    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                        if (view != null) {
                            val listener = findExtendScrollListener(view)
                            listener?.onScrollStateChanged(view, scrollState)
                        }
                    }

                    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                        val listener = findExtendScrollListener(view)
                        listener?.onScroll(view, firstVisibleItem, visibleItemCount,
                                totalItemCount)
                        // While any of the ListView's own header rows are still at the top, the
                        // group header is hidden and nothing is rebound.
                        if(isInHeader(view)) {
                            this@SpinnerGroupRecyclerViewContainer.groupView?.visibility = View.GONE
                            LogUtil.d("SpinnerRecyclerView", "in header ignored")
                            return
                        }
                        val itemFirstPosition = view.firstVisiblePosition 
                        // The header is rebound to the first visible item's group; the loop below
                        // only looks for the first group row and does not change visibility.
                        val groupPosition = getGroupAdapter(view)?.getGroupPosition(itemFirstPosition) ?: -1
                        val target = this@SpinnerGroupRecyclerViewContainer.groupView
                        if (groupPosition >= 0 && target != null) {
                            getGroupAdapter(view)?.bindGroupView(target, groupPosition)
                        }
                        val count = view.childCount
                        for(i in 0 until count) {
                            val positionForView = view.getPositionForView(view.getChildAt(i))
                            if(view.adapter?.getItemViewType(positionForView) == groupViewType) {
                                break
                            }
                        }

                        // Once the list is past its header rows, the header is shown on every
                        // scroll callback, even when no group was found to bind.
                        this@SpinnerGroupRecyclerViewContainer.groupView?.visibility = View.VISIBLE
                    }
                })
            }
        }
    }

    /**
     * The header starts GONE, and the scroll or layout logic makes it visible. bringToFront keeps
     * it drawn above the list, which was added to this FrameLayout earlier.
     */
    private fun attachHeaderView(groupView:View) {
        addView(groupView)
        Log.d("itemView", groupView.toString())
        groupView.requestLayout()
        groupView.background = background
        groupView.visibility = View.GONE
        groupView.bringToFront()
    }

    /**
     * Example: with 2 ListView header rows and firstVisiblePosition 1, 1 < 2, so this returns
     * true. A GridView or a null view counts 0 headers, so this is always false for them.
     */
    private fun isInHeader(view:AbsListView?):Boolean {
        val headerCount = (view as? ListView)?.headerViewsCount ?: 0
        return (view?.firstVisiblePosition ?: 0) < headerCount
    }

    /**
     * Only rebinds content and never touches visibility or offset. For RecyclerView the group
     * comes from child 0's adapter position, and for lists from firstVisiblePosition.
     */
    private fun refreshHeader() {
        val view = contentView
        var groupPosition = -1

        if(view is RecyclerView) {
            groupPosition = (view.adapter as? GroupAdapter)?.getGroupPosition(view.getChildAdapterPosition(view.getChildAt(0))) ?: -1
            val groupView = groupView
            if (groupPosition >= 0 && groupView != null) {
                (view.adapter as? GroupAdapter)?.bindGroupView(groupView, groupPosition)
            }
        } else if(view is AbsListView) {

            val listTop = view?.firstVisiblePosition ?: -1

            groupPosition = getGroupAdapter(view)?.getGroupPosition(listTop) ?: -1
            val groupView = groupView
            if (groupPosition >= 0 && groupView != null) {
                getGroupAdapter(view)?.bindGroupView(groupView, groupPosition)
            }
        }
    }

    /**
     * The stored offset is for later layouts, while offsetTopAndBottom moves the header now by the
     * gap from its current top. Example: top 0 and offset -18 gives a delta of -18.
     */
    private fun setHeaderOffset(offset: Int) {
        groupOffset = offset
        groupView?.apply {
            val delta = offset - this.top
            offsetTopAndBottom(delta)
        }
    }

    private fun performHeaderClick() {
        if(contentView is AbsListView) {
            val listTop = (contentView as AbsListView).getFirstVisiblePosition()
            val groupAdapter = getGroupAdapter(contentView as AbsListView)
            // The adapter turns the first visible position into the item position that stands for
            // its group. A null adapter or a negative result makes the click do nothing.
            val groupPosition = groupAdapter?.getItemPosition(listTop) ?: return
            if(groupPosition < 0) {
                return
            }
            (contentView as AbsListView).performItemClick(groupView, groupPosition, (contentView as AbsListView).adapter?.getItemId(groupPosition) ?: -1L)
        } else if(contentView is RecyclerView) {
            Log.w("itemView", "RecyclerView Spinner click need to implement")
        }
    }

    /**
     * headTop is the top of the first visible group row in the list's coordinates, or
     * Int.MAX_VALUE when no such row exists, which matches no branch and leaves the header
     * untouched.
     */
    private fun updateHeaderPosition(headParent:ViewGroup, headView:View?, groupPosition:Int) {
        val headHeight = groupView?.measuredHeight ?: 0
        val headTop = headView?.top ?: Int.MAX_VALUE
        Log.d("SpinnerRecyclerView", "groupTop $headTop groupPosition $groupPosition")

        // Example with headHeight 48: a group row at top 30 overlaps the header, so the offset is
        // 30 - 48 = -18 and the header appears pushed up by the incoming row.
        if (headTop in 1..(headHeight - 1)) {
            groupView?.visibility = View.VISIBLE
            val target = groupView
            if(groupPosition >= 0 && target != null) {
                getGroupAdapter(headParent)?.bindGroupView(target, groupPosition)
            }
            setHeaderOffset(headTop - headHeight)
        } else if (headTop < 0) {
            // The group row has scrolled partly above the top, so the header is pinned at offset 0
            // and shows that group.
            groupView?.visibility = View.VISIBLE
            val groupView = groupView
            if (groupPosition >= 0 && groupView != null) {
                val adapter = getGroupAdapter(headParent)
                adapter?.bindGroupView(groupView, groupPosition)
            }
            setHeaderOffset(0)
        } else if(headTop == 0) {
            // The group row sits exactly at the top and covers the header's place, so the header
            // is hidden. A headTop of 48 or more also matches no branch.
            groupView?.visibility = View.GONE
        }
    }

    /**
     * Only the first RecyclerView or AbsListView child is used, because of the break below.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        val count = childCount
        for(i in 0 until count) {
            val child = getChildAt(i)
            if(child is RecyclerView || child is AbsListView) {
                contentView = child
                attachRecyclerHeader()

                // If no header could be built yet, for example because the adapter was not set at
                // inflation, setup is retried once on the child's first layout change and the
                // listener then removes itself.
                if(groupView == null) {
                    child.addOnLayoutChangeListener(object : OnLayoutChangeListener{
                        override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                            attachRecyclerHeader()
                            v?.removeOnLayoutChangeListener(this)
                        }
                    })
                }
                break
            }
        }
    }

    /**
     * super.onLayout places every child at its normal frame position, so the header is then laid
     * out again at groupOffset, spanning the container's full width.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        groupView?.apply {
            layout(0, groupOffset, right - left, groupOffset + measuredHeight)
        }
    }
}
