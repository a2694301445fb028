/*
 * Implements the share interface by starting ShareActivity from the activity given at
 * construction. The ShareData travels in the Intent under a fixed extra key that the receiving
 * screen reads back.
 */
package com.syteza.filemanager.openapi.weibo;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.syteza.filemanager.openapi.IShareAPI;
import com.syteza.filemanager.openapi.ShareData;

public class WeiboShareAPI implements IShareAPI {
    private Activity activity;
    private IWeiboShareAPI weiboShareAPI;

    public WeiboShareAPI(Activity ctx) {
        this.activity = ctx;
    }

    @Override
    public void shareContent(ShareData data) {
        Intent intent = new Intent();
        // The extra key must match the name the receiving screen reads, or the data is lost.
        intent.putExtra("EXTRA_NAME_SHARE_DATA", data);
        intent.setClass(activity, ShareActivity.class);
        activity.startActivity(intent);
    }
}
