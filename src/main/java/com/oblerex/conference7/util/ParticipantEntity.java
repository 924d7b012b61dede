/*
 * Plain holder for one participant's id, name, role type, icon columns, device and media state,
 * and flags for which menu actions apply. The constructor gives every field a neutral default: id
 * and type 0, name "test", all icon columns 0 and all flags false.
 */
package com.oblerex.conference7.util;

public class ParticipantEntity {
	/**
	 * Named icon indexes from 0 to 16. As a non-static inner class with instance fields, it can
	 * only be created through a ParticipantEntity instance.
	 */
	public class ImageIndexConst {
		public final int icon_moderator      = 0;
		public final int icon_comoderator    = 1;
		public final int icon_participant    = 2;
		public final int icon_audio_enable   = 3;
	    public final int icon_video_enable   = 4;
	    public final int icon_hand           = 5;
	    public final int icon_speaker        = 6;
	    public final int icon_attention_disable   = 7;
	    public final int icon_attention_enable    = 8;
	    public final int icon_presenter        = 9;
	    public final int icon_video_remote_disable = 10;
	    public final int icon_audio_remote_disable = 11;
	    public final int icon_video_local_disable = 12;
	    public final int icon_auido_local_disable = 13;
	    public final int icon_telephone = 14;
	    public final int icon_boss = 15;
	    public final int icon_blank = 16;
		
		public ImageIndexConst() {
		}
	}
    /**
     * id and type are set by callers; the constructor leaves both at 0.
     */
    public int id;    
    public String name;
	
    public int type;//Role Type
	//Participation state,               
	public int  image_col_1;
	public int  image_col_2;
	public int  image_col_3;
	public int  image_col_4;
	public int  image_col_5;
	public int  image_col_6;
		
	/**
	 * Role and control-state flags for this participant.
	 */
	public boolean is_speaker;
    public boolean is_screener;              
    public boolean is_monitored;
    public boolean is_monitor;
    public boolean is_locked;
    
    /**
     * Local and remote enablement of audio and video are tracked as four separate flags.
     */
    public boolean is_local_video_enabled;  //local video is enabled or not
    public boolean is_local_audio_enabled;  //local audio is enabled or not
    public boolean is_remote_video_enabled; //Remote video is enabled or not
    public boolean is_remote_audio_enabled; //Remote audio is enabled or not
    
    public boolean is_presenter;//current is presenter or not
    public boolean is_request_presenter;//current is requesting to be presenter or not
    
    public boolean is_request_screen_control;//current is requsting Screen Control or not
    public boolean is_screen_controller;//current has Screen Control or not
    
    /**
     * Whether a device exists and whether it is running are kept apart, so a participant can have
     * a device that is stopped.
     */
    public boolean has_audio_device;//Has the device or not
    public boolean audio_is_running;
    public boolean has_video_device;//Has the device or not
    public boolean video_is_running;
    
    public boolean hand_up_speaking;
       
    //show or not
    public boolean is_show_invite_speaking_menu; 
    public boolean is_show_kick_out_menu;
    public boolean is_show_enable_speaking_menu; 
    public boolean is_show_revoke_speaking_menu;
    public boolean is_show_set_as_moderator_menu;
    public boolean is_show_set_as_comoderator_menu;
    public boolean is_show_take_moderator_menu;
    public boolean is_show_set_as_presenter_menu;     
    public boolean is_show_take_presenter_menu;
    public boolean is_show_invite_presenter_menu;
    public boolean is_show_screen_control_menu;
    public boolean is_show_lock_speaker_menu;
    public boolean is_show_unlock_speaker_menu;
    public boolean is_show_set_as_monitor_menu;
    public boolean is_show_set_comoderator_to_participant_menu;
    public boolean is_show_set_as_participant_menu;
    public boolean is_show_set_as_recorder_menu;
    public boolean is_show_set_banner_menu;
    public boolean is_show_private_chat_menu;
    
    /**
     * Sets every field explicitly, including the device flags in a different order from their
     * declarations; the resulting values match the overview's defaults.
     */
    public ParticipantEntity(){
    	id = 0;
        name = "test";
        type = 0;
        //Participation state,
		image_col_1 = 0;
		image_col_2 = 0;
		image_col_3 = 0;
		image_col_4 = 0;
	    image_col_5 = 0;
	    image_col_6 = 0;
		
		is_speaker = false;
        is_screener  = false;
        is_monitored = false;
        is_monitor = false;
        is_locked = false;
        is_local_video_enabled = false;
        is_local_audio_enabled = false;
        is_remote_video_enabled = false;
        is_remote_audio_enabled = false;
        is_presenter = false;
        is_request_presenter = false;
        is_request_screen_control = false;
        is_screen_controller = false;
        
        has_audio_device = false;
        audio_is_running = false;
        video_is_running = false;
        has_video_device = false;
        hand_up_speaking = false;
        
        is_show_invite_speaking_menu = false; 
	    is_show_kick_out_menu = false;
	    is_show_enable_speaking_menu = false; 
	    is_show_revoke_speaking_menu = false;
	    is_show_set_as_moderator_menu = false;
	    is_show_set_as_comoderator_menu = false;
	    is_show_take_moderator_menu = false;
	    is_show_set_as_presenter_menu = false;
	    is_show_take_presenter_menu = false;
	    is_show_invite_presenter_menu = false;
	    is_show_screen_control_menu = false;
	    is_show_lock_speaker_menu = false;
	    is_show_unlock_speaker_menu = false;
	    is_show_set_as_monitor_menu = false;
	    is_show_set_comoderator_to_participant_menu = false;
	    is_show_set_as_participant_menu = false;
	    is_show_set_as_recorder_menu = false;
	    is_show_set_banner_menu = false;
	    is_show_private_chat_menu = false;
    }
    
}
