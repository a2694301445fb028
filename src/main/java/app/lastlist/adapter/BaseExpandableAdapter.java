package app.lastlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * Base of the expandable lists of the latest page: keeps the context and an inflater, and lets a
 * subclass build a group row without the parent. Ids follow the positions. The list that shows the
 * groups is kept from the first group row built (for its header count), and while the list flings
 * isOnScroll() is true, so rows can skip work such as reporting.
 */
public abstract class BaseExpandableAdapter extends BaseExpandableListAdapter implements AbsListView.OnScrollListener {
    protected Context context;
    protected LayoutInflater inflater;
    protected ExpandableListView listView;
    private boolean isOnScroll = false;

    public BaseExpandableAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    protected abstract View getGroupView(int groupPosition, boolean isExpanded, View convertView);

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (listView == null && parent instanceof ExpandableListView) {
            listView = (ExpandableListView) parent;
        }
        return getGroupView(groupPosition, isExpanded, convertView);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return groupPosition * 10000L + childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    public boolean isOnScroll() {
        return isOnScroll;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A fling marks the rows as scrolling; any other state redraws the rows it held back.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            isOnScroll = true;
        } else {
            isOnScroll = false;
            notifyDataSetChanged();
        }
    }
}
