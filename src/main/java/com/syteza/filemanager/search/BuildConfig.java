package com.syteza.filemanager.search;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.syteza.filemanager.search";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "product";
  public static final String SERVICE_ADDRESS = "https://files-api.example";
  public static final String CFG_SERVICE_ADDRESS = "https://files-api.example";
}
