package app.lastlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * Base of the expandable lists of the latest page: keeps the context and an inflater, and lets a
 * subclass build a group row without the parent. Ids follow the positions.
 */
public abstract class BaseExpandableAdapter extends BaseExpandableListAdapter {
    protected Context context;
    protected LayoutInflater inflater;

    public BaseExpandableAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    protected abstract View getGroupView(int groupPosition, boolean isExpanded, View convertView);

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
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
}
