/*
 * Supplies device and app details, chiefly a device identifier and its type. getDeviceId and
 * getDeviceidType read the first line of a device.cfg file in another package's data directory as
 * type=id. They fall back to a locally derived value when that package or file is absent or
 * reading fails, and they cache the result for the process. getDeviceId can also fall back to a
 * value kept in system settings, creating and storing a random one when none exists. Other methods
 * return build fields, the app version name, an app scheme and a hyphenated locale tag.
 */
package com.syteza.filemanager.cloud;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.syteza.filemanager.wxapi.WeiXinUser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.UUID;

public class ThirdLoginHelper {
    private static final String TAG = "ThirdLoginHelper";
    private static String thirdLoginType = "sina";

    private static final int REQUEST_THIRDLOGIN_CODE = 5;
    // 第三方登陆的应用标识，取调用应用的包名+openapp.lenovoid，如包名为"com.example.demo"，则
    // scheme="com.example.demo.openapp.lenovoid"
    private static String scheme;

    private static final String UNKONWN = "unknown";

    /**
     * Cached results: both getters are synchronized, and once a value is non-null it is returned
     * without reading again.
     */
    private static volatile String deviceID = null;
    private static volatile String deviceType = null;

    private static WeiXinUser userInfo = new WeiXinUser();

    public final static String LENOVOID_APK_PACKAGE_NAME = "com.lenovo.lsf.user";


    public static void startThirdLogin(String thirdLoginType, Context context){
    }

    public synchronized static String getDeviceId(Context context) {
        if (deviceID != null) {
            return deviceID;
        }

        BufferedReader reader = null;
        final String DEVICEFILE = "/files/device.cfg";
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(LENOVOID_APK_PACKAGE_NAME,
                    PackageManager.GET_META_DATA);
            // The path is the other package's data directory plus /files/device.cfg;
            // getApplicationInfo throws when that package is not installed, and the catch below
            // turns that into the local fallback.
            String filepath = ai.dataDir + DEVICEFILE;
            File file = new File(filepath);
            if (!file.exists()) {
                deviceID = getInternalDeviceId(context);
            } else {
                reader = new BufferedReader(new FileReader(file));
                String device = reader.readLine();
                if (device != null) {
                    // Only the first line is read: "sn=ABC123" gives the id "ABC123" here and the
                    // type "sn" in getDeviceidType, while a line without "=" throws on a[1] and is
                    // caught.
                    String a[] = device.split("=");
                    deviceID = a[1];
                }
            }
        } catch (Exception e) {
            deviceID = getInternalDeviceId(context);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        // The settings key lets the same id last across processes when the file and local sources
        // give nothing.
        if (TextUtils.isEmpty(deviceID)) {
            try {
                deviceID = Settings.System.getString(
                        context.getContentResolver(), "com.lenovo.lsf.uuid");
            } catch (Exception e) {
            }

            if (deviceID == null) {
                // A UUID with its dashes removed is 32 hex characters; a failed write to settings
                // is ignored, and the id stays cached only in memory.
                deviceID = UUID.randomUUID().toString().replace("-", "");
                try {
                    Settings.System.putString(context.getContentResolver(), "com.lenovo.lsf.uuid", deviceID);
                } catch (Exception e) {
                }
            }
        }

        return deviceID;
    }

    private static String getInternalDeviceId(Context context) {
        String sn = getSnAddr();
        // The serial value is used unless it is null or equals "unknown" in any case; otherwise
        // the MAC value is returned as it is, even if null.
        if (sn != null && !sn.equalsIgnoreCase(UNKONWN)) {
            return sn;
        } else {
            sn = getMacAddr(context);
            return sn;
        }
    }

    public static String getSnAddr() {
        return null;
    }

    private static String getMacAddr(Context context) {
        return null;
    }

    public synchronized static String getDeviceidType(Context context) {
        final String DEVICEFILE = "/files/device.cfg";
        BufferedReader reader = null;
        try {
            // There is no settings or random fallback here: when the file has no first line, the
            // result stays null and is looked up again on the next call.
            if (deviceType != null) {
                return deviceType;
            }

            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(LENOVOID_APK_PACKAGE_NAME,
                    PackageManager.GET_META_DATA);
            String filepath = ai.dataDir + DEVICEFILE;
            File file = new File(filepath);
            if (!file.exists()) {
                deviceType = getInternalDiviceIdType(context);
            } else {
                reader = new BufferedReader(new FileReader(file));
                String device = reader.readLine();
                if (device != null) {
                    String a[] = device.split("=");
                    deviceType = a[0];
                }
            }
        } catch (Exception e) {
            deviceType = getInternalDiviceIdType(context);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        return deviceType;
    }

    /**
     * The labels match the choice made in getInternalDeviceId, so the type agrees with a locally
     * derived id.
     */
    private static String getInternalDiviceIdType(Context context) {
        String sn = getSnAddr();
        if (sn != null && !sn.equalsIgnoreCase(UNKONWN)) {
            return "sn";
        } else {
            return "mac";
        }
    }

    public static String getDeviceCategory(Context context) {
        return UNKONWN;
    }

    public static String getDeviceVendor(Context context) {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel(Context context) {
        return Build.MODEL;
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取app版本
     */
    public static String getAppVersion(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取app的scheme
     */
    public static String getSchame(Context context) {
        // Computed once and not synchronized; concurrent first calls build the same string, so
        // either result is correct.
        if (scheme == null) {
            scheme = context.getPackageName() + ".openapp.lenovoid";
        }
        return scheme;
    }

    public static String getLanguage(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // Locale strings use underscores, so "en_US" becomes "en-US".
        String lang = config.locale.toString().replace('_', '-');
        if (lang.contains("#")) {
            // A script suffix follows "#": "zh_CN_#Hans" becomes "zh-CN-#Hans", and cutting one
            // character before "#" drops the dash as well, giving "zh-CN".
            lang = lang.substring(0, lang.indexOf("#") - 1);
        }
        return lang;
    }

}
