/*
 * Holds the integer identifiers of boolean resources as constants sharing the upper half 0x7f05. A
 * field such as is_pad is an identifier rather than the boolean itself, so a caller must resolve
 * it before testing it.
 */
package com.syteza.filemanager.faceCluster;

public final class R$bool {
    private R$bool() {}

    public static final int abc_action_bar_embed_tabs = 0x7f050000;
    public static final int abc_config_actionMenuItemAllCaps = 0x7f050001;
    public static final int config_materialPreferenceIconSpaceReserved = 0x7f050002;
    public static final int is_pad = 0x7f050006;
    public static final int mtrl_btn_textappearance_all_caps = 0x7f050008;
    public static final int zui_use_light_statusbar = 0x7f05000a;
}
