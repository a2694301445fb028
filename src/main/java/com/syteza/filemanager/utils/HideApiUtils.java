package com.syteza.filemanager.utils;

import android.app.Activity;
import android.net.Uri;
import android.os.ResultReceiver;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.inputmethod.InputMethodManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls of framework methods that the SDK hides (StorageManager volume queries, Activity.isResumed,
 * Uri prefix matching, the unchecked soft input request). Each is reached by reflection; where the
 * hidden method is absent, the public API that gives the same answer is used.
 */
public final class HideApiUtils {
    private static final String TAG = "HideApiUtils";

    private HideApiUtils() {
    }

    /**
     * The mount state of the volume at path (an Environment.MEDIA_* value), or null when no
     * volume holds that path.
     */
    public static String getVolumeState(StorageManager sm, String path) {
        try {
            Method method = sm.getClass().getMethod("getVolumeState", String.class);
            return (String) method.invoke(sm, path);
        } catch (Exception e) {
            AppLogger.w(TAG, "getVolumeState by invoke failed: " + e);
        }
        StorageVolume volume = sm.getStorageVolume(new File(path));
        return volume == null ? null : volume.getState();
    }

    /**
     * The root paths of all storage volumes, the primary one first.
     */
    public static String[] getVolumePaths(StorageManager sm) {
        try {
            Method method = sm.getClass().getMethod("getVolumePaths");
            String[] paths = (String[]) method.invoke(sm);
            if (paths != null) {
                return paths;
            }
        } catch (Exception e) {
            AppLogger.w(TAG, "getVolumePaths by invoke failed: " + e);
        }
        List<String> paths = new ArrayList<>();
        for (StorageVolume volume : sm.getStorageVolumes()) {
            File dir = volume.getDirectory();
            if (dir != null) {
                paths.add(dir.getAbsolutePath());
            }
        }
        return paths.toArray(new String[0]);
    }

    /**
     * True when uri has the scheme and authority of prefix and its path starts with all of
     * prefix's path segments.
     */
    public static boolean isPathPrefixMatch(Uri uri, Uri prefix) {
        if (uri == null || prefix == null) {
            return false;
        }
        if (!equalsIgnoreCase(uri.getScheme(), prefix.getScheme())
                || !equalsIgnoreCase(uri.getAuthority(), prefix.getAuthority())) {
            return false;
        }
        List<String> segments = uri.getPathSegments();
        List<String> prefixSegments = prefix.getPathSegments();
        if (prefixSegments.size() > segments.size()) {
            return false;
        }
        for (int i = 0; i < prefixSegments.size(); i++) {
            if (!prefixSegments.get(i).equals(segments.get(i))) {
                return false;
            }
        }
        return true;
    }

    private static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * True while the activity is in the resumed state.
     */
    public static boolean isResumed(Activity activity) {
        if (activity == null) {
            return false;
        }
        if (activity instanceof LifecycleOwner) {
            return ((LifecycleOwner) activity).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
        }
        try {
            Method method = Activity.class.getMethod("isResumed");
            return (Boolean) method.invoke(activity);
        } catch (Exception e) {
            AppLogger.w(TAG, "isResumed by invoke failed: " + e);
            return false;
        }
    }

    /**
     * Asks for the soft keyboard without the focused-view check that showSoftInput makes.
     */
    public static void showSoftInputUnchecked(InputMethodManager imm, int flags, ResultReceiver resultReceiver) {
        try {
            Method method = InputMethodManager.class.getMethod("showSoftInputUnchecked", int.class, ResultReceiver.class);
            method.invoke(imm, flags, resultReceiver);
        } catch (Exception e) {
            AppLogger.w(TAG, "showSoftInputUnchecked by invoke failed: " + e);
        }
    }
}
