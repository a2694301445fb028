/*
 * Static helpers that read ConnectivityManager to tell whether the device is online, what kind of
 * link it has and what to call it. getNetworkStrategy takes the active network and keeps it only
 * when it is CONNECTED. It passes the network's type and subtype to
 * isConnectionFastByNetworkStrategy, which grades it WIFI, NW3G or NW2G. isConnection,
 * justMobileConnection and isConnectionByNetworkStrategy then compare that grade with a
 * requirement. isNetworkAvailable and isWIFI scan every reported network instead, and
 * getNetworkType turns one NetworkInfo into a short label.
 */
package com.syteza.filemanager.utils.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;

import java.util.Locale;

/**
 * Class for checking network, current only
 * support wifi&gprs.
 */
public class Networks {
    /** 网络设置 */
    public static final int NETWORK_SETTING_CODE = 99;

    /**
     * @Description: 服务器是否连通，当前始终返回true
     */
    public static boolean isServerReachable() {
        // Performs no check; callers always get true.
        return true;
    }

    /**
     * @Description: 网络连接是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        // instanceof is false for null, so a null context returns false instead of failing on
        // getSystemService.
        if (context instanceof Context) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                // Every reported network is scanned, not only the active one, so any single entry
                // in the CONNECTED state gives true; CONNECTING does not count.
                NetworkInfo[] networkInfo = manager.getAllNetworkInfo();
                if (networkInfo != null && networkInfo.length > 0) {
                    for (int i = 0; i < networkInfo.length; i++) {
                        if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }

                }
            } else {
                return false;
            }
        } else {
            return false;
        }

        return false;
    }

    /**
     * Checking if the current connection matches the desired type, like
     * ConnectivityManager.TYPE_WIFI, TYPE_MOBILE.
     * 
     * @param context
     * @param desiredNetworkType
     * @return
     */
    public static boolean isConnectionType(Context context, int desiredNetworkType) {

        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network is compared, so with Wi-Fi and mobile both up the answer depends
        // on which one the system made active; no active network gives false.
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();

        return netInfo != null && netInfo.getType() == desiredNetworkType;
    }

    /**
     * Checking if WIFI is connected.
     * 
     * @param context
     * @return
     */
    public static boolean isWIFI(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = manager.getAllNetworkInfo();
        if (null != networkInfo) {
            for (int i = 0; i < networkInfo.length; i++) {
                // The type name must equal "WIFI" exactly; all networks are scanned, so a
                // connected Wi-Fi entry gives true even while another network is active.
                if ("WIFI".equals(networkInfo[i].getTypeName()) && networkInfo[i].isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否有网络连接
     * 
     * @param justWifi 是否只要wifi 为true 表示只有wifi才算，false wifi,gprs均算在内。<br>
     *            即为true时候，wifi要满足，为false时候，wifi,gprs只要其中一个满足要求。<br>
     * 
     * @return
     * <p>
     */
    public static boolean isConnection(boolean justWifi) {
        // Uses the application context from ContextUtil, for callers with no Context at hand.
        return isConnection(ContextUtil.getContext(), justWifi);
    }

    /**
     * 是否有网络连接
     * 
     * @param justWifi 是否只要wifi 为true 表示只有wifi才算，false wifi,gprs均算在内。<br>
     *            即为true时候，wifi要满足，为false时候，wifi,gprs只要其中一个满足要求。<br>
     * 
     * @return
     * <p>
     */
    public static boolean isConnection(Context context, boolean justWifi) {

        // true demands WIFI; false demands NW2G, the lowest grade, which any connected network
        // meets. For example a 3G link passes with justWifi=false and fails with justWifi=true. A
        // missing ConnectivityManager is graded WIFI, so both cases return true then.
        final NetworkStrategyEnum networkStrategy = justWifi ? NetworkStrategyEnum.WIFI : NetworkStrategyEnum.NW2G;
        NetworkStrategyEnum localNetworkStrategyEnum = getNetworkStrategy(context);
        if (networkStrategy == NetworkStrategyEnum.NW2G) {// app requires 2g
            // A null grade, meaning no connected active network, matches none of these and yields
            // false.
            return localNetworkStrategyEnum == NetworkStrategyEnum.NW2G
                    || localNetworkStrategyEnum == NetworkStrategyEnum.NW3G
                    || localNetworkStrategyEnum == NetworkStrategyEnum.WIFI;
        } else if (networkStrategy != null && networkStrategy == NetworkStrategyEnum.NW3G) {// app
            // requires
            // 3g
            return localNetworkStrategyEnum == NetworkStrategyEnum.NW3G || localNetworkStrategyEnum == NetworkStrategyEnum.WIFI;
        } else if (networkStrategy != null && networkStrategy == NetworkStrategyEnum.WIFI) {// app
            // requires
            // wifi
            return localNetworkStrategyEnum == NetworkStrategyEnum.WIFI;
        }
        return false;
    }

    /**
     * 是否仅仅只有移动连接，不包含wifi<br>
     * 
     * @return false-包含wifi,true-仅仅移动连接 <p>
     */
    public static boolean justMobileConnection() {
        return justMobileConnection(ContextUtil.getContext());
    }

    /**
     * 是否仅仅只有移动连接，不包含wifi<br>
     * 
     * @param context
     * @return false-包含wifi,true-仅仅移动连接 <p>
     */
    public static boolean justMobileConnection(Context context) {
        // True only for NW2G and NW3G; Wi-Fi, a missing ConnectivityManager (graded WIFI) and no
        // connection (null) all give false.
        NetworkStrategyEnum localNetworkStrategyEnum = getNetworkStrategy(context);
        return localNetworkStrategyEnum == NetworkStrategyEnum.NW2G
                || localNetworkStrategyEnum == NetworkStrategyEnum.NW3G;
    }

    /**
     * 获取网络连接名称
     * 
     * @param context
     * @return String
     */
    public static String getNetworkName(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        // Unlike getNetworkStrategy this does not require the CONNECTED state; no active network
        // gives the fixed text "NOTHING".
        return networkInfo != null ? networkInfo.getTypeName() :  "NOTHING";
    }

    /**
     * Any Context that is not an Activity makes this a no-op; the result reaches that Activity's
     * onActivityResult with NETWORK_SETTING_CODE.
     */
    public static void opentNetworkSettingActivity(Context context) {
        if (context instanceof Activity) {
            // API 14 and later open Wi-Fi settings; older releases open the wireless settings
            // screen.
            if (Build.VERSION.SDK_INT >= 14) {
                String action = "android.settings.WIFI_SETTINGS";
                // If starting the intent with the launcher category throws, the catch retries with
                // Settings.ACTION_WIFI_SETTINGS and no added category.
                try {
                    Intent intent = new Intent(action);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    ((Activity) context).startActivityForResult(intent, NETWORK_SETTING_CODE);
                } catch (Exception e) {
                    ((Activity) context).startActivityForResult(new Intent(
                            android.provider.Settings.ACTION_WIFI_SETTINGS), NETWORK_SETTING_CODE);
                }

            } else {
                ((Activity) context).startActivityForResult(new Intent(
                        android.provider.Settings.ACTION_WIRELESS_SETTINGS), NETWORK_SETTING_CODE);
            }
        }

    }

    /**
     * A stronger link satisfies a weaker requirement: NW2G accepts 2G, 3G or Wi-Fi, NW3G accepts
     * 3G or Wi-Fi. For example a required NW3G on an EDGE link (NW2G) gives false.
     */
    public static boolean isConnectionByNetworkStrategy(Context context, final NetworkStrategyEnum networkStrategy) {
        NetworkStrategyEnum localNetworkStrategyEnum = getNetworkStrategy(context);
        if (networkStrategy != null && networkStrategy == NetworkStrategyEnum.NW2G) {// app requires 2g
            return localNetworkStrategyEnum == NetworkStrategyEnum.NW2G
                    || localNetworkStrategyEnum == NetworkStrategyEnum.NW3G
                    || localNetworkStrategyEnum == NetworkStrategyEnum.WIFI;
        } else if (networkStrategy != null && networkStrategy == NetworkStrategyEnum.NW3G) {// app
            // requires
            // 3g
            return localNetworkStrategyEnum == NetworkStrategyEnum.NW3G || localNetworkStrategyEnum == NetworkStrategyEnum.WIFI;
        } else { // app requires wifi
            // Both WIFI and a null requirement land here, so null accepts only Wi-Fi.
            return localNetworkStrategyEnum == NetworkStrategyEnum.WIFI;
        }
    }

    /**
     * 获取网络策略。 return NW2G-2G NW3G-3G WIFI-WIFI null-无网络。<br>
     * return null -无网络<br>
     * 
     * @param context
     * @return
     */
    public static NetworkStrategyEnum getNetworkStrategy(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            // With no ConnectivityManager the device is treated as online on Wi-Fi, so every check
            // above reports a connection.
            return NetworkStrategyEnum.WIFI;// 获取网络connectivity失败,认为有网，必须认为有网
        } else {
            NetworkInfo net = connectivity.getActiveNetworkInfo();
            // A null active network, or one connecting or disconnected, falls through to null,
            // which callers read as no connection.
            if (net != null && net.getState() == NetworkInfo.State.CONNECTED) {
                int type = net.getType();
                int subType = net.getSubtype();
                return isConnectionFastByNetworkStrategy(type, subType);
            }
        }
        return null;
    }

    /**
     * 根据网络类型和子类型返回网络策略
     * 
     * @param type
     * @param subType
     * @return
     */
    public static NetworkStrategyEnum isConnectionFastByNetworkStrategy(int type, int subType) {
        // Any type other than Wi-Fi or mobile skips the switch and ends at the NW2G default below.
        if (type == ConnectivityManager.TYPE_WIFI) {
            return NetworkStrategyEnum.WIFI;
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            // 1xRTT, CDMA, EDGE and GPRS give NW2G; EVDO_0, EVDO_A, HSDPA, HSPA, HSUPA and UMTS
            // give NW3G.
            switch (subType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return NetworkStrategyEnum.NW2G;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return NetworkStrategyEnum.NW2G;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return NetworkStrategyEnum.NW2G;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return NetworkStrategyEnum.NW3G;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return NetworkStrategyEnum.NW3G;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return NetworkStrategyEnum.NW2G;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return NetworkStrategyEnum.NW3G;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return NetworkStrategyEnum.NW3G;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return NetworkStrategyEnum.NW3G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return NetworkStrategyEnum.NW3G;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return NetworkStrategyEnum.NW2G;
            default:
                // Unlisted subtypes, such as LTE, are graded NW2G and so fail an NW3G requirement.
                return NetworkStrategyEnum.NW2G;// default. 未知返回为2G
            }
        }
        return NetworkStrategyEnum.NW2G;// default. 未知返回为2G
    }

	/**
	 * 获取连接类型<br>
	 *          "":无网络信息<br>
	 *          offline:未联上<br>
	 *          connecting:连接中<br>
	 *          wifi/ethernet/wimax/bluetooth:对应类型联上<br>
	 *          wap:移动wap上网<br>
	 *          mobile:其他移动网络<br>
	 */
	public static String getNetworkType(Context context) {
		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Same empty result as when there is no active network.
		if (conMgr == null) {
			return "";
		}
		final NetworkInfo ni = conMgr.getActiveNetworkInfo();
		return getNetworkType(ni);
	}

	public static String getNetworkType(NetworkInfo ni) {
        if (ni == null) {
            return "";
        }
        // A state other than CONNECTED gives a status label instead of a type: "connecting" for
        // CONNECTING, "offline" for all others.
        if (ni.getState() != NetworkInfo.State.CONNECTED) {
            if (ni.getState() == NetworkInfo.State.CONNECTING) {
                return CONNECTING_TEXT;
            }
            return OFFLINE_TEXT;
        }

        if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
            return WIFI_TEXT;
        } else if (ni.getType() == 9) {
            return ETHERNET_TEXT;
        } else if (ni.getType() == ConnectivityManager.TYPE_WIMAX) {
            return WIMAX_TEXT;
        } else if (ni.getType() == ConnectivityManager.TYPE_BLUETOOTH) {
            return BLUETOOTH_TEXT;
        } else {
            // Remaining types, including mobile, are told apart by extra info: "internet.WAP"
            // lowercases to "internet.wap" and gives "wap"; a null or other name gives "mobile".
            String apnName = ni.getExtraInfo();
            // Locale.ENGLISH keeps the lowercasing independent of the device language's case
            // rules.
            if (apnName != null && apnName.toLowerCase(Locale.ENGLISH).endsWith(WAP_SUFFIX)) {
                return WAP_TEXT;
            } else {
                return MOBILE_TEXT;
            }
        }
    }

    /**
     * Exact texts returned by getNetworkType, which callers compare against.
     */
    private static final String CONNECTING_TEXT = "connecting";
    private static final String OFFLINE_TEXT = "offline";
    private static final String MOBILE_TEXT = "mobile";
    private static final String WAP_TEXT = "wap";
    private static final String WIFI_TEXT = "wifi";
    private static final String WIMAX_TEXT = "wimax";
    private static final String ETHERNET_TEXT = "ethernet";
    private static final String BLUETOOTH_TEXT = "bluetooth";

    /**
     * Compared with the lowercased APN name, so it must stay lowercase.
     */
    private static final String WAP_SUFFIX = "wap";
}
