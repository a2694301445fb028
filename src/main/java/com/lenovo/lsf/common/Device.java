/*
 * Gathers device, OS and app identifiers as strings through static methods, mostly by reading
 * Build fields or system services directly. The device id and its type come from the same source:
 * the first line of device.cfg in the com.lenovo.lsf data directory or, when that cannot be read,
 * the same IMEI, then serial number, then MAC address order. Each of the two values is cached in
 * its own static field. getIMEI builds a chain of device-info objects, each wrapping the previous
 * one, and asks the outermost for slot 0.
 */
package com.lenovo.lsf.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lenovo.lsf.common.device.DefaultDeviceInfo;
import com.lenovo.lsf.common.device.LeosDeviceInfo;
import com.lenovo.lsf.common.device.MediatekDeviceInfo;
import com.lenovo.lsf.common.device.MultiSIMDeviceInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public class Device {

	/**
	 * Process-wide cache filled by getDeviceId and never cleared, so a later change to device.cfg
	 * is not seen until the process restarts.
	 */
	private static String deviceID = null;
	/**
	 * Cache for getDeviceidType, filled independently of deviceID, so the two values can come from
	 * different reads of device.cfg.
	 */
	private static String deviceType = null;

	public static String getAndroidId(Context context) {
		return android.provider.Settings.Secure.getString(
				context.getContentResolver(), "android_id");
	}

	public static String getAppstoreVersion(Context context) {
		// Stays "unknown" when the appstore package is not installed or the lookup throws.
		String version = "unknown";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					"com.lenovo.leos.appstore", 0);
			version = info.versionName;
		} catch (final Exception ex) {

		}
		return version;
	}

	public static String getBrand(Context context) {
		return Build.BRAND;
	}

	public static String getCategory(Context pContext) {
		String category = "unknown";

		return category;
	}
	
	/**
	 * The result is cached for the process lifetime. The first line of device.cfg in the
	 * com.lenovo.lsf data directory is read as "type=id"; for example "imei=123" gives "123". A
	 * missing file or any exception, including a line without '=', falls back to getFallbackDeviceId. An
	 * empty file returns null and leaves the cache unset, so the next call reads again.
	 */
	public static String getDeviceId(Context context) {
		if (deviceID != null) {
			return deviceID;
		}
		BufferedReader reader = null;
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo("com.lenovo.lsf",
					PackageManager.GET_META_DATA);
			File file = new File(info.dataDir + "/files/device.cfg");
			if (!file.exists()) {
				deviceID = getFallbackDeviceId(context);
				return deviceID;
			}
			reader = new BufferedReader(new FileReader(file));
			String sn = reader.readLine();
			if (sn != null) {
				String[] keyValue = sn.split("=");
				deviceID = keyValue[1];
			}
			return deviceID;
		} catch (Exception e) {
			deviceID = getFallbackDeviceId(context);
			return deviceID;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Tries the IMEI first. The serial number is used only when the lowercased manufacturer
	 * contains "lenovo" and the serial is non-null and not "unknown". Otherwise the Wi-Fi MAC
	 * address is returned, which may be null.
	 */
	private static String getFallbackDeviceId(Context context) {
		String id = getIMEI(context);
		if (id != null)
			return id;
		String factory = Build.MANUFACTURER.toLowerCase();
		if (factory != null && factory.toLowerCase().indexOf("lenovo") >= 0) {
			id = getSerialNumber(context);
			if (id != null && !id.equalsIgnoreCase("unknown")) {
				return id;
			}
		}
		id = getMacAddr(context);
		return id;
	}

	/**
	 * Mirrors getDeviceId but keeps the part before '=', so "imei=123" gives "imei". A missing
	 * file or an exception falls back to getFallbackDeviceidType, and an empty file returns null
	 * without caching. A line without '=' does not throw here: split yields one element, and the
	 * whole line becomes the type.
	 */
	public static String getDeviceidType(Context context) {
		if (deviceType != null) {
			return deviceType;
		}
		BufferedReader reader = null;
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo("com.lenovo.lsf",
					PackageManager.GET_META_DATA);
			File file = new File(info.dataDir + "/files/device.cfg");
			if (!file.exists()) {
				deviceType = getFallbackDeviceidType(context);
				return deviceType;
			}
			reader = new BufferedReader(new FileReader(file));
			String sn = reader.readLine();
			if (sn != null) {
				String[] keyValue = sn.split("=");
				deviceType = keyValue[0];
			}
			return deviceType;
		} catch (Exception e) {
			deviceType = getFallbackDeviceidType(context);
			return deviceType;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Must follow the same order as getFallbackDeviceId so that the returned type names the source of the
	 * fallback id.
	 */
	private static String getFallbackDeviceidType(Context context) {
		String id = getIMEI(context);
		if (id != null)
			return "imei";
		String factory = Build.MANUFACTURER.toLowerCase();
		if (factory != null && factory.toLowerCase().indexOf("lenovo") >= 0) {
			id = getSerialNumber(context);
			if (id != null && !id.equalsIgnoreCase("unknown")) {
				return "sn";
			}
		}
		return "mac";
	}

	public static String getFamily(Context pContext) {
		String family = "unknown";
		return family;
	}

	public static String getFirmwareVersion(Context pContext) {
		// Joins model, build fingerprint and radio version with underscores, so "M", "F" and "R"
		// give "M_F_R".
		String s = Build.MODEL + "_";
		s = s + Build.FINGERPRINT + "_";
		s = s + Build.RADIO;
		return s;
	}

	public static String getIMEI(Context context) {
		DefaultDeviceInfo defaultInfo = new DefaultDeviceInfo(context);
		LeosDeviceInfo leosInfo = new LeosDeviceInfo(context, defaultInfo);
		MediatekDeviceInfo mediatekInfo = new MediatekDeviceInfo(context, leosInfo);
		// Each wrapper receives the previous object in its constructor, and only the outermost
		// MultiSIMDeviceInfo is queried, for slot 0.
		String imei = new MultiSIMDeviceInfo(context, mediatekInfo).getIMEI(0);
		if (imei != null) {
			// The value is upper-cased and trimmed. A null result stays null, which lets
			// getFallbackDeviceId move on to the serial number.
			return imei.toUpperCase().trim();
		} else {
			return null;
		}
	}
	
	public static String getLanguage(Context pContext) {
		String language = "";
		try {
			Configuration conf = pContext.getResources().getConfiguration();
			Locale l = conf.locale;
			// Locale.toString separates parts with underscores, so "en_US" becomes "en-US". On any
			// exception the empty string is returned.
			language = l.toString().replace('_', '-');
		} catch (Exception e) {
			Log.e("Device.getLanguage", e.toString());
		}
		return language;
	}

	public static String getLeosApiLevel(Context context) {
		final String display = Build.DISPLAY;
		return display;
	}

	/**
	 * Reads /etc/version.conf. A missing or unreadable file yields the "unkown" result below.
	 */
	public static String getLeosVersion(Context pContext) {
		String leosVersion = null;
		BufferedReader bufferedReader = null;
		try {
			bufferedReader = new BufferedReader(new FileReader(
					"/etc/version.conf"), 1024);
			String lineText;
			// Each matching line overwrites the previous result, so the last line containing
			// "operating" wins. When there is no comma, indexOf returns -1 and the substring is
			// the whole line.
			while ((lineText = bufferedReader.readLine()) != null) {
				if (lineText.indexOf("operating") != -1) {
					int i = lineText.indexOf(',');
					leosVersion = lineText.substring(i + 1, lineText.length());
				}
			}
		} catch (IOException ioe) {

		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException ioe) {
				}
			}
		}
		if (leosVersion == null) {
			return "unkown";
		}
		// Keeps the first three characters of the second ':'-separated field, so "os:4.0.1" gives
		// "4.0".
		String[] lines = leosVersion.split(":");
		leosVersion = lines[1].substring(0, 3);
		return leosVersion;
	}

	public static String getMacAddr(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		if (info != null) {
			return info.getMacAddress();
		} else {
			return null;
		}
	}

	public static String getManufacture(Context context) {
		final String manu = Build.MANUFACTURER;
		return manu;
	}

	public static String getModel(Context context) {
		final String model = Build.MODEL;
		return model;
	}

	public static String getOsApiLevel(Context context) {
		final String osApi = Build.VERSION.RELEASE;
		return osApi;
	}

	public static String getOsName(Context context) {
		String osname = "Android";
		return osname;
	}

	public static String getOsSdkVersion(Context context) {
		final String sdkVersion = Build.VERSION.SDK;
		return sdkVersion;
	}

	public static String getOsVersion(Context context) {
		final String osVersion = Build.VERSION.RELEASE;
		return osVersion;
	}

	public static String getSerialNumber(Context context) {
		String serial = null;
		try {
			// The value is trimmed, and any exception while reading it leaves null.
			serial = Build.SERIAL;
			if (serial != null)
				serial = serial.trim();
		} catch (Exception e) {

		}
		return serial;
	}

	public static String getSimOperator(Context context) {
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String simOperator = telManager.getSimOperator();
		return simOperator;
	}

	public static String getSource(Context context) {
		String packageName = context.getPackageName();
		String version = "unknown";
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(packageName, 0);
			version = packageInfo.versionName;
		} catch (Exception e2) {
		}
		// Produces "android:<package>-<versionName>", for example "android:com.example-1.2", with
		// "unknown" as the version when the lookup fails.
		return "android:" + packageName + "-" + version;
	}

	public static String getSubscriberId(Context context) {
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String subscriber_id = telManager.getSubscriberId();
		return subscriber_id;
	}

}
