/*
 * A local-device variant of ExternalStorageFragment whose behaviour changes only at the storage
 * root, which is the current path equal to the storage's rootPath or no storage at all. At the
 * root it sets the local-storage title after loads and content changes, removes the SMB and search
 * menu items, reloads when shown again, and sends back presses to the MainActivity's latest view.
 * On every resume it sets the toolbar mode and asks the shared MainViewModel to refresh its device
 * and category entries.
 */
package com.syteza.filemanager.controller

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import com.syteza.filemanager.MainActivity
import com.syteza.filemanager.R
import com.syteza.filemanager.model.MainViewModel
import com.syteza.filemanager.utils.TrackEvents
import org.koin.androidx.viewmodel.ext.android.getViewModel

class LocalDeviceFragment : ExternalStorageFragment() {
    /**
     * Lazy, so the view model is only fetched on first use in onResume, when the fragment is
     * attached.
     */
    private val mainViewModel by lazy { getViewModel<MainViewModel>() };

    private fun isAtStorageRoot() : Boolean {
        val currentStorage = storage
        // A null storage counts as the root, so the root-only behaviour also applies when no
        // storage is set.
        return currentStorage == null || (currentPath == currentStorage.rootPath)
    }

    fun getRootLevel(): Int {
        return 0;
    }

    override fun onBackPressed(): Boolean {
        // At the root, back first leaves a selection or goes up the folders left to the page's first
        // path; only when there is none does it return to the latest view.
        if(isAtStorageRoot()) {
            // The Boolean overload handles leaving selection mode or going up a folder; back is
            // consumed here only if it reports true.
            if((!isAtRoot() || isInSelectionMode()) && onBackPressed(false)) {
                return true;
            }

            val activity = requireActivity();
            // gotoLatest is called only on a live MainActivity; otherwise the press falls through
            // to the parent handler.
            if (!activity.isFinishing && !activity.isDestroyed && activity is MainActivity) {
                val mainActivity = this.activity as MainActivity
                mainActivity.gotoLatest();
                return true;
            }
        }

        return super.onBackPressed();
    }

    override fun trackPageView() {
        TrackEvents.trackEvent(
            pageViewName = "Local_Device"
        )
    }

    override fun onPathLoaded(path: String, showLoading: Boolean, keepScroll: Boolean) {
        super.onPathLoaded(path, showLoading, keepScroll)
        // Runs after the parent's handling, so at the storage root this title is the last one set.
        if(isAtStorageRoot()) {
            activity?.title = getString(R.string.device_local_storage);

        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden);

        if(!hidden && isAtStorageRoot()) {

            // Reloads only when the fragment becomes visible again while at the root.
            refreshOrLoad();

        }

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        if(isAtStorageRoot()) {
            // Both items are removed only at the storage root; deeper folders keep the parent's
            // full menu.
            menu.removeItem(R.id.menu_create_smb);
            menu.removeItem(R.id.menu_search_default);
        }
    }

    companion object{
    }

    override fun onResume() {
        super.onResume();
        val mainActivity = activity;
        if(mainActivity is MainActivity) {
            mainActivity.setToolbarMode(false);
        }
        // Both refreshes run on every resume, not only on the first one.
        mainViewModel.updateDeviceEntries();
        mainViewModel.updateCategoryEntries();

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onContentsChanged(empty: Boolean) {
        super.onContentsChanged(empty);
        // Reapplies the root title whenever the listed contents change, matching onPathLoaded.
        if(isAtStorageRoot()) {
            activity?.title = getString(R.string.device_local_storage);
        };
    }
}
