/*
 * Stand-in for the old Weibo share SDK, which no registry serves (the served new SDK lacks
 * these classes; the tree imports some of them under the package names used here): keeps the access token in the app's preferences.
 */
package weibotoken;

import android.content.Context;
import android.content.SharedPreferences;

import weiboauth.AccessToken;

public class AuthHelper {
    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

    public static void writeAccessToken(Context context, AccessToken token) {
        if (context == null || token == null) {
            return;
        }
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString("uid", token.getUid())
                .putString("access_token", token.getToken())
                .putLong("expires_in", token.getExpiresTime())
                .apply();
    }

    /**
     * The stored token, or null when none is stored.
     */
    public static AccessToken readAccessToken(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String token = pref.getString("access_token", "");
        if (token.isEmpty()) {
            return null;
        }
        return new AccessToken(pref.getString("uid", ""), token, pref.getLong("expires_in", 0));
    }
}
