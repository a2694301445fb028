/*
 * Holds a second table of named int constants in the same style as the identifier table: public
 * static final literals, copied into referencing classes when they are compiled, with names in
 * character-code order and strictly rising values. Its smallest value, 2131427328, is larger than
 * the largest identifier value, 2131364031, so no number appears in both tables.
 */
package com.syteza.filemanager.resources;

public final class R$integer {
    /**
     * The first two values, 2131427328 and 2131427329, are consecutive, but the sequence later
     * skips, for example from 2131427332 to 2131427335.
     */
    public static final int abc_config_activityDefaultDur = 2131427328;
    public static final int abc_config_activityShortDur = 2131427329;
    public static final int action_dialog_message_title_max_lines = 2131427330;
    public static final int action_dialog_title_max_lines = 2131427331;
    public static final int alert_dialog_title_only_max_lines = 2131427332;
    /**
     * The field holds 2131427335 whatever count its name suggests; code must not treat this number
     * as the count itself.
     */
    public static final int bottom_bar_tool_bar_item_max_count = 2131427335;
    public static final int cancel_button_image_alpha = 2131427337;
    public static final int config_activityDefaultDur = 2131427341;
    public static final int config_activityShortDur = 2131427342;
    public static final int config_list_batch_remove_base_time = 2131427343;
    public static final int config_list_batch_remove_offset_time = 2131427344;
    public static final int config_list_bounce_left_back_time = 2131427345;
    public static final int config_list_bounce_left_rush_time = 2131427346;
    public static final int config_list_bounce_top_back_time = 2131427347;
    public static final int config_list_bounce_top_rush_time = 2131427348;
    public static final int config_list_header_anim_time = 2131427349;
    public static final int config_list_item_anim_base_time = 2131427350;
    public static final int config_list_item_anim_offset_time = 2131427351;
    public static final int config_shortAnimTime = 2131427353;
    public static final int config_tooltipAnimTime = 2131427354;
    public static final int date_picker_dialogx_wheel_count = 2131427355;
    public static final int editor_floating_window_menu_text_selection_offset_x = 2131427360;
    public static final int editor_floating_window_menu_text_selection_offset_y = 2131427361;
    public static final int feedback_column_count = 2131427364;
    public static final int inline_edittext_preference_edit_weight = 2131427370;
    public static final int inline_edittext_preference_text_weight = 2131427371;
    public static final int preference_fragment_scrollbarStyle = 2131427438;
    public static final int preference_screen_header_scrollbarStyle = 2131427439;
    public static final int preferences_left_pane_weight = 2131427440;
    public static final int preferences_right_pane_weight = 2131427441;
    /**
     * status_bar_notification_info_maxnum is 2131427445, following preferences_right_pane_weight
     * at 2131427441 after a gap of four.
     */
    public static final int status_bar_notification_info_maxnum = 2131427445;
    public static final int time_picker_dialogx_wheel_count = 2131427446;

    /**
     * Private with an empty body, so the class cannot be instantiated and serves only as a holder
     * for the static fields above.
     */
    private R$integer() {
    }
}
