/*
 * Stand-in for the old Weibo share SDK, which no registry serves (the served new SDK lacks
 * these classes; the tree imports some of them under the package names used here): makes the share API. It shares through the Weibo client
 * (package com.sina.weibo) with a plain send intent: text, title and link as text, an image file
 * as stream. Without the client nothing is sent. The client's answer comes back as the extras
 * "_weibo_resp_errcode" and "_weibo_resp_errstr".
 */
package weiboshare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;

import java.io.File;

import weiboauth.AuthInfo;
import weiboauth.AuthListener;

public class WeiboApiFactory {
    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    public static WeiboMultiMessageApi createWeiboApi(Context context, String appKey) {
        return new Api(context.getApplicationContext() != null ? context.getApplicationContext() : context, appKey);
    }

    private static final class Api implements WeiboMultiMessageApi {
        private final Context context;
        private final String appKey;
        private boolean registered;

        Api(Context context, String appKey) {
            this.context = context;
            this.appKey = appKey;
        }

        private boolean isClientInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean registerApp() {
            registered = !TextUtils.isEmpty(appKey) && isClientInstalled();
            return registered;
        }

        @Override
        public boolean isMultiMessageSupported() {
            return isClientInstalled();
        }

        @Override
        public boolean sendRequest(Activity activity, SendMessageRequest request, AuthInfo authInfo, String token, AuthListener listener) {
            if (!registered || request == null || request.multiMessage == null || request.multiMessage.mediaObject == null) {
                return false;
            }
            BaseMediaObject media = request.multiMessage.mediaObject;
            Intent intent = new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE);
            StringBuilder text = new StringBuilder();
            if (media instanceof TextObject && ((TextObject) media).text != null) {
                text.append(((TextObject) media).text);
            } else if (media.title != null) {
                text.append(media.title);
            }
            if (media.actionUrl != null && text.indexOf(media.actionUrl) < 0) {
                text.append(' ').append(media.actionUrl);
            }
            if (media instanceof ImageObject && ((ImageObject) media).imagePath != null) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(((ImageObject) media).imagePath)));
            } else {
                intent.setType("text/plain");
            }
            intent.putExtra(Intent.EXTRA_TEXT, text.toString().trim());
            try {
                activity.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException | SecurityException e) {
                return false;
            }
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, WeiboResponseListener listener) {
            if (intent == null || listener == null || !intent.hasExtra("_weibo_resp_errcode")) {
                return false;
            }
            WeiboResponse response = new WeiboResponse();
            response.errCode = intent.getIntExtra("_weibo_resp_errcode", 0);
            response.errMsg = intent.getStringExtra("_weibo_resp_errstr");
            listener.onResponse(response);
            return true;
        }
    }
}
