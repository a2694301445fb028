/*
 * Holds the IDs of boolean resources, with type byte 0x05, whose values the platform can pick per
 * device configuration when they are read at run time.
 */
package com.syteza.filemanager.mirror;

public final class R$bool {
    public static final int abc_action_bar_embed_tabs = 0x7f050000;

    public static final int abc_config_actionMenuItemAllCaps = 0x7f050001;

    public static final int config_materialPreferenceIconSpaceReserved = 0x7f050002;

    public static final int enable_system_alarm_service_default = 0x7f050003;

    public static final int enable_system_foreground_service_default = 0x7f050004;

    public static final int enable_system_job_service_default = 0x7f050005;

    /**
     * Only the ID is fixed here. The true or false value comes from the resource table at run
     * time, so a check through this ID can give different results on different devices.
     */
    public static final int is_pad = 0x7f050006;

    public static final int mtrl_btn_textappearance_all_caps = 0x7f050008;

    public static final int workmanager_test_configuration = 0x7f050009;

    public static final int zui_use_light_statusbar = 0x7f05000a;

    private R$bool() {
    }

}
