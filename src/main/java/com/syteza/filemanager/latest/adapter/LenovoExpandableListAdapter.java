/*
 * Abstract base for expandable lists with two families of image listeners, each with a click and a
 * long-click variant, kept in protected fields for subclasses. One family takes FileGroup and
 * FileInfo items, the other BaseFileInfoGroup and BaseFileInfo items. It captures the list view
 * from the first group header request, remembers the last expanded group and selects a newly
 * expanded one. It tracks flinging and refreshes the list when a fling ends. Subclasses supply
 * header views through the three-argument getGroupView.
 */
package com.syteza.filemanager.latest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.syteza.filemanager.BaseFileInfo;
import com.syteza.filemanager.absstorage.BaseFileInfoGroup;
import com.syteza.filemanager.absstorage.FileGroup;
import com.syteza.filemanager.absstorage.FileInfo;

public abstract class LenovoExpandableListAdapter extends BaseExpandableListAdapter implements AbsListView.OnScrollListener {
    protected LayoutInflater mInflater;
    protected Context mContext;
    /**
     * The initial value 0 means that expanding group 0 first never triggers setSelectedGroup.
     */
    private int mExpandedGroupPosition = 0;
    protected OnImageClicklistener mClickListener;
    protected OnImageLongClicklistener mLongClickListener;
    protected OnFixImageClickListener onFixImageClickListener;
    protected OnFixImageLongClickListener onFixImageLongClickListener;

    private boolean isOnScroll = false;

    protected abstract View getGroupView(int groupPosition, boolean isExpanded, View convertView);

    public LenovoExpandableListAdapter() {
        super();
    }

    public LenovoExpandableListAdapter(Context context) {
        mContext = context;
        if (mContext != null) {
            mInflater = LayoutInflater.from(context);

        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Combines positions as group times 10000 plus child; for example group 3, child 12 gives
        // 30012. Ids collide once a group holds 10000 or more children.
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Only the first parent seen is kept. It is cast to ExpandableListView, which throws
        // ClassCastException for any other parent type.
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
        // Ids are declared unstable, consistent with ids derived only from positions.
        return false;
    }

    public static interface OnImageClicklistener {
        void onImageClick(FileGroup lcgFileGroup, int position);
    }

    public static interface OnFixImageClickListener {
        void onImageClick(BaseFileInfoGroup baseFileInfoGroup, int position);
    }

    public static interface OnFixImageLongClickListener {
        boolean onFixImageLongClick(View v, BaseFileInfoGroup baseFileInfoGroup, BaseFileInfo baseFileInfo, int position);
    }

    public static interface OnImageLongClicklistener {
        boolean onImageLongClick(View v, FileGroup lcgFileGroup, FileInfo lcgFile, int position);
    }

    public void setOnImageClickListener(OnImageClicklistener listener) {
        // Null is ignored here and in the other three setters, so none of them can remove a
        // listener.
        if (null != listener) {
            this.mClickListener = listener;
        }
    }

    public void setOnFixImageClickListener(OnFixImageClickListener listener) {
        if (null != listener) {
            this.onFixImageClickListener = listener;
        }
    }

    public void setOnImageLongClickListener(OnImageLongClicklistener listener) {
        if (listener != null) {
            mLongClickListener = listener;
        }
    }

    public void setOnFixImageLongClickListener(OnFixImageLongClickListener listener) {
        if (null != listener) {
            onFixImageLongClickListener = listener;
        }
    }

    public void onGroupExpanded(int groupPosition) {
        // Expanding a group ends any fling state before the selection is moved.
        this.isOnScroll = false;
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
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // During a fling the flag is raised and the list is not refreshed.
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                // 当开始滚动且流速较快
                this.isOnScroll = true;
                break;
            default:
                // 其他状态时刷新列表
                this.isOnScroll = false;
                notifyDataSetChanged();
                break;
        }
    }
}
