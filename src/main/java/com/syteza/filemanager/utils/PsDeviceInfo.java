/*
 * Static helpers that report device, OS, CPU ABI, identifier and mobile-carrier details, mostly as
 * strings. Identifier lookups try several sources in turn and accept the first that passes
 * checkIdValidity. Carrier detection parses the system APN file once into netTypeMap, then maps
 * the active network's extra info through that map and fixed code tables to one of three carrier
 * constants. Build strings are URL-encoded for use in query strings. Some mutable static state
 * (channelId, mPushSID, androidId) is filled by setters or by initVirtualDeviceId and read by the
 * matching getters.
 */
package com.syteza.filemanager.utils;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.syteza.filemanager.utils.miit.AnonyDeviceInfoHelper;
import com.syteza.filemanager.utils.sdac.DeviceDataImpl;

import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public final class PsDeviceInfo {
	private static final String TAG = "PsDeviceInfo";

	/**
	 * Filled lazily by the first getActiveNetType call; it maps lowercased carrier names to
	 * mcc+mnc strings, and volatile makes the assigned reference visible to other threads.
	 */
	static volatile Map<String, String> netTypeMap = null;
	public static final String CHN_MOBILE = "mobile";
	public static final String CHN_TELCOM = "telcom";
	public static final String CHN_UNICOM = "unicom";

	/**
	 * Calls the hidden android.os.SystemProperties.get(String) through reflection; with no system
	 * class loader, or if any of the four caught reflection errors occurs, the result is "".
	 */
	public static String getSystemProperties(String key) {

		String result = "";
		ClassLoader cl = ClassLoader.getSystemClassLoader();
		if (null == cl) {
			return result;
		}
		try {
			Class SystemProperties = cl
					.loadClass("android.os.SystemProperties");
			@SuppressWarnings("rawtypes")
			Class[] paramTypes = { String.class };
			Method get = SystemProperties.getMethod("get", paramTypes);
			get.setAccessible(true);
			Object[] params = { new String(key) };
			result = (String) get.invoke(SystemProperties, params);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 获取ABI类型的简称
	 */
	public static String getShortCpuType() {
		String type = Build.CPU_ABI;
		if (type == null) {
			return "arm";
		} else {
			// Returns the part before the first space, e.g. "armeabi-v7a extra" gives
			// "armeabi-v7a"; with no space the whole ABI is returned.
			int n = Build.CPU_ABI.trim().indexOf(' ');
			return n > 0 ? Build.CPU_ABI.substring(0, n) : Build.CPU_ABI;
		}
	}

	public static String getCpuType() {

		String type = Build.CPU_ABI;
		if (type == null) {
			return "arm";
		} else {
			// Percent-encodes a fixed set of characters, so "x86 64" becomes "x86%2064".
			return type.replace(" ", "%20").replace(",", "%2C")
					.replace("&", "%26").replace("/", "%2F")
					.replace(":", "%3A").replace("=", "%3D");
		}
	}

	public static boolean is64bitABI() {
		String type = Build.CPU_ABI;
		if (type != null) {
			// Matches any ABI containing "64", such as "arm64-v8a" or "x86_64".
			return type.contains("64");
		} else {
			return false;
		}
	}

	/**
	 * 获取IMEI、MEID信息
	 */
	public static String[] getImeiAndType(Context context) {

		String deviceId = DeviceDataImpl.getDeviceId(context);
		if (checkIdValidity(deviceId)) {
			// Unlike getExtraIdAndType, returns null when the id fails validation.
			return new String[] { deviceId, "imei" };
		}
		return null;
	}

	/**
	 * 获取VIMEI，OAID信息
	 */
	public static String[] getExtraIdAndType(Context context) {

		// Tries sources in a fixed priority order: virtual IMEI, then OAID, then the Android ID.
		// If none is valid it returns {"unknown", "imei"} and never null.
		String imei = AnonyDeviceInfoHelper.getVirtualImeiLocal(context);
		if (checkIdValidity(imei)) {
			return new String[] { imei, "vimei" };
		}
		String deviceId = AnonyDeviceInfoHelper.getOAID(context);
		if (checkIdValidity(deviceId)) {
			return new String[] { deviceId, "oaid" };
		}
		deviceId = getAndroidId(context);
		if (checkIdValidity(deviceId)) {
			return new String[] { deviceId, "androidId" };
		}
		return new String[] { "unknown", "imei" };
	}

	public static boolean checkIdValidity(String id) {
		if (id == null) {
			return false;
		}
		String s = id.trim();
		// After trimming, rejects blanks and, ignoring case, the placeholders "null", "00000000"
		// and "unknown".
		return s.length() > 0 && !"null".equalsIgnoreCase(s)
				&& !"00000000".equalsIgnoreCase(s)
				&& !"unknown".equalsIgnoreCase(s);
	}

	public static boolean checkDualSimCard(Context context) {
		String sim = DeviceDataImpl.getDeviceId(context, 0);
		String sim1 = DeviceDataImpl.getDeviceId(context, 1);
		// Counts as dual-SIM if the two slots report different non-empty ids, or if the settings
		// list from getMobileInfo has more than one entry.
		boolean dualSimId = !TextUtils.isEmpty(sim) && !TextUtils.isEmpty(sim1)
				&& !TextUtils.equals(sim, sim1);

		String[] mobInfos = PsDeviceInfo.getMobileInfo(context);
		boolean dualMobInfo = mobInfos != null && mobInfos.length > 1;
		return dualSimId || dualMobInfo;
	}

	public static boolean isChinaMobileActive(Context context) {
		return TextUtils.equals(PsDeviceInfo.CHN_MOBILE,
				PsDeviceInfo.getActiveNetType(context));
	}

	/**
	 * 返回当前激活数据网络类型 换成具体的运营商类型
	 */
	public static String getActiveNetType(Context context) {
		// The map is loaded before the permission check. Callers must handle three outcomes: ""
		// without permission or without extra info, null with no active network, and otherwise a
		// carrier constant or the raw value.
		if (netTypeMap == null) {
			netTypeMap = loadNetTypeDefine();
		}
		if (!hasPermissionNetworkState(context)) {
			return "";
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			return null;
		}
		String info = ni.getExtraInfo();
		if (TextUtils.isEmpty(info)) {
			return "";
		}

		// The map keys are lowercased, so extra info in mixed case misses here and falls back to
		// mapNetType's prefix checks.
		String subId = netTypeMap.get(info);
		if (TextUtils.isEmpty(subId)) {
			return mapNetType(info);
		}
		return mapNetOperator(subId);
	}

	private static String mapNetType(String type) {
		if (TextUtils.isEmpty(type))
			return type;

		// The prefix checks are case-sensitive, and anything unmatched is returned unchanged.
		if (type.startsWith("cm"))
			return CHN_MOBILE;

		if (type.startsWith("ct"))
			return CHN_TELCOM;

		if (type.startsWith("3g"))
			return CHN_UNICOM;

		return type;
	}

	private static String mapNetOperator(String op) {
		if (TextUtils.isEmpty(op))
			return op;

		// Fixed operator codes are grouped into the three carrier constants; any other code is
		// returned unchanged.
		if (TextUtils.equals(op, "46000") || TextUtils.equals(op, "46002")
				|| TextUtils.equals(op, "46007")) {
			return CHN_MOBILE;
		} else if (TextUtils.equals(op, "46001")
				|| TextUtils.equals(op, "46099")) {
			return CHN_UNICOM;
		} else if (TextUtils.equals(op, "46003")
				|| TextUtils.equals(op, "46012")
				|| TextUtils.equals(op, "46013")) {
			return CHN_TELCOM;
		}
		return op;
	}

	/**
	 * For each apn element with mcc "460", an mnc, a carrier and a type containing "default",
	 * stores lowercased carrier to mcc+mnc, keeping the first entry per carrier. For example,
	 * carrier "ABC", mnc "01" and type "default,supl" give "abc" to "46001". Any exception
	 * silently returns whatever was collected so far.
	 */
	public static Map<String, String> loadNetTypeDefine() {
		Map<String, String> mncMap = new HashMap<>();
		FileReader reader = null;
		try {
			reader = new FileReader("/etc/apns-conf.xml");
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(reader);
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG
						&& xpp.getName().equals("apn")) {
					Map<String, String> attr = new HashMap<>();
					for (int i = 0; i < xpp.getAttributeCount(); ++i) {
						attr.put(xpp.getAttributeName(i),
								xpp.getAttributeValue(i));
					}

					if (attr.containsKey("mcc") && attr.containsKey("mnc")) {
						String mcc = attr.get("mcc");
						if (TextUtils.equals("460", mcc)
								&& attr.containsKey("carrier")) {
							String apn = attr.get("carrier").toLowerCase();
							if (!mncMap.containsKey(apn)) {
								String type = attr.get("type");
								if (!TextUtils.isEmpty(type)
										&& type.contains("default")) {
									String mnc = attr.get("mnc");
									mncMap.put(apn, mcc + mnc);
								}
							}
						}
					}
				}

				eventType = xpp.next();
			}
		} catch (Exception e) {
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
		return mncMap;
	}

	public static String getAndroidId(Context context) {
		String androidId = "";
		try {
			androidId = Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			AppLogger.e(TAG, "", e);
		}
		return androidId;
	}

	public static String getSimOperator(Context context) {
		return "";
	}

	public static int getSimState(Context context) {
		return TelephonyManager.SIM_STATE_UNKNOWN;
	}

	public static boolean getSimStateReady(Context context) {
		return getSimState(context) == TelephonyManager.SIM_STATE_READY;
	}

	public static boolean isGranted(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static String getNetworkOperator(Context context) {
		return "";
	}

	public static String[] getMobileInfo(Context context) {
		// The list is read from system settings under this package-specific key and split on
		// commas; a missing or empty value gives an empty array, not null.
		String MOBILE_INFO_KEY = context.getPackageName()
				+ ".mobile_extra_info";
		ContentResolver cr = context.getContentResolver();
		String mobileInfos = Settings.System.getString(cr, MOBILE_INFO_KEY);

		if (!TextUtils.isEmpty(mobileInfos)) {
			return mobileInfos.split(",");
		} else {
			return new String[] {};
		}
	}

	/**
	 * Same parse as loadNetTypeDefine but without the type filter, and failures are logged rather
	 * than ignored.
	 */
	public static Map<String, String> loadApnConfiguration() {
		Map<String, String> apnMap = new HashMap<>();
		FileReader reader = null;
		try {
			reader = new FileReader("/etc/apns-conf.xml");
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(reader);
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG
						&& xpp.getName().equals("apn")) {
					Map<String, String> attr = new HashMap<>();
					for (int i = 0; i < xpp.getAttributeCount(); ++i) {
						attr.put(xpp.getAttributeName(i),
								xpp.getAttributeValue(i));
					}

					if (attr.containsKey("mcc") && attr.containsKey("mnc")
							&& attr.containsKey("carrier")) {
						String mcc = attr.get("mcc");
						if (TextUtils.equals("460", mcc)) {
							String apn = attr.get("carrier").toLowerCase();
							if (!apnMap.containsKey(apn)) {
								String mnc = attr.get("mnc");
								apnMap.put(apn, mcc + mnc);
							}
						}
					}
				}

				eventType = xpp.next();
			}
		} catch (Exception e) {
			AppLogger.e("", "", e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
		return apnMap;
	}

	public static String urlEncode(String text) {
		// Replaces '+' before the other characters; '%' is left as is. For example, "a b?c"
		// becomes "a%20b%3Fc".
		return text.replace("+", "%2B").replace(" ", "%20")
				.replace(",", "%2C").replace("&", "%26").replace("/", "%2F")
				.replace(":", "%3A").replace("=", "%3D").replace("?", "%3F");
	}

	public static String getDeviceBrand() {
		try {
			// URLEncoder writes spaces as '+' (e.g. "Model X" gives "Model+X"); the urlEncode
			// fallback, which writes %20, runs only on UnsupportedEncodingException.
			return URLEncoder.encode(Build.BRAND, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			if (Build.BRAND == null) {
				return "unknown";
			}
			return urlEncode(Build.BRAND);
		}
	}

	public static String getDeviceVendor() {
		try {
			return URLEncoder.encode(Build.MANUFACTURER, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			if (Build.MANUFACTURER == null) {
				return "unknown";
			}
			return urlEncode(Build.MANUFACTURER);
		}
	}

	public static String getDeviceModel() {
		try {
			return URLEncoder.encode(Build.MODEL, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			if (Build.MODEL == null) {
				return "unknown";
			}
			return urlEncode(Build.MODEL);
		}
	}

	public static String getOsName() {
		return "Android";
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getOsSdkVersion() {
		return Build.VERSION.SDK;
	}

	public static int getOsSdkLevel() {
		return Build.VERSION.SDK_INT;
	}

	public static String getOsApiLevel() {
		return Build.VERSION.RELEASE;
	}

	public static String getFirmwareVersion() {
		// Joins model, build fingerprint and radio version with underscores.
		String firmware = Build.MODEL + "_";
		firmware += Build.FINGERPRINT + "_";
		firmware += Build.RADIO;
		return firmware;
	}

	public static String getLeosApiLevel() {
		return Build.DISPLAY;
	}

	public static String getLanguage(Context context) {
		try {
			// Turns the locale's form into a hyphenated tag, e.g. "zh_CN_#Hans" gives
			// "zh-CN-Hans"; any exception falls back to "zh-CN".
			return context.getResources().getConfiguration().locale.toString()
					.replace('_', '-').replace("#", "");
		} catch (Exception e) {
		}
		return "zh-CN";
	}

	public static String getDeviceCategory(Context context) {
		return "unknown";
	}

	public static String getDeviceFamily(Context context) {
		return "unknown";
	}

	/**
	 * Default channel, replaced by setChannelId only for non-null values.
	 */
	private static String channelId = "88888";

	public static void setChannelId(Object channel) {
		if (channel != null)
			channelId = String.valueOf(channel);
	}

	public static String getChannelId() {
		return channelId;
	}

	private static String mPushSID = null;

	public static void setPushSID(Object pushId) {
		if (pushId != null)
			mPushSID = String.valueOf(pushId);
	}

	public static String getPushSID(Context context) {
		// Once a non-empty id is cached, it is returned without rereading the manifest.
		if (!TextUtils.isEmpty(mPushSID)) {
			return mPushSID;
		}
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// If the meta-data lacks the key, setPushSID ignores the null and the method returns
			// null. A missing metaData bundle throws, and the catch stores "0".
			setPushSID(appInfo.metaData.get("lenovo:pushsid"));
		} catch (Exception e) {
			AppLogger.e(TAG, "getPushSID", e);
			mPushSID = "0";
		}

		return mPushSID;
	}

	/**
	 * Empty until initVirtualDeviceId runs; the no-argument getAndroidId returns this cached
	 * value.
	 */
	private static String androidId = "";

	public static void initVirtualDeviceId(Context context) {
		try {
			androidId = getAndroidId(context);
		} catch (Exception e) {
			androidId = "";
		}
	}

	public static String getAndroidId() {
		return androidId;
	}

	public static boolean hasPermissionNetworkState(Context context) {
		return isGranted(context, Manifest.permission.ACCESS_NETWORK_STATE);
	}

	public static boolean hasPermissionWifiState(Context context) {
		return isGranted(context, Manifest.permission.ACCESS_WIFI_STATE);
	}

	public static int getVersionCode(Context context, String pkgName) {
		int version = 0;
		try {
			// Returns 0 when the package is not installed or the lookup fails.
			version = context
					.getPackageManager()
					.getPackageInfo(pkgName, 0).versionCode;
		} catch (Exception e) {
		}
		return version;

	}

	/**
	 * 获取 MCC
	 */
	public static int getMCC(Context context) {
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = manager.getNetworkOperator();
		int mcc = 0;
		if (!TextUtils.isEmpty(operator)) {
			try {
				// Takes the first three digits of the network operator string, so "12345" gives
				// 123; a shorter or non-numeric string logs the error and leaves 0.
				mcc = Integer.parseInt(operator.substring(0, 3));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mcc;
	}

	/**
	 * 获取 MNC
	 */
	public static int getMNC(Context context) {
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = manager.getNetworkOperator();
		int mnc = 0;
		if (!TextUtils.isEmpty(operator)) {
			try {
				// Takes everything after the first three characters, so "12345" gives 45; shorter
				// or non-numeric input leaves 0.
				mnc = Integer.parseInt(operator.substring(3));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mnc;
	}
}
