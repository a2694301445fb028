package com.syteza.filemanager.storage;

import android.os.storage.StorageManager;
import android.os.storage.VolumeInfo;

import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageManager;

/**
 * The phone's internal (private) volume, mounted, as StorageManager.getVolumes lists it. The app reads
 * free and total space through that hidden call (ExternalStorage.getBytesByType); Robolectric has no
 * volumes service behind it. The space itself comes from Robolectric's StorageStatsManager.
 */
@Implements(StorageManager.class)
public class ShadowVolumes extends ShadowStorageManager {
    @Implementation
    protected List<VolumeInfo> getVolumes() {
        VolumeInfo internal = new VolumeInfo("private", VolumeInfo.TYPE_PRIVATE, null, null);
        internal.state = VolumeInfo.STATE_MOUNTED;
        return Collections.singletonList(internal);
    }
}
