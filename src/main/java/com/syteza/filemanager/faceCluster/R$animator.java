/*
 * Holds the integer identifiers of animator resources as static constants, each sharing the upper
 * half 0x7f02, so that callers can refer to state-list animators and motion specs by name. A field
 * holds only the identifier, and the animator itself has to be loaded through it.
 */
package com.syteza.filemanager.faceCluster;

public final class R$animator {
    /**
     * The private constructor prevents instances, and every member is static.
     */
    private R$animator() {}

    /**
     * This value, 0x7f020000, differs from R$anim.button_anim (0x7f010024) even though the names
     * match, so the class used decides which resource is meant.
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
    public static final int m3_appbar_state_list_animator = 0x7f02000a;
    public static final int m3_btn_elevated_btn_state_list_anim = 0x7f02000b;
    public static final int m3_btn_state_list_anim = 0x7f02000c;
    public static final int m3_card_elevated_state_list_anim = 0x7f02000d;
    public static final int m3_card_state_list_anim = 0x7f02000e;
    public static final int m3_chip_state_list_anim = 0x7f02000f;
    public static final int m3_elevated_chip_state_list_anim = 0x7f020010;
    /**
     * The m3 and mtrl extended fab entries form parallel sets of collapse, expand, hide, show and
     * state-list entries. Moving from one set to the other means swapping every matching field,
     * not just one.
     */
    public static final int m3_extended_fab_change_size_collapse_motion_spec = 0x7f020011;
    public static final int m3_extended_fab_change_size_expand_motion_spec = 0x7f020012;
    public static final int m3_extended_fab_hide_motion_spec = 0x7f020013;
    public static final int m3_extended_fab_show_motion_spec = 0x7f020014;
    public static final int m3_extended_fab_state_list_animator = 0x7f020015;
    public static final int mtrl_btn_state_list_anim = 0x7f020016;
    public static final int mtrl_btn_unelevated_state_list_anim = 0x7f020017;
    public static final int mtrl_card_state_list_anim = 0x7f020018;
    public static final int mtrl_chip_state_list_anim = 0x7f020019;
    public static final int mtrl_extended_fab_change_size_collapse_motion_spec = 0x7f02001a;
    public static final int mtrl_extended_fab_change_size_expand_motion_spec = 0x7f02001b;
    public static final int mtrl_extended_fab_hide_motion_spec = 0x7f02001c;
    public static final int mtrl_extended_fab_show_motion_spec = 0x7f02001d;
    public static final int mtrl_extended_fab_state_list_animator = 0x7f02001e;
    /**
     * mtrl_fab_hide_motion_spec and mtrl_fab_show_motion_spec are the hide and show pair for the
     * plain fab, at 0x7f02001f and 0x7f020020.
     */
    public static final int mtrl_fab_hide_motion_spec = 0x7f02001f;
    public static final int mtrl_fab_show_motion_spec = 0x7f020020;
    public static final int mtrl_fab_transformation_sheet_collapse_spec = 0x7f020021;
    public static final int mtrl_fab_transformation_sheet_expand_spec = 0x7f020022;
}
