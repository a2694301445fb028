/*
 * Builds one pipe-separated "key:value" string that describes the device, OS, app and network
 * strategy, for example
 * "device:<model>|mfr:<maker>|dname2:<enc>|osVerCode:<sdk>|osVerName:<incr>|osType:android|appPkgName:<pkg>|appVerName:<ver>|appVerCode:<code>|netType:<strategy>".
 * getClientInfo appends the app and network fields to the prefix built by AppInfo.getDeviceInfo.
 */
package com.syteza.filemanager.utils;

import android.os.Build;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.utils.net.NetworkStrategyEnum;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.syteza.filemanager.utils.net.Networks;

public class ClientInfo {

    public static String getClientInfo() {
        try {
            // The strategy may be null. In that case the netType value is an empty string, not
            // "null".
            NetworkStrategyEnum strategy = Networks.getNetworkStrategy(ContextUtil.getContext());
            StringBuilder append = new StringBuilder(AppInfo.getDeviceInfo()).append("|");
            append.append("appPkgName:");
            append.append(AppInfo.getPackageName2());
            append.append("|");
            append.append("appVerName:");
            append.append(AppInfo.getVersionName());
            append.append("|");
            append.append("appVerCode:");
            append.append(DeviceInfoUtils.getVersionCode()).append("|");
            append.append("netType:");
            append.append(strategy != null ? (Object) strategy.getNetworkStrategy() : "");
            return append.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static class AppInfo {
        /**
         * Falls back to "0.1.0" when the package reports a null or empty versionName. If the
         * lookup throws, it returns "", because str still holds its initial value.
         */
        public static String getVersionName() {
            String str = "";
            try {
                String packageName = ContextUtil.getContext().getPackageName();
                str = ContextUtil.getContext().getPackageManager().getPackageInfo(packageName, 0).versionName;
                if (str == null || str.length() <= 0) {
                    return "0.1.0";
                }
                return str;
            } catch (Exception e) {
                e.printStackTrace();
                return str;
            }
        }

        /**
         * The fields come in a fixed order. osType is last and has no trailing pipe, so
         * getClientInfo can add its own "|" separator before the app fields.
         */
        public static String getDeviceInfo() {
            StringBuilder append = new StringBuilder("device:").append(Build.MODEL).append("|");
            append.append("mfr").append(":").append(Build.MANUFACTURER).append("|");
            append.append("dname2").append(":").append(getEncodedDeviceName()).append("|");
            append.append("osVerCode").append(":").append(Build.VERSION.SDK_INT).append("|");
            append.append("osVerName").append(":").append(Build.VERSION.INCREMENTAL).append("|");
            append.append("osType").append(":").append("android");
            return append.toString();
        }

        /**
         * URL-encodes DeviceDisplayUtils.getSystemVersion() as UTF-8, so "A B/1" becomes
         * "A+B%2F1". If the value is null or empty, or encoding fails, the raw value is returned,
         * and a null is then appended by getDeviceInfo as the text "null".
         */
        private static String getEncodedDeviceName() {
            String str = null;
            String systemVersion = DeviceDisplayUtils.getSystemVersion();
            if (systemVersion != null && systemVersion.length() > 0) {
                try {
                    str = URLEncoder.encode(systemVersion, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    LogUtil.w(e);
                }
            }
            if (str != null) {
                return str;
            }
            return systemVersion;
        }

        public static String getPackageName2() {
            return ContextUtil.getContext().getPackageName();
        }
    }
}
