/*
 * Keeps device identifiers in the "AnonyDeviceInfos" shared preferences, and can recover the
 * initialized key pair and the device id pair from encrypted files that SecureFileStore keeps
 * under external storage. Each setter writes one key. It uses apply() on the main thread and
 * commit() on any other thread. The AAID, OAID and VAID getters parse the JSON string stored under
 * "anony_device_info". getInitializedDeviceKv and getDeviceIds read preferences first and fall
 * back to the file. Whichever store turns out to hold data is copied into the other one, always as
 * a "first#second" string.
 */
package device.identity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Looper;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoStore {
    /**
     * Stores the "deviceId#oaid" string that getInitializedDeviceKv splits; nothing is checked
     * here, so a value without '#' is later read as absent.
     */
    public static void setInitializedDeviceKv(String value) {
        SharedPreferences pre = ContextUtil.getContext().getSharedPreferences("AnonyDeviceInfos", 0);

        Editor preEditor = pre.edit();



        preEditor.putString("initialized_device_kv", value);

        // apply() writes to disk asynchronously so the UI thread is not blocked; on other threads
        // commit() writes synchronously, so the value is on disk when the setter returns. Every
        // setter below uses the same choice.
        if(Thread.currentThread() == Looper.getMainLooper().getThread()) {

            preEditor.apply();

        } else {

            preEditor.commit();

        }

    }

    /**
     * Writes through the application context from ContextUtil rather than a passed-in context,
     * like getPushToken.
     */
    public static void setPushToken(String token1) {
        SharedPreferences pre = ContextUtil.getContext().getSharedPreferences("AnonyDeviceInfos", 0);
        Editor preEditor = pre.edit();
        preEditor.putString("key_push_token", token1);
        if(Thread.currentThread() == Looper.getMainLooper().getThread()) {
            preEditor.apply();
        } else {

            preEditor.commit();

        }

    }

    /**
     * Returns the "AAID" field of the stored JSON, or null when the JSON is empty, lacks the field
     * or does not parse; the parse exception is only printed. getOaid and getVaid follow the same
     * steps.
     */
    public static String getAaid(Context context) {
        String info = getAnonyDeviceInfo(context);
        String AAID = null;
        if (!TextUtils.isEmpty(info)) {
            try {
                JSONObject deviceInfoJSON = new JSONObject(info);
                if (deviceInfoJSON.has("AAID")) {
                    AAID = deviceInfoJSON.getString("AAID");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return AAID;
    }

    /**
     * Returns "" when never set, which the JSON getters treat as no data.
     */
    public static String getAnonyDeviceInfo(Context context) {
        return context.getSharedPreferences("AnonyDeviceInfos", 0).getString("anony_device_info", "");
    }

    public static String getDeviceId1(Context context) {
        return context.getSharedPreferences("AnonyDeviceInfos", 0).getString("device_id_1", "");
    }

    public static String getDeviceId(Context context) {
        return context.getSharedPreferences("AnonyDeviceInfos", 0).getString("device_id", "");
    }

    /**
     * Returns {deviceId, oaid} or null; a preference value that is non-empty but yields fewer than
     * two parts returns null without looking at the file.
     */
    public static String[] getInitializedDeviceKv() {
        SharedPreferences prefs = ContextUtil.getContext().getSharedPreferences("AnonyDeviceInfos", 0);
        String savedKv = prefs.getString("initialized_device_kv", "");
        if(!TextUtils.isEmpty(savedKv)) {
            // "abc#def" gives ["abc","def"]; "abc#" gives ["abc"] because split drops trailing
            // empty strings, so the length check fails and null is returned.
            String[] parts = savedKv.split("#");
            if(parts.length > 1) {

                LogUtil.i("AnonyDeviceInfos", "InitializedDeviceKV read from SharedPref:=" + savedKv);
                // The file content is only tested for emptiness, not decrypted or compared, so a
                // file holding a different pair is left untouched.
                String fileContent = SecureFileStore.readFile(new File(SecureFileStore.getInitializedFilePath()));
                if(TextUtils.isEmpty(fileContent)) {

                    LogUtil.i("AnonyDeviceInfos", "InitializedDeviceKV local file not restored, restore to local file=" + savedKv);
                    // Only the first two parts go to the file; extra '#' segments remain in the
                    // returned array.
                    saveInitializedDeviceKvToFile(parts[0], parts[1]);


                }
                return parts;
            }
        } else {

            // readFile returns "" when the file is missing or unreadable, which skips the whole
            // fallback.
            String fileContent = SecureFileStore.readFile(new File(SecureFileStore.getInitializedFilePath()));

            if(!TextUtils.isEmpty(fileContent)) {
                // decryptString returns "" on any failure, which fails the '#' test below and ends
                // in null.
                String decrypted = SecureFileStore.decryptString(fileContent);


                if(decrypted.contains("#")) {

                    String[] fileParts = decrypted.split("#");

                    if(fileParts.length > 1) {

                        // Rejoins only the first two parts, so the preference holds exactly "a#b"
                        // even if the decrypted text had more segments.
                        setInitializedDeviceKv(fileParts[0] + "#" + fileParts[1]);

                        LogUtil.i("AnonyDeviceInfos", "InitializedDeviceKV read from file:=" + decrypted);

                        return fileParts;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns 0L when no time was ever recorded.
     */
    public static Long getLastInitImeiTime(Context context) {
        return context.getSharedPreferences("AnonyDeviceInfos", 0).getLong("pref_key_last_init_imei_time", 0L);
    }

    public static String getOaid(Context context) {
        String info = getAnonyDeviceInfo(context);
        String oaid = null;
        if (!TextUtils.isEmpty(info)) {
            try {
                JSONObject deviceInfoJSON = new JSONObject(info);
                if (deviceInfoJSON.has("OAID")) {
                    oaid = deviceInfoJSON.getString("OAID");
                    // An OAID equal to the all-zero constant is returned as null, the same as a
                    // missing one.
                    if ("00000000000000000000000000000000".equals(oaid)) {
                        oaid = null;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return oaid;
    }

    public static String getLocalOaid(Context context) {
        return context.getSharedPreferences("AnonyDeviceInfos", 0).getString("local_oaid", "");
    }

    /**
     * Returns {device_id, device_id_1}; the file is read only when both preferences are empty, and
     * either element may come back as "".
     */
    public static String[] getDeviceIds(Context context) {
        System.currentTimeMillis();
        String deviceId = getDeviceId(context);
        String deviceId1 = getDeviceId1(context);
        String fileContent;
        if(TextUtils.isEmpty(deviceId) && TextUtils.isEmpty(deviceId1)) {
            fileContent = SecureFileStore.readFile(new File(SecureFileStore.getDeviceInfoFilePath()));

            String[] parts;
            if(!TextUtils.isEmpty(fileContent)) {
                fileContent = SecureFileStore.decryptString(fileContent);
                // Without '#', the decrypted text is ignored and both ids stay "".
                if(fileContent.contains("#")) {
                    parts = fileContent.split("#");
                    deviceId = parts[0];
                    // "a#b" sets both ids; "a#" yields only "a" after split, so deviceId1 stays
                    // "".
                    if(parts.length > 1) {
                        deviceId1 = parts[1];
                    }
                }

                // Writing back lets later calls skip the file read; both keys are written even if
                // one of them is empty.
                if(!TextUtils.isEmpty(deviceId) || !TextUtils.isEmpty(deviceId1)) {
                    setDeviceId(context, deviceId);
                    setDeviceId1(context, deviceId1);
                }
            }

        }

        return new String[] { deviceId, deviceId1};
    }

    /**
     * Returns "" when no token was stored.
     */
    public static String getPushToken() {
        SharedPreferences prefs = ContextUtil.getContext().getSharedPreferences("AnonyDeviceInfos", 0);

        return prefs.getString("key_push_token", "");

    }

    public static String getVaid(Context context) {
        String info = getAnonyDeviceInfo(context);
        String VAID = null;
        if (!TextUtils.isEmpty(info)) {
            try {
                JSONObject deviceInfoJSON = new JSONObject(info);
                if (deviceInfoJSON.has("VAID")) {
                    VAID = deviceInfoJSON.getString("VAID");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return VAID;
    }

    public static String getVirtualDeviceId(Context context) {
        return context.getSharedPreferences("AnonyDeviceInfos", 0).getString("virtual_device_id", "");
    }

    /**
     * Stores the raw JSON text that the AAID, OAID and VAID getters parse; it is not validated
     * here.
     */
    public static void setAnonyDeviceInfo(Context context, String value) {
        Editor edit = context.getSharedPreferences("AnonyDeviceInfos", 0).edit();

        edit.putString("anony_device_info", value);



        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {

            edit.apply();

        } else {

            edit.commit();
        }
    }

    /**
     * Stores whatever long the caller passes; getLastInitImeiTime reads it back.
     */
    public static void setLastInitImeiTime(Context context, long value) {
        Editor editor = context.getSharedPreferences("AnonyDeviceInfos", 0).edit();

        editor.putLong("pref_key_last_init_imei_time", value);


        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {

            editor.apply();

        } else {

            editor.commit();

        }


    }


    public static void setDeviceId1(Context context, String value) {

        Editor edit = context.getSharedPreferences("AnonyDeviceInfos", 0).edit();

        edit.putString("device_id_1", value);

        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            edit.apply();

        } else {
            edit.commit();

        }


    }

    public static void setDeviceId(Context context, String value) {
        Editor edit = context.getSharedPreferences("AnonyDeviceInfos", 0).edit();

        edit.putString("device_id", value);


        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {

            edit.apply();

        } else {

            edit.commit();

        }

    }

    /**
     * Encrypts "deviceId#oaid" and overwrites the ".initialized.k" file, since append is false; a
     * null argument becomes the text "null", and if encryption fails the input text is written
     * unchanged.
     */
    public static void saveInitializedDeviceKvToFile(String deviceId, String oaid) {
        String initializedKv = deviceId + "#" + oaid;
        LogUtil.d("AnonyDeviceInfos", "saveInitializedDeviceKV initializedKv=" + initializedKv);
        SecureFileStore.writeFile(SecureFileStore.encryptString(initializedKv), SecureFileStore.getInitializedFileName(), false, false);

    }


    public static void setLocalOaid(Context context, String value) {
        Editor editor = context.getSharedPreferences("AnonyDeviceInfos", 0).edit();

        editor.putString("local_oaid", value);

        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {

            editor.apply();

        } else {
            editor.commit();

        }


    }

    public static void setVirtualDeviceId(Context context, String value) {

        Editor edit = context.getSharedPreferences("AnonyDeviceInfos", 0).edit();

        edit.putString("virtual_device_id", value);

        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {

            edit.apply();

        } else {

            edit.commit();



        }


    }
}
