/*
 * Holds integer identifiers for boolean resources as static constants, and no code outside the
 * class can create an instance.
 */
package com.syteza.filemanager.utils;

public final class R$bool {
    public static final int abc_action_bar_embed_tabs = 2131034112;
    public static final int abc_config_actionMenuItemAllCaps = 2131034113;
    public static final int config_materialPreferenceIconSpaceReserved = 2131034114;
    public static final int is_pad;
    public static final int zui_use_light_statusbar = 2131034122;

    static {
        // is_pad gets its value here, when the class is first initialized, rather than in its
        // declaration.
        is_pad = 2131034118;
    }

    private R$bool() {
    }
}
