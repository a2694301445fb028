package com.syteza.filemanager.lcpsdklsf4_2_x;

public final class R {

    public static final class array {
        public static final int alphabetic_index_bar_horizontal_values = 2130903041;
        public static final int alphabetic_index_bar_values = 2130903042;
        public static final int datePickerXMonth = 2130903052;
        public static final int datePickerXWeek = 2130903053;
        public static final int emails = 2130903055;

        private array() {
        }
    }

    public static final class anim {
        public static final int abc_fade_in = 2130771968;
        public static final int abc_fade_out = 2130771969;
        public static final int abc_grow_fade_in_from_bottom = 2130771970;
        public static final int abc_popup_enter = 2130771971;
        public static final int abc_popup_exit = 2130771972;
        public static final int abc_shrink_fade_out_from_bottom = 2130771973;
        public static final int abc_slide_in_bottom = 2130771974;
        public static final int abc_slide_in_top = 2130771975;
        public static final int abc_slide_out_bottom = 2130771976;
        public static final int abc_slide_out_top = 2130771977;
        public static final int abc_tooltip_enter = 2130771978;
        public static final int abc_tooltip_exit = 2130771979;
        public static final int activity_close_enter_zui = 2130771980;
        public static final int activity_close_enter_zui_horizontal = 2130771981;
        public static final int activity_close_exit_zui = 2130771982;
        public static final int activity_close_exit_zui_horizontal = 2130771983;
        public static final int activity_open_enter_zui = 2130771984;
        public static final int activity_open_enter_zui_horizontal = 2130771985;
        public static final int activity_open_exit_zui = 2130771986;
        public static final int activity_open_exit_zui_horizontal = 2130771987;
        public static final int button_anim = 2130772004;
        public static final int dialog_enter = 2130772009;
        public static final int dialog_exit = 2130772010;
        public static final int float_left_bottom = 2130772011;
        public static final int float_left_top = 2130772012;
        public static final int float_right_bottom = 2130772013;
        public static final int float_right_top = 2130772014;
        public static final int options_panel_enter = 2130772037;
        public static final int options_panel_enter_long = 2130772038;
        public static final int options_panel_enter_long_horizontal = 2130772039;
        public static final int options_panel_enter_medium = 2130772040;
        public static final int options_panel_enter_medium_horizontal = 2130772041;
        public static final int options_panel_enter_short = 2130772042;
        public static final int options_panel_enter_short_horizontal = 2130772043;
        public static final int options_panel_exit = 2130772044;
        public static final int options_panel_exit_horizontal = 2130772045;
        public static final int popup_enter_material = 2130772050;
        public static final int popup_enter_zui = 2130772051;
        public static final int popup_exit_material = 2130772052;
        public static final int popup_exit_zui = 2130772053;
        public static final int push_down_out = 2130772056;
        public static final int push_up_in = 2130772057;

        private anim() {
        }
    }

    public static final class animator {
        public static final int button_anim = 2130837504;

        private animator() {
        }
    }
}
