package com.alvonor.smartconnect.iot;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.alvonor.smartconnect.iot";
  public static final String BUILD_TYPE = "debug";
  public static final int DEV_VERSION_CODE = 8010010;
  public static final String DEV_VERSION_NAME = "08.0.1.001.0";
  public static final String SDK_VERSION = "v1.0.0";
}
