/*
 * Stand-in for the old Weibo share SDK, which no registry serves (the served new SDK lacks
 * these classes; the tree imports some of them under the package names used here): the access token that an authorisation returns.
 */
package weiboauth;

import android.os.Bundle;

public class AccessToken {
    private String uid = "";
    private String token = "";
    private long expiresTime;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public AccessToken(String uid, String token, long expiresTime) {
        this.uid = uid != null ? uid : "";
        this.token = token != null ? token : "";
        this.expiresTime = expiresTime;
    }

    /**
     * Reads "uid", "access_token" and "expires_in" (seconds from now) from the values of an
     * authorisation.
     */
    public static AccessToken parseAccessToken(Bundle values) {
        if (values == null) {
            return null;
        }
        long expiresIn = 0;
        try {
            expiresIn = Long.parseLong(values.getString("expires_in", "0"));
        } catch (NumberFormatException ignored) {
        }
        return new AccessToken(values.getString("uid"), values.getString("access_token"),
                expiresIn > 0 ? System.currentTimeMillis() + expiresIn * 1000 : 0);
    }
}
