/*
 * Stores the number of FileInfo results delivered by a storage listing into the linked
 * CategoryEntry's itemCount.
 */
package com.syteza.filemanager.entry;

import com.syteza.filemanager.CategoryEntryFragment;
import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.utils.AppLogger;

import java.util.ArrayList;

//Callback class for item count
class ItemCountCallback implements IStorage.FileInfoCallback{
    /**
     * Set by the creator before onResult runs; onResult writes to it without a null check.
     */
    CategoryEntry entry;
    CategoryEntryFragment.CategoryCallback callback;

    @Override
    public void onResult(ArrayList<FileInfo> results) {
        AppLogger.info("CategoryEntry", "getCategoryFileCount list.size() : " + results.size());
        entry.itemCount = results.size();
    }
};
