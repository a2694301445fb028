/*
 * Holds a flat table of named int constants that other code reads as fixed numeric keys; there are
 * no methods, no instances and no state that changes at run time. Every field is public static
 * final with a literal initializer, so each is a compile-time constant that a referencing class
 * copies into its own compiled code instead of reading it from here. Names run in character-code
 * order (uppercase letters and digits sort before an underscore, and an underscore before
 * lowercase), and the values rise strictly down the list, so no two names share a value. The
 * numbers are not contiguous, so code must use the names rather than arithmetic on the values.
 */
package com.syteza.filemanager.resources;

/**
 * Declared final with only a private constructor, so the class cannot be subclassed or
 * instantiated and is used purely through its static fields; because those fields are compile-time
 * constants they are also legal as case labels in a switch statement.
 */
public final class R$id {
    /**
     * Smallest value in the table; every later field is larger, up to 2131364031 at the end, so
     * any value below 2131361813 or above 2131364031 matches no name here.
     */
    public static final int ac_active = 2131361813;
    public static final int ac_all = 2131361814;
    public static final int ac_all_layout = 2131361815;
    public static final int ac_cancel = 2131361816;
    public static final int ac_name_phone = 2131361817;
    public static final int ac_ok = 2131361818;
    public static final int ac_resend_btn = 2131361819;
    public static final int ac_title = 2131361820;
    public static final int ac_titlelayout = 2131361821;
    /**
     * The next field jumps from 2131361822 to 2131361824, skipping 2131361823, which is the first
     * of many gaps; a value computed as "this constant plus one" may therefore match no field at
     * all.
     */
    public static final int ac_verify_code_etext = 2131361822;
    public static final int accessibility_action_clickable_span = 2131361824;
    /**
     * The numbered family that starts here is ordered as text, not by its numeric suffix: after _0
     * = 2131361825 and _1 = 2131361826 comes _10 = 2131361827, and _2 only appears at 2131361837.
     * Code that picks member N by adding N to the _0 value gets the wrong field, since 2131361825
     * + 2 lands on _10 instead of _2; such code must name each field or build its own lookup
     * array.
     */
    public static final int accessibility_custom_action_0 = 2131361825;
    public static final int accessibility_custom_action_1 = 2131361826;
    /**
     * _10 through _19 sit between _1 and _2 because "1" followed by another digit sorts before "2"
     * when compared character by character; the same holds for _20 through _29 and for _30 and _31
     * further down.
     */
    public static final int accessibility_custom_action_10 = 2131361827;
    public static final int accessibility_custom_action_11 = 2131361828;
    public static final int accessibility_custom_action_12 = 2131361829;
    public static final int accessibility_custom_action_13 = 2131361830;
    public static final int accessibility_custom_action_14 = 2131361831;
    public static final int accessibility_custom_action_15 = 2131361832;
    public static final int accessibility_custom_action_16 = 2131361833;
    public static final int accessibility_custom_action_17 = 2131361834;
    public static final int accessibility_custom_action_18 = 2131361835;
    public static final int accessibility_custom_action_19 = 2131361836;
    /**
     * Worked check of the text ordering: _2 holds 2131361837, ten more than _10, because the ten
     * fields _10 through _19 (2131361827 to 2131361836) come before it.
     */
    public static final int accessibility_custom_action_2 = 2131361837;
    public static final int accessibility_custom_action_20 = 2131361838;
    public static final int accessibility_custom_action_21 = 2131361839;
    public static final int accessibility_custom_action_22 = 2131361840;
    public static final int accessibility_custom_action_23 = 2131361841;
    public static final int accessibility_custom_action_24 = 2131361842;
    public static final int accessibility_custom_action_25 = 2131361843;
    public static final int accessibility_custom_action_26 = 2131361844;
    public static final int accessibility_custom_action_27 = 2131361845;
    public static final int accessibility_custom_action_28 = 2131361846;
    public static final int accessibility_custom_action_29 = 2131361847;
    public static final int accessibility_custom_action_3 = 2131361848;
    public static final int accessibility_custom_action_30 = 2131361849;
    public static final int accessibility_custom_action_31 = 2131361850;
    /**
     * The family resumes here with _4 (2131361851) after _31 (2131361850), and it ends with _9 at
     * 2131361856; the 32 numbered fields _0 to _31 cover 2131361825 through 2131361856 with no
     * gaps among them.
     */
    public static final int accessibility_custom_action_4 = 2131361851;
    public static final int accessibility_custom_action_5 = 2131361852;
    public static final int accessibility_custom_action_6 = 2131361853;
    public static final int accessibility_custom_action_7 = 2131361854;
    public static final int accessibility_custom_action_8 = 2131361855;
    public static final int accessibility_custom_action_9 = 2131361856;
    /**
     * accountName comes before account_binding_ok because uppercase N has a lower character code
     * than the underscore; the values follow that order, 2131361857 then 2131361859.
     */
    public static final int accountName = 2131361857;
    public static final int accountPassword = 2131361858;
    public static final int account_binding_ok = 2131361859;
    public static final int account_bingding_scrollview = 2131361860;
    public static final int account_binging_edit_account = 2131361861;
    public static final int account_binging_edit_password = 2131361862;
    public static final int account_binging_input_layout = 2131361863;
    public static final int account_logo = 2131361864;
    public static final int accountbinding_title_back = 2131361865;
    public static final int accountbinding_title_layout = 2131361866;
    public static final int accountbinding_title_text = 2131361867;
    /**
     * The jump from 2131361867 to 2131361875 leaves seven unused numbers. Gaps like this recur
     * through the table, so its size cannot be worked out from the first and last values.
     */
    public static final int action_bar = 2131361875;
    public static final int action_bar_activity_content = 2131361876;
    public static final int action_bar_container = 2131361878;
    public static final int action_bar_root = 2131361879;
    public static final int action_bar_spinner = 2131361881;
    public static final int action_bar_subtitle = 2131361882;
    public static final int action_bar_title = 2131361883;
    public static final int action_container = 2131361884;
    public static final int action_context_bar = 2131361885;
    public static final int action_divider = 2131361886;
    public static final int action_image = 2131361891;
    /**
     * action_image is 2131361891 and action_menu_divider is 2131361910, a gap of nineteen, so
     * fields that look related by name are not guaranteed to be numerically adjacent.
     */
    public static final int action_menu_divider = 2131361910;
    public static final int action_menu_presenter = 2131361911;
    public static final int action_mode_bar = 2131361912;
    public static final int action_mode_bar_stub = 2131361913;
    public static final int action_mode_close_button = 2131361915;
    public static final int action_text = 2131361925;
    public static final int actions = 2131361934;
    public static final int activity_chooser_view_content = 2131361935;
    public static final int add = 2131361946;
    public static final int address_info = 2131361951;
    public static final int alertTitle = 2131361956;
    public static final int alert_dialog_pb_loading = 2131361957;
    public static final int alias_info = 2131361958;
    public static final int ampm = 2131361963;
    public static final int ampm_divider = 2131361964;
    public static final int async = 2131361997;
    public static final int at_account = 2131361998;
    public static final int avatar_icon = 2131362013;
    public static final int avatar_info = 2131362014;
    /**
     * The b_ names begin only after avatar_info because "av" sorts before "b_"; position in the
     * list follows spelling alone.
     */
    public static final int b_account_bindingclearAccountName = 2131362015;
    public static final int b_account_bindingshowPW = 2131362016;
    public static final int b_clearAccountName = 2131362017;
    public static final int b_done = 2131362018;
    public static final int b_findPW = 2131362019;
    public static final int b_login = 2131362020;
    public static final int b_showPW = 2131362021;
    public static final int b_showPW_again = 2131362022;
    public static final int back_button = 2131362025;
    public static final int base_title_imb = 2131362061;
    public static final int binding_text_forgetpwd = 2131362067;
    public static final int birthday_info = 2131362068;
    public static final int blank_tv = 2131362069;
    public static final int blocking = 2131362070;
    public static final int bottom = 2131362074;
    public static final int bottom_toolbar_list = 2131362083;
    public static final int bottombar_item_container = 2131362085;
    public static final int bottombar_item_image = 2131362086;
    public static final int bottombar_item_text = 2131362087;
    public static final int bt_common = 2131362094;
    public static final int bt_common_button = 2131362095;
    public static final int bt_login_next_or_login = 2131362096;
    public static final int bt_logout = 2131362097;
    public static final int bt_qrcode = 2131362098;
    /**
     * bt_showPW (2131362100) comes before btn_activate (2131362110) because the underscore in
     * "bt_" has a lower character code than the lowercase n in "btn".
     */
    public static final int bt_showPW = 2131362100;
    public static final int btn_activate = 2131362110;
    public static final int btn_weblogin_confirm = 2131362116;
    public static final int button = 2131362119;
    /**
     * buttonPanel (2131362136) and button_bar (2131362143) share a prefix but differ in value;
     * uppercase P sorts before the underscore, which fixes their order.
     */
    public static final int buttonPanel = 2131362136;
    public static final int button_bar = 2131362143;
    public static final int button_divider = 2131362146;
    public static final int camera_info = 2131362157;
    public static final int capture_layout = 2131362163;
    public static final int categroy_type = 2131362197;
    public static final int cb_provicy = 2131362199;
    public static final int change_keyboardLayout = 2131362210;
    public static final int checkbox = 2131362213;
    public static final int chronometer = 2131362217;
    public static final int commit_login = 2131362261;
    public static final int common_title_back = 2131362264;
    public static final int common_title_text = 2131362265;
    public static final int content = 2131362284;
    public static final int contentPanel = 2131362285;
    public static final int content_layout = 2131362288;
    public static final int custom = 2131362307;
    public static final int customPanel = 2131362308;
    public static final int custom_title = 2131362310;
    public static final int date_picker_dialog_title = 2131362317;
    public static final int day = 2131362318;
    public static final int decor_content_parent = 2131362324;
    public static final int default_activity_button = 2131362325;
    public static final int dialog_button = 2131362362;
    public static final int divider = 2131362390;
    public static final int edit_query = 2131362429;
    public static final int editor = 2131362430;
    public static final int editorPanel = 2131362431;
    public static final int end = 2131362449;
    public static final int error_msg = 2131362462;
    public static final int et_account = 2131362463;
    public static final int et_authen_code = 2131362465;
    public static final int et_common_input = 2131362467;
    public static final int et_common_input_confirm = 2131362468;
    public static final int et_countrycity = 2131362469;
    public static final int et_image_code = 2131362470;
    public static final int et_login_or_psw_edit = 2131362471;
    public static final int et_password = 2131362473;
    public static final int et_password_agian = 2131362474;
    public static final int et_phonenum = 2131362475;
    public static final int expand_activities_button = 2131362527;
    public static final int expanded_menu = 2131362529;
    /**
     * The fields prefixed filemanager_ hold their own values, separate from the unprefixed names
     * they resemble: filemanager_buttonPanel is 2131362601 while buttonPanel is 2131362136, and
     * filemanager_contentPanel is 2131362603 while contentPanel is 2131362285. Swapping one for
     * the other in calling code refers to a different key.
     */
    public static final int filemanager_buttonPanel = 2131362601;
    public static final int filemanager_button_divider = 2131362602;
    public static final int filemanager_contentPanel = 2131362603;
    public static final int filemanager_custom = 2131362604;
    public static final int filemanager_customPanel = 2131362605;
    public static final int filemanager_divider = 2131362606;
    public static final int filemanager_editorPanel = 2131362607;
    public static final int filemanager_groupTitle = 2131362608;
    public static final int filemanager_icon = 2131362609;
    public static final int filemanager_message = 2131362610;
    public static final int filemanager_parentPanel = 2131362611;
    public static final int filemanager_scrollView = 2131362612;
    /**
     * filemanager_titleDivider (2131362613) precedes filemanager_title_template (2131362614)
     * because uppercase D sorts before the underscore.
     */
    public static final int filemanager_titleDivider = 2131362613;
    public static final int filemanager_title_template = 2131362614;
    public static final int filemanager_topPanel = 2131362615;
    /**
     * This name is spelled filemanger_ rather than filemanager_, so it sorts after every
     * filemanager_ field ("filemana" comes before "filemang") and holds 2131362616; callers must
     * use the spelling exactly as written here.
     */
    public static final int filemanger_alertTitle = 2131362616;
    public static final int forever = 2131362646;
    public static final int forward = 2131362649;
    public static final int gallery_info = 2131362663;
    public static final int gender_info = 2131362666;
    public static final int groupTitle = 2131362683;
    public static final int group_divider = 2131362685;
    public static final int headers = 2131362698;
    public static final int holder = 2131362704;
    public static final int home = 2131362706;
    public static final int hour = 2131362712;
    public static final int icon = 2131362713;
    public static final int iconHint = 2131362714;
    public static final int icon_frame = 2131362719;
    public static final int icon_group = 2131362720;
    public static final int image = 2131362728;
    public static final int img_divider = 2131362750;
    public static final int img_qrocde_back = 2131362751;
    public static final int img_weblogin = 2131362752;
    public static final int info = 2131362756;
    public static final int italic = 2131362764;
    public static final int item_touch_helper_previous_elevation = 2131362777;
    public static final int iv_back = 2131362789;
    public static final int iv_clear = 2131362791;
    public static final int iv_common_img = 2131362793;
    public static final int iv_common_img_confirm = 2131362794;
    public static final int iv_imag_virfycode = 2131362801;
    public static final int iv_lenovo_logo = 2131362802;
    public static final int iv_login_facebook = 2131362804;
    public static final int iv_login_google = 2131362805;
    public static final int iv_login_qq = 2131362806;
    public static final int iv_login_sina = 2131362807;
    public static final int iv_login_wechat = 2131362808;
    public static final int iv_otherlogin_divider_phone = 2131362811;
    public static final int iv_otherlogin_divider_phone1 = 2131362812;
    public static final int iv_otherlogin_divider_phone2 = 2131362813;
    public static final int iv_progress_dialog_tips = 2131362814;
    public static final int iv_qrocde_back = 2131362816;
    public static final int iv_regist_by_mail_visible_password = 2131362818;
    public static final int iv_ringt_arrow = 2131362819;
    public static final int iv_safe_png = 2131362821;
    public static final int iv_toNext = 2131362824;
    public static final int layout_container = 2131362850;
    public static final int layout_error = 2131362851;
    public static final int left = 2131362854;
    public static final int lenovodialog_cancel = 2131362861;
    public static final int lenovodialog_extralayout = 2131362862;
    public static final int lenovodialog_ok = 2131362863;
    public static final int lenovodialog_ok_cancel_mid = 2131362864;
    public static final int lenovodialog_tip = 2131362865;
    public static final int lenovodialog_tiplayout = 2131362866;
    public static final int lenovodialog_title = 2131362867;
    public static final int lenovodialog_titlelayout = 2131362868;
    public static final int line1 = 2131362870;
    public static final int line3 = 2131362871;
    /**
     * listMode (2131362879) comes before list_footer (2131362881) because uppercase M sorts before
     * the underscore, just as in the earlier buttonPanel case.
     */
    public static final int listMode = 2131362879;
    public static final int list_footer = 2131362881;
    public static final int list_item = 2131362883;
    /**
     * listview_x_loading (2131362886) comes before the listviewx_ group (2131362887 onward)
     * because the underscore sorts before the lowercase x.
     */
    public static final int listview_x_loading = 2131362886;
    public static final int listviewx_cancel = 2131362887;
    public static final int listviewx_edit_bar_divider = 2131362888;
    public static final int listviewx_edit_title = 2131362889;
    public static final int listviewx_select_all = 2131362890;
    public static final int ll_account_info = 2131362897;
    public static final int ll_coo = 2131362902;
    public static final int ll_img_type = 2131362905;
    public static final int ll_other_login = 2131362915;
    public static final int ll_provicy = 2131362918;
    public static final int ll_register_by_email_account = 2131362919;
    public static final int ll_register_by_email_password = 2131362920;
    public static final int ll_third_login = 2131362923;
    public static final int loading_bar_msg = 2131362932;
    public static final int localVerifyCode = 2131362948;
    public static final int message = 2131363025;
    public static final int minutes = 2131363030;
    public static final int month = 2131363037;
    public static final int more = 2131363044;
    /**
     * One of the widest gaps in the table: more is 2131363044 and multiply is 2131363130, 86
     * apart. Code that assumes a dense range, for example to size an array indexed by value minus
     * a base, would waste or miss entries.
     */
    public static final int multiply = 2131363130;
    public static final int my_account_all = 2131363131;
    public static final int name_mail = 2131363136;
    public static final int next_btn = 2131363165;
    public static final int next_button = 2131363166;
    public static final int none = 2131363172;
    public static final int normal = 2131363173;
    public static final int not_pressed = 2131363179;
    public static final int notification_background = 2131363181;
    public static final int notification_main_column = 2131363182;
    public static final int notification_main_column_container = 2131363183;
    public static final int numberpicker_input = 2131363194;
    public static final int off = 2131363199;
    public static final int on = 2131363201;
    /**
     * parentPanel (2131363235) and filemanager_parentPanel (2131362611) are separate values,
     * following the same prefix rule as the other filemanager_ pairs.
     */
    public static final int parentPanel = 2131363235;
    public static final int pb_loading = 2131363254;
    public static final int pressed = 2131363280;
    public static final int preview_view = 2131363282;
    public static final int progress = 2131363295;
    public static final int progress_circular = 2131363301;
    public static final int progress_horizontal = 2131363302;
    public static final int radio = 2131363312;
    public static final int re_accountname = 2131363317;
    public static final int re_accountname_or_psw = 2131363318;
    public static final int re_authen_code = 2131363319;
    public static final int re_binding_accountname = 2131363320;
    public static final int re_binding_password = 2131363321;
    public static final int re_city_or_email = 2131363322;
    public static final int re_errorlayout = 2131363323;
    public static final int re_findandreg = 2131363324;
    public static final int re_login_down = 2131363325;
    public static final int re_login_up = 2131363326;
    public static final int re_password = 2131363327;
    public static final int re_password_agian = 2131363328;
    public static final int re_verify_code = 2131363329;
    public static final int recycler_view = 2131363339;
    public static final int regist_email_clearAccountName = 2131363343;
    public static final int register_by_phone = 2131363344;
    public static final int register_term = 2131363345;
    public static final int right = 2131363366;
    public static final int right_icon = 2131363370;
    public static final int right_side = 2131363372;
    public static final int rl_account_safe = 2131363376;
    public static final int rl_common_rl = 2131363378;
    public static final int rl_common_rl_confirm = 2131363379;
    public static final int rl_info_changepwd = 2131363380;
    public static final int rl_info_guard = 2131363381;
    public static final int rl_info_morethings = 2131363382;
    public static final int rl_info_realname = 2131363383;
    public static final int rl_info_safemail = 2131363384;
    public static final int rl_info_safephone = 2131363385;
    public static final int rl_subtitle = 2131363390;
    public static final int rl_verifyCode = 2131363391;
    /**
     * sc_background (2131363407) and screen (2131363416) are nine apart, another gap that rules
     * out counting from one neighbouring name to the next.
     */
    public static final int sc_background = 2131363407;
    public static final int screen = 2131363416;
    public static final int scrollIndicatorDown = 2131363418;
    public static final int scrollIndicatorUp = 2131363419;
    public static final int scrollView = 2131363420;
    public static final int search_badge = 2131363431;
    public static final int search_bar = 2131363432;
    public static final int search_button = 2131363435;
    public static final int search_close_btn = 2131363437;
    public static final int search_edit_frame = 2131363438;
    public static final int search_go_btn = 2131363441;
    public static final int search_mag_icon = 2131363445;
    public static final int search_plate = 2131363449;
    public static final int search_src_text = 2131363450;
    public static final int search_voice_btn = 2131363453;
    public static final int seekbar = 2131363459;
    public static final int seekbar_value = 2131363460;
    public static final int select_dialog_listview = 2131363467;
    public static final int selector_top_divider = 2131363473;
    public static final int selectors = 2131363474;
    public static final int shortcut = 2131363523;
    public static final int shutdown_progress_container = 2131363527;
    public static final int shutdown_progress_dialog_title = 2131363528;
    public static final int skip_button = 2131363536;
    public static final int slideview_check = 2131363539;
    public static final int slideview_content = 2131363540;
    public static final int slideview_group = 2131363541;
    public static final int slideview_title = 2131363542;
    public static final int space = 2131363560;
    public static final int spacer = 2131363561;
    public static final int spinner = 2131363564;
    public static final int split_action_bar = 2131363567;
    public static final int src_atop = 2131363572;
    public static final int src_in = 2131363573;
    public static final int src_over = 2131363574;
    public static final int start = 2131363577;
    public static final int submenuarrow = 2131363601;
    public static final int submit_area = 2131363602;
    public static final int switchWidget = 2131363611;
    public static final int tabMode = 2131363620;
    /**
     * The tag_ fields that start here run without gaps from 2131363626 to 2131363638, thirteen
     * consecutive values; no other field falls inside that range.
     */
    public static final int tag_accessibility_actions = 2131363626;
    public static final int tag_accessibility_clickable_spans = 2131363627;
    public static final int tag_accessibility_heading = 2131363628;
    public static final int tag_accessibility_pane_title = 2131363629;
    public static final int tag_on_apply_window_listener = 2131363630;
    public static final int tag_on_receive_content_listener = 2131363631;
    public static final int tag_on_receive_content_mime_types = 2131363632;
    public static final int tag_screen_reader_focusable = 2131363633;
    public static final int tag_state_description = 2131363634;
    public static final int tag_transition_group = 2131363635;
    public static final int tag_unhandled_key_event_manager = 2131363636;
    public static final int tag_unhandled_key_listeners = 2131363637;
    public static final int tag_window_insets_animation_callback = 2131363638;
    public static final int text = 2131363653;
    /**
     * text2 (2131363654) comes before textSpacerNoButtons (2131363657) because the digit 2 sorts
     * before uppercase S, and text_error (2131363689) comes after both because the underscore
     * sorts after uppercase letters.
     */
    public static final int text2 = 2131363654;
    public static final int textSpacerNoButtons = 2131363657;
    public static final int textSpacerNoTitle = 2131363658;
    public static final int text_error = 2131363689;
    public static final int text_provicy = 2131363694;
    public static final int time = 2131363706;
    public static final int time_picker_dialog_title = 2131363707;
    /**
     * title, titleDivider, titleDividerNoCustom, titlePanel and title_back run 2131363724,
     * 2131363725, 2131363726, 2131363727, 2131363729: a shorter name sorts before its longer
     * extensions, and names with an uppercase continuation sort before the one with an underscore.
     */
    public static final int title = 2131363724;
    public static final int titleDivider = 2131363725;
    public static final int titleDividerNoCustom = 2131363726;
    public static final int titlePanel = 2131363727;
    public static final int title_back = 2131363729;
    public static final int title_divider = 2131363731;
    public static final int title_layout = 2131363733;
    public static final int title_template = 2131363738;
    public static final int title_text = 2131363739;
    public static final int toolbar = 2131363761;
    public static final int top = 2131363787;
    public static final int topPanel = 2131363790;
    public static final int tv_account = 2131363821;
    public static final int tv_account_h5_info = 2131363824;
    public static final int tv_account_saferate = 2131363825;
    public static final int tv_account_saferate_tips = 2131363826;
    public static final int tv_alias = 2131363828;
    public static final int tv_camera_arrow = 2131363831;
    public static final int tv_cancel = 2131363832;
    public static final int tv_change_account = 2131363834;
    public static final int tv_changepwd_subtitle = 2131363835;
    public static final int tv_changepwd_title = 2131363836;
    public static final int tv_changpwd_state = 2131363837;
    public static final int tv_commonError = 2131363841;
    public static final int tv_confirm = 2131363842;
    public static final int tv_country = 2131363845;
    public static final int tv_countrycity = 2131363846;
    public static final int tv_dialog_error = 2131363852;
    public static final int tv_dialog_subtitle = 2131363853;
    public static final int tv_dialog_title = 2131363854;
    public static final int tv_email = 2131363856;
    public static final int tv_forgetpsw = 2131363861;
    public static final int tv_gallery_arrow = 2131363862;
    public static final int tv_get_sms_authen_code = 2131363863;
    public static final int tv_guard_highlight = 2131363864;
    public static final int tv_guard_state = 2131363865;
    public static final int tv_guard_subtitle = 2131363866;
    public static final int tv_guard_title = 2131363867;
    public static final int tv_item_title = 2131363869;
    public static final int tv_login_email = 2131363871;
    public static final int tv_login_phonecode = 2131363872;
    public static final int tv_login_register = 2131363873;
    public static final int tv_morethings = 2131363875;
    public static final int tv_msg_tip = 2131363876;
    public static final int tv_phone_or_email_tips = 2131363881;
    public static final int tv_provicy = 2131363883;
    public static final int tv_psw = 2131363884;
    public static final int tv_psw_agian = 2131363885;
    public static final int tv_realname_state = 2131363886;
    public static final int tv_realname_subtitle = 2131363887;
    public static final int tv_realname_title = 2131363888;
    public static final int tv_resend = 2131363890;
    public static final int tv_resend_code = 2131363891;
    public static final int tv_safe_rate = 2131363895;
    public static final int tv_safemail_state = 2131363896;
    public static final int tv_safemail_subtitle = 2131363897;
    public static final int tv_safemail_title = 2131363898;
    public static final int tv_safephone_state = 2131363899;
    public static final int tv_safephone_subtitle = 2131363900;
    public static final int tv_safephone_title = 2131363901;
    public static final int tv_smscode_tips = 2131363905;
    public static final int tv_subtitle = 2131363915;
    /**
     * tv_subtitle2 (2131363916) directly follows tv_subtitle (2131363915) because a name sorts
     * before the same name with characters appended.
     */
    public static final int tv_subtitle2 = 2131363916;
    public static final int tv_tips = 2131363919;
    public static final int tv_title = 2131363920;
    public static final int tv_toast_text = 2131363921;
    public static final int tv_uid = 2131363923;
    public static final int tv_voice_code = 2131363927;
    public static final int tv_weblogin = 2131363928;
    public static final int tv_weblogin_cancel = 2131363929;
    public static final int uniform = 2131363932;
    public static final int unit1 = 2131363933;
    public static final int unit2 = 2131363934;
    public static final int up = 2131363938;
    public static final int user_face_drawable = 2131363950;
    public static final int value1 = 2131363958;
    public static final int value2 = 2131363959;
    /**
     * verifyCode (2131363962) and verify_code (2131363964) differ only in spelling but hold
     * different values, so the two names cannot stand in for each other.
     */
    public static final int verifyCode = 2131363962;
    public static final int verify_code = 2131363964;
    public static final int view_areacode = 2131363982;
    public static final int viewfinder_view = 2131363995;
    public static final int webview = 2131364008;
    public static final int widget_frame = 2131364014;
    public static final int wrap_content = 2131364019;
    public static final int year = 2131364023;
    /**
     * zui (2131364030) and zui_themed (2131364031) end the table; zui_themed holds the largest
     * value, so any number above it matches no field here.
     */
    public static final int zui = 2131364030;
    public static final int zui_themed = 2131364031;

    /**
     * Private so that no instance can be created; nothing in the class reads or writes instance
     * state, so a constructor call would serve no purpose.
     */
    private R$id() {}
}
