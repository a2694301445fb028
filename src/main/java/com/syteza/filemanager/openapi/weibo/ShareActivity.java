/*
 * Publishes a ShareData to Weibo and shows the result as a toast. onCreate registers the API
 * client, then does one of two things: if state is being restored it hands the intent to the
 * response handler; otherwise it builds a request from the ShareData extra. sendMediaMessage
 * builds a typed media message when multi-message is supported, and sendTextMessage sends only
 * title and URL as text. Both go through sendRequest, which adds auth info and any saved token,
 * and authListener saves a newly granted token. Results reach onResponse through onNewIntent or a
 * restore, and a later onResume closes the activity.
 */
package com.syteza.filemanager.openapi.weibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.exception.WeiboException;
import com.syteza.filemanager.R;
import com.syteza.filemanager.openapi.ShareData;
import com.syteza.filemanager.utils.XUIUtil;
import com.syteza.filemanager.utils.AppLogger;

import java.io.IOException;

import weiboshare.SendMessageRequest;
import weiboshare.WeiboApiFactory;
import weiboshare.WeiboMultiMessageApi;
import weiboshare.WeiboResponse;
import weiboshare.WeiboResponseListener;

import weiboauth.AccessToken;
import weiboauth.AuthInfo;
import weiboauth.AuthListener;

import weiboutil.WeiboUtils;

import weibotoken.AuthHelper;

/**
 * Implements WeiboResponseListener so that handleWeiboResponse can deliver the share result to
 * onResponse.
 */
public class ShareActivity extends Activity implements
        WeiboResponseListener {
    /**
     * Created and registered in onCreate before any send or response handling uses it.
     */
    private WeiboMultiMessageApi weiboApi;

    /**
     * False until the first onResume sets it; any onResume after that, such as after the share
     * screen has paused this activity, finishes it.
     */
    private boolean resumed = false;

    private void sendRequest(SendMessageRequest request) {
        // Holds the app key, the OAuth redirect URL and the requested permission scopes, and is
        // passed with the request together with authListener.
        AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        AccessToken accessToken = AuthHelper.readAccessToken(getApplicationContext());
        // Stays empty when no token has been saved, so the request is still sent, just without a
        // token.
        String token = "";
        if (accessToken != null) {
            token = accessToken.getToken();
        }
        boolean isSuccess = weiboApi.sendRequest(this, request, authInfo,
                token, authListener);
        // A false result only shows the auth-none toast; nothing is retried.
        if (!isSuccess) {
            Toast.makeText(this, R.string.miuix_appcompat_sina_auth_none,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void sendMediaMessage(ShareData data) {
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        // 2. 初始化从第三方到微博的消息请求
        SendMessageRequest request = new SendMessageRequest();

        // Builds one media object per share type. For example, shareType 2 (text and image) takes
        // the same branch as 1, so its textContent is not sent.
        switch (data.shareType) {

            case ShareData.SHARE_TYPE_TEXT:
                // 用户可以分享文本、图片、网页、音乐、视频中的一种
                TextObject textObject = new TextObject();
                textObject.text = data.textContent;
                weiboMessage.mediaObject = textObject;
                break;
            case ShareData.SHARE_TYPE_IMAGE:
            case ShareData.SHARE_TYPE_TEXT_IMAGE: {
                ImageObject imageObject = new ImageObject();
                imageObject.imagePath = data.imageContentLocalPath;
                imageObject.setImageObject(data.imageContent);
                weiboMessage.mediaObject = imageObject;
                break;
            }
            case ShareData.SHARE_TYPE_WEB_PAGE:
                TextObject textObject2 = new TextObject();
                weiboMessage.mediaObject = textObject2;
                // Web pages are sent as text in the form title:url, so title Docs with webPageUrl
                // u gives Docs:u. A null title yields null:u, because string concatenation prints
                // null.
                textObject2.description = (data.title + ":" + data.webPageUrl);
                textObject2.text = (data.title + ":" + data.webPageUrl);
                textObject2.identify = WeiboUtils.generateId();
                break;
            case ShareData.SHARE_TYPE_MUSIC: {
                // 用户分享音乐
                MusicObject musicObject = new MusicObject();
                musicObject.dataUrl = data.musicDataUrl;
                // The same URL fills both the normal and the HD data URL, since ShareData holds
                // only one.
                musicObject.dataHdUrl = data.musicDataUrl;
                weiboMessage.mediaObject = musicObject;
                break;
            }
            case ShareData.SHARE_TYPE_VIDEO: {
                // 用户分享视频
                VideoObject videoObject = new VideoObject();
                videoObject.dataUrl = data.videoUrl;
                videoObject.dataHdUrl = data.videoUrl;
                weiboMessage.mediaObject = videoObject;
                break;
            }
        }
        // Fields shared by every media object are set after the switch, so each branch only
        // creates its type-specific object.
        weiboMessage.mediaObject.actionUrl = data.webPageUrl;
        weiboMessage.mediaObject.thumbData = data.thumbData; // 缩略图
        // With no thumbnail bytes, the bundled asset disk_shorcut.png is decoded and used instead.
        // If the asset can't be opened, the error is logged and the message goes without a
        // thumbnail.
        if (data.thumbData == null) {
            try {
                Bitmap myBmp = BitmapFactory.decodeStream(this.getAssets().open("disk_shorcut.png"));
                weiboMessage.mediaObject.setThumbImage(myBmp);
            } catch (IOException e) {
                AppLogger.error("shareActivity", e.getMessage());
            }

        }
        weiboMessage.mediaObject.description = data.description;
        weiboMessage.mediaObject.title = data.title;
        request.transaction = data.transaction;
        request.multiMessage = weiboMessage;
        sendRequest(request);
    }

    private void sendTextMessage(ShareData data) {
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject2 = new TextObject();
        weiboMessage.mediaObject = textObject2;
        // Fallback for clients without multi-message support: only the text title:webPageUrl is
        // sent, whatever the share type.
        textObject2.text = (data.title + ":" + data.webPageUrl);

        // 2. 初始化从第三方到微博的消息请求
        SendMessageRequest request = new SendMessageRequest();
        request.transaction = data.transaction;
        request.multiMessage = weiboMessage;
        sendRequest(request);
    }

    private AuthListener authListener = new AuthListener() {

        @Override
        public void onComplete(Bundle values) {
            // Parses the token from the auth result bundle and saves it, so the next sendRequest
            // picks it up through readAccessToken.
            AccessToken accessToken = AccessToken.parseAccessToken(values);
            // 保存 Token
            AuthHelper.writeAccessToken(ShareActivity.this, accessToken);
        }

        @Override
        public void onWeiboException(WeiboException e) {
        }

        @Override
        public void onCancel() {
        }
    };

    @Override
    public void onResponse(WeiboResponse baseResponse) {
        if (baseResponse == null) {
            return;
        }
        // errCode 0 shows the success toast and 2 shows the failure toast with errMsg; any other
        // code shows nothing.
        switch (baseResponse.errCode) {
            case 0:
                Toast.makeText(this, R.string.weibosdk_demo_toast_share_success,
                        Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(
                        this,
                        getString(R.string.weibosdk_demo_toast_share_failed,
                                baseResponse.errMsg),
                        Toast.LENGTH_LONG).show();
                break;
        }
    }

    /** @param savedInstanceState If the activity is being re-initialized after 
     *     previously being shut down then this Bundle contains the data it most 
     *     recently supplied in onSaveInstanceState(Bundle). <b>Note: Otherwise it is null.</b>
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        XUIUtil.setTransparentNavigationBar(this);
        weiboApi = WeiboApiFactory.createWeiboApi(this, "YOUR_WEIBO_APP_KEY");
        weiboApi.registerApp();
        Intent intent = getIntent();
        ShareData data = (ShareData) intent
                .getSerializableExtra("EXTRA_NAME_SHARE_DATA");
        // A non-null saved state means the activity is being recreated, so the intent is handled
        // as a response instead of sending again. Without a ShareData extra, nothing is sent.
        if (savedInstanceState != null) {
            weiboApi.handleWeiboResponse(intent, this);
        } else if (data != null) {
            // Picks the full media message or the text-only fallback, depending on what the
            // installed client supports.
            if (weiboApi.isMultiMessageSupported()) {
                sendMediaMessage(data);
            } else {
                sendTextMessage(data);
            }

        }
    }

    /** If an activity is launched with a specific Intent flag <i>Intent.FLAG_ACTIVITY_SINGLE_TOP</i> 
     * (setting the launch mode "singleTop" in the specification file is equivalent), 
     * and an instance of that activity already exists in the current task, the system
     * calls this method to pass in the Intent used to launch it. This intent is passed to 
     * the activity according to the <i>Activity.getIntent()</i> method.<br>
     * 
     * <p><b>Note:</b> This call will have before onResume() in the activity life cycle.</p>
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes the returning intent to the API so the share result reaches onResponse.
        weiboApi.handleWeiboResponse(intent, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows creation and only sets the flag; a later one ends the activity
        // once control comes back.
        if (resumed) {
            finish();
        } else {
            resumed = true;
        }
    }
}
