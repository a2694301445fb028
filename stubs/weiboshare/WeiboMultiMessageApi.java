/*
 * Stand-in for the old Weibo share SDK, which no registry serves (the served new SDK lacks
 * these classes; the tree imports some of them under the package names used here): the share API that WeiboApiFactory makes.
 */
package weiboshare;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

import weiboauth.AuthInfo;
import weiboauth.AuthListener;

public interface WeiboMultiMessageApi extends IWeiboShareAPI {
    boolean registerApp();

    /**
     * Whether the Weibo client on this device takes messages with media.
     */
    boolean isMultiMessageSupported();

    /**
     * Hands the message to the Weibo client; false when it could not be sent.
     */
    boolean sendRequest(Activity activity, SendMessageRequest request, AuthInfo authInfo, String token, AuthListener listener);

    /**
     * Delivers the result that the Weibo client put into the intent; false when it holds none.
     */
    boolean handleWeiboResponse(Intent intent, WeiboResponseListener listener);
}
