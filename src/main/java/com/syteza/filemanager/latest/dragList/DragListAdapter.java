package com.syteza.filemanager.latest.dragList;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * The adapter DragListView accepts: its rows are the items of one list, in display order, so a
 * drag can swap two items of that list.
 */
public abstract class DragListAdapter<T> extends BaseAdapter {

    protected final List<T> dataList;

    public DragListAdapter(List<T> dataList) {
        this.dataList = dataList;
    }

    public List<T> getDataList() {
        return dataList;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
