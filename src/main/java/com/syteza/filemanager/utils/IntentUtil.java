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

    /**
     * Web and file URLs are wrapped into an internal web.do link; returns null when no activity
     * can handle the result.
     */
    public static Intent createLinkIntent(Context context, String str) {
        if (StringUtils.isEmpty(str)) {
            return null;
        }
        Intent intent = new Intent();
        if (isHttpUrl(str) || str.startsWith("file://")) {
            // The original URL is encoded with the platform default charset so it survives as one
            // query parameter.
            str = "filemanager://ptn/web.do?targetUrl=" + URLEncoder.encode(str);
        }
        intent.setData(Uri.parse(str));
        if (context.getPackageManager().resolveActivity(intent, 0) != null) {
            return intent;
        }
        return null;
    }

    public static Intent createViewIntent(String str) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(str));
        intent.addCategory("android.intent.category.BROWSABLE");
        return intent;
    }

    /**
     * Needs an action or data; with only data the action defaults to VIEW.
     */
    public static Intent createActionIntent(String str, String str2) {
        if (TextUtils.isEmpty(str) && TextUtils.isEmpty(str2)) {
            return null;
        }
        Intent intent = new Intent();
        if (TextUtils.isEmpty(str)) {
            intent.setAction("android.intent.action.VIEW");
        } else {
            intent.setAction(str);
        }
        if (!TextUtils.isEmpty(str2)) {
            intent.setData(Uri.parse(str2));
        }
        return intent;
    }

    public static Intent createComponentIntent(String str, String str2) {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(str2)) {
            return null;
        }
        Intent intent = new Intent();
        intent.setClassName(str, str2);
        return intent;
    }

    public static boolean isHttpUrl(String str) {
        if (!StringUtils.isEmpty(str) && (str.startsWith("http://") || str.startsWith("https://"))) {
            return true;
        }
        return false;
    }

    public static boolean isFilemanagerLink(String str) {
        if (StringUtils.isEmpty(str) || !str.startsWith("filemanager://ptn/")) {
            return false;
        }
        return true;
    }

    public static boolean isLeappLink(String str) {
        if (StringUtils.isEmpty(str) || !str.startsWith("leapp://ptn/")) {
            return false;
        }
        return true;
    }

    public static void openTarget(Context context, String str) {
        openTargetWithExtras(context, str, (Bundle) null);
    }

    public static void openTargetWithExtras(Context context, String str, Bundle bundle) {
        openTargetInternal(context, str, bundle, 0);
    }

    /**
     * i above zero requests a result, but only when context is an Activity.
     */
    private static void openTargetInternal(Context context, String str, Bundle bundle, int i) {
        try {
            Intent createLinkIntent = createLinkIntent(context, str);
            if (createLinkIntent != null) {
                Uri data = createLinkIntent.getData();
                String target;
                if (data == null || TextUtils.isEmpty(data.toString())) {
                    target = str;
                } else {
                    target = data.toString();
                    if (target.startsWith("filemanager://ptn/")) {
                        // Internal links are pinned to this package so another app can't receive
                        // them.
                        createLinkIntent.setPackage(context.getPackageName());
                    }
                }
                if (bundle != null) {
                    createLinkIntent.putExtras(bundle);
                }
                // NEW_TASK is required when starting from a non-Activity context; internal links
                // from an Activity stay in the current task.
                if (!(context instanceof Activity) || !isFilemanagerLink(target)) {
                    createLinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                if (i <= 0 || !(context instanceof Activity)) {
                    context.startActivity(createLinkIntent);
                } else {
                    ((Activity) context).startActivityForResult(createLinkIntent, i);
                }
            } else {
                showOpenError(context, str);
                LogUtil.d("IntentUtil", "Fail onClickGoTarget: " + str);
            }
        } catch (Exception e) {
            showOpenError(context, str);
            LogUtil.w(e);
        }
    }

    /**
     * Internal links get an "activity not found" message; everything else gets a generic open
     * failure.
     */
    public static void showOpenError(Context context, String str) {
        if (isFilemanagerLink(str)) {
            ToastUtils.showToast(context, R.string.activity_not_found);
        } else {
            ToastUtils.showToast(context, R.string.open_fail);
        }
    }
}
