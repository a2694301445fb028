/*
 * Factory methods for the navigation actions that leave the settings screen. Each wraps one
 * generated action id in an ActionOnlyNavDirections, which carries no arguments.
 */
package com.syteza.filemanager.latest;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.syteza.filemanager.R;

    public class SettingFragmentDirections {
        /**
         * Private so the class is used only through its static factories.
         */
        private SettingFragmentDirections() {
        }

        @NonNull
        public static NavDirections actionSettingFragmentToLastFragment() {
            return new ActionOnlyNavDirections(R.id.action_settingFragment_to_lastFragment);
        }

        @NonNull
        public static NavDirections actionSettingFragmentToSyncSettingFragment() {
            return new ActionOnlyNavDirections(R.id.action_settingFragment_to_syncSettingFragment);
        }

        @NonNull
        public static NavDirections actionSettingFragmentToPreferenceSetFragment() {
            return new ActionOnlyNavDirections(R.id.action_settingFragment_to_preferenceSetFragment);
        }
    }
