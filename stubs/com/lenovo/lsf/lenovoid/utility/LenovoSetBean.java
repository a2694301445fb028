/*
 * Stand-in for the Lenovo ID sign-in SDK (com.lenovo.lsf.lenovoid), which no registry serves.
 * No account service is reachable here, so nobody is signed in: the account settings of a realm.
 */
package com.lenovo.lsf.lenovoid.utility;

public class LenovoSetBean {
    /**
     * Whether the account app connects contacts for the realm.
     */
    public boolean is_contect_apk;
}
