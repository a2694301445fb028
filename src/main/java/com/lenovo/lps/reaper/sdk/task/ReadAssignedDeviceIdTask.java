/*
 * Reads a previously assigned device id from system settings and from a file on external storage,
 * then passes what it found to ConfigManager for reconciling. Nothing happens unless all required
 * permissions are held. The file is read only with write-storage permission, and its path depends
 * on the device type. Once the permission check passes, the read is marked done even when neither
 * source gave an id.
 */
package com.lenovo.lps.reaper.sdk.task;

import android.provider.Settings;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.util.ByteUtils;
import com.lenovo.lps.reaper.sdk.util.Logger;

import java.io.UnsupportedEncodingException;

public final class ReadAssignedDeviceIdTask implements Runnable {
    @Override
    public void run() {
        if (ConfigManager.getInstance().hasAllPermissions()) {
            String deviceIdFromSettings = Settings.System.getString(
                    ConfigManager.getInstance().getContext().getContentResolver(),
                    "ReaperAssignedDeviceId");
            Logger.debug("ReadAssignedDeviceIdTask",
                    "read device id from system settings: " + deviceIdFromSettings);

            String deviceIdFromSD = null;
            if (!ConfigManager.getInstance().isWriteStoragePermitted()) {
                Logger.debug("ReadAssignedDeviceIdTask", "have no external storage permission.");
            } else {
                byte[] buf = ByteUtils.readFile(
                        ConfigManager.getInstance().isZukDevice()?
                            "/.ZUKReaper/did": "/.LenovoReaper/did");

                if(buf != null) {
                    try {
                        // If decoding throws, deviceIdFromSD stays null and only the settings
                        // value is used.
                        deviceIdFromSD = new String(buf, "UTF-8");
                        Logger.debug("ReadAssignedDeviceIdTask", "read device id from sd card: " + deviceIdFromSD);
                    } catch (UnsupportedEncodingException e) {
                    }
                }
            }

            // Reconciling is skipped only when both are null, so one null argument can still reach
            // it.
            if (deviceIdFromSettings != null || deviceIdFromSD != null) {
                ConfigManager.getInstance().reconcileDeviceId(deviceIdFromSettings, deviceIdFromSD);
            }

            ConfigManager.getInstance().markAssignedDeviceIdRead();
        }
    }
}
