package com.oblerex.conference7.util;

/**
 * Groups the integer codes shared across the conference client. Every field is a static final int
 * set from a literal, so it is a compile-time constant that Java copies into each class using it;
 * after changing a value, recompile every user, or old code keeps the old number.
 */
public class ConfConstValueDefine {

	
	/**
	 * HD is 1 and SD is 2; 0 is not assigned.
	 */
	public class  VIDEO_STREAM_QUALITY{
		public static final  int   HD = 1;
		public static final  int   SD = 2;
	};
	
	/**
	 * Ids run 111 to 114, above every other value in this file (the next largest is 77), so they
	 * never equal a code from another group.
	 */
	public class CustomMsgID{
		public final static int CUSTOM_HANG_UP_CALL		=   111; 
	    public final static int CUSTOM_QUIT_CALL_MODE      =	112;
	    public final static int CUSTOM_AUDIO_CALL      	   =	113;
	    public final static int CUSTOM_VIDEO_CALL      	   =	114;
	}
	
	/**
	 * Layout ids run 1 to 16 with no gaps and no zero, so 0 never matches a layout; new layouts
	 * should take 17 onward so existing values stay put.
	 */
	public class ViewLayoutID{
		public static final int e_NormalView = 1;
		public static final int e_1s_View  = 2;
		public static final int e_4s_View  = 3;
		public static final int e_0s_View  = 4;
		 
		public static final int e_2s_View   = 5;  
		
		public static final int e_1VideoView   = 6;
		public static final int e_2VideoView   = 7;
		public static final int e_4VideoView   = 8;
		public static final int e_9VideoView   = 9;
		public static final int e_16VideoView   = 10;
		public static final int e_25VideoView   = 11;
		public static final int e_1Plus_N_View   = 12;
		public static final int e_1Plus_5_View = 13;
		public static final int e_3S_View = 14;
		public static final int e_36VideoView = 15;
		public static final int e_FullScreenView = 16;
	};
	
	/**
	 * Codes are 0 to 10, then 20 for YUY2, so they are not a dense range and cannot index an array
	 * directly. NONE is 0.
	 */
	public class  AcuVideoSessionColorSpace{
		public static final int AcuVideoSessionColorSpace_NONE     =        0;
		public static final int AcuVideoSessionColorSpace_RGB      =        1;
		public static final int AcuVideoSessionColorSpace_BGR      =        2;
		public static final int AcuVideoSessionColorSpace_ARGB     =        3;
		public static final int AcuVideoSessionColorSpace_RGBA     =        4;
		public static final int AcuVideoSessionColorSpace_ABGR     =        5;
		public static final int AcuVideoSessionColorSpace_BGRA     =        6;
		public static final int AcuVideoSessionColorSpace_I420     =        7;
		public static final int AcuVideoSessionColorSpace_YV12     =        8;
		public static final int AcuVideoSessionColorSpace_NV12     =        9;
		public static final int AcuVideoSessionColorSpace_NV21     =       10;
		public static final int AcuVideoSessionColorSpace_YUY2     =       20;
	};
	
	/**
	 * Command ids run 0 to 77, each used once and with no gaps. Notes above an entry say which
	 * argument (kArgu1, kArguL, kExtraData) carries its data; entries without a note state none
	 * here.
	 */
	public class  commd_id{
		public static final int cmd_terminate_conference    =    0;
		public static final int cmd_set_moderator           =    1;
		public static final int cmd_set_comoderator         =    2;
		public static final int cmd_set_presenter           =    3;
		public static final int cmd_set_speaker             =    4;
		public static final int cmd_set_participant         =    5;
		public static final int cmd_set_monitor             =    6;
		// kArgu1: UserID | 0x80000000
		public static final int cmd_set_monitor_user        =    7;
		// start, stop recording
		public static final int cmd_recorder                =    8;
		public static final int cmd_ask_become_presenter    =    9;
		public static final int cmd_invite_presenter        =    10;
		public static final int cmd_agree_presenter         =    11;
		// numeric user id in kArgu1
		public static final int cmd_request_become_speaker  =    12;
		// numberic user id in kArgu1
		public static final int cmd_invite_speaker          =    13;
		// kArgu1: 0 - agree when invite, 1 - agree when request
		public static final int cmd_agree_speaker           =    14;
		public static final int cmd_give_up_speaking        =    15;
		// numeric user id in kArgu1
		public static final int cmd_give_up_presenting      =    16;
		// numeric user id in kArgu1;
		public static final int cmd_kick_out_user           =    17;
		// synchronize with presenter change current desktop
		// kExtraData: id of desktop
		public static final int cmd_synchronize_with_presenter = 18;
		// start or stop synchronize view
		// kExtraData: id of desktop
		public static final int cmd_set_sync_view            =   19;
		// get status of synchronize view
		public static final int cmd_get_sync_view            =   20;
		// change conference mode
		// kArgu1: mode; kExtraData: no working in this version
		public static final int cmd_change_conf_mode         =   21;
		// start screen sharing
		public static final int cmd_start_screen_share       =   22;
		// stop screen sharing
		public static final int cmd_stop_screen_share        =   23;
		// grant screen remote control
		// kExtraData: numerical type user ID
		public static final int cmd_grant_screen_control     =   24;
		// request screen remote control
		public static final int cmd_request_screen_ccontrol  =   25;
		// ask user to launch screen sharing when he is presenter,
		// move to pending list when he uncommit or denied
		// kExtraData: numerical type user ID
		public static final int cmd_ask_user_launch_screen_share =26;
		// start second video
		// kExtraData: unicode type video full path, kArgu1: computer ID of moderator,
		//  kArgu2: user ID of moderator
		public static final int cmd_start_second_video       =   27;
		// live second video
		// kExtraData: steam path
		public static final int cmd_live_second_video        =   28;
		// change second video property
		// kArgu1: flag of property
		public static final int cmd_change_second_video_property = 29;
		// pause second video
		public static final int cmd_pause_second_video       =   30;
		// enable or disable second video stream
		// kArgu1: 0 - disable, 1 - enable
		public static final int cmd_enable_second_video      =   31;
		// enable or disable second audio stream
		// kArguL: 0 - disable, 1 - enable
		public static final int cmd_enable_second_audio       =  32;
		// play second video
		public static final int cmd_play_second_video        =   33;
		// seek second video
		// kArgu1: seek position - seconds
		public static final int cmd_seek_second_video        =   34;
		// change second video volume
		// kArgu1: volume to change
		public static final int cmd_change_secone_video_vol  =   35;
		// chat message, then parse message to get out exact type
		public static final int cmd_chat_message             =   36;
		// device info changed by each entity
		public static final int cmd_update_device_info       =   37;
		// while device id number be add, start auido and video device backgroud thread
		public static final int cmd_start_video_device       =   38;
		// enable or disable local audio
		// kArgu1: 0 - disable, 1 - enable
		public static final int cmd_enable_local_audio      =   39;
		// send local audio status to other entity
		public static final int cmd_send_local_audio_status  =   40;
		// enable or disable local video
		// kArgu1: 0 - disable, 1 - enable
		public static final int cmd_enable_local_video       =   41;
		// enable or disable remote user audio
		// kArguL: 0 - disable, 1 - enable
		public static final int cmd_enable_remote_user_audio =   42;
		// enable or disable remote user video
		// kArguL: 0 - disable, 1 - enable
		public static final int cmd_enable_remote_user_video  =  43;
		// enable or disable receive remote audio
		// kArguL: 0 - disable, 1 - enable
		public static final int cmd_enable_receivei_remote_audio   =  44;
		// enable or disable receive remote video
		// kArguL: 0 - disable, 1 - enable
		public static final int cmd_enable_receive_remote_video = 45;
		// enable or disable receive room audio
		// kArguL: 0 - disable, 1 - enable
		public static final int cmd_enable_receive_room_audio = 46;
		// enable or disable receive room video
		// kArguL: 0 - disable, 1 - enable
		public static final int cmd_enable_receive_room_video = 47;
		// enable or disable room audio
		// kArguL: 0 - disable, 1 - enable
		public static final int cmd_enale_room_audio           = 48;
		// enable or disable room video
		// kArguL: 0 - disable, 1 - enable
		public static final int cmd_enable_room_video          = 49;
		/**
		 * Ids from 50 on continue the same sequence; appending new ones after 77 keeps every
		 * earlier id unchanged.
		 */
		public static final int cmd_send_custom_message        = 50;
		public static final int cmd_refresh_polling            = 51;
		// kArgu1: 0 - upload, 1 = downlod
		public static final int cmd_transfer_file              = 52;
		public static final int cmd_update_file_transfer_progress = 53;
		public static final int cmd_cancel_file_transfer       = 54;
		public static final int cmd_device_running_status      = 55;
		public static final int cmd_send_mouse_event           = 56;
		public static final int cmd_exclusive_speaking         = 57;
		public static final int cmd_update_presenter_tab_index = 58;
		public static final int cmd_lock_user                  = 59;
		// unicode keyboard data
		public static final int cmd_screen_keyboard_event      = 60;
		// screen mouse data
		public static final int cmd_screen_mouse_event         = 61;
		public static final int cmd_mute_second_audio          = 62;
		public static final int cmd_change_room_video_size     = 63;
		public static final int cmd_start_app_share            = 64;
		public static final int cmd_stop_app_share             = 65;
		public static final int cmd_close_app_share            = 66;
		public static final int cmd_set_user_banner_name       = 67;
		public static final int cmd_enable_banner              = 68;
		public static final int cmd_launch_app_share_full_screen = 69;
		public static final int cmd_open_video_channel_ex      = 70;
		public static final int cmd_close_video_channel_ex     = 71;
		public static final int cmd_live_monitor         = 72;
		public static final int cmd_revoke_inviting_to_speak     = 73;
		public static final int cmd_revoke_speaking              = 74;
		public static final int cmd_unlock_user                  = 75;
		public static final int cmd_ask_user_close_screen_share = 76;
		public static final int cmd_switch_video_stream_number = 77;
	}
	
	
	/**
	 * 0 is success and 1 means the logon became a join. 2 to 21 are specific failures and 63 is
	 * the catch-all unknown failure, so 22 to 62 are unassigned.
	 */
	public class  LoginErrorCode{
		public static final  int eLOGON_SUCCESSED              =  0;
		public static final  int eLOGON_CHANGE2JOIN            =  1;
		public static final  int eFAILED_VERSION_SMALL         =  2;
		public static final  int eFAILED_VERSION_LARGE         =  3;
		public static final  int eFAILED_CREATE_SESSION        =  4;
		public static final  int eFAILED_WAIT_FINISH           =  5;
		public static final  int eFAILED_FIND_SESSION          =  6;
		public static final  int eFAILED_CHECK_PASSWORD        =  7; 
		public static final  int eFAILED_SESSION_STOPING       =  8; 
		public static final  int eFAILED_SESSION_STOPING_AS    =  9; 
		public static final  int eAILED_SESSION_STARTING       = 10; 
		public static final  int eFAILED_WAIT_FINISH_AS        = 11; 
		public static final  int eFAILED_CREATE_SESSION_AS     = 12; 
		public static final  int eFAILED_SIP_START_SESSION     = 13;
		public static final  int eFAILED_GRANT                 = 14;
		public static final  int eFAILED_EX_PARAMTER           = 15;
		public static final  int eFAILED_CONNECTION_MAS        = 16;
		public static final  int eFAILED_AUTH_FAILED           = 17;
		public static final  int eFAILED_MAX_SESSION           = 18;
		public static final  int eACU_FAILED_NO_GATEWAY        = 19;
		public static final  int eACU_FAILED_DNS_SRC           = 20;
		public static final  int eACU_FAILED_DNS_DEST          = 21;
		public static final  int eLOGON_UNKNOWN_FAILED         = 63;
	};
	
	/**
	 * Levels are ordered 0 to 4 from lowest to highest resolution, per the notes beside them, so a
	 * larger value means a higher level.
	 */
	public class   VideoQuality{
		public static final int eLower       = 0x00000000; //160*120   2 FPS
		public static final int eStandard    = 0x00000001; //320*240   12 FPS
		public static final int eBetter      = 0x00000002; //640*480   15 FPS
		public static final int eHighDefinition = 0x00000003; //1280*720 24 FPS
		public static final int e1080p       = 0x00000004; //1920*1080 24 FPS 
	};
	
	/**
	 * Mode values are 0, 1, 3 and 4; 2 is not assigned.
	 */
	public class  ConfMode{
		 public static final int   CONFMODE_HOST_CONTROL  =       0;
		 public static final int   CONFMODE_INTERACTIVE   =       1;
		 public static final int   CONFMODE_BIG_CONFERENCE =      3;
		 public static final int   CONFMODE_VIDEO_CONF  = 4;
	};
	
	
	/**
	 * Types start at 1, so 0 matches no user type.
	 */
	public class  UserType{
		public static final int PT_MODERATOR      =             1;
		public static final int PT_COMODERATOR   =              2;
		public static final int PT_PARTICIPANT   =               3;
	};
	
	
	/**
	 * CHANNEL_UNKNOWN is 0, so an int field left at its default reads as unknown.
	 */
	public class   ChannleType{
		public static final int  CHANNEL_UNKNOWN   =             0; 
		public static final int CHANNEL_CONTROL    =            1;
		public static final int CHANNEL_AUDIO      =           2;
		public static final int CHANNEL_VIDEO     =            3;
		public static final int CHANNEL_SCREEN    =             4;
	};
	
	/**
	 * conn_ok is 0 and every other status is nonzero, so any nonzero value means the channel is
	 * not connected.
	 */
	public class   ChannelConnectionStatus{
		public static final int  conn_ok              =          0;
		public static final int  conn_failure         =          1;
		public static final int  conn_disconnection  =          2;
		public static final int  conn_is_connecting   =        3;
	};
	
	/**
	 * Types 0 to 9 are dense, and CONNECTION_TYPE_COUNT is how many there are. Raise it when a
	 * type is appended, or anything sized or bounded by it misses the new type.
	 */
	public class  NetworkConnType{
		public static final  int CONNECTION_UDP            =    0;
		public static final  int CONNECTION_TCP            =    1;
		public static final  int CONNECTION_HTTP           =    2;
		public static final  int CONNECTION_HTTPS          =    3;
		public static final  int CONNECTION_SOCKS_UDP      =    4;
		public static final  int CONNECTION_SOCKS_TCP      =    5;
		public static final  int CONNECTION_SOCKS_HTTP     =    6;
		public static final  int CONNECTION_SOCKS_HTTPS    =    7;
		public static final  int CONNECTION_PROXY_HTTP     =    8;
		public static final  int CONNECTION_PROXY_HTTPS    =    9;
		/**
		 * 10 is one past CONNECTION_PROXY_HTTPS (9), so it is a count, not a connection type.
		 */
		public static final  int CONNECTION_TYPE_COUNT     =   10;
	};
	
	/**
	 * 0 is the normal exit from the login view; 1 to 12 each name a distinct failure or forced
	 * exit.
	 */
	public class ExitReasonCode{
		public static final  int   EXIT_REASON_NORMAL              =       0;  // click Cancel button in login view
		public static final  int   EXIT_REASON_CONNECT_SERVER_FAILED =       1;
		public static final  int   EXIT_REASON_DISCONNECTED         =        2;
		public static final  int   EXIT_REASON_KICKOUT_BY_MODERATOR  =       3;
		public static final  int   EXIT_REASON_SESSION_CLOSED        =        4; // use cloose button to exit conference
		public static final  int   EXIT_DISCONNECTED_BETWEEN_GATEWAYS =        5;
		public static final  int   EXIT_REASON_START_CONFERENCE_FAILED   =  6;
		public static final  int   EXIT_REASON_JOIN_CONFERENCE_FAILED  =    7;
		public static final  int   EXIT_REASON_SESSION_ALREADY_STARTED =    8;
		public static final  int   EXIT_REASON_SESSION_NOT_EXIST         =   9;
		public static final  int   EXIT_REASON_CONFERENCE_IS_FULL        =   10;
		public static final  int   EXIT_REASON_NO_LICENSE               =    11;
		public static final  int   EXIT_REASON_VERSION_MISMATCH         =    12;
	};
	 
	
};
