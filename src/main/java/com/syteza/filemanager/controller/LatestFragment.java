/*
 * Lists recently changed files through a loader with id 1 that yields LatestEntry rows, which
 * replace the fragment's file list. onCreate stores the activity context that onActivityCreated
 * needs. There it starts or reconnects the loader, listens to the latest-files preferences and
 * starts FileScannerService. Each path load restarts the loader. Changing the depth limit or day
 * range schedules one rescan 200 ms later. The preference listener registered in onActivityCreated
 * is removed in onDestroy.
 */
package com.syteza.filemanager.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.latest.LatestLoader;
import com.syteza.filemanager.latest.provider.LatestEntry;
import com.syteza.filemanager.latest.scanner.FileScannerService;
import com.syteza.filemanager.latest.util.LatestPrefs;

import java.util.List;

@Deprecated
public class LatestFragment extends AStorageDetailFragment implements LoaderManager.LoaderCallbacks<List<LatestEntry>> {
    private Context context;
    private SharedPreferences prefs;
    /**
     * Kept in a field so the same listener object can be unregistered in onDestroy.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = (prefs, key) -> onPrefChanged(prefs, key);
    private Handler handler = new Handler();
    private Runnable refreshRunnable = () -> refreshScan();

    private void scheduleRefresh() {
        // Pending runs are dropped first, so a burst of preference changes gives one scan 200 ms
        // after the last change.
        this.handler.removeCallbacks(this.refreshRunnable);
        this.handler.postDelayed(this.refreshRunnable, 200L);
    }

    private void refreshScan() {
        // The loading view stays visible until onLoadFinished hides it.
        this.loadingView.setVisibility(View.VISIBLE);
        FileScannerService.start(this.context);
    }

    private void onPrefChanged(SharedPreferences pref, String key) {
        boolean bRefresh = false;
        // Only the depth limit and day range affect the scan result; other keys are ignored.
        switch (key) {
            case "latest_depth_limit":
            case "latest_day_before":
                bRefresh = true;
                break;
        }
        if (bRefresh) {
            scheduleRefresh();
        }
    }

    @Override
    public Loader<List<LatestEntry>> onCreateLoader(int id, Bundle args) {
        LogUtil.i("LatestFragment", "onCreateLoader: id = " + id + ", bundle = " + args);
        // The loading view is shown whenever a loader is created, and hidden in onLoadFinished.
        this.loadingView.setVisibility(View.VISIBLE);
        return new LatestLoader(this.context);
    }

    @Override
    public void onLoaderReset(Loader<List<LatestEntry>> loader) {
        LogUtil.i("LatestFragment", "onLoaderReset: loader = " + loader);
        // The list is emptied when the loader resets, and the view is redrawn scrolled to the top.
        this.fileList.clear();
        onContentsChanged(true);
    }

    @Override
    public void onLoadFinished(Loader<List<LatestEntry>> loader, List<LatestEntry> data) {
        LogUtil.i("LatestFragment", "onLoadFinished: loader = " + loader);
        for (LatestEntry entry : data) {
            LogUtil.d("LatestFragment", "onLoadFinished :: " + entry);
        }
        this.loadingView.setVisibility(View.GONE);
        // The whole list is replaced rather than merged, so entries the loader no longer returns
        // disappear.
        this.fileList.clear();
        this.fileList.addAll(data);
        onContentsChanged(true);
    }

    @Override
    protected IStorage.Name getStorageName() {
        return IStorage.Name.LATEST;
    }

    @Override
    protected void onPathLoaded(String path, boolean isLoading, boolean success) {
        // The path and flags are ignored; every path load restarts loader 1, and the superclass is
        // not called.
        getLoaderManager().restartLoader(1, null, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Loader<List<LatestEntry>> loader = getLoaderManager().getLoader(1);
        if (loader == null) {
            LogUtil.d("LatestFragment", "onActivityCreated: Initializing the new Loader");
        } else {
            LogUtil.d("LatestFragment", "onActivityCreated: Reconnecting with existing Loader 1");
        }
        // initLoader reuses an existing loader 1, e.g. after rotation, and creates one only when
        // none exists.
        getLoaderManager().initLoader(1, null, this);
        this.prefs = LatestPrefs.getPrefs(this.context);
        this.prefs.registerOnSharedPreferenceChangeListener(this.prefsListener);
        FileScannerService.start(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.i("LatestFragment", "onCreateView :: ");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        this.prefs.unregisterOnSharedPreferenceChangeListener(this.prefsListener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on each return without scrolling to the top.
        onContentsChanged(false);
    }
}
