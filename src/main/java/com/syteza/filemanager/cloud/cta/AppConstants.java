/*
 * String keys for stored settings, each equal to its own name; BackgroundDataTools reads and
 * writes the first two through SettingTools.
 */
package com.syteza.filemanager.cloud.cta;

public class AppConstants {


    public static final String ALLOW_SYNCit_BACKGROUND_DATA="ALLOW_SYNCit_BACKGROUND_DATA";
    public static final String NEVER_SHOW_CONFIRM_DATA_DIALOG="NEVER_SHOW_CONFIRM_DATA_DIALOG";

    public static final String PRIVACY_DIALOG = "PRIVACY_DIALOG";

    /**
     * CTA-基础版
     */
    public static final String CTA_BASIC="CTA_BASIC";
    public static final String CTA_CONFIRMED="CTA_CONFIRMED";
    public static final String IS_FIRST_IN = "IS_FIRST_IN";

}
