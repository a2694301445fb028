/*
 * Stand-in for the old Weibo share SDK, which no registry serves (the served new SDK lacks
 * these classes; the tree imports some of them under the package names used here): the result of an authorisation.
 */
package weiboauth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface AuthListener {
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
