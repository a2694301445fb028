package com.syteza.filemanager.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.R;

import java.net.URLEncoder;

public final class IntentUtil {

    public static Intent createLinkIntent(Context context, String link) {
        if (StringUtils.isEmpty(link)) {
            return null;
        }
        Intent intent = new Intent();
        if (isHttpUrl(link) || link.startsWith("file://")) {
            // This single-argument URLEncoder.encode uses the platform default charset.
            link = "filemanager://ptn/web.do?targetUrl=" + URLEncoder.encode(link);
        }
        intent.setData(Uri.parse(link));
        if (context.getPackageManager().resolveActivity(intent, 0) != null) {
            return intent;
        }
        return null;
    }

    public static Intent createViewIntent(String link) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(link));
        intent.addCategory("android.intent.category.BROWSABLE");
        return intent;
    }

    /**
     * Returns null only when both arguments are empty. A missing action defaults to VIEW, and a
     * missing data string leaves the intent without data.
     */
    public static Intent createActionIntent(String action, String data) {
        if (TextUtils.isEmpty(action) && TextUtils.isEmpty(data)) {
            return null;
        }
        Intent intent = new Intent();
        if (TextUtils.isEmpty(action)) {
            intent.setAction("android.intent.action.VIEW");
        } else {
            intent.setAction(action);
        }
        if (!TextUtils.isEmpty(data)) {
            intent.setData(Uri.parse(data));
        }
        return intent;
    }

    /**
     * Both names are required, and the component is set explicitly with no resolution check.
     */
    public static Intent createComponentIntent(String packageName, String className) {
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
            return null;
        }
        Intent intent = new Intent();
        intent.setClassName(packageName, className);
        return intent;
    }

    public static boolean isHttpUrl(String link) {
        if (!StringUtils.isEmpty(link) && (link.startsWith("http://") || link.startsWith("https://"))) {
            return true;
        }
        return false;
    }

    public static boolean isFilemanagerLink(String link) {
        if (StringUtils.isEmpty(link) || !link.startsWith("filemanager://ptn/")) {
            return false;
        }
        return true;
    }

    public static boolean isLeappLink(String link) {
        if (StringUtils.isEmpty(link) || !link.startsWith("leapp://ptn/")) {
            return false;
        }
        return true;
    }

    public static void openTarget(Context context, String link) {
        openTargetWithExtras(context, link, null);
    }

    public static void openTargetWithExtras(Context context, String link, Bundle bundle) {
        openTargetInternal(context, link, bundle, 0);
    }

    /**
     * requestCode above zero requests a result, but only when context is an Activity.
     */
    private static void openTargetInternal(Context context, String link, Bundle bundle, int requestCode) {
        try {
            // A null result means an empty link or an unresolvable target, and both go to the
            // error toast below.
            Intent createLinkIntent = createLinkIntent(context, link);
            if (createLinkIntent != null) {
                Uri data = createLinkIntent.getData();
                String target;
                // Falls back to the raw link when the intent has no usable data.
                if (data == null || TextUtils.isEmpty(data.toString())) {
                    target = link;
                } else {
                    target = data.toString();
                    // Pins the app's own deep links to this package, so only this app's activities
                    // can handle them.
                    if (target.startsWith("filemanager://ptn/")) {
                        createLinkIntent.setPackage(context.getPackageName());
                    }
                }
                if (bundle != null) {
                    createLinkIntent.putExtras(bundle);
                }
                // NEW_TASK is set whenever the context is not an Activity, because starting an
                // activity from such a context needs it. It is also set for any link that is not
                // the app's own. setFlags replaces any existing flags.
                if (!(context instanceof Activity) || !isFilemanagerLink(target)) {
                    createLinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // The public entry points pass requestCode 0, so they always use plain
                // startActivity.
                if (requestCode <= 0 || !(context instanceof Activity)) {
                    context.startActivity(createLinkIntent);
                } else {
                    ((Activity) context).startActivityForResult(createLinkIntent, requestCode);
                }
            } else {
                showOpenError(context, link);
                LogUtil.d("IntentUtil", "Fail onClickGoTarget: " + link);
            }
        } catch (Exception e) {
            showOpenError(context, link);
            LogUtil.w(e);
        }
    }

    /**
     * The app's own links get the "activity not found" message, and every other link gets the
     * generic open-failure message.
     */
    public static void showOpenError(Context context, String link) {
        if (isFilemanagerLink(link)) {
            ToastUtils.showToast(context, R.string.activity_not_found);
        } else {
            ToastUtils.showToast(context, R.string.open_fail);
        }
    }
}
