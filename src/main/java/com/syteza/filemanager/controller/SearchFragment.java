package com.syteza.filemanager.controller;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.syteza.filemanager.MainActivity;
import com.syteza.filemanager.R;
import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.ResourceFormatter;
import com.syteza.filemanager.storageimpl.StorageHelper;

public class SearchFragment extends AStorageDetailFragment {

    public SearchFragment() {
        this.mimeType = "*/*";
    }

    @Override
    protected boolean onBackPressed(boolean force) {
        // Back always finishes the hosting activity instead of navigating up a folder level, and
        // reports the press as handled.
        getActivity().finish();
        return true;
    }

    @Override
    protected void onNavigateBack() {
        // Navigating back also finishes the activity, matching onBackPressed.
        getActivity().finish();
    }

    @Override
    public void onActivityCreated(Bundle args) {
        super.onActivityCreated(args);
        // A newly created screen has shown no results yet and must not show a loading state.
        resultsLoaded = false;
        setLoading(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu_main, MenuInflater inflater) {
        // The base class builds the menu and searchView first; the hint is set only after that
        // call.
        super.onCreateOptionsMenu(menu_main, inflater);

        // Configure search hint
        searchView.setQueryHint(context.getText(android.R.string.search_go));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Hide the search hint view initially
        searchHintView.setVisibility(View.GONE);

        // The empty view is attached but hidden, so an empty list shows nothing until results
        // arrive.
        listView.setEmptyView(emptyView);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        loadingView = null;
        // needsDelay is set for this screen; the base class reads it.
        needsDelay = true;
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void updateCountText() {
        super.updateCountText();
        if (isAdded()) {
            String countStr;
            // With zero results the count line is hidden, and its text is still set to the heading
            // formatted with 0.
            if (fileList.size() == 0) {
                countText.setVisibility(View.GONE);
                countStr = ResourceFormatter.formatString(R.string.pickers_searchResultHeading, 0);
            } else {
                countStr = ResourceFormatter.formatString(R.string.pickers_searchResultHeading, getDisplayedCount());
            }
            countText.setText(countStr);
        }
    }

    @Override
    protected void onItemClick(AdapterView<?> list, View v, int position, long id) {
        FileInfo info = fileList.get(position);
        if (info.isDir) {
            // Resolves which storage holds the folder; if none matches, the tap does nothing.
            IStorage targetStorage = StorageHelper.getStorageForPath(context, info.filePath);
            if (targetStorage != null) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("com.syteza.filemanager.storage_name", targetStorage.getStorageName());
                intent.putExtra("com.syteza.filemanager.begin_path", info.filePath);
                // FLAG_ACTIVITY_CLEAR_TOP makes an existing MainActivity in the task come forward,
                // with the activities above it removed, rather than stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        } else {
            clickedPath = info.filePath;
            if (isInSelectionMode()) {
                // In selection mode, the item opens only when handleSelection returns false.
                if (!handleSelection(info)) {
                    openItem(info);
                }
            } else {
                openItem(info);
            }
        }
    }

    @Override
    protected IStorage.Name getStorageName() {
        return IStorage.Name.SEARCH;
    }

    @Override
    protected void refreshList(boolean invalidateSelection) {
        // Returns early when detached, since the adapter and views need an activity.
        if (getActivity() == null) {
            return;
        }

        prepareListUpdate();

        FileAdapter adapter = (FileAdapter) listView.getAdapter();
        if (adapter != null) {
            // An invalidated notify makes the list rebuild fully after a selection reset;
            // otherwise a plain change notice keeps the current state.
            if (invalidateSelection) {
                adapter.notifyDataSetInvalidated();
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            FileAdapter newAdapter = new FileAdapter(fileList);
            listView.setAdapter(newAdapter);
        }
        // getStorageName here always returns SEARCH, so the test reduces to whether the search
        // view exists yet.
        if (this.getStorageName() == IStorage.Name.SEARCH && searchView != null) {
            CharSequence query = searchView.getQuery();
            // resultsLoaded becomes true whenever a search view exists, even if the query is
            // empty.
            resultsLoaded = true;

            // Hide the search hint while the query is empty
            if (TextUtils.isEmpty(query)) {
                searchHintView.setVisibility(View.GONE);
            }
        }
        updateToolbarState();

        reloadList();
    }
}
