/*
 * Defines integer message codes placed in Message.what, each an offset added to a base of 1000.
 * ConfEventEnum sets what to event_open_app_share_viewer, event_close_app_share_viewer,
 * event_begin_second_video or event_second_video_stopped before sending through the broadcast
 * handler, so receivers switch on these values. The offsets cover 1 to 86 and each is used exactly
 * once, though a few are declared out of numeric order.
 */
package com.oblerex.conference7.util;

public class ConfMessageConst {

	/**
	 * Every code in this class is computed from this base, so changing it shifts all of them
	 * together. For example, a base of 2000 would make event_channel_connn 2001 and
	 * event_update_presenter_button_status 2086.
	 */
	public  final  static int event_base_index        =      1000;
	/**
	 * Offsets start at 1, so no code equals the base itself. This first code is 1001.
	 */
	public  final  static int event_channel_connn     =      event_base_index + 1;
	public  final  static int event_enter_conference  =      event_base_index + 2;
	public  final  static int event_exit_conference      =    event_base_index + 3;
	public  final  static int event_user_enter             =  event_base_index + 4;
	public  final  static int event_user_exit     =           event_base_index + 5;
	public  final  static int event_user_list_changed      =  event_base_index + 6;
	public  final  static int event_user_status_changed      = event_base_index + 7;
	public  final  static int event_user_custom_status_changed = event_base_index + 8;
	public  final  static int event_attention              =   event_base_index + 9;
	public  final  static int event_synchronize_view       =   event_base_index + 10;
	public  final  static int event_get_view               =   event_base_index + 11;
	public  final  static int event_conference_mode_changed =  event_base_index + 12;
	public  final  static int event_moderator_role_changed  =  event_base_index + 13;
	public  final  static int event_participant_role_changed = event_base_index + 14;
	public  final  static int event_presenter_role_changed   =  event_base_index + 15;
	public  final  static int event_speaker_role_changed      = event_base_index + 16;
	public  final  static int event_monitor_role_changed      = event_base_index + 17;
	public  final  static int event_been_monitored_status_changed = event_base_index + 18;
	public  final  static int event_user_has_record_power        =  event_base_index + 19;
	public  final  static int event_user_record_status_changed     = event_base_index + 20;
	public  final  static int event_be_invited_presenter            = event_base_index + 21;
	public  final  static int event_be_invited_speaker              = event_base_index + 22;
	public  final  static int event_local_audio_status_changed    = event_base_index + 23;
	public  final  static int event_local_video_status_changed      = event_base_index + 24;
	public  final  static int event_conference_audio_status_changed = event_base_index + 25;
	public  final  static int event_conference_video_status_changed  = event_base_index + 26;
	public  final  static int event_remote_user_audio_status_changed = event_base_index + 27;
	public  final  static int event_remote_user_video_status_changed    = event_base_index + 28;
	public  final  static int event_update_user_audio_volume     =  event_base_index + 29;
	public  final  static int event_update_user_kbps            =  event_base_index + 30;
	public  final  static int event_local_audio_test_result     =  event_base_index + 31;
	/**
	 * Offset 33 is declared before 32. event_active_speaker is 1033 while event_user_chat_message
	 * on the next line is 1032, so declaration order does not give the value.
	 */
	public  final  static int event_active_speaker              = event_base_index + 33;
	public  final  static int event_user_chat_message           = event_base_index + 32;
	public  final  static int event_launch_screen_share         = event_base_index + 34;
	public  final  static int event_begin_screen_share          = event_base_index + 35;
	public  final  static int event_screen_share_stopped        = event_base_index + 36;
	public  final  static int event_custom_command_notification  =event_base_index + 37;
	public  final  static int event_launch_file_transfer          =event_base_index + 38;
	public  final  static int event_update_file_transfer_progress = event_base_index + 39;
	public  final  static int event_cacel_file_transfer           = event_base_index + 40;
	public  final  static int event_refresh_polling               = event_base_index + 41;
	public  final  static int event_ask_user_start_screen_share  = event_base_index + 42;
	public  final  static int event_check_in_msg                  = event_base_index + 43;
	public  final  static int event_update_speaker_or_microphone_vol =event_base_index + 44;
	public  final  static int event_audio_dev_mute_changed       =    event_base_index + 45;
	public  final  static int event_launch_second_video          =   event_base_index + 46;
	/**
	 * Value 1047. ConfEventEnum.OPEN_SECOND_VIDEO carries event type 47, the same offset, and
	 * sends this code.
	 */
	public  final  static int event_begin_second_video           =  event_base_index + 47;
	public  final  static int event_update_second_video_playback_progress = event_base_index + 48;	
	/**
	 * Value 1049, sent by ConfEventEnum.CLOSE_SECOND_VIDEO, whose event type is 49.
	 */
	public  final  static int event_second_video_stopped         =   event_base_index + 49;
	/**
	 * The offsets here run 51, 52, 50, 53. event_update_second_audio_meter is 1050 even though it
	 * is declared after the codes 1051 and 1052.
	 */
	public  final  static int event_enable_second_video         =    event_base_index + 51;
	public  final  static int event_enable_second_audio          =   event_base_index + 52;
	public  final  static int event_update_second_audio_meter    =   event_base_index + 50;
	public  final  static int event_pause_second_video           =   event_base_index + 53;
	public  final  static int event_second_video_volume_changed  =   event_base_index + 54;
	public  final  static int event_show_video                   =  event_base_index + 55;
	public  final  static int event_follow_presenter_layout      =   event_base_index + 56;
	public  final  static int event_presenter_table_item_changed =   event_base_index + 57;
	public  final  static int event_rotation_video               =   event_base_index + 58;
	public  final  static int event_lock_user_position           =   event_base_index + 59;
	public  final  static int event_login_info                   =   event_base_index + 60;
	public  final  static int event_screen_share_remote_contrl_mouse  = event_base_index + 61;
	public  final  static int event_screen_share_remote_control_keyboard = event_base_index + 62;
	public  final  static int event_open_app_share_status         =  event_base_index + 63;
	public  final  static int event_hardware_graphics_acces       =  event_base_index + 64;
	public  final  static int event_room_video_size_changed       =  event_base_index + 65;
	public  final  static int event_update_saving_record_status   =  event_base_index + 66;
	public  final  static int event_local_video_size_changed      =  event_base_index + 67;
	public  final  static int event_user_hand_up_changed      =   event_base_index + 68;
	public  final  static int event_screen_share_control_user_changed = event_base_index + 69;
	public  final  static int event_monitor_view_changed      =   event_base_index + 70;
	public  final  static int event_enable_starting_app_share      = event_base_index + 71;
	/**
	 * Value 1072, sent by ConfEventEnum.OPEN_APP_SHARE. That enum's type numbers for these events
	 * match their offsets from the base.
	 */
	public  final  static int event_open_app_share_viewer           =event_base_index + 72;
	/**
	 * Value 1073, sent by ConfEventEnum.CLOSE_APP_SHARE, whose event type is 73.
	 */
	public  final  static int event_close_app_share_viewer          = event_base_index + 73;
	public  final  static int event_show_app_share_viewer           = event_base_index + 74;
	public  final  static int event_close_app_share_response        = event_base_index + 75;
	public  final  static int event_user_banner_name_changed        = event_base_index + 76;
	public  final  static int event_enable_banner                    = event_base_index + 77;
	public  final  static int event_resotre_user_raw_name            = event_base_index + 78;
	public  final  static int event_main_stream_breaked              = event_base_index + 79;
	public  final  static int event_launch_full_screen               = event_base_index + 80;
	public  final  static int event_restor_share_encode_size         = event_base_index + 81;
	public  final  static int event_live_monitor_info               = event_base_index + 82;
	public  final  static int event_multicast_conn_info              = event_base_index + 83;
	public  final  static int event_co_modeartor_role_changed        = event_base_index + 84;
	public  final  static int event_update_bandwidth_measure         = event_base_index + 85;
	/**
	 * The highest offset in use is 86. A new code that must stay distinct from every code here
	 * would take event_base_index + 87 or above.
	 */
	public  final  static int event_update_presenter_button_status   = event_base_index + 86;
	
	
	
}
