/*
 * Stand-in for the Lenovo ID sign-in SDK (com.lenovo.lsf.lenovoid), which no registry serves.
 * No account service is reachable here, so nobody is signed in: told when the account signs out.
 */
package com.lenovo.lsf.lenovoid;

public interface OnLogoutFinishListener {
    void onLogoutFinish();
}
