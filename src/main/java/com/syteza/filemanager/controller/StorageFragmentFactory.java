/*
 * Builds the detail fragment for a storage category. The audio, video, apk, zip, search and latest
 * categories each get their own fragment class, while the three physical storages share
 * ExternalStorageFragment, which is given the name to tell them apart.
 */
package com.syteza.filemanager.controller;

import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.latest.QuickEntryFragment;

public class StorageFragmentFactory {

    /**
     * Returns null for any name without a case, so callers must check before adding the fragment;
     * a null name throws NullPointerException at the switch.
     */
    public static AStorageDetailFragment createFragment(IStorage.Name name) {
        AStorageDetailFragment f;
        switch (name) {
            case AUDIO:
                f = new AudioFragment();
                break;
            case VIDEO:
                f = new VideoFragment();
                break;
            case APK:
                f = new ApkFragment();
                break;
            case ZIP:
                f = new ZipFragment();
                break;
            case EMMC:
            case TFCARD:
            case OTG:
                f = new ExternalStorageFragment(name);
                break;
            case SEARCH:
                f = new SearchFragment();
                break;
            case LATEST:
                f = new QuickEntryFragment();
                break;
            default:
                f = null;
        }
        return f;
    }

}
