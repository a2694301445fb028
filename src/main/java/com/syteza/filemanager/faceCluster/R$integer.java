/*
 * Holds the integer identifiers of integer resources as static constants that share the upper half
 * 0x7f0b, covering durations, line limits, counts, weights and shape settings. The main trap is
 * that a field's value is the identifier, not the number the resource stores. For example,
 * bottom_sheet_slide_duration holds 0x7f0b0008, and a caller must resolve it to get the duration.
 * Every value is a compile-time constant, so callers compiled against an older value keep it until
 * they are rebuilt.
 */
package com.syteza.filemanager.faceCluster;

public final class R$integer {
    /**
     * The private constructor prevents instances, since the class exists only to hold its static
     * identifiers.
     */
    private R$integer() {}

    /**
     * abc_config_activityDefaultDur and config_activityDefaultDur are separate fields with
     * different values (0x7f0b0000 and 0x7f0b000d), and the same goes for the short duration pair.
     * Choosing one or the other picks a different resource.
     */
    public static final int abc_config_activityDefaultDur = 0x7f0b0000;
    public static final int abc_config_activityShortDur = 0x7f0b0001;
    public static final int action_dialog_message_title_max_lines = 0x7f0b0002;
    public static final int action_dialog_title_max_lines = 0x7f0b0003;
    public static final int alert_dialog_title_only_max_lines = 0x7f0b0004;
    public static final int app_bar_elevation_anim_duration = 0x7f0b0005;
    public static final int bottom_bar_tool_bar_item_max_count = 0x7f0b0007;
    public static final int bottom_sheet_slide_duration = 0x7f0b0008;
    /**
     * cancel_button_image_alpha is an identifier too. Using 0x7f0b0009 directly as an alpha value
     * would treat the identifier as the stored number.
     */
    public static final int cancel_button_image_alpha = 0x7f0b0009;
    public static final int config_activityDefaultDur = 0x7f0b000d;
    public static final int config_activityShortDur = 0x7f0b000e;
    /**
     * The config_list entries come in groups: batch remove and item animation each have a base and
     * an offset time, and bounce has rush and back times for both left and top.
     */
    public static final int config_list_batch_remove_base_time = 0x7f0b000f;
    public static final int config_list_batch_remove_offset_time = 0x7f0b0010;
    public static final int config_list_bounce_left_back_time = 0x7f0b0011;
    public static final int config_list_bounce_left_rush_time = 0x7f0b0012;
    public static final int config_list_bounce_top_back_time = 0x7f0b0013;
    public static final int config_list_bounce_top_rush_time = 0x7f0b0014;
    public static final int config_list_header_anim_time = 0x7f0b0015;
    public static final int config_list_item_anim_base_time = 0x7f0b0016;
    public static final int config_list_item_anim_offset_time = 0x7f0b0017;
    public static final int config_shortAnimTime = 0x7f0b0019;
    public static final int config_tooltipAnimTime = 0x7f0b001a;
    /**
     * date_picker_dialogx_wheel_count and time_picker_dialogx_wheel_count are separate identifiers
     * (0x7f0b001b and 0x7f0b0076), so the two pickers read separate counts.
     */
    public static final int date_picker_dialogx_wheel_count = 0x7f0b001b;
    public static final int design_snackbar_text_max_lines = 0x7f0b001d;
    public static final int design_tab_indicator_anim_duration_ms = 0x7f0b001e;
    public static final int editor_floating_window_menu_text_selection_offset_x = 0x7f0b0020;
    public static final int editor_floating_window_menu_text_selection_offset_y = 0x7f0b0021;
    public static final int feedback_column_count = 0x7f0b0024;
    /**
     * hide_password_duration and show_password_duration are a pair at 0x7f0b0028 and 0x7f0b0074.
     * They are not adjacent, so neither can be found from the other.
     */
    public static final int hide_password_duration = 0x7f0b0028;
    public static final int inline_edittext_preference_edit_weight = 0x7f0b002a;
    public static final int inline_edittext_preference_text_weight = 0x7f0b002b;
    public static final int m3_badge_max_number = 0x7f0b002e;
    public static final int m3_btn_anim_delay_ms = 0x7f0b002f;
    public static final int m3_btn_anim_duration_ms = 0x7f0b0030;
    public static final int m3_card_anim_delay_ms = 0x7f0b0031;
    public static final int m3_card_anim_duration_ms = 0x7f0b0032;
    public static final int m3_chip_anim_duration = 0x7f0b0033;
    /**
     * The m3_sys_motion durations are a grid of four levels (extra_long, long, medium and short)
     * with four steps each. They run in ascending values from 0x7f0b0034 to 0x7f0b0043.
     */
    public static final int m3_sys_motion_duration_extra_long1 = 0x7f0b0034;
    public static final int m3_sys_motion_duration_extra_long2 = 0x7f0b0035;
    public static final int m3_sys_motion_duration_extra_long3 = 0x7f0b0036;
    public static final int m3_sys_motion_duration_extra_long4 = 0x7f0b0037;
    public static final int m3_sys_motion_duration_long1 = 0x7f0b0038;
    public static final int m3_sys_motion_duration_long2 = 0x7f0b0039;
    public static final int m3_sys_motion_duration_long3 = 0x7f0b003a;
    public static final int m3_sys_motion_duration_long4 = 0x7f0b003b;
    public static final int m3_sys_motion_duration_medium1 = 0x7f0b003c;
    public static final int m3_sys_motion_duration_medium2 = 0x7f0b003d;
    public static final int m3_sys_motion_duration_medium3 = 0x7f0b003e;
    public static final int m3_sys_motion_duration_medium4 = 0x7f0b003f;
    public static final int m3_sys_motion_duration_short1 = 0x7f0b0040;
    public static final int m3_sys_motion_duration_short2 = 0x7f0b0041;
    public static final int m3_sys_motion_duration_short3 = 0x7f0b0042;
    public static final int m3_sys_motion_duration_short4 = 0x7f0b0043;
    public static final int m3_sys_motion_path = 0x7f0b0044;
    /**
     * The six corner family entries name shape settings for each corner size, and each must be
     * resolved to get the family value it stores.
     */
    public static final int m3_sys_shape_corner_extra_large_corner_family = 0x7f0b0045;
    public static final int m3_sys_shape_corner_extra_small_corner_family = 0x7f0b0046;
    public static final int m3_sys_shape_corner_full_corner_family = 0x7f0b0047;
    public static final int m3_sys_shape_corner_large_corner_family = 0x7f0b0048;
    public static final int m3_sys_shape_corner_medium_corner_family = 0x7f0b0049;
    public static final int m3_sys_shape_corner_small_corner_family = 0x7f0b004a;
    /**
     * The material_motion durations offer only two steps per level, long, medium and short, unlike
     * the four steps of the m3_sys_motion grid above.
     */
    public static final int material_motion_duration_long_1 = 0x7f0b004b;
    public static final int material_motion_duration_long_2 = 0x7f0b004c;
    public static final int material_motion_duration_medium_1 = 0x7f0b004d;
    public static final int material_motion_duration_medium_2 = 0x7f0b004e;
    public static final int material_motion_duration_short_1 = 0x7f0b004f;
    public static final int material_motion_duration_short_2 = 0x7f0b0050;
    public static final int material_motion_path = 0x7f0b0051;
    /**
     * The values jump from 0x7f0b0051 to 0x7f0b0058 here, which shows again that identifiers
     * cannot be computed from their neighbours.
     */
    public static final int mtrl_badge_max_character_count = 0x7f0b0058;
    public static final int mtrl_btn_anim_delay_ms = 0x7f0b0059;
    public static final int mtrl_btn_anim_duration_ms = 0x7f0b005a;
    public static final int mtrl_calendar_header_orientation = 0x7f0b005b;
    public static final int mtrl_calendar_selection_text_lines = 0x7f0b005c;
    public static final int mtrl_calendar_year_selector_span = 0x7f0b005d;
    public static final int mtrl_card_anim_delay_ms = 0x7f0b005e;
    public static final int mtrl_card_anim_duration_ms = 0x7f0b005f;
    public static final int mtrl_chip_anim_duration = 0x7f0b0060;
    public static final int mtrl_switch_thumb_motion_duration = 0x7f0b0061;
    public static final int mtrl_switch_thumb_post_morphing_duration = 0x7f0b0062;
    public static final int mtrl_switch_thumb_pre_morphing_duration = 0x7f0b0063;
    public static final int mtrl_switch_thumb_pressed_duration = 0x7f0b0064;
    /**
     * The switch viewport entries hold identifiers for viewport geometry: a thumb center
     * coordinate and size, plus a track width and height.
     */
    public static final int mtrl_switch_thumb_viewport_center_coordinate = 0x7f0b0065;
    public static final int mtrl_switch_thumb_viewport_size = 0x7f0b0066;
    public static final int mtrl_switch_track_viewport_height = 0x7f0b0067;
    public static final int mtrl_switch_track_viewport_width = 0x7f0b0068;
    public static final int mtrl_tab_indicator_anim_duration_ms = 0x7f0b0069;
    /**
     * mtrl_view_gone, mtrl_view_invisible and mtrl_view_visible hold identifiers 0x7f0b006a to
     * 0x7f0b006c, not visibility codes. A caller must resolve them before using them as a
     * visibility value.
     */
    public static final int mtrl_view_gone = 0x7f0b006a;
    public static final int mtrl_view_invisible = 0x7f0b006b;
    public static final int mtrl_view_visible = 0x7f0b006c;
    public static final int preference_fragment_scrollbarStyle = 0x7f0b006e;
    public static final int preference_screen_header_scrollbarStyle = 0x7f0b006f;
    /**
     * The left and right pane weights are meant to be read together, since each weight only has
     * meaning next to the other.
     */
    public static final int preferences_left_pane_weight = 0x7f0b0070;
    public static final int preferences_right_pane_weight = 0x7f0b0071;
    public static final int show_password_duration = 0x7f0b0074;
    public static final int status_bar_notification_info_maxnum = 0x7f0b0075;
    public static final int time_picker_dialogx_wheel_count = 0x7f0b0076;
}
