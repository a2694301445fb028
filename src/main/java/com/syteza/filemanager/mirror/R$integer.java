/*
 * Holds the IDs of integer resources, with type byte 0x0b, such as animation durations, delays,
 * line limits, counts and layout weights that code reads through the resource APIs. The constants
 * are only lookup keys. The numbers they name, such as a duration, live in the resource tables and
 * are read at run time. As with the other holders, the class has only static final fields and a
 * private constructor.
 */
package com.syteza.filemanager.mirror;

public final class R$integer {
    /**
     * An ID is not the value it names. abc_config_activityDefaultDur is 0x7f0b0000, which is entry
     * 0, and reading it through the resources yields the configured integer, not zero.
     */
    public static final int abc_config_activityDefaultDur = 0x7f0b0000;

    public static final int abc_config_activityShortDur = 0x7f0b0001;

    public static final int action_dialog_message_title_max_lines = 0x7f0b0002;

    public static final int action_dialog_title_max_lines = 0x7f0b0003;

    public static final int alert_dialog_title_only_max_lines = 0x7f0b0004;

    public static final int app_bar_elevation_anim_duration = 0x7f0b0005;

    /**
     * The entry index goes from 0x0005 straight to 0x0007, so a neighbouring field cannot be
     * reached by arithmetic on this one.
     */
    public static final int bottom_bar_tool_bar_item_max_count = 0x7f0b0007;

    public static final int bottom_sheet_slide_duration = 0x7f0b0008;

    public static final int cancel_button_image_alpha = 0x7f0b0009;

    public static final int config_activityDefaultDur = 0x7f0b000d;

    public static final int config_activityShortDur = 0x7f0b000e;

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

    public static final int date_picker_dialogx_wheel_count = 0x7f0b001b;

    public static final int design_snackbar_text_max_lines = 0x7f0b001d;

    public static final int design_tab_indicator_anim_duration_ms = 0x7f0b001e;

    public static final int editor_floating_window_menu_text_selection_offset_x = 0x7f0b0020;

    public static final int editor_floating_window_menu_text_selection_offset_y = 0x7f0b0021;

    public static final int feedback_column_count = 0x7f0b0024;

    public static final int hide_password_duration = 0x7f0b0028;

    public static final int inline_edittext_preference_edit_weight = 0x7f0b002a;

    public static final int inline_edittext_preference_text_weight = 0x7f0b002b;

    public static final int m3_btn_anim_delay_ms = 0x7f0b002f;

    public static final int m3_btn_anim_duration_ms = 0x7f0b0030;

    public static final int m3_card_anim_delay_ms = 0x7f0b0031;

    public static final int m3_card_anim_duration_ms = 0x7f0b0032;

    public static final int m3_chip_anim_duration = 0x7f0b0033;

    /**
     * Durations come in numbered pairs such as long1 and long2, and the entry indices between
     * groups jump, as from 0x0039 to 0x003c, so each must be referenced by name.
     */
    public static final int m3_sys_motion_duration_long1 = 0x7f0b0038;

    public static final int m3_sys_motion_duration_long2 = 0x7f0b0039;

    public static final int m3_sys_motion_duration_medium1 = 0x7f0b003c;

    public static final int m3_sys_motion_duration_medium2 = 0x7f0b003d;

    public static final int m3_sys_motion_duration_short1 = 0x7f0b0040;

    public static final int m3_sys_motion_duration_short2 = 0x7f0b0041;

    public static final int m3_sys_motion_path = 0x7f0b0044;

    public static final int material_motion_duration_long_1 = 0x7f0b004b;

    public static final int material_motion_duration_long_2 = 0x7f0b004c;

    public static final int material_motion_duration_medium_1 = 0x7f0b004d;

    public static final int material_motion_duration_medium_2 = 0x7f0b004e;

    public static final int material_motion_duration_short_1 = 0x7f0b004f;

    public static final int material_motion_duration_short_2 = 0x7f0b0050;

    public static final int material_motion_path = 0x7f0b0051;

    public static final int mtrl_badge_max_character_count = 0x7f0b0058;

    public static final int mtrl_btn_anim_delay_ms = 0x7f0b0059;

    public static final int mtrl_btn_anim_duration_ms = 0x7f0b005a;

    public static final int mtrl_calendar_header_orientation = 0x7f0b005b;

    public static final int mtrl_calendar_selection_text_lines = 0x7f0b005c;

    public static final int mtrl_calendar_year_selector_span = 0x7f0b005d;

    public static final int mtrl_card_anim_delay_ms = 0x7f0b005e;

    public static final int mtrl_card_anim_duration_ms = 0x7f0b005f;

    public static final int mtrl_chip_anim_duration = 0x7f0b0060;

    public static final int mtrl_tab_indicator_anim_duration_ms = 0x7f0b0069;

    /**
     * These three IDs are distinct keys. The integer each one resolves to comes from the resource
     * table and differs from the ID value itself, so never compare an ID directly against a view
     * visibility constant.
     */
    public static final int mtrl_view_gone = 0x7f0b006a;

    public static final int mtrl_view_invisible = 0x7f0b006b;

    public static final int mtrl_view_visible = 0x7f0b006c;

    public static final int preference_fragment_scrollbarStyle = 0x7f0b006e;

    public static final int preference_screen_header_scrollbarStyle = 0x7f0b006f;

    /**
     * The left and right pane weights are separate resources, and a layout that uses both divides
     * space by their resolved values, not by these IDs.
     */
    public static final int preferences_left_pane_weight = 0x7f0b0070;

    public static final int preferences_right_pane_weight = 0x7f0b0071;

    public static final int show_password_duration = 0x7f0b0074;

    public static final int status_bar_notification_info_maxnum = 0x7f0b0075;

    public static final int time_picker_dialogx_wheel_count = 0x7f0b0076;

    /**
     * Prevents instances, since the class only groups constants.
     */
    private R$integer() {
    }

}
