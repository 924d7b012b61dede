/*
 * Bridges a native conference engine, loaded as the "conference" library, to an Android UI that
 * listens through a Handler. Events enter OnUserEvent as a type code and a JSON string. Most are
 * parsed inside Runnables posted to a Handler created with the mediator, then sent to the attached
 * UI handler as Messages, while login info is parsed at once into fields. From entering the room
 * until a different handler is attached, events are also cached, and AttachHandler replays them
 * together with the participant list and the presenter view to follow. Video frames are stored per
 * user by AddVideoData in a map that GetVideoCount clears before asking the native side to load
 * video data, and GetVideoData searches it by slot.
 */
package com.oblerex.conference7.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;
import android.view.Surface;

import com.oblerex.conference7.audio.AudioCommon;
import com.oblerex.conference7.data.GrobalParams;
import com.oblerex.conference7.util.ConfConstValueDefine.UserType;
import com.oblerex.conference7.util.ConfDataHolder;
import com.oblerex.conference7.util.ConfEventEnum;
import com.oblerex.conference7.util.ConfMessageConst;
import com.oblerex.conference7.util.ParticipantEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * OnUserEvent and AttachHandler are both synchronized on the instance, so dispatching an event and
 * swapping or replaying handlers never interleave.
 */
public class ConferenceMediator
{
	/**
	 * Event type codes handled in the switch of OnUserEvent alongside the UserEventConst codes;
	 * event_enter_conference is also exempt from the pre-entry cache.
	 */
	final int 	event_enter_conference = 2;
	final int 	event_exit_conference = 3;
	
	static
	{
		// Runs once when the class is initialised, before any native method below can be called;
		// if the library cannot be found, class loading fails with UnsatisfiedLinkError.
		System.loadLibrary("conference");
	}
	
	/**
	 * UI handler that receives every forwarded Message. Posted Runnables read it when they run,
	 * not when they are posted, so a handler attached in between gets the message.
	 */
	private Handler m_handler = null;
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread constructing this
	 * object, so every Runnable posted in OnUserEvent runs on that thread, one after another, in
	 * posting order.
	 */
	private Handler	m_user_event_handl = new Handler();
	/**
	 * Current frames keyed by user id, or by slot index plus 5000 for frames without a user; every
	 * access in this class locks on the map itself.
	 */
	private HashMap<Integer, VideoData> m_video_data_map = new HashMap<Integer, VideoData>();
	/**
	 * Lookup by user id over the same entities as m_participant_list, rebuilt on each user-list
	 * event; the capacity of 100 only sizes the initial storage.
	 */
	private SparseArray<ParticipantEntity> m_user_entyties = new SparseArray<ParticipantEntity>(100);
	/**
	 * Participants in the order the native list gives them; this same instance is sent as
	 * Message.obj, so receivers see later changes made to it.
	 */
	private ArrayList<ParticipantEntity> m_participant_list = new ArrayList<ParticipantEntity>();
	/**
	 * Raw login JSON, kept so AttachHandler can read is_room_starter and view_id from it when
	 * binding after entry.
	 */
	private String m_login_json_str;
	/**
	 * The handler that was current when the enter-conference event arrived; while it is still
	 * m_handler, incoming events are cached for replay.
	 */
	private Handler old_handler = null;
	/**
	 * SparseArray holds one value per key, so a repeated event type keeps only its latest string,
	 * and replay walks keys in ascending type order rather than arrival order.
	 */
	private SparseArray<String> m_cached_events = new SparseArray<String>(); 
	private final int 		VIDEO_COUNT = 4;
	/**
	 * Set on the event thread when the enter-conference Runnable runs; until then, events other
	 * than channel connect and the entry success or failure codes are cached.
	 */
	boolean 		m_enter_conference_room = false;
	/**
	 * Tells AttachHandler to send the view to follow, the list and the cache on the next bind; set
	 * on entering the room and by follow-presenter-layout events.
	 */
	boolean			m_WaitingBindHandle = false;
	/**
	 * Own user id from login info; zero until that event, and all own-user filters in OnUserEvent
	 * compare against it.
	 */
	int 			m_myId = 0;
	int				m_active_speaker_id = 0;
	int				m_conference_mode = 0;
	/**
	 * Defaults, replaced by login info and by room video size events.
	 */
	int				m_video_max_width = 640;
	int 			m_video_max_height = 480;
	int				m_video_quality = 0;
	boolean			m_is_auto_accept_invitation = false;
	boolean 		m_is_room_starter = false;
	private boolean m_user_hang_up_before_enter_room = false;
	AudioCommon 	m_audio_media = new AudioCommon(this);
	/**
	 * Empty means no company override; when non-empty, GetVideoQuality parses it as the quality.
	 */
	private String mCompanyVideoQuality = "";
	private String mRoomVideoQuality = "";
	private boolean m_isExit = false;
	/**
	 * Uptime in milliseconds of the latest GetVideoCount call; zero before the first call.
	 */
	private long m_last_get_video_time = 0;
	/**
	 * Frames with a positive user id added since the last resetVChatVideoCount; frames without a
	 * user are not counted.
	 */
	private int mVideoCount = 0;
	private ThreadDecoderMgr mDecoderMgr = new ThreadDecoderMgr(this);
	/**
	 * Created with the mediator, so its full preview buffer is allocated at construction.
	 */
	private PreviewVideoFrame mVideoFrameData = new PreviewVideoFrame();
	/**
	 * Receives the event handler at construction; AttachHandler separately passes it each new UI
	 * handler as its broadcast target.
	 */
	private ConfDataHolder mDataHolder = new ConfDataHolder(m_user_event_handl);
	
	public int GetConfMode()
	{
		return m_conference_mode;
	}
	
	public void UpdateConfMode(int mode)
	{
		m_conference_mode = mode;
	}
	
	public ConfDataHolder getConfDataHolder()
	{
		return mDataHolder;
	}
	
	public boolean IsAutoAcceptInviting()
	{
		return m_is_auto_accept_invitation;
	}
	
	public void SetAutoAcceptInvitation(boolean value)
	{
		m_is_auto_accept_invitation = value;
	}
	
	/**
	 * Native entry points from the library loaded above; GetUserList and GetAudioConfParam must
	 * return JSON in the shapes parsed further down.
	 */
	public native boolean InitializeConference();
	public native boolean StartConference(String server);
	public native void EnableAEC(boolean enabled);
	public native void EnableAGC(boolean enabled);	
	public native String GetMenuOption(int type);	
	public native boolean ExitConference(boolean fast);
	public native boolean SendCommand(int command, String args);
	public native void SetInputSampleRate(int rate);
	public native void SetOutputSampleRate(int rate);
	public native void SendVideo(byte[] data, int width, int height, int element_size, int stride);
	public native void SendVideoWithResize(byte[] data, int width, int height, int scale_width, int scale_height, int element_size, int stride);
	public native void SendVideoWithResizeEx(byte[] data, int width, int height, int scale_width, int scale_height, int element_size, int stride, int rotation);
	public native void CommitHardwareDecodeEx(byte[] array, int width, int height, int stride, int fmt, int scale_width, int scale_height, int rotation, int codec);
	public native void CommitHardwareDecodeResult(byte[] array, int width, int height, int stride, int fmt, int scale_width, int scale_height);
	public native void SendEncodedVideo(byte[] data, int width, int height, int len, int format, boolean is_key_frame);
	public native static boolean RenderVideo(Surface surface1, Surface surface2, Surface surface3, Surface surface4);
	public native int	GetAudioData(byte[] array, int elem_size);
	public native void	SendAudio(byte[] array, int len);
	public native byte[] ResizeVideo(byte[] array, int width, int height, int scale_width, int scale_height, int element_size, int stride);
	public native byte[] ResizeVideoEx(byte[] array, int width, int height, int scale_width, int scale_height, int element_size, int stride, int rotation);
	public native byte[] ColorFmtConvert(byte[] array, int width, int height, int fmt_src, int fmt_dst, int rotation, int scale_width, int scale_height);
	public native boolean RotateVideoFrame(byte[] array, int width, int height, int fmt, int scale_width, int scale_height);
	public native void FilterUserVideo(int user_id, boolean filte_flag);
	public native void ForwardLocalRawVideo(byte[] array, int width, int height, int fmt, int rotation);
	public native String GetAudioConfParam();
	public native void SetAudioConfParam(float a, float b, int c, float d);
	public native String GetUserList();
	public native void LoadVideoData();
	public native void SetVideoParam(int w, int h, int q);
	public native void SetHardwareAcceleration(boolean flag, int fmt_src, int codecid);
	
	public int GetConfVideoWidth()
	{
		return m_video_max_width;
	}

	public int GetConfVideoHeight()
	{
		return m_video_max_height;
	}
	
	/**
	 * A non-empty company setting overrides m_video_quality; for example "3" yields 3, while a
	 * non-numeric string makes Integer.parseInt throw NumberFormatException.
	 */
	public int GetVideoQuality()
	{
		if (!getCompanyVideoQuality().isEmpty())
			return Integer.parseInt(getCompanyVideoQuality());
		else
			return m_video_quality;
	}
	
	/**
	 * Caches the event when required, then hands it to ConfEventEnum or to the switch below. Most
	 * switch cases post a Runnable that turns value_str into a Message for m_handler. Being
	 * synchronized, it cannot run while AttachHandler swaps handlers or replays the cache.
	 */
	public synchronized void OnUserEvent(final int type, final String value_str)
	{
		// Events arriving before a handler is bound are cached and replayed in AttachHandler
		if ((old_handler == null) || (UserEventConst.event_channel_connn == type))
		{
			// Before entry, this keeps every event except channel connect and the entry success
			// and failure codes, which are delivered straight away; once m_enter_conference_room
			// is set, this branch caches nothing.
			if  ((!m_enter_conference_room) && (UserEventConst.event_channel_connn != type) && (type != event_enter_conference) && (type != UserEventConst.event_enter_conference_failed))
			{
				m_cached_events.append(type, value_str);
			}
		}
		else
		{
			// After the enter event, events are cached while the entry-time handler is still
			// current; the first event seen after a different handler is attached clears
			// old_handler instead, and caching ends.
			if (old_handler == m_handler)
			{
				m_cached_events.append(type, value_str);
			}
			else
			{
				old_handler = null;
			}
		}
		
		// Types known to ConfEventEnum go to the data holder on the calling thread and skip the
		// switch, though the caching above has already happened for them.
		ConfEventEnum conf_event = ConfEventEnum.getConfEvent(type);
		if (conf_event != null) {
			conf_event.onEvent(mDataHolder, value_str);
			return;
		}
		
		switch (type)
		{
		case UserEventConst.event_channel_connn:
			{
				// The connect payload is passed through unparsed under the "value" bundle key.
				m_user_event_handl.post(new Runnable() {
					@Override
					public void run() 
					{					
						Bundle bundle = new Bundle();				
						bundle.putString("value", value_str);
						Message message = m_handler.obtainMessage();				
						message.setData(bundle);
						message.what = ConfMessageConst.event_channel_connn;	
						m_handler.sendMessage(message);			
					}			
					});			
				}
			break;
		case event_enter_conference:
			{
				// Recorded on the calling thread before the post, so events arriving while this
				// Runnable is still queued are already cached by the branch above.
				old_handler = m_handler;
				m_user_event_handl.post(new Runnable() {
					@Override
					public void run() 
					{								
						// Both flags are set before message 63 is sent, so a handler attached in
						// response to it finds m_WaitingBindHandle set and gets the replay.
						m_enter_conference_room = true;						
						m_WaitingBindHandle = true;				
						Message message = m_handler.obtainMessage();				
						message.what = 63;					
						m_handler.sendMessage(message);				
					}		
				});		
			}
			break;
		case event_exit_conference:
			{
				m_user_event_handl.post(new Runnable()
				{			
					@Override			
					public void run()
					{				
						// Audio is stopped before the UI is told of the exit, and the raw payload
						// travels under "value".
						m_audio_media.Stop();				
						Bundle bundle = new Bundle();				
						bundle.putString("value", value_str);				
						Message message = m_handler.obtainMessage();				
						message.setData(bundle);				
						message.what = ConfMessageConst.event_exit_conference;					
						m_handler.sendMessage(message);				
						StopAudio();		
					}			
				});
			}
			break;
		case UserEventConst.event_user_enter:
			{
				m_user_event_handl.post(new Runnable() 				
				{					
					@Override					
					public void run() 
					{						
						JSONParser parser = new JSONParser();						
						try
						{
							// Only user_id is forwarded, as arg1; on a parse failure the error is
							// logged and nothing is sent.
							JSONObject json = (JSONObject)parser.parse(value_str);							
							Message message = m_handler.obtainMessage();							
							message.arg1 = Integer.parseInt( json.get("user_id").toString() );							
							message.what = ConfMessageConst.event_user_enter;							
							m_handler.sendMessage(message);						
						}
						catch (ParseException e)						   
						{							
							Log.e("event_user_enter", "parse error");						
						}					
					}				
				});
			}
			break;
		case UserEventConst.event_user_exit:
			{
				m_user_event_handl.post(new Runnable() 				
				{					
					@Override					
					public void run() 					
					{						
						JSONParser parser = new JSONParser();
						try 						
						{							
							JSONObject json = (JSONObject) parser.parse(value_str);							
							// The user id is parsed once and used for both the list removal and
							// the exit message.
							int user_id = Integer.parseInt( json.get("user_id").toString() );							
							boolean flag = false;							
							// Removes only the first entry with this id; m_user_entyties keeps the
							// entity until the next user-list event rebuilds it, so the name stays
							// resolvable.
							for (int i=0; i<m_participant_list.size(); i++)
							{								
								ParticipantEntity entyty = m_participant_list.get(i);								
								if (entyty.id == user_id)								
								{									
									m_participant_list.remove(i);									
									flag = true;									
									break;								
								}							
							}							
							// The list-changed message goes out only when an entry was removed,
							// while the exit message below is sent in either case.
							if (flag)							
							{								
								Message message = m_handler.obtainMessage();								
								message.what = ConfMessageConst.event_user_list_changed;								
								message.obj = m_participant_list;								
								m_handler.sendMessage(message);
							}							
							
							Message message = m_handler.obtainMessage();							
							message.arg1 = user_id;							
							message.what = ConfMessageConst.event_user_exit;							
							m_handler.sendMessage(message);							
						} 						
						catch (ParseException e) 							
						{							 
							Log.e("event_user_enter", "parse error");						
						}					
					}	
				});
			}
			break;
		case UserEventConst.event_user_list_changed:
			{
				m_user_event_handl.post(new Runnable() 				
				{					
					@Override					
					public void run() 					
					{						
						// The list is fetched from the native side rather than taken from
						// value_str; an empty string sends nothing.
						String json_str = GetUserList();						
						if (json_str.isEmpty() == false)		
						{					
							JSONParser parser = new JSONParser();						
							try 						
							{							
								// Counts participants with hand_up_speaking set; for three users
								// of whom two have it true, the data holder is told 2.
								int handup_count = 0;
								// The map and list are cleared and refilled under the map's lock,
								// so AddVideoData never reads names from a half-built map.
								synchronized (m_user_entyties)
								{
								m_user_entyties.clear();
								JSONArray json_array = (JSONArray)parser.parse(json_str);							
								JSONObject json = null; 							
								int userCount = json_array.size();							
								m_participant_list.clear();
								for (int i=0; i<userCount; i++)							
								{								
									ParticipantEntity entyty = new ParticipantEntity();								
									json =(JSONObject) json_array.get(i);
									// Every key read below must be present in each element, since
									// a missing key yields null and toString then throws
									// NullPointerException, outside the ParseException catch. A
									// repeated id replaces the earlier entity in the map but
									// appears twice in the list.
									entyty.id = Integer.valueOf( json.get("user_id").toString() );								
									entyty.name = json.get("user_name").toString();		
									entyty.type = Integer.valueOf(json.get("user_type").toString());
									entyty.has_audio_device = Boolean.parseBoolean( json.get("has_audio").toString() );								
									entyty.has_video_device = Boolean.parseBoolean( json.get("has_video").toString() );								
									entyty.audio_is_running = Boolean.parseBoolean( json.get("audio_running").toString() );								
									entyty.video_is_running = Boolean.parseBoolean( json.get("video_running").toString() );								
									entyty.is_speaker = Boolean.parseBoolean( json.get("is_speaker").toString() );								
									entyty.is_presenter = Boolean.parseBoolean( json.get("is_presenter").toString() );								
									entyty.is_screener = Boolean.parseBoolean( json.get("is_screener").toString() );								
									entyty.is_screen_controller = Boolean.parseBoolean( json.get("is_screen_controller").toString() );								
									entyty.hand_up_speaking = Boolean.parseBoolean( json.get("hand_up_speaking").toString() );
									handup_count += entyty.hand_up_speaking ? 1 : 0;
									entyty.is_request_presenter = Boolean.parseBoolean( json.get("hand_up_presenter").toString() );								
									entyty.is_request_screen_control = Boolean.parseBoolean( json.get("hand_up_screen_control").toString() );								
									entyty.is_local_audio_enabled = Boolean.parseBoolean( json.get("local_audio").toString() );								
									entyty.is_local_video_enabled = Boolean.parseBoolean( json.get("local_video").toString() );								
									entyty.is_remote_audio_enabled = Boolean.parseBoolean( json.get("remote_audio").toString() );									
									entyty.is_remote_video_enabled = Boolean.parseBoolean( json.get("remote_video").toString() );									
									entyty.is_monitor = Boolean.parseBoolean( json.get("is_monitor").toString() );
									entyty.is_locked = Boolean.parseBoolean( json.get("is_locked").toString() );									
									entyty.is_monitored = Boolean.parseBoolean( json.get("is_monitored").toString() );									
									entyty.image_col_1 = Integer.parseInt( json.get("image_col_1").toString() );									
									entyty.image_col_2 = Integer.parseInt( json.get("image_col_2").toString() );									
									entyty.image_col_3 = Integer.parseInt( json.get("image_col_3").toString() );									
									entyty.image_col_4 = Integer.parseInt( json.get("image_col_4").toString() );									
									entyty.image_col_5 = Integer.parseInt( json.get("image_col_5").toString() );									
									entyty.image_col_6 = Integer.parseInt( json.get("image_col_6").toString() );									
									m_participant_list.add(entyty);							
									m_user_entyties.put(entyty.id, entyty);							
								}						
								}
						
								Message message = m_handler.obtainMessage();							
								message.what = ConfMessageConst.event_user_list_changed;								
								message.obj = m_participant_list;
								// The hand-up count is stored before the message is sent, so the
								// UI reads the updated count when it handles it.
								mDataHolder.setHandUpNumber(handup_count);
								m_handler.sendMessage(message);							
							}
							catch (ParseException e) 						
							{							
								Log.e("conference", "parse error");						
							}					
						}				
					}			
				});
			}
			break;
		case UserEventConst.event_conference_mode_changed:
			{
				m_user_event_handl.post(new Runnable() {					
					@Override					
					public void run() 					
					{
						JSONParser parser = new JSONParser();						
						try 						
						{							
							JSONObject json = (JSONObject)parser.parse(value_str);
							// The mode goes out as arg1 only; m_conference_mode is changed by
							// login info or UpdateConfMode, not here.
							int type = Integer.parseInt( json.get("conf_mode").toString() );							
							Message message = m_handler.obtainMessage();							
							message.arg1 = type;							
							message.what = ConfMessageConst.event_conference_mode_changed;							
							m_handler.sendMessage(message);						
						} 							
						catch (ParseException e) 						
						{							
							Log.e("conference", "parse error");						
						}					
					}				
				});	
			}
			break;
		case UserEventConst.event_moderator_role_changed:
			{			
				m_user_event_handl.post(new Runnable() 				
				{					
					@Override					
					public void run() 					
					{						
						JSONParser parser = new JSONParser();						
						try 						
						{							
							JSONObject json = (JSONObject) parser.parse(value_str);							
							Message message = m_handler.obtainMessage();							
							// arg1 is the user whose moderator role changed and arg2 is the status
							// value exactly as received.
							message.arg1 = Integer.parseInt(json.get("user_id").toString());							
							message.arg2 = Integer.parseInt(json.get("status").toString());							
							message.what = ConfMessageConst.event_moderator_role_changed;							
							m_handler.sendMessage(message);						
						}
						catch (ParseException e) 						
						{							
							Log.e("event_user_enter", "parse error");						
						}					
					}				
				});
			}
			break;
		case UserEventConst.event_presenter_role_changed:
			{
				m_user_event_handl.post(new Runnable() 				
				{
					@Override					
					public void run() 					
					{						
						// Role payloads go to the UI unparsed under the "value" bundle key.
						Bundle bundle = new Bundle();						
						bundle.putString("value", value_str);						
						Message message = m_handler.obtainMessage();						
						message.setData(bundle);						
						message.what = ConfMessageConst.event_presenter_role_changed;						
						m_handler.sendMessage(message);					
					}				
				});
			}
			break;
		case UserEventConst.event_speaker_role_changed:
			{
				m_user_event_handl.post(new Runnable() 				
				{					
					@Override					
					public void run() 					
					{						
						Bundle bundle = new Bundle();						
						bundle.putString("value", value_str);						
						Message message = m_handler.obtainMessage();						
						message.setData(bundle);						
						message.what = ConfMessageConst.event_speaker_role_changed;						
						m_handler.sendMessage(message);					
					}				
				});
			}
			break;
		case UserEventConst.event_be_invited_presenter:
			{
				m_user_event_handl.post(new Runnable() 				
				{					
					@Override					
					public void run() 					
					{						
						// Invitations carry no data; value_str is not read.
						Message message = m_handler.obtainMessage();						
						message.what = ConfMessageConst.event_be_invited_presenter;						
						m_handler.sendMessage(message);					
					}				
				});
			}
			break;
		case UserEventConst.event_be_invited_speaker:
			{
				m_user_event_handl.post(new Runnable() 				
				{					
					@Override					
					public void run() 					
					{						
						Message message = m_handler.obtainMessage();						
						message.what = ConfMessageConst.event_be_invited_speaker;						
						m_handler.sendMessage(message);					
					}				
				});
			}
			break;
		case UserEventConst.event_local_audio_status_changed:
			{
				m_user_event_handl.post(new Runnable() 				
				{					
					@Override					
					public void run() 					
					{						
						JSONParser parser = new JSONParser();
						try 						
						{							
							JSONObject json = (JSONObject)parser.parse(value_str);
							int id = Integer.parseInt(json.get("user_id").toString());
							// Only changes to this client's own user are forwarded, with arg1 the
							// id and arg2 1 when enable is true, else 0. The channel is parsed but
							// not placed in the message.
							if (id == GetMyId())
							{
								int channel = Integer.parseInt(json.get("channel").toString());
								boolean flag = Boolean.parseBoolean(json.get("enable").toString());
	
								Message message = m_handler.obtainMessage();								
								message.arg1 = id;								
								message.arg2 = flag ? 1 : 0;								
								message.what = ConfMessageConst.event_local_audio_status_changed;							
								m_handler.sendMessage(message);						
							}
						} 						
						catch (ParseException e) 						
						{							
							Log.e("status_changed", "parse error");						
						}					
					}				
				});
			}
			break;
		case UserEventConst.event_local_video_status_changed:
			{
				m_user_event_handl.post(new Runnable() 				
				{					
					@Override					
					public void run() 					
					{						
						JSONParser parser = new JSONParser();						
						try 						
						{							
							JSONObject json = (JSONObject)parser.parse(value_str);							
							int id = Integer.parseInt(json.get("user_id").toString());		
							// Same own-user filter and arg encoding as the local audio case.
							if (id == GetMyId())
							{
								int channel = Integer.parseInt(json.get("channel").toString());								
								boolean flag = Boolean.parseBoolean(json.get("enable").toString());						
								Message message = m_handler.obtainMessage();								
								message.arg1 = id;	
								message.arg2 = flag ? 1 : 0;							
								message.what = ConfMessageConst.event_local_video_status_changed;							
								m_handler.sendMessage(message);							
							}
						}
						catch (ParseException e) 						
						{							
							Log.e("remote_user", "parse error");						
						}					
					}				
				});
			}
			break;
		case UserEventConst.event_remote_user_audio_status_changed:
			{
				m_user_event_handl.post(new Runnable() 				
				{					
					@Override					
					public void run() 					
					{						
						JSONParser parser = new JSONParser();						
						try 						
						{							
							JSONObject json = (JSONObject)parser.parse(value_str);							
							int id = Integer.parseInt(json.get("user_id").toString());
							// Like the local events, only an event carrying this client's own id
							// is forwarded, with arg2 taken from enable.
							if (id == GetMyId())
							{
								int channel = Integer.parseInt(json.get("channel").toString());								
								boolean flag = Boolean.parseBoolean(json.get("enable").toString());							
								Message message = m_handler.obtainMessage();								
								message.arg1 = id;	
								message.arg2 = flag ? 1 : 0;
								message.what = ConfMessageConst.event_remote_user_audio_status_changed;								
								m_handler.sendMessage(message);							
							}
						}
						catch (ParseException e) 							
						{							
							Log.e("remote_user", "parse error");						
						}					
					}				
				});
			}
			break;
		case UserEventConst.event_remote_user_video_status_changed:
			{
				m_user_event_handl.post(new Runnable() 				
				{					
					@Override					
					public void run() 					
					{						
						JSONParser parser = new JSONParser();						
						try 						
						{							
							JSONObject json = (JSONObject)parser.parse(value_str);							
							int id = Integer.parseInt(json.get("user_id").toString());
							// Same own-user filter and arg encoding as the remote audio case
							// above.
							if (id == GetMyId())
							{
								int channel = Integer.parseInt(json.get("channel").toString());								
								boolean flag = Boolean.parseBoolean(json.get("enable").toString());							
								Message message = m_handler.obtainMessage();								
								message.arg1 = id;	
								message.arg2 = flag ? 1 : 0;
								message.what = ConfMessageConst.event_remote_user_video_status_changed;								
								m_handler.sendMessage(message);							
							}
						}
						catch (ParseException e) 							
						{							
							Log.e("video_status_changed", "parse error");						
						}					
					}				
				});
			}
			break;
		case UserEventConst.event_user_chat_message:
			{
				m_user_event_handl.post(new Runnable() 				
				{					
					@Override					
					public void run() 					
					{						
						// Chat text reaches the UI as the raw JSON under "value".
						Bundle bundle = new Bundle();						
						bundle.putString("value", value_str);						
						Message message = m_handler.obtainMessage();						
						message.setData(bundle);						
						message.what = ConfMessageConst.event_user_chat_message;						
						m_handler.sendMessage(message);					
					}				
				});
			}
			break;
		case UserEventConst.event_active_speaker:
			{
				m_user_event_handl.post(new Runnable() 				
				{					
					@Override					
					public void run() 					
					{						
						JSONParser parser = new JSONParser();						
						try 						
						{							
							JSONObject json = (JSONObject) parser.parse(value_str);							
							Message message = m_handler.obtainMessage();							
							message.arg1 = Integer.parseInt( json.get("user_id").toString() );							
							message.what = ConfMessageConst.event_active_speaker;	
							m_handler.sendMessage(message);
							// The id is stored on the event thread after the message is sent; a
							// parse error leaves the previous speaker in place.
							m_active_speaker_id = message.arg1;
						}
						catch (ParseException e)						 
						{							
							Log.e("event_user_enter", "parse error");						
						}				
					}			
				});
			}
			break;
		case UserEventConst.event_custom_command_notification:
			{
				m_user_event_handl.post(new Runnable() 				
				{					
					@Override					
					public void run() 					
					{						
						Bundle bundle = new Bundle();						
						bundle.putString("value", value_str);						
						Message message = m_handler.obtainMessage();						
						message.setData(bundle);						
						message.what = ConfMessageConst.event_custom_command_notification;						
						m_handler.sendMessage(message);					
					}				
				});
			}
			break;
		case UserEventConst.event_follow_presenter_layout:
			{
				// Set at once on the calling thread, so a handler attached before this Runnable
				// runs still triggers the send and replay in AttachHandler.
				m_WaitingBindHandle = true;
				
				m_user_event_handl.post(new Runnable() 				
				{					
					@Override					
					public void run() 					
					{						
						Bundle bundle = new Bundle();						
						bundle.putString("value", value_str);						
						Message message = m_handler.obtainMessage();						
						message.setData(bundle);						
						message.what = ConfMessageConst.event_follow_presenter_layout;						
						m_handler.sendMessage(message);					
					}				
				});
			}
			break;
		case UserEventConst.event_login_info:
			{
				// Handled synchronously rather than posted, so m_myId and the video limits are set
				// before this call returns and before any later event's own-user check. The mode
				// is read from the coference_mode key.
				m_login_json_str = value_str;
				JSONParser parser = new JSONParser();						
				try 						
				{							
					JSONObject json = (JSONObject) parser.parse(m_login_json_str);
					// get id
					m_myId = Integer.parseInt( json.get("user_id").toString() );
					m_conference_mode = Integer.parseInt( json.get("coference_mode").toString() );
					m_video_max_width = Integer.parseInt( json.get("video_max_width").toString() );
					m_video_max_height = Integer.parseInt( json.get("video_max_height").toString() );
					m_is_room_starter = Boolean.parseBoolean( json.get("is_room_starter").toString() );
				}
				catch (ParseException e)						   
				{							
					Log.e("event_login_info", "parse error");						
				}		
			}
			break;
		case UserEventConst.event_room_video_size_changed:
			{
				m_user_event_handl.post(new Runnable()
				{
					@Override
					public void run() 					
					{							
						try 							
						{	
							JSONParser parser = new JSONParser();
							JSONObject json = (JSONObject) parser.parse(value_str);
							int w = Integer.parseInt( json.get("video_width").toString() );
							int h = Integer.parseInt( json.get("video_height").toString() );
							
							// The size is stored before the UI is notified, so GetConfVideoWidth
							// and GetConfVideoHeight already return it when the message arrives.
							m_video_max_width = w;
							m_video_max_height = h;
							
							Message message = m_handler.obtainMessage();
							message.arg1 = w;
							message.arg2 = h;
							message.what = ConfMessageConst.event_room_video_size_changed;
							m_handler.sendMessage(message);	
						} 
						catch (ParseException e)
						{							
							Log.e("conference", "parse error");						
						}					
					}
				});
			}
			break;
		case UserEventConst.event_user_hand_up_changed:
			{
				m_user_event_handl.post(new Runnable()
				{					
					@Override					
					public void run()
					{						
						JSONParser parser = new JSONParser();						
						try						
						{							
							JSONObject json = (JSONObject)parser.parse(value_str);							
							int user_id = Integer.parseInt( json.get("user_id").toString());														
							// Only this client's own hand state is forwarded, as arg1 of 1 or 0;
							// other users' hand state is carried in the participant list.
							if (user_id == GetMyId())							
							{								
								Message message = m_handler.obtainMessage();								
								int flag = Boolean.parseBoolean(json.get("is_handing_up").toString()) ? 1 : 0;								
								message.arg1 = flag;								
								message.what = ConfMessageConst.event_user_hand_up_changed;	
								m_handler.sendMessage(message);						
							}						
						}						
						catch (ParseException e)						   
						{							
							Log.e("conference", "parse error");						
						}					
					}				
				});
			}
			break;
		case UserEventConst.event_update_bandwidth_measure:
			{
				m_user_event_handl.post(new Runnable()
				{
					@Override
					public void run() 					
					{
						JSONParser parser = new JSONParser();
						try 	
						{
							JSONObject json = (JSONObject) parser.parse(value_str);						
							// The status value goes out unchanged as arg1.
							int status = Integer.parseInt(json.get("status").toString());							
							Message message = m_handler.obtainMessage();							
							message.arg1 = status;							
							message.what = ConfMessageConst.event_update_bandwidth_measure;
							m_handler.sendMessage(message);						
						}						
						catch (ParseException e)
						{							
							Log.e("conference", "parse error");						
						}					
					}				
				});
			}
			break;
		case UserEventConst.event_update_presenter_button_status:
			{
				m_user_event_handl.post(new Runnable()
				{
					@Override
					public void run() 					
					{
						JSONParser parser = new JSONParser();
						try 						
						{							
							JSONObject json = (JSONObject) parser.parse(value_str);
							// The status value goes out unchanged as arg1.
							int status = Integer.parseInt(json.get("status").toString());							
							Message message = m_handler.obtainMessage();							
							message.arg1 = status;							
							message.what = ConfMessageConst.event_update_presenter_button_status;		
							m_handler.sendMessage(message);						
						}						
						catch (ParseException e)						   
						{							
							Log.e("conference", "parse error");						
						}					
					}				
				});
			}
			break;
		case UserEventConst.event_enter_conference_failed:
			{
				m_user_event_handl.post(new Runnable()
				{
					@Override
					public void run() 					
					{
						JSONParser parser = new JSONParser();
						try 						
						{							
							JSONObject json = (JSONObject) parser.parse(value_str);
							// Message 64 carries error_code as arg1; like the connect and entry
							// events, this type is excluded by the pre-entry caching check.
							int error_code = Integer.parseInt(json.get("error_code").toString());							
							Message message = m_handler.obtainMessage();							
							message.what = 64;							
							message.arg1 = error_code;							
							m_handler.sendMessage(message);						
						}						
						catch (ParseException e)						   
						{							
							Log.e("conference", "parse error");						
						}					
					}				
				});
			}
			break;
		default:
			break;
		}
	}
	
	public void DecodeVideo(byte[] array, int elem_size, int width, int height, boolean is_key_frame, int len, int fmt, int rotate, int codecid)
	{
		// The encoded frame goes to the decoder manager with its length, format, rotation and
		// codec; elem_size is not passed on.
		mDecoderMgr.Decode(array, width, height, is_key_frame, len, fmt, rotate, codecid);
	}
	
	public int getVChatCount()
	{
		// Rises with every user frame added; only resetVChatVideoCount sets it back to zero,
		// GetVideoCount does not.
		return mVideoCount;
	}
	
	public void resetVChatVideoCount()
	{
		mVideoCount = 0;
	}
	
	/**
	 * Frames with a positive user id keep their flag and raise mVideoCount; all others are stored
	 * with the flag false.
	 */
	public void AddVideoData(int index, int user_id, byte[] array, int width, int height, int len, int fmt, boolean flag)
	{
		VideoData data = new VideoData();
			
		if (user_id > 0)
		{
			data.Set(index, user_id, array, width, height, len, fmt, flag);
			mVideoCount++;
		}
		else
		{
			data.Set(index, user_id, array, width, height, len, fmt, false);
		}
		
		// Frames without a user are keyed by their slot index, offset past 5000
		if (user_id <= 0)
		{
			// For example, slot 3 without a user is stored under 5003. GetVideoData reports such
			// frames with user id 0.
			user_id = index + 5000;
		}
		
		// The name is read under the map's lock so it cannot race the user-list rebuild; the
		// lookup uses the computed key.
		synchronized (m_user_entyties)
		{
			ParticipantEntity entyty = m_user_entyties.get(user_id, null);
			
			if (entyty != null)
			{
				data.SetUserName(entyty.name);
			}
		}
		
		// A later frame for the same key replaces the earlier one, so the map holds at most one
		// frame per user or empty slot.
		synchronized (m_video_data_map)
		{
			m_video_data_map.put(user_id, data);
		}
	}
	
	public void StartAudio(Context context)
	{
		m_audio_media.StartEx(context);
	}
	
	public void SwitchToInCallMode(boolean is_incall_mode)
	{
		m_audio_media.SetAudioInCallMode(is_incall_mode);
	}
	
	/**
	 * Clears the frame map and asks the native side to load video data again, then returns the
	 * slot count for the layout: 4 in landscape, 9 otherwise, however many frames were loaded.
	 */
	public int GetVideoCount()
	{
		// Either branch records the current uptime, so after any call m_last_get_video_time is
		// non-zero.
		if (m_last_get_video_time > 0)
		{
			long current_time = SystemClock.uptimeMillis();
			
			m_last_get_video_time = SystemClock.uptimeMillis();
		}
		else
		{
			m_last_get_video_time = SystemClock.uptimeMillis();
		}
		
		// Clearing first means GetVideoData finds only frames stored since this call.
		synchronized (m_video_data_map)
		{
			m_video_data_map.clear();
		}	
		
		LoadVideoData();
		
		if (GrobalParams.GetInstance().ConfViewLandscape)
			return 4;
		else
			return 9;
	}
	
	/**
	 * Scans every entry for the one whose slot index matches, so cost grows with the number of
	 * frames. If several entries share an index, the one returned depends on HashMap iteration
	 * order; null when none matches.
	 */
	public VideoData GetVideoData(int index)
	{
		synchronized (m_video_data_map)
		{
			Iterator<Integer> iterator = m_video_data_map.keySet().iterator();
			while (iterator.hasNext())
			{
				Integer key = iterator.next();
				VideoData data = m_video_data_map.get(key);
				if (data.GetIndex() == index)
				{
					if (data.GetUserId() <= 0)
					{ 
						// The change is made on the stored object itself, so later reads of the
						// same entry also see 0.
						data.SetUserId(0);
					}
					
					return data;
				}
			}
		}	

		return null;
	}
	
	/**
	 * Makes handler the target for all later messages and returns the previous one so a caller can
	 * restore it. While a bind is awaited, it sends the presenter view to follow, the current
	 * participant list and every cached event, then empties the cache.
	 */
	public synchronized Handler AttachHandler(Handler handler)
	{
		Handler old_handler = m_handler;
		
		mDataHolder.SetBroadcastHandler(handler);
		m_handler = handler;
		
		if (m_WaitingBindHandle == true)
		{
			// Cleared first, so a second attach with no new entry or layout event skips this
			// block.
			m_WaitingBindHandle = false;
			
			int share_id = -1;
			
			JSONParser parser = new JSONParser();							
			try							   
			{
				// Needs m_login_json_str from an earlier login info event. A room starter keeps
				// share_id at -1 and sends no layout message; for a non-starter with view_id 2,
				// {"view_id":2} is sent under "value".
				JSONObject json = (JSONObject) parser.parse(m_login_json_str);
				boolean is_room_starter = Boolean.parseBoolean( json.get("is_room_starter").toString() );
				if (is_room_starter == false)
				{
					share_id = Integer.parseInt(json.get("view_id").toString());
				}	
				
				if (share_id >= 0)
				{
					json = new JSONObject();
					json.put("view_id", share_id);
					String json_str = JSONValue.toJSONString(json);
					Bundle bundle = new Bundle();						
					bundle.putString("value", json_str);						
					Message message = m_handler.obtainMessage();						
					message.setData(bundle);						
					message.what = ConfMessageConst.event_follow_presenter_layout;						
					m_handler.sendMessage(message);
				}

			} 						
			catch (ParseException e) 						
			{							
				Log.e("event_user_enter", "parse error");						
			}
			
			// Resent as is, because list messages sent earlier went to the previous handler.
			if (m_participant_list.size() > 0)
			{
				Message message = m_handler.obtainMessage();							
				message.what = ConfMessageConst.event_user_list_changed;								
				message.obj = m_participant_list;							
				m_handler.sendMessage(message);	
			}
			
			if (m_cached_events.size() > 0)
			{
				for (int i=0; i<m_cached_events.size(); i++)
				{
					int event = m_cached_events.keyAt(i);

					// Each cached event passes through OnUserEvent again and now posts to the new
					// handler; Java monitors are reentrant, so the nested synchronized call
					// proceeds while this method holds the lock.
					OnUserEvent(event, m_cached_events.get(event));
				}
				
				// Cleared only after the loop, so the whole cache is replayed in one pass.
				m_cached_events.clear();
			}
		}
		
		return old_handler;
	}
	
	public int GetMyId()
	{
		return m_myId;
	}
	
	public boolean IsModerator()
	{
		// Looks up this client's own entity; false until a user list containing m_myId has been
		// loaded.
		ParticipantEntity entity= m_user_entyties.get(GetMyId(), null);
		
		return ((entity != null) && (entity.type == UserType.PT_MODERATOR));
	}
	
	public boolean IsPresenter()
	{
		// Same own-user lookup; an absent entity counts as not presenter.
		ParticipantEntity entity= m_user_entyties.get(GetMyId(), null);
		
		if (entity != null)
		{
			return entity.is_presenter;
		}
		
		return false;
	}
	
	public boolean IsSpeaker()
	{
		// Same own-user lookup; an absent entity counts as not speaker.
		ParticipantEntity entity= m_user_entyties.get(GetMyId(), null);
		
		if (entity != null)
		{
			return entity.is_speaker;
		}
		
		return false;
	}
	
	public void StopAudio()
	{
		if (m_audio_media != null)
		{
			m_audio_media.Stop();
		}
	}
	
	public void StopDecode()
	{
		mDecoderMgr.Release();
	}
	
	public int GetUserCount()
	{
		return m_participant_list.size();
	}
	
	/**
	 * Empties only the list; m_user_entyties keeps its entries, so GetUserNameById and the role
	 * checks still answer until the next list event.
	 */
	public void CleanUserList()
	{
		m_participant_list.clear();
	}
	
	public String GetUserNameById(int user_id)
	{
		// Returns an empty string, never null, for an unknown id.
		ParticipantEntity p_entyty = m_user_entyties.get(user_id, null);
		
		if (p_entyty != null)
		{
			return p_entyty.name;
		}
		
		return "";
	}
	
	/**
	 * Reads the native audio parameters as JSON into a new AudioProfile; returns null after a
	 * parse error, so callers must check for it.
	 */
	public AudioProfile GetAudioProfile()
	{
		String param_str = GetAudioConfParam();
		JSONParser parser = new JSONParser();
		
		try 
		{
			JSONObject json = (JSONObject) parser.parse(param_str);
			AudioProfile profile =  new AudioProfile();
			profile.agc_gain = Float.parseFloat( json.get("agc_gain").toString() );
			profile.agc_default = Float.parseFloat( json.get("agc_default").toString() );
			profile.delay = Integer.parseInt( json.get("delay").toString() );
			profile.aec_ratio = Float.parseFloat( json.get("aec_ratio").toString() );		
			return profile;
		} 
		
		catch (ParseException e) 
		{
			Log.e("GetAudioProfile", "parse error");
		}
		return null;
	}
	
	/**
	 * Holder filled by GetAudioProfile; as an inner class, each instance keeps a reference to its
	 * mediator.
	 */
	public class AudioProfile
	{
		public float 	agc_gain = 0.0f;
		public float	agc_default = 0.0f;
		public float 	aec_ratio;
		public int		delay = 0;
	}

	public String getCompanyVideoQuality() 
	{
		return mCompanyVideoQuality;
	}

	public void setCompanyVideoQuality(String companyVideoQuality) 
	{
		mCompanyVideoQuality = companyVideoQuality;
	}

	public String getRoomVideoQuality() 
	{
		return mRoomVideoQuality;
	}

	public void setRoomVideoQuality(String roomVideoQuality) 
	{
		mRoomVideoQuality = roomVideoQuality;
	}
	
	/**
	 * Stops audio, releases the decoder and clears the cancel flag before marking the mediator
	 * exited; ExitConference is not called here and the handler stays attached.
	 */
	public void Stop()
	{
		StopAudio();
		StopDecode();
		ResetCallingStatus();
		m_isExit = true;
	}
	
	public boolean IsExited()
	{
		return m_isExit;
	}
	
	public boolean IsRoomStarter()
	{
		return m_is_room_starter;
	}
	
	/**
	 * Copies the frame into the preallocated buffer with its width and height; the rotation
	 * argument is not stored.
	 */
	public void UpdatePreviewVideoFrame(byte[] array, int array_len, int width, int height, int rotation)
	{
		mVideoFrameData.Set(array, array_len, width, height);
	}
	
	/**
	 * Returns the shared frame object itself, whose buffer the next UpdatePreviewVideoFrame
	 * overwrites.
	 */
	public PreviewVideoFrame getPreviewVideoFramAfterRotation()
	{
		return mVideoFrameData;
	}
	
	/**
	 * Marks a hang-up before entering the room; ResetCallingStatus and Stop clear it.
	 */
	public void UserCancelCalling()
	{
		m_user_hang_up_before_enter_room = true;
	}
	
	public void ResetCallingStatus()
	{
		m_user_hang_up_before_enter_room = false;
	}
	
	public boolean IsUserCancelCalling()
	{
		return m_user_hang_up_before_enter_room;
	}
	
	/**
	 * Holds the latest preview frame in one fixed buffer, so updates allocate nothing.
	 */
	public class PreviewVideoFrame
	{
		private int mWidth = 0;
		private int mHeight = 0;
		private int mDataLen = 0;
		/**
		 * 3840 × 2160 × 3 = 24,883,200 bytes, allocated when the holder is created.
		 */
		public static final int DATA_BUFFER_SIZE = 3840 * 2160 * 3;
		private byte[] mDataBuff = new byte[DATA_BUFFER_SIZE];
		
		void reset()
		{
			// Only the length is reset; the previous bytes stay in the buffer.
			mDataLen = 0;
		}
		
		public void Set(byte[] array, int array_len, int width, int height)
		{
			// array_len must not exceed the buffer size or the source array's length, or
			// System.arraycopy throws IndexOutOfBoundsException before any field below changes.
			System.arraycopy(array, 0, mDataBuff, 0, array_len); 
			mWidth = width;
			mHeight = height;
			mDataLen = array_len;
		}
		
		public int getWidth()
		{
			return mWidth;
		}
		
		public int getHeight()
		{
			return mHeight;
		}
		
		public byte[] getData()
		{
			// Returns the whole buffer; only the first getDataLen bytes belong to the current
			// frame.
			return mDataBuff;
		}
		
		public int getDataLen()
		{
			return mDataLen;
		}
	}
}
