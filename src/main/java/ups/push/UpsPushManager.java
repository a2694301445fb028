/*
 * Sends push commands (register, unregister, turn on, turn off) to another installed package by
 * writing a row for this app's package into a shared content provider, and reads the resulting
 * token back from it. Each command first checks that the other package is installed and recent
 * enough, answering the callback at once with 1001 or 1002 if not. Otherwise the callback is
 * stored and writeAppRecord registers a TokenObserver before writing the row; on a provider change
 * the observer reads the row, hands the token to the stored callback and unregisters itself. The
 * singleton keeps the context from its first getInstance call.
 */
package ups.push;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.upspushsdk.api.IUpsPushApi;

/**
 * UPS 服务push Manager
 */
public class UpsPushManager {
    private Context context;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private volatile static UpsPushManager instance = null;
    /**
     * Holds the callback of the latest command; each command overwrites it, and TokenObserver
     * answers whichever one is stored when the change arrives.
     */
    private IUpsPushApi.ICallbackResult callback;
    /**
     * Only one observer and one callback are kept. A second request before the first answer
     * replaces both, and the earlier observer is unregistered first.
     */
    private TokenObserver observer = null;
    //单例
    public static UpsPushManager getInstance(Context context) {
        if (null == instance) {
            synchronized (UpsPushManager.class) {
                if (null == instance) {
                    instance = new UpsPushManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * This context serves all provider access for the life of the singleton; contexts given to
     * later getInstance calls are not kept.
     */
    private UpsPushManager(Context context) {
        this.context = context;
    }

     /**
      * Any earlier observer is unregistered and a new one registered before the write, so changes
      * notified from here on reach it; notifyForDescendants is false, so only changes to
      * CONTENT_URI itself count. The row is updated when one exists for the package and inserted
      * otherwise.
      */
     private void writeAppRecord(ContentValues values) {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
        }
        observer = new TokenObserver(null);
        context.getContentResolver().registerContentObserver(PushColumns.CONTENT_URI, false, observer);
        Cursor cursor = context.getContentResolver().query(PushColumns.CONTENT_URI, null, "pkgName =?", new String[]{context.getPackageName()}, null);
        if (cursor != null && cursor.moveToFirst()) {
            context.getContentResolver().update(PushColumns.CONTENT_URI, values, "pkgName =?", new String[]{context.getPackageName()});
        } else {
            context.getContentResolver().insert(PushColumns.CONTENT_URI, values);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Reads appToken for this package straight from the provider without registering an observer;
     * it answers "no token" when the version check fails and null when no row exists or the query
     * throws.
     */
    public String getToken(Context ctx) {
        String token = null;
        int code = checkServiceVersion(ctx);
        if (1001 == code || 1002 == code) {
            token = "no token";
            return token;
        } else {
            try {
                Cursor c = context.getContentResolver().query(UpsPushManager.PushColumns.CONTENT_URI, new String[]{"appToken"}, "pkgName =?", new String[]{context.getPackageName()}, null);
                if (c != null && c.moveToFirst()) {
                    token = c.getString(c.getColumnIndex("appToken"));
                }
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return token;
        }
    }
    //打开push
    public void turnOnPush(Context ctx, IUpsPushApi.UPSTurnCallBack turnCallBack) {
        // Codes 1001 and 1002 come from checkServiceVersion and are reported through a TokenResult
        // without touching the provider.
        int code = checkServiceVersion(ctx);
        if (1001 == code || 1002 == code) {
            IUpsPushApi.CodeResult result = new IUpsPushApi.TokenResult();
            result.setReturnCode(code);
            turnCallBack.onResult(result);
        } else {
            Log.d("UpsPush", "turnOnPush ");
            try {
                ContentValues values = new ContentValues();
                values.put("pkgName", ctx.getPackageName());
                values.put("command", "ups.turnOn");
                // The callback is stored before writeAppRecord so it is in place by the time the
                // observer registered there reads the field.
                callback = turnCallBack;
                writeAppRecord(values);
            } catch (Exception e) {
                // Any provider failure is reported to the same callback as code 1003.
                e.printStackTrace();
                IUpsPushApi.CodeResult result = new IUpsPushApi.TokenResult();
                result.setReturnCode(1003);
                turnCallBack.onResult(result);
            }
        }
    }
    //关闭push
    public void turnOffPush(Context ctx, IUpsPushApi.UPSTurnCallBack turnCallBack) {
        int code = checkServiceVersion(ctx);
        if (1001 == code || 1002 == code) {
            IUpsPushApi.CodeResult result = new IUpsPushApi.TokenResult();
            result.setReturnCode(code);
            turnCallBack.onResult(result);
        } else {
            try {
                ContentValues values = new ContentValues();
                values.put("pkgName", ctx.getPackageName());
                values.put("command", "ups.turnOff");
                callback = turnCallBack;
                writeAppRecord(values);
            } catch (Exception e) {
                e.printStackTrace();
                IUpsPushApi.CodeResult result = new IUpsPushApi.TokenResult();
                result.setReturnCode(1003);
                turnCallBack.onResult(result);
            }
        }
    }
    //注册push
    public void register(Context ctx, String appId, String appKey, String appSecret,
                         IUpsPushApi.UPSRegisterCallBack registerCallBack) {
        int code = checkServiceVersion(ctx);
        if (1001 == code || 1002 == code) {
            IUpsPushApi.TokenResult result = new IUpsPushApi.TokenResult();
            result.setReturnCode(code);
            registerCallBack.onResult(result);
        } else {
            try {
                // Stays true until an observer has delivered a non-empty token, and is sent to the
                // provider as 1 or 0.
                boolean fisrtRequest = ctx.getSharedPreferences("ups", Context.MODE_PRIVATE).getBoolean("firstRequest", true);
                ContentValues values = new ContentValues();
                values.put("appId", appId);
                values.put("appKey", appKey);
                values.put("appSecret", appSecret);
                values.put("pkgName", ctx.getPackageName());
                values.put("command", "ups.register");
                values.put("firstRequest", fisrtRequest ? 1 : 0);
                callback = registerCallBack;
                writeAppRecord(values);
            } catch (Exception e) {
                e.printStackTrace();
                IUpsPushApi.TokenResult result = new IUpsPushApi.TokenResult();
                result.setReturnCode(1003);
                registerCallBack.onResult(result);
            }
        }
    }
    //解注册
    public void unregister(Context ctx, IUpsPushApi.UPSUnRegisterCallBack unregisterCallBack) {
        Log.d("UpsPush", "unregisterToken ");
        int code = checkServiceVersion(ctx);
        if (1001 == code || 1002 == code) {
            IUpsPushApi.TokenResult result = new IUpsPushApi.TokenResult();
            result.setReturnCode(code);
            unregisterCallBack.onResult(result);
        } else {
            try {
                ContentValues values = new ContentValues();
                values.put("pkgName", ctx.getPackageName());
                values.put("command", "ups.unregister");
                callback = unregisterCallBack;
                writeAppRecord(values);
            } catch (Exception e) {
                e.printStackTrace();
                IUpsPushApi.TokenResult result = new IUpsPushApi.TokenResult();
                result.setReturnCode(1003);
                unregisterCallBack.onResult(result);
            }
        }
    }
    /**
     * Returns 1001 when the package is not installed, 1002 when its version is below the minimum
     * for its version line, and 0 otherwise. The line is picked by the decimal prefix of
     * versionCode: 501000100 starts with 5010 and is below 501000329, so it yields 1002; a code
     * with neither prefix is accepted.
     */
    private int checkServiceVersion(Context ctx) {
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo("com.lenovo.lsf.device", 0);
            long version = info.versionCode;
            String strV = String.valueOf(version);
            if(strV.startsWith("5010")) {
                if(version < 501000329L) {
                    return 1002;
                }
            } else if(strV.startsWith("5000")) {
                if(version < 500020234L) {
                    return 1002;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return 1001;
        }
        return 0;
    }
    /**
     * 监听token写入数据库的类
     */
    public class TokenObserver extends ContentObserver {
        public TokenObserver(Handler handler) {
            super(handler);
        }
        @Override
        public void onChange(boolean selfChange) {
            // Matches only this package's row whose command column is empty, so a change is passed
            // over while a command written by writeAppRecord is still in place.
            Cursor cursor = context.getContentResolver().query(PushColumns.CONTENT_URI,
                    new String[]{"_id", "appToken", "appStatus"}, "pkgName=? And command=?",
                    new String[]{context.getPackageName(), ""}, null);
            String token;
            int status;
            if (cursor != null && cursor.moveToFirst()) {
                token = cursor.getString(cursor.getColumnIndex("appToken"));
                status = cursor.getInt(cursor.getColumnIndex("appStatus"));
                // With no stored callback the change is read and dropped, and the observer stays
                // registered.
                if(callback != null) {
                    IUpsPushApi.TokenResult result = new IUpsPushApi.TokenResult();
                    // A non-empty token is delivered and marks later register calls as not the
                    // first request; an empty token is reported with return code 0.
                    if (!TextUtils.isEmpty(token)) {
                        result.setToken(token);
                        context.getSharedPreferences("ups", Context.MODE_PRIVATE).edit().putBoolean("firstRequest", false).commit();
                    } else {
                        result.setReturnCode(0);
                    }
                    callback.onResult(result);
                    // The observer answers once and removes itself, clearing the field only if no
                    // newer command has replaced it in the meantime.
                    context.getContentResolver().unregisterContentObserver(this);
                    if (observer == this) {
                        observer = null;
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * Holds the provider URI used for every query, insert, update and observer registration in
     * this class.
     */
    public static final class PushColumns implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://ups.pushsdk/ups");
        public static final Uri CONTENT_ID_URI = Uri.parse("content://ups.pushsdk/ups/#");
    }
}
