/*
 * Builds and caches the storage-location entries for device storage, external card and USB
 * storage. They go in a static synchronized map keyed by storage name. getOtherEntries fills the
 * map only when it is empty and returns the same map every time.
 */
package com.syteza.filemanager.entry;

import android.content.Context;

import com.syteza.filemanager.R;
import com.syteza.filemanager.absstorage.IStorage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class OtherEntries {
    /**
     * Final and created at class load, so only its contents change; callers may edit the returned
     * map directly.
     */
    private static final Map<IStorage.Name, OtherEntry> sOtherEntryList = Collections.synchronizedMap(new HashMap<IStorage.Name, OtherEntry>());

    public static Map<IStorage.Name, OtherEntry> getOtherEntries(Context context) {

        if(sOtherEntryList == null || sOtherEntryList.size() <= 0) {
            populateEntries(context,  sOtherEntryList);
        }

        return sOtherEntryList;
    }

    /**
     * Puts three entries keyed by EMMC, TFCARD and OTG; no icon is set, so getEntryImageId returns
     * 0 for each.
     */
    private static void populateEntries(Context context,  Map<IStorage.Name, OtherEntry> list) {
        OtherEntry deviceStorageEntry = new OtherEntry(context);
        deviceStorageEntry.setCategoryNameId(R.string.device_storage);
        deviceStorageEntry.setStorageName(IStorage.Name.EMMC);
        list.put( deviceStorageEntry.getStorageName(), deviceStorageEntry);

        OtherEntry microSDCardStorageEntry = new OtherEntry(context);
        microSDCardStorageEntry.setCategoryNameId(R.string.external_storage);
        microSDCardStorageEntry.setStorageName(IStorage.Name.TFCARD);
        list.put( microSDCardStorageEntry.getStorageName(),microSDCardStorageEntry);

        OtherEntry usbDeviceStorageEntry = new OtherEntry(context);
        usbDeviceStorageEntry.setCategoryNameId(R.string.external_usb_storage);
        usbDeviceStorageEntry.setStorageName(IStorage.Name.OTG);
        list.put(usbDeviceStorageEntry.getStorageName(),usbDeviceStorageEntry);
    }
}
