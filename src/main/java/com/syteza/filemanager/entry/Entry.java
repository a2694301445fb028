/*
 * Base class for entries shown in the file manager. It holds a name string resource, an icon
 * drawable resource, the storage name used as a lookup key, and the application context.
 * Subclasses add their own count, size or capacity fields.
 */
package com.syteza.filemanager.entry;

import android.content.Context;

import com.syteza.filemanager.absstorage.IStorage;

/**
 * Class to hold the Entry items
 */
public class Entry {

    protected int mCategoryNameId;
    /**
     * 0 means no icon was set; OtherEntries never sets one.
     */
    protected int mEntryImageId = 0;
    protected IStorage.Name mStorageName;
    protected Context mContext;

    public Entry(Context context) {
        // Keeps the application context, so entries held in static caches don't keep a
        // shorter-lived context; a null context throws here.
        mContext = context.getApplicationContext();
    }

    public int getCategoryNameId() {
        return mCategoryNameId;
    }

    public int getEntryImageId() {
        return mEntryImageId;
    }

    public IStorage.Name getStorageName() {
        return mStorageName;
    }

    public void setCategoryNameId(int categoryNameId) {
        mCategoryNameId = categoryNameId;
    }

    public void setEntryImageId(int entryImageId) {
        mEntryImageId = entryImageId;
    }

    public void setStorageName(IStorage.Name storageName) {
        mStorageName = storageName;
    }
}
