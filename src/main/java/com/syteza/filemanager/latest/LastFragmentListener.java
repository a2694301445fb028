/*
 * Lets LastFragment receive the adapter's group-check clicks: each callback is passed unchanged,
 * with its view, position and checked flag, to the fragment's own onGroupCheckClick.
 */
package com.syteza.filemanager.latest;

import android.view.View;

import app.lastlist.adapter.LastUpdateFileAdapter;

public final class LastFragmentListener implements LastUpdateFileAdapter.OnGroupCheckClickListener {

    public final LastFragment fragment;

    public LastFragmentListener(LastFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onGroupCheckClick(View view, int position, boolean checked) {
        fragment.onGroupCheckClick(view, position, checked);
    }
}
