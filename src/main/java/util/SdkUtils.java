package util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

import androidx.core.app.NotificationManagerCompat;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Helpers of the push SDK: reading push messages, the app's settings in its manifest, and the
 * state of the app and of its notifications.
 */
public final class SdkUtils {

    private SdkUtils() {
    }

    /**
     * The text under key inside the object under name, or null when either is missing. Declared
     * to throw JSONException like the other readers of a push message, which callers catch.
     */
    public static String getNestedString(JSONObject root, String name, String key) throws JSONException {
        JSONObject inner = root == null ? null : root.optJSONObject(name);
        if (inner == null || !inner.has(key) || inner.isNull(key)) {
            return null;
        }
        return inner.optString(key);
    }

    /**
     * The number under key inside the object under name, or 0 when either is missing. Declared
     * to throw JSONException like getNestedString.
     */
    public static int getNestedInt(JSONObject root, String name, String key) throws JSONException {
        JSONObject inner = root == null ? null : root.optJSONObject(name);
        return inner == null ? 0 : inner.optInt(key, 0);
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text, or null for null text.
     */
    public static String getMd5(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A value of the app's manifest meta-data, as text; null when it is not set.
     */
    public static String getStringValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null || !metaData.containsKey(key)) {
                return null;
            }
            Object value = metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The id of the app's resource of the type ("drawable", "string"...) and name; 0 when there
     * is none.
     */
    public static int getResourceId(Context context, String type, String name) {
        if (name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Whether this app's process is the one the user sees now.
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == pid) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * The class name of the package's launcher activity, or null when it has none.
     */
    public static String getLaunchActivity(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        return intent.getComponent().getClassName();
    }
}
