/*
 * Stand-in for the Lenovo ID sign-in SDK (com.lenovo.lsf.lenovoid), which no registry serves.
 * No account service is reachable here, so nobody is signed in: the end of a sign-in or token request; success and the
 * token, or false and the error.
 */
package com.lenovo.lsf.lenovoid;

public interface OnAuthenListener {
    void onFinished(boolean success, String data);
}
