/*
 * Holds a table of named int identifiers as public static fields of a final class that cannot be
 * instantiated, so callers refer to an id by its field name instead of by a raw number. Most
 * fields are constant variables, and javac copies their values into every class that reads them.
 * Twenty are blank finals that are filled by the static initializer near the end and read at run
 * time. Every value has the high half 0x7f0a. Read top to bottom, the names run in raw
 * character-code order and the values rise with them, with gaps.
 */
package com.syteza.filemanager.utils;

/**
 * The class is final and its only constructor is private, so it can neither be subclassed nor
 * instantiated, and every member is reached statically through the class name. It has no methods
 * and no mutable state, so no call order or shared state has to be respected.
 */
public final class R$id {
	   /**
	    * A public static final int with a constant initializer is a constant variable. Any class
	    * that reads it has the number copied in at compile time, so changing a value here without
	    * recompiling the readers leaves them using the old number. Every value in this class
	    * starts with 0x7f, below 0x80, so the int stays positive. For example, 0x7f0a0015 is
	    * 2131361813 in decimal. Because no value starts with 0x80 or more, no field here becomes
	    * negative.
	    */
	   public static final int ac_active                                      =0x7f0a0015;
	    public static final int ac_all                                      =0x7f0a0016;
	    public static final int ac_all_layout                                      =0x7f0a0017;
	    public static final int ac_cancel                                      =0x7f0a0018;
	    public static final int ac_name_phone                                      =0x7f0a0019;
	    public static final int ac_ok                                      =0x7f0a001a;
	    public static final int ac_resend_btn                                      =0x7f0a001b;
	    public static final int ac_title                                      =0x7f0a001c;
	    public static final int ac_titlelayout                                      =0x7f0a001d;
	    public static final int ac_verify_code_etext                                      =0x7f0a001e;
	    /**
	     * The names sort by raw character codes. This entry comes before the custom_action group
	     * because 'a' sorts before 'c'. Its value 0x7f0a0020 leaves 0x7f0a001f unused after
	     * ac_verify_code_etext at 0x7f0a001e. Neighbouring ids are therefore not always one apart,
	     * and code must not find an id by adding to another.
	     */
	    public static final int accessibility_action_clickable_span=0x7f0a0020;
	    public static final int accessibility_custom_action_0  =0x7f0a0021;
	    public static final int accessibility_custom_action_1  =0x7f0a0022;
	    /**
	     * The numeric suffixes sort as text, so _10 to _19 come between _1 and _2. The values
	     * follow that text order, not the numeric one. For example, accessibility_custom_action_0
	     * + 2 is 0x7f0a0023, which is _10, while _2 is 0x7f0a002d. Mapping an index to one of
	     * these ids therefore needs an explicit table of the fields, not an offset from _0.
	     */
	    public static final int accessibility_custom_action_10  =0x7f0a0023;
	    public static final int accessibility_custom_action_11  =0x7f0a0024;
	    public static final int accessibility_custom_action_12  =0x7f0a0025;
	    public static final int accessibility_custom_action_13  =0x7f0a0026;
	    public static final int accessibility_custom_action_14  =0x7f0a0027;
	    public static final int accessibility_custom_action_15  =0x7f0a0028;
	    public static final int accessibility_custom_action_16  =0x7f0a0029;
	    public static final int accessibility_custom_action_17  =0x7f0a002a;
	    public static final int accessibility_custom_action_18  =0x7f0a002b;
	    public static final int accessibility_custom_action_19  =0x7f0a002c;
	    public static final int accessibility_custom_action_2  =0x7f0a002d;
	    public static final int accessibility_custom_action_20  =0x7f0a002e;
	    public static final int accessibility_custom_action_21  =0x7f0a002f;
	    public static final int accessibility_custom_action_22  =0x7f0a0030;
	    public static final int accessibility_custom_action_23  =0x7f0a0031;
	    public static final int accessibility_custom_action_24  =0x7f0a0032;
	    public static final int accessibility_custom_action_25  =0x7f0a0033;
	    public static final int accessibility_custom_action_26  =0x7f0a0034;
	    public static final int accessibility_custom_action_27  =0x7f0a0035;
	    public static final int accessibility_custom_action_28  =0x7f0a0036;
	    public static final int accessibility_custom_action_29  =0x7f0a0037;
	    /**
	     * _3 takes 0x7f0a0038, right after _29 at 0x7f0a0037, which again shows the text ordering
	     * of the suffixes.
	     */
	    public static final int accessibility_custom_action_3  =0x7f0a0038;
	    public static final int accessibility_custom_action_30  =0x7f0a0039;
	    public static final int accessibility_custom_action_31  =0x7f0a003a;
	    public static final int accessibility_custom_action_4  =0x7f0a003b;
	    public static final int accessibility_custom_action_5  =0x7f0a003c;
	    public static final int accessibility_custom_action_6  =0x7f0a003d;
	    public static final int accessibility_custom_action_7  =0x7f0a003e;
	    public static final int accessibility_custom_action_8  =0x7f0a003f;
	    public static final int accessibility_custom_action_9  =0x7f0a0040;
	    /**
	     * Uppercase letters sort before '_' (code 78 for 'N' against 95). That is why accountName
	     * (0x7f0a0041) and accountPassword (0x7f0a0042) come before account_binding_ok
	     * (0x7f0a0043), and the values keep the same order.
	     */
	    public static final int accountName                                      =0x7f0a0041;
	    public static final int accountPassword                                      =0x7f0a0042;
	    public static final int account_binding_ok                                      =0x7f0a0043;
	    public static final int account_bingding_scrollview                                      =0x7f0a0044;
	    public static final int account_binging_edit_account                                      =0x7f0a0045;
	    public static final int account_binging_edit_password                                      =0x7f0a0046;
	    public static final int account_binging_input_layout                                      =0x7f0a0047;
	    public static final int account_logo                                      =0x7f0a0048;
	    public static final int accountbinding_title_back                                      =0x7f0a0049;
	    public static final int accountbinding_title_layout                                      =0x7f0a004a;
	    public static final int accountbinding_title_text                                      =0x7f0a004b;
	    /**
	     * The values jump from 0x7f0a004b, the previous entry, to 0x7f0a0053 here. Ids between
	     * them are not declared in this class, so a number in such a gap matches no field.
	     */
	    public static final int action_bar  =0x7f0a0053;
	    public static final int action_bar_activity_content  =0x7f0a0054;
	    public static final int action_bar_container  =0x7f0a0056;
	    public static final int action_bar_root  =0x7f0a0057;
	    public static final int action_bar_spinner  =0x7f0a0059;
	    public static final int action_bar_subtitle  =0x7f0a005a;
	    public static final int action_bar_title  =0x7f0a005b;
	    public static final int action_container  =0x7f0a005c;
	    public static final int action_context_bar  =0x7f0a005d;
	    public static final int action_divider  =0x7f0a005e;
	    public static final int action_image  =0x7f0a0063;
	    public static final int action_menu_divider  =0x7f0a0076;
	    public static final int action_menu_presenter  =0x7f0a0077;
	    public static final int action_mode_bar  =0x7f0a0078;
	    public static final int action_mode_bar_stub  =0x7f0a0079;
	    public static final int action_mode_close_button  =0x7f0a007b;
	    public static final int action_text  =0x7f0a0085;
	    public static final int actions  =0x7f0a008e;
	    public static final int activity_chooser_view_content  =0x7f0a008f;
	    public static final int add  =0x7f0a009a;
	    public static final int address_info                                      =0x7f0a009f;
	    /**
	     * alertTitle is a blank final that gets its value, 0x7f0a00a4, in the static block. That
	     * value sits just below alert_dialog_pb_loading at 0x7f0a00a5. Java's definite-assignment
	     * rules require the static block to assign it exactly once. Dropping that assignment, or
	     * adding an initializer here as well, stops compilation.
	     */
	    public static final int alertTitle;
	    public static final int alert_dialog_pb_loading                                      =0x7f0a00a5;
	    public static final int alias_info                                      =0x7f0a00a6;
	    public static final int ampm  =0x7f0a00ab;
	    public static final int ampm_divider  =0x7f0a00ac;
	    public static final int async  =0x7f0a00cd;
	    public static final int at_account                                      =0x7f0a00ce;
	    public static final int avatar_icon                                      =0x7f0a00dd;
	    public static final int avatar_info                                      =0x7f0a00de;
	    public static final int b_account_bindingclearAccountName                                      =0x7f0a00df;
	    public static final int b_account_bindingshowPW                                      =0x7f0a00e0;
	    public static final int b_clearAccountName                                      =0x7f0a00e1;
	    public static final int b_done                                      =0x7f0a00e2;
	    public static final int b_findPW                                      =0x7f0a00e3;
	    public static final int b_login                                      =0x7f0a00e4;
	    public static final int b_showPW                                      =0x7f0a00e5;
	    public static final int b_showPW_again                                      =0x7f0a00e6;
	    public static final int back_button                                      =0x7f0a00e9;
	    public static final int base_title_imb                                      =0x7f0a010d;
	    public static final int binding_text_forgetpwd                                      =0x7f0a0113;
	    public static final int birthday_info                                      =0x7f0a0114;
	    public static final int blank_tv                                      =0x7f0a0115;
	    public static final int blocking  =0x7f0a0116;
	    public static final int bottom  =0x7f0a011a;
	    public static final int bottom_toolbar_list                                      =0x7f0a0123;
	    public static final int bottombar_item_container                                      =0x7f0a0125;
	    public static final int bottombar_item_image                                      =0x7f0a0126;
	    public static final int bottombar_item_text                                      =0x7f0a0127;
	    public static final int bt_common                                      =0x7f0a012e;
	    public static final int bt_common_button                                      =0x7f0a012f;
	    public static final int bt_login_next_or_login                                      =0x7f0a0130;
	    public static final int bt_logout                                      =0x7f0a0131;
	    public static final int bt_qrcode                                      =0x7f0a0132;
	    public static final int bt_showPW                                      =0x7f0a0134;
	    public static final int btn_activate                                      =0x7f0a013e;
	    public static final int btn_weblogin_confirm                                      =0x7f0a0144;
	    public static final int button  =0x7f0a0147;
	    /**
	     * A case label in a switch must be a constant expression, and a blank final like
	     * buttonPanel is not one. A switch over ids can therefore list button (0x7f0a0147) but has
	     * to test buttonPanel (0x7f0a0158) some other way. Its value falls between button and
	     * button_bar (0x7f0a015f) because 'P' sorts before '_'.
	     */
	    public static final int buttonPanel;
	    public static final int button_bar  =0x7f0a015f;
	    public static final int button_divider  =0x7f0a0162;
	    public static final int camera_info                                      =0x7f0a016d;
	    public static final int capture_layout                                      =0x7f0a0173;
	    public static final int categroy_type                                      =0x7f0a0195;
	    public static final int cb_provicy                                      =0x7f0a0197;
	    public static final int change_keyboardLayout                                      =0x7f0a01a2;
	    public static final int checkbox  =0x7f0a01a5;
	    public static final int chronometer  =0x7f0a01a9;
	    public static final int commit_login                                      =0x7f0a01d5;
	    public static final int common_title_back                                      =0x7f0a01d8;
	    public static final int common_title_text                                      =0x7f0a01d9;
	    public static final int content  =0x7f0a01ec;
	    public static final int contentPanel  =0x7f0a01ed;
	    public static final int content_layout                                      =0x7f0a01f0;
	    public static final int custom  =0x7f0a0203;
	    /**
	     * Reading a constant variable does not trigger class initialization, but the first read of
	     * a blank final such as customPanel does. That read runs the static block before the value
	     * is returned. The value 0x7f0a0204 lies between custom (0x7f0a0203) and custom_title
	     * (0x7f0a0206).
	     */
	    public static final int customPanel;
	    public static final int custom_title                                      =0x7f0a0206;
	    public static final int date_picker_dialog_title  =0x7f0a020d;
	    public static final int day  =0x7f0a020e;
	    public static final int decor_content_parent  =0x7f0a0214;
	    public static final int default_activity_button  =0x7f0a0215;
	    public static final int dialog_button  =0x7f0a023a;
	    public static final int divider  =0x7f0a0256;
	    public static final int edit_query  =0x7f0a027d;
	    public static final int editor  =0x7f0a027e;
	    public static final int editorPanel  =0x7f0a027f;
	    public static final int end  =0x7f0a0291;
	    public static final int error_msg                                      =0x7f0a029e;
	    public static final int et_account                                      =0x7f0a029f;
	    public static final int et_authen_code                                      =0x7f0a02a1;
	    public static final int et_common_input  =0x7f0a02a3;
	    public static final int et_common_input_confirm  =0x7f0a02a4;
	    public static final int et_countrycity  =0x7f0a02a5;
	    public static final int et_image_code                                      =0x7f0a02a6;
	    public static final int et_login_or_psw_edit  =0x7f0a02a7;
	    public static final int et_password                                      =0x7f0a02a9;
	    public static final int et_password_agian                                      =0x7f0a02aa;
	    public static final int et_phonenum                                      =0x7f0a02ab;
	    public static final int expand_activities_button  =0x7f0a02df;
	    public static final int expanded_menu  =0x7f0a02e1;
	    /**
	     * The filemanager_ prefixed fields together with filemanger_alertTitle take the unbroken
	     * run of values from 0x7f0a0329 to 0x7f0a0338, which is sixteen ids. Fourteen of them are
	     * blank finals; editorPanel and groupTitle have constant initializers. The prefixed ids
	     * are separate from the unprefixed ones. For example, filemanager_buttonPanel is
	     * 0x7f0a0329 while buttonPanel is 0x7f0a0158.
	     */
	    public static final int filemanager_buttonPanel;
	    public static final int filemanager_button_divider;
	    public static final int filemanager_contentPanel;
	    public static final int filemanager_custom;
	    public static final int filemanager_customPanel;
	    public static final int filemanager_divider;
	    /**
	     * Although the fields around it are blank finals, this one is a constant. Its value
	     * 0x7f0a032f, with filemanager_groupTitle at 0x7f0a0330, fills the two slots between
	     * filemanager_divider (0x7f0a032e) and filemanager_icon (0x7f0a0331). Readers of this
	     * field get the number inlined, whereas readers of its neighbours load it at run time.
	     */
	    public static final int filemanager_editorPanel                                      =0x7f0a032f;
	    public static final int filemanager_groupTitle                                      =0x7f0a0330;
	    public static final int filemanager_icon;
	    public static final int filemanager_message;
	    public static final int filemanager_parentPanel;
	    public static final int filemanager_scrollView;
	    public static final int filemanager_titleDivider;
	    public static final int filemanager_title_template;
	    public static final int filemanager_topPanel;
	    /**
	     * The name is spelled as written here, and references must match it exactly. It sorts
	     * after every filemanager_ field because "filemana" comes before "filemang". Its value
	     * 0x7f0a0338 closes the run, and it is distinct from alertTitle at 0x7f0a00a4.
	     */
	    public static final int filemanger_alertTitle;
	    public static final int forever  =0x7f0a0356;
	    public static final int forward                                      =0x7f0a0359;
	    public static final int gallery_info                                      =0x7f0a0367;
	    public static final int gender_info                                      =0x7f0a036a;
	    /**
	     * groupTitle (0x7f0a037b) and filemanager_groupTitle (0x7f0a0330) are different ints.
	     * Using one where the other is expected compiles but yields a different id.
	     */
	    public static final int groupTitle;
	    public static final int group_divider  =0x7f0a037d;
	    public static final int headers                                      =0x7f0a038a;
	    public static final int holder  =0x7f0a0390;
	    public static final int home  =0x7f0a0392;
	    public static final int hour  =0x7f0a0398;
	    public static final int icon  =0x7f0a0399;
	    /**
	     * iconHint sits between icon (0x7f0a0399) and icon_frame (0x7f0a039f) with 0x7f0a039a,
	     * because 'H' sorts before '_'. Like the other blank finals, it cannot serve as a switch
	     * case label.
	     */
	    public static final int iconHint;
	    public static final int icon_frame                                      =0x7f0a039f;
	    public static final int icon_group                                      =0x7f0a03a0;
	    public static final int image  =0x7f0a03a8;
	    public static final int img_divider  =0x7f0a03be;
	    public static final int img_qrocde_back  =0x7f0a03bf;
	    public static final int img_weblogin  =0x7f0a03c0;
	    public static final int info                                      =0x7f0a03c4;
	    public static final int italic  =0x7f0a03cc;
	    public static final int item_touch_helper_previous_elevation  =0x7f0a03d9;
	    public static final int iv_back                                      =0x7f0a03e5;
	    public static final int iv_clear                                      =0x7f0a03e7;
	    public static final int iv_common_img  =0x7f0a03e9;
	    public static final int iv_common_img_confirm  =0x7f0a03ea;
	    public static final int iv_imag_virfycode                                      =0x7f0a03f1;
	    public static final int iv_lenovo_logo                                      =0x7f0a03f2;
	    public static final int iv_login_facebook                                      =0x7f0a03f4;
	    public static final int iv_login_google                                      =0x7f0a03f5;
	    public static final int iv_login_qq                                      =0x7f0a03f6;
	    public static final int iv_login_sina                                      =0x7f0a03f7;
	    public static final int iv_login_wechat                                      =0x7f0a03f8;
	    public static final int iv_otherlogin_divider_phone                                      =0x7f0a03fb;
	    public static final int iv_otherlogin_divider_phone1                                      =0x7f0a03fc;
	    public static final int iv_otherlogin_divider_phone2                                      =0x7f0a03fd;
	    public static final int iv_progress_dialog_tips                                      =0x7f0a03fe;
	    public static final int iv_qrocde_back                                      =0x7f0a0400;
	    public static final int iv_regist_by_mail_visible_password                                      =0x7f0a0402;
	    public static final int iv_ringt_arrow                                      =0x7f0a0403;
	    public static final int iv_safe_png                                      =0x7f0a0405;
	    public static final int iv_toNext                                      =0x7f0a0408;
	    public static final int layout_container                                      =0x7f0a0422;
	    public static final int layout_error                                      =0x7f0a0423;
	    public static final int left  =0x7f0a0426;
	    public static final int lenovodialog_cancel                                      =0x7f0a042d;
	    public static final int lenovodialog_extralayout                                      =0x7f0a042e;
	    public static final int lenovodialog_ok                                      =0x7f0a042f;
	    public static final int lenovodialog_ok_cancel_mid                                      =0x7f0a0430;
	    public static final int lenovodialog_tip                                      =0x7f0a0431;
	    public static final int lenovodialog_tiplayout                                      =0x7f0a0432;
	    public static final int lenovodialog_title                                      =0x7f0a0433;
	    public static final int lenovodialog_titlelayout                                      =0x7f0a0434;
	    public static final int line1                                      =0x7f0a0436;
	    public static final int line3                                      =0x7f0a0437;
	    public static final int listMode                                      =0x7f0a043f;
	    public static final int list_footer                                      =0x7f0a0441;
	    public static final int list_item                                      =0x7f0a0443;
	    public static final int listview_x_loading                                      =0x7f0a0446;
	    public static final int listviewx_cancel                                      =0x7f0a0447;
	    public static final int listviewx_edit_bar_divider                                      =0x7f0a0448;
	    public static final int listviewx_edit_title                                      =0x7f0a0449;
	    public static final int listviewx_select_all                                      =0x7f0a044a;
	    public static final int ll_account_info  =0x7f0a0451;
	    public static final int ll_coo                                      =0x7f0a0456;
	    public static final int ll_img_type  =0x7f0a0459;
	    public static final int ll_other_login                                      =0x7f0a0463;
	    public static final int ll_provicy                                      =0x7f0a0466;
	    public static final int ll_register_by_email_account  =0x7f0a0467;
	    public static final int ll_register_by_email_password  =0x7f0a0468;
	    public static final int ll_third_login                                      =0x7f0a046b;
	    public static final int loading_bar_msg                                      =0x7f0a0474;
	    public static final int localVerifyCode                                      =0x7f0a0484;
	    /**
	     * message is a blank final, so a read that happens during this class's own initialization,
	     * before the static block reaches it, sees 0. Every value in this class is at least
	     * 0x7f0a0015, so 0 never equals a real id here, and a 0 read means the field was not yet
	     * set.
	     */
	    public static final int message;
	    public static final int minutes  =0x7f0a04d6;
	    public static final int month  =0x7f0a04dd;
	    public static final int more  =0x7f0a04e4;
	    public static final int multiply  =0x7f0a053a;
	    public static final int my_account_all  =0x7f0a053b;
	    public static final int name_mail                                      =0x7f0a0540;
	    public static final int next_btn                                      =0x7f0a055d;
	    public static final int next_button                                      =0x7f0a055e;
	    public static final int none  =0x7f0a0564;
	    public static final int normal  =0x7f0a0565;
	    public static final int not_pressed                                      =0x7f0a056b;
	    public static final int notification_background  =0x7f0a056d;
	    public static final int notification_main_column  =0x7f0a056e;
	    public static final int notification_main_column_container  =0x7f0a056f;
	    public static final int numberpicker_input  =0x7f0a057a;
	    public static final int off  =0x7f0a057f;
	    public static final int on  =0x7f0a0581;
	    /**
	     * parentPanel has a constant initializer, while filemanager_parentPanel is a blank final,
	     * even though the names share a suffix. Code reading parentPanel gets 0x7f0a05a3 inlined.
	     * Code reading the prefixed field gets 0x7f0a0333 from the initialized class.
	     */
	    public static final int parentPanel  =0x7f0a05a3;
	    public static final int pb_loading                                      =0x7f0a05b6;
	    public static final int pressed                                      =0x7f0a05d0;
	    public static final int preview_view                                      =0x7f0a05d2;
	    public static final int progress  =0x7f0a05df;
	    public static final int progress_circular  =0x7f0a05e5;
	    public static final int progress_horizontal  =0x7f0a05e6;
	    public static final int radio  =0x7f0a05f0;
	    public static final int re_accountname                                      =0x7f0a05f5;
	    public static final int re_accountname_or_psw                                      =0x7f0a05f6;
	    public static final int re_authen_code                                      =0x7f0a05f7;
	    public static final int re_binding_accountname                                      =0x7f0a05f8;
	    public static final int re_binding_password                                      =0x7f0a05f9;
	    public static final int re_city_or_email                                      =0x7f0a05fa;
	    public static final int re_errorlayout                                      =0x7f0a05fb;
	    public static final int re_findandreg                                      =0x7f0a05fc;
	    public static final int re_login_down                                      =0x7f0a05fd;
	    public static final int re_login_up                                      =0x7f0a05fe;
	    public static final int re_password                                      =0x7f0a05ff;
	    public static final int re_password_agian                                      =0x7f0a0600;
	    public static final int re_verify_code                                      =0x7f0a0601;
	    public static final int recycler_view                                      =0x7f0a060b;
	    public static final int regist_email_clearAccountName                                      =0x7f0a060f;
	    public static final int register_by_phone                                      =0x7f0a0610;
	    public static final int register_term                                      =0x7f0a0611;
	    public static final int right  =0x7f0a0626;
	    public static final int right_icon  =0x7f0a062a;
	    public static final int right_side  =0x7f0a062c;
	    public static final int rl_account_safe                                      =0x7f0a0630;
	    public static final int rl_common_rl  =0x7f0a0632;
	    public static final int rl_common_rl_confirm  =0x7f0a0633;
	    public static final int rl_info_changepwd                                      =0x7f0a0634;
	    public static final int rl_info_guard                                      =0x7f0a0635;
	    public static final int rl_info_morethings                                      =0x7f0a0636;
	    public static final int rl_info_realname                                      =0x7f0a0637;
	    public static final int rl_info_safemail                                      =0x7f0a0638;
	    public static final int rl_info_safephone                                      =0x7f0a0639;
	    public static final int rl_subtitle                                      =0x7f0a063e;
	    public static final int rl_verifyCode                                      =0x7f0a063f;
	    public static final int sc_background                                      =0x7f0a064f;
	    public static final int screen  =0x7f0a0658;
	    public static final int scrollIndicatorDown  =0x7f0a065a;
	    public static final int scrollIndicatorUp  =0x7f0a065b;
	    public static final int scrollView  =0x7f0a065c;
	    public static final int search_badge  =0x7f0a0667;
	    public static final int search_bar  =0x7f0a0668;
	    public static final int search_button  =0x7f0a066b;
	    public static final int search_close_btn  =0x7f0a066d;
	    public static final int search_edit_frame  =0x7f0a066e;
	    public static final int search_go_btn  =0x7f0a0671;
	    public static final int search_mag_icon  =0x7f0a0675;
	    public static final int search_plate  =0x7f0a0679;
	    public static final int search_src_text  =0x7f0a067a;
	    public static final int search_voice_btn  =0x7f0a067d;
	    public static final int seekbar                                      =0x7f0a0683;
	    public static final int seekbar_value                                      =0x7f0a0684;
	    public static final int select_dialog_listview  =0x7f0a068b;
	    public static final int selector_top_divider                                      =0x7f0a0691;
	    public static final int selectors                                      =0x7f0a0692;
	    public static final int shortcut  =0x7f0a06c3;
	    public static final int shutdown_progress_container                                      =0x7f0a06c7;
	    public static final int shutdown_progress_dialog_title                                      =0x7f0a06c8;
	    public static final int skip_button                                      =0x7f0a06d0;
	    public static final int slideview_check                                      =0x7f0a06d3;
	    public static final int slideview_content                                      =0x7f0a06d4;
	    public static final int slideview_group                                      =0x7f0a06d5;
	    public static final int slideview_title                                      =0x7f0a06d6;
	    public static final int space  =0x7f0a06e8;
	    public static final int spacer  =0x7f0a06e9;
	    public static final int spinner  =0x7f0a06ec;
	    public static final int split_action_bar  =0x7f0a06ef;
	    public static final int src_atop  =0x7f0a06f4;
	    public static final int src_in  =0x7f0a06f5;
	    public static final int src_over  =0x7f0a06f6;
	    public static final int start  =0x7f0a06f9;
	    public static final int submenuarrow  =0x7f0a0711;
	    public static final int submit_area  =0x7f0a0712;
	    public static final int switchWidget                                      =0x7f0a071b;
	    public static final int tabMode                                      =0x7f0a0724;
	    public static final int tag_accessibility_actions  =0x7f0a072a;
	    public static final int tag_accessibility_clickable_spans  =0x7f0a072b;
	    public static final int tag_accessibility_heading  =0x7f0a072c;
	    public static final int tag_accessibility_pane_title  =0x7f0a072d;
	    public static final int tag_on_apply_window_listener  =0x7f0a072e;
	    public static final int tag_on_receive_content_listener  =0x7f0a072f;
	    public static final int tag_on_receive_content_mime_types  =0x7f0a0730;
	    public static final int tag_screen_reader_focusable  =0x7f0a0731;
	    public static final int tag_state_description  =0x7f0a0732;
	    public static final int tag_transition_group  =0x7f0a0733;
	    public static final int tag_unhandled_key_event_manager  =0x7f0a0734;
	    public static final int tag_unhandled_key_listeners  =0x7f0a0735;
	    public static final int tag_window_insets_animation_callback  =0x7f0a0736;
	    /**
	     * Digits sort before uppercase letters, and uppercase before '_'. So text (0x7f0a0745) is
	     * followed by text2 (0x7f0a0746), then textSpacerNoButtons (0x7f0a0749), and text_error
	     * comes later at 0x7f0a0769. The values follow this order.
	     */
	    public static final int text  =0x7f0a0745;
	    public static final int text2  =0x7f0a0746;
	    public static final int textSpacerNoButtons  =0x7f0a0749;
	    public static final int textSpacerNoTitle  =0x7f0a074a;
	    public static final int text_error                                      =0x7f0a0769;
	    public static final int text_provicy                                      =0x7f0a076e;
	    public static final int time  =0x7f0a077a;
	    public static final int time_picker_dialog_title  =0x7f0a077b;
	    /**
	     * title, titleDivider, titleDividerNoCustom and titlePanel take 0x7f0a078c to 0x7f0a078f,
	     * all before title_back at 0x7f0a0791, in line with the uppercase-before-underscore order.
	     */
	    public static final int title  =0x7f0a078c;
	    public static final int titleDivider  =0x7f0a078d;
	    public static final int titleDividerNoCustom  =0x7f0a078e;
	    public static final int titlePanel  =0x7f0a078f;
	    public static final int title_back                                      =0x7f0a0791;
	    public static final int title_divider                                      =0x7f0a0793;
	    public static final int title_layout                                      =0x7f0a0795;
	    /**
	     * title_template is a constant here, while filemanager_title_template is assigned in the
	     * static block, so only this one can appear as a case label.
	     */
	    public static final int title_template  =0x7f0a079a;
	    public static final int title_text                                      =0x7f0a079b;
	    public static final int toolbar  =0x7f0a07b1;
	    public static final int top  =0x7f0a07cb;
	    public static final int topPanel  =0x7f0a07ce;
	    public static final int tv_account                                      =0x7f0a07ed;
	    public static final int tv_account_h5_info                                      =0x7f0a07f0;
	    public static final int tv_account_saferate                                      =0x7f0a07f1;
	    public static final int tv_account_saferate_tips                                      =0x7f0a07f2;
	    public static final int tv_alias                                      =0x7f0a07f4;
	    public static final int tv_camera_arrow                                      =0x7f0a07f7;
	    public static final int tv_cancel                                      =0x7f0a07f8;
	    public static final int tv_change_account                                      =0x7f0a07fa;
	    public static final int tv_changepwd_subtitle                                      =0x7f0a07fb;
	    public static final int tv_changepwd_title                                      =0x7f0a07fc;
	    public static final int tv_changpwd_state                                      =0x7f0a07fd;
	    public static final int tv_commonError                                      =0x7f0a0801;
	    public static final int tv_confirm                                      =0x7f0a0802;
	    public static final int tv_country                                      =0x7f0a0805;
	    public static final int tv_countrycity                                      =0x7f0a0806;
	    public static final int tv_dialog_error                                      =0x7f0a080c;
	    public static final int tv_dialog_subtitle                                      =0x7f0a080d;
	    public static final int tv_dialog_title                                      =0x7f0a080e;
	    public static final int tv_email                                      =0x7f0a0810;
	    public static final int tv_forgetpsw                                      =0x7f0a0815;
	    public static final int tv_gallery_arrow                                      =0x7f0a0816;
	    public static final int tv_get_sms_authen_code                                      =0x7f0a0817;
	    public static final int tv_guard_highlight                                      =0x7f0a0818;
	    public static final int tv_guard_state                                      =0x7f0a0819;
	    public static final int tv_guard_subtitle                                      =0x7f0a081a;
	    public static final int tv_guard_title                                      =0x7f0a081b;
	    public static final int tv_item_title                                      =0x7f0a081d;
	    public static final int tv_login_email                                      =0x7f0a081f;
	    public static final int tv_login_phonecode                                      =0x7f0a0820;
	    public static final int tv_login_register                                      =0x7f0a0821;
	    public static final int tv_morethings                                      =0x7f0a0823;
	    public static final int tv_msg_tip                                      =0x7f0a0824;
	    public static final int tv_phone_or_email_tips                                      =0x7f0a0829;
	    public static final int tv_provicy                                      =0x7f0a082b;
	    public static final int tv_psw                                      =0x7f0a082c;
	    public static final int tv_psw_agian                                      =0x7f0a082d;
	    public static final int tv_realname_state                                      =0x7f0a082e;
	    public static final int tv_realname_subtitle                                      =0x7f0a082f;
	    public static final int tv_realname_title                                      =0x7f0a0830;
	    public static final int tv_resend                                      =0x7f0a0832;
	    public static final int tv_resend_code                                      =0x7f0a0833;
	    public static final int tv_safe_rate                                      =0x7f0a0837;
	    public static final int tv_safemail_state                                      =0x7f0a0838;
	    public static final int tv_safemail_subtitle                                      =0x7f0a0839;
	    public static final int tv_safemail_title                                      =0x7f0a083a;
	    public static final int tv_safephone_state                                      =0x7f0a083b;
	    public static final int tv_safephone_subtitle                                      =0x7f0a083c;
	    public static final int tv_safephone_title                                      =0x7f0a083d;
	    public static final int tv_smscode_tips                                      =0x7f0a0841;
	    public static final int tv_subtitle                                      =0x7f0a084b;
	    public static final int tv_subtitle2                                      =0x7f0a084c;
	    public static final int tv_tips                                      =0x7f0a084f;
	    public static final int tv_title                                      =0x7f0a0850;
	    public static final int tv_toast_text                                      =0x7f0a0851;
	    public static final int tv_uid                                      =0x7f0a0853;
	    public static final int tv_voice_code                                      =0x7f0a0857;
	    public static final int tv_weblogin                                      =0x7f0a0858;
	    public static final int tv_weblogin_cancel                                      =0x7f0a0859;
	    public static final int uniform  =0x7f0a085c;
	    public static final int unit1                                      =0x7f0a085d;
	    public static final int unit2                                      =0x7f0a085e;
	    public static final int up                                      =0x7f0a0862;
	    public static final int user_face_drawable                                      =0x7f0a086e;
	    public static final int value1                                      =0x7f0a0876;
	    public static final int value2                                      =0x7f0a0877;
	    /**
	     * verifyCode (0x7f0a087a) and verify_code (0x7f0a087c) differ only in case and an
	     * underscore, and localVerifyCode is a third separate id. A slip between these names still
	     * compiles and silently picks a different value.
	     */
	    public static final int verifyCode                                      =0x7f0a087a;
	    public static final int verify_code                                      =0x7f0a087c;
	    public static final int view_areacode                                      =0x7f0a088e;
	    public static final int viewfinder_view                                      =0x7f0a089b;
	    public static final int webview                                      =0x7f0a08a8;
	    public static final int widget_frame  =0x7f0a08ae;
	    public static final int wrap_content  =0x7f0a08b3;
	    public static final int year  =0x7f0a08b7;
	    /**
	     * zui_themed, one past zui at 0x7f0a08be, holds the largest value in the class,
	     * 0x7f0a08bf. A new id whose value is larger keeps the rising order only if its name also
	     * sorts after these.
	     */
	    public static final int zui  =0x7f0a08be;
	    public static final int zui_themed  =0x7f0a08bf;

	  // Assigned at class init, so these ids are not compile-time constants.
	  static
	  {
	    // Each blank final declared above is assigned here exactly once. Because no assignment
	    // reads another field, the order of these statements does not change any result. A new
	    // blank final needs its own line here, or the class no longer compiles.
	    alertTitle = 0x7f0a00a4;
	    buttonPanel = 0x7f0a0158;
	    customPanel = 0x7f0a0204;
	    // These assignments give 0x7f0a0329 to 0x7f0a032e, skip 0x7f0a032f and 0x7f0a0330, which
	    // the two constant filemanager_ fields use, and continue from 0x7f0a0331 to 0x7f0a0338.
	    filemanager_buttonPanel = 0x7f0a0329;
	    filemanager_button_divider = 0x7f0a032a;
	    filemanager_contentPanel = 0x7f0a032b;
	    filemanager_custom = 0x7f0a032c;
	    filemanager_customPanel = 0x7f0a032d;
	    filemanager_divider = 0x7f0a032e;
	    filemanager_icon = 0x7f0a0331;
	    filemanager_message = 0x7f0a0332;
	    filemanager_parentPanel = 0x7f0a0333;
	    filemanager_scrollView = 0x7f0a0334;
	    filemanager_titleDivider = 0x7f0a0335;
	    filemanager_title_template = 0x7f0a0336;
	    filemanager_topPanel = 0x7f0a0337;
	    filemanger_alertTitle = 0x7f0a0338;
	    groupTitle = 0x7f0a037b;
	    iconHint = 0x7f0a039a;
	    // message gets 0x7f0a04d1, which places it between localVerifyCode (0x7f0a0484) and
	    // minutes (0x7f0a04d6) in the rising order of the field list.
	    message = 0x7f0a04d1;
	  }
	  
	  /**
	   * The empty private constructor blocks instances, which leaves the static fields as the
	   * class's only use.
	   */
	  private R$id()
	  {
	  }
	}
