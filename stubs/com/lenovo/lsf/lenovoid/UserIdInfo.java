/*
 * Stand-in for the Lenovo ID sign-in SDK (com.lenovo.lsf.lenovoid), which no registry serves.
 * No account service is reachable here, so nobody is signed in: the answer to a user id query.
 */
package com.lenovo.lsf.lenovoid;

public class UserIdInfo {
    private final String userId;

    public UserIdInfo(String userId) {
        this.userId = userId;
    }

    /**
     * Null when the token belongs to nobody.
     */
    public String getUserId() {
        return userId;
    }
}
