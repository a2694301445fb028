/*
 * Holds the PicFragment passed at construction, for use as the adapter's group-check click
 * listener.
 */
package com.syteza.filemanager.controller;

import app.lastlist.adapter.LastUpdateFileAdapter2;

public final class PicFragmentCallback implements LastUpdateFileAdapter2.GroupCheckClickListener {

    public final PicFragment fragment;

    public PicFragmentCallback(PicFragment picFragment) {
        this.fragment = picFragment;
    }
}
