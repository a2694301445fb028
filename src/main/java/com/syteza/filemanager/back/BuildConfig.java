package com.syteza.filemanager.back;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String LIBRARY_PACKAGE_NAME = "com.syteza.filemanager.back";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "product";
    public static final String SERVICE_ADDRESS = "https://files-api.example";
}
