/*
 * Entry for the recent or quick files view, fixed to the LATEST storage name. It holds app files
 * and a latest time, and its title depends on mType.
 */
package com.syteza.filemanager.entry;

import android.content.Context;

import com.syteza.filemanager.R;
import com.syteza.filemanager.absstorage.AppFile;
import com.syteza.filemanager.absstorage.IStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to handle the recent files entry
 */
public class QuickFilesEntry extends Entry {
    public static final int TYPE_BY_APP = 0;
    public static final int TYPE_BY_TIME = 1;
    public long mLatestTime = 0;
    /**
     * Either TYPE_BY_APP or TYPE_BY_TIME; getTitle treats any value other than TYPE_BY_APP as by
     * time.
     */
    public int mType = TYPE_BY_APP;
    public List<AppFile> mAppFiles = new ArrayList<>();

    public QuickFilesEntry(Context context) {
        super(context);
        mStorageName = IStorage.Name.LATEST;
    }

    public String getTitle() {
        // Resolves the title string from the stored application context on each call.
        if (mType == TYPE_BY_APP) {
            return mContext.getString(R.string.app_title);
        }
        return mContext.getString(R.string.recent_title);
    }
}
