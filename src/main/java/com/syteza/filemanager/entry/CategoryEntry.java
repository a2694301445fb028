/*
 * Models one file category, such as pictures or zips, and queries its storage for counts and
 * sizes. Each query builds a fresh IStorage from StorageFactory using the entry's context and
 * storage name. loadTotalSize sums file sizes when the item list arrives and reports the total
 * through a SizeCallback.
 */
package com.syteza.filemanager.entry;

import android.content.Context;

import com.syteza.filemanager.StorageValueActivity;
import com.syteza.filemanager.absstorage.FileInfo;
import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.absstorage.StorageFactory;
import com.syteza.filemanager.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to handle a category entry
 */
public class CategoryEntry extends Entry {

    public static final String TAG = "CategoryEntry";

    /**
     * Public fields read and written by other code; mTotalCount starts at -1 as the no-count-yet
     * marker that CategoryEntries.getEntriesMap checks.
     */
    public List<FileInfo> fileInfos;
    public long itemCount;
    public long mTotalCount = -1;
    public long mTotalSize = 0;
    public long mPartialCount = 0;
    public CategoryEntry(Context context) {
        super(context);
    }

    public  long getNewFileCount() {
        AppLogger.info(TAG, "getNewFileCount mStorageName : " + mStorageName);
        long count = 0;
        return count;
    }

    /**
     * Synchronized on this entry; returns the item count of a newly created storage for this
     * category.
     */
    public  synchronized long getSyncFileCount() {
        AppLogger.info(TAG, "syncGetCateoryFileCount mStorageName : " + mStorageName);
        IStorage storage = StorageFactory.createStorage(mContext, mStorageName);
        return storage.getItemCount();
    }
    /**
     * Returns mTotalSize as it stands when getItemListInThread returns; if the result callback has
     * not run yet, that is the earlier total, or 0 at first. The fresh sum arrives through cc.
     */
    public synchronized long loadTotalSize(final StorageValueActivity.SizeCallback cc, Boolean bLoadAll) {
        AppLogger.info(TAG, "getCategoryFileCount mStorageName : " + mStorageName);
        IStorage storage = StorageFactory.createStorage(mContext, mStorageName);
        storage.getItemListInThread(null, bLoadAll, new IStorage.FileInfoCallback() {
            @Override
            public void onResult(ArrayList<FileInfo> list) {
                // Reset before summing so repeated loads don't add onto the previous total; for
                // example, sizes 100 and 250 give 350.
                mTotalSize = 0;
                AppLogger.info(TAG, "getCategoryFileCount list.size() : " + list.size());
                for (int i = 0; i < list.size(); i++) {
                    mTotalSize += list.get(i).fileSize;
                }
                cc.onSizeLoaded(mTotalSize);
            }
        }, new IStorage.ErrorCallback() {
        });
        return mTotalSize;
    }
}
