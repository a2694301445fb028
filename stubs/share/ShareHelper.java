/*
 * Stand-in for the share SDK helper that the share-link dialog uses, which no registry serves:
 * hands a link (as a web page) or a text to the system share sheet.
 */
package share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.syteza.filemanager.openapi.ShareData;

public class ShareHelper {
    private Activity activity;

    public void init(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
    }

    /** Shares the page: its title as the subject, the description (or the url) as the text. */
    public void shareWebPage(ShareData data) {
        String text = !TextUtils.isEmpty(data.description) ? data.description : data.webPageUrl;
        send(data.title, text);
    }

    public void shareText(ShareData data) {
        send(data.title, data.textContent);
    }

    /** The system share sheet answers nothing that needs handling. */
    public void onResult(int requestCode, int resultCode, Intent data) {
    }

    private void send(String subject, String text) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (!TextUtils.isEmpty(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
