/*
 * Storage-location entry that adds free and total capacity and a root path, all public for callers
 * to fill.
 */
package com.syteza.filemanager.entry;

import android.content.Context;

public class OtherEntry extends Entry {

    public long mFreeCapacity = 0;
    public long mTotalCapacity = 0;
    public String rootPath;

    public OtherEntry(Context context) {
        super(context);
    }

}
