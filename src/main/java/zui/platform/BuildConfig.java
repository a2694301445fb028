package zui.platform;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "zui.platform";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "zui13";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "13";
}
