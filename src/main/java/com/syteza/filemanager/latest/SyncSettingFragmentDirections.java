/*
 * Provides the single navigation action from the sync settings screen back to the settings screen,
 * as an ActionOnlyNavDirections with no arguments.
 */
package com.syteza.filemanager.latest;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.syteza.filemanager.R;

public class SyncSettingFragmentDirections {
    private SyncSettingFragmentDirections() {
    }

    @NonNull
    public static NavDirections actionSyncSettingFragmentToSettingFragment() {
        return new ActionOnlyNavDirections(R.id.action_syncSettingFragment_to_settingFragment);
    }
}
