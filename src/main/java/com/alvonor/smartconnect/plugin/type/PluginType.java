/*
 * Shared plugin constants: lowercase string action names, int AI feature type codes and short
 * device type codes.
 */
package com.alvonor.smartconnect.plugin.type;

public class PluginType {
    /**
     * Some values differ from the constant names: SCREEN_SHARE is "extend" and MIRACAST is "cast".
     */
    public static final String ACTION_APPSTREAM = "appstream";
    public static final String ACTION_MIRACAST = "cast";
    public static final String ACTION_MIRROR = "mirror";
    public static final String ACTION_SCREEN_SHARE = "extend";
    public static final String ACTION_SEARCH_FILE = "searchfile";
    public static final String ACTION_WEBCAM = "webcam";
    public static final int AI_FEATURE_TYPE_AI_SEARCH_PICTURE = 305;
    public static final int AI_FEATURE_TYPE_COMBINE = 0;
    public static final int AI_FEATURE_TYPE_NLU = 303;
    public static final int AI_FEATURE_TYPE_SEARCH_FILE = 306;
    public static final int AI_FEATURE_TYPE_SINGLE = 1;
    /**
     * Device types are short values from 1 to 4.
     */
    public static final short DEVICE_TYPE_DESKTOP = 4;
    public static final short DEVICE_TYPE_PAD = 2;
    public static final short DEVICE_TYPE_PHONE = 1;
    public static final short DEVICE_TYPE_TV = 3;
}
