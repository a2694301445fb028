/*
 * Holds the integer identifiers of animation resources as static constants, one field per
 * animation, so that code can name an animation by a field such as R$anim.abc_fade_in instead of a
 * raw number. Every value shares the upper half 0x7f01 and the values rise in step with the
 * alphabetical order of the names. Nothing is computed at run time and there is no state beyond
 * these constants. A field holds only an identifier, so a caller must pass it to whatever loads
 * the animation to get the animation itself.
 */
package com.syteza.filemanager.faceCluster;

public final class R$anim {
    /**
     * The private constructor stops anyone from creating instances, because the class only carries
     * static constants that are read as R$anim.name.
     */
    private R$anim() {}

    /**
     * Each field is a static final int set from a literal, which makes it a compile-time constant
     * that Java copies into every class that reads it. If a value here changes, callers compiled
     * earlier keep the old number until they are recompiled too.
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
     * The eight zui activity transitions hold consecutive values from 0x7f01000c to 0x7f010013.
     * They cover open and close, each with an enter and an exit and a horizontal variant of each.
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
     * The values are not contiguous: 0x7f010013 is followed by 0x7f010018. Code must therefore
     * refer to each field by name and never derive one identifier by adding an offset to another.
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
    /**
     * A field named button_anim also exists in R$animator with the value 0x7f020000. The two are
     * separate identifiers, so choosing the wrong class gives a different number even though the
     * names match.
     */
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
    /**
     * The four linear_indeterminate entries are the two combinations of line1 and line2 with head
     * and tail, with values 0x7f010030 to 0x7f010033.
     */
    public static final int linear_indeterminate_line1_head_interpolator = 0x7f010030;
    public static final int linear_indeterminate_line1_tail_interpolator = 0x7f010031;
    public static final int linear_indeterminate_line2_head_interpolator = 0x7f010032;
    public static final int linear_indeterminate_line2_tail_interpolator = 0x7f010033;
    /**
     * The m3 and mtrl bottom sheet slide entries form parallel in and out pairs (0x7f010035/36 and
     * 0x7f01003d/3e), so switching from one style to the other means replacing both fields of a
     * pair.
     */
    public static final int m3_bottom_sheet_slide_in = 0x7f010035;
    public static final int m3_bottom_sheet_slide_out = 0x7f010036;
    public static final int m3_motion_fade_enter = 0x7f010037;
    public static final int m3_motion_fade_exit = 0x7f010038;
    public static final int m3_side_sheet_enter_from_left = 0x7f010039;
    public static final int m3_side_sheet_enter_from_right = 0x7f01003a;
    public static final int m3_side_sheet_exit_to_left = 0x7f01003b;
    public static final int m3_side_sheet_exit_to_right = 0x7f01003c;
    public static final int mtrl_bottom_sheet_slide_in = 0x7f01003d;
    public static final int mtrl_bottom_sheet_slide_out = 0x7f01003e;
    public static final int mtrl_card_lowers_interpolator = 0x7f01003f;
    /**
     * options_panel_enter has a plain form plus short, medium and long forms, and each of the
     * three timed forms has a horizontal counterpart. The exit side has only a plain form and one
     * horizontal form.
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
    /**
     * push_down_out and push_up_in sit at adjacent values 0x7f010058 and 0x7f010059, and their
     * names give them opposite direction and role.
     */
    public static final int push_down_out = 0x7f010058;
    public static final int push_up_in = 0x7f010059;
}
