/*
 * Holds integer IDs for animator resources, with type byte 0x02, such as the property and
 * state-list animator definitions that views and fragment transitions load by ID. Like the other
 * resource ID holders here, it has only static final constants and a private constructor, and it
 * keeps no state.
 */
package com.syteza.filemanager.mirror;

public final class R$animator {
    /**
     * The same name button_anim also appears among the anim IDs, with value 0x7f010024. The two
     * constants differ by their type byte, so passing one where the other type is expected looks
     * up a different resource.
     */
    public static final int button_anim = 0x7f020000;

    public static final int design_appbar_state_list_animator = 0x7f020001;

    public static final int design_fab_hide_motion_spec = 0x7f020002;

    public static final int design_fab_show_motion_spec = 0x7f020003;

    public static final int fragment_close_enter = 0x7f020004;

    public static final int fragment_close_exit = 0x7f020005;

    public static final int fragment_fade_enter = 0x7f020006;

    public static final int fragment_fade_exit = 0x7f020007;

    public static final int fragment_open_enter = 0x7f020008;

    public static final int fragment_open_exit = 0x7f020009;

    public static final int m3_btn_elevated_btn_state_list_anim = 0x7f02000b;

    public static final int m3_btn_state_list_anim = 0x7f02000c;

    public static final int m3_card_elevated_state_list_anim = 0x7f02000d;

    public static final int m3_card_state_list_anim = 0x7f02000e;

    public static final int m3_chip_state_list_anim = 0x7f02000f;

    public static final int m3_elevated_chip_state_list_anim = 0x7f020010;

    public static final int mtrl_btn_state_list_anim = 0x7f020016;

    public static final int mtrl_btn_unelevated_state_list_anim = 0x7f020017;

    public static final int mtrl_card_state_list_anim = 0x7f020018;

    public static final int mtrl_chip_state_list_anim = 0x7f020019;

    public static final int mtrl_extended_fab_change_size_collapse_motion_spec = 0x7f02001a;

    public static final int mtrl_extended_fab_change_size_expand_motion_spec = 0x7f02001b;

    public static final int mtrl_extended_fab_hide_motion_spec = 0x7f02001c;

    public static final int mtrl_extended_fab_show_motion_spec = 0x7f02001d;

    public static final int mtrl_extended_fab_state_list_animator = 0x7f02001e;

    public static final int mtrl_fab_hide_motion_spec = 0x7f02001f;

    public static final int mtrl_fab_show_motion_spec = 0x7f020020;

    public static final int mtrl_fab_transformation_sheet_collapse_spec = 0x7f020021;

    public static final int mtrl_fab_transformation_sheet_expand_spec = 0x7f020022;

    /**
     * Blocks instantiation, so access is only through the static fields.
     */
    private R$animator() {
    }

}
