/*
 * Holds event-count thresholds for each network type that decide whether a batch may be
 * compressed. apply sets one threshold by key, and isCompressAllowed compares a batch size with
 * the threshold for the current connection type.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.net.NetworkState;
import com.lenovo.lps.reaper.sdk.util.Logger;

public final class ErrorCodeFilter implements ConfigItem {
    private int compress2G;
    private int compress3G4G;
    private int compressWifi;

    public ErrorCodeFilter() {
        // The fields start at zero, so reset supplies the defaults.
        reset();
    }

    @Override
    public void reset() {
        compress2G = 2;
        compress3G4G = 2;
        compressWifi = 3;
    }

    @Override
    public void apply(String key, String value) {
        try {
            int eventNumber = Integer.parseInt(value);
            // Any key other than the two tested here goes to the wifi threshold, and accepts
            // admits only CompressWifi as the third key.
            if (key.equals("Compress2G"))
                compress2G = eventNumber;
            else if (key.equals("Compress3G4G"))
                compress3G4G = eventNumber;
            else
                compressWifi = eventNumber;

            Logger.verbose("", key + ":" + eventNumber);
        } catch (Exception ex) {
            Logger.error("", "Wrong Value: " + value, ex);
        }
    }

    public boolean isCompressAllowed(int numEvents) {
        // network type 2: wifi, 3: 3G/4G, 4: 2G
        switch (NetworkState.getConnectionType()) {
            case 2:
                // A threshold of zero or less disables compression. With the wifi default of 3,
                // two events give false and three give true.
                return compressWifi > 0 && numEvents >= compressWifi;

            case 3:
                return compress3G4G > 0 && numEvents >= compress3G4G;

            case 4:
                return compress2G > 0 && numEvents >= compress2G;

            // Any other connection type never allows compression.
            default:
                return false;
        }
    }

    @Override
    public boolean accepts(String key) {
        return "Compress2G".equals(key) || "Compress3G4G".equals(key) || "CompressWifi".equals(key);
    }

}
