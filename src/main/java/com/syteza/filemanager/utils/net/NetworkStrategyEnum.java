/*
 * Maps the integer codes 1, 2 and 3 to three network kinds, and getEnum resolves a code back to
 * its constant, reading null or 0 as 3 (WIFI).
 */
package com.syteza.filemanager.utils.net;

public enum NetworkStrategyEnum {
    NW2G(1),
    NW3G(2),
    WIFI(3)

    ;

    private NetworkStrategyEnum(Integer networkStrategy) {
        this.networkStrategy = networkStrategy;
    }

    private Integer networkStrategy;

    /**
     * Scans values() and compares with equals, so boxed Integers match by value; any code other
     * than null, 0, 1, 2 or 3 yields null, e.g. getEnum(5) returns null.
     */
    public static NetworkStrategyEnum getEnum(Integer networkStrategy) {
        if(networkStrategy == null || networkStrategy == 0 ) {
            // default to WIFI
            networkStrategy = 3;
        }

        for (NetworkStrategyEnum networkStrategyEnum : NetworkStrategyEnum.values()) {
            if(networkStrategyEnum.getNetworkStrategy() != null && networkStrategyEnum.getNetworkStrategy().equals(networkStrategy)) {
                return networkStrategyEnum;
            }
        }
        return null;
    }

    public Integer getNetworkStrategy() {
        return networkStrategy;
    }

    /**
     * Changes the constant shared by all callers, which alters what getEnum matches from then on.
     */
    public void setNetworkStrategy(Integer networkStrategy) {
        this.networkStrategy = networkStrategy;
    }
}
