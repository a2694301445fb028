package com.lenovo.lps.reaper.sdk.config;

/**
 * The user id class and user id that the app hands the SDK; they go with every event.
 */
class SdkConfig {
    private String sdkKey;
    private String sdkValue;

    public void setSdkValue(String sdkKey, String sdkValue) {
        this.sdkKey = sdkKey;
        this.sdkValue = sdkValue;
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public String getSdkValue() {
        return sdkValue;
    }
}
