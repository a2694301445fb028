/*
 * Stand-in for the Lenovo ID sign-in SDK (com.lenovo.lsf.lenovoid), which no registry serves.
 * No account service is reachable here, so nobody is signed in: told which third-party platform the user picked on the
 * sign-in page.
 */
package com.lenovo.lsf.lenovoid;

public interface OnThirdLoginListener {
    void chooseThridPlatform(String platform);
}
