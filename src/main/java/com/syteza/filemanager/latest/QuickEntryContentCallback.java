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

    // LatestFileAdapter.OnChildExpandListener declares no method and the adapter never calls its
    // listener, so there is nothing to override or forward to.
    public final void onChildClick(View view, boolean firstFlag, boolean secondFlag, int groupPosition, int childPosition) {
    }
}
