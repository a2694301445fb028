/*
 * Holds a flat table of named int constants and nothing else: no method reads or changes them, and
 * the private constructor at the end means no instance is ever created. Other code picks a value
 * by naming a field, for example R$string.app_name yields 2132017247, and passes that int on; the
 * text it selects is not held in this class. Fields are listed in ascending order of their names
 * compared character by character, and their values rise strictly in the same order, so each name
 * maps to its own distinct int. Every field is static, final and set from a literal, which makes
 * each one a compile-time constant that referencing code folds in directly.
 */
package com.syteza.filemanager.resources;

/**
 * Being final with only a private constructor, the class can be neither subclassed nor
 * instantiated, so every use goes through the class name, as in R$string.loading.
 */
public final class R$string {
  /**
   * As constant variables, these fields may appear wherever Java demands a constant expression,
   * such as a switch case label. Referencing code holds the folded value rather than a live link
   * to the field, so a changed value here reaches another class only once that class is itself
   * recompiled. Values run upward from this first field, 2132017157, but not always by one:
   * abc_toolbar_collapse_description is 2132017183 while account_manager is 2132017187, so a value
   * cannot be worked out from its neighbour.
   */
  public static final int abc_action_bar_home_description = 2132017157;
  
  public static final int abc_action_bar_up_description = 2132017158;
  
  public static final int abc_action_menu_overflow_description = 2132017159;
  
  public static final int abc_action_mode_done = 2132017160;
  
  public static final int abc_activity_chooser_view_see_all = 2132017161;
  
  public static final int abc_activitychooserview_choose_application = 2132017162;
  
  /**
   * The names abc_capital_off and capital_off overlap, yet they are separate fields with separate
   * values, 2132017163 here against 2132017307 further down, so using one in place of the other
   * selects a different entry.
   */
  public static final int abc_capital_off = 2132017163;
  
  public static final int abc_capital_on = 2132017164;
  
  /**
   * The shortcut-label fields from here to abc_menu_sym_shortcut_label run without a gap, nine
   * names on nine consecutive values from 2132017165 to 2132017173.
   */
  public static final int abc_menu_alt_shortcut_label = 2132017165;
  
  public static final int abc_menu_ctrl_shortcut_label = 2132017166;
  
  public static final int abc_menu_delete_shortcut_label = 2132017167;
  
  public static final int abc_menu_enter_shortcut_label = 2132017168;
  
  public static final int abc_menu_function_shortcut_label = 2132017169;
  
  public static final int abc_menu_meta_shortcut_label = 2132017170;
  
  public static final int abc_menu_shift_shortcut_label = 2132017171;
  
  public static final int abc_menu_space_shortcut_label = 2132017172;
  
  public static final int abc_menu_sym_shortcut_label = 2132017173;
  
  public static final int abc_prepend_shortcut_label = 2132017174;
  
  public static final int abc_search_hint = 2132017175;
  
  public static final int abc_searchview_description_clear = 2132017176;
  
  public static final int abc_searchview_description_query = 2132017177;
  
  public static final int abc_searchview_description_search = 2132017178;
  
  public static final int abc_searchview_description_submit = 2132017179;
  
  public static final int abc_searchview_description_voice = 2132017180;
  
  public static final int abc_shareactionprovider_share_with = 2132017181;
  
  public static final int abc_shareactionprovider_share_with_application = 2132017182;
  
  public static final int abc_toolbar_collapse_description = 2132017183;
  
  /**
   * Here the sequence skips three values: 2132017183 above, then 2132017187 here. Any code that
   * walks the table by adding one to a value would land on ints that no name in this class owns.
   */
  public static final int account_manager = 2132017187;
  
  public static final int action_menu_overflow_description = 2132017188;
  
  /**
   * The jump from 2132017188 to 2132017247 leaves 58 unused ints between two alphabetically
   * adjacent names, which again shows that position in the list, not arithmetic, is the only link
   * between a name and its number.
   */
  public static final int app_name = 2132017247;
  
  public static final int back_button_label = 2132017255;
  
  /**
   * Together with abc_capital_off/abc_capital_on above and v7_preference_off/v7_preference_on near
   * the end, this makes three separate off/on pairs, each with its own values.
   */
  public static final int capital_off = 2132017307;
  
  public static final int capital_on = 2132017308;
  
  /**
   * From this field through the last of the similarly prefixed fields, the values are consecutive
   * with no gaps: 669 names on 669 values, 2132017460 up to 2132018128. Inserting a name inside
   * this block while keeping both orders would need every later value shifted by one.
   */
  public static final int com_lenovo_lsf_about = 2132017460;
  
  public static final int com_lenovo_lsf_account_binding_description = 2132017461;
  
  public static final int com_lenovo_lsf_account_binding_error = 2132017462;
  
  public static final int com_lenovo_lsf_account_binding_exists_account_description = 2132017463;
  
  public static final int com_lenovo_lsf_account_binding_input_description = 2132017464;
  
  public static final int com_lenovo_lsf_account_binding_password = 2132017465;
  
  public static final int com_lenovo_lsf_account_binding_progress_description = 2132017466;
  
  public static final int com_lenovo_lsf_account_binding_welcome = 2132017467;
  
  public static final int com_lenovo_lsf_account_has_binding_antheor = 2132017468;
  
  public static final int com_lenovo_lsf_account_link_third_accout_timeout = 2132017469;
  
  public static final int com_lenovo_lsf_account_manager = 2132017470;
  
  public static final int com_lenovo_lsf_account_profile_gender_female = 2132017471;
  
  public static final int com_lenovo_lsf_account_profile_gender_male = 2132017472;
  
  /**
   * The next field sorts after this one because names are ordered by raw character codes:
   * account_settings and accountinfo share account, then '_' (code 95) comes before 'i' (code
   * 105), giving 2132017473 here and 2132017474 next.
   */
  public static final int com_lenovo_lsf_account_settings = 2132017473;
  
  public static final int com_lenovo_lsf_accountinfo_realname = 2132017474;
  
  public static final int com_lenovo_lsf_active = 2132017475;
  
  public static final int com_lenovo_lsf_active_account = 2132017476;
  
  public static final int com_lenovo_lsf_active_string_verifycode_sms = 2132017477;
  
  public static final int com_lenovo_lsf_active_string_verifycode_sms_union = 2132017478;
  
  public static final int com_lenovo_lsf_activing = 2132017479;
  
  public static final int com_lenovo_lsf_activing_success = 2132017480;
  
  public static final int com_lenovo_lsf_address_all = 2132017481;
  
  public static final int com_lenovo_lsf_address_choose = 2132017482;
  
  public static final int com_lenovo_lsf_address_gps = 2132017483;
  
  public static final int com_lenovo_lsf_address_locating = 2132017484;
  
  public static final int com_lenovo_lsf_address_title = 2132017485;
  
  public static final int com_lenovo_lsf_alias_not_null = 2132017486;
  
  public static final int com_lenovo_lsf_alias_used = 2132017487;
  
  public static final int com_lenovo_lsf_app_copyright = 2132017488;
  
  public static final int com_lenovo_lsf_app_copyright_bottom = 2132017489;
  
  /**
   * Names are case-sensitive, so the oneKeyLogin spelling used here and the onekey spelling used
   * in later fields are different identifiers; searching for one spelling does not find the other.
   */
  public static final int com_lenovo_lsf_auto_oneKeyLogin_application_no_permissions = 2132017490;
  
  public static final int com_lenovo_lsf_auto_oneKeyLogin_times_more_than_limit = 2132017491;
  
  public static final int com_lenovo_lsf_avatartoo_often = 2132017492;
  
  public static final int com_lenovo_lsf_bind_email = 2132017493;
  
  public static final int com_lenovo_lsf_bind_phone = 2132017494;
  
  public static final int com_lenovo_lsf_bind_third = 2132017495;
  
  public static final int com_lenovo_lsf_binding_account_name_facebook = 2132017496;
  
  public static final int com_lenovo_lsf_binding_account_name_google = 2132017497;
  
  public static final int com_lenovo_lsf_binding_account_name_qq = 2132017498;
  
  public static final int com_lenovo_lsf_binding_account_name_sina = 2132017499;
  
  public static final int com_lenovo_lsf_binding_account_phone_num = 2132017500;
  
  public static final int com_lenovo_lsf_binding_another_account = 2132017501;
  
  public static final int com_lenovo_lsf_binding_string_account = 2132017502;
  
  public static final int com_lenovo_lsf_camera_failure = 2132017503;
  
  public static final int com_lenovo_lsf_change_string_changepassword = 2132017504;
  
  public static final int com_lenovo_lsf_change_string_completed = 2132017505;
  
  public static final int com_lenovo_lsf_change_string_confirm = 2132017506;
  
  public static final int com_lenovo_lsf_change_string_modifyccount = 2132017507;
  
  public static final int com_lenovo_lsf_change_string_newpassword = 2132017508;
  
  public static final int com_lenovo_lsf_change_string_oldpassword = 2132017509;
  
  public static final int com_lenovo_lsf_change_string_setpassword = 2132017510;
  
  public static final int com_lenovo_lsf_check_password_repeat = 2132017511;
  
  public static final int com_lenovo_lsf_check_password_rules = 2132017512;
  
  public static final int com_lenovo_lsf_check_password_space_first_last = 2132017513;
  
  public static final int com_lenovo_lsf_check_password_special = 2132017514;
  
  public static final int com_lenovo_lsf_check_text_provicy = 2132017515;
  
  public static final int com_lenovo_lsf_choose_location_title = 2132017516;
  
  public static final int com_lenovo_lsf_commit_login = 2132017517;
  
  public static final int com_lenovo_lsf_common_msg_loading = 2132017518;
  
  public static final int com_lenovo_lsf_common_msg_recode = 2132017519;
  
  public static final int com_lenovo_lsf_common_msg_recode_send = 2132017520;
  
  public static final int com_lenovo_lsf_common_msg_revoicecode = 2132017521;
  
  public static final int com_lenovo_lsf_common_msg_smscode = 2132017522;
  
  public static final int com_lenovo_lsf_common_msg_voicecode = 2132017523;
  
  public static final int com_lenovo_lsf_common_save_success = 2132017524;
  
  public static final int com_lenovo_lsf_country_area = 2132017525;
  
  public static final int com_lenovo_lsf_country_area_text = 2132017526;
  
  public static final int com_lenovo_lsf_country_select_title = 2132017527;
  
  public static final int com_lenovo_lsf_deputy_unset = 2132017528;
  
  public static final int com_lenovo_lsf_device_management = 2132017529;
  
  public static final int com_lenovo_lsf_dialog_title_tip = 2132017530;
  
  public static final int com_lenovo_lsf_email_login = 2132017531;
  
  public static final int com_lenovo_lsf_email_send_prefix = 2132017532;
  
  public static final int com_lenovo_lsf_email_send_suffix = 2132017533;
  
  public static final int com_lenovo_lsf_erro_password = 2132017534;
  
  public static final int com_lenovo_lsf_error_account_used = 2132017535;
  
  public static final int com_lenovo_lsf_error_email = 2132017536;
  
  public static final int com_lenovo_lsf_error_email_format = 2132017537;
  
  public static final int com_lenovo_lsf_error_empty_phone = 2132017538;
  
  public static final int com_lenovo_lsf_error_empty_verycode = 2132017539;
  
  public static final int com_lenovo_lsf_error_hadbind = 2132017540;
  
  public static final int com_lenovo_lsf_error_net_exception = 2132017541;
  
  public static final int com_lenovo_lsf_error_phone = 2132017542;
  
  public static final int com_lenovo_lsf_error_phone_detail = 2132017543;
  
  public static final int com_lenovo_lsf_error_pwd_format = 2132017544;
  
  public static final int com_lenovo_lsf_error_regist_default = 2132017545;
  
  public static final int com_lenovo_lsf_error_smscode_format = 2132017546;
  
  public static final int com_lenovo_lsf_error_uname_psw = 2132017547;
  
  public static final int com_lenovo_lsf_error_update_account_name_default = 2132017548;
  
  /**
   * The numeric suffixes in this error block have gaps that the values do not: 0100, 0101 and 0103
   * map to 2132017549, 2132017550 and 2132017551. A suffix therefore cannot be turned into a value
   * by offset; every code needs its own named field.
   */
  public static final int com_lenovo_lsf_error_uss_0100 = 2132017549;
  
  public static final int com_lenovo_lsf_error_uss_0101 = 2132017550;
  
  public static final int com_lenovo_lsf_error_uss_0103 = 2132017551;
  
  public static final int com_lenovo_lsf_error_uss_0104 = 2132017552;
  
  public static final int com_lenovo_lsf_error_uss_0105 = 2132017553;
  
  public static final int com_lenovo_lsf_error_uss_0106 = 2132017554;
  
  public static final int com_lenovo_lsf_error_uss_0107 = 2132017555;
  
  public static final int com_lenovo_lsf_error_uss_0108 = 2132017556;
  
  public static final int com_lenovo_lsf_error_uss_0110 = 2132017557;
  
  public static final int com_lenovo_lsf_error_uss_0111 = 2132017558;
  
  public static final int com_lenovo_lsf_error_uss_0112 = 2132017559;
  
  public static final int com_lenovo_lsf_error_uss_0113 = 2132017560;
  
  public static final int com_lenovo_lsf_error_uss_0120 = 2132017561;
  
  public static final int com_lenovo_lsf_error_uss_0121 = 2132017562;
  
  public static final int com_lenovo_lsf_error_uss_0122 = 2132017563;
  
  public static final int com_lenovo_lsf_error_uss_0123 = 2132017564;
  
  public static final int com_lenovo_lsf_error_uss_0124 = 2132017565;
  
  public static final int com_lenovo_lsf_error_uss_0125 = 2132017566;
  
  public static final int com_lenovo_lsf_error_uss_0126 = 2132017567;
  
  public static final int com_lenovo_lsf_error_uss_0127 = 2132017568;
  
  /**
   * Here the suffix jumps from 0127 to 0131 while the value moves by exactly one, 2132017568 to
   * 2132017569, matching the rule that values follow list position only.
   */
  public static final int com_lenovo_lsf_error_uss_0131 = 2132017569;
  
  public static final int com_lenovo_lsf_error_uss_0135 = 2132017570;
  
  public static final int com_lenovo_lsf_error_uss_0140 = 2132017571;
  
  public static final int com_lenovo_lsf_error_uss_0141 = 2132017572;
  
  public static final int com_lenovo_lsf_error_uss_0150 = 2132017573;
  
  public static final int com_lenovo_lsf_error_uss_0151 = 2132017574;
  
  public static final int com_lenovo_lsf_error_uss_0160 = 2132017575;
  
  public static final int com_lenovo_lsf_error_uss_0161 = 2132017576;
  
  public static final int com_lenovo_lsf_error_uss_0162 = 2132017577;
  
  public static final int com_lenovo_lsf_error_uss_0163 = 2132017578;
  
  public static final int com_lenovo_lsf_error_uss_0164 = 2132017579;
  
  public static final int com_lenovo_lsf_error_uss_0170 = 2132017580;
  
  public static final int com_lenovo_lsf_error_uss_0180 = 2132017581;
  
  public static final int com_lenovo_lsf_error_uss_0181 = 2132017582;
  
  public static final int com_lenovo_lsf_error_uss_0190 = 2132017583;
  
  public static final int com_lenovo_lsf_error_uss_0191 = 2132017584;
  
  public static final int com_lenovo_lsf_error_uss_0193 = 2132017585;
  
  public static final int com_lenovo_lsf_error_uss_0194 = 2132017586;
  
  public static final int com_lenovo_lsf_error_uss_0195 = 2132017587;
  
  public static final int com_lenovo_lsf_error_uss_0200 = 2132017588;
  
  public static final int com_lenovo_lsf_error_uss_0201 = 2132017589;
  
  public static final int com_lenovo_lsf_error_uss_0210 = 2132017590;
  
  public static final int com_lenovo_lsf_error_uss_0211 = 2132017591;
  
  public static final int com_lenovo_lsf_error_uss_0212 = 2132017592;
  
  public static final int com_lenovo_lsf_error_uss_0213 = 2132017593;
  
  public static final int com_lenovo_lsf_error_uss_0214 = 2132017594;
  
  public static final int com_lenovo_lsf_error_uss_0215 = 2132017595;
  
  public static final int com_lenovo_lsf_error_uss_0220 = 2132017596;
  
  public static final int com_lenovo_lsf_error_uss_0221 = 2132017597;
  
  public static final int com_lenovo_lsf_error_uss_0222 = 2132017598;
  
  public static final int com_lenovo_lsf_error_uss_0230 = 2132017599;
  
  public static final int com_lenovo_lsf_error_uss_0231 = 2132017600;
  
  /**
   * Suffix 0404 follows 0231 with the next consecutive value, 2132017601 after 2132017600, even
   * though the suffixes differ by 173.
   */
  public static final int com_lenovo_lsf_error_uss_0404 = 2132017601;
  
  public static final int com_lenovo_lsf_error_uss_0530 = 2132017602;
  
  public static final int com_lenovo_lsf_error_uss_0531 = 2132017603;
  
  public static final int com_lenovo_lsf_error_uss_0532 = 2132017604;
  
  public static final int com_lenovo_lsf_error_uss_0540 = 2132017605;
  
  public static final int com_lenovo_lsf_error_uss_0542 = 2132017606;
  
  public static final int com_lenovo_lsf_error_uss_0550 = 2132017607;
  
  public static final int com_lenovo_lsf_error_uss_0551 = 2132017608;
  
  public static final int com_lenovo_lsf_error_uss_0560 = 2132017609;
  
  public static final int com_lenovo_lsf_error_uss_0605 = 2132017610;
  
  public static final int com_lenovo_lsf_error_uss_0606 = 2132017611;
  
  public static final int com_lenovo_lsf_error_uss_0607 = 2132017612;
  
  public static final int com_lenovo_lsf_error_uss_0608 = 2132017613;
  
  public static final int com_lenovo_lsf_error_uss_0700 = 2132017614;
  
  public static final int com_lenovo_lsf_error_uss_0701 = 2132017615;
  
  public static final int com_lenovo_lsf_error_uss_0801 = 2132017616;
  
  public static final int com_lenovo_lsf_error_verifycode_exception = 2132017617;
  
  public static final int com_lenovo_lsf_error_wrong_answer = 2132017618;
  
  public static final int com_lenovo_lsf_error_wrong_email = 2132017619;
  
  public static final int com_lenovo_lsf_error_wrong_phone = 2132017620;
  
  public static final int com_lenovo_lsf_feed_commit = 2132017621;
  
  public static final int com_lenovo_lsf_feed_has_commit = 2132017622;
  
  public static final int com_lenovo_lsf_feedback = 2132017623;
  
  public static final int com_lenovo_lsf_feedback_not_null = 2132017624;
  
  public static final int com_lenovo_lsf_feedback_title = 2132017625;
  
  public static final int com_lenovo_lsf_findpwd_mail_subtitle = 2132017626;
  
  public static final int com_lenovo_lsf_findpwd_phone_subtitle = 2132017627;
  
  public static final int com_lenovo_lsf_findpwd_pwd_hint = 2132017628;
  
  public static final int com_lenovo_lsf_findpwd_subtitle = 2132017629;
  
  /**
   * A name that is a prefix of another sorts first, so findpwd_subtitle (2132017629) precedes
   * findpwd_subtitle2 (2132017630) and findpwd_subtitle3 (2132017631).
   */
  public static final int com_lenovo_lsf_findpwd_subtitle2 = 2132017630;
  
  public static final int com_lenovo_lsf_findpwd_subtitle3 = 2132017631;
  
  public static final int com_lenovo_lsf_findpwd_title = 2132017632;
  
  public static final int com_lenovo_lsf_forgetfail_string_empty_verify_code = 2132017633;
  
  public static final int com_lenovo_lsf_forgetsuccess_string_login = 2132017634;
  
  public static final int com_lenovo_lsf_gallery_failure = 2132017635;
  
  public static final int com_lenovo_lsf_get_appkey_error = 2132017636;
  
  public static final int com_lenovo_lsf_get_appkey_progress = 2132017637;
  
  public static final int com_lenovo_lsf_get_email_verifycode = 2132017638;
  
  public static final int com_lenovo_lsf_get_phone_verifycode = 2132017639;
  
  public static final int com_lenovo_lsf_get_third_token_fail = 2132017640;
  
  public static final int com_lenovo_lsf_i_know = 2132017641;
  
  public static final int com_lenovo_lsf_idauth_auth_guide = 2132017642;
  
  public static final int com_lenovo_lsf_idauth_auth_mail = 2132017643;
  
  public static final int com_lenovo_lsf_idauth_auth_phone = 2132017644;
  
  public static final int com_lenovo_lsf_idauth_auth_subguide = 2132017645;
  
  public static final int com_lenovo_lsf_idauth_subtitle = 2132017646;
  
  public static final int com_lenovo_lsf_idauth_subtitle_tip = 2132017647;
  
  public static final int com_lenovo_lsf_idauth_title = 2132017648;
  
  public static final int com_lenovo_lsf_info_auth = 2132017649;
  
  public static final int com_lenovo_lsf_info_change_pwd = 2132017650;
  
  public static final int com_lenovo_lsf_info_guard = 2132017651;
  
  public static final int com_lenovo_lsf_info_guard_highlight = 2132017652;
  
  public static final int com_lenovo_lsf_info_guard_subtitle = 2132017653;
  
  public static final int com_lenovo_lsf_info_modify = 2132017654;
  
  public static final int com_lenovo_lsf_info_profile = 2132017655;
  
  public static final int com_lenovo_lsf_info_rate_normal = 2132017656;
  
  public static final int com_lenovo_lsf_info_rate_normal_tip = 2132017657;
  
  public static final int com_lenovo_lsf_info_rate_strong = 2132017658;
  
  public static final int com_lenovo_lsf_info_rate_strong_tip = 2132017659;
  
  public static final int com_lenovo_lsf_info_rate_weak = 2132017660;
  
  public static final int com_lenovo_lsf_info_rate_weak_tip = 2132017661;
  
  public static final int com_lenovo_lsf_info_realname = 2132017662;
  
  public static final int com_lenovo_lsf_info_safemail = 2132017663;
  
  public static final int com_lenovo_lsf_info_safephone = 2132017664;
  
  public static final int com_lenovo_lsf_info_saferate = 2132017665;
  
  public static final int com_lenovo_lsf_info_set = 2132017666;
  
  public static final int com_lenovo_lsf_info_subtitle_bind_tip = 2132017667;
  
  public static final int com_lenovo_lsf_info_title = 2132017668;
  
  public static final int com_lenovo_lsf_info_unbind = 2132017669;
  
  public static final int com_lenovo_lsf_init_countdown_text = 2132017670;
  
  public static final int com_lenovo_lsf_input_email = 2132017671;
  
  public static final int com_lenovo_lsf_input_imgcode = 2132017672;
  
  public static final int com_lenovo_lsf_input_password = 2132017673;
  
  public static final int com_lenovo_lsf_input_verify_code = 2132017674;
  
  public static final int com_lenovo_lsf_lenovo_address = 2132017675;
  
  public static final int com_lenovo_lsf_lenovo_alias = 2132017676;
  
  public static final int com_lenovo_lsf_lenovo_avatar = 2132017677;
  
  public static final int com_lenovo_lsf_lenovo_avatar_camera = 2132017678;
  
  public static final int com_lenovo_lsf_lenovo_avatar_gallery = 2132017679;
  
  public static final int com_lenovo_lsf_lenovo_birthday = 2132017680;
  
  public static final int com_lenovo_lsf_lenovo_gender = 2132017681;
  
  public static final int com_lenovo_lsf_lenovo_name = 2132017682;
  
  public static final int com_lenovo_lsf_lenovo_service = 2132017683;
  
  public static final int com_lenovo_lsf_lenovouser_app_name = 2132017684;
  
  public static final int com_lenovo_lsf_lenovouser_btn_cancel = 2132017685;
  
  public static final int com_lenovo_lsf_lenovouser_btn_ok = 2132017686;
  
  public static final int com_lenovo_lsf_lenovouser_btn_retry = 2132017687;
  
  public static final int com_lenovo_lsf_lenovouser_email_format_error = 2132017688;
  
  /**
   * Numbered names sort as text, not as numbers: login_error1 is 2132017689, login_error10 through
   * login_error13 follow at 2132017690 to 2132017693, and login_error2 comes only after them at
   * 2132017694. Comparing values tells nothing about the numeric order of the suffixes.
   */
  public static final int com_lenovo_lsf_lenovouser_login_error1 = 2132017689;
  
  public static final int com_lenovo_lsf_lenovouser_login_error10 = 2132017690;
  
  public static final int com_lenovo_lsf_lenovouser_login_error11 = 2132017691;
  
  public static final int com_lenovo_lsf_lenovouser_login_error12 = 2132017692;
  
  public static final int com_lenovo_lsf_lenovouser_login_error13 = 2132017693;
  
  public static final int com_lenovo_lsf_lenovouser_login_error2 = 2132017694;
  
  /**
   * The same text ordering places login_error20 to login_error23 (2132017695 to 2132017698)
   * between login_error2 and login_error3, so login_error3 ends up at 2132017699.
   */
  public static final int com_lenovo_lsf_lenovouser_login_error20 = 2132017695;
  
  public static final int com_lenovo_lsf_lenovouser_login_error21 = 2132017696;
  
  public static final int com_lenovo_lsf_lenovouser_login_error22 = 2132017697;
  
  public static final int com_lenovo_lsf_lenovouser_login_error23 = 2132017698;
  
  public static final int com_lenovo_lsf_lenovouser_login_error3 = 2132017699;
  
  public static final int com_lenovo_lsf_lenovouser_login_error4 = 2132017700;
  
  public static final int com_lenovo_lsf_lenovouser_login_error5 = 2132017701;
  
  public static final int com_lenovo_lsf_lenovouser_login_error6 = 2132017702;
  
  public static final int com_lenovo_lsf_lenovouser_login_error7 = 2132017703;
  
  public static final int com_lenovo_lsf_lenovouser_login_error8 = 2132017704;
  
  public static final int com_lenovo_lsf_lenovouser_login_networkfailure = 2132017705;
  
  public static final int com_lenovo_lsf_lenovouser_login_progess = 2132017706;
  
  /**
   * The resend names share prefixes, so each shorter name sorts before its extensions:
   * login_resends, then login_resendst, then login_resendst1 and login_resendst2, values
   * 2132017707 to 2132017710.
   */
  public static final int com_lenovo_lsf_lenovouser_login_resends = 2132017707;
  
  public static final int com_lenovo_lsf_lenovouser_login_resendst = 2132017708;
  
  public static final int com_lenovo_lsf_lenovouser_login_resendst1 = 2132017709;
  
  public static final int com_lenovo_lsf_lenovouser_login_resendst2 = 2132017710;
  
  public static final int com_lenovo_lsf_lenovouser_onekey_error_titlt = 2132017711;
  
  public static final int com_lenovo_lsf_lenovouser_onekey_imeiinvalid = 2132017712;
  
  public static final int com_lenovo_lsf_lenovouser_phonenumber_format_error = 2132017713;
  
  /**
   * Only suffixes 1, 3, 5 and 6 exist for register_error, yet they occupy the four consecutive
   * values 2132017714 to 2132017717; there is no field for 2, so no value is set aside for one
   * either.
   */
  public static final int com_lenovo_lsf_lenovouser_register_error1 = 2132017714;
  
  public static final int com_lenovo_lsf_lenovouser_register_error3 = 2132017715;
  
  public static final int com_lenovo_lsf_lenovouser_register_error5 = 2132017716;
  
  public static final int com_lenovo_lsf_lenovouser_register_error6 = 2132017717;
  
  public static final int com_lenovo_lsf_lenovouser_register_sendfailure = 2132017718;
  
  public static final int com_lenovo_lsf_lenovouser_userinfo_and = 2132017719;
  
  public static final int com_lenovo_lsf_lenovouser_userinfo_logouting = 2132017720;
  
  public static final int com_lenovo_lsf_lenovouser_userinfo_logouts = 2132017721;
  
  public static final int com_lenovo_lsf_lenovouser_userinfo_privacy = 2132017722;
  
  public static final int com_lenovo_lsf_lenovouser_userinfo_registerlegalt = 2132017723;
  
  public static final int com_lenovo_lsf_login = 2132017724;
  
  public static final int com_lenovo_lsf_login_by_phonecode = 2132017725;
  
  public static final int com_lenovo_lsf_login_common_at_hint_account = 2132017726;
  
  public static final int com_lenovo_lsf_login_common_button_login = 2132017727;
  
  public static final int com_lenovo_lsf_login_common_emaillogin = 2132017728;
  
  public static final int com_lenovo_lsf_login_common_et_hint_email = 2132017729;
  
  public static final int com_lenovo_lsf_login_common_et_hint_loginedit = 2132017730;
  
  public static final int com_lenovo_lsf_login_common_et_hint_password = 2132017731;
  
  public static final int com_lenovo_lsf_login_common_et_hint_phone = 2132017732;
  
  public static final int com_lenovo_lsf_login_common_et_hint_sms_authen_code = 2132017733;
  
  public static final int com_lenovo_lsf_login_common_findpassword = 2132017734;
  
  public static final int com_lenovo_lsf_login_common_forgetpassword = 2132017735;
  
  public static final int com_lenovo_lsf_login_common_logining = 2132017736;
  
  public static final int com_lenovo_lsf_login_common_loginsuccess_toast = 2132017737;
  
  public static final int com_lenovo_lsf_login_common_msg_code = 2132017738;
  
  public static final int com_lenovo_lsf_login_common_msgonkeylogin = 2132017739;
  
  public static final int com_lenovo_lsf_login_common_msgonkeytips = 2132017740;
  
  public static final int com_lenovo_lsf_login_common_msgtip = 2132017741;
  
  public static final int com_lenovo_lsf_login_common_phonelogin = 2132017742;
  
  public static final int com_lenovo_lsf_login_country_city = 2132017743;
  
  public static final int com_lenovo_lsf_login_entrance_cooperationaccountlogin_text = 2132017744;
  
  public static final int com_lenovo_lsf_login_entrance_emaillogin_text = 2132017745;
  
  public static final int com_lenovo_lsf_login_entrance_loginsuccess_toast = 2132017746;
  
  public static final int com_lenovo_lsf_login_entrance_next_text = 2132017747;
  
  public static final int com_lenovo_lsf_login_entrance_onekey_authentication_tips = 2132017748;
  
  public static final int com_lenovo_lsf_login_entrance_onekey_authentication_title = 2132017749;
  
  public static final int com_lenovo_lsf_login_entrance_onekey_infor = 2132017750;
  
  public static final int com_lenovo_lsf_login_entrance_onekey_logining_dialog_cancle = 2132017751;
  
  public static final int com_lenovo_lsf_login_entrance_onekey_logining_tips = 2132017752;
  
  public static final int com_lenovo_lsf_login_entrance_onekey_logining_title = 2132017753;
  
  public static final int com_lenovo_lsf_login_entrance_onekey_show1 = 2132017754;
  
  public static final int com_lenovo_lsf_login_entrance_onekey_show2 = 2132017755;
  
  public static final int com_lenovo_lsf_login_entrance_onekey_show3 = 2132017756;
  
  public static final int com_lenovo_lsf_login_entrance_onekey_text = 2132017757;
  
  public static final int com_lenovo_lsf_login_entrance_onekey_tips1 = 2132017758;
  
  public static final int com_lenovo_lsf_login_entrance_onekey_tips2 = 2132017759;
  
  public static final int com_lenovo_lsf_login_entrance_otherlogin_text = 2132017760;
  
  public static final int com_lenovo_lsf_login_entrance_phonelogin_text = 2132017761;
  
  public static final int com_lenovo_lsf_login_entrance_qqlogin_text = 2132017762;
  
  public static final int com_lenovo_lsf_login_entrance_sinalogin_text = 2132017763;
  
  public static final int com_lenovo_lsf_login_get_smscode = 2132017764;
  
  public static final int com_lenovo_lsf_login_lenovo = 2132017765;
  
  public static final int com_lenovo_lsf_login_mail = 2132017766;
  
  public static final int com_lenovo_lsf_login_mail_hint_input = 2132017767;
  
  public static final int com_lenovo_lsf_login_msg_tip = 2132017768;
  
  public static final int com_lenovo_lsf_login_num_msg_error = 2132017769;
  
  public static final int com_lenovo_lsf_login_password_error = 2132017770;
  
  public static final int com_lenovo_lsf_login_phone_number = 2132017771;
  
  public static final int com_lenovo_lsf_login_phone_number_hint = 2132017772;
  
  public static final int com_lenovo_lsf_login_psw = 2132017773;
  
  public static final int com_lenovo_lsf_login_psw_hint_input = 2132017774;
  
  public static final int com_lenovo_lsf_login_regist_tips = 2132017775;
  
  public static final int com_lenovo_lsf_login_smscode = 2132017776;
  
  public static final int com_lenovo_lsf_login_smscode_hint = 2132017777;
  
  public static final int com_lenovo_lsf_login_smscode_text = 2132017778;
  
  public static final int com_lenovo_lsf_login_smscode_tips = 2132017779;
  
  public static final int com_lenovo_lsf_login_string_forgetpwd = 2132017780;
  
  public static final int com_lenovo_lsf_login_string_registration = 2132017781;
  
  public static final int com_lenovo_lsf_login_string_sendrequest = 2132017782;
  
  public static final int com_lenovo_lsf_loginpage_privcay = 2132017783;
  
  public static final int com_lenovo_lsf_logout_are_you_sure_logout_lenovo_account = 2132017784;
  
  public static final int com_lenovo_lsf_logout_forgetpassword = 2132017785;
  
  public static final int com_lenovo_lsf_mail_input = 2132017786;
  
  public static final int com_lenovo_lsf_mail_unrigest = 2132017787;
  
  public static final int com_lenovo_lsf_modify_account_text = 2132017788;
  
  public static final int com_lenovo_lsf_modify_mail_subtitle = 2132017789;
  
  public static final int com_lenovo_lsf_modify_mail_title = 2132017790;
  
  public static final int com_lenovo_lsf_modify_newmail_hint = 2132017791;
  
  public static final int com_lenovo_lsf_modify_newphone_hint = 2132017792;
  
  public static final int com_lenovo_lsf_modify_oversea_mail_subtitle = 2132017793;
  
  public static final int com_lenovo_lsf_modify_oversea_phone_subtitle = 2132017794;
  
  public static final int com_lenovo_lsf_modify_password_change_tip = 2132017795;
  
  public static final int com_lenovo_lsf_modify_password_oldpassword_hint = 2132017796;
  
  public static final int com_lenovo_lsf_modify_password_subtitle = 2132017797;
  
  public static final int com_lenovo_lsf_modify_password_text = 2132017798;
  
  public static final int com_lenovo_lsf_modify_password_title = 2132017799;
  
  public static final int com_lenovo_lsf_modify_phone_subtitle = 2132017800;
  
  public static final int com_lenovo_lsf_modify_phone_title = 2132017801;
  
  public static final int com_lenovo_lsf_modify_setting = 2132017802;
  
  public static final int com_lenovo_lsf_modify_verify_rightnow = 2132017803;
  
  public static final int com_lenovo_lsf_modify_verifycode_mail = 2132017804;
  
  public static final int com_lenovo_lsf_modify_verifycode_phone = 2132017805;
  
  public static final int com_lenovo_lsf_more_safe = 2132017806;
  
  public static final int com_lenovo_lsf_my_account = 2132017807;
  
  public static final int com_lenovo_lsf_myaccount_string_currentaccount = 2132017808;
  
  public static final int com_lenovo_lsf_myaccount_string_logout = 2132017809;
  
  public static final int com_lenovo_lsf_myaccount_string_myaccount = 2132017810;
  
  public static final int com_lenovo_lsf_network_blocked = 2132017811;
  
  public static final int com_lenovo_lsf_network_check = 2132017812;
  
  public static final int com_lenovo_lsf_network_check_agree_continue = 2132017813;
  
  public static final int com_lenovo_lsf_network_check_exit = 2132017814;
  
  public static final int com_lenovo_lsf_network_checkdialog_title_tip = 2132017815;
  
  public static final int com_lenovo_lsf_network_content = 2132017816;
  
  public static final int com_lenovo_lsf_new_email_number = 2132017817;
  
  public static final int com_lenovo_lsf_new_phone_number = 2132017818;
  
  public static final int com_lenovo_lsf_newemail_confirm_text = 2132017819;
  
  public static final int com_lenovo_lsf_newphone_confirm_text = 2132017820;
  
  /**
   * no_getverifycode and no_getverifycode1 sort before no_getvoicecode because at the first
   * differing character 'e' comes before 'o', giving values 2132017821, 2132017822 and 2132017823.
   */
  public static final int com_lenovo_lsf_no_getverifycode = 2132017821;
  
  public static final int com_lenovo_lsf_no_getverifycode1 = 2132017822;
  
  public static final int com_lenovo_lsf_no_getvoicecode = 2132017823;
  
  public static final int com_lenovo_lsf_no_such_permission = 2132017824;
  
  public static final int com_lenovo_lsf_no_such_permission_camera = 2132017825;
  
  public static final int com_lenovo_lsf_no_such_permission_location = 2132017826;
  
  public static final int com_lenovo_lsf_no_such_permission_phone = 2132017827;
  
  public static final int com_lenovo_lsf_no_such_permission_sms = 2132017828;
  
  public static final int com_lenovo_lsf_normal_login = 2132017829;
  
  public static final int com_lenovo_lsf_notification = 2132017830;
  
  public static final int com_lenovo_lsf_notification_content = 2132017831;
  
  public static final int com_lenovo_lsf_notification_msg = 2132017832;
  
  public static final int com_lenovo_lsf_notification_set_pwd = 2132017833;
  
  public static final int com_lenovo_lsf_onekey_airplanemode = 2132017834;
  
  public static final int com_lenovo_lsf_onekey_authenticating = 2132017835;
  
  public static final int com_lenovo_lsf_onekey_authorizing = 2132017836;
  
  public static final int com_lenovo_lsf_onekey_connecting_server = 2132017837;
  
  public static final int com_lenovo_lsf_onekey_logining = 2132017838;
  
  public static final int com_lenovo_lsf_password_not_null = 2132017839;
  
  public static final int com_lenovo_lsf_period = 2132017840;
  
  public static final int com_lenovo_lsf_phone_area_code = 2132017841;
  
  public static final int com_lenovo_lsf_phone_login = 2132017842;
  
  public static final int com_lenovo_lsf_phone_login_authen_code = 2132017843;
  
  /**
   * As with the login errors, psauthen_error10 (2132017845) sits between psauthen_error1
   * (2132017844) and psauthen_error2 (2132017846) because the names are compared as text.
   */
  public static final int com_lenovo_lsf_psauthen_error1 = 2132017844;
  
  public static final int com_lenovo_lsf_psauthen_error10 = 2132017845;
  
  public static final int com_lenovo_lsf_psauthen_error2 = 2132017846;
  
  public static final int com_lenovo_lsf_psauthen_error3 = 2132017847;
  
  public static final int com_lenovo_lsf_psauthen_error4 = 2132017848;
  
  public static final int com_lenovo_lsf_psauthen_error5 = 2132017849;
  
  public static final int com_lenovo_lsf_psauthen_error6 = 2132017850;
  
  public static final int com_lenovo_lsf_psauthen_error7 = 2132017851;
  
  public static final int com_lenovo_lsf_psauthen_error8 = 2132017852;
  
  public static final int com_lenovo_lsf_psauthen_error9 = 2132017853;
  
  public static final int com_lenovo_lsf_psauthen_text20 = 2132017854;
  
  public static final int com_lenovo_lsf_pwd = 2132017855;
  
  public static final int com_lenovo_lsf_qq_login = 2132017856;
  
  public static final int com_lenovo_lsf_qr_code_bottom_tip = 2132017857;
  
  public static final int com_lenovo_lsf_qr_code_top_tip = 2132017858;
  
  public static final int com_lenovo_lsf_qr_scanner_hint_1 = 2132017859;
  
  public static final int com_lenovo_lsf_qr_scanner_hint_2 = 2132017860;
  
  public static final int com_lenovo_lsf_qr_scanner_hint_3 = 2132017861;
  
  public static final int com_lenovo_lsf_qr_scanner_hint_4 = 2132017862;
  
  public static final int com_lenovo_lsf_qr_scanner_scan_scan = 2132017863;
  
  public static final int com_lenovo_lsf_qr_tgt_error = 2132017864;
  
  public static final int com_lenovo_lsf_realname_already = 2132017865;
  
  public static final int com_lenovo_lsf_realname_auth = 2132017866;
  
  public static final int com_lenovo_lsf_realname_auth_tips = 2132017867;
  
  public static final int com_lenovo_lsf_realname_authenticate_fail = 2132017868;
  
  public static final int com_lenovo_lsf_realname_authenticate_success = 2132017869;
  
  public static final int com_lenovo_lsf_realname_authing = 2132017870;
  
  public static final int com_lenovo_lsf_realname_authorizing = 2132017871;
  
  public static final int com_lenovo_lsf_realname_bottom = 2132017872;
  
  public static final int com_lenovo_lsf_realname_finish = 2132017873;
  
  public static final int com_lenovo_lsf_realname_input_hint = 2132017874;
  
  public static final int com_lenovo_lsf_realname_subtitle = 2132017875;
  
  public static final int com_lenovo_lsf_realname_title = 2132017876;
  
  public static final int com_lenovo_lsf_realname_unauth_tips = 2132017877;
  
  public static final int com_lenovo_lsf_regist = 2132017878;
  
  public static final int com_lenovo_lsf_regist_by_email = 2132017879;
  
  public static final int com_lenovo_lsf_regist_by_phone = 2132017880;
  
  public static final int com_lenovo_lsf_regist_lenovo_account = 2132017881;
  
  public static final int com_lenovo_lsf_regist_read_access = 2132017882;
  
  public static final int com_lenovo_lsf_regist_rightnow = 2132017883;
  
  public static final int com_lenovo_lsf_regist_subtitle_mail = 2132017884;
  
  public static final int com_lenovo_lsf_regist_subtitle_phone = 2132017885;
  
  public static final int com_lenovo_lsf_regist_used = 2132017886;
  
  public static final int com_lenovo_lsf_register_string_account = 2132017887;
  
  public static final int com_lenovo_lsf_register_string_accounthint = 2132017888;
  
  public static final int com_lenovo_lsf_register_string_accounthint_email = 2132017889;
  
  public static final int com_lenovo_lsf_register_string_getverifycode = 2132017890;
  
  public static final int com_lenovo_lsf_register_string_location_selection = 2132017891;
  
  public static final int com_lenovo_lsf_register_string_verifycode = 2132017892;
  
  public static final int com_lenovo_lsf_register_string_verifycode_sms = 2132017893;
  
  public static final int com_lenovo_lsf_register_time_out = 2132017894;
  
  public static final int com_lenovo_lsf_registersuccess_string_resend = 2132017895;
  
  public static final int com_lenovo_lsf_registration_login = 2132017896;
  
  public static final int com_lenovo_lsf_reset_password = 2132017897;
  
  public static final int com_lenovo_lsf_service_syncit = 2132017898;
  
  public static final int com_lenovo_lsf_set_mail_subtitle = 2132017899;
  
  public static final int com_lenovo_lsf_set_mail_title = 2132017900;
  
  public static final int com_lenovo_lsf_set_phone_subtitle = 2132017901;
  
  public static final int com_lenovo_lsf_set_phone_title = 2132017902;
  
  public static final int com_lenovo_lsf_setting_password = 2132017903;
  
  public static final int com_lenovo_lsf_sign_up = 2132017904;
  
  public static final int com_lenovo_lsf_sim_error = 2132017905;
  
  public static final int com_lenovo_lsf_sina_login = 2132017906;
  
  public static final int com_lenovo_lsf_sso_qq_auth_cancel = 2132017907;
  
  public static final int com_lenovo_lsf_sso_qq_auth_error = 2132017908;
  
  public static final int com_lenovo_lsf_sso_qq_login_progress = 2132017909;
  
  public static final int com_lenovo_lsf_sso_sina_auth_cancel = 2132017910;
  
  public static final int com_lenovo_lsf_sso_sina_auth_error = 2132017911;
  
  public static final int com_lenovo_lsf_sso_sina_login_progress = 2132017912;
  
  public static final int com_lenovo_lsf_string_account_hint = 2132017913;
  
  public static final int com_lenovo_lsf_string_account_is_empty = 2132017914;
  
  public static final int com_lenovo_lsf_string_account_is_transferring = 2132017915;
  
  public static final int com_lenovo_lsf_string_account_no_match_pattern = 2132017916;
  
  public static final int com_lenovo_lsf_string_account_pattern_is_wrong = 2132017917;
  
  public static final int com_lenovo_lsf_string_account_setting_about = 2132017918;
  
  public static final int com_lenovo_lsf_string_account_setting_account = 2132017919;
  
  public static final int com_lenovo_lsf_string_account_setting_other = 2132017920;
  
  public static final int com_lenovo_lsf_string_account_setting_password = 2132017921;
  
  public static final int com_lenovo_lsf_string_associated_phone_description = 2132017922;
  
  public static final int com_lenovo_lsf_string_associated_phone_description1 = 2132017923;
  
  public static final int com_lenovo_lsf_string_associated_phone_function_description = 2132017924;
  
  public static final int com_lenovo_lsf_string_associated_phone_input_phone_number_hint = 2132017925;
  
  public static final int com_lenovo_lsf_string_associated_phone_number = 2132017926;
  
  public static final int com_lenovo_lsf_string_associated_phone_tips = 2132017927;
  
  public static final int com_lenovo_lsf_string_associated_with_phone_number = 2132017928;
  
  public static final int com_lenovo_lsf_string_bind_account = 2132017929;
  
  public static final int com_lenovo_lsf_string_bind_failure = 2132017930;
  
  public static final int com_lenovo_lsf_string_binging_failure = 2132017931;
  
  public static final int com_lenovo_lsf_string_captcha_checking = 2132017932;
  
  public static final int com_lenovo_lsf_string_captcha_email_has_sent_to_your_mailbox = 2132017933;
  
  public static final int com_lenovo_lsf_string_captcha_has_send_to_your_mailbox = 2132017934;
  
  public static final int com_lenovo_lsf_string_captcha_has_sent_to_your_new_phone = 2132017935;
  
  public static final int com_lenovo_lsf_string_captcha_is_empty = 2132017936;
  
  public static final int com_lenovo_lsf_string_captcha_message_has_sent_to_your_phone = 2132017937;
  
  public static final int com_lenovo_lsf_string_captcha_pattern_is_wrong = 2132017938;
  
  public static final int com_lenovo_lsf_string_captcha_pattern_is_wrong2 = 2132017939;
  
  public static final int com_lenovo_lsf_string_captcha_tips = 2132017940;
  
  public static final int com_lenovo_lsf_string_chang_password_failure = 2132017941;
  
  public static final int com_lenovo_lsf_string_change_account = 2132017942;
  
  public static final int com_lenovo_lsf_string_change_account_function_description = 2132017943;
  
  public static final int com_lenovo_lsf_string_change_account_last_step_function_description = 2132017944;
  
  public static final int com_lenovo_lsf_string_change_account_last_step_please_input_password = 2132017945;
  
  public static final int com_lenovo_lsf_string_change_account_success = 2132017946;
  
  public static final int com_lenovo_lsf_string_change_personal_information = 2132017947;
  
  public static final int com_lenovo_lsf_string_country_code = 2132017948;
  
  /**
   * country_code_us extends country_code, so it follows it directly, at 2132017949 after
   * 2132017948.
   */
  public static final int com_lenovo_lsf_string_country_code_us = 2132017949;
  
  public static final int com_lenovo_lsf_string_current_account = 2132017950;
  
  public static final int com_lenovo_lsf_string_current_email = 2132017951;
  
  public static final int com_lenovo_lsf_string_current_phone_number = 2132017952;
  
  public static final int com_lenovo_lsf_string_current_registed_phone_number = 2132017953;
  
  public static final int com_lenovo_lsf_string_current_version = 2132017954;
  
  public static final int com_lenovo_lsf_string_day = 2132017955;
  
  public static final int com_lenovo_lsf_string_email_is_empty = 2132017956;
  
  public static final int com_lenovo_lsf_string_email_patter_is_wrong = 2132017957;
  
  public static final int com_lenovo_lsf_string_empty_phone_number = 2132017958;
  
  /**
   * The digits inside this name bear no relation to its value, 2132017959, which comes only from
   * where the name sorts in the list.
   */
  public static final int com_lenovo_lsf_string_errortip_110004 = 2132017959;
  
  public static final int com_lenovo_lsf_string_facebook = 2132017960;
  
  public static final int com_lenovo_lsf_string_failed_get_captcha = 2132017961;
  
  public static final int com_lenovo_lsf_string_failed_get_imgcode = 2132017962;
  
  public static final int com_lenovo_lsf_string_findpwd_new_pwd_tips = 2132017963;
  
  public static final int com_lenovo_lsf_string_get_back_password_failed = 2132017964;
  
  public static final int com_lenovo_lsf_string_get_smscode = 2132017965;
  
  public static final int com_lenovo_lsf_string_getting = 2132017966;
  
  public static final int com_lenovo_lsf_string_getting_captcha = 2132017967;
  
  public static final int com_lenovo_lsf_string_getting_captcha_with_point = 2132017968;
  
  public static final int com_lenovo_lsf_string_getting_failure = 2132017969;
  
  public static final int com_lenovo_lsf_string_google = 2132017970;
  
  public static final int com_lenovo_lsf_string_has_already_set_safemail = 2132017971;
  
  public static final int com_lenovo_lsf_string_has_associated_phone = 2132017972;
  
  public static final int com_lenovo_lsf_string_has_band_safemail = 2132017973;
  
  public static final int com_lenovo_lsf_string_invalid_account = 2132017974;
  
  public static final int com_lenovo_lsf_string_invalid_param_request = 2132017975;
  
  public static final int com_lenovo_lsf_string_invalid_username = 2132017976;
  
  public static final int com_lenovo_lsf_string_is_binding = 2132017977;
  
  public static final int com_lenovo_lsf_string_is_registing = 2132017978;
  
  public static final int com_lenovo_lsf_string_is_setting = 2132017979;
  
  public static final int com_lenovo_lsf_string_is_unbanding = 2132017980;
  
  public static final int com_lenovo_lsf_string_login_failuer = 2132017981;
  
  public static final int com_lenovo_lsf_string_login_provicy_tip = 2132017982;
  
  public static final int com_lenovo_lsf_string_login_success = 2132017983;
  
  public static final int com_lenovo_lsf_string_modifying_password = 2132017984;
  
  public static final int com_lenovo_lsf_string_month = 2132017985;
  
  public static final int com_lenovo_lsf_string_msg_of_captcha_send_to_your_phone = 2132017986;
  
  public static final int com_lenovo_lsf_string_my_account = 2132017987;
  
  public static final int com_lenovo_lsf_string_my_account_with_title = 2132017988;
  
  public static final int com_lenovo_lsf_string_next_step = 2132017989;
  
  public static final int com_lenovo_lsf_string_no_account = 2132017990;
  
  public static final int com_lenovo_lsf_string_no_net_work = 2132017991;
  
  public static final int com_lenovo_lsf_string_offical_website = 2132017992;
  
  public static final int com_lenovo_lsf_string_ok_and_login = 2132017993;
  
  public static final int com_lenovo_lsf_string_password_hint_text = 2132017994;
  
  public static final int com_lenovo_lsf_string_password_hint_text1 = 2132017995;
  
  public static final int com_lenovo_lsf_string_password_is_empty = 2132017996;
  
  public static final int com_lenovo_lsf_string_password_pattern_is_wrong = 2132017997;
  
  public static final int com_lenovo_lsf_string_phone_sms_code = 2132017998;
  
  public static final int com_lenovo_lsf_string_phone_voice_code = 2132017999;
  
  public static final int com_lenovo_lsf_string_please_input_catcha = 2132018000;
  
  public static final int com_lenovo_lsf_string_please_input_lost_password_account = 2132018001;
  
  public static final int com_lenovo_lsf_string_please_input_new_email = 2132018002;
  
  public static final int com_lenovo_lsf_string_please_input_new_phone_number = 2132018003;
  
  public static final int com_lenovo_lsf_string_please_input_phone_number = 2132018004;
  
  public static final int com_lenovo_lsf_string_please_input_your_new_phone_number = 2132018005;
  
  public static final int com_lenovo_lsf_string_qq = 2132018006;
  
  public static final int com_lenovo_lsf_string_regist_sucess_and_login = 2132018007;
  
  public static final int com_lenovo_lsf_string_regist_sucess_and_login_with_point = 2132018008;
  
  public static final int com_lenovo_lsf_string_registed_done = 2132018009;
  
  public static final int com_lenovo_lsf_string_registed_send = 2132018010;
  
  public static final int com_lenovo_lsf_string_registed_tips = 2132018011;
  
  public static final int com_lenovo_lsf_string_registed_title = 2132018012;
  
  public static final int com_lenovo_lsf_string_repeated_request_failed = 2132018013;
  
  public static final int com_lenovo_lsf_string_resend = 2132018014;
  
  public static final int com_lenovo_lsf_string_same_password = 2132018015;
  
  public static final int com_lenovo_lsf_string_select_valid_date = 2132018016;
  
  public static final int com_lenovo_lsf_string_send_again = 2132018017;
  
  public static final int com_lenovo_lsf_string_send_sms_authen_code = 2132018018;
  
  public static final int com_lenovo_lsf_string_send_verify_email = 2132018019;
  
  public static final int com_lenovo_lsf_string_send_verify_message = 2132018020;
  
  public static final int com_lenovo_lsf_string_sending_captch = 2132018021;
  
  public static final int com_lenovo_lsf_string_set_password_for_your_lenovo_account = 2132018022;
  
  public static final int com_lenovo_lsf_string_set_safemail = 2132018023;
  
  public static final int com_lenovo_lsf_string_set_safemail_description = 2132018024;
  
  public static final int com_lenovo_lsf_string_set_safemail_description1 = 2132018025;
  
  public static final int com_lenovo_lsf_string_set_safemail_input_mail_hint = 2132018026;
  
  public static final int com_lenovo_lsf_string_set_safemail_ok = 2132018027;
  
  public static final int com_lenovo_lsf_string_set_safemail_tips = 2132018028;
  
  public static final int com_lenovo_lsf_string_set_your_new_password = 2132018029;
  
  public static final int com_lenovo_lsf_string_set_your_password_for_security = 2132018030;
  
  public static final int com_lenovo_lsf_string_setting_new_password_is = 2132018031;
  
  public static final int com_lenovo_lsf_string_setting_uki_info = 2132018032;
  
  public static final int com_lenovo_lsf_string_sina_webo = 2132018033;
  
  public static final int com_lenovo_lsf_string_title_regist_by_mail = 2132018034;
  
  public static final int com_lenovo_lsf_string_title_regist_by_phone = 2132018035;
  
  public static final int com_lenovo_lsf_string_unset_safemail = 2132018036;
  
  public static final int com_lenovo_lsf_string_use_email_registe = 2132018037;
  
  public static final int com_lenovo_lsf_string_user_not_exist = 2132018038;
  
  public static final int com_lenovo_lsf_string_user_save_info_successful = 2132018039;
  
  public static final int com_lenovo_lsf_string_username_has_exist = 2132018040;
  
  public static final int com_lenovo_lsf_string_verify_message_has_send_to_your_phone = 2132018041;
  
  public static final int com_lenovo_lsf_string_voice_code_fail_msg = 2132018042;
  
  public static final int com_lenovo_lsf_string_voice_code_msg = 2132018043;
  
  public static final int com_lenovo_lsf_string_voice_code_subtitle = 2132018044;
  
  public static final int com_lenovo_lsf_string_voice_code_title = 2132018045;
  
  public static final int com_lenovo_lsf_string_wrong_captcha = 2132018046;
  
  public static final int com_lenovo_lsf_string_wrong_password = 2132018047;
  
  public static final int com_lenovo_lsf_string_wrong_tgt = 2132018048;
  
  public static final int com_lenovo_lsf_string_wrong_verify_code = 2132018049;
  
  public static final int com_lenovo_lsf_string_year = 2132018050;
  
  public static final int com_lenovo_lsf_sure_password = 2132018051;
  
  public static final int com_lenovo_lsf_tgt_error = 2132018052;
  
  public static final int com_lenovo_lsf_third_apps = 2132018053;
  
  public static final int com_lenovo_lsf_third_bind = 2132018054;
  
  public static final int com_lenovo_lsf_third_token_time_out = 2132018055;
  
  public static final int com_lenovo_lsf_third_unbind = 2132018056;
  
  public static final int com_lenovo_lsf_thirdaccount_has_binding_antheor_lenovoid = 2132018057;
  
  public static final int com_lenovo_lsf_thirdbind_bind = 2132018058;
  
  public static final int com_lenovo_lsf_thirdbind_bind_qq = 2132018059;
  
  public static final int com_lenovo_lsf_thirdbind_bind_reg = 2132018060;
  
  public static final int com_lenovo_lsf_thirdbind_bind_sina = 2132018061;
  
  public static final int com_lenovo_lsf_thirdbind_bind_wechat = 2132018062;
  
  public static final int com_lenovo_lsf_thirdbind_change_account = 2132018063;
  
  public static final int com_lenovo_lsf_thirdbind_had_bind = 2132018064;
  
  public static final int com_lenovo_lsf_thirdbind_phone_email = 2132018065;
  
  public static final int com_lenovo_lsf_thirdbind_registed = 2132018066;
  
  public static final int com_lenovo_lsf_thirdbind_sub_mail = 2132018067;
  
  public static final int com_lenovo_lsf_thirdbind_sub_phone = 2132018068;
  
  public static final int com_lenovo_lsf_thirdbind_subtitle = 2132018069;
  
  public static final int com_lenovo_lsf_thirdbind_title = 2132018070;
  
  public static final int com_lenovo_lsf_thirdbind_unregisted = 2132018071;
  
  public static final int com_lenovo_lsf_tip_input_phone = 2132018072;
  
  public static final int com_lenovo_lsf_title_about = 2132018073;
  
  public static final int com_lenovo_lsf_title_account_info = 2132018074;
  
  public static final int com_lenovo_lsf_title_account_setting = 2132018075;
  
  public static final int com_lenovo_lsf_title_bindthird_qq = 2132018076;
  
  public static final int com_lenovo_lsf_title_bindthird_sina = 2132018077;
  
  public static final int com_lenovo_lsf_title_regist = 2132018078;
  
  public static final int com_lenovo_lsf_title_update_account_name = 2132018079;
  
  public static final int com_lenovo_lsf_toast_provicy = 2132018080;
  
  public static final int com_lenovo_lsf_tobindtips_qq = 2132018081;
  
  public static final int com_lenovo_lsf_tobindtips_sina = 2132018082;
  
  public static final int com_lenovo_lsf_ui_name = 2132018083;
  
  public static final int com_lenovo_lsf_unbind = 2132018084;
  
  public static final int com_lenovo_lsf_unbind_cancel = 2132018085;
  
  public static final int com_lenovo_lsf_unbind_confirm = 2132018086;
  
  public static final int com_lenovo_lsf_unbind_content_mail = 2132018087;
  
  public static final int com_lenovo_lsf_unbind_content_phone = 2132018088;
  
  public static final int com_lenovo_lsf_unbind_doing = 2132018089;
  
  public static final int com_lenovo_lsf_unbind_failed = 2132018090;
  
  public static final int com_lenovo_lsf_unbind_success = 2132018091;
  
  public static final int com_lenovo_lsf_unbindaccount_title = 2132018092;
  
  public static final int com_lenovo_lsf_unbindtips_qq = 2132018093;
  
  public static final int com_lenovo_lsf_unbindtips_sina = 2132018094;
  
  public static final int com_lenovo_lsf_unrealname = 2132018095;
  
  public static final int com_lenovo_lsf_update = 2132018096;
  
  public static final int com_lenovo_lsf_username_not_null = 2132018097;
  
  public static final int com_lenovo_lsf_vb_center = 2132018098;
  
  public static final int com_lenovo_lsf_verify = 2132018099;
  
  public static final int com_lenovo_lsf_verify1 = 2132018100;
  
  public static final int com_lenovo_lsf_verify2 = 2132018101;
  
  public static final int com_lenovo_lsf_verify_lenovo_email = 2132018102;
  
  public static final int com_lenovo_lsf_verify_lenovo_email_tips = 2132018103;
  
  public static final int com_lenovo_lsf_verifycode = 2132018104;
  
  /**
   * Each numbered verify-code name is followed by its _detail variant before the next number
   * starts, since verifycode1 is a prefix of verifycode1_detail: the values run 2132018105,
   * 2132018106, then 2132018107 for verifycode2.
   */
  public static final int com_lenovo_lsf_verifycode1 = 2132018105;
  
  public static final int com_lenovo_lsf_verifycode1_detail = 2132018106;
  
  public static final int com_lenovo_lsf_verifycode2 = 2132018107;
  
  public static final int com_lenovo_lsf_verifycode2_detail = 2132018108;
  
  public static final int com_lenovo_lsf_verifycode3 = 2132018109;
  
  public static final int com_lenovo_lsf_verifycode3_detail = 2132018110;
  
  public static final int com_lenovo_lsf_verifycode_common = 2132018111;
  
  public static final int com_lenovo_lsf_verifycode_sended_to_email = 2132018112;
  
  public static final int com_lenovo_lsf_verifycode_sended_to_phone = 2132018113;
  
  public static final int com_lenovo_lsf_verifylink = 2132018114;
  
  public static final int com_lenovo_lsf_verifylink_login = 2132018115;
  
  public static final int com_lenovo_lsf_weblogin = 2132018116;
  
  public static final int com_lenovo_lsf_weblogin_cancel = 2132018117;
  
  public static final int com_lenovo_lsf_weblogin_confirm = 2132018118;
  
  public static final int com_lenovo_lsf_webview_error_text1 = 2132018119;
  
  public static final int com_lenovo_lsf_webview_error_text2 = 2132018120;
  
  public static final int com_lenovo_lsf_webview_error_text3 = 2132018121;
  
  public static final int com_lenovo_lsf_webview_error_text4 = 2132018122;
  
  public static final int com_lenovo_lsf_webview_refresh = 2132018123;
  
  public static final int com_lenovo_lsf_webview_ssl_continue = 2132018124;
  
  public static final int com_lenovo_lsf_webview_ssl_invalid = 2132018125;
  
  /**
   * This prefix differs from the block above by one extra letter; it sorts after all of them
   * because '_' (code 95) comes before 't' (code 116), taking 2132018126, one past the last field
   * of that block.
   */
  public static final int com_lenovo_lsft_string_my_account_unset = 2132018126;
  
  /**
   * These two fields share their endings with string_current_email (2132017951) and
   * string_please_input_new_email (2132018002) in the large block but carry a different prefix
   * spelling. Each such pair holds two distinct values, 2132018127 and 2132018128 here, so the
   * spelling used at a call site decides which entry is selected.
   */
  public static final int com_lenvo_lsf_string_current_email = 2132018127;
  
  public static final int com_lenvo_lsf_string_please_input_new_email = 2132018128;
  
  /**
   * After the large gapless block the values jump from 2132018128 to 2132018171, and gaps of this
   * kind recur through the remaining fields.
   */
  public static final int copy_failed = 2132018171;
  
  /**
   * The copy and cut outcomes are separate fields: copy_failed and copy_success are 2132018171 and
   * 2132018172, cut_failed and cut_success are 2132018203 and 2132018204.
   */
  public static final int copy_success = 2132018172;
  
  public static final int current_op_device = 2132018201;
  
  public static final int cut_failed = 2132018203;
  
  public static final int cut_success = 2132018204;
  
  public static final int date_picker_dialog_x_title = 2132018206;
  
  public static final int device_type = 2132018251;
  
  public static final int expand_button_title = 2132018415;
  
  public static final int keyboardviewx_done = 2132018536;
  
  public static final int keylogin_loading = 2132018537;
  
  public static final int lenovouser_quick_welcome = 2132018556;
  
  /**
   * The six listview_x_title fields are consecutive, 2132018564 to 2132018569; no_item_selected,
   * one_item_selected and items_selected are three distinct values that a caller chooses between,
   * not one field with a count.
   */
  public static final int listview_x_title_items_selected = 2132018564;
  
  public static final int listview_x_title_main = 2132018565;
  
  public static final int listview_x_title_no_item_selected = 2132018566;
  
  public static final int listview_x_title_one_item_selected = 2132018567;
  
  public static final int listview_x_title_select_all = 2132018568;
  
  public static final int listview_x_title_unselect_all = 2132018569;
  
  /**
   * loading (2132018571) and local_no_space (2132018578) are seven apart; the three local_no_space
   * names then run consecutively to 2132018580.
   */
  public static final int loading = 2132018571;
  
  public static final int local_no_space = 2132018578;
  
  public static final int local_no_space_to_do = 2132018579;
  
  public static final int local_no_space_to_paste = 2132018580;
  
  public static final int message_dialog_paired_message_separator = 2132018655;
  
  public static final int next_button_label = 2132018810;
  
  /**
   * The permission_dialog fields form a gapless run of ten values, 2132018912 to 2132018921;
   * permission_dialog_title sorts last because its name continues past the shared prefix with 't',
   * after the other endings.
   */
  public static final int permission_dialog_accounts_description = 2132018912;
  
  public static final int permission_dialog_accounts_title = 2132018913;
  
  public static final int permission_dialog_calllog_description = 2132018914;
  
  public static final int permission_dialog_calllog_title = 2132018915;
  
  public static final int permission_dialog_go_setting = 2132018916;
  
  public static final int permission_dialog_sms_description = 2132018917;
  
  public static final int permission_dialog_sms_title = 2132018918;
  
  public static final int permission_dialog_storage_description = 2132018919;
  
  public static final int permission_dialog_storage_title = 2132018920;
  
  public static final int permission_dialog_title = 2132018921;
  
  public static final int search_menu_title = 2132019157;
  
  public static final int skip_button_label = 2132019277;
  
  /**
   * space_limit_action_name, space_limit_content and space_limit_title sit on three consecutive
   * values, 2132019294 to 2132019296, ordered by their endings.
   */
  public static final int space_limit_action_name = 2132019294;
  
  public static final int space_limit_content = 2132019295;
  
  public static final int space_limit_title = 2132019296;
  
  public static final int status_bar_notification_info_overflow = 2132019324;
  
  public static final int summary_collapsed_preference_list = 2132019328;
  
  /**
   * The six time_picker_dialog_x fields run without gaps from 2132019407 to 2132019412, with am,
   * complete, midnight, noon, pm and title in text order rather than in any order of use.
   */
  public static final int time_picker_dialog_x_am = 2132019407;
  
  public static final int time_picker_dialog_x_complete = 2132019408;
  
  public static final int time_picker_dialog_x_midnight = 2132019409;
  
  public static final int time_picker_dialog_x_noon = 2132019410;
  
  public static final int time_picker_dialog_x_pm = 2132019411;
  
  public static final int time_picker_dialog_x_title = 2132019412;
  
  public static final int unsupport_io_fat32_over_4g_size = 2132019453;
  
  /**
   * v7_preference_off and v7_preference_on are 2132019487 and 2132019488, distinct from both
   * capital off/on pairs earlier in the table.
   */
  public static final int v7_preference_off = 2132019487;
  
  public static final int v7_preference_on = 2132019488;
  
  /**
   * This is the largest value in the table, 2132019541; with the smallest at 2132017157 every
   * field is a positive int, well below the int maximum of 2147483647, so no value needs sign
   * handling.
   */
  public static final int zui_identity = 2132019541;
  
  /**
   * The empty private constructor is the only constructor, so no instance can be made from outside
   * this class; the fields are reached only statically.
   */
  private R$string() {}
}
