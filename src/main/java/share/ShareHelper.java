/*
 * Share helper of the share-link dialog (controller/ShareFragment): the user picks where the link
 * goes, and the data is handed to that target's IShareAPI handler (WeChat chat or Moments through
 * the WeChat SDK, Weibo) or to the system share sheet.
 */
package share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.syteza.filemanager.R;
import com.syteza.filemanager.openapi.ShareData;
import com.syteza.filemanager.openapi.weibo.WeiboShareAPI;

import share.wechat.WeChatShareHandler;

public class ShareHelper {
    private Activity activity;

    public void init(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
    }

    /**
     * Shares the page: WeChat and Weibo get it as a web page; the share sheet gets its title as the
     * subject and the description (or the url) as the text.
     */
    public void shareWebPage(ShareData data) {
        data.shareType = ShareData.SHARE_TYPE_WEB_PAGE;
        choose(data, !TextUtils.isEmpty(data.description) ? data.description : data.webPageUrl);
    }

    public void shareText(ShareData data) {
        choose(data, data.textContent);
    }

    /** WeChat answers its entry activity and Weibo its ShareActivity; nothing comes back here. */
    public void onResult(int requestCode, int resultCode, Intent data) {
    }

    /** The targets in the order of R.array.share_targets: WeChat chat, WeChat Moments, Weibo, others. */
    private void choose(ShareData data, String text) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setItems(R.array.share_targets, (dialog, which) -> {
                    if (which <= 1) {
                        // the WeChat scene: 0 a chat, 1 Moments
                        data.scene = which;
                        new WeChatShareHandler(activity).shareContent(data);
                    } else if (which == 2) {
                        new WeiboShareAPI(activity).shareContent(data);
                    } else {
                        send(data.title, text);
                    }
                })
                .show();
    }

    private void send(String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (!TextUtils.isEmpty(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
