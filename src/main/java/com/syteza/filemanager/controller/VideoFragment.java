package com.syteza.filemanager.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syteza.filemanager.MainActivity;
import com.syteza.filemanager.R;
import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.utils.AppLogger;

public class VideoFragment extends AStorageDetailFragment {

    /**
     * Settings key under which this screen's sort order is kept apart from other screens.
     */
    private final String sortSettingKey = "setting.video.sortby";

    public VideoFragment() {
        this.mimeType = "video/*";
    }

    @Override
    protected String getSortSettingKey() {
       return sortSettingKey;
    }

    @Override
    protected View setupEmptyView(View emptyView) {

        ImageView resourceImageView = emptyView.findViewById(R.id.empty_icon);
        resourceImageView.setImageResource(R.drawable.typ_ic_empty_video);

        TextView emptyMessageText = emptyView.findViewById(R.id.empty_message);
        emptyMessageText.setText(R.string.no_video_description);

        return emptyView.findViewById(R.id.empty_list_rootview);
    }

    @Override
    public void onActivityCreated(Bundle args) {
        super.onActivityCreated(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        footerView.setVisibility(View.GONE);
        // Multiple-choice mode is what lets the selection logic track several checked videos at
        // once.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        listView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

     @Override
    public void onResume() {
        super.onResume();

        // The toolbar mode is switched only when the host is MainActivity, because that method
        // exists only there.
        if (requireActivity() instanceof MainActivity) {
            ((MainActivity) requireActivity()).setToolbarMode(false);
        }
    }

    @Override
    protected void onItemClick(AdapterView<?> list, View v, int position, long id) {
        AppLogger.debug("VideoFragment", "onListItemClick :: ");
        FileInfo info = fileList.get(position);
        // The first visible row is saved, keyed by the clicked path, so the list position can be
        // restored later.
        scrollPositions.put(info.filePath, listView.getFirstVisiblePosition());
        markOpened(info);
        if (isInSelectionMode()) {
            if (!handleSelection(info)) {
                openItem(info);
            }
        } else {
            openItem(info);
        }
    }

    @Override
    protected IStorage.Name getStorageName() {
        return IStorage.Name.VIDEO;
    }
}
