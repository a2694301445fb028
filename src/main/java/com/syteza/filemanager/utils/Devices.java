/*
 * Caches app and device facts in static fields and answers questions about packages, storage,
 * display and device naming. checkOrInit must run with a context before getDeviceId, getDpi,
 * getScreen, getSdk, getDeviceModel, getsApplicationContext and the two-argument isAppInstalled
 * return filled values; until then these give defaults or null. The version getters refill
 * version, package name and channel lazily through ContextUtil's context. Download paths prefer an
 * app folder under the data directory and switch to external storage when the file is not there,
 * while device naming chooses among system properties, a string resource of the settings app and
 * the build model.
 */
package com.syteza.filemanager.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.utils.sdac.DeviceDataImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Devices {
	private static final String TAG = "Devices";
	private static Context sApplicationContext;
	/**
	 * Volatile so a value written on one thread is seen by readers on other threads without
	 * locking.
	 */
	private static volatile String userId;
	private static volatile String userName;
	private static String versionName;
	private static int versionCode;
	private static String packageName;
	private static String channel;
	private static int sdk;
	/**
	 * Stays mdpi until checkOrInit classifies the real density, and is reset to mdpi if that step
	 * throws.
	 */
	private static String dpi = "mdpi";
	private static String deviceId;
	private static String deviceModel;
	private static String screen;
	/**
	 * Set before any lookup runs, so an init that fails partway is never retried.
	 */
	private static boolean inited = false;
	/**
	 * Metadata key read first for the channel; when it is absent the SUS_VERTYPE metadata string
	 * is used instead.
	 */
	public static final String KEY_STORE_ID = "lenovo:channel";
	private static final String DIRECTORY_DOWNLOADS = "data/com.syteza.filemanager/apps";
	private static final long KB = 1024;
	private static final long MB = 1024 * KB;
	private static final long GB = 1024 * MB;
	/**
	 * Ten percent headroom on required space: a 100 MB file counts as needing 110 MB.
	 */
	private static final float ENOUGH_RATE = 1.1f;

	/**
	 * Placeholder pixel sizes that checkOrInit overwrites with the real display metrics.
	 */
	public static int screenWidth = 480;
	public static int screenHight = 800;

	public static String getUserId() {
		return userId;
	}

	public synchronized static void setUserId(String userId) {
		Devices.userId = userId;
	}

	public static String getUserName() {
		return userName;
	}

	public static void setUserName(String userName) {
		Devices.userName = userName;
	}

	public static int getSdk() {
		return sdk;
	}

	public static String getDpi() {
		return dpi;
	}

	public static String getDeviceId() {
		return deviceId;
	}

	public static String getDeviceModel() {
		return deviceModel;
	}

	public static String getScreen() {
		return screen;
	}

	public static String getPackageName() {
		return packageName;
	}

	public static String getChannel() {
		return channel;
	}

	/**
	 * An empty name triggers a reread, which also overwrites packageName, channel and debug.
	 */
	public static String getVersionName() {
		if (TextUtils.isEmpty(versionName)) {
			initVersionCodeAndName(ContextUtil.getContext());
		}
		return versionName;
	}

	/**
	 * A code of 0 is treated as not yet read, so a package whose code really is 0 is reread on
	 * every call.
	 */
	public static int getVersionCode() {
		if (versionCode == 0) {
			initVersionCodeAndName(ContextUtil.getContext());
		}
		return versionCode;
	}

	public static Context getsApplicationContext() {
		return sApplicationContext;
	}

	/**
	 * Becomes true only when the app is debuggable and the channel equals dev_team.
	 */
	public static boolean debug = false;

	public static void checkOrInit(Context context) {
		if (inited) {
			return;
		}
		inited = true;
		sApplicationContext = context.getApplicationContext();
		PackageManager pm = context.getPackageManager();
		try {
			packageName = context.getPackageName();
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			versionName = pi.versionName;
			versionCode = pi.versionCode;
			// The flag 128 is PackageManager.GET_META_DATA, needed for metaData to be filled.
			ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 128);
			Bundle bundle = applicationInfo.metaData;
			if (bundle != null) {
				// Read as Object and turned into text with toString, so a value stored as a number
				// also works.
				Object storeId = bundle.get(KEY_STORE_ID);
				if (storeId != null) {
					channel = storeId.toString();
				} else {
					channel = bundle.getString("SUS_VERTYPE");
				}
			}
			debug = ((applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0 && "dev_team".equals(channel));
		} catch (Exception e) {
		}

		// A separate try, so device fields are still filled when the package lookup above failed.
		try {
			deviceId = DeviceDataImpl.getDeviceId(context);
			deviceModel = encodeDeviceModel();
			sdk = android.os.Build.VERSION.SDK_INT;
			Resources resources = context.getResources();
			DisplayMetrics m = resources.getDisplayMetrics();
			screenWidth = m.widthPixels;
			screenHight = m.heightPixels;
			if (m != null) {
				// Formatted as width*height in pixels, for example 1080*2340.
				screen = String.format("%d*%d", m.widthPixels, m.heightPixels);
				// Buckets by densityDpi: below 160 ldpi, below 240 mdpi, below 320 hdpi, and 320
				// or above xhdpi; for example 480 gives xhdpi.
				int d = m.densityDpi;
				if (d < 160) {
					dpi = "ldpi";
				} else if (d < 240) {
					dpi = "mdpi";
				} else if (d < 320) {
					dpi = "hdpi";
				} else {
					dpi = "xhdpi";
				}
			}
		} catch (Exception e) {
			AppLogger.e(TAG, " Exception : " + e);
			dpi = "mdpi";
		}
	}

	/**
	 * Repeats the package part of checkOrInit without setting inited or the application context.
	 */
	private static void initVersionCodeAndName(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			packageName = context.getPackageName();
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			versionName = pi.versionName;
			versionCode = pi.versionCode;
			ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 128);
			Bundle bundle = applicationInfo.metaData;
			if (bundle != null) {
				Object storeId = bundle.get(KEY_STORE_ID);
				if (storeId != null) {
					channel = storeId.toString();
				} else {
					channel = bundle.getString("SUS_VERTYPE");
				}
			}
			debug = ((applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0 && "dev_team".equals(channel));
		} catch (Exception e) {
		}
	}

	public static String getZuiVersion() {
		// Reads the incremental build version property, with an empty string as the default.
		return SystemPropertiesProxy.getPropertyWithDefault(ContextUtil.getContext(), "ro.build.version.incremental", "");
	}

	public static String getOAID() {
		return "";
	}

	/**
	 * Free bytes on the data partition, computed in getFileSize.
	 */
	public static Long getDataAvailable() {
		File root = Environment.getDataDirectory();
		return getFileSize(root);
	}

	/**
	 * Returns 0 when external storage is not mounted.
	 */
	public static Long getExternalAvailable() {
		Long AvailableSize = 0L;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File dir = Environment.getExternalStorageDirectory();
			AvailableSize = getFileSize(dir);
		}
		return AvailableSize;
	}

	/**
	 * Free space is block size times available blocks, both long, so the product does not overflow
	 * for real disks; a null file gives 0.
	 */
	private static Long getFileSize(File file) {
		Long availableSize = 0L;
		if (file != null) {
			StatFs stat = new StatFs(file.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			availableSize = blockSize * availableBlocks;
		}
		return availableSize;
	}

	/**
	 * True when the package is installed with a versionCode at or above the requested one: a
	 * request of 12 passes with 15 installed and fails with 10. A null or non-numeric code parses
	 * to 0, so any installed version passes; a missing package gives false.
	 */
	public static boolean isAppInstalledForNewVersion(Context context, String packageName, String versionCode) {
		int newVersionCode = 0;
		try {
			newVersionCode = Integer.parseInt(versionCode);
		} catch (NumberFormatException e) {
		}
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
			if (packageInfo != null && newVersionCode <= packageInfo.versionCode) {
				return true;
			}
		} catch (NameNotFoundException e) {
			AppLogger.d(TAG, "APP not installed");
		}
		return false;
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		// Passing 0 accepts any installed version.
		return isAppInstalledForNewVersion(context, packageName, "0");
	}

	public static String toKbUnit(long size, int dot) {
		// Example: 1536 bytes with dot 1 gives 1.5KB.
		String sizeKB = String.format("%." + dot + "fKB", (size / (float) KB));
		return sizeKB;
	}

	/**
	 * Below 1 MiB the result is in KB, below 1 GiB in MB, otherwise in GB. Example: 1572864 with
	 * dot 2 gives 1.50MB, and 512 gives 0.50KB.
	 */
	public static String toLargeUnit(long size, int dot) {
		String sizeKB = null;
		if (size < MB) {
			sizeKB = String.format("%." + dot + "fKB", (size / (float) KB));
		} else if (size < GB) {
			sizeKB = String.format("%." + dot + "fMB", (size / (float) MB));
		} else {
			sizeKB = String.format("%." + dot + "fGB", (size / (float) GB));
		}
		return sizeKB;
	}

	public static String toLargeUnit(long size) {
		return toLargeUnit(size, 2);
	}

	/**
	 * Starts from the file in the internal folder, creating that folder if needed. It switches to
	 * external storage only when the internal file does not exist and fileSize is strictly below
	 * external free space; getExternalFile hands back the internal file if no external folder is
	 * available.
	 */
	public static File getTempDownloadFile(String packageName, long fileSize) {
		String filename = packageName + ".apktemp";
		File file = getInternalFile(filename);

		if (!file.exists() && fileSize < getExternalAvailable()) {
			file = getExternalFile(filename, file);
		}

		return file;
	}

	public static File getDownloadFile(String packageName, long fileSize) {
		String filename = packageName + ".apk";
		File file = getInternalFile(filename);

		if (!file.exists() && fileSize < getExternalAvailable()) {
			file = getExternalFile(filename, file);
		}
		return file;
	}

	/**
	 * No space check here; a file that does not exist reports length 0, so the external path is
	 * tried whenever the internal file is absent.
	 */
	public static File getDownloadFile(String packageName) {
		String filename = packageName + ".apk";
		File file = getInternalFile(filename);

		if (!file.exists() && file.length() == 0) {
			file = getExternalFile(filename, file);
		}
		return file;
	}

	private static File getInternalFile(String filename) {
		File dir = getPhoneAppDataDirectory();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, filename);
	}

	public static File getPhoneAppDataDirectory() {
		// The relative folder is resolved under the data directory.
		return new File(Environment.getDataDirectory(), DIRECTORY_DOWNLOADS);
	}

	public static File getExternalAppDataDirectory() {
		// Null when external storage is not mounted; otherwise the public directory named by the
		// same relative path.
		String state = Environment.getExternalStorageState();
		if (TextUtils.equals(Environment.MEDIA_MOUNTED, state)) {
			return Environment.getExternalStoragePublicDirectory(DIRECTORY_DOWNLOADS);
		}
		return null;
	}

	public static File getExternalDir() {
		// First candidate is the first storage path reported by ExternalStorage.
		String path = ExternalStorage.getFirstAvailableStorage();
		if (!TextUtils.isEmpty(path)) {
			File dir = new File(path, DIRECTORY_DOWNLOADS);
			// A directory is returned when it already exists or this call creates it. Otherwise
			// it falls through, and the method can end with null.
			if (dir.exists() || dir.mkdirs()) {
				return dir;
			}
		}
		// Second candidate, reached only when no storage path was reported or its folder could not
		// be created.
		String state = Environment.getExternalStorageState();
		if (TextUtils.equals(Environment.MEDIA_MOUNTED, state)) {
			File dir = Environment.getExternalStoragePublicDirectory(DIRECTORY_DOWNLOADS);
			if (dir.exists() || dir.mkdirs()) {
				return dir;
			}
		}
		return null;
	}

	/**
	 * Falls back to defaultFile unchanged when no external folder can be found or created.
	 */
	public static File getExternalFile(String filename, File defaultFile) {
		File dir = getExternalDir();
		if (dir == null) {
			return defaultFile;
		}
		return new File(dir, filename);
	}

	/**
	 * Returns true when no complete copy exists, that is when the file is missing or its length
	 * differs from size; an empty package name returns false.
	 */
	public static boolean isApkDownload(String packageName, long size) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		File apk = getDownloadFile(packageName);
		return !apk.exists() || apk.length() != size;
	}

	/**
	 * Returns true only when the file is missing; an empty package name returns false.
	 */
	public static boolean isApkDownload(String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		File apk = getDownloadFile(packageName);
		return !apk.exists();
	}

	/**
	 * One location alone must hold 1.1 times the file: a 100 MB file needs more than 110 MB free
	 * on external storage or on the data partition.
	 */
	public static boolean hasEnoughSpaceForSingleFile(long fileSize) {
		long expectSize = (long) (fileSize * ENOUGH_RATE);
		return expectSize < getExternalAvailable() || expectSize < getDataAvailable();
	}

	public static ActivityManager.MemoryInfo getAvailMemory(Context context) {// 获取android当前可用内存大小
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi;

	}

	/**
	 * Here the two locations are added together, so 60 MB plus 60 MB is enough for a 100 MB need,
	 * although the single-file check above would reject it.
	 */
	public static boolean hasEnoughSpace(long requireSpace) {
		return requireSpace * ENOUGH_RATE < getDataAvailable() + getExternalAvailable();
	}

	/**
	 * True when at least one broadcast receiver is registered for the action.
	 */
	public static boolean isReceiverAvailable(Context context, String action) {
		PackageManager packageManager = context.getPackageManager();

		Intent intent = new Intent(action);
		List<ResolveInfo> list = packageManager.queryBroadcastReceivers(intent, PackageManager.GET_ACTIVITIES);

		return list.size() > 0;
	}

	/**
	 * Deletes the package's downloaded apk and logs how much space was freed; any exception is
	 * swallowed.
	 */
	public static void recycleAppFileSpace(String packageName) {
		try {
			File apk = getDownloadFile(packageName);
			if (apk.exists() && apk.isFile()) {
				long length = apk.length();
				String path = apk.getPath().toLowerCase();
				path.startsWith(Environment.getDataDirectory().getPath());
				boolean isInPhone = true;
				if (isInPhone) {
					boolean delete = apk.delete();
					if (delete) {
						AppLogger.d("AUTO", "Recycled size: " + toLargeUnit(length));
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Masks the value of the lpsust parameter, stopping at the next & or =: a=1&lpsust=xyz&b=2
	 * becomes a=1&lpsust=[protected]&b=2. Null comes back as null.
	 */
	public static String replaceUST(String text) {
		return null != text ? text.replaceAll("lpsust=[^&=]+", "lpsust=[protected]") : text;
	}

	/**
	 * Requires an exact versionCode match and relies on checkOrInit having set the application
	 * context.
	 */
	public static boolean isAppInstalled(String pn, int vc) {
		PackageManager packageManager = sApplicationContext.getPackageManager();
		try {

			PackageInfo info = packageManager.getPackageInfo(pn, PackageManager.GET_PERMISSIONS);
			if (info.versionCode == vc) {
				return true;
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * URLEncoder turns spaces into a plus sign, while the fallback writes %20 for them; a null
	 * model gives unknown only on the fallback path.
	 */
	private static String encodeDeviceModel() {
		try {
			return URLEncoder.encode(Build.MODEL, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			String model = Build.MODEL;
			return (model == null) ? "unknown" : urlEncode(model);
		}
	}

	/**
	 * Percent-encodes only the listed reserved characters, with the plus sign replaced first: A
	 * B/C becomes A%20B%2FC.
	 */
	private static String urlEncode(String s) {
		return s.replace("+", "%2B").replace(" ", "%20").replace(",", "%2C").replace("&", "%26").replace("/", "%2F").replace(":", "%3A").replace("=", "%3D").replace("?", "%3F");
	}

	public static boolean layoutPad(Context context) {
		// Returns the is_pad boolean resource as the current resources resolve it.
		boolean isPadLayout = context.getResources().getBoolean(R.bool.is_pad);
		return isPadLayout;
	}

	/**
	 * Tries the brand check first, then the settings-resource check, and otherwise uses the build
	 * model.
	 */
	public static String getDeviceName() {
		if (isZui()) {
			return getZuiDeviceName();
		} else {
			if (isMotoPhone(ContextUtil.getContext())) {
				return getMotoDeviceName();
			} else {
				return Build.MODEL;
			}
		}
	}

	public static boolean isZui() {
		// Compares the brand property with one fixed name, ignoring case.
		if (SystemPropertiesProxy.getPropertyReflective("ro.product.brand").equalsIgnoreCase("Lenovo")) {
			return true;
		}
		return false;
	}

	// 识别机型研发内部代号或者市场版本
	public static String getProductDisplayName() {
		try {
			String productName = "";
			// Chooses the property by whether the default locale's display language matches that
			// of Locale.CHINA; there is no fallback, so the result can be empty.
			Locale locale = Locale.getDefault();
			if (Locale.CHINA.getDisplayLanguage().equals(locale.getDisplayLanguage())) {
				productName = SystemPropertiesProxy.getPropertyReflective("ro.zuk.product.market");
			} else {
				productName = SystemPropertiesProxy.getPropertyReflective("ro.product.en.display");
			}
			return productName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Runs getprop in a separate process and keeps the first non-empty line among at most three;
	 * returns null when none is found or the command fails.
	 */
	public static String getDeviceDisplayNme() {
		Process process = null;
		String dName = null;
		try {
			process = Runtime.getRuntime().exec("getprop ro.product.display");
			InputStream is = process.getInputStream();
			BufferedReader dis = new BufferedReader(new InputStreamReader(is));

			String line = null;
			for (int i = 0; i < 3; i++) {
				line = dis.readLine();
				if (line == null) {
					break;
				}
				if (!TextUtils.isEmpty(line)) {
					dName = line;
					break;
				}
			}
			dis.close();
		} catch (Exception e) {
			LogUtil.w(e);
		}
		return dName;
	}

	/**
	 * Tries the property preferred for the locale, then the other one, then the build model. For
	 * example, a non-Chinese locale with both properties empty returns the model, and any
	 * exception also returns the model.
	 */
	public static String getProductSeriesName() {
		try {
			String productName = null;
			Locale locale = Locale.getDefault();
			if (Locale.CHINA.getDisplayLanguage().equals(locale.getDisplayLanguage())) {
				productName = SystemPropertiesProxy.getPropertyReflective("ro.zuk.product.market");
				if (productName == null || "".equals(productName)) {
					productName = SystemPropertiesProxy.getPropertyReflective("ro.product.en.display");
				}
			} else {
				productName = SystemPropertiesProxy.getPropertyReflective("ro.product.en.display");
				if (productName == null || "".equals(productName)) {
					productName = SystemPropertiesProxy.getPropertyReflective("ro.zuk.product.market");
				}
			}
			if (productName == null || "".equals(productName)) {
				productName = Build.MODEL;
			}
			return productName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Build.MODEL;
	}

	public static String getCryptAccount(String account) {
		if (isPhoneNo(account)) {
			return account.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
		} else if (isEmail(account)) {
			return account.replaceAll("(\\w?)(\\w+)(\\w)(@\\w+\\.[a-z]+(\\.[a-z]+)?)", "$1****$3$4");
		}
		return account;
	}

	/**
	 * The local part needs an alphanumeric start and at least one more alphanumeric, each of which
	 * may follow a single dash, bar, underscore or dot. Domain labels are alphanumeric with at
	 * most one dash segment, and the top level has two or more letters. A null input throws inside
	 * the try and gives false.
	 */
	public static boolean isEmail(String email) {

		boolean flag = false;
		try {
			String check = "^[a-z0-9A-Z]([-|_|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(email);
			flag = matcher.matches();
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * Matches eleven digits that start with 1 and whose second digit is 3, 4, 5, 7, 8 or 9:
	 * 13812345678 matches, while 12345678901 does not. A null input gives false.
	 */
	public static boolean isPhoneNo(String mobileNumber) {
		boolean flag = false;
		try {
			Pattern regex = Pattern.compile("^1[345789]\\d{9}$");
			Matcher matcher = regex.matcher(mobileNumber);
			flag = matcher.matches();
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	/**
	 * True when the settings app defines the string config_myui_version and it parses as a number
	 * of at least 1.0; a missing or non-numeric value gives false.
	 */
	public static Boolean isMotoPhone(Context context) {
		String motoType = getSettingString(context, "config_myui_version");
		LogUtil.d(TAG, "systemType is:" + motoType);
		if (motoType != null) {
			try {
				Float motoVersion = Float.valueOf(motoType);
				if (motoVersion >= 1.0) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public static String getSettingString(Context context, String settingsRe) {
		Resources resources = getSettingsResource(context);
		return getSettingsString(resources, settingsRe);
	}

	private static final String SETTINGS_PACKAGE_NAME = "com.android.settings";

	/**
	 * Null when the settings package cannot be found.
	 */
	public static Resources getSettingsResource(Context context) {
		Resources resources;
		try {
			resources = (context.getPackageManager().getResourcesForApplication(SETTINGS_PACKAGE_NAME));
		} catch (NameNotFoundException e) {
			AppLogger.e(TAG, "can not get settings package resource for user: " + e.toString());
			return null;
		}

		return resources;
	}

	/**
	 * Null for null resources or an empty name. getIdentifier returns 0 for an unknown name, so
	 * getString throws and the catch returns null.
	 */
	public static String getSettingsString(Resources resources, String settingsResName) {
		if (null == resources || TextUtils.isEmpty(settingsResName)) {
			return null;
		}
		int resId = 0;
		try {
			resId = resources.getIdentifier(settingsResName, "string", SETTINGS_PACKAGE_NAME);
			LogUtil.d(TAG, "resId is:" + resId);
			return resources.getString(resId);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Tries the global device_name setting, then getprop, then the product series name, each only
	 * when the previous one is empty.
	 */
	public static String getMotoDeviceName() {
		String deviceName = Settings.Global.getString(ContextUtil.getContext().getContentResolver(), "device_name");
		if (TextUtils.isEmpty(deviceName)) {
			deviceName = getDeviceDisplayNme();
		}
		if (TextUtils.isEmpty(deviceName)) {
			deviceName = getProductSeriesName();
		}
		return deviceName;
	}

	/**
	 * The ROW region reads the series property; any other region uses the product series name.
	 */
	public static String getZuiDeviceName() {
		if (isRowVersion()) {
			return SystemPropertiesProxy.getPropertyReflective("ro.odm.lenovo.series");
		} else {
			return getProductSeriesName();
		}
	}

	/**
	 * Uses the first region property when it is non-empty, and otherwise the second; either must
	 * equal ROW, ignoring case.
	 */
	public static boolean isRowVersion() {
		String region = SystemPropertiesProxy.getPropertyReflective("ro.config.lgsi.region");
		if (!TextUtils.isEmpty(region)) {
			return region.equalsIgnoreCase("ROW");
		} else {
			return SystemPropertiesProxy.getPropertyReflective("ro.config.zui.region").equalsIgnoreCase("ROW");
		}
	}

	/**
	 * Counts large and xlarge screen size classes as a pad. A null context, or any Throwable while
	 * reading the configuration, gives false.
	 */
	public static boolean isPadDevice(Context context) {
		boolean ispad = false;
		if (context == null) {
			return ispad;
		}
		try {
			if (context.getResources() != null) {
				if (context.getResources().getConfiguration() != null) {
					ispad = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
					LogUtil.d(TAG, "isPadDevice ispad: " + ispad + ",screenLayout="
							+ (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK));
				}
			}
		} catch (Throwable exception) {
			LogUtil.d(TAG, "get configuration error:" + exception.getMessage());
		}
		return ispad;
	}

	/**
	 * Reports pad or phone using isPadDevice on ContextUtil's context.
	 */
	public static String getCurrentOpDevice() {
		if (isPadDevice(ContextUtil.getContext())) {
			return "pad";
		}
		return "phone";
	}
}
