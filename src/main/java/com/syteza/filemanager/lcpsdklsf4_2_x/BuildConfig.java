package com.syteza.filemanager.lcpsdklsf4_2_x;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String LIBRARY_PACKAGE_NAME = "com.syteza.filemanager.lcpsdklsf4_2_x";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "product";
    public static final String SURVEY_HOST = "https://survey-rest.example";
    public static final String SERVICE_ADDRESS = "https://files-api.example";
    public static final String H5_HOST = "https://files-web.example";
    public static final String DEVICE_REGISTER_HOST = "https://files-api.example";
}
