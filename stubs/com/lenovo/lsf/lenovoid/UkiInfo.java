/*
 * Stand-in for the Lenovo ID sign-in SDK (com.lenovo.lsf.lenovoid), which no registry serves.
 * No account service is reachable here, so nobody is signed in: the profile of a user: nickname and avatar.
 */
package com.lenovo.lsf.lenovoid;

import android.graphics.Bitmap;

public class UkiInfo {
    private final String alias;
    private final Bitmap avatar;

    public UkiInfo(String alias, Bitmap avatar) {
        this.alias = alias;
        this.avatar = avatar;
    }

    public String getAlias() {
        return alias;
    }

    public Bitmap getAvatar() {
        return avatar;
    }
}
