/*
 * Provides the category entries for the category screen and keeps them in static caches that last
 * for the whole process. getCategoryEntries fills a shared list once, picking one of two six-entry
 * sets by whether DeviceDisplayUtils reports a pad device. It then returns that same list on every
 * later call. getEntriesMap merges any given entry list into a shared map keyed by storage name,
 * so one entry per category can be looked up directly. Both caches are synchronized collections,
 * so single add, put and get calls are serialized.
 */
package com.syteza.filemanager.entry;

import android.content.Context;

import com.syteza.filemanager.R;
import com.syteza.filemanager.absstorage.IStorage;
import com.syteza.filemanager.utils.DeviceDisplayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds and caches the category entries
 */
public class CategoryEntries {

    /**
     * Shared cache of category entries that getCategoryEntries fills; callers get this same list
     * object, not a copy.
     */
    private static List<CategoryEntry> sCategoryEntryList = Collections.synchronizedList(new ArrayList<CategoryEntry>());
    /**
     * Lookup map created lazily by getEntriesMap and kept across calls, so entries from earlier
     * lists stay unless replaced.
     */
    private static Map<IStorage.Name, CategoryEntry> sCategoryEntriesMap = null;

    /**
     * Fills the cache only while it is empty, so the device check and entry building run once;
     * after that the Context is not used.
     */
    public static List<CategoryEntry> getCategoryEntries(Context context) {
        if(sCategoryEntryList == null || sCategoryEntryList.isEmpty()) {
            // Pad devices get the set with pad_ icons and the order pictures, audios, videos;
            // other devices get plain icons with videos before audios.
            if (DeviceDisplayUtils.isPadDevice(context)) {
                populateDefaultEntries(context, sCategoryEntryList);
            } else {
                populateAlternateEntries(context, sCategoryEntryList);
            }
        }

        return sCategoryEntryList;
    }

    /**
     * Adds six entries in display order, each with a string resource for the name, a drawable for
     * the icon, and the storage name used as a key elsewhere.
     */
    private static void populateDefaultEntries(Context context, List<CategoryEntry> list){
        //Pictures Category Entry
        CategoryEntry picturesEntry = new CategoryEntry(context);
        picturesEntry.setCategoryNameId(R.string.pics);
        picturesEntry.setEntryImageId(R.drawable.pad_filemanager_icon_pictures);
        picturesEntry.setStorageName(IStorage.Name.PIC);
        list.add(picturesEntry);

        //Audios Category Entry
        CategoryEntry audiosEntry = new CategoryEntry(context);
        audiosEntry.setCategoryNameId(R.string.audios);
        audiosEntry.setEntryImageId(R.drawable.pad_filemanager_icon_music);
        audiosEntry.setStorageName(IStorage.Name.AUDIO);
        list.add(audiosEntry);

        //Videos Category Entry
        CategoryEntry videosEntry = new CategoryEntry(context);
        videosEntry.setCategoryNameId(R.string.vids);
        videosEntry.setEntryImageId(R.drawable.pad_filemanager_icon_videos);
        videosEntry.setStorageName(IStorage.Name.VIDEO);
        list.add(videosEntry);

        //Docs Category Entry
        CategoryEntry docsEntry = new CategoryEntry(context);
        docsEntry.setCategoryNameId(R.string.docs);
        docsEntry.setEntryImageId(R.drawable.pad_filemanager_icon_docs);
        docsEntry.setStorageName(IStorage.Name.DOC);
        list.add(docsEntry);

        //Apk Category Entry
        CategoryEntry apksEntry = new CategoryEntry(context);
        apksEntry.setCategoryNameId(R.string.apks);
        apksEntry.setEntryImageId(R.drawable.pad_filemanager_icon_apks);
        apksEntry.setStorageName(IStorage.Name.APK);
        list.add(apksEntry);

        //Zip Category Entry
        CategoryEntry zipsEntry = new CategoryEntry(context);
        zipsEntry.setCategoryNameId(R.string.zips);
        zipsEntry.setEntryImageId(R.drawable.pad_filemanager_icon_zip);
        zipsEntry.setStorageName(IStorage.Name.ZIP);
        list.add(zipsEntry);
    }

    /**
     * Same six categories as populateDefaultEntries, but with the non-pad icons and videos placed
     * before audios.
     */
    private static void populateAlternateEntries(Context context, List<CategoryEntry> list) {
        //Pictures Category Entry
        CategoryEntry picturesEntry = new CategoryEntry(context);
        picturesEntry.setCategoryNameId(R.string.pics);
        picturesEntry.setEntryImageId(R.drawable.filemanager_icon_pictures);
        picturesEntry.setStorageName(IStorage.Name.PIC);
        list.add(picturesEntry);

        //Videos Category Entry
        CategoryEntry videosEntry = new CategoryEntry(context);
        videosEntry.setCategoryNameId(R.string.vids);
        videosEntry.setEntryImageId(R.drawable.filemanager_icon_videos);
        videosEntry.setStorageName(IStorage.Name.VIDEO);
        list.add(videosEntry);

        //Audios Category Entry
        CategoryEntry audiosEntry = new CategoryEntry(context);
        audiosEntry.setCategoryNameId(R.string.audios);
        audiosEntry.setEntryImageId(R.drawable.filemanager_icon_music);
        audiosEntry.setStorageName(IStorage.Name.AUDIO);
        list.add(audiosEntry);

        //Docs Category Entry
        CategoryEntry docsEntry = new CategoryEntry(context);
        docsEntry.setCategoryNameId(R.string.docs);
        docsEntry.setEntryImageId(R.drawable.filemanager_icon_docs);
        docsEntry.setStorageName(IStorage.Name.DOC);
        list.add(docsEntry);

        //Apk Category Entry
        CategoryEntry apksEntry = new CategoryEntry(context);
        apksEntry.setCategoryNameId(R.string.apks);
        apksEntry.setEntryImageId(R.drawable.filemanager_icon_apks);
        apksEntry.setStorageName(IStorage.Name.APK);
        list.add(apksEntry);

        //Zip Category Entry
        CategoryEntry zipsEntry = new CategoryEntry(context);
        zipsEntry.setCategoryNameId(R.string.zips);
        zipsEntry.setEntryImageId(R.drawable.filemanager_icon_zip);
        zipsEntry.setStorageName(IStorage.Name.ZIP);
        list.add(zipsEntry);
    }

    /**
     * Merges categoryEntryList into the shared map and returns that map; a null list leaves the
     * map as it is.
     */
    public static Map<IStorage.Name, CategoryEntry> getEntriesMap(Context context, List<CategoryEntry> categoryEntryList) {
        if(sCategoryEntriesMap == null) {
            sCategoryEntriesMap = Collections.synchronizedMap(new HashMap<IStorage.Name, CategoryEntry>());
        }

        if(categoryEntryList!=null) {
            for (CategoryEntry categoryEntry : categoryEntryList) {
                // Looks up the entry already stored for this storage name so an entry holding a
                // count is not replaced by one without it.
                CategoryEntry categoryEntryTemp = sCategoryEntriesMap.get(categoryEntry.getStorageName());
                // keep the existing entry when the new one has no count yet
                if (categoryEntryTemp != null && categoryEntry.mTotalCount < 0) {
                    continue;
                }
                // Replaces any earlier entry for the key. For example, a stored PIC entry with
                // mTotalCount 5 is kept when the new PIC entry still has -1. It is replaced when
                // the new one has 0 or more.
                sCategoryEntriesMap.put(categoryEntry.getStorageName(), categoryEntry);
            }
        }
        return sCategoryEntriesMap;
    }
}
