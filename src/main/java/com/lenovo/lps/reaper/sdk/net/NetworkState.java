package com.lenovo.lps.reaper.sdk.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Cached network state. The values change only when updateNetworkState is called.
 */
public final class NetworkState {
    private static int networkSubtype = 0;
    /**
     * Codes: 0 other or not yet known, 1 no network, 2 Wi-Fi, 3 mobile, 4 mobile on subtypes 1, 2
     * or 4 (GPRS, EDGE, CDMA).
     */
    private static int connectionType = 0;
    private static boolean roaming = false;

    public static int getNetworkSubtype() {
        return networkSubtype;
    }

    public static int getConnectionType() {
        return connectionType;
    }

    public static boolean isNetworkAvailable() {
        // Also true for 0, which covers the time before the first update and other network types.
        return connectionType != 1;
    }

    public static boolean isRoaming() {
        return roaming;
    }

    public static void updateNetworkState(Context context) {
        roaming = ((TelephonyManager) context.getSystemService("phone")).isNetworkRoaming();
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        // networkSubtype keeps its previous value here.
        if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) {
            connectionType = 1;
            return;
        }
        int type = activeNetworkInfo.getType();
        networkSubtype = activeNetworkInfo.getSubtype();
        if (type == 1) {
            connectionType = 2;
        } else if (type == 0) {
            // A mobile network that is not connected leaves connectionType at its previous value.
            if (activeNetworkInfo.isConnected()) {
                switch (networkSubtype) {
                    case 1:
                    case 2:
                    case 4:
                        connectionType = 4;
                        return;
                    default:
                        connectionType = 3;
                        return;
                }
            }
        } else {
            connectionType = 0;
        }
    }
}
