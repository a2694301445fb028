/*
 * Abstract base for expandable lists that also listens to the list's scroll state. It records the
 * list view the first time a group header is requested and remembers the last expanded group. A
 * newly expanded group is scrolled into selection. It tracks whether the list is flinging and
 * keeps image click and long-click listeners in protected fields for subclasses. Subclasses supply
 * the header view through the three-argument getGroupView.
 */
package com.syteza.filemanager.latest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.syteza.filemanager.absstorage.LcgFileGroup;
import com.syteza.filemanager.sync.LcgFile;

public abstract class LcgExpandableListAdapter extends BaseExpandableListAdapter implements AbsListView.OnScrollListener {
    protected LayoutInflater mInflater;
    protected Context mContext;
    /**
     * Starts at 0, so the first expansion of group 0 does not move the selection.
     */
    private int mExpandedGroupPosition = 0;
    protected OnImageClicklistener mClickListener;
    protected OnImageLongClicklistener mLongClickListener;
    private boolean isOnScroll = false;

    protected abstract View getGroupView(int groupPosition, boolean isExpanded, View convertView);

    public LcgExpandableListAdapter() {
        super();
    }

    public LcgExpandableListAdapter(Context context) {
        mContext = context;
        if (mContext != null) {
            mInflater = LayoutInflater.from(context);

        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Packs both positions into one id: group 2, child 5 gives 20005. Ids stay distinct only
        // while a group has fewer than 10000 children.
        return groupPosition * 10000L + childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public int getExpandedGroupPosition() {
        return mExpandedGroupPosition;
    }

    protected ExpandableListView mParent;

    @SuppressWarnings("unused")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        // The parent is captured once and must be an ExpandableListView, otherwise the cast throws
        // ClassCastException.
        if (mParent == null) {
            mParent = (ExpandableListView) parent;
        }
        return getGroupView(groupPosition, isExpanded, convertView);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    public static interface OnImageClicklistener {
        void onImageClick(LcgFileGroup lcgFileGroup, int position);
    }

    public static interface OnImageLongClicklistener {
        boolean onImageLongClick(View v, LcgFileGroup lcgFileGroup, LcgFile lcgFile, int position);
    }

    public void setOnImageClickListener(OnImageClicklistener listener) {
        // A null listener is ignored, so these setters cannot clear a listener once it is set.
        if (null != listener) {
            mClickListener = listener;
        }
    }

    public void setOnImageLongClickListener(OnImageLongClicklistener listener) {
        if (listener != null) {
            mLongClickListener = listener;
        }
    }

    public void onGroupExpanded(int groupPosition) {
        this.isOnScroll = false;
        // Selecting the group scrolls the list to it. This happens only for a group other than the
        // last expanded one, and only after mParent is known.
        if (groupPosition != mExpandedGroupPosition && mParent != null) {
            mParent.setSelectedGroup(groupPosition);
        }
        mExpandedGroupPosition = groupPosition;
        super.onGroupExpanded(groupPosition);
    }

    public boolean isOnScroll() {
        return isOnScroll;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any state other than a fling, including idle and touch scrolling, clears the flag and
        // rebinds all visible rows.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            // 当开始滚动且流速较快
            isOnScroll = true;
        } else {
            isOnScroll = false;
            notifyDataSetChanged();
        }

    }

}
