package app.lastlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.syteza.filemanager.BaseFileInfo;
import com.syteza.filemanager.absstorage.BaseFileInfoGroup;

/**
 * Base of the grouped file lists of the quick entries: keeps the context and an inflater (both
 * replaced by setContext) and the listeners for a click and a long press on a file of a group.
 * Ids follow the positions.
 */
public abstract class BaseGroupFileAdapter extends BaseExpandableListAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected OnFixImageClickListener onItemClickListener;
    protected OnFixImageLongClickListener onItemLongClickListener;

    public interface OnFixImageClickListener {
        void onItemClick(BaseFileInfoGroup group, int position);
    }

    /**
     * Returns true when the long press starts a selection with the pressed file.
     */
    public interface OnFixImageLongClickListener {
        boolean onItemLongClick(View view, BaseFileInfoGroup group, BaseFileInfo fileInfo, int position);
    }

    public BaseGroupFileAdapter(Context context) {
        setContext(context);
    }

    protected abstract View getGroupItemView(int groupPosition, boolean isExpanded, View convertView);

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return getGroupItemView(groupPosition, isExpanded, convertView);
    }

    public void setContext(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnFixImageClickListener(OnFixImageClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnFixImageLongClickListener(OnFixImageLongClickListener listener) {
        this.onItemLongClickListener = listener;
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
