/*
 * Maps each named string resource to a fixed int ID, and has no behavior beyond that mapping. All
 * the values share the upper half 0x7f0e, and only the low 16 bits differ from field to field.
 * Each field is a static final int set from a literal, so it is a compile-time constant that javac
 * copies into any class that reads it. The IDs rise in the same order as the field names, which is
 * alphabetical. The sequence has gaps between some neighbors, so each ID has to be taken from its
 * own field rather than worked out from another one.
 */
package com.alibaba.security.flutter_aliyun_account_certify;

/**
 * Final, with 207 constant fields and no methods. Because the constants are inlined at compile
 * time, changing a number here does not reach classes already compiled against the old value until
 * they are recompiled. Renaming or removing a field breaks every source reference to it.
 */
public final class R$string {
    /**
     * The abc_ fields form an unbroken run from 0x7f0e0018 to 0x7f0e0032, each one more than the
     * one before it. 0x32 minus 0x18 is 26, plus one gives the 27 fields in this run.
     */
    public static final int abc_action_bar_home_description = 0x7f0e0018;
    public static final int abc_action_bar_up_description = 0x7f0e0019;
    public static final int abc_action_menu_overflow_description = 0x7f0e001a;
    public static final int abc_action_mode_done = 0x7f0e001b;
    public static final int abc_activity_chooser_view_see_all = 0x7f0e001c;
    public static final int abc_activitychooserview_choose_application = 0x7f0e001d;
    public static final int abc_capital_off = 0x7f0e001e;
    public static final int abc_capital_on = 0x7f0e001f;
    public static final int abc_menu_alt_shortcut_label = 0x7f0e0020;
    public static final int abc_menu_ctrl_shortcut_label = 0x7f0e0021;
    public static final int abc_menu_delete_shortcut_label = 0x7f0e0022;
    public static final int abc_menu_enter_shortcut_label = 0x7f0e0023;
    public static final int abc_menu_function_shortcut_label = 0x7f0e0024;
    public static final int abc_menu_meta_shortcut_label = 0x7f0e0025;
    public static final int abc_menu_shift_shortcut_label = 0x7f0e0026;
    public static final int abc_menu_space_shortcut_label = 0x7f0e0027;
    public static final int abc_menu_sym_shortcut_label = 0x7f0e0028;
    public static final int abc_prepend_shortcut_label = 0x7f0e0029;
    public static final int abc_search_hint = 0x7f0e002a;
    public static final int abc_searchview_description_clear = 0x7f0e002b;
    public static final int abc_searchview_description_query = 0x7f0e002c;
    public static final int abc_searchview_description_search = 0x7f0e002d;
    public static final int abc_searchview_description_submit = 0x7f0e002e;
    public static final int abc_searchview_description_voice = 0x7f0e002f;
    public static final int abc_shareactionprovider_share_with = 0x7f0e0030;
    public static final int abc_shareactionprovider_share_with_application = 0x7f0e0031;
    public static final int abc_toolbar_collapse_description = 0x7f0e0032;
    /**
     * The numbering skips here: abc_toolbar_collapse_description is 0x7f0e0032 but app_name is
     * 0x7f0e0034, and cancel then jumps to 0x7f0e0038. Adding one to a neighbor's ID is therefore
     * not a reliable way to find an entry.
     */
    public static final int app_name = 0x7f0e0034;
    public static final int cancel = 0x7f0e0038;
    public static final int close_gesture = 0x7f0e003b;
    /**
     * From face_auth_announce at 0x7f0e0052 through face_nav_btn_video at 0x7f0e00b0 the values
     * are consecutive again with no gap, which gives 0xb0 - 0x52 + 1 = 95 fields.
     */
    public static final int face_auth_announce = 0x7f0e0052;
    /**
     * The face_detect_ names cover 0x7f0e0053 to 0x7f0e0093, which is 65 entries. The
     * face_detect_action_ fields (0x53 to 0x5c) come before the face_detect_alert_dialog_ fields
     * (0x5d to 0x63) because "action" sorts before "alert" character by character.
     */
    public static final int face_detect_action_blink = 0x7f0e0053;
    public static final int face_detect_action_face_in_screen = 0x7f0e0054;
    public static final int face_detect_action_mirror = 0x7f0e0055;
    public static final int face_detect_action_mounth = 0x7f0e0056;
    public static final int face_detect_action_movein_circle = 0x7f0e0057;
    public static final int face_detect_action_pitch_down_head = 0x7f0e0058;
    public static final int face_detect_action_raise_head = 0x7f0e0059;
    public static final int face_detect_action_turn_left = 0x7f0e005a;
    public static final int face_detect_action_turn_right = 0x7f0e005b;
    public static final int face_detect_action_turn_right_or_left = 0x7f0e005c;
    public static final int face_detect_alert_dialog_msg_cancle_text = 0x7f0e005d;
    public static final int face_detect_alert_dialog_msg_exit_text = 0x7f0e005e;
    public static final int face_detect_alert_dialog_msg_light_enough = 0x7f0e005f;
    public static final int face_detect_alert_dialog_msg_not_too_fast = 0x7f0e0060;
    public static final int face_detect_alert_dialog_msg_ok_text = 0x7f0e0061;
    public static final int face_detect_alert_dialog_msg_right_pose = 0x7f0e0062;
    public static final int face_detect_alert_dialog_msg_timeout = 0x7f0e0063;
    public static final int face_detect_auth_begin_cancel = 0x7f0e0064;
    public static final int face_detect_auth_begin_ok = 0x7f0e0065;
    public static final int face_detect_auth_begin_text = 0x7f0e0066;
    public static final int face_detect_auth_begin_title = 0x7f0e0067;
    public static final int face_detect_auth_pass = 0x7f0e0068;
    public static final int face_detect_btn_text = 0x7f0e0069;
    public static final int face_detect_camera_configuration_cpu_low_title = 0x7f0e006a;
    public static final int face_detect_camera_configuration_nofront_text = 0x7f0e006b;
    public static final int face_detect_camera_configuration_nofront_title = 0x7f0e006c;
    public static final int face_detect_camera_no_permission_text = 0x7f0e006d;
    public static final int face_detect_camera_no_permission_title = 0x7f0e006e;
    public static final int face_detect_camera_open_permission_text = 0x7f0e006f;
    public static final int face_detect_camera_unconnect_cancle_text = 0x7f0e0070;
    public static final int face_detect_camera_unconnect_ok_text = 0x7f0e0071;
    public static final int face_detect_camera_unconnect_text = 0x7f0e0072;
    public static final int face_detect_camera_unconnect_title = 0x7f0e0073;
    public static final int face_detect_circle_process_dialog_success = 0x7f0e0074;
    public static final int face_detect_circle_process_dialog_upload = 0x7f0e0075;
    public static final int face_detect_dialog_algorithm_init_error = 0x7f0e0076;
    public static final int face_detect_dialog_btn_cancel = 0x7f0e0077;
    public static final int face_detect_dialog_btn_ok = 0x7f0e0078;
    public static final int face_detect_dialog_btn_retry = 0x7f0e0079;
    public static final int face_detect_dialog_btn_reupload = 0x7f0e007a;
    public static final int face_detect_dialog_btn_sure = 0x7f0e007b;
    public static final int face_detect_dialog_interrupt_error = 0x7f0e007c;
    public static final int face_detect_dialog_network_error = 0x7f0e007d;
    public static final int face_detect_dialog_preview_frame_error = 0x7f0e007e;
    public static final int face_detect_dialog_quality_not_enough_error = 0x7f0e007f;
    public static final int face_detect_dialog_too_much_error = 0x7f0e0080;
    public static final int face_detect_error_upload_retry_text = 0x7f0e0081;
    public static final int face_detect_identify = 0x7f0e0082;
    public static final int face_detect_mine = 0x7f0e0083;
    public static final int face_detect_recap_fail = 0x7f0e0084;
    public static final int face_detect_reflect_fail = 0x7f0e0085;
    public static final int face_detect_sample = 0x7f0e0086;
    public static final int face_detect_toast_action_too_small = 0x7f0e0087;
    public static final int face_detect_toast_face_light = 0x7f0e0088;
    public static final int face_detect_toast_no_dectect_action = 0x7f0e0089;
    public static final int face_detect_toast_not_in_region = 0x7f0e008a;
    public static final int face_detect_toast_pitch_angle_not_suitable = 0x7f0e008b;
    public static final int face_detect_toast_raise_phone = 0x7f0e008c;
    public static final int face_detect_toast_too_close = 0x7f0e008d;
    public static final int face_detect_toast_too_dark = 0x7f0e008e;
    public static final int face_detect_toast_too_far = 0x7f0e008f;
    public static final int face_detect_toast_too_shake = 0x7f0e0090;
    public static final int face_detect_top_back_text = 0x7f0e0091;
    public static final int face_detect_upload_process_text = 0x7f0e0092;
    public static final int face_detect_windows_close = 0x7f0e0093;
    /**
     * The face_liveness_ entries continue directly from the last face_detect_ value and run from
     * 0x7f0e0094 to 0x7f0e00af, which is 28 fields.
     */
    public static final int face_liveness_action_fail = 0x7f0e0094;
    public static final int face_liveness_action_fail_msg = 0x7f0e0095;
    public static final int face_liveness_action_fail_msg_action_wrong = 0x7f0e0096;
    public static final int face_liveness_action_fail_msg_face_error = 0x7f0e0097;
    public static final int face_liveness_action_fail_msg_occlusion = 0x7f0e0098;
    public static final int face_liveness_action_fail_msg_timeout = 0x7f0e0099;
    public static final int face_liveness_action_fail_tip_action_wrong = 0x7f0e009a;
    public static final int face_liveness_action_fail_tip_common = 0x7f0e009b;
    public static final int face_liveness_action_fail_tip_face_error = 0x7f0e009c;
    public static final int face_liveness_action_fail_tip_occlusion = 0x7f0e009d;
    public static final int face_liveness_adjust_fail = 0x7f0e009e;
    public static final int face_liveness_adjust_fail_msg = 0x7f0e009f;
    /**
     * The three retry_threshold fields are separate IDs, 0x7f0e00a0, 0x7f0e00a1 and 0x7f0e00a2.
     * Their order is _1, _2, _first because the digits '1' (0x31) and '2' (0x32) sort before the
     * letter 'f' (0x66).
     */
    public static final int face_liveness_business_reach_retry_threshold_1 = 0x7f0e00a0;
    public static final int face_liveness_business_reach_retry_threshold_2 = 0x7f0e00a1;
    public static final int face_liveness_business_reach_retry_threshold_first = 0x7f0e00a2;
    public static final int face_liveness_env_too_bright = 0x7f0e00a3;
    public static final int face_liveness_nav_button_text = 0x7f0e00a4;
    public static final int face_liveness_nav_hint_text = 0x7f0e00a5;
    public static final int face_liveness_nav_tip_text = 0x7f0e00a6;
    public static final int face_liveness_nav_title = 0x7f0e00a7;
    public static final int face_liveness_ok = 0x7f0e00a8;
    public static final int face_liveness_reach_retry_threshold = 0x7f0e00a9;
    public static final int face_liveness_recognize_fail = 0x7f0e00aa;
    public static final int face_liveness_recognize_fail_hint = 0x7f0e00ab;
    public static final int face_liveness_recognize_fail_msg = 0x7f0e00ac;
    public static final int face_liveness_success = 0x7f0e00ad;
    public static final int face_liveness_upload_fail = 0x7f0e00ae;
    public static final int face_liveness_upload_fail_msg = 0x7f0e00af;
    public static final int face_nav_btn_video = 0x7f0e00b0;
    /**
     * The run breaks again after face_nav_btn_video at 0x7f0e00b0: gesture_tips_hint is
     * 0x7f0e00b2, and hk_id_tips_hint is 0x7f0e00b5.
     */
    public static final int gesture_tips_hint = 0x7f0e00b2;
    public static final int gesture_tips_title = 0x7f0e00b3;
    /**
     * The two hk_id_tips_ fields sit at 0x7f0e00b5 and 0x7f0e00b6. The next field,
     * id_hk_back_title, is 0x7f0e00d0, a step of 26.
     */
    public static final int hk_id_tips_hint = 0x7f0e00b5;
    public static final int hk_id_tips_title = 0x7f0e00b6;
    /**
     * From id_hk_back_title at 0x7f0e00d0 to identity_tw_hint at 0x7f0e00e1 the IDs are
     * consecutive across 18 fields. The id_ names come before the identity_ names because '_'
     * (0x5F) is less than 'e' (0x65).
     */
    public static final int id_hk_back_title = 0x7f0e00d0;
    public static final int id_hk_front_title = 0x7f0e00d1;
    public static final int id_hk_hint = 0x7f0e00d2;
    public static final int id_tw_back_title = 0x7f0e00d3;
    public static final int id_tw_front_title = 0x7f0e00d4;
    public static final int id_tw_hint = 0x7f0e00d5;
    /**
     * Within the identity_ group, identity_back_title (0x7f0e00d6) sorts before identity_fg_ and
     * identity_front_title because "b" is less than "f". identity_fg_ sorts ahead of
     * identity_front_ because 'g' is less than 'r'.
     */
    public static final int identity_back_title = 0x7f0e00d6;
    public static final int identity_fg_back_title = 0x7f0e00d7;
    public static final int identity_fg_front_title = 0x7f0e00d8;
    public static final int identity_fg_hint = 0x7f0e00d9;
    public static final int identity_front_title = 0x7f0e00da;
    public static final int identity_hint = 0x7f0e00db;
    public static final int identity_hk_back_title = 0x7f0e00dc;
    public static final int identity_hk_front_title = 0x7f0e00dd;
    public static final int identity_hk_hint = 0x7f0e00de;
    public static final int identity_tw_back_title = 0x7f0e00df;
    public static final int identity_tw_front_title = 0x7f0e00e0;
    public static final int identity_tw_hint = 0x7f0e00e1;
    /**
     * The step from load_gesture_img_faild at 0x7f0e00e4 to open_gesture at 0x7f0e0100 is 0x100 -
     * 0xe4 = 28. That is the largest difference between any two neighboring fields in this class.
     */
    public static final int load_gesture_img_faild = 0x7f0e00e4;
    public static final int open_gesture = 0x7f0e0100;
    /**
     * passport_tips_hint and passport_tips_title are adjacent (0x7f0e0103 and 0x7f0e0104).
     * pick_photo follows at 0x7f0e0106, after a step of two.
     */
    public static final int passport_tips_hint = 0x7f0e0103;
    public static final int passport_tips_title = 0x7f0e0104;
    public static final int pick_photo = 0x7f0e0106;
    /**
     * search_menu_title (0x7f0e0119) and status_bar_notification_info_overflow (0x7f0e0128) are
     * single entries with gaps of 19 and 15 before them.
     */
    public static final int search_menu_title = 0x7f0e0119;
    public static final int status_bar_notification_info_overflow = 0x7f0e0128;
    /**
     * switch_gesture and switch_gesture_hint sit at 0x7f0e012c and 0x7f0e012d. The two
     * taiwan_id_tips_ fields directly follow at 0x7f0e012e and 0x7f0e012f.
     */
    public static final int switch_gesture = 0x7f0e012c;
    public static final int switch_gesture_hint = 0x7f0e012d;
    public static final int taiwan_id_tips_hint = 0x7f0e012e;
    public static final int taiwan_id_tips_title = 0x7f0e012f;
    /**
     * The two title_rp_ fields are 0x7f0e0134 and 0x7f0e0135. The upper_body_tips_ pair then
     * starts at 0x7f0e0145, 16 higher.
     */
    public static final int title_rp_h5 = 0x7f0e0134;
    public static final int title_rp_preview_photo = 0x7f0e0135;
    public static final int upper_body_tips_hint = 0x7f0e0145;
    public static final int upper_body_tips_title = 0x7f0e0146;
    /**
     * The wbcf_ fields are one consecutive block from 0x7f0e015d to 0x7f0e0189, which is 0x189 -
     * 0x15d + 1 = 45 fields. It starts 23 above upper_body_tips_title at 0x7f0e0146.
     */
    public static final int wbcf_blink = 0x7f0e015d;
    /**
     * wbcf_cancle, wbcf_cancle_text and wbcf_cancle_title are three distinct IDs. They are ordered
     * by name length and suffix, so the bare name comes first.
     */
    public static final int wbcf_cancle = 0x7f0e015e;
    public static final int wbcf_cancle_text = 0x7f0e015f;
    public static final int wbcf_cancle_title = 0x7f0e0160;
    public static final int wbcf_complete_verify = 0x7f0e0161;
    public static final int wbcf_error_msg = 0x7f0e0162;
    public static final int wbcf_go_set = 0x7f0e0163;
    public static final int wbcf_high_light = 0x7f0e0164;
    public static final int wbcf_in_verify = 0x7f0e0165;
    public static final int wbcf_keep_face_in = 0x7f0e0166;
    public static final int wbcf_light_faraway = 0x7f0e0167;
    public static final int wbcf_light_get_pic_failed = 0x7f0e0168;
    public static final int wbcf_light_keep_face_in = 0x7f0e0169;
    public static final int wbcf_light_near = 0x7f0e016a;
    public static final int wbcf_light_no_face = 0x7f0e016b;
    public static final int wbcf_low_light = 0x7f0e016c;
    public static final int wbcf_low_light_tips = 0x7f0e016d;
    public static final int wbcf_network_error = 0x7f0e016e;
    public static final int wbcf_network_fail = 0x7f0e016f;
    /**
     * The wbcf_no_ entries run from 0x7f0e0170 to 0x7f0e0179, ten consecutive IDs in the order of
     * their suffixes.
     */
    public static final int wbcf_no_close_eyes = 0x7f0e0170;
    public static final int wbcf_no_eyes = 0x7f0e0171;
    public static final int wbcf_no_face = 0x7f0e0172;
    public static final int wbcf_no_head_askew = 0x7f0e0173;
    public static final int wbcf_no_head_down = 0x7f0e0174;
    public static final int wbcf_no_head_side = 0x7f0e0175;
    public static final int wbcf_no_head_up = 0x7f0e0176;
    public static final int wbcf_no_mouth = 0x7f0e0177;
    public static final int wbcf_no_nose = 0x7f0e0178;
    public static final int wbcf_no_try = 0x7f0e0179;
    public static final int wbcf_open_camera_permission = 0x7f0e017a;
    public static final int wbcf_open_mouth = 0x7f0e017b;
    public static final int wbcf_out_box = 0x7f0e017c;
    public static final int wbcf_quit_verify = 0x7f0e017d;
    public static final int wbcf_request_fail = 0x7f0e017e;
    public static final int wbcf_shake_head = 0x7f0e017f;
    public static final int wbcf_sure = 0x7f0e0180;
    public static final int wbcf_tips = 0x7f0e0181;
    public static final int wbcf_tips_open_permission = 0x7f0e0182;
    public static final int wbcf_try_again = 0x7f0e0183;
    public static final int wbcf_verify = 0x7f0e0184;
    public static final int wbcf_verify_error = 0x7f0e0185;
    public static final int wbcf_verify_failed = 0x7f0e0186;
    public static final int wbcf_verify_success = 0x7f0e0187;
    public static final int wbcf_verify_tips_noface = 0x7f0e0188;
    /**
     * This is the last and highest value, 0x7f0e0189. Every field in the class lies between
     * 0x7f0e0018 and this number.
     */
    public static final int wbcf_video_record_failed = 0x7f0e0189;

    /**
     * The private constructor means no instance is ever created. The class is used only through
     * its static fields.
     */
    private R$string() {
    }
}
