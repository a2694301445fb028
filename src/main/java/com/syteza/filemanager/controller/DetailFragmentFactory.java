/*
 * Maps a storage name to a detail fragment for that storage, creating a fresh instance on each
 * call.
 */
package com.syteza.filemanager.controller;

import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.latest.QuickEntryFragment;

public class DetailFragmentFactory {

    public static AStorageDetailFragment getFragment(IStorage.Name name) {
        // Stays null for any name without a case, so callers must handle a null result. A null
        // name makes the switch throw NullPointerException instead.
        AStorageDetailFragment fragment = null;

        switch (name) {
            case AUDIO:
                fragment = new AudioFragment();
                break;
            case VIDEO:
                fragment = new VideoFragment();;
                break;
            case APK:
                fragment = new ApkFragment();;
                break;
            case ZIP:
                fragment = new ZipFragment();
                break;
            // These three storage kinds share one fragment class, which is given the name itself.
            case EMMC:
            case TFCARD:
            case OTG:
                fragment = new ExternalStorageFragment(name);
                break;
            case SEARCH:
                fragment = new SearchFragment();
                break;
            case LATEST:
                fragment = new QuickEntryFragment();
                break;
        }
        return fragment;
    }
}
