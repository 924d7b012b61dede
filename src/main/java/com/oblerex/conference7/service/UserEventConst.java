/*
 * Defines integer codes for conference and user events, numbered 1 to 87 with no gaps or repeats,
 * so each value names one event. As static final int constants they are copied into the code that
 * uses them, so a changed value takes effect only where callers are recompiled.
 */
package com.oblerex.conference7.service;

public class UserEventConst
{
	/**
	 * Codes 1 to 11 cover the channel connection, entering and leaving the conference, the user
	 * list and status, attention, and view requests.
	 */
	public static final int event_channel_connn            = 1;
	public static final int event_enter_conference         = 2;
	public static final int event_exit_conference          = 3;
	public static final int event_user_enter               = 4;
	public static final int event_user_exit                = 5;
	public static final int event_user_list_changed        = 6;
	public static final int event_user_status_changed      = 7;
	public static final int event_user_custom_status_changed = 8;
	public static final int event_attention                = 9;
	public static final int event_synchronize_view         = 10;
	public static final int event_get_view                 = 11;
	
	/**
	 * Codes 12 to 22 cover conference mode, role changes, monitoring, recording rights and
	 * invitations to present or speak.
	 */
	public static final int event_conference_mode_changed  = 12;
	public static final int event_moderator_role_changed   = 13;
	public static final int event_participant_role_changed = 14;
	public static final int event_presenter_role_changed  = 15;
	public static final int event_speaker_role_changed    = 16;
	public static final int event_monitor_role_changed    = 17;
	public static final int event_been_monitored_status_changed = 18;
	public static final int event_user_has_record_power    = 19;
	public static final int event_user_record_status_changed  = 20;
	public static final int event_be_invited_presenter   = 21;
	public static final int event_be_invited_speaker     = 22;
	/**
	 * Codes 23 to 31 cover local, conference and remote audio and video status, volume, bit rate
	 * and the local audio test.
	 */
	public static final int event_local_audio_status_changed = 23;
	public static final int event_local_video_status_changed = 24;
	public static final int event_conference_audio_status_changed = 25;
	public static final int event_conference_video_status_changed = 26;
	public static final int event_remote_user_audio_status_changed = 27;
	public static final int event_remote_user_video_status_changed = 28;
	public static final int event_update_user_audio_volume  = 29;
	public static final int event_update_user_kbps          = 30;
	public static final int event_local_audio_test_result   = 31;
	/**
	 * Codes 32 to 40 cover chat, the active speaker, screen sharing and file transfer.
	 */
	public static final int event_user_chat_message         = 32;
	public static final int event_active_speaker            = 33;
	public static final int event_launch_screen_share       = 34;
	public static final int event_begin_screen_share        = 35;
	public static final int event_screen_share_stopped      = 36;
	public static final int event_custom_command_notification     = 37;
	public static final int event_launch_file_transfer      = 38;
	public static final int event_update_file_transfer_progress     = 39;
	public static final int event_cacel_file_transfer       = 40;
	
	/**
	 * Codes 41 to 54 cover polling, screen-share requests, check-in, device volume and mute, and
	 * the second video and audio stream.
	 */
	public static final int event_refresh_polling       = 41;
	public static final int event_ask_user_start_screen_share       = 42;
	public static final int event_check_in_msg       = 43;
	public static final int event_update_speaker_or_microphone_vol  = 44;
	public static final int event_audio_dev_mute_changed  = 45;
	public static final int event_launch_second_video            = 46;
	public static final int event_begin_second_video = 47;
	public static final int event_update_second_video_playback_progress = 48;
	public static final int event_second_video_stopped  = 49;
	public static final int event_update_second_audio_meter = 50;
	public static final int event_enable_second_video  = 51;
	public static final int event_enable_second_audio  = 52;
	public static final int event_pause_second_video  = 53;
	public static final int event_second_video_volume_changed  = 54;
	/**
	 * Codes 55 to 60 cover video display, following the presenter layout, rotation, position locks
	 * and login details.
	 */
	public static final int event_show_video  = 55;
	public static final int event_follow_presenter_layout = 56;
	public static final int event_presenter_table_item_changed = 57;
	public static final int event_rotation_video = 58;
	public static final int event_lock_user_position = 59;
	public static final int event_login_info = 60;
	/**
	 * Codes 61 to 75 cover remote mouse and keyboard control during screen sharing and the app
	 * share viewer, along with graphics, size, recording, hand-up and monitor-view changes.
	 */
	public static final int event_screen_share_remote_contrl_mouse = 61;
	public static final int event_screen_share_remote_control_keyboard = 62;
	public static final int event_open_app_share_status = 63;
	public static final int event_hardware_graphics_acces = 64;
	public static final int event_room_video_size_changed = 65;
	public static final int event_update_saving_record_status = 66;
	public static final int event_local_video_size_changed = 67;
	public static final int event_user_hand_up_changed = 68;
	public static final int event_screen_share_control_user_changed = 69;
	public static final int event_monitor_view_changed = 70;
	public static final int event_enable_starting_app_share = 71;
	public static final int event_open_app_share_viewer = 72;
	public static final int event_close_app_share_viewer = 73;
	public static final int event_show_app_share_viewer = 74;
	public static final int event_close_app_share_response = 75;
	
	/**
	 * Codes 76 to 81 cover user banner names, the main stream breaking, full screen and share
	 * encode size.
	 */
	public static final int event_user_banner_name_changed = 76;
	public static final int event_enable_banner = 77;
	public static final int event_resotre_user_raw_name = 78;
	public static final int event_main_stream_breaked = 79;
	public static final int event_launch_full_screen = 80;
	public static final int event_restor_share_encode_size = 81;
	
	/**
	 * Codes 82 to 84 cover live monitor and multicast connection info and the co-moderator role.
	 */
	public static final int event_live_monitor_info = 82;
	public static final int event_multicast_conn_info = 83;
	public static final int event_co_modeartor_role_changed = 84;
	
	public static final int event_update_bandwidth_measure = 85;
	public static final int event_update_presenter_button_status = 86;
	/**
	 * The failure to enter a conference takes the next free code, 87, rather than a value next to
	 * event_enter_conference.
	 */
	public static final int event_enter_conference_failed = 87;
}
