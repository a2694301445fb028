/*
 * Local storage page that sets up the search hint and two child entry fragments, opens the search
 * screen on tap, and reports page show and leave events when the feature flag is on.
 * setUserVisibleHint, onStop and onResume work together so that a stop while visible is reported
 * as a leave and the following resume as a new show.
 */
package com.syteza.filemanager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syteza.filemanager.cloud.NSimpleActivity;
import com.syteza.filemanager.cloud.NStorageDetailFragment;
import com.syteza.filemanager.utils.ReportHelper;
import com.syteza.filemanager.utils.TrackEvents;
import feature.FeatureFlags;

public class MainFragment extends NStorageDetailFragment {

    /**
     * Set in onStop when the page was visible; onResume then reports a new show and clears it.
     */
    protected boolean stoppedWhileVisible = false;
    protected boolean userVisible = false;

    private void onSearchClick(View view) {
        if (FeatureFlags.isEnabled()) {
            TrackEvents.INSTANCE.reportEvent("Local", "Search", "", "", "", "");
        }
        // Opens the search activity for the current path.
        NSimpleActivity.Companion.start(getActivity(), "2", getCurrentPath(), "main");
    }

    @Override
    public int getTitleResId() {
        return R.string.local_storage_title;
    }

    @Override
    public void onFragmentPause() {
        if (FeatureFlags.isEnabled()) {
            // Leave events carry code 3 with the elapsed time; show events carry code 2 with 0.
            TrackEvents.INSTANCE.reportPage("Local", null, null,null, "3", getElapsedTime());
        }
    }

    @Override
    public void onFragmentResume() {
        if (FeatureFlags.isEnabled()) {
            TrackEvents.INSTANCE.reportPage("Local", null, null,null, "2", "0");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.local_main_layout, container, false);

        TextView searchTips = view.findViewById(R.id.search_tips);

        // When isCTA is true the search hint is left empty.
        if (!BackgroundDataTools.isCTA()) {
            searchTips.setHint(getString(R.string.main_page_search_tips));
        } else {
            searchTips.setHint("");
        }

        searchTips.setOnClickListener((view2) -> {
            onSearchClick(view2);
        });
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // A fragment in the category slot that is not a CategoryEntryFragment is replaced, and the
        // other slot is filled only when empty, so a recreated view does not stack duplicate child
        // fragments.
        Fragment entryFragment = manager.findFragmentById(R.id.category_entry_fragment);
        if (!(entryFragment instanceof CategoryEntryFragment)) {
            if (entryFragment != null) {
                transaction.remove(entryFragment);
            }

            transaction.add(R.id.category_entry_fragment, CategoryEntryFragment.newInstance());
        }

        OtherEntryFragment otherEntryFragment = (OtherEntryFragment) manager.findFragmentById(R.id.other_entry_fragment);
        if (otherEntryFragment == null) {
            transaction.add(R.id.other_entry_fragment, OtherEntryFragment.newInstance());
        }
        transaction.commit();

        return view;
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        if (this.stoppedWhileVisible) {
            if (FeatureFlags.isEnabled()) {
                TrackEvents.INSTANCE.reportPage("Local", null, null,null, "2", "0");
            }
            resetStartTime();
            // XOR with true flips the flag, which is true at this point, back to false.
            this.stoppedWhileVisible ^= true;
        }
    }

    public void onStop() {
        super.onStop();
        // Only a stop while the page is visible counts as leaving it.
        if (this.userVisible) {
            this.stoppedWhileVisible = true;
            if (FeatureFlags.isEnabled()) {
                TrackEvents.INSTANCE.reportPage("Local", null, null,null, "3", getElapsedTime());
            }
        }
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
    }
}
