/*
 * Shows search history keywords as one text row each and forwards taps and long presses on a row's
 * title to listeners supplied by the host. setHistory replaces the list contents and getItemCount
 * reports its size. onBindViewHolder writes each keyword into the title view and also stores it as
 * that view's tag, so a listener can read the keyword back from the View it receives.
 */
package com.syteza.filemanager.cloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.leos.cloud.lcp.R;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.SearchHistoryViewHolder> {

    private Context context;
    /**
     * Never reassigned; setHistory copies elements in, so later changes to the caller's list do
     * not reach the adapter.
     */
    private List<String> history = new ArrayList<>();
    private View.OnLongClickListener itemLongClickListener;
    private View.OnClickListener itemClickListener;

    static class SearchHistoryViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public SearchHistoryViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.search_history_title);
        }
    }

    public SearchHistoryAdapter(Context context) {
        this.context = context;
    }

    private void onItemClick(View view) {
        // Both row handlers delegate to the listeners set through setItemListeners.
        this.itemClickListener.onClick(view);
    }

    private boolean onItemLongClick(View view) {
        return this.itemLongClickListener.onLongClick(view);
    }

    @Override
    public int getItemCount() {
        return this.history.size();
    }

    @Override
    public void onBindViewHolder(@NonNull SearchHistoryViewHolder viewHolder, int i) {
        List<String> list = this.history;
        // Skips positions past the end, and a null keyword skips binding for that row.
        if (list != null && list.size() > i) {
            String keyword = this.history.get(i);
            if (keyword != null) {
                viewHolder.titleView.setText(keyword);
                viewHolder.titleView.setOnClickListener(view -> onItemClick(view));
                viewHolder.titleView.setOnLongClickListener(view -> onItemLongClick(view));
                viewHolder.titleView.setTag(keyword);
            }
        }
    }

    @Override
    public @NonNull SearchHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.search_history_item, viewGroup, false);
        return new SearchHistoryViewHolder(view);
    }

    public void setItemListeners(View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        this.itemClickListener = clickListener;
        this.itemLongClickListener = longClickListener;
    }

    public void setHistory(List<String> list) {
        this.history.clear();
        this.history.addAll(list);
    }
}
