/*
 * Lists named int identifiers as public static final constants in a final class with a private
 * constructor, so it is only read statically. Each initializer is a constant expression, so javac
 * copies the values into reading classes, and changing one here requires recompiling them. There
 * is no static block, so every field can serve as a switch case label.
 */
package com.syteza.filemanager.utils;

public final class R$integer {
	   /**
	    * Every value has the high half 0x7f0b and rises in listing order, with gaps; for example,
	    * it jumps from 0x7f0b0004 to 0x7f0b0007. The first value, 0x7f0b0000, is 2131427328 in
	    * decimal.
	    */
	   public static final int abc_config_activityDefaultDur   =0x7f0b0000;
	    public static final int abc_config_activityShortDur   =0x7f0b0001;
	    public static final int action_dialog_message_title_max_lines   =0x7f0b0002;
	    public static final int action_dialog_title_max_lines   =0x7f0b0003;
	    public static final int alert_dialog_title_only_max_lines   =0x7f0b0004;
	    public static final int bottom_bar_tool_bar_item_max_count   =0x7f0b0007;
	    public static final int cancel_button_image_alpha   =0x7f0b0009;
	    public static final int config_activityDefaultDur   =0x7f0b000d;
	    public static final int config_activityShortDur   =0x7f0b000e;
	    public static final int config_list_batch_remove_base_time   =0x7f0b000f;
	    public static final int config_list_batch_remove_offset_time   =0x7f0b0010;
	    public static final int config_list_bounce_left_back_time   =0x7f0b0011;
	    public static final int config_list_bounce_left_rush_time   =0x7f0b0012;
	    public static final int config_list_bounce_top_back_time   =0x7f0b0013;
	    public static final int config_list_bounce_top_rush_time   =0x7f0b0014;
	    public static final int config_list_header_anim_time   =0x7f0b0015;
	    public static final int config_list_item_anim_base_time   =0x7f0b0016;
	    public static final int config_list_item_anim_offset_time   =0x7f0b0017;
	    public static final int config_shortAnimTime   =0x7f0b0019;
	    public static final int config_tooltipAnimTime   =0x7f0b001a;
	    public static final int date_picker_dialogx_wheel_count   =0x7f0b001b;
	    public static final int editor_floating_window_menu_text_selection_offset_x   =0x7f0b0020;
	    public static final int editor_floating_window_menu_text_selection_offset_y   =0x7f0b0021;
	    public static final int feedback_column_count   =0x7f0b0024;
	    public static final int inline_edittext_preference_edit_weight   =0x7f0b002a;
	    public static final int inline_edittext_preference_text_weight   =0x7f0b002b;
	    public static final int preference_fragment_scrollbarStyle   =0x7f0b006e;
	    public static final int preference_screen_header_scrollbarStyle   =0x7f0b006f;
	    public static final int preferences_left_pane_weight   =0x7f0b0070;
	    public static final int preferences_right_pane_weight   =0x7f0b0071;
	    public static final int status_bar_notification_info_maxnum   =0x7f0b0075;
	    public static final int time_picker_dialogx_wheel_count   =0x7f0b0076;
	  
	  /**
	   * The private constructor, together with the final class, prevents both instances and
	   * subclasses.
	   */
	  private R$integer()
	  {
	  }
	}
