/*
 * Shares ShareData to WeChat after registering with its SDK and confirming the app is installed.
 * An image share that carries a list of image URIs skips the SDK and opens a WeChat share screen
 * by explicit intent. Every other share is packed into a WXMediaMessage whose media object depends
 * on shareType, then sent with sendReq. Problems are reported through short toasts, not
 * exceptions. scene 1 picks the timeline activity on the intent path, and the SDK request gets
 * scene as given.
 */
package share.wechat;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.syteza.filemanager.R;
import com.syteza.filemanager.absstorage.AppFile;
import com.syteza.filemanager.openapi.ShareData;
import com.syteza.filemanager.utils.MediaThumbnails;

import java.util.ArrayList;

import com.syteza.filemanager.openapi.IShareAPI;

public class WeChatShareHandler implements IShareAPI {
    private Activity activity;

    public WeChatShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * Compares the SDK level reported by the installed WeChat app against a fixed minimum; any
     * lower level gives false.
     */
    public boolean supportsTimeline(IWXAPI wxapi) {
        int wxSdkVersion = wxapi.getWXAppSupportAPI();
        return wxSdkVersion >= 654314752;
    }

    public void shareContent(ShareData data) {
        // A new API object is created and registered on each call, so nothing is reused between
        // shares.
        IWXAPI api = WXAPIFactory.createWXAPI(this.activity, "WECHAT_APP_ID");
        api.registerApp("WECHAT_APP_ID");
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this.activity, R.string.need_installed_app, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // shareType 1 with a non-null images list takes the intent path and returns. With a null
        // list, it falls through to the SDK image object below.
        if (1 == data.shareType) {
            if (data.images != null) {
                // More than one image cannot go to the timeline, so that case only shows a toast
                // and sends nothing.
                if ((data.images.size() > 1) && 1 == data.scene) {
                    Toast.makeText(this.activity, R.string.timeline_not_support_multi_image,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Intent it = new Intent();
                    // The package is the string form of AppFile.PackageGroups.WECHAT. The activity
                    // is ShareToTimeLineUI for scene 1 and ShareImgUI otherwise.
                    it.setComponent(new ComponentName(String.valueOf(AppFile.PackageGroups.WECHAT),
                            1 == data.scene ? "com.tencent.mm.ui.tools.ShareToTimeLineUI"
                                    : "com.tencent.mm.ui.tools.ShareImgUI"));
                    it.setType(data.mimeType);
                    if (data.images.size() == 1) {
                        // send a single image
                        it.setAction(Intent.ACTION_SEND);
                        it.putExtra(Intent.EXTRA_STREAM, data.images.get(0));
                    } else {
                        // send multiple images
                        it.setAction(Intent.ACTION_SEND_MULTIPLE);
                        // The cast requires images to really be an ArrayList of Uri; any other
                        // List type throws ClassCastException here.
                        it.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList<Uri>)data.images);
                    }
                    // The URI grants let WeChat open the content URIs passed as the stream.
                    it.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    this.activity.startActivity(it);
                }
                return;
            }
        }

        // isEnabled returns true, so this reduces to the SDK level check. It runs for every share
        // type and scene, so a WeChat below the minimum level blocks every SDK send.
        if (!this.supportsTimeline(api) && this.isEnabled()) {
            Toast.makeText(this.activity, R.string.timeline_not_support, Toast.LENGTH_SHORT).show();
            return;
        }

        WXMediaMessage wxMediaMessage = new WXMediaMessage();
        // shareType 2 and any unlisted value leave mediaObject unset, but the message is still
        // built and sent.
        switch (data.shareType) {
            case 0: {
                // Share text
                WXTextObject wxMediaObject = new WXTextObject(data.textContent);
                wxMediaMessage.mediaObject = wxMediaObject;
                break;
            }
            case 1: {
                // Share pictures
                WXImageObject wxMediaObject = new WXImageObject();
                if (data.imageContent != null) {
                    // An in-memory bitmap takes priority over a local path, and a local path over
                    // a URL. The bitmap becomes JPEG bytes via MediaThumbnails, with 2 << 14,
                    // which is 32768, as its second argument.
                    wxMediaObject.imageData = MediaThumbnails.bitmapToJpegBytes(data.imageContent,
                            2 << 14);
                } else if (data.imageContentLocalPath != null) {
                    wxMediaObject.imagePath = data.imageContentLocalPath;
                } else if (data.imageContentURL != null) {
                    // A URL goes into imagePath, the same field a local path uses.
                    wxMediaObject.imagePath = data.imageContentURL;
                }
                wxMediaMessage.mediaObject = wxMediaObject;
                break;
            }
            case 3: {
                // Web Links
                WXWebpageObject wxMediaObject = new WXWebpageObject();
                wxMediaObject.webpageUrl = data.webPageUrl;
                wxMediaMessage.mediaObject = wxMediaObject;
                break;
            }
            case 4: {
                // Music
                WXMusicObject wxMediaObject = new WXMusicObject();
                wxMediaObject.musicUrl = data.musicUrl;
                // The low-band URLs reuse the normal ones; the video case below does the same.
                wxMediaObject.musicLowBandUrl = data.musicUrl;
                wxMediaObject.musicDataUrl = data.musicDataUrl;
                wxMediaObject.musicLowBandDataUrl = data.musicDataUrl;
                wxMediaMessage.mediaObject = wxMediaObject;
                break;
            }
            case 5: {
                // Video
                WXVideoObject wxMediaObject = new WXVideoObject();
                wxMediaObject.videoUrl = data.videoUrl;
                wxMediaObject.videoLowBandUrl = data.videoUrl;
                wxMediaMessage.mediaObject = wxMediaObject;
                break;
            }
        }
        // Thumbnail, title and description are copied for every share type.
        wxMediaMessage.thumbData = data.thumbData;
        wxMediaMessage.title = data.title;
        wxMediaMessage.description = data.description;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = wxMediaMessage;
        req.transaction = data.transaction;
        req.scene = data.scene;

        // A false result from sendReq shows a failure toast; a true result gets no feedback here.
        if (!api.sendReq(req)) {
            Toast.makeText(this.activity, R.string.shared_failed,
                    Toast.LENGTH_SHORT).show();
        }

    }
}
