package com.syteza.filemanager.latest;

import android.view.View;

import app.lastlist.adapter.LatestFileAdapter;

/**
 * Forwards group check clicks from LatestFileAdapter to the fragment that owns it.
 */
public final class QuickEntryContentListener implements LatestFileAdapter.OnGroupCheckClickListener {

    public final QuickEntryContentFragment fragment;

    public QuickEntryContentListener(QuickEntryContentFragment quickEntryContentFragment) {
        this.fragment = quickEntryContentFragment;
    }

    // LatestFileAdapter.OnGroupCheckClickListener declares no method and the adapter never calls
    // its listener, so there is nothing to override or forward to.
    public final void onGroupCheckClick(View view, int position, boolean checked) {
    }
}
