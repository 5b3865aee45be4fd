/*
 * Maps each drawable resource name to the integer id the Android resource system uses for it, so
 * other code can refer to an image, shape or selector by a Java name instead of a raw number.
 * Every value has the same layout: the top byte is the package (0x7f), the next byte is the
 * resource type (0x06 for every entry here), and the low 16 bits are an entry index. The 225
 * constants run without gaps from index 0x0000 to 0x00e0, in ascending alphabetical order of name.
 * The class holds no state and no behaviour beyond these constants.
 */
package com.ixvafen.wujin;

/**
 * Declared final with a private constructor and only static constants, so it is never instantiated
 * or subclassed. Every field is a compile-time constant, so javac copies the number into each
 * class that reads it. Code that reads these fields must be rebuilt whenever a value here changes,
 * or it keeps the old number.
 */
public final class R$drawable {
  /**
   * First entry, so its low 16 bits are zero: 0x7f060000 splits into package 0x7f, type 0x06 and
   * entry 0x0000.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f060000;
  
  /**
   * Each constant is one more than the one before it. This entry's index is 1, and the pattern
   * holds through the last field.
   */
  public static final int abc_action_bar_item_background_material = 0x7f060001;
  
  public static final int abc_btn_borderless_material = 0x7f060002;
  
  public static final int abc_btn_check_material = 0x7f060003;
  
  /**
   * The numeric suffix is only part of the name and has no link to the id. The 000 variant gets
   * entry 0x04 and the 015 variant just below gets 0x05, because the two names sort next to each
   * other.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f060004;
  
  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f060005;
  
  public static final int abc_btn_colored_material = 0x7f060006;
  
  public static final int abc_btn_default_mtrl_shape = 0x7f060007;
  
  public static final int abc_btn_radio_material = 0x7f060008;
  
  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f060009;
  
  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f06000a;
  
  /**
   * The suffixes 00001 and 00012 differ by eleven, but the ids are 0x0b and 0x0c. Only the
   * alphabetical position of a name decides its index.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f06000b;
  
  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f06000c;
  
  public static final int abc_cab_background_internal_bg = 0x7f06000d;
  
  public static final int abc_cab_background_top_material = 0x7f06000e;
  
  public static final int abc_cab_background_top_mtrl_alpha = 0x7f06000f;
  
  public static final int abc_control_background_material = 0x7f060010;
  
  public static final int abc_dialog_material_background = 0x7f060011;
  
  public static final int abc_edit_text_material = 0x7f060012;
  
  public static final int abc_ic_ab_back_material = 0x7f060013;
  
  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f060014;
  
  public static final int abc_ic_clear_material = 0x7f060015;
  
  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f060016;
  
  public static final int abc_ic_go_search_api_material = 0x7f060017;
  
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f060018;
  
  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f060019;
  
  public static final int abc_ic_menu_overflow_material = 0x7f06001a;
  
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f06001b;
  
  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f06001c;
  
  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f06001d;
  
  public static final int abc_ic_search_api_material = 0x7f06001e;
  
  public static final int abc_ic_star_black_16dp = 0x7f06001f;
  
  public static final int abc_ic_star_black_36dp = 0x7f060020;
  
  public static final int abc_ic_star_black_48dp = 0x7f060021;
  
  public static final int abc_ic_star_half_black_16dp = 0x7f060022;
  
  public static final int abc_ic_star_half_black_36dp = 0x7f060023;
  
  public static final int abc_ic_star_half_black_48dp = 0x7f060024;
  
  public static final int abc_ic_voice_search_api_material = 0x7f060025;
  
  public static final int abc_item_background_holo_dark = 0x7f060026;
  
  public static final int abc_item_background_holo_light = 0x7f060027;
  
  public static final int abc_list_divider_material = 0x7f060028;
  
  public static final int abc_list_divider_mtrl_alpha = 0x7f060029;
  
  public static final int abc_list_focused_holo = 0x7f06002a;
  
  public static final int abc_list_longpressed_holo = 0x7f06002b;
  
  public static final int abc_list_pressed_holo_dark = 0x7f06002c;
  
  public static final int abc_list_pressed_holo_light = 0x7f06002d;
  
  /**
   * Name length has no effect on the value. This long name simply takes the next index, 0x2e,
   * after abc_list_pressed_holo_light at 0x2d.
   */
  public static final int abc_list_selector_background_transition_holo_dark = 0x7f06002e;
  
  public static final int abc_list_selector_background_transition_holo_light = 0x7f06002f;
  
  public static final int abc_list_selector_disabled_holo_dark = 0x7f060030;
  
  public static final int abc_list_selector_disabled_holo_light = 0x7f060031;
  
  public static final int abc_list_selector_holo_dark = 0x7f060032;
  
  public static final int abc_list_selector_holo_light = 0x7f060033;
  
  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f060034;
  
  public static final int abc_popup_background_mtrl_mult = 0x7f060035;
  
  public static final int abc_ratingbar_indicator_material = 0x7f060036;
  
  public static final int abc_ratingbar_material = 0x7f060037;
  
  public static final int abc_ratingbar_small_material = 0x7f060038;
  
  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f060039;
  
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f06003a;
  
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f06003b;
  
  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f06003c;
  
  public static final int abc_scrubber_track_mtrl_alpha = 0x7f06003d;
  
  public static final int abc_seekbar_thumb_material = 0x7f06003e;
  
  public static final int abc_seekbar_tick_mark_material = 0x7f06003f;
  
  public static final int abc_seekbar_track_material = 0x7f060040;
  
  public static final int abc_spinner_mtrl_am_alpha = 0x7f060041;
  
  public static final int abc_spinner_textfield_background_material = 0x7f060042;
  
  public static final int abc_switch_thumb_material = 0x7f060043;
  
  public static final int abc_switch_track_mtrl_alpha = 0x7f060044;
  
  public static final int abc_tab_indicator_material = 0x7f060045;
  
  public static final int abc_tab_indicator_mtrl_alpha = 0x7f060046;
  
  public static final int abc_text_cursor_material = 0x7f060047;
  
  public static final int abc_text_select_handle_left_mtrl_dark = 0x7f060048;
  
  public static final int abc_text_select_handle_left_mtrl_light = 0x7f060049;
  
  public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f06004a;
  
  public static final int abc_text_select_handle_middle_mtrl_light = 0x7f06004b;
  
  public static final int abc_text_select_handle_right_mtrl_dark = 0x7f06004c;
  
  public static final int abc_text_select_handle_right_mtrl_light = 0x7f06004d;
  
  public static final int abc_textfield_activated_mtrl_alpha = 0x7f06004e;
  
  public static final int abc_textfield_default_mtrl_alpha = 0x7f06004f;
  
  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f060050;
  
  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f060051;
  
  public static final int abc_textfield_search_material = 0x7f060052;
  
  /**
   * Entry 0x53 is 83 in decimal, so this is the 84th constant counting from
   * abc_ab_share_pack_mtrl_alpha at index 0.
   */
  public static final int abc_vector_test = 0x7f060053;
  
  /**
   * animlist_shake (0x54) sits far from shake_1 (0xdb) and shake_2 (0xdc), because the names sort
   * apart. Code should not assume that related drawables have nearby ids.
   */
  public static final int animlist_shake = 0x7f060054;
  
  public static final int anti_addiction_boy = 0x7f060055;
  
  public static final int anti_addiction_child = 0x7f060056;
  
  public static final int anti_addiction_milk = 0x7f060057;
  
  public static final int anti_addiction_tree = 0x7f060058;
  
  public static final int anti_duration_limit_icon = 0x7f060059;
  
  public static final int anti_time_limit_icon = 0x7f06005a;
  
  public static final int avatar_background_white = 0x7f06005b;
  
  public static final int base_progress = 0x7f06005c;
  
  /**
   * base_progress sorts before bg, so it takes 0x5c and this entry takes 0x5d.
   */
  public static final int bg = 0x7f06005d;
  
  /**
   * Values are all distinct compile-time constants, so they may serve as case labels in a switch
   * over a drawable id. Two labels naming different fields here can never collide.
   */
  public static final int choose_selected = 0x7f06005e;
  
  public static final int dialog_anti_arrow = 0x7f06005f;
  
  public static final int fangkuang = 0x7f060060;
  
  public static final int float_hide_tip_back = 0x7f060061;
  
  public static final int float_hide_tip_nor = 0x7f060062;
  
  public static final int float_hide_tip_sel = 0x7f060063;
  
  public static final int float_new_msg_win_arrow = 0x7f060064;
  
  public static final int float_new_msg_win_close = 0x7f060065;
  
  public static final int float_new_msg_win_horn = 0x7f060066;
  
  public static final int float_new_msg_win_line = 0x7f060067;
  
  public static final int float_window_nor = 0x7f060068;
  
  public static final int game_icon = 0x7f060069;
  
  public static final int ic_baseline_close_24 = 0x7f06006a;
  
  public static final int icon_red_point_left = 0x7f06006b;
  
  public static final int icon_red_point_right = 0x7f06006c;
  
  public static final int icon_sdk_fault = 0x7f06006d;
  
  public static final int img_title = 0x7f06006e;
  
  /**
   * logo0 through logo4 hold 0x6f to 0x73 in order, so logo0 + 2 equals logo2 today. That
   * adjacency comes only from sorting and could break if another drawable name ever sorted between
   * them, so refer to each field by name rather than by offset.
   */
  public static final int logo0 = 0x7f06006f;
  
  public static final int logo1 = 0x7f060070;
  
  public static final int logo2 = 0x7f060071;
  
  public static final int logo3 = 0x7f060072;
  
  public static final int logo4 = 0x7f060073;
  
  /**
   * Names with a shared prefix stay together because of the sort. The two mifloat_enter_icon
   * entries are 0x74 and 0x75, and the menu entries follow at 0x76 to 0x78.
   */
  public static final int mifloat_enter_icon_gray = 0x7f060074;
  
  public static final int mifloat_enter_icon_white = 0x7f060075;
  
  public static final int mifloat_menu_coup = 0x7f060076;
  
  public static final int mifloat_menu_gift = 0x7f060077;
  
  public static final int mifloat_menu_welfare = 0x7f060078;
  
  /**
   * Entries prefixed mio_ form one contiguous run from 0x79 here to 0xcd at mio_weibo_disable,
   * which is 205 − 121 + 1 = 85 constants.
   */
  public static final int mio_auto_login_icon = 0x7f060079;
  
  public static final int mio_bg_100_ff7e00 = 0x7f06007a;
  
  public static final int mio_bg_100_ff7e00_stroke = 0x7f06007b;
  
  /**
   * Colour-like tokens inside a name such as 2ea2e6 are plain name text. They play no part in the
   * id, which is 0x7c only because of where the name sorts.
   */
  public static final int mio_bg_12_raduis_solid_2ea2e6 = 0x7f06007c;
  
  public static final int mio_bg_12_raduis_solid_33b4ff = 0x7f06007d;
  
  public static final int mio_bg_corner_33b4ff_stroke_12 = 0x7f06007e;
  
  public static final int mio_bg_corner_white = 0x7f06007f;
  
  public static final int mio_bg_float_window_hide_jpg = 0x7f060080;
  
  public static final int mio_cancel_btn = 0x7f060081;
  
  public static final int mio_close = 0x7f060082;
  
  public static final int mio_close_button = 0x7f060083;
  
  public static final int mio_confirm_btn = 0x7f060084;
  
  public static final int mio_connect_failure = 0x7f060085;
  
  public static final int mio_corner_12_bot_1b1f26 = 0x7f060086;
  
  public static final int mio_corner_12_top_17191e = 0x7f060087;
  
  public static final int mio_corner_16_lb_rb = 0x7f060088;
  
  public static final int mio_corner_16_top_17191e = 0x7f060089;
  
  public static final int mio_corner_24_wite_bg = 0x7f06008a;
  
  public static final int mio_download_service = 0x7f06008b;
  
  public static final int mio_empty_dark = 0x7f06008c;
  
  public static final int mio_full_corner_24_white_bg = 0x7f06008d;
  
  public static final int mio_game_member = 0x7f06008e;
  
  public static final int mio_game_vip_lost_icon = 0x7f06008f;
  
  public static final int mio_icon_login_wait = 0x7f060090;
  
  public static final int mio_img_title = 0x7f060091;
  
  public static final int mio_install = 0x7f060092;
  
  /**
   * The _n and _p variants sort next to each other, giving 0x93 and 0x94. Their order comes from
   * the letters n and p, not from any pairing.
   */
  public static final int mio_list_item_single_bg_60_n = 0x7f060093;
  
  public static final int mio_list_item_single_bg_60_p = 0x7f060094;
  
  public static final int mio_login_failure = 0x7f060095;
  
  public static final int mio_login_msg_back = 0x7f060096;
  
  public static final int mio_login_third_account_mi = 0x7f060097;
  
  public static final int mio_login_third_account_mi_pure = 0x7f060098;
  
  public static final int mio_login_third_account_qq = 0x7f060099;
  
  public static final int mio_login_third_account_qq_pure = 0x7f06009a;
  
  public static final int mio_login_third_account_wb = 0x7f06009b;
  
  public static final int mio_login_third_account_wechat = 0x7f06009c;
  
  public static final int mio_login_third_account_wechat_disable = 0x7f06009d;
  
  public static final int mio_login_third_account_weibo = 0x7f06009e;
  
  public static final int mio_login_third_account_weibo_disable = 0x7f06009f;
  
  public static final int mio_login_third_account_wx = 0x7f0600a0;
  
  public static final int mio_login_wait_default_icon = 0x7f0600a1;
  
  public static final int mio_mipay_payment_alipay = 0x7f0600a2;
  
  public static final int mio_mipay_payment_arrow = 0x7f0600a3;
  
  public static final int mio_mipay_payment_wx = 0x7f0600a4;
  
  /**
   * The two checkbox states are 0xa5 and 0xa6. mio_selector_notice_checkbox, which sorts under
   * mio_selector, sits apart at 0xb6.
   */
  public static final int mio_notice_checkbox_nor = 0x7f0600a5;
  
  public static final int mio_notice_checkbox_sel = 0x7f0600a6;
  
  public static final int mio_notice_dialog_icon = 0x7f0600a7;
  
  public static final int mio_notice_image_dialog_close = 0x7f0600a8;
  
  public static final int mio_notice_text_dialog_close = 0x7f0600a9;
  
  public static final int mio_payment_result_progressbar_bg = 0x7f0600aa;
  
  public static final int mio_real_name_pay_fail = 0x7f0600ab;
  
  public static final int mio_round_gray_point = 0x7f0600ac;
  
  /**
   * Every mio_selector_ entry falls between 0xad and 0xb5, and every mio_shape_ entry between 0xb7
   * and 0xc9. Each prefix occupies one contiguous slice because all names are sorted.
   */
  public static final int mio_selector_btn_float_window_close_blue = 0x7f0600ad;
  
  public static final int mio_selector_btn_float_window_close_white = 0x7f0600ae;
  
  public static final int mio_selector_dialog_cancel_blue = 0x7f0600af;
  
  public static final int mio_selector_dialog_cancel_blue_line = 0x7f0600b0;
  
  public static final int mio_selector_dialog_cancel_white = 0x7f0600b1;
  
  public static final int mio_selector_float_tip_check = 0x7f0600b2;
  
  public static final int mio_selector_fw_menu_welfare = 0x7f0600b3;
  
  public static final int mio_selector_login_item = 0x7f0600b4;
  
  public static final int mio_selector_mipayment_item = 0x7f0600b5;
  
  public static final int mio_selector_notice_checkbox = 0x7f0600b6;
  
  public static final int mio_shape_alert_background = 0x7f0600b7;
  
  public static final int mio_shape_auto_login_dialog_bg = 0x7f0600b8;
  
  public static final int mio_shape_auto_login_dialog_change_button = 0x7f0600b9;
  
  /**
   * Long names such as this one still take one entry each. The blue and white normal and press
   * variants run 0xba to 0xbd in the letter order of their suffixes.
   */
  public static final int mio_shape_background_float_window_close_button_blue_normal = 0x7f0600ba;
  
  public static final int mio_shape_background_float_window_close_button_blue_press = 0x7f0600bb;
  
  public static final int mio_shape_background_float_window_close_button_white_normal = 0x7f0600bc;
  
  public static final int mio_shape_background_float_window_close_button_white_press = 0x7f0600bd;
  
  public static final int mio_shape_dialog_cancel_blue_line_nor = 0x7f0600be;
  
  public static final int mio_shape_dialog_cancel_blue_nor = 0x7f0600bf;
  
  public static final int mio_shape_dialog_cancel_blue_press = 0x7f0600c0;
  
  public static final int mio_shape_dialog_cancel_white_nor = 0x7f0600c1;
  
  public static final int mio_shape_dialog_cancel_white_press = 0x7f0600c2;
  
  public static final int mio_shape_float_new_msg_win_background = 0x7f0600c3;
  
  public static final int mio_shape_last_login_tip = 0x7f0600c4;
  
  public static final int mio_shape_login_normal = 0x7f0600c5;
  
  public static final int mio_shape_login_press = 0x7f0600c6;
  
  public static final int mio_shape_me_red_point = 0x7f0600c7;
  
  public static final int mio_shape_simple_dialog_left_btn = 0x7f0600c8;
  
  public static final int mio_shape_simple_dialog_right_btn = 0x7f0600c9;
  
  public static final int mio_text_dot_black = 0x7f0600ca;
  
  public static final int mio_time_out = 0x7f0600cb;
  
  public static final int mio_wechat_disable = 0x7f0600cc;
  
  public static final int mio_weibo_disable = 0x7f0600cd;
  
  /**
   * The notification_ entries run contiguously from 0xce to 0xd8.
   * notify_panel_notification_icon_bg follows at 0xd9 because "notify" sorts after "notification".
   */
  public static final int notification_action_background = 0x7f0600ce;
  
  public static final int notification_bg = 0x7f0600cf;
  
  public static final int notification_bg_low = 0x7f0600d0;
  
  public static final int notification_bg_low_normal = 0x7f0600d1;
  
  public static final int notification_bg_low_pressed = 0x7f0600d2;
  
  public static final int notification_bg_normal = 0x7f0600d3;
  
  public static final int notification_bg_normal_pressed = 0x7f0600d4;
  
  public static final int notification_icon_background = 0x7f0600d5;
  
  public static final int notification_template_icon_bg = 0x7f0600d6;
  
  public static final int notification_template_icon_low_bg = 0x7f0600d7;
  
  public static final int notification_tile_bg = 0x7f0600d8;
  
  public static final int notify_panel_notification_icon_bg = 0x7f0600d9;
  
  /**
   * pop_choose_normal, at 0xda, is unrelated to choose_selected at 0x5e despite the shared word.
   * The sort uses the first characters, so the two sit far apart.
   */
  public static final int pop_choose_normal = 0x7f0600da;
  
  /**
   * shake_1 and shake_2 take 0xdb and 0xdc. The digits in the names sort in the usual character
   * order, the same way logo0 to logo4 do.
   */
  public static final int shake_1 = 0x7f0600db;
  
  public static final int shake_2 = 0x7f0600dc;
  
  /**
   * splash_bg is 0xdd and sorts after shake_2. Like every value here, it is meant to be passed by
   * name to a resource lookup and not stored as a raw number that could differ in another build.
   */
  public static final int splash_bg = 0x7f0600dd;
  
  /**
   * The dark and light tooltip frames are 0xde and 0xdf, so "dark" sorts before "light", as in the
   * abc_ _dark and _light pairs above.
   */
  public static final int tooltip_frame_dark = 0x7f0600de;
  
  public static final int tooltip_frame_light = 0x7f0600df;
  
  /**
   * Last entry: 0xe0 is 224, so indices 0 through 224 give 225 constants in all. A new drawable
   * name sorting after this one would take 0xe1, and one sorting earlier would move every id after
   * it.
   */
  public static final int welfare = 0x7f0600e0;
  
  /**
   * Private and empty, so no instance can exist. All access goes through the static fields.
   */
  private R$drawable() {}
}
