package com.syteza.filemanager;

import android.content.Context;
import android.os.UserManager;

/**
 * The mode the app runs in. It is restricted when the device user may not use accounts: a retail
 * demo user, or a user whose accounts are locked by policy. Then no account or device calls are made.
 */
public final class AppMode {

    private AppMode() {
    }

    public static boolean isRestricted() {
        Context context = AppGlobals.getApplication();
        if (context == null) {
            return false;
        }
        UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        if (um == null) {
            return false;
        }
        return um.isDemoUser() || um.hasUserRestriction(UserManager.DISALLOW_MODIFY_ACCOUNTS);
    }
}
