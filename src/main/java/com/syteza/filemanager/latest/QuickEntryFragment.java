/*
 * Adapts the storage detail screen to the LATEST storage, with the special path "RECENTUPDATE&ALL"
 * switching it to an ungrouped recent-files view. On that path the title shows the recent-update
 * label, filtering is off, refresh calls queryLatestFileByNoGroup, and the file-item live data is
 * observed directly; every other path uses the base class behaviour. The lifecycle overrides only
 * log before delegating to the superclass.
 */
package com.syteza.filemanager.latest;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syteza.filemanager.R;
import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.absstorage.VirtualPathNavigator;
import com.syteza.filemanager.controller.AStorageDetailFragment;
import com.syteza.filemanager.utils.LiveDataKt;
import com.syteza.filemanager.utils.AppLogger;

public class QuickEntryFragment extends AStorageDetailFragment {
    private static final String TAG = "QuickEntryFragment";
    public static final String GROUP_DATA_KEY = "com.syteza.filemanager." + QuickEntryFragment.class.getSimpleName() + ".group_data";

    @Override
    protected String getTitleForPath(String path) {
        if (TextUtils.equals(currentPath, "RECENTUPDATE&ALL")) {
            return "/" + getString(R.string.recent_update);
        }
        // For other paths the title joins the quick-entry label with the string form of a
        // VirtualPathNavigator built from currentPath and the LATEST storage name.
        return "/" + getString(R.string.quick_entry) + new VirtualPathNavigator(requireContext(), currentPath, getStorageName());
    }


    @Override
    protected void loadData(String path, boolean firstFlag, boolean secondFlag) {
        // The path argument is ignored; the base class always loads currentPath.
        super.loadData(currentPath, firstFlag, secondFlag);
    }


    @Override
    protected void observeRecentUpdates() {
        if (TextUtils.equals(currentPath, "RECENTUPDATE&ALL")) {
            // resetLiveData runs before the new observer is attached; the observer is tied to the
            // view lifecycle, so it stops when the view is destroyed, and each resource goes to
            // handleResource.
            LiveDataKt.resetLiveData(viewModel.getFileItemLiveData(), this);
            viewModel.getFileItemLiveData().observe(getViewLifecycleOwner(), resource -> {
                handleResource(resource);
            });
        } else {
            super.observeRecentUpdates();
        }
    }

    @Override
    protected boolean isFilterEnabled() {
        // Filtering is enabled on every path except the recent-update one.
        return !TextUtils.equals(currentPath, "RECENTUPDATE&ALL");
    }

    @Override
    protected IStorage.Name getStorageName() {
        return IStorage.Name.LATEST;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        AppLogger.info(TAG, "onActivityCreated :: " + this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.info(TAG, "onCreate :: savedInstanceState = " + savedInstanceState + "," + this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void refreshOrLoad() {
        if (TextUtils.equals(currentPath, "RECENTUPDATE&ALL")) {
            // The recent-update view asks the view model for the latest files without grouping
            // instead of the base load.
            viewModel.queryLatestFileByNoGroup();
        } else {
            //default logic
            super.refreshOrLoad();
        }
    }

    /**
     * Adds no menu items and does not call the superclass, so this fragment contributes nothing to
     * the options menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.info(TAG, "onCreateView :: ");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        AppLogger.info(TAG, "onPause :: " + this);
        super.onPause();
    }

    @Override
    public void onResume() {
        AppLogger.info(TAG, "onResume ::" + this);
        super.onResume();
    }

    @Override
    public void onStart() {
        AppLogger.info(TAG, "onStart :: " + this);
        super.onStart();
    }

    @Override
    public void onStop() {
        AppLogger.info(TAG, "onStop :: " + this);
        super.onStop();
    }
}
