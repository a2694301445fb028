/*
 * Holds integer identifiers for animation resources, each a compile-time constant that callers
 * pass to the Android resource APIs, for example when loading an animation or setting an activity
 * or popup transition, to look up its definition at run time. The class keeps no state and has no
 * methods, and its private constructor blocks instances, so the fields are only read statically.
 * Every value here follows the platform resource ID layout. The top byte is 0x7f for the app
 * package, the next byte is 0x01 for this resource type, and the low 16 bits are the entry index.
 */
package com.syteza.filemanager.mirror;

/**
 * The class is final and holds only static constants. Because the fields are compile-time
 * constants, any code that reads them copies the literal value into itself, so changing a value
 * here without rebuilding the callers leaves them holding the old ID.
 */
public final class R$anim {
    /**
     * As an example of the layout, 0x7f010000 splits into package 0x7f, type 0x01 and entry
     * 0x0000, which is the first entry of this type.
     */
    public static final int abc_fade_in = 0x7f010000;

    public static final int abc_fade_out = 0x7f010001;

    public static final int abc_grow_fade_in_from_bottom = 0x7f010002;

    public static final int abc_popup_enter = 0x7f010003;

    public static final int abc_popup_exit = 0x7f010004;

    public static final int abc_shrink_fade_out_from_bottom = 0x7f010005;

    public static final int abc_slide_in_bottom = 0x7f010006;

    public static final int abc_slide_in_top = 0x7f010007;

    public static final int abc_slide_out_bottom = 0x7f010008;

    public static final int abc_slide_out_top = 0x7f010009;

    public static final int abc_tooltip_enter = 0x7f01000a;

    public static final int abc_tooltip_exit = 0x7f01000b;

    /**
     * Each of the four activity open and close enter and exit IDs has a separate _horizontal twin
     * with its own entry index, so switching orientation means choosing the other constant, not
     * adjusting this value.
     */
    public static final int activity_close_enter_zui = 0x7f01000c;

    public static final int activity_close_enter_zui_horizontal = 0x7f01000d;

    public static final int activity_close_exit_zui = 0x7f01000e;

    public static final int activity_close_exit_zui_horizontal = 0x7f01000f;

    public static final int activity_open_enter_zui = 0x7f010010;

    public static final int activity_open_enter_zui_horizontal = 0x7f010011;

    public static final int activity_open_exit_zui = 0x7f010012;

    public static final int activity_open_exit_zui_horizontal = 0x7f010013;

    /**
     * Entry indices go from 0x0013 straight to 0x0018 here, so the IDs are not dense, and no ID
     * may be derived by adding an offset to another.
     */
    public static final int btn_checkbox_to_checked_box_inner_merged_animation = 0x7f010018;

    public static final int btn_checkbox_to_checked_box_outer_merged_animation = 0x7f010019;

    public static final int btn_checkbox_to_checked_icon_null_animation = 0x7f01001a;

    public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 0x7f01001b;

    public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 0x7f01001c;

    public static final int btn_checkbox_to_unchecked_icon_null_animation = 0x7f01001d;

    public static final int btn_radio_to_off_mtrl_dot_group_animation = 0x7f01001e;

    public static final int btn_radio_to_off_mtrl_ring_outer_animation = 0x7f01001f;

    public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 0x7f010020;

    public static final int btn_radio_to_on_mtrl_dot_group_animation = 0x7f010021;

    public static final int btn_radio_to_on_mtrl_ring_outer_animation = 0x7f010022;

    public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 0x7f010023;

    public static final int button_anim = 0x7f010024;

    public static final int design_bottom_sheet_slide_in = 0x7f010025;

    public static final int design_bottom_sheet_slide_out = 0x7f010026;

    public static final int design_snackbar_in = 0x7f010027;

    public static final int design_snackbar_out = 0x7f010028;

    public static final int dialog_enter = 0x7f010029;

    public static final int dialog_exit = 0x7f01002a;

    public static final int float_left_bottom = 0x7f01002b;

    public static final int float_left_top = 0x7f01002c;

    public static final int float_right_bottom = 0x7f01002d;

    public static final int float_right_top = 0x7f01002e;

    public static final int fragment_fast_out_extra_slow_in = 0x7f01002f;

    public static final int mtrl_bottom_sheet_slide_in = 0x7f01003d;

    public static final int mtrl_bottom_sheet_slide_out = 0x7f01003e;

    public static final int mtrl_card_lowers_interpolator = 0x7f01003f;

    /**
     * Seven enter variants share this prefix and differ only by length and orientation suffix, and
     * each is a distinct ID rather than an offset from one base.
     */
    public static final int options_panel_enter = 0x7f010045;

    public static final int options_panel_enter_long = 0x7f010046;

    public static final int options_panel_enter_long_horizontal = 0x7f010047;

    public static final int options_panel_enter_medium = 0x7f010048;

    public static final int options_panel_enter_medium_horizontal = 0x7f010049;

    public static final int options_panel_enter_short = 0x7f01004a;

    public static final int options_panel_enter_short_horizontal = 0x7f01004b;

    public static final int options_panel_exit = 0x7f01004c;

    public static final int options_panel_exit_horizontal = 0x7f01004d;

    public static final int popup_enter_material = 0x7f010052;

    public static final int popup_enter_zui = 0x7f010053;

    public static final int popup_exit_material = 0x7f010054;

    public static final int popup_exit_zui = 0x7f010055;

    public static final int push_down_out = 0x7f010058;

    public static final int push_up_in = 0x7f010059;

    /**
     * Private and empty so that no instance can be made, which leaves the class as a namespace for
     * the constants.
     */
    private R$anim() {
    }

}
