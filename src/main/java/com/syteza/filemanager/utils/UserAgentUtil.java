/*
 * Builds a user-agent string of pipe-separated key:value pairs that describe the device, the OS,
 * this app's package and version, and the current network strategy. ApkEnviroment supplies the
 * device and app parts, and getUserAgent adds the version code and network type. Any exception
 * during assembly makes getUserAgent return null rather than a partial string.
 */
package com.syteza.filemanager.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.utils.net.NetworkStrategyEnum;
import com.syteza.filemanager.utils.net.Networks;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UserAgentUtil {

    public static String getUserAgent() {
        String userAgent;
        try {
            NetworkStrategyEnum netStrategy = Networks.getNetworkStrategy(ContextUtil.getContext());
            StringBuilder sb = new StringBuilder();
            sb.append(ApkEnviroment.getDevice())
                    .append("|appPkgName:")
                    .append(ApkEnviroment.getPackageName())
                    .append("|appVerName:")
                    .append(ApkEnviroment.getAppVersionName())
                    .append("|appVerCode:")
                    .append(Devices.getVersionCode())
                    .append("|netType:")
                    .append(netStrategy != null ? netStrategy.getNetworkStrategy() : "");
            userAgent = sb.toString();
        } catch (Exception e) {
            userAgent = null;
        }
        return userAgent;
    }
    public static class ApkEnviroment {

        /**
         * Produces text such as device:<model>|mfr:<manufacturer>|dname2:<encoded
         * name>|osVerCode:<SDK int>|osVerName:<incremental>|osType:android, which getUserAgent
         * then extends with the app fields.
         */
        public static String getDevice() {
            StringBuilder s = new StringBuilder();
            s.append("device:");
            s.append(Build.MODEL).append("|");
            s.append("mfr:");
            s.append(Build.MANUFACTURER).append("|");
            s.append("dname2:").append(getEncodedDname()).append("|");
            s.append("osVerCode:");
            s.append(Build.VERSION.SDK_INT).append("|");
            s.append("osVerName:");
            s.append(Build.VERSION.INCREMENTAL).append("|")
                    .append("osType:android");
            return s.toString();
        }

        /**
         * URL-encoding in UTF-8 keeps the display name from adding its own separators: a space
         * becomes + and a pipe becomes %7C. A null or empty name is returned unchanged, and
         * StringBuilder then appends a null as the text null.
         */
        private static String getEncodedDname() {
            String dname = Devices.getDeviceDisplayNme();
            if (dname == null || dname.length() <= 0) {
                return dname;
            } else {
                try {
                    return URLEncoder.encode(dname, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    LogUtil.w(e);
                    return dname;
                }
            }
        }

        /**
         * A missing or empty versionName becomes 0.1.0, but if the lookup throws, the method
         * returns the initial empty string instead.
         */
        public static String getAppVersionName() {
            String version = "";
            try {
                PackageManager packageManager = ContextUtil.getContext().getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(ContextUtil.getContext().getPackageName(), 0);
                version = packageInfo.versionName;
                if (version == null || version.length() <= 0) {
                    version = "0.1.0";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return version;
        }

        public static String getPackageName() {
            return ContextUtil.getContext().getPackageName();
        }
    }
}
