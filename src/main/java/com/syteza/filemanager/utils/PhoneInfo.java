/*
 * Gathers device identifiers, dual-SIM hints and the current carrier. getDeviceIds walks a
 * priority list of identifiers, each filtered by isValidId. getCarrierName lazily loads a
 * carrier-to-code map from the system APN file with loadApnCarriers. It then maps the active
 * network's extra info through that map and normalizeOperatorCode, or through mapCarrierPrefix
 * when the map has no entry.
 */
package com.syteza.filemanager.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import device.identity.DeviceInfoStore;
import com.syteza.filemanager.utils.sdac.DeviceDataImpl;

import java.io.FileReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public final class PhoneInfo {
    /**
     * Filled on the first getCarrierName call and reused afterwards; volatile so other threads see
     * the loaded map.
     */
    static volatile Map<String, String> apnCarrierMap;
    private static String fallbackId = "88888";

    public static boolean isDualSim(Context context) {
        String imeiSlot1 = DeviceDataImpl.getDeviceId(context,0);
        String imeiSlot2 = DeviceDataImpl.getDeviceId(context, 1);
        boolean slot2Detected = false;
        boolean slot1Detected = false;
        // Two non-empty, different device ids for slots 0 and 1 count as dual SIM.
        if (!TextUtils.isEmpty(imeiSlot1) && !TextUtils.isEmpty(imeiSlot2) && !TextUtils.equals(imeiSlot1, imeiSlot2)) {
            slot1Detected = true;
        }

        String[] mobileExtra = getMobileExtraInfo(context);
        // Alternatively, a mobile_extra_info setting with two or more comma-separated entries,
        // e.g. "a,b", also counts.
        if (mobileExtra != null && mobileExtra.length >   1) {
            slot2Detected = true;
        }

        return slot1Detected || slot2Detected;
    }

    public static boolean isValidId(String id) {
        if (id == null) {
            return false;
        } else {
            String key = id.trim();
            // Trims first, then rejects empty text and the placeholders "null", "00000000" and
            // "unknown" in any case, so " NULL " is invalid.
            return key.length() > 0 && !"null".equalsIgnoreCase(key) && !"00000000".equalsIgnoreCase(key) && !"unknown".equalsIgnoreCase(key);
        }
    }

    public static String getCarrierName(Context context) {
        if (apnCarrierMap == null) {
            apnCarrierMap = loadApnCarriers();
        }

        // Without ACCESS_NETWORK_STATE this returns "", while no active network returns null, so
        // callers must handle both.
        if (!hasNetworkStatePermission(context)) {
            return "";
        } else {
            NetworkInfo currentNetworkInfo = ((ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (currentNetworkInfo == null) {
                return null;
            } else {
                String extraInfo = currentNetworkInfo.getExtraInfo();
                if (TextUtils.isEmpty(extraInfo)) {
                    return "";
                } else {
                    // The map is keyed by the lowercased carrier attribute and holds mcc+mnc
                    // strings, which normalizeOperatorCode turns into an operator label.
                    String carrierName = apnCarrierMap.get(extraInfo);
                    // Example: an entry mapping to "46000" gives "mobile"; with no entry, extra
                    // info "cmx" also gives "mobile" through its prefix.
                    return TextUtils.isEmpty(carrierName)?mapCarrierPrefix(extraInfo):normalizeOperatorCode(carrierName);
                }
            }
        }
    }

    @SuppressLint({"HardwareIds"})
    public static String getAndroidId(Context appContext) {
        String androidId = "";

        try {
            // Any exception is logged, and the empty string is returned instead.
            androidId = Settings.Secure.getString(appContext.getContentResolver(), "android_id");
        } catch (Exception e) {
            AppLogger.errorWithThrowable("PsDeviceInfo", "", e);
        }

        return androidId;
    }
    public static String getFallbackId() {
        return fallbackId;
    }
    public static String[] getDeviceIds(Context appContext) {
        // Priority is the virtual id, then OAID, then Android ID; the second element names the
        // source, and when none is valid the pair {"unknown", "imei"} is returned.
        String vimei = DeviceInfoStore.getVirtualDeviceId(appContext);
        if (isValidId(vimei)) {
            return new String[]{vimei, "vimei"};
        } else {
            String oaid = DeviceInfoStore.getOaid(appContext);
            if (isValidId(oaid)) {
                return new String[]{oaid, "oaid"};
            } else {
                String androidId = getAndroidId(appContext);
                return isValidId(androidId)?new String[]{androidId, "androidId"}:new String[]{"unknown", "imei"};
            }
        }
    }

    public static String[] getImeiArray(Context appContext) {
        String imei = DeviceDataImpl.getDeviceId(appContext);
        // Returns null rather than a placeholder pair when the device id fails isValidId.
        return isValidId(imei)?new String[]{imei, "imei"}:null;
    }

    public static String[] getMobileExtraInfo(Context context) {
        // e.g. com.syteza.filemanager.mobile_extra_info.
        String key = context.getPackageName() + '.' + "mobile_extra_info";
        String mobileExtraInfo = Settings.System.getString(context.getContentResolver(), key);
        // An unset or empty setting gives an empty array, never null.
        return TextUtils.isEmpty(mobileExtraInfo)?new String[0]:mobileExtraInfo.split(",");
    }

    public static String getOaid(Context context) {
        return "";
    }

    public static String getImsi(Context appContext) {
        return "";
    }

    public static int getSimStateCode(Context appContext) {
        return 0;
    }

    public static boolean isSimReady(Context appContext) {
        return getSimStateCode(appContext) == 5;
    }

    public static String getAndroidRelease() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemProperty(String key) {
        ClassLoader cl = ClassLoader.getSystemClassLoader();
        if (cl == null) {
            return "";
        } else {
            String ret = "";

            try {
                // Reflects on the hidden SystemProperties.get(String); the class object passed as
                // receiver is ignored by invoke for a static method, and any caught reflection
                // failure leaves the result as "".
                Class SystemProperties = cl.loadClass("android.os.SystemProperties");
                Method get = SystemProperties.getMethod("get", new Class[]{String.class});
                get.setAccessible(true);
                ret = (String)get.invoke(SystemProperties, new Object[]{new String(key)});
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

            return ret;
        }
    }

    public static boolean hasNetworkStatePermission(Context context) {
        return hasPermission(context, "android.permission.ACCESS_NETWORK_STATE");
    }

    public static boolean hasPermission(final Context context, final String permission) {
        // checkSelfPermission tests the calling app's own grant, not another process's.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static Map<String, String> loadApnCarriers() {
        Map<String, String> ret = new HashMap<>();
        FileReader reader = null;

        try {
            // Reads the system APN list; a missing or malformed file ends the loop through the
            // catch, returning whatever entries were already collected.
            reader = new FileReader("/etc/apns-conf.xml");
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(reader);

            // 1 is XmlPullParser.END_DOCUMENT, so every tag in the file is visited.
            for(int eventType = parser.getEventType(); eventType != 1; eventType = parser.next()) {
                if (eventType == XmlPullParser.START_TAG && parser.getName().equals("apn")) {
                    Map<String, String> attrs = new HashMap<>();

                    for(int i = 0; i < parser.getAttributeCount(); ++i) {
                        attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }

                    // Only entries with mcc "460", an mnc and a carrier are kept; each lowercased
                    // carrier keeps the first entry whose type contains "default", e.g. carrier
                    // "Net", mnc "00", type "default,supl" maps "net" to "46000".
                    if (attrs.containsKey("mcc") && attrs.containsKey("mnc")) {
                        String mcc = (String)attrs.get("mcc");
                        if (TextUtils.equals("460", mcc) && attrs.containsKey("carrier")) {
                            String carrier = ((String)attrs.get("carrier")).toLowerCase();
                            if (!ret.containsKey(carrier)) {
                                String type = (String)attrs.get("type");
                                if (!TextUtils.isEmpty(type) && type.contains("default")) {
                                    String value = mcc + (String)attrs.get("mnc");
                                    ret.put(carrier, value);
                                }
                            }
                        }
                    }
                }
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

        return ret;
    }

    private static String normalizeOperatorCode(String code) {
        // Groups mcc+mnc codes into three labels; unknown codes and empty input are returned as
        // they came.
        if (TextUtils.isEmpty(code)) {
            return code;
        } else if (!TextUtils.equals(code, "46000") && !TextUtils.equals(code, "46002") && !TextUtils.equals(code, "46007")) {
            if (!TextUtils.equals(code, "46001") && !TextUtils.equals(code, "46099")) {
                if (!TextUtils.equals(code, "46003") && !TextUtils.equals(code, "46012") && !TextUtils.equals(code, "46013")) {
                    return code;
                } else {
                    return "telcom";
                }
            } else {
                return "unicom";
            }
        } else {
            return "mobile";
        }
    }

    private static String mapCarrierPrefix(String extraInfo) {
        // Prefix fallback: "cm…" gives "mobile", "ct…" gives "telcom", "3g…" gives "unicom", and
        // anything else is returned unchanged.
        if (TextUtils.isEmpty(extraInfo)) {
            return extraInfo;
        } else if (extraInfo.startsWith("cm")) {
            return "mobile";
        } else if (extraInfo.startsWith("ct")) {
            return "telcom";
        } else {
            return extraInfo.startsWith("3g")?"unicom":extraInfo;
        }
    }
}
