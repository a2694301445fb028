/*
 * Checks and requests Android runtime permissions and an account grant, and reports every outcome
 * through PermissionCallBack. From any Context, PermissionMRequestActivity is started and its
 * answer returns as a local broadcast that is matched to the request by a random code. From an
 * Activity that implements IPermissionActivity, a PermissionActivityDelegate stored on that
 * activity calls requestPermissions or startActivityForResult itself. Those results reach the
 * callback only when the activity passes them to the delegate's onRequestPermissionsResult or
 * onRequestAccountPermissionsResult. The remaining static methods are granted or not-granted
 * checks built on checkSelfPermission.
 */
package com.syteza.filemanager.permission;

import android.Manifest;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.utility.LenovoSetBean;
import com.syteza.filemanager.AppGlobals;
import com.syteza.filemanager.utils.AppLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public final class PermissionM {

    static final String PACKAGE_NAME = "package_name";
    static final String PERMISSIONS = "PERMISSIONS";
    /**
     * Action of the local broadcast that carries a request result back; both receivers registered
     * in this class filter on it.
     */
    public static final String SECURITY_RESULT_ACTION = "security_result_action";

    static final Uri CONTENT_URI = Uri.parse("content://com.android.packageinstaller.CommonProvider/SetPermission");

    public static final String PERMISSION_INTERNET = "android.permission.INTERNET";
    public static final String PERMISSION_NETWORK_STATE = "android.permission.ACCESS_NETWORK_STATE";
    public static final String PERMISSION_CAMERA = "android.permission.CAMERA";

    public static final String PERMISSION_GET_ACCOUNTS = "android.permission.GET_ACCOUNTS";
    public static final String PERMISSION_STORAGE_READ = "android.permission.READ_EXTERNAL_STORAGE";
    public static final String PERMISSION_STORAGE_WRITE = "android.permission.WRITE_EXTERNAL_STORAGE";

    public static final String PERMISSION_SMS = "android.permission.READ_SMS";

    public static final String READ_CONTACTS = "android.permission.READ_CONTACTS";

    public static final int STORAGE_PERMISSION = 0;

    public static final String[] STORAGE_PERMISSIONS = new String[]{
            PERMISSION_STORAGE_READ,
            PERMISSION_STORAGE_WRITE,
    };

    /**
     * Per-media read permissions, which exist only from Android 13 (API 33), where they take the
     * place of the shared-storage pair above.
     */
    public static final String[] STORAGE_PERMISSIONS_T = new String[]{
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO,
    };

    public static final String[] CONTACTS_PERMISSIONS = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS,
    };

    public static final String[] SMS_PERMISSIONS = new String[]{
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.SEND_SMS,
    };

    public static final String[] CALLLOG_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.READ_CALL_LOG,
    };

    /**
     * Passed to requestPermissions by the delegate; onRequestPermissionsResult ignores results
     * that carry any other code.
     */
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 1;
    /**
     * Request code for the account chooser; onRequestAccountPermissionsResult can report success
     * only for this code.
     */
    public static final int REQUEST_CODE_ASK_ACCOUNT_PERMISSIONS = 2;

    private static final String TAG = PermissionM.class.getSimpleName();

    public static boolean checkPermissionGranted(Context context, String permission) {
        return (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Result sink for every request path; onGranted is also called straight away when there is
     * nothing left to ask for.
     */
    public interface PermissionCallBack {
        void onGranted();

        void onDenied();
    }

    /**
     * Calls onGranted at once when every permission is already held; otherwise only the missing
     * ones go to the request activity. Example: for STORAGE_PERMISSIONS with read held and write
     * not, the activity receives just WRITE_EXTERNAL_STORAGE. An empty array counts as all
     * granted.
     */
    public static void checkGranted_OrRequest(Context context, final PermissionCallBack callBack, String permissions[]) {

        if (isAllGranted(context, permissions)) {
            callBack.onGranted();
        } else {
            String[] ps = getNoGranted(context, permissions);
            showGuiForPermissionRequest(context, callBack, ps);
        }
    }

    /**
     * Pairs a request with its reply through a random code in 0..99999. The code goes into the
     * Intent only when a callback exists, and the receiver acts only on a broadcast whose "code"
     * extra equals it.
     */
    private static void showGuiForPermissionRequest(Context context, final PermissionCallBack callBack, String... permissions) {

        final int code = new Random().nextInt(100000);

        // The Intent is built against the application, not the caller's context; the caller's
        // context is used only to start it.
        Intent mIntent = new Intent(AppGlobals.getApplication(), PermissionMRequestActivity.class);
        mIntent.putExtra("permissions", permissions);
        if (callBack != null) {
            mIntent.putExtra("callBack", true);
            mIntent.putExtra("code", code);
        }
        final LocalBroadcastManager localBroadcastMgr = LocalBroadcastManager.getInstance(context);

        BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                try {

                    // A broadcast that carries no code reads as 0.
                    int c = intent.getIntExtra("code", 0);
                    if (c == code) {
                        if (callBack != null) {
                            // The outcome flag is read under the key "sucess"; when the flag is
                            // missing the result counts as denied.
                            if (intent.getBooleanExtra("sucess", false)) {
                                callBack.onGranted();
                            } else {
                                callBack.onDenied();
                            }
                        }
                        // The receiver removes itself only after its own reply. Replies that carry
                        // other codes, for example from concurrent requests, leave it registered.
                        localBroadcastMgr.unregisterReceiver(this);
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }

            }
        };

        // Registered before the activity starts, so the reply cannot arrive before a receiver
        // exists.
        localBroadcastMgr.registerReceiver(mBroadcastReceiver, new IntentFilter(SECURITY_RESULT_ACTION));

        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, or the
        // platform throws.
        if (!(context instanceof Activity)) {
            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(mIntent);
    }

    /**
     * Same broadcast round trip as showGuiForPermissionRequest, but always from the application
     * context. It asks for GET_ACCOUNTS and passes the realm id as the "reamlId" extra. With no
     * application available, the callback is denied at once and nothing is registered.
     */
    public static void showGuiForAccountRequest8_0(final String reamlId, final PermissionCallBack callBack) {
        final Context context = AppGlobals.getApplication();

        if (context == null) {
            if (callBack != null) {
                callBack.onDenied();
            }
            return;
        }

        final int code = new Random().nextInt(100000);
        Intent mIntent = new Intent(context, PermissionMRequestActivity.class);
        mIntent.putExtra("permissions", new String[]{PERMISSION_GET_ACCOUNTS});
        mIntent.putExtra("reamlId", reamlId);

        if (callBack != null) {
            mIntent.putExtra("callBack", true);
            mIntent.putExtra("code", code);
        }
        final LocalBroadcastManager localBroadcastMgr = LocalBroadcastManager.getInstance(context);

        BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    int c = intent.getIntExtra("code", 0);
                    if (c == code) {
                        if (callBack != null) {
                            if (intent.getBooleanExtra("sucess", false)) {
                                callBack.onGranted();
                            } else {
                                callBack.onDenied();
                            }
                        }
                        localBroadcastMgr.unregisterReceiver(this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        localBroadcastMgr.registerReceiver(mBroadcastReceiver, new IntentFilter(SECURITY_RESULT_ACTION));
        // Always required here, because the context is the application and never an Activity.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mIntent);
    }

    /**
     * Per-activity request state, holding the activity that issues requests and the callback to
     * notify. Both act_checkGranted_OrRequest methods overwrite the callback on every call.
     */
    public static class PermissionActivityDelegate {
        PermissionCallBack callback = null;
        Activity activity = null;

        PermissionActivityDelegate(Activity act, PermissionCallBack callbk) {
            activity = act;
            callback = callbk;
        }

        /**
         * Does nothing for an empty list or below API 23, where Activity.requestPermissions does
         * not exist. In both cases this path never calls the callback.
         */
        private void showGuiForPermission(String... permissions) {

            if (permissions == null || permissions.length <= 0) {
                return;
            }

            if (Build.VERSION.SDK_INT < 23) {
                return;
            }

            activity.requestPermissions(permissions, REQUEST_CODE_ASK_PERMISSIONS);
        }

        /**
         * A single denied entry makes the whole request fail. An empty grantResults array, which
         * isAllGranted treats as all granted, reports success.
         */
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (REQUEST_CODE_ASK_PERMISSIONS == requestCode) {
                boolean success = PermissionM.isAllGranted(grantResults);
                if (success) {
                    onPermissionResult(success);
                } else {
                    onPermissionResult(false);
                }
            }
        }

        // Opens the account chooser for the given realm if a usable Lenovo ID package is installed.
        private boolean showGuiForPermission8_0(String rid) {
            // Below Android O no chooser is shown and false is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PackageManager pm = activity.getPackageManager();
                boolean hasAccount = false;
                PackageInfo pi;
                try {
                    // The newer account package is tried first. Only when it is missing is the
                    // older package checked, and there versions starting with the listed prefixes
                    // count as unusable even when enabled.
                    if ((pi = pm.getPackageInfo("com.lenovo.lsf.user", PackageManager.GET_SIGNATURES)) != null) {
                        hasAccount = pi.applicationInfo.enabled;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    try {
                        if ((pi = pm.getPackageInfo("com.lenovo.lsf", PackageManager.GET_SIGNATURES)) != null) {
                            hasAccount = pi.applicationInfo.enabled;
                            if (pi.versionName.startsWith("V3.5.") || pi.versionName.startsWith("V4.0.0.") || pi.versionName.startsWith("V4.0.5.")) {
                                hasAccount = false;
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e1) {
                        e1.printStackTrace();
                    }
                }

                if (hasAccount) {
                    // Offers only the two listed account types; rid is passed in the
                    // descriptionOverrideText position of newChooseAccountIntent.
                    Intent intent = AccountManager.newChooseAccountIntent(null, null, new String[]{"com.lenovo.lsf.account", "com.lenovo.lsf.user.account"}, null, rid, null, null);
                    activity.startActivityForResult(intent, REQUEST_CODE_ASK_ACCOUNT_PERMISSIONS);
                }

                // False means no chooser was started, so no result will come back through
                // onRequestAccountPermissionsResult.
                return hasAccount;
            }
            return false;
        }

        public void onRequestAccountPermissionsResult(int requestCode, int resposeCode) {
            // -1 is Activity.RESULT_OK; any other response, such as a cancelled chooser, reports
            // denial.
            if (requestCode == REQUEST_CODE_ASK_ACCOUNT_PERMISSIONS && resposeCode == -1) {
                onPermissionResult(true);
            } else {
                onPermissionResult(false);
            }
        }

        /**
         * With no callback set, the result is dropped.
         */
        private void onPermissionResult(boolean sucess) {
            if (callback != null) {
                if (sucess) {
                    callback.onGranted();
                } else {
                    callback.onDenied();
                }
            }
        }
    }

    /**
     * Implemented by activities that keep a delegate between a request and its result; both act_
     * methods do nothing for activities that do not implement it.
     */
    public interface IPermissionActivity {
        PermissionActivityDelegate getPermissionDelegate();

        void setDelegate(PermissionActivityDelegate delegate);
    }

    public static void act_checkGranted_OrRequest(Activity activity, final PermissionCallBack callBack, final String... permissions) {

        if (activity instanceof IPermissionActivity) {
            IPermissionActivity iPermissionActivity = (IPermissionActivity) activity;
            PermissionActivityDelegate delegate = iPermissionActivity.getPermissionDelegate();
            // The delegate is created on the first call and reused; each call stores its own
            // callBack so results reach the latest caller.
            if (delegate == null) {
                delegate = new PermissionActivityDelegate(activity, callBack);
                iPermissionActivity.setDelegate(delegate);
            }
            delegate.callback = callBack;

            // Same granted or missing split as checkGranted_OrRequest, but the request comes from
            // the activity itself through the delegate.
            if (isAllGranted(activity, permissions)) {
                callBack.onGranted();
            } else {
                String[] ps = getNoGranted(activity, permissions);
                delegate.showGuiForPermission(ps);
            }
        }

    }

    // permissions[0] is the account realm id; the remaining entries are runtime permissions used before Android O.
    public static void act_checkGranted_OrRequest8_0(Activity activity, final PermissionCallBack callBack, final String... permissions) {
        if (activity instanceof IPermissionActivity) {
            IPermissionActivity iPermissionActivity = (IPermissionActivity) activity;
            PermissionActivityDelegate delegate = iPermissionActivity.getPermissionDelegate();
            if (delegate == null) {
                delegate = new PermissionActivityDelegate(activity, callBack);
                iPermissionActivity.setDelegate(delegate);
            }
            delegate.callback = callBack;
            // From Android O only the account chooser is used. When no account package qualifies,
            // the request is reported as granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!delegate.showGuiForPermission8_0(permissions[0])) {
                    if (callBack != null) {
                        callBack.onGranted();
                    }
                }
            } else {
                // Before O, the realm id at index 0 is dropped by copying entries 1..n-1. Example:
                // {rid, READ_CONTACTS} becomes {READ_CONTACTS}, while {rid} alone becomes an empty
                // array, which isAllGranted reports as granted.
                if (permissions != null && permissions.length > 0) {
                    String[] ps = new String[permissions.length - 1];
                    System.arraycopy(permissions, 1, ps, 0, ps.length);
                    if (isAllGranted(activity, ps)) {
                        callBack.onGranted();
                    } else {
                        ps = getNoGranted(activity, ps);
                        delegate.showGuiForPermission(ps);
                    }
                } else {
                    callBack.onGranted();
                }
            }
        }
    }

    /**
     * Two gates come before the package check: getCustomBean must return a bean for the given key,
     * and its is_contect_apk flag must be set. After that, the same package and version test as
     * showGuiForPermission8_0 decides the result.
     */
    public static boolean isAccountSupport(Context act) {
        // Without a bean or with the flag unset, the result is false and no package lookup
        // happens.
        LenovoSetBean bean = LenovoIDApi.getCustomBean(act, "contact.cloud.lps.lenovo.com");

        if (bean == null) {
            LogUtil.d("isAccountSupport", "LenovoIDApi.getCustomBean is null");
            return false;
        }

        if (!bean.is_contect_apk) {
            LogUtil.d("isAccountSupport", "is_contect_apk");
            return false;
        }

        PackageManager pm = act.getPackageManager();
        boolean hasAccount = false;
        PackageInfo pi;
        try {
            if ((pi = pm.getPackageInfo("com.lenovo.lsf.user", PackageManager.GET_SIGNATURES)) != null) {
                hasAccount = pi.applicationInfo.enabled;
            }
        } catch (PackageManager.NameNotFoundException e) {
            try {
                if ((pi = pm.getPackageInfo("com.lenovo.lsf", PackageManager.GET_SIGNATURES)) != null) {
                    hasAccount = pi.applicationInfo.enabled;
                    if (pi.versionName.startsWith("V3.5.") || pi.versionName.startsWith("V4.0.0.") || pi.versionName.startsWith("V4.0.5.")) {
                        hasAccount = false;
                    }
                }
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }
        }
        return hasAccount;
    }

    /**
     * @return The requested permissions that are not granted, or null if they could not be read.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static List<String> listAppNotGrantedPermissions(String pkgName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                AppLogger.d(TAG, "listDangerousPermissions start");
                PackageManager pm = AppGlobals.getApplication().getPackageManager();
                PackageInfo pi = pm.getPackageInfo(pkgName, PackageManager.GET_PERMISSIONS);
                if (pi != null && pi.requestedPermissions != null) {
                    List<String> ps = new ArrayList<String>();
                    for (String p : pi.requestedPermissions) {
                        boolean gd = pm.checkPermission(p, pkgName) == PackageManager.PERMISSION_GRANTED;
                        if (!gd) {
                            ps.add(p);
                            AppLogger.d(TAG, "not granted permission: " + p);
                        }
                    }
                    return ps;
                }
                // Reached only when the package info or its requested list is null; the log
                // records which one.
                AppLogger.d(TAG, "listDangerousPermissions (packageinfo, requestedPermissions) = (" + pi
                        + " , " + (pi != null ? Arrays.toString(pi.requestedPermissions) : null) + ")");
            } catch (Exception e) {
                AppLogger.e(TAG, "listDangerousPermissions exception", e);
            } finally {
                AppLogger.d(TAG, "listDangerousPermissions finish");
            }
        }
        return null;
    }

    /**
     * Keeps input order and duplicates, and returns an empty array rather than null when
     * everything is held.
     */
    public static String[] getNoGranted(Context context, String... permissions) {
        ArrayList<String> constantList = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                constantList.add(permissions[i]);
            }
        }
        return constantList.toArray(new String[0]);
    }

    /**
     * Exact, case-sensitive string match over the array.
     */
    public static boolean containsPermission(String[] permissions, String permission) {
        for (String s : permissions) {
            if (s.equals(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * False for an empty list; it stops at the first permission that is held.
     */
    private static boolean isAnyGranted(Context context, String... permissions) {
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(context, permissions[i]) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * From API 23 the context is asked directly; below that the check goes through ContextCompat.
     */
    public static boolean isGranted(Context ctx, String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            return ctx.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            return ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Same test as isAllGranted(Context, String[]) but with a varargs signature; true for an empty
     * list.
     */
    public static boolean isAllGrantedEx(Context context, String... permissions) {
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAllGranted(Context context, String permissions[]) {
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null array counts as not granted, while an empty array counts as granted.
     */
    public static boolean isAllGranted(int[] grantResults) {
        if (grantResults == null) {
            return false;
        }
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * From API M, WRITE_SETTINGS is a special access that the user grants in system settings, so
     * Settings.System.canWrite is the test. Below M, the manifest permission is checked instead.
     */
    public static boolean hasSettingsPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(context);
        }
        return isAnyGranted(context, Manifest.permission.WRITE_SETTINGS);
    }

    public static boolean hasSecureSettingsPermission(Context context) {
        return isAnyGranted(context, Manifest.permission.WRITE_SECURE_SETTINGS);
    }

    /**
     * Like isAnyGranted, but each check goes through isGranted and so follows the API-level split
     * there.
     */
    private static boolean anyPermissionGranted(Context context, String... permissions) {
        for (int i = 0; i < permissions.length; i++) {
            if (PermissionM.isGranted(context, permissions[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the write permission is tested, so holding read alone returns false.
     */
    public static boolean hasStoragePermission(Context context) {
        return isAnyGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean hasInstallPermission(Context context) {
        return isAnyGranted(context, Manifest.permission.INSTALL_PACKAGES);
    }


}
