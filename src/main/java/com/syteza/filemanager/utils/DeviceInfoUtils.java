/*
 * Collects device and app facts into static fields and answers device queries for the rest of the
 * app. init fills the cached identity, version, channel and screen fields once per process, and
 * the simple getters return those caches. getVersionCode and getVersionName reload through
 * loadAppInfo when their cache is still empty. Other helpers read live data on each call: system
 * properties through SystemPropertiesProxy, a string resource of the Settings app, getprop output,
 * the screen configuration and file-system statistics. Device names are resolved through fallback
 * chains that end at Build.MODEL.
 */
package com.syteza.filemanager.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.R;

import com.syteza.filemanager.utils.sdac.DeviceDataImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * All members are static, so the fields are process-wide state shared by every caller; only
 * customImei and customOaid are volatile.
 */
public class DeviceInfoUtils {
    /**
     * Default sizes used until init overwrites them with the real display pixel size.
     */
    public static int screenWidth = 480;
    public static int screenHeight = 800;
    /**
     * Density bucket name derived from densityDpi in init; it stays "mdpi" if init fails.
     */
    private static String densityBucket = "mdpi";
    /**
     * Set at the start of init, before any lookup, so later init calls return at once even if
     * those lookups failed.
     */
    private static boolean initialized;
    private static String imei;
    private static String encodedModel;
    private static int sdkVersion;
    private static String resolution;
    private static Context appContext;
    private static String packageName;
    private static String channel;
    private static int versionCode;
    private static String versionName;
    /**
     * Written by the setters and read by the getters at the end of the class; volatile so a value
     * set on one thread is seen by others.
     */
    private static volatile String customImei;
    private static volatile String customOaid;
    /**
     * True only for a debuggable package whose channel is "dev_team"; set by both init and
     * loadAppInfo.
     */
    public static boolean devTeamBuild;

    public static boolean isAppInstalled(Context context, String packageName) {
        // A required version of "0" accepts any installed version, so this reduces to whether
        // getPackageInfo finds the package.
        return isAppVersionAtLeast(context, packageName, "0");
    }

    public static boolean isAppVersionAtLeast(Context context, String packageName, String version) {
        // A version string that is not a number leaves 0, so "abc" turns the check into a plain
        // install check.
        int realVersionCode = 0;
        try {
            realVersionCode = Integer.parseInt(version);
        } catch (NumberFormatException ignored) {
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            // The installed version must be equal or higher: a required 120 with 118 installed
            // gives false.
            if (packageInfo != null && realVersionCode <= packageInfo.versionCode) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.debug("Devices", "APP not installed");
        }

        return false;
    }

    public static boolean isValidEmail(String email) {
        boolean isValid = false;

        try {
            Pattern regex = Pattern.compile("^[a-z0-9A-Z]([-|_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
            // A null email makes matcher throw, and the catch turns that into false.
            isValid = regex.matcher(email).matches();
        } catch (Exception ignored) {
        }

        return isValid;
    }

    public static Boolean isZuiVersionAtLeastOne(Context context) {
        // Reads a version string from the Settings app's resources; it is null when that package
        // or the resource is missing.
        String systemType = getSettingsString(context, "config_myui_version");
        LogUtil.d("Devices", "systemType is:" + systemType);
        if (systemType != null) {
            try {
                // Parsed as a float, so "1.5" passes and "0.9" fails; text that is not a number
                // lands in the catch and yields false.
                if (Float.valueOf(systemType) >= 1.0F) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public static boolean isPadDevice(Context context) {
        if (context == null) {
            return false;
        }
        try {
            if (context.getResources() == null || context.getResources().getConfiguration() == null) {
                return false;
            }
            // Only the large and xlarge size classes sit at or above SCREENLAYOUT_SIZE_LARGE, and
            // those mark the device as a pad.
            boolean ispad = ((context.getResources().getConfiguration().screenLayout
                    & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
            LogUtil.d("Devices", "isPadDevice ispad: " + ispad + ",screenLayout="
                    + (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK));
            return ispad;
        } catch (Throwable e) {
            LogUtil.d("Devices", "get configuration error:" + e.getMessage());
        }
        return false;
    }

    public static boolean isValidPhoneNumber(String phone) {
        boolean isValid = false;
        try {
            // Eleven digits starting with 1 and a second digit of 3, 4, 5, 7, 8 or 9, e.g.
            // "13812345678"; null input throws inside matcher and yields false.
            Pattern regex = Pattern.compile("^1[345789]\\d{9}$");
            isValid = regex.matcher(phone).matches();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isValid;
    }

    public static boolean isRowRegion() {
        // The first region property wins when it is non-empty; only otherwise is the second one
        // read, and either must equal "ROW" ignoring case.
        String cis = SystemPropertiesProxy.getPropertyReflective("ro.config.lgsi.region");
        if (!TextUtils.isEmpty(cis)) {
            return cis.equalsIgnoreCase("ROW") ? true : false;
        } else {
            String cis2 = SystemPropertiesProxy.getPropertyReflective("ro.config.zui.region");
            return cis2.equalsIgnoreCase("ROW") ? true : false;
        }
    }

    public static boolean isLenovoBrand() {
        // Compares the brand system property with a fixed brand name, ignoring case.
        String brand = SystemPropertiesProxy.getPropertyReflective("ro.product.brand");
        return brand.equalsIgnoreCase("Lenovo") ? true : false;
    }

    public static boolean isPadByResource(Context context) {
        Resources resources = context.getResources();
        // Reads a boolean resource, so the answer depends on which resource qualifiers the
        // platform picks for the current configuration.
        return resources.getBoolean(R.bool.is_pad);
    }

    public static synchronized void setCustomImei(String customImei) {
        DeviceInfoUtils.customImei = customImei;
    }

    public static void setCustomOaid(String customOaid) {
        DeviceInfoUtils.customOaid = customOaid;
    }

    public static void init(Context context) {
        // The guard and the flag set just below make every later call a no-op; the context must be
        // non-null.
        if (!initialized) {
            initialized = true;
            // Keeps the application context rather than the caller's, so an Activity passed in is
            // not held by this static field.
            appContext = context.getApplicationContext();
            PackageManager packageManager = context.getPackageManager();

            try {
                packageName = context.getPackageName();
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                versionName = packageInfo.versionName;
                versionCode = packageInfo.versionCode;
                // Flag 128 is GET_META_DATA, which is needed for metaData to be filled.
                ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 128);
                if (appInfo.metaData != null) {
                    // A channel meta-data entry of any type is used through toString; otherwise
                    // the SUS_VERTYPE string entry is used, and channel stays null when neither
                    // exists or metaData is absent.
                    Object obj = appInfo.metaData.get("lenovo:channel");
                    if (obj != null) {
                        channel = obj.toString();
                    } else {
                        channel = appInfo.metaData.getString("SUS_VERTYPE");
                    }
                }

                // Bit 2 of flags is FLAG_DEBUGGABLE.
                devTeamBuild = (appInfo.flags & 2) != 0 && "dev_team".equals(channel);
            } catch (Exception e) {
            }

            // Failures in the block above are swallowed, leaving versionName and versionCode unset
            // so the getters retry later through loadAppInfo; this second block runs either way.
            try {
                imei = DeviceDataImpl.getDeviceId(context);
                encodedModel = getEncodedModel();
                sdkVersion = Build.VERSION.SDK_INT;
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                screenWidth = dm.widthPixels;
                screenHeight = dm.heightPixels;
                // The resolution text is width*height in pixels, e.g. "1080*2340".
                resolution = String.format("%d*%d", new Object[]{screenWidth, dm.heightPixels});
                // densityDpi below 160 is ldpi, 160–239 is mdpi, 240–319 is hdpi, and 320 or more
                // is xhdpi, so 480 maps to xhdpi.
                if (dm.densityDpi < 160) {
                    densityBucket = "ldpi";
                } else if (dm.densityDpi < 240) {
                    densityBucket = "mdpi";
                } else if (dm.densityDpi < 320) {
                    densityBucket = "hdpi";
                } else {
                    densityBucket = "xhdpi";
                }
            } catch (Exception e) {
                AppLogger.error("Devices", " Exception : " + e);
                // A failure part-way may leave some fields already set; only the bucket is reset
                // to its default.
                densityBucket = "mdpi";
            }

        }
    }

    private static String getEncodedModel() {
        try {
            // URLEncoder writes spaces as "+", so "Pixel 7" becomes "Pixel+7".
            return URLEncoder.encode(Build.MODEL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Only reached if UTF-8 is reported unsupported; escapeUrlChars writes spaces as "%20"
            // instead.
            return Build.MODEL == null ? "unknown" : escapeUrlChars(Build.MODEL);
        }
    }

    private static String escapeUrlChars(String s) {
        // Plus is escaped first, and '%' itself is never escaped, so existing escapes such as
        // "%20" pass through unchanged.
        s = s.replace("+", "%2B");
        s = s.replace(" ", "%20");
        s = s.replace(",", "%2C");
        s = s.replace("&", "%26");
        s = s.replace("/", "%2F");
        s = s.replace(":", "%3A");
        s = s.replace("=", "%3D");
        s = s.replace("?", "%3F");
        return s;
    }

    public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // Fills the MemoryInfo in place; values such as availMem and lowMemory describe the whole
        // device at call time.
        activityManager.getMemoryInfo(mi);
        return mi;
    }

    // Hides the middle of a phone number or the local part of an e-mail address
    public static String maskAccount(String account) {
        // Phone example: "13812345678" becomes "138****5678".
        if (isValidPhoneNumber(account)) {
            return account.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        }
        return isValidEmail(account)
                ? account.replaceAll("(\\w?)(\\w+)(\\w)(@\\w+\\.[a-z]+(\\.[a-z]+)?)", "$1****$3$4")
                : account;
    }

    public static String getImei() {
        // Null until init has run.
        return imei;
    }

    public static String getEncodedModelName() {
        return encodedModel;
    }

    public static String getDeviceType() {
        // Pad means a large or xlarge screen layout, as isPadDevice decides.
        return isPadDevice(ContextUtil.getContext()) ? "pad" : "phone";
    }

    public static String getUserDeviceName() {
        // Tries the global device_name setting, then the ro.product.display value read through
        // getprop, then the market model name, which itself ends at Build.MODEL.
        String device_name = Settings.Global.getString(ContextUtil.getContext().getContentResolver(), "device_name");
        if (TextUtils.isEmpty(device_name)) {
            device_name = getDisplayProperty();
        }

        if (TextUtils.isEmpty(device_name)) {
            device_name = getMarketModelName();
        }

        return device_name;
    }

    public static String getDeviceName() {
        // Devices of the brand use the series name; others use the user-visible name only when the
        // Settings version check passes, and Build.MODEL otherwise.
        if (isLenovoBrand()) {
            return getSeriesName();
        } else {
            return isZuiVersionAtLeastOne(ContextUtil.getContext()) ? getUserDeviceName() : Build.MODEL;
        }
    }

    public static String getSeriesName() {
        String seriesName;
        // The ROW region reads the series property, which may be empty; other regions use the
        // market model name.
        if (isRowRegion()) {
            seriesName = SystemPropertiesProxy.getPropertyReflective("ro.odm.lenovo.series");
        } else {
            seriesName = getMarketModelName();
        }

        return seriesName;
    }

    private static Long getAvailableBytes(File root) {
        if (root != null) {
            StatFs stat = new StatFs(root.getPath());
            // Both values are widened to long before multiplying: 2,000,000 blocks of 4096 bytes
            // is 8,192,000,000, which would overflow an int.
            long blockSize = (long)stat.getBlockSize();
            long availableBlocks = (long)stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            // A null root reports zero bytes.
            return 0L;
        }
    }

    public static Long getAvailableStorageBytes() {
        // Measures free space on the internal data partition, not on external storage.
        return getAvailableBytes(Environment.getDataDirectory());
    }

    public static int getVersionCode() {
        // Zero means not loaded yet, so a package whose real versionCode is 0 reloads on every
        // call.
        if (versionCode == 0) {
            loadAppInfo(ContextUtil.getContext());
        }

        return versionCode;
    }

    public static String getVersionName() {
        if (TextUtils.isEmpty(versionName)) {
            loadAppInfo(ContextUtil.getContext());
        }

        return versionName;
    }

    /**
     * Repeats the package lookup from init without touching the initialized flag, so it can run
     * any number of times; a failing step keeps whatever the earlier steps had already set.
     */
    private static void loadAppInfo(Context context) {
        PackageManager packageManager = context.getPackageManager();

        try {
            packageName = context.getPackageName();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 128);
            if (appInfo.metaData != null) {
                Object obj = appInfo.metaData.get("lenovo:channel");
                if (obj != null) {
                    channel = obj.toString();
                } else {
                    channel = appInfo.metaData.getString("SUS_VERTYPE");
                }
            }

            devTeamBuild = (appInfo.flags & 2) != 0 && "dev_team".equals(channel);
        } catch (Exception e) {
        }

    }

    public static String getChannel() {
        return channel;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static String getDisplayProperty() {
        String ret = null;

        try {
            // Runs getprop as a child process and reads its standard output.
            InputStream inputStream = Runtime.getRuntime().exec("getprop ro.product.display").getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            // Reads at most three lines and keeps the first non-empty one; end of output or an
            // exception leaves null.
            for(int i = 0; i < 3; ++i) {
                String readline = bufferedReader.readLine();
                if (readline == null) {
                    break;
                }

                if (!TextUtils.isEmpty(readline)) {
                    ret = readline;
                    break;
                }
            }

            // Closing the reader also closes the process output stream beneath it.
            bufferedReader.close();
        } catch (Exception e) {
            LogUtil.w(e);
        }

        return ret;
    }

	public static String getBuildIncremental() {
		// Passes "" as the default for an absent build incremental property.
		return SystemPropertiesProxy.getPropertyWithDefault(ContextUtil.getContext(),
				"ro.build.version.incremental", "");
	}

    public static String getMarketModelName() {
        try {
            Locale currentLocale = Locale.getDefault();
            String appModelName;
            // Both display languages are rendered in the current locale, so this holds whenever
            // the current language is Chinese, whatever the country.
            if (Locale.CHINA.getDisplayLanguage().equals(currentLocale.getDisplayLanguage())) {
                // Chinese locales prefer the market property and fall back to the English display
                // property; other locales try the two in reverse order.
                appModelName = SystemPropertiesProxy.getPropertyReflective("ro.zuk.product.market");
                if (appModelName == null || "".equals(appModelName)) {
                    appModelName = SystemPropertiesProxy.getPropertyReflective("ro.product.en.display");
                }
            } else {
                appModelName = SystemPropertiesProxy.getPropertyReflective("ro.product.en.display");
                if (appModelName == null || "".equals(appModelName)) {
                    appModelName = SystemPropertiesProxy.getPropertyReflective("ro.zuk.product.market");
                }
            }

            // Null or empty from both properties, like any exception, falls back to Build.MODEL.
            if (appModelName == null || "".equals(appModelName)) {
                appModelName = Build.MODEL;
            }

            return appModelName;
        } catch (Exception e) {
            e.printStackTrace();
            return Build.MODEL;
        }
    }

    public static String getSettingsString(Context context, String name) {
        // Null resources from a missing Settings package make getStringByName return null.
        Resources r = getSettingsResources(context);
        return getStringByName(r, name);
    }

    public static Resources getSettingsResources(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            return packageManager.getResourcesForApplication("com.android.settings");
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.error("Devices", "can not get settings package resource for user: " + e.toString());
            return null;
        }
    }

    public static String getStringByName(Resources r, String name) {
        if (r != null && !TextUtils.isEmpty(name)) {
            try {
                // getIdentifier returns 0 for an unknown name, and getString(0) then throws
                // Resources.NotFoundException, which is caught and yields null.
                int resId = r.getIdentifier(name, "string", "com.android.settings");
                LogUtil.d("Devices", "resId is:" + resId);
                return r.getString(resId);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    public static String getCustomImei() {
        return customImei;
    }

    public static String getCustomOaid() {
        return customOaid;
    }
}
