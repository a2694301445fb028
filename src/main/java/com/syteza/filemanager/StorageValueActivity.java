package com.syteza.filemanager;

/**
 * The page of the values (sizes) of the storages. Only its size callback is used: a category
 * entry reports the total size of its files through it once they are listed.
 */
public class StorageValueActivity {

    public interface SizeCallback {
        void onSizeLoaded(long size);
    }
}
