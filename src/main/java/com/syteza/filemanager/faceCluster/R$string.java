/*
 * Maps string keys to fixed int identifiers through public static final int fields, with no
 * methods and no mutable state. Other code reads a field by name to get its number. Every field is
 * initialized from a literal, so each is a compile-time constant that javac copies into every
 * class that references it. A changed value therefore reaches a caller only after that caller is
 * recompiled. Names appear in sorted ASCII order and the values rise strictly along with them,
 * which keeps every value distinct.
 */
package com.syteza.filemanager.faceCluster;

/**
 * Being final, with its only constructor private, the class cannot be subclassed or instantiated
 * from outside, so all access is static, as in R$string.app_name; the $ is an ordinary identifier
 * character here, so references spell the whole name.
 */
public final class R$string {
  /**
   * Every value in the class shares the upper half 0x7f14, and only the low 16 bits vary, from
   * 0x0005 here up to 0x0955 at the end; each is below 0x7fffffff, so none is negative or zero.
   */
  public static final int abc_action_bar_home_description = 0x7f140005;

  /**
   * From 0x7f140005 to 0x7f14001f the values run without a gap: 27 abc_ names take 27 consecutive
   * numbers, because 0x1f - 0x05 + 1 = 27.
   */
  public static final int abc_action_bar_up_description = 0x7f140006;

  public static final int abc_action_menu_overflow_description = 0x7f140007;

  public static final int abc_action_mode_done = 0x7f140008;

  public static final int abc_activity_chooser_view_see_all = 0x7f140009;

  public static final int abc_activitychooserview_choose_application = 0x7f14000a;

  /**
   * Names that differ only by prefix are separate fields with separate numbers: abc_capital_off is
   * 0x7f14000b, while capital_off further down is 0x7f14009b.
   */
  public static final int abc_capital_off = 0x7f14000b;

  public static final int abc_capital_on = 0x7f14000c;

  public static final int abc_menu_alt_shortcut_label = 0x7f14000d;

  public static final int abc_menu_ctrl_shortcut_label = 0x7f14000e;

  public static final int abc_menu_delete_shortcut_label = 0x7f14000f;

  public static final int abc_menu_enter_shortcut_label = 0x7f140010;

  public static final int abc_menu_function_shortcut_label = 0x7f140011;

  public static final int abc_menu_meta_shortcut_label = 0x7f140012;

  public static final int abc_menu_shift_shortcut_label = 0x7f140013;

  public static final int abc_menu_space_shortcut_label = 0x7f140014;

  public static final int abc_menu_sym_shortcut_label = 0x7f140015;

  public static final int abc_prepend_shortcut_label = 0x7f140016;

  public static final int abc_search_hint = 0x7f140017;

  public static final int abc_searchview_description_clear = 0x7f140018;

  public static final int abc_searchview_description_query = 0x7f140019;

  public static final int abc_searchview_description_search = 0x7f14001a;

  public static final int abc_searchview_description_submit = 0x7f14001b;

  public static final int abc_searchview_description_voice = 0x7f14001c;

  public static final int abc_shareactionprovider_share_with = 0x7f14001d;

  public static final int abc_shareactionprovider_share_with_application = 0x7f14001e;

  public static final int abc_toolbar_collapse_description = 0x7f14001f;

  /**
   * The sequence jumps from 0x7f14001f to 0x7f140023, skipping three numbers, so an identifier
   * cannot be derived by adding an offset to a neighbouring field's value.
   */
  public static final int account_manager = 0x7f140023;

  /**
   * Despite the shared suffix, this field is 0x7f140024 and abc_action_menu_overflow_description
   * is 0x7f140007; code that wants one of them must name it exactly.
   */
  public static final int action_menu_overflow_description = 0x7f140024;

  /**
   * Here the gap is wider: after 0x7f140024 the next value is 0x7f14005f, leaving 0x25 through
   * 0x5e, which is 58 numbers, unassigned in this class.
   */
  public static final int app_name = 0x7f14005f;

  public static final int appbar_scrolling_view_behavior = 0x7f140060;

  public static final int back_button_label = 0x7f140067;

  /**
   * bottom_sheet_behavior takes 0x7f14007b and the bottomsheet_ entries start at 0x7f14007d; the
   * underscore-free spelling sorts after it, and 0x7c is not used.
   */
  public static final int bottom_sheet_behavior = 0x7f14007b;

  public static final int bottomsheet_action_collapse = 0x7f14007d;

  public static final int bottomsheet_action_expand = 0x7f14007e;

  public static final int bottomsheet_action_expand_halfway = 0x7f14007f;

  public static final int bottomsheet_drag_handle_clicked = 0x7f140080;

  public static final int bottomsheet_drag_handle_content_description = 0x7f140081;

  /**
   * The seven call_notification_ fields occupy 0x8a through 0x90 consecutively, since 0x90 - 0x8a
   * + 1 = 7.
   */
  public static final int call_notification_answer_action = 0x7f14008a;

  public static final int call_notification_answer_video_action = 0x7f14008b;

  public static final int call_notification_decline_action = 0x7f14008c;

  public static final int call_notification_hang_up_action = 0x7f14008d;

  public static final int call_notification_incoming_text = 0x7f14008e;

  public static final int call_notification_ongoing_text = 0x7f14008f;

  public static final int call_notification_screening_text = 0x7f140090;

  public static final int capital_off = 0x7f14009b;

  public static final int capital_on = 0x7f14009c;

  /**
   * The character_counter_ entries take 0xdb to 0xdd, well past capital_on at 0x9c, which is
   * another run of unused numbers between neighbouring names.
   */
  public static final int character_counter_content_description = 0x7f1400db;

  public static final int character_counter_overflowed_content_description = 0x7f1400dc;

  public static final int character_counter_pattern = 0x7f1400dd;

  public static final int clear_text_end_icon_content_description = 0x7f140101;

  /**
   * The com_ prefixed block starts at 0x7f140134 and, together with the two entries at its end,
   * runs with no gaps to 0x7f1403d0. The 667 fields up to com_lenovo_lsft_string_my_account_unset
   * span 0x134 to 0x3ce, and 0x3ce - 0x134 + 1 = 667.
   */
  public static final int com_lenovo_lsf_about = 0x7f140134;

  public static final int com_lenovo_lsf_account_binding_description = 0x7f140135;

  public static final int com_lenovo_lsf_account_binding_error = 0x7f140136;

  public static final int com_lenovo_lsf_account_binding_exists_account_description = 0x7f140137;

  public static final int com_lenovo_lsf_account_binding_input_description = 0x7f140138;

  public static final int com_lenovo_lsf_account_binding_password = 0x7f140139;

  public static final int com_lenovo_lsf_account_binding_progress_description = 0x7f14013a;

  public static final int com_lenovo_lsf_account_binding_welcome = 0x7f14013b;

  public static final int com_lenovo_lsf_account_has_binding_antheor = 0x7f14013c;

  public static final int com_lenovo_lsf_account_link_third_accout_timeout = 0x7f14013d;

  public static final int com_lenovo_lsf_account_manager = 0x7f14013e;

  public static final int com_lenovo_lsf_account_profile_gender_female = 0x7f14013f;

  public static final int com_lenovo_lsf_account_profile_gender_male = 0x7f140140;

  public static final int com_lenovo_lsf_account_settings = 0x7f140141;

  public static final int com_lenovo_lsf_accountinfo_realname = 0x7f140142;

  public static final int com_lenovo_lsf_active = 0x7f140143;

  public static final int com_lenovo_lsf_active_account = 0x7f140144;

  public static final int com_lenovo_lsf_active_string_verifycode_sms = 0x7f140145;

  public static final int com_lenovo_lsf_active_string_verifycode_sms_union = 0x7f140146;

  public static final int com_lenovo_lsf_activing = 0x7f140147;

  public static final int com_lenovo_lsf_activing_success = 0x7f140148;

  public static final int com_lenovo_lsf_address_all = 0x7f140149;

  public static final int com_lenovo_lsf_address_choose = 0x7f14014a;

  public static final int com_lenovo_lsf_address_gps = 0x7f14014b;

  public static final int com_lenovo_lsf_address_locating = 0x7f14014c;

  public static final int com_lenovo_lsf_address_title = 0x7f14014d;

  public static final int com_lenovo_lsf_alias_not_null = 0x7f14014e;

  public static final int com_lenovo_lsf_alias_used = 0x7f14014f;

  public static final int com_lenovo_lsf_app_copyright = 0x7f140150;

  public static final int com_lenovo_lsf_app_copyright_bottom = 0x7f140151;

  /**
   * Uppercase letters inside a name do not disturb the order here: auto_ and avatartoo first
   * differ at u against v, so this field still precedes the avatartoo entry and takes the lower
   * value 0x7f140152.
   */
  public static final int com_lenovo_lsf_auto_oneKeyLogin_application_no_permissions = 0x7f140152;

  public static final int com_lenovo_lsf_auto_oneKeyLogin_times_more_than_limit = 0x7f140153;

  public static final int com_lenovo_lsf_avatartoo_often = 0x7f140154;

  public static final int com_lenovo_lsf_bind_email = 0x7f140155;

  public static final int com_lenovo_lsf_bind_phone = 0x7f140156;

  public static final int com_lenovo_lsf_bind_third = 0x7f140157;

  public static final int com_lenovo_lsf_binding_account_name_facebook = 0x7f140158;

  public static final int com_lenovo_lsf_binding_account_name_google = 0x7f140159;

  public static final int com_lenovo_lsf_binding_account_name_qq = 0x7f14015a;

  public static final int com_lenovo_lsf_binding_account_name_sina = 0x7f14015b;

  public static final int com_lenovo_lsf_binding_account_phone_num = 0x7f14015c;

  public static final int com_lenovo_lsf_binding_another_account = 0x7f14015d;

  public static final int com_lenovo_lsf_binding_string_account = 0x7f14015e;

  public static final int com_lenovo_lsf_camera_failure = 0x7f14015f;

  public static final int com_lenovo_lsf_change_string_changepassword = 0x7f140160;

  public static final int com_lenovo_lsf_change_string_completed = 0x7f140161;

  public static final int com_lenovo_lsf_change_string_confirm = 0x7f140162;

  public static final int com_lenovo_lsf_change_string_modifyccount = 0x7f140163;

  public static final int com_lenovo_lsf_change_string_newpassword = 0x7f140164;

  public static final int com_lenovo_lsf_change_string_oldpassword = 0x7f140165;

  public static final int com_lenovo_lsf_change_string_setpassword = 0x7f140166;

  public static final int com_lenovo_lsf_check_password_repeat = 0x7f140167;

  public static final int com_lenovo_lsf_check_password_rules = 0x7f140168;

  public static final int com_lenovo_lsf_check_password_space_first_last = 0x7f140169;

  public static final int com_lenovo_lsf_check_password_special = 0x7f14016a;

  public static final int com_lenovo_lsf_check_text_provicy = 0x7f14016b;

  public static final int com_lenovo_lsf_choose_location_title = 0x7f14016c;

  public static final int com_lenovo_lsf_commit_login = 0x7f14016d;

  public static final int com_lenovo_lsf_common_msg_loading = 0x7f14016e;

  public static final int com_lenovo_lsf_common_msg_recode = 0x7f14016f;

  public static final int com_lenovo_lsf_common_msg_recode_send = 0x7f140170;

  public static final int com_lenovo_lsf_common_msg_revoicecode = 0x7f140171;

  public static final int com_lenovo_lsf_common_msg_smscode = 0x7f140172;

  public static final int com_lenovo_lsf_common_msg_voicecode = 0x7f140173;

  public static final int com_lenovo_lsf_common_save_success = 0x7f140174;

  public static final int com_lenovo_lsf_country_area = 0x7f140175;

  public static final int com_lenovo_lsf_country_area_text = 0x7f140176;

  public static final int com_lenovo_lsf_country_select_title = 0x7f140177;

  public static final int com_lenovo_lsf_deputy_unset = 0x7f140178;

  public static final int com_lenovo_lsf_device_management = 0x7f140179;

  public static final int com_lenovo_lsf_dialog_title_tip = 0x7f14017a;

  public static final int com_lenovo_lsf_email_login = 0x7f14017b;

  public static final int com_lenovo_lsf_email_send_prefix = 0x7f14017c;

  public static final int com_lenovo_lsf_email_send_suffix = 0x7f14017d;

  public static final int com_lenovo_lsf_erro_password = 0x7f14017e;

  public static final int com_lenovo_lsf_error_account_used = 0x7f14017f;

  public static final int com_lenovo_lsf_error_email = 0x7f140180;

  public static final int com_lenovo_lsf_error_email_format = 0x7f140181;

  public static final int com_lenovo_lsf_error_empty_phone = 0x7f140182;

  public static final int com_lenovo_lsf_error_empty_verycode = 0x7f140183;

  public static final int com_lenovo_lsf_error_hadbind = 0x7f140184;

  public static final int com_lenovo_lsf_error_net_exception = 0x7f140185;

  public static final int com_lenovo_lsf_error_phone = 0x7f140186;

  public static final int com_lenovo_lsf_error_phone_detail = 0x7f140187;

  public static final int com_lenovo_lsf_error_pwd_format = 0x7f140188;

  public static final int com_lenovo_lsf_error_regist_default = 0x7f140189;

  public static final int com_lenovo_lsf_error_smscode_format = 0x7f14018a;

  public static final int com_lenovo_lsf_error_uname_psw = 0x7f14018b;

  public static final int com_lenovo_lsf_error_update_account_name_default = 0x7f14018c;

  /**
   * The numeric suffixes of the error_uss_ names skip codes, yet the field values stay
   * consecutive: uss_0101 is 0x7f14018e and uss_0103 is 0x7f14018f. So a suffix cannot be turned
   * into an identifier by arithmetic; each must be looked up by field name.
   */
  public static final int com_lenovo_lsf_error_uss_0100 = 0x7f14018d;

  public static final int com_lenovo_lsf_error_uss_0101 = 0x7f14018e;

  public static final int com_lenovo_lsf_error_uss_0103 = 0x7f14018f;

  public static final int com_lenovo_lsf_error_uss_0104 = 0x7f140190;

  public static final int com_lenovo_lsf_error_uss_0105 = 0x7f140191;

  public static final int com_lenovo_lsf_error_uss_0106 = 0x7f140192;

  public static final int com_lenovo_lsf_error_uss_0107 = 0x7f140193;

  public static final int com_lenovo_lsf_error_uss_0108 = 0x7f140194;

  public static final int com_lenovo_lsf_error_uss_0110 = 0x7f140195;

  public static final int com_lenovo_lsf_error_uss_0111 = 0x7f140196;

  public static final int com_lenovo_lsf_error_uss_0112 = 0x7f140197;

  public static final int com_lenovo_lsf_error_uss_0113 = 0x7f140198;

  public static final int com_lenovo_lsf_error_uss_0120 = 0x7f140199;

  public static final int com_lenovo_lsf_error_uss_0121 = 0x7f14019a;

  public static final int com_lenovo_lsf_error_uss_0122 = 0x7f14019b;

  public static final int com_lenovo_lsf_error_uss_0123 = 0x7f14019c;

  public static final int com_lenovo_lsf_error_uss_0124 = 0x7f14019d;

  public static final int com_lenovo_lsf_error_uss_0125 = 0x7f14019e;

  public static final int com_lenovo_lsf_error_uss_0126 = 0x7f14019f;

  public static final int com_lenovo_lsf_error_uss_0127 = 0x7f1401a0;

  public static final int com_lenovo_lsf_error_uss_0131 = 0x7f1401a1;

  public static final int com_lenovo_lsf_error_uss_0135 = 0x7f1401a2;

  public static final int com_lenovo_lsf_error_uss_0140 = 0x7f1401a3;

  public static final int com_lenovo_lsf_error_uss_0141 = 0x7f1401a4;

  public static final int com_lenovo_lsf_error_uss_0150 = 0x7f1401a5;

  public static final int com_lenovo_lsf_error_uss_0151 = 0x7f1401a6;

  public static final int com_lenovo_lsf_error_uss_0160 = 0x7f1401a7;

  public static final int com_lenovo_lsf_error_uss_0161 = 0x7f1401a8;

  public static final int com_lenovo_lsf_error_uss_0162 = 0x7f1401a9;

  public static final int com_lenovo_lsf_error_uss_0163 = 0x7f1401aa;

  public static final int com_lenovo_lsf_error_uss_0164 = 0x7f1401ab;

  public static final int com_lenovo_lsf_error_uss_0170 = 0x7f1401ac;

  public static final int com_lenovo_lsf_error_uss_0180 = 0x7f1401ad;

  public static final int com_lenovo_lsf_error_uss_0181 = 0x7f1401ae;

  public static final int com_lenovo_lsf_error_uss_0190 = 0x7f1401af;

  public static final int com_lenovo_lsf_error_uss_0191 = 0x7f1401b0;

  public static final int com_lenovo_lsf_error_uss_0193 = 0x7f1401b1;

  public static final int com_lenovo_lsf_error_uss_0194 = 0x7f1401b2;

  public static final int com_lenovo_lsf_error_uss_0195 = 0x7f1401b3;

  public static final int com_lenovo_lsf_error_uss_0200 = 0x7f1401b4;

  public static final int com_lenovo_lsf_error_uss_0201 = 0x7f1401b5;

  public static final int com_lenovo_lsf_error_uss_0210 = 0x7f1401b6;

  public static final int com_lenovo_lsf_error_uss_0211 = 0x7f1401b7;

  public static final int com_lenovo_lsf_error_uss_0212 = 0x7f1401b8;

  public static final int com_lenovo_lsf_error_uss_0213 = 0x7f1401b9;

  public static final int com_lenovo_lsf_error_uss_0214 = 0x7f1401ba;

  public static final int com_lenovo_lsf_error_uss_0215 = 0x7f1401bb;

  public static final int com_lenovo_lsf_error_uss_0220 = 0x7f1401bc;

  public static final int com_lenovo_lsf_error_uss_0221 = 0x7f1401bd;

  public static final int com_lenovo_lsf_error_uss_0222 = 0x7f1401be;

  public static final int com_lenovo_lsf_error_uss_0230 = 0x7f1401bf;

  public static final int com_lenovo_lsf_error_uss_0231 = 0x7f1401c0;

  /**
   * Even a large jump in suffix, from 0231 to 0404, moves the value by only one, 0x7f1401c0 to
   * 0x7f1401c1.
   */
  public static final int com_lenovo_lsf_error_uss_0404 = 0x7f1401c1;

  public static final int com_lenovo_lsf_error_uss_0530 = 0x7f1401c2;

  public static final int com_lenovo_lsf_error_uss_0531 = 0x7f1401c3;

  public static final int com_lenovo_lsf_error_uss_0532 = 0x7f1401c4;

  public static final int com_lenovo_lsf_error_uss_0540 = 0x7f1401c5;

  public static final int com_lenovo_lsf_error_uss_0542 = 0x7f1401c6;

  public static final int com_lenovo_lsf_error_uss_0550 = 0x7f1401c7;

  public static final int com_lenovo_lsf_error_uss_0551 = 0x7f1401c8;

  public static final int com_lenovo_lsf_error_uss_0560 = 0x7f1401c9;

  public static final int com_lenovo_lsf_error_uss_0605 = 0x7f1401ca;

  public static final int com_lenovo_lsf_error_uss_0606 = 0x7f1401cb;

  public static final int com_lenovo_lsf_error_uss_0607 = 0x7f1401cc;

  public static final int com_lenovo_lsf_error_uss_0608 = 0x7f1401cd;

  public static final int com_lenovo_lsf_error_uss_0700 = 0x7f1401ce;

  public static final int com_lenovo_lsf_error_uss_0701 = 0x7f1401cf;

  public static final int com_lenovo_lsf_error_uss_0801 = 0x7f1401d0;

  public static final int com_lenovo_lsf_error_verifycode_exception = 0x7f1401d1;

  public static final int com_lenovo_lsf_error_wrong_answer = 0x7f1401d2;

  public static final int com_lenovo_lsf_error_wrong_email = 0x7f1401d3;

  public static final int com_lenovo_lsf_error_wrong_phone = 0x7f1401d4;

  public static final int com_lenovo_lsf_feed_commit = 0x7f1401d5;

  public static final int com_lenovo_lsf_feed_has_commit = 0x7f1401d6;

  public static final int com_lenovo_lsf_feedback = 0x7f1401d7;

  public static final int com_lenovo_lsf_feedback_not_null = 0x7f1401d8;

  public static final int com_lenovo_lsf_feedback_title = 0x7f1401d9;

  public static final int com_lenovo_lsf_findpwd_mail_subtitle = 0x7f1401da;

  public static final int com_lenovo_lsf_findpwd_phone_subtitle = 0x7f1401db;

  public static final int com_lenovo_lsf_findpwd_pwd_hint = 0x7f1401dc;

  public static final int com_lenovo_lsf_findpwd_subtitle = 0x7f1401dd;

  public static final int com_lenovo_lsf_findpwd_subtitle2 = 0x7f1401de;

  public static final int com_lenovo_lsf_findpwd_subtitle3 = 0x7f1401df;

  public static final int com_lenovo_lsf_findpwd_title = 0x7f1401e0;

  public static final int com_lenovo_lsf_forgetfail_string_empty_verify_code = 0x7f1401e1;

  public static final int com_lenovo_lsf_forgetsuccess_string_login = 0x7f1401e2;

  public static final int com_lenovo_lsf_gallery_failure = 0x7f1401e3;

  public static final int com_lenovo_lsf_get_appkey_error = 0x7f1401e4;

  public static final int com_lenovo_lsf_get_appkey_progress = 0x7f1401e5;

  public static final int com_lenovo_lsf_get_email_verifycode = 0x7f1401e6;

  public static final int com_lenovo_lsf_get_phone_verifycode = 0x7f1401e7;

  public static final int com_lenovo_lsf_get_third_token_fail = 0x7f1401e8;

  public static final int com_lenovo_lsf_i_know = 0x7f1401e9;

  public static final int com_lenovo_lsf_idauth_auth_guide = 0x7f1401ea;

  public static final int com_lenovo_lsf_idauth_auth_mail = 0x7f1401eb;

  public static final int com_lenovo_lsf_idauth_auth_phone = 0x7f1401ec;

  public static final int com_lenovo_lsf_idauth_auth_subguide = 0x7f1401ed;

  public static final int com_lenovo_lsf_idauth_subtitle = 0x7f1401ee;

  public static final int com_lenovo_lsf_idauth_subtitle_tip = 0x7f1401ef;

  public static final int com_lenovo_lsf_idauth_title = 0x7f1401f0;

  public static final int com_lenovo_lsf_info_auth = 0x7f1401f1;

  public static final int com_lenovo_lsf_info_change_pwd = 0x7f1401f2;

  public static final int com_lenovo_lsf_info_guard = 0x7f1401f3;

  public static final int com_lenovo_lsf_info_guard_highlight = 0x7f1401f4;

  public static final int com_lenovo_lsf_info_guard_subtitle = 0x7f1401f5;

  public static final int com_lenovo_lsf_info_modify = 0x7f1401f6;

  public static final int com_lenovo_lsf_info_profile = 0x7f1401f7;

  public static final int com_lenovo_lsf_info_rate_normal = 0x7f1401f8;

  public static final int com_lenovo_lsf_info_rate_normal_tip = 0x7f1401f9;

  public static final int com_lenovo_lsf_info_rate_strong = 0x7f1401fa;

  public static final int com_lenovo_lsf_info_rate_strong_tip = 0x7f1401fb;

  public static final int com_lenovo_lsf_info_rate_weak = 0x7f1401fc;

  public static final int com_lenovo_lsf_info_rate_weak_tip = 0x7f1401fd;

  public static final int com_lenovo_lsf_info_realname = 0x7f1401fe;

  public static final int com_lenovo_lsf_info_safemail = 0x7f1401ff;

  public static final int com_lenovo_lsf_info_safephone = 0x7f140200;

  public static final int com_lenovo_lsf_info_saferate = 0x7f140201;

  public static final int com_lenovo_lsf_info_set = 0x7f140202;

  public static final int com_lenovo_lsf_info_subtitle_bind_tip = 0x7f140203;

  public static final int com_lenovo_lsf_info_title = 0x7f140204;

  public static final int com_lenovo_lsf_info_unbind = 0x7f140205;

  public static final int com_lenovo_lsf_init_countdown_text = 0x7f140206;

  public static final int com_lenovo_lsf_input_email = 0x7f140207;

  public static final int com_lenovo_lsf_input_imgcode = 0x7f140208;

  public static final int com_lenovo_lsf_input_password = 0x7f140209;

  public static final int com_lenovo_lsf_input_verify_code = 0x7f14020a;

  public static final int com_lenovo_lsf_lenovo_address = 0x7f14020b;

  public static final int com_lenovo_lsf_lenovo_alias = 0x7f14020c;

  public static final int com_lenovo_lsf_lenovo_avatar = 0x7f14020d;

  public static final int com_lenovo_lsf_lenovo_avatar_camera = 0x7f14020e;

  public static final int com_lenovo_lsf_lenovo_avatar_gallery = 0x7f14020f;

  public static final int com_lenovo_lsf_lenovo_birthday = 0x7f140210;

  public static final int com_lenovo_lsf_lenovo_gender = 0x7f140211;

  public static final int com_lenovo_lsf_lenovo_name = 0x7f140212;

  public static final int com_lenovo_lsf_lenovo_service = 0x7f140213;

  public static final int com_lenovo_lsf_lenovouser_app_name = 0x7f140214;

  public static final int com_lenovo_lsf_lenovouser_btn_cancel = 0x7f140215;

  public static final int com_lenovo_lsf_lenovouser_btn_ok = 0x7f140216;

  public static final int com_lenovo_lsf_lenovouser_btn_retry = 0x7f140217;

  public static final int com_lenovo_lsf_lenovouser_email_format_error = 0x7f140218;

  /**
   * Sorting is textual, not numeric: login_error1 takes 0x7f140219, then error10 through error13
   * take 0x21a to 0x21d, and only afterwards does login_error2 get 0x7f14021e.
   */
  public static final int com_lenovo_lsf_lenovouser_login_error1 = 0x7f140219;

  public static final int com_lenovo_lsf_lenovouser_login_error10 = 0x7f14021a;

  public static final int com_lenovo_lsf_lenovouser_login_error11 = 0x7f14021b;

  public static final int com_lenovo_lsf_lenovouser_login_error12 = 0x7f14021c;

  public static final int com_lenovo_lsf_lenovouser_login_error13 = 0x7f14021d;

  public static final int com_lenovo_lsf_lenovouser_login_error2 = 0x7f14021e;

  public static final int com_lenovo_lsf_lenovouser_login_error20 = 0x7f14021f;

  public static final int com_lenovo_lsf_lenovouser_login_error21 = 0x7f140220;

  public static final int com_lenovo_lsf_lenovouser_login_error22 = 0x7f140221;

  public static final int com_lenovo_lsf_lenovouser_login_error23 = 0x7f140222;

  public static final int com_lenovo_lsf_lenovouser_login_error3 = 0x7f140223;

  public static final int com_lenovo_lsf_lenovouser_login_error4 = 0x7f140224;

  public static final int com_lenovo_lsf_lenovouser_login_error5 = 0x7f140225;

  public static final int com_lenovo_lsf_lenovouser_login_error6 = 0x7f140226;

  public static final int com_lenovo_lsf_lenovouser_login_error7 = 0x7f140227;

  public static final int com_lenovo_lsf_lenovouser_login_error8 = 0x7f140228;

  public static final int com_lenovo_lsf_lenovouser_login_networkfailure = 0x7f140229;

  public static final int com_lenovo_lsf_lenovouser_login_progess = 0x7f14022a;

  public static final int com_lenovo_lsf_lenovouser_login_resends = 0x7f14022b;

  public static final int com_lenovo_lsf_lenovouser_login_resendst = 0x7f14022c;

  public static final int com_lenovo_lsf_lenovouser_login_resendst1 = 0x7f14022d;

  public static final int com_lenovo_lsf_lenovouser_login_resendst2 = 0x7f14022e;

  public static final int com_lenovo_lsf_lenovouser_onekey_error_titlt = 0x7f14022f;

  public static final int com_lenovo_lsf_lenovouser_onekey_imeiinvalid = 0x7f140230;

  public static final int com_lenovo_lsf_lenovouser_phonenumber_format_error = 0x7f140231;

  /**
   * register_error has suffixes 1, 3, 5 and 6 only, but they sit on four consecutive values,
   * 0x7f140232 to 0x7f140235, so the missing suffixes leave no holes in the numbers.
   */
  public static final int com_lenovo_lsf_lenovouser_register_error1 = 0x7f140232;

  public static final int com_lenovo_lsf_lenovouser_register_error3 = 0x7f140233;

  public static final int com_lenovo_lsf_lenovouser_register_error5 = 0x7f140234;

  public static final int com_lenovo_lsf_lenovouser_register_error6 = 0x7f140235;

  public static final int com_lenovo_lsf_lenovouser_register_sendfailure = 0x7f140236;

  public static final int com_lenovo_lsf_lenovouser_userinfo_and = 0x7f140237;

  public static final int com_lenovo_lsf_lenovouser_userinfo_logouting = 0x7f140238;

  public static final int com_lenovo_lsf_lenovouser_userinfo_logouts = 0x7f140239;

  public static final int com_lenovo_lsf_lenovouser_userinfo_privacy = 0x7f14023a;

  public static final int com_lenovo_lsf_lenovouser_userinfo_registerlegalt = 0x7f14023b;

  public static final int com_lenovo_lsf_login = 0x7f14023c;

  public static final int com_lenovo_lsf_login_by_phonecode = 0x7f14023d;

  public static final int com_lenovo_lsf_login_common_at_hint_account = 0x7f14023e;

  public static final int com_lenovo_lsf_login_common_button_login = 0x7f14023f;

  public static final int com_lenovo_lsf_login_common_emaillogin = 0x7f140240;

  public static final int com_lenovo_lsf_login_common_et_hint_email = 0x7f140241;

  public static final int com_lenovo_lsf_login_common_et_hint_loginedit = 0x7f140242;

  public static final int com_lenovo_lsf_login_common_et_hint_password = 0x7f140243;

  public static final int com_lenovo_lsf_login_common_et_hint_phone = 0x7f140244;

  public static final int com_lenovo_lsf_login_common_et_hint_sms_authen_code = 0x7f140245;

  public static final int com_lenovo_lsf_login_common_findpassword = 0x7f140246;

  public static final int com_lenovo_lsf_login_common_forgetpassword = 0x7f140247;

  public static final int com_lenovo_lsf_login_common_logining = 0x7f140248;

  public static final int com_lenovo_lsf_login_common_loginsuccess_toast = 0x7f140249;

  public static final int com_lenovo_lsf_login_common_msg_code = 0x7f14024a;

  public static final int com_lenovo_lsf_login_common_msgonkeylogin = 0x7f14024b;

  public static final int com_lenovo_lsf_login_common_msgonkeytips = 0x7f14024c;

  public static final int com_lenovo_lsf_login_common_msgtip = 0x7f14024d;

  public static final int com_lenovo_lsf_login_common_phonelogin = 0x7f14024e;

  public static final int com_lenovo_lsf_login_country_city = 0x7f14024f;

  public static final int com_lenovo_lsf_login_entrance_cooperationaccountlogin_text = 0x7f140250;

  public static final int com_lenovo_lsf_login_entrance_emaillogin_text = 0x7f140251;

  public static final int com_lenovo_lsf_login_entrance_loginsuccess_toast = 0x7f140252;

  public static final int com_lenovo_lsf_login_entrance_next_text = 0x7f140253;

  public static final int com_lenovo_lsf_login_entrance_onekey_authentication_tips = 0x7f140254;

  public static final int com_lenovo_lsf_login_entrance_onekey_authentication_title = 0x7f140255;

  public static final int com_lenovo_lsf_login_entrance_onekey_infor = 0x7f140256;

  public static final int com_lenovo_lsf_login_entrance_onekey_logining_dialog_cancle = 0x7f140257;

  public static final int com_lenovo_lsf_login_entrance_onekey_logining_tips = 0x7f140258;

  public static final int com_lenovo_lsf_login_entrance_onekey_logining_title = 0x7f140259;

  public static final int com_lenovo_lsf_login_entrance_onekey_show1 = 0x7f14025a;

  public static final int com_lenovo_lsf_login_entrance_onekey_show2 = 0x7f14025b;

  public static final int com_lenovo_lsf_login_entrance_onekey_show3 = 0x7f14025c;

  public static final int com_lenovo_lsf_login_entrance_onekey_text = 0x7f14025d;

  public static final int com_lenovo_lsf_login_entrance_onekey_tips1 = 0x7f14025e;

  public static final int com_lenovo_lsf_login_entrance_onekey_tips2 = 0x7f14025f;

  public static final int com_lenovo_lsf_login_entrance_otherlogin_text = 0x7f140260;

  public static final int com_lenovo_lsf_login_entrance_phonelogin_text = 0x7f140261;

  public static final int com_lenovo_lsf_login_entrance_qqlogin_text = 0x7f140262;

  public static final int com_lenovo_lsf_login_entrance_sinalogin_text = 0x7f140263;

  public static final int com_lenovo_lsf_login_get_smscode = 0x7f140264;

  public static final int com_lenovo_lsf_login_lenovo = 0x7f140265;

  public static final int com_lenovo_lsf_login_mail = 0x7f140266;

  public static final int com_lenovo_lsf_login_mail_hint_input = 0x7f140267;

  public static final int com_lenovo_lsf_login_msg_tip = 0x7f140268;

  public static final int com_lenovo_lsf_login_num_msg_error = 0x7f140269;

  public static final int com_lenovo_lsf_login_password_error = 0x7f14026a;

  public static final int com_lenovo_lsf_login_phone_number = 0x7f14026b;

  public static final int com_lenovo_lsf_login_phone_number_hint = 0x7f14026c;

  public static final int com_lenovo_lsf_login_psw = 0x7f14026d;

  public static final int com_lenovo_lsf_login_psw_hint_input = 0x7f14026e;

  public static final int com_lenovo_lsf_login_regist_tips = 0x7f14026f;

  public static final int com_lenovo_lsf_login_smscode = 0x7f140270;

  public static final int com_lenovo_lsf_login_smscode_hint = 0x7f140271;

  public static final int com_lenovo_lsf_login_smscode_text = 0x7f140272;

  public static final int com_lenovo_lsf_login_smscode_tips = 0x7f140273;

  public static final int com_lenovo_lsf_login_string_forgetpwd = 0x7f140274;

  public static final int com_lenovo_lsf_login_string_registration = 0x7f140275;

  public static final int com_lenovo_lsf_login_string_sendrequest = 0x7f140276;

  public static final int com_lenovo_lsf_loginpage_privcay = 0x7f140277;

  public static final int com_lenovo_lsf_logout_are_you_sure_logout_lenovo_account = 0x7f140278;

  public static final int com_lenovo_lsf_logout_forgetpassword = 0x7f140279;

  public static final int com_lenovo_lsf_mail_input = 0x7f14027a;

  public static final int com_lenovo_lsf_mail_unrigest = 0x7f14027b;

  public static final int com_lenovo_lsf_modify_account_text = 0x7f14027c;

  public static final int com_lenovo_lsf_modify_mail_subtitle = 0x7f14027d;

  public static final int com_lenovo_lsf_modify_mail_title = 0x7f14027e;

  public static final int com_lenovo_lsf_modify_newmail_hint = 0x7f14027f;

  public static final int com_lenovo_lsf_modify_newphone_hint = 0x7f140280;

  public static final int com_lenovo_lsf_modify_oversea_mail_subtitle = 0x7f140281;

  public static final int com_lenovo_lsf_modify_oversea_phone_subtitle = 0x7f140282;

  public static final int com_lenovo_lsf_modify_password_change_tip = 0x7f140283;

  public static final int com_lenovo_lsf_modify_password_oldpassword_hint = 0x7f140284;

  public static final int com_lenovo_lsf_modify_password_subtitle = 0x7f140285;

  public static final int com_lenovo_lsf_modify_password_text = 0x7f140286;

  public static final int com_lenovo_lsf_modify_password_title = 0x7f140287;

  public static final int com_lenovo_lsf_modify_phone_subtitle = 0x7f140288;

  public static final int com_lenovo_lsf_modify_phone_title = 0x7f140289;

  public static final int com_lenovo_lsf_modify_setting = 0x7f14028a;

  public static final int com_lenovo_lsf_modify_verify_rightnow = 0x7f14028b;

  public static final int com_lenovo_lsf_modify_verifycode_mail = 0x7f14028c;

  public static final int com_lenovo_lsf_modify_verifycode_phone = 0x7f14028d;

  public static final int com_lenovo_lsf_more_safe = 0x7f14028e;

  public static final int com_lenovo_lsf_my_account = 0x7f14028f;

  public static final int com_lenovo_lsf_myaccount_string_currentaccount = 0x7f140290;

  public static final int com_lenovo_lsf_myaccount_string_logout = 0x7f140291;

  public static final int com_lenovo_lsf_myaccount_string_myaccount = 0x7f140292;

  public static final int com_lenovo_lsf_network_blocked = 0x7f140293;

  public static final int com_lenovo_lsf_network_check = 0x7f140294;

  public static final int com_lenovo_lsf_network_check_agree_continue = 0x7f140295;

  public static final int com_lenovo_lsf_network_check_exit = 0x7f140296;

  public static final int com_lenovo_lsf_network_checkdialog_title_tip = 0x7f140297;

  public static final int com_lenovo_lsf_network_content = 0x7f140298;

  public static final int com_lenovo_lsf_new_email_number = 0x7f140299;

  public static final int com_lenovo_lsf_new_phone_number = 0x7f14029a;

  public static final int com_lenovo_lsf_newemail_confirm_text = 0x7f14029b;

  public static final int com_lenovo_lsf_newphone_confirm_text = 0x7f14029c;

  public static final int com_lenovo_lsf_no_getverifycode = 0x7f14029d;

  public static final int com_lenovo_lsf_no_getverifycode1 = 0x7f14029e;

  public static final int com_lenovo_lsf_no_getvoicecode = 0x7f14029f;

  public static final int com_lenovo_lsf_no_such_permission = 0x7f1402a0;

  public static final int com_lenovo_lsf_no_such_permission_camera = 0x7f1402a1;

  public static final int com_lenovo_lsf_no_such_permission_location = 0x7f1402a2;

  public static final int com_lenovo_lsf_no_such_permission_phone = 0x7f1402a3;

  public static final int com_lenovo_lsf_no_such_permission_sms = 0x7f1402a4;

  public static final int com_lenovo_lsf_normal_login = 0x7f1402a5;

  public static final int com_lenovo_lsf_notification = 0x7f1402a6;

  public static final int com_lenovo_lsf_notification_content = 0x7f1402a7;

  public static final int com_lenovo_lsf_notification_msg = 0x7f1402a8;

  public static final int com_lenovo_lsf_notification_set_pwd = 0x7f1402a9;

  public static final int com_lenovo_lsf_onekey_airplanemode = 0x7f1402aa;

  public static final int com_lenovo_lsf_onekey_authenticating = 0x7f1402ab;

  public static final int com_lenovo_lsf_onekey_authorizing = 0x7f1402ac;

  public static final int com_lenovo_lsf_onekey_connecting_server = 0x7f1402ad;

  public static final int com_lenovo_lsf_onekey_logining = 0x7f1402ae;

  public static final int com_lenovo_lsf_password_not_null = 0x7f1402af;

  public static final int com_lenovo_lsf_period = 0x7f1402b0;

  public static final int com_lenovo_lsf_phone_area_code = 0x7f1402b1;

  public static final int com_lenovo_lsf_phone_login = 0x7f1402b2;

  public static final int com_lenovo_lsf_phone_login_authen_code = 0x7f1402b3;

  /**
   * The same text ordering puts psauthen_error10 at 0x7f1402b5, directly after error1 at
   * 0x7f1402b4 and before error2 at 0x7f1402b6.
   */
  public static final int com_lenovo_lsf_psauthen_error1 = 0x7f1402b4;

  public static final int com_lenovo_lsf_psauthen_error10 = 0x7f1402b5;

  public static final int com_lenovo_lsf_psauthen_error2 = 0x7f1402b6;

  public static final int com_lenovo_lsf_psauthen_error3 = 0x7f1402b7;

  public static final int com_lenovo_lsf_psauthen_error4 = 0x7f1402b8;

  public static final int com_lenovo_lsf_psauthen_error5 = 0x7f1402b9;

  public static final int com_lenovo_lsf_psauthen_error6 = 0x7f1402ba;

  public static final int com_lenovo_lsf_psauthen_error7 = 0x7f1402bb;

  public static final int com_lenovo_lsf_psauthen_error8 = 0x7f1402bc;

  public static final int com_lenovo_lsf_psauthen_error9 = 0x7f1402bd;

  public static final int com_lenovo_lsf_psauthen_text20 = 0x7f1402be;

  public static final int com_lenovo_lsf_pwd = 0x7f1402bf;

  public static final int com_lenovo_lsf_qq_login = 0x7f1402c0;

  public static final int com_lenovo_lsf_qr_code_bottom_tip = 0x7f1402c1;

  public static final int com_lenovo_lsf_qr_code_top_tip = 0x7f1402c2;

  public static final int com_lenovo_lsf_qr_scanner_hint_1 = 0x7f1402c3;

  public static final int com_lenovo_lsf_qr_scanner_hint_2 = 0x7f1402c4;

  public static final int com_lenovo_lsf_qr_scanner_hint_3 = 0x7f1402c5;

  public static final int com_lenovo_lsf_qr_scanner_hint_4 = 0x7f1402c6;

  public static final int com_lenovo_lsf_qr_scanner_scan_scan = 0x7f1402c7;

  public static final int com_lenovo_lsf_qr_tgt_error = 0x7f1402c8;

  public static final int com_lenovo_lsf_realname_already = 0x7f1402c9;

  public static final int com_lenovo_lsf_realname_auth = 0x7f1402ca;

  public static final int com_lenovo_lsf_realname_auth_tips = 0x7f1402cb;

  public static final int com_lenovo_lsf_realname_authenticate_fail = 0x7f1402cc;

  public static final int com_lenovo_lsf_realname_authenticate_success = 0x7f1402cd;

  public static final int com_lenovo_lsf_realname_authing = 0x7f1402ce;

  public static final int com_lenovo_lsf_realname_authorizing = 0x7f1402cf;

  public static final int com_lenovo_lsf_realname_bottom = 0x7f1402d0;

  public static final int com_lenovo_lsf_realname_finish = 0x7f1402d1;

  public static final int com_lenovo_lsf_realname_input_hint = 0x7f1402d2;

  public static final int com_lenovo_lsf_realname_subtitle = 0x7f1402d3;

  public static final int com_lenovo_lsf_realname_title = 0x7f1402d4;

  public static final int com_lenovo_lsf_realname_unauth_tips = 0x7f1402d5;

  public static final int com_lenovo_lsf_regist = 0x7f1402d6;

  public static final int com_lenovo_lsf_regist_by_email = 0x7f1402d7;

  public static final int com_lenovo_lsf_regist_by_phone = 0x7f1402d8;

  public static final int com_lenovo_lsf_regist_lenovo_account = 0x7f1402d9;

  public static final int com_lenovo_lsf_regist_read_access = 0x7f1402da;

  public static final int com_lenovo_lsf_regist_rightnow = 0x7f1402db;

  public static final int com_lenovo_lsf_regist_subtitle_mail = 0x7f1402dc;

  public static final int com_lenovo_lsf_regist_subtitle_phone = 0x7f1402dd;

  public static final int com_lenovo_lsf_regist_used = 0x7f1402de;

  public static final int com_lenovo_lsf_register_string_account = 0x7f1402df;

  public static final int com_lenovo_lsf_register_string_accounthint = 0x7f1402e0;

  public static final int com_lenovo_lsf_register_string_accounthint_email = 0x7f1402e1;

  public static final int com_lenovo_lsf_register_string_getverifycode = 0x7f1402e2;

  public static final int com_lenovo_lsf_register_string_location_selection = 0x7f1402e3;

  public static final int com_lenovo_lsf_register_string_verifycode = 0x7f1402e4;

  public static final int com_lenovo_lsf_register_string_verifycode_sms = 0x7f1402e5;

  public static final int com_lenovo_lsf_register_time_out = 0x7f1402e6;

  public static final int com_lenovo_lsf_registersuccess_string_resend = 0x7f1402e7;

  public static final int com_lenovo_lsf_registration_login = 0x7f1402e8;

  public static final int com_lenovo_lsf_reset_password = 0x7f1402e9;

  public static final int com_lenovo_lsf_service_syncit = 0x7f1402ea;

  public static final int com_lenovo_lsf_set_mail_subtitle = 0x7f1402eb;

  public static final int com_lenovo_lsf_set_mail_title = 0x7f1402ec;

  public static final int com_lenovo_lsf_set_phone_subtitle = 0x7f1402ed;

  public static final int com_lenovo_lsf_set_phone_title = 0x7f1402ee;

  public static final int com_lenovo_lsf_setting_password = 0x7f1402ef;

  public static final int com_lenovo_lsf_sign_up = 0x7f1402f0;

  public static final int com_lenovo_lsf_sim_error = 0x7f1402f1;

  public static final int com_lenovo_lsf_sina_login = 0x7f1402f2;

  public static final int com_lenovo_lsf_sso_qq_auth_cancel = 0x7f1402f3;

  public static final int com_lenovo_lsf_sso_qq_auth_error = 0x7f1402f4;

  public static final int com_lenovo_lsf_sso_qq_login_progress = 0x7f1402f5;

  public static final int com_lenovo_lsf_sso_sina_auth_cancel = 0x7f1402f6;

  public static final int com_lenovo_lsf_sso_sina_auth_error = 0x7f1402f7;

  public static final int com_lenovo_lsf_sso_sina_login_progress = 0x7f1402f8;

  public static final int com_lenovo_lsf_string_account_hint = 0x7f1402f9;

  public static final int com_lenovo_lsf_string_account_is_empty = 0x7f1402fa;

  public static final int com_lenovo_lsf_string_account_is_transferring = 0x7f1402fb;

  public static final int com_lenovo_lsf_string_account_no_match_pattern = 0x7f1402fc;

  public static final int com_lenovo_lsf_string_account_pattern_is_wrong = 0x7f1402fd;

  public static final int com_lenovo_lsf_string_account_setting_about = 0x7f1402fe;

  public static final int com_lenovo_lsf_string_account_setting_account = 0x7f1402ff;

  public static final int com_lenovo_lsf_string_account_setting_other = 0x7f140300;

  public static final int com_lenovo_lsf_string_account_setting_password = 0x7f140301;

  public static final int com_lenovo_lsf_string_associated_phone_description = 0x7f140302;

  public static final int com_lenovo_lsf_string_associated_phone_description1 = 0x7f140303;

  public static final int com_lenovo_lsf_string_associated_phone_function_description = 0x7f140304;

  public static final int com_lenovo_lsf_string_associated_phone_input_phone_number_hint = 0x7f140305;

  public static final int com_lenovo_lsf_string_associated_phone_number = 0x7f140306;

  public static final int com_lenovo_lsf_string_associated_phone_tips = 0x7f140307;

  public static final int com_lenovo_lsf_string_associated_with_phone_number = 0x7f140308;

  public static final int com_lenovo_lsf_string_bind_account = 0x7f140309;

  public static final int com_lenovo_lsf_string_bind_failure = 0x7f14030a;

  public static final int com_lenovo_lsf_string_binging_failure = 0x7f14030b;

  public static final int com_lenovo_lsf_string_captcha_checking = 0x7f14030c;

  public static final int com_lenovo_lsf_string_captcha_email_has_sent_to_your_mailbox = 0x7f14030d;

  public static final int com_lenovo_lsf_string_captcha_has_send_to_your_mailbox = 0x7f14030e;

  public static final int com_lenovo_lsf_string_captcha_has_sent_to_your_new_phone = 0x7f14030f;

  public static final int com_lenovo_lsf_string_captcha_is_empty = 0x7f140310;

  public static final int com_lenovo_lsf_string_captcha_message_has_sent_to_your_phone = 0x7f140311;

  public static final int com_lenovo_lsf_string_captcha_pattern_is_wrong = 0x7f140312;

  public static final int com_lenovo_lsf_string_captcha_pattern_is_wrong2 = 0x7f140313;

  public static final int com_lenovo_lsf_string_captcha_tips = 0x7f140314;

  public static final int com_lenovo_lsf_string_chang_password_failure = 0x7f140315;

  public static final int com_lenovo_lsf_string_change_account = 0x7f140316;

  public static final int com_lenovo_lsf_string_change_account_function_description = 0x7f140317;

  public static final int com_lenovo_lsf_string_change_account_last_step_function_description = 0x7f140318;

  public static final int com_lenovo_lsf_string_change_account_last_step_please_input_password = 0x7f140319;

  public static final int com_lenovo_lsf_string_change_account_success = 0x7f14031a;

  public static final int com_lenovo_lsf_string_change_personal_information = 0x7f14031b;

  public static final int com_lenovo_lsf_string_country_code = 0x7f14031c;

  public static final int com_lenovo_lsf_string_country_code_us = 0x7f14031d;

  public static final int com_lenovo_lsf_string_current_account = 0x7f14031e;

  public static final int com_lenovo_lsf_string_current_email = 0x7f14031f;

  public static final int com_lenovo_lsf_string_current_phone_number = 0x7f140320;

  public static final int com_lenovo_lsf_string_current_registed_phone_number = 0x7f140321;

  public static final int com_lenovo_lsf_string_current_version = 0x7f140322;

  public static final int com_lenovo_lsf_string_day = 0x7f140323;

  public static final int com_lenovo_lsf_string_email_is_empty = 0x7f140324;

  public static final int com_lenovo_lsf_string_email_patter_is_wrong = 0x7f140325;

  public static final int com_lenovo_lsf_string_empty_phone_number = 0x7f140326;

  /**
   * The digits in this name bear no relation to its value, 0x7f140327; it is placed only by its
   * alphabetical position among the string_ entries.
   */
  public static final int com_lenovo_lsf_string_errortip_110004 = 0x7f140327;

  public static final int com_lenovo_lsf_string_facebook = 0x7f140328;

  public static final int com_lenovo_lsf_string_failed_get_captcha = 0x7f140329;

  public static final int com_lenovo_lsf_string_failed_get_imgcode = 0x7f14032a;

  public static final int com_lenovo_lsf_string_findpwd_new_pwd_tips = 0x7f14032b;

  public static final int com_lenovo_lsf_string_get_back_password_failed = 0x7f14032c;

  public static final int com_lenovo_lsf_string_get_smscode = 0x7f14032d;

  public static final int com_lenovo_lsf_string_getting = 0x7f14032e;

  public static final int com_lenovo_lsf_string_getting_captcha = 0x7f14032f;

  public static final int com_lenovo_lsf_string_getting_captcha_with_point = 0x7f140330;

  public static final int com_lenovo_lsf_string_getting_failure = 0x7f140331;

  public static final int com_lenovo_lsf_string_google = 0x7f140332;

  public static final int com_lenovo_lsf_string_has_already_set_safemail = 0x7f140333;

  public static final int com_lenovo_lsf_string_has_associated_phone = 0x7f140334;

  public static final int com_lenovo_lsf_string_has_band_safemail = 0x7f140335;

  public static final int com_lenovo_lsf_string_invalid_account = 0x7f140336;

  public static final int com_lenovo_lsf_string_invalid_param_request = 0x7f140337;

  public static final int com_lenovo_lsf_string_invalid_username = 0x7f140338;

  public static final int com_lenovo_lsf_string_is_binding = 0x7f140339;

  public static final int com_lenovo_lsf_string_is_registing = 0x7f14033a;

  public static final int com_lenovo_lsf_string_is_setting = 0x7f14033b;

  public static final int com_lenovo_lsf_string_is_unbanding = 0x7f14033c;

  public static final int com_lenovo_lsf_string_login_failuer = 0x7f14033d;

  public static final int com_lenovo_lsf_string_login_provicy_tip = 0x7f14033e;

  public static final int com_lenovo_lsf_string_login_success = 0x7f14033f;

  public static final int com_lenovo_lsf_string_modifying_password = 0x7f140340;

  public static final int com_lenovo_lsf_string_month = 0x7f140341;

  public static final int com_lenovo_lsf_string_msg_of_captcha_send_to_your_phone = 0x7f140342;

  public static final int com_lenovo_lsf_string_my_account = 0x7f140343;

  public static final int com_lenovo_lsf_string_my_account_with_title = 0x7f140344;

  public static final int com_lenovo_lsf_string_next_step = 0x7f140345;

  public static final int com_lenovo_lsf_string_no_account = 0x7f140346;

  public static final int com_lenovo_lsf_string_no_net_work = 0x7f140347;

  public static final int com_lenovo_lsf_string_offical_website = 0x7f140348;

  public static final int com_lenovo_lsf_string_ok_and_login = 0x7f140349;

  public static final int com_lenovo_lsf_string_password_hint_text = 0x7f14034a;

  public static final int com_lenovo_lsf_string_password_hint_text1 = 0x7f14034b;

  public static final int com_lenovo_lsf_string_password_is_empty = 0x7f14034c;

  public static final int com_lenovo_lsf_string_password_pattern_is_wrong = 0x7f14034d;

  public static final int com_lenovo_lsf_string_phone_sms_code = 0x7f14034e;

  public static final int com_lenovo_lsf_string_phone_voice_code = 0x7f14034f;

  public static final int com_lenovo_lsf_string_please_input_catcha = 0x7f140350;

  public static final int com_lenovo_lsf_string_please_input_lost_password_account = 0x7f140351;

  public static final int com_lenovo_lsf_string_please_input_new_email = 0x7f140352;

  public static final int com_lenovo_lsf_string_please_input_new_phone_number = 0x7f140353;

  public static final int com_lenovo_lsf_string_please_input_phone_number = 0x7f140354;

  public static final int com_lenovo_lsf_string_please_input_your_new_phone_number = 0x7f140355;

  public static final int com_lenovo_lsf_string_qq = 0x7f140356;

  public static final int com_lenovo_lsf_string_regist_sucess_and_login = 0x7f140357;

  public static final int com_lenovo_lsf_string_regist_sucess_and_login_with_point = 0x7f140358;

  public static final int com_lenovo_lsf_string_registed_done = 0x7f140359;

  public static final int com_lenovo_lsf_string_registed_send = 0x7f14035a;

  public static final int com_lenovo_lsf_string_registed_tips = 0x7f14035b;

  public static final int com_lenovo_lsf_string_registed_title = 0x7f14035c;

  public static final int com_lenovo_lsf_string_repeated_request_failed = 0x7f14035d;

  public static final int com_lenovo_lsf_string_resend = 0x7f14035e;

  public static final int com_lenovo_lsf_string_same_password = 0x7f14035f;

  public static final int com_lenovo_lsf_string_select_valid_date = 0x7f140360;

  public static final int com_lenovo_lsf_string_send_again = 0x7f140361;

  public static final int com_lenovo_lsf_string_send_sms_authen_code = 0x7f140362;

  public static final int com_lenovo_lsf_string_send_verify_email = 0x7f140363;

  public static final int com_lenovo_lsf_string_send_verify_message = 0x7f140364;

  public static final int com_lenovo_lsf_string_sending_captch = 0x7f140365;

  public static final int com_lenovo_lsf_string_set_password_for_your_lenovo_account = 0x7f140366;

  public static final int com_lenovo_lsf_string_set_safemail = 0x7f140367;

  public static final int com_lenovo_lsf_string_set_safemail_description = 0x7f140368;

  public static final int com_lenovo_lsf_string_set_safemail_description1 = 0x7f140369;

  public static final int com_lenovo_lsf_string_set_safemail_input_mail_hint = 0x7f14036a;

  public static final int com_lenovo_lsf_string_set_safemail_ok = 0x7f14036b;

  public static final int com_lenovo_lsf_string_set_safemail_tips = 0x7f14036c;

  public static final int com_lenovo_lsf_string_set_your_new_password = 0x7f14036d;

  public static final int com_lenovo_lsf_string_set_your_password_for_security = 0x7f14036e;

  public static final int com_lenovo_lsf_string_setting_new_password_is = 0x7f14036f;

  public static final int com_lenovo_lsf_string_setting_uki_info = 0x7f140370;

  public static final int com_lenovo_lsf_string_sina_webo = 0x7f140371;

  public static final int com_lenovo_lsf_string_title_regist_by_mail = 0x7f140372;

  public static final int com_lenovo_lsf_string_title_regist_by_phone = 0x7f140373;

  public static final int com_lenovo_lsf_string_unset_safemail = 0x7f140374;

  public static final int com_lenovo_lsf_string_use_email_registe = 0x7f140375;

  public static final int com_lenovo_lsf_string_user_not_exist = 0x7f140376;

  public static final int com_lenovo_lsf_string_user_save_info_successful = 0x7f140377;

  public static final int com_lenovo_lsf_string_username_has_exist = 0x7f140378;

  public static final int com_lenovo_lsf_string_verify_message_has_send_to_your_phone = 0x7f140379;

  public static final int com_lenovo_lsf_string_voice_code_fail_msg = 0x7f14037a;

  public static final int com_lenovo_lsf_string_voice_code_msg = 0x7f14037b;

  public static final int com_lenovo_lsf_string_voice_code_subtitle = 0x7f14037c;

  public static final int com_lenovo_lsf_string_voice_code_title = 0x7f14037d;

  public static final int com_lenovo_lsf_string_wrong_captcha = 0x7f14037e;

  public static final int com_lenovo_lsf_string_wrong_password = 0x7f14037f;

  public static final int com_lenovo_lsf_string_wrong_tgt = 0x7f140380;

  public static final int com_lenovo_lsf_string_wrong_verify_code = 0x7f140381;

  public static final int com_lenovo_lsf_string_year = 0x7f140382;

  public static final int com_lenovo_lsf_sure_password = 0x7f140383;

  public static final int com_lenovo_lsf_tgt_error = 0x7f140384;

  public static final int com_lenovo_lsf_third_apps = 0x7f140385;

  public static final int com_lenovo_lsf_third_bind = 0x7f140386;

  public static final int com_lenovo_lsf_third_token_time_out = 0x7f140387;

  public static final int com_lenovo_lsf_third_unbind = 0x7f140388;

  public static final int com_lenovo_lsf_thirdaccount_has_binding_antheor_lenovoid = 0x7f140389;

  public static final int com_lenovo_lsf_thirdbind_bind = 0x7f14038a;

  public static final int com_lenovo_lsf_thirdbind_bind_qq = 0x7f14038b;

  public static final int com_lenovo_lsf_thirdbind_bind_reg = 0x7f14038c;

  public static final int com_lenovo_lsf_thirdbind_bind_sina = 0x7f14038d;

  public static final int com_lenovo_lsf_thirdbind_bind_wechat = 0x7f14038e;

  public static final int com_lenovo_lsf_thirdbind_change_account = 0x7f14038f;

  public static final int com_lenovo_lsf_thirdbind_had_bind = 0x7f140390;

  public static final int com_lenovo_lsf_thirdbind_phone_email = 0x7f140391;

  public static final int com_lenovo_lsf_thirdbind_registed = 0x7f140392;

  public static final int com_lenovo_lsf_thirdbind_sub_mail = 0x7f140393;

  public static final int com_lenovo_lsf_thirdbind_sub_phone = 0x7f140394;

  public static final int com_lenovo_lsf_thirdbind_subtitle = 0x7f140395;

  public static final int com_lenovo_lsf_thirdbind_title = 0x7f140396;

  public static final int com_lenovo_lsf_thirdbind_unregisted = 0x7f140397;

  public static final int com_lenovo_lsf_tip_input_phone = 0x7f140398;

  public static final int com_lenovo_lsf_title_about = 0x7f140399;

  public static final int com_lenovo_lsf_title_account_info = 0x7f14039a;

  public static final int com_lenovo_lsf_title_account_setting = 0x7f14039b;

  public static final int com_lenovo_lsf_title_bindthird_qq = 0x7f14039c;

  public static final int com_lenovo_lsf_title_bindthird_sina = 0x7f14039d;

  public static final int com_lenovo_lsf_title_regist = 0x7f14039e;

  public static final int com_lenovo_lsf_title_update_account_name = 0x7f14039f;

  public static final int com_lenovo_lsf_toast_provicy = 0x7f1403a0;

  public static final int com_lenovo_lsf_tobindtips_qq = 0x7f1403a1;

  public static final int com_lenovo_lsf_tobindtips_sina = 0x7f1403a2;

  public static final int com_lenovo_lsf_ui_name = 0x7f1403a3;

  public static final int com_lenovo_lsf_unbind = 0x7f1403a4;

  public static final int com_lenovo_lsf_unbind_cancel = 0x7f1403a5;

  public static final int com_lenovo_lsf_unbind_confirm = 0x7f1403a6;

  public static final int com_lenovo_lsf_unbind_content_mail = 0x7f1403a7;

  public static final int com_lenovo_lsf_unbind_content_phone = 0x7f1403a8;

  public static final int com_lenovo_lsf_unbind_doing = 0x7f1403a9;

  public static final int com_lenovo_lsf_unbind_failed = 0x7f1403aa;

  public static final int com_lenovo_lsf_unbind_success = 0x7f1403ab;

  public static final int com_lenovo_lsf_unbindaccount_title = 0x7f1403ac;

  public static final int com_lenovo_lsf_unbindtips_qq = 0x7f1403ad;

  public static final int com_lenovo_lsf_unbindtips_sina = 0x7f1403ae;

  public static final int com_lenovo_lsf_unrealname = 0x7f1403af;

  public static final int com_lenovo_lsf_update = 0x7f1403b0;

  public static final int com_lenovo_lsf_username_not_null = 0x7f1403b1;

  public static final int com_lenovo_lsf_vb_center = 0x7f1403b2;

  public static final int com_lenovo_lsf_verify = 0x7f1403b3;

  public static final int com_lenovo_lsf_verify1 = 0x7f1403b4;

  public static final int com_lenovo_lsf_verify2 = 0x7f1403b5;

  public static final int com_lenovo_lsf_verify_lenovo_email = 0x7f1403b6;

  public static final int com_lenovo_lsf_verify_lenovo_email_tips = 0x7f1403b7;

  public static final int com_lenovo_lsf_verifycode = 0x7f1403b8;

  public static final int com_lenovo_lsf_verifycode1 = 0x7f1403b9;

  public static final int com_lenovo_lsf_verifycode1_detail = 0x7f1403ba;

  public static final int com_lenovo_lsf_verifycode2 = 0x7f1403bb;

  public static final int com_lenovo_lsf_verifycode2_detail = 0x7f1403bc;

  public static final int com_lenovo_lsf_verifycode3 = 0x7f1403bd;

  public static final int com_lenovo_lsf_verifycode3_detail = 0x7f1403be;

  public static final int com_lenovo_lsf_verifycode_common = 0x7f1403bf;

  public static final int com_lenovo_lsf_verifycode_sended_to_email = 0x7f1403c0;

  public static final int com_lenovo_lsf_verifycode_sended_to_phone = 0x7f1403c1;

  public static final int com_lenovo_lsf_verifylink = 0x7f1403c2;

  public static final int com_lenovo_lsf_verifylink_login = 0x7f1403c3;

  public static final int com_lenovo_lsf_weblogin = 0x7f1403c4;

  public static final int com_lenovo_lsf_weblogin_cancel = 0x7f1403c5;

  public static final int com_lenovo_lsf_weblogin_confirm = 0x7f1403c6;

  public static final int com_lenovo_lsf_webview_error_text1 = 0x7f1403c7;

  public static final int com_lenovo_lsf_webview_error_text2 = 0x7f1403c8;

  public static final int com_lenovo_lsf_webview_error_text3 = 0x7f1403c9;

  public static final int com_lenovo_lsf_webview_error_text4 = 0x7f1403ca;

  public static final int com_lenovo_lsf_webview_refresh = 0x7f1403cb;

  public static final int com_lenovo_lsf_webview_ssl_continue = 0x7f1403cc;

  public static final int com_lenovo_lsf_webview_ssl_invalid = 0x7f1403cd;

  /**
   * lsft sorts after every lsf_ name because '_' is 0x5F and 't' is 0x74 in ASCII, so this field
   * closes the run at 0x7f1403ce rather than sitting beside the other string_ names.
   */
  public static final int com_lenovo_lsft_string_my_account_unset = 0x7f1403ce;

  /**
   * These two names break from the block's prefix at its eighth character, 'v' against 'o', so
   * they sort after it and continue the run at 0x7f1403cf and 0x7f1403d0.
   */
  public static final int com_lenvo_lsf_string_current_email = 0x7f1403cf;

  public static final int com_lenvo_lsf_string_please_input_new_email = 0x7f1403d0;

  /**
   * After 0x7f1403d0 the next value is 0x7f1403fb, so 0x3d1 through 0x3fa, which is 42 numbers,
   * are unused here.
   */
  public static final int copy_failed = 0x7f1403fb;

  /**
   * Because each field is a compile-time constant, it can serve as a case label in a switch.
   * Distinct values mean no two of these fields collide in one switch.
   */
  public static final int copy_success = 0x7f1403fc;

  public static final int current_op_device = 0x7f140419;

  /**
   * cut_failed and cut_success sit on 0x7f14041b and 0x7f14041c, with 0x41a skipped after
   * current_op_device at 0x7f140419.
   */
  public static final int cut_failed = 0x7f14041b;

  public static final int cut_success = 0x7f14041c;

  public static final int date_picker_dialog_x_title = 0x7f14041e;

  public static final int device_type = 0x7f14044b;

  public static final int error_a11y_label = 0x7f140488;

  public static final int error_icon_content_description = 0x7f140498;

  public static final int expand_button_title = 0x7f1404ef;

  public static final int exposed_dropdown_menu_content_description = 0x7f1404f0;

  public static final int fab_transformation_scrim_behavior = 0x7f1404f8;

  public static final int fab_transformation_sheet_behavior = 0x7f1404f9;

  public static final int hide_bottom_view_on_scroll_behavior = 0x7f140546;

  public static final int icon_content_description = 0x7f140552;

  public static final int item_view_role_description = 0x7f140565;

  public static final int keyboardviewx_done = 0x7f140568;

  /**
   * keylogin_loading at 0x7f140569 and loading at 0x7f14058b are separate entries even though both
   * names end in loading.
   */
  public static final int keylogin_loading = 0x7f140569;

  public static final int lenovouser_quick_welcome = 0x7f14057c;

  public static final int listview_x_title_items_selected = 0x7f140584;

  public static final int listview_x_title_main = 0x7f140585;

  public static final int listview_x_title_no_item_selected = 0x7f140586;

  public static final int listview_x_title_one_item_selected = 0x7f140587;

  public static final int listview_x_title_select_all = 0x7f140588;

  public static final int listview_x_title_unselect_all = 0x7f140589;

  public static final int loading = 0x7f14058b;

  public static final int local_no_space = 0x7f140592;

  public static final int local_no_space_to_do = 0x7f140593;

  public static final int local_no_space_to_paste = 0x7f140594;

  /**
   * The sixteen m3_ fields run from 0x7f1405a9 to 0x7f1405b8 with no gaps, since 0x5b8 - 0x5a9 + 1
   * = 16.
   */
  public static final int m3_exceed_max_badge_text_suffix = 0x7f1405a9;

  public static final int m3_ref_typeface_brand_medium = 0x7f1405aa;

  public static final int m3_ref_typeface_brand_regular = 0x7f1405ab;

  public static final int m3_ref_typeface_plain_medium = 0x7f1405ac;

  public static final int m3_ref_typeface_plain_regular = 0x7f1405ad;

  public static final int m3_sys_motion_easing_emphasized = 0x7f1405ae;

  public static final int m3_sys_motion_easing_emphasized_accelerate = 0x7f1405af;

  public static final int m3_sys_motion_easing_emphasized_decelerate = 0x7f1405b0;

  public static final int m3_sys_motion_easing_emphasized_path_data = 0x7f1405b1;

  public static final int m3_sys_motion_easing_legacy = 0x7f1405b2;

  public static final int m3_sys_motion_easing_legacy_accelerate = 0x7f1405b3;

  public static final int m3_sys_motion_easing_legacy_decelerate = 0x7f1405b4;

  public static final int m3_sys_motion_easing_linear = 0x7f1405b5;

  public static final int m3_sys_motion_easing_standard = 0x7f1405b6;

  public static final int m3_sys_motion_easing_standard_accelerate = 0x7f1405b7;

  public static final int m3_sys_motion_easing_standard_decelerate = 0x7f1405b8;

  /**
   * The material_ run fills 0x7f1405be to 0x7f1405d3, which is 22 consecutive values for its 22
   * names.
   */
  public static final int material_clock_display_divider = 0x7f1405be;

  public static final int material_clock_toggle_content_description = 0x7f1405bf;

  public static final int material_hour_24h_suffix = 0x7f1405c0;

  public static final int material_hour_selection = 0x7f1405c1;

  public static final int material_hour_suffix = 0x7f1405c2;

  public static final int material_minute_selection = 0x7f1405c3;

  public static final int material_minute_suffix = 0x7f1405c4;

  public static final int material_motion_easing_accelerated = 0x7f1405c5;

  public static final int material_motion_easing_decelerated = 0x7f1405c6;

  public static final int material_motion_easing_emphasized = 0x7f1405c7;

  public static final int material_motion_easing_linear = 0x7f1405c8;

  public static final int material_motion_easing_standard = 0x7f1405c9;

  public static final int material_slider_range_end = 0x7f1405ca;

  public static final int material_slider_range_start = 0x7f1405cb;

  public static final int material_slider_value = 0x7f1405cc;

  public static final int material_timepicker_am = 0x7f1405cd;

  public static final int material_timepicker_clock_mode_description = 0x7f1405ce;

  public static final int material_timepicker_hour = 0x7f1405cf;

  public static final int material_timepicker_minute = 0x7f1405d0;

  public static final int material_timepicker_pm = 0x7f1405d1;

  public static final int material_timepicker_select_time = 0x7f1405d2;

  public static final int material_timepicker_text_input_mode_description = 0x7f1405d3;

  public static final int message_dialog_paired_message_separator = 0x7f1405df;

  /**
   * All 62 mtrl_ fields are consecutive, from 0x7f14061a to 0x7f140657, because 0x657 - 0x61a + 1
   * = 62.
   */
  public static final int mtrl_badge_numberless_content_description = 0x7f14061a;

  public static final int mtrl_checkbox_button_icon_path_checked = 0x7f14061b;

  public static final int mtrl_checkbox_button_icon_path_group_name = 0x7f14061c;

  public static final int mtrl_checkbox_button_icon_path_indeterminate = 0x7f14061d;

  public static final int mtrl_checkbox_button_icon_path_name = 0x7f14061e;

  public static final int mtrl_checkbox_button_path_checked = 0x7f14061f;

  public static final int mtrl_checkbox_button_path_group_name = 0x7f140620;

  public static final int mtrl_checkbox_button_path_name = 0x7f140621;

  public static final int mtrl_checkbox_button_path_unchecked = 0x7f140622;

  public static final int mtrl_checkbox_state_description_checked = 0x7f140623;

  public static final int mtrl_checkbox_state_description_indeterminate = 0x7f140624;

  public static final int mtrl_checkbox_state_description_unchecked = 0x7f140625;

  public static final int mtrl_chip_close_icon_content_description = 0x7f140626;

  public static final int mtrl_exceed_max_badge_number_content_description = 0x7f140627;

  public static final int mtrl_exceed_max_badge_number_suffix = 0x7f140628;

  public static final int mtrl_picker_a11y_next_month = 0x7f140629;

  public static final int mtrl_picker_a11y_prev_month = 0x7f14062a;

  public static final int mtrl_picker_announce_current_range_selection = 0x7f14062b;

  public static final int mtrl_picker_announce_current_selection = 0x7f14062c;

  public static final int mtrl_picker_announce_current_selection_none = 0x7f14062d;

  public static final int mtrl_picker_cancel = 0x7f14062e;

  public static final int mtrl_picker_confirm = 0x7f14062f;

  public static final int mtrl_picker_date_header_selected = 0x7f140630;

  public static final int mtrl_picker_date_header_title = 0x7f140631;

  public static final int mtrl_picker_date_header_unselected = 0x7f140632;

  public static final int mtrl_picker_day_of_week_column_header = 0x7f140633;

  public static final int mtrl_picker_end_date_description = 0x7f140634;

  public static final int mtrl_picker_invalid_format = 0x7f140635;

  public static final int mtrl_picker_invalid_format_example = 0x7f140636;

  public static final int mtrl_picker_invalid_format_use = 0x7f140637;

  public static final int mtrl_picker_invalid_range = 0x7f140638;

  public static final int mtrl_picker_navigate_to_current_year_description = 0x7f140639;

  public static final int mtrl_picker_navigate_to_year_description = 0x7f14063a;

  public static final int mtrl_picker_out_of_range = 0x7f14063b;

  public static final int mtrl_picker_range_header_only_end_selected = 0x7f14063c;

  public static final int mtrl_picker_range_header_only_start_selected = 0x7f14063d;

  public static final int mtrl_picker_range_header_selected = 0x7f14063e;

  public static final int mtrl_picker_range_header_title = 0x7f14063f;

  public static final int mtrl_picker_range_header_unselected = 0x7f140640;

  public static final int mtrl_picker_save = 0x7f140641;

  public static final int mtrl_picker_start_date_description = 0x7f140642;

  public static final int mtrl_picker_text_input_date_hint = 0x7f140643;

  public static final int mtrl_picker_text_input_date_range_end_hint = 0x7f140644;

  public static final int mtrl_picker_text_input_date_range_start_hint = 0x7f140645;

  public static final int mtrl_picker_text_input_day_abbr = 0x7f140646;

  public static final int mtrl_picker_text_input_month_abbr = 0x7f140647;

  public static final int mtrl_picker_text_input_year_abbr = 0x7f140648;

  public static final int mtrl_picker_today_description = 0x7f140649;

  public static final int mtrl_picker_toggle_to_calendar_input_mode = 0x7f14064a;

  public static final int mtrl_picker_toggle_to_day_selection = 0x7f14064b;

  public static final int mtrl_picker_toggle_to_text_input_mode = 0x7f14064c;

  public static final int mtrl_picker_toggle_to_year_selection = 0x7f14064d;

  public static final int mtrl_switch_thumb_group_name = 0x7f14064e;

  public static final int mtrl_switch_thumb_path_checked = 0x7f14064f;

  public static final int mtrl_switch_thumb_path_morphing = 0x7f140650;

  public static final int mtrl_switch_thumb_path_name = 0x7f140651;

  public static final int mtrl_switch_thumb_path_pressed = 0x7f140652;

  public static final int mtrl_switch_thumb_path_unchecked = 0x7f140653;

  public static final int mtrl_switch_track_decoration_path = 0x7f140654;

  public static final int mtrl_switch_track_path = 0x7f140655;

  public static final int mtrl_timepicker_cancel = 0x7f140656;

  public static final int mtrl_timepicker_confirm = 0x7f140657;

  public static final int next_button_label = 0x7f14067a;

  public static final int password_toggle_content_description = 0x7f1406d4;

  public static final int path_password_eye = 0x7f1406d7;

  public static final int path_password_eye_mask_strike_through = 0x7f1406d8;

  public static final int path_password_eye_mask_visible = 0x7f1406d9;

  public static final int path_password_strike_through = 0x7f1406da;

  /**
   * The ten permission_dialog_ fields take 0x7f1406e0 through 0x7f1406e9 in name order, so
   * permission_dialog_title, last alphabetically, holds the highest of them.
   */
  public static final int permission_dialog_accounts_description = 0x7f1406e0;

  public static final int permission_dialog_accounts_title = 0x7f1406e1;

  public static final int permission_dialog_calllog_description = 0x7f1406e2;

  public static final int permission_dialog_calllog_title = 0x7f1406e3;

  public static final int permission_dialog_go_setting = 0x7f1406e4;

  public static final int permission_dialog_sms_description = 0x7f1406e5;

  public static final int permission_dialog_sms_title = 0x7f1406e6;

  public static final int permission_dialog_storage_description = 0x7f1406e7;

  public static final int permission_dialog_storage_title = 0x7f1406e8;

  public static final int permission_dialog_title = 0x7f1406e9;

  /**
   * The next jump, from 0x7f1406e9 to 0x7f1407d5, is the widest in the class: 235 numbers, 0x6ea
   * through 0x7d4, are not assigned.
   */
  public static final int search_menu_title = 0x7f1407d5;

  public static final int searchbar_scrolling_view_behavior = 0x7f1407e8;

  public static final int searchview_clear_text_content_description = 0x7f1407ea;

  public static final int searchview_navigation_content_description = 0x7f1407ec;

  public static final int side_sheet_accessibility_pane_title = 0x7f14084a;

  public static final int side_sheet_behavior = 0x7f14084b;

  public static final int skip_button_label = 0x7f14084d;

  public static final int space_limit_action_name = 0x7f14085e;

  public static final int space_limit_content = 0x7f14085f;

  public static final int space_limit_title = 0x7f140860;

  public static final int status_bar_notification_info_overflow = 0x7f14087c;

  public static final int summary_collapsed_preference_list = 0x7f140880;

  /**
   * The six time_picker_dialog_x_ entries are consecutive, 0x7f1408cf to 0x7f1408d4.
   */
  public static final int time_picker_dialog_x_am = 0x7f1408cf;

  public static final int time_picker_dialog_x_complete = 0x7f1408d0;

  public static final int time_picker_dialog_x_midnight = 0x7f1408d1;

  public static final int time_picker_dialog_x_noon = 0x7f1408d2;

  public static final int time_picker_dialog_x_pm = 0x7f1408d3;

  public static final int time_picker_dialog_x_title = 0x7f1408d4;

  public static final int unsupport_io_fat32_over_4g_size = 0x7f1408fd;

  public static final int v7_preference_off = 0x7f14091f;

  public static final int v7_preference_on = 0x7f140920;

  /**
   * This field holds the largest value in the class, 0x7f140955, which is still far below
   * 0x7fffffff, so every value here stays a positive int.
   */
  public static final int zui_identity = 0x7f140955;

  /**
   * As the only constructor and private, this keeps outside code from creating instances; nothing
   * in the class calls it.
   */
  private R$string() {}
}
