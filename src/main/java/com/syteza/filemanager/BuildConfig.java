package com.syteza.filemanager;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.syteza.filemanager";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "productPad";
  public static final int VERSION_CODE = 77090300;
  public static final String VERSION_NAME = "9.2.0.77";
  // Field from default config.
  public static final String BUILD_TIME = "240624_175557_798";
  public static final String FLAVOR_submit = "pad";
  public static final String FLAVOR_environment = "product";
  public static final String SVN_NUM = "260284";
  public static final String FEEDBACK_HOST = "https://feedback.example";
}
