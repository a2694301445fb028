package com.syteza.filemanager.latest;

import android.view.View;

import app.lastlist.adapter.LatestFileAdapter;

/**
 * Forwards child clicks from LatestFileAdapter to the fragment, keeping the argument order
 * unchanged.
 */
public final class QuickEntryContentCallback implements LatestFileAdapter.OnChildExpandListener {

    public final QuickEntryContentFragment fragment;

    public QuickEntryContentCallback(QuickEntryContentFragment quickEntryContentFragment) {
        this.fragment = quickEntryContentFragment;
    }

    @Override
    public final void onChildClick(View view, boolean firstFlag, boolean secondFlag, int groupPosition, int childPosition) {
        fragment.onChildClick(view, firstFlag, secondFlag, groupPosition, childPosition);
    }
}
