package com.syteza.filemanager.sync;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.syteza.filemanager.sync";
  public static final String BUILD_TYPE = "debug";
  public static final String H5_HOST = "https://h5.example";
  public static final String FLAVOR = "product";
  public static final String SERVICE_ADDRESS = "https://service.example";
  public static final String SHARE_SERVICE = "https://share.example";
}
