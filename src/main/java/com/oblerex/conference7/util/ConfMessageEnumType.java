/*
 * Maps numeric conference message codes to handlers, one enum constant per code, each unpacking an
 * Android Message and forwarding it to a ConfMessageContext. Callers find the constant with
 * getMessageEnum and then call onMessage with the shared context. Handlers read either arg1/arg2
 * or a JSON string stored under the "value" key of the message's Bundle, parsed with json-simple.
 * A ParseException is logged and the message is dropped. Some handlers only read fields and
 * forward nothing.
 */
package com.oblerex.conference7.util;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.oblerex.conference7.util.ConfConstValueDefine.ChannleType;
import com.oblerex.conference7.util.ConfConstValueDefine.NetworkConnType;

import java.util.ArrayList;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public enum ConfMessageEnumType
{
	/**
	 * The number given to each constant is the code that getMessageEnum matches. Codes must be
	 * unique, because the first match wins.
	 */
	MESSAGE_OPEN_APP_SHARE(1072) {
		public void onMessage(ConfMessageContext c, Message m) {
    		c.onOpenAppShareView();
		}
	},
	MESSAGE_CLOSE_APP_SHARE(1073) {
		public void onMessage(ConfMessageContext c, Message m) {
			c.onCloseAppShareView();
		}
	},
	MESSAGE_OPEN_SECOND_VIDEO(1047) {
		public void onMessage(ConfMessageContext c, Message m) {
			c.onOpenSecondVideo();
		}
	},
	MESSAGE_CLOSE_SECOND_VIDEO(1049) {
		public void onMessage(ConfMessageContext c, Message m) {
			c.onCloseSecondVideo();
		}
	},
	/**
	 * The JSON carries server, port, connection type, channel type and a status code. Apart from
	 * status 2 on the control channel, these values only produce log lines.
	 */
	MESSAGE_CHANNEL_CONNECTION(1001) {
		public void onMessage(ConfMessageContext c, Message m) {
			Bundle 		b   = m.getData();
			JSONParser  p   = new JSONParser();
			try {
				JSONObject  o   = (JSONObject) p.parse(b.getString("value"));
				
				@SuppressWarnings("unused")
				String  server 			= o.get("server").toString();
				@SuppressWarnings("unused")
				Integer port   			= Integer.parseInt(o.get("server_port").toString());
				
				Integer conn_type		= Integer.parseInt(o.get("connection_type").toString());
				if (conn_type == NetworkConnType.CONNECTION_TCP) {
					Log.w("network", "connect type : TCP");
				}
				else if (conn_type == NetworkConnType.CONNECTION_UDP) {
					Log.w("network", "connect type : UDP");
				}

				Integer channel_type	= Integer.parseInt(o.get("channel_type").toString());
				if (channel_type == ChannleType.CHANNEL_UNKNOWN) 
				{
					Log.e("network", "connect type : UNKNOWN");
				}
				
				// Going by the branches and their log texts: 0 is connected, 1 is failed, 2 is
				// disconnected and 3 is connecting.
				Integer channel_reson	= Integer.parseInt(o.get("channel_conn_status").toString());
				if (channel_reson == 0) 
				{
					Log.e("network", "Connection is ok!");
				} 
				else if (channel_reson == 2) 
				{
					// only a lost control channel ends the session
					if (channel_type == ChannleType.CHANNEL_CONTROL) {
						c.onControlChannelDisconnected();
					}
				} 
				else if (channel_reson == 1) 
				{
					Log.e("network", "Failed to connection");
				} 
				else if (channel_reson == 3) 
				{
					Log.e("network", "Connection...");
				}
			} catch (ParseException pe) {
				Log.e("event_channel_connn", "parse error");
			}
		}
	},
	
	MESSAGE_CONFERENCE_MODE_CHANGED(1012) {
		public void onMessage(ConfMessageContext c, Message m) 
		{
			int confMode = m.arg1;
		}
	},
	MESSAGE_USER_ENTER_ROOM(1004) {
		public void onMessage(ConfMessageContext c, Message m) {
			c.onUserEnter(m.arg1);
		}
	},
	MESSAGE_PRESENTER_BUTTON_CHANGED(1086) {
		public void onMessage(ConfMessageContext c, Message m) 
		{
			int presenterControl = m.arg1;
		}
	},
	MESSAGE_ACTIVE_SPEAKER_CHANGED(1033) {
		public void onMessage(ConfMessageContext c, Message m) 
		{
			int activeSpeaker = m.arg1;
		}
	},
	MESSAGE_CHAT_MSG(1032) {
		public void onMessage(ConfMessageContext c, Message m)
		{
			Bundle 		b   = m.getData();
			JSONParser  p   = new JSONParser();
			try {
				JSONObject  o   = (JSONObject) p.parse(b.getString("value"));
				// Both sender_id and message are read from the JSON; the id becomes a name later,
				// in onRemoteChat.
				int    		userId	  = Integer.parseInt(o.get("sender_id").toString());
				String 		message   = o.get("message").toString();
				
				c.onRemoteChat(message, userId);
			} catch (ParseException pe) {
				Log.e("event_user_chat_message", "parse error");
			}
		}
	},
	MESSAGE_CUSTOM_COMMAND_TYPE(1037) {
		public void onMessage(ConfMessageContext c, Message m) 
		{
			Bundle 		b   = m.getData();
			JSONParser  p   = new JSONParser();
			try {
				JSONObject  o   	= (JSONObject) p.parse(b.getString("value"));
				// cmd_type is passed on as the custom message code, and OnCustomMsg ignores codes
				// it does not handle.
				int    		message	= Integer.parseInt(o.get("cmd_type").toString());
				
				c.OnCustomMsg(message);
			} catch (ParseException pe) {
				Log.e("custom_command", "parse error");
			}
		}
	},
	MESSAGE_USER_HANDS_UP(1068) {
		public void onMessage(ConfMessageContext c, Message m) 
		{
			int userId = m.arg1;
		}
	},
	MESSAGE_USER_LIST_CHANGED(1006) {
		public void onMessage(ConfMessageContext c, Message m) {
			// m.obj must already hold the participant list. The cast is unchecked, so a wrong
			// element type only shows up when the list is used.
			@SuppressWarnings("unchecked")
			ArrayList<ParticipantEntity> user_list = (ArrayList<ParticipantEntity>)m.obj;
			
			c.onUserListChanged(user_list);
		}
	},
	MESSAGE_EXTI_CONFERENCE(1003) {
		public void onMessage(ConfMessageContext c, Message m) 
		{
			Bundle 		b   = m.getData();
			JSONParser  p   = new JSONParser();
			try {
				JSONObject  o   	= (JSONObject) p.parse(b.getString("value"));
				// Only exit_reason is forwarded; the description is read but not passed on.
				int    		reason	= Integer.parseInt(o.get("exit_reason").toString());
				@SuppressWarnings("unused")
				String 		result  = o.get("reason_description").toString();
				
				c.onExitConference(reason);
			} catch (ParseException pe) {
				Log.e("event_exit_conference", "parse error");
			}
		}
	},
	MESSAGE_MODERATOR_CHANGED(1013) {
		public void onMessage(ConfMessageContext c, Message m) 
		{
			int sourceId = m.arg1;
			int targetId = m.arg2;
		}
	},
	MESSAGE_PRESENTER_CHANGED(1015) {
		public void onMessage(ConfMessageContext c, Message m) {
			Bundle 		b   = m.getData();
			JSONParser  p   = new JSONParser();
			try {
				JSONObject  o   	 = (JSONObject) p.parse(b.getString("value"));
				@SuppressWarnings("unused")
				int     	userId   = Integer.parseInt(o.get("user_id").toString());
				@SuppressWarnings("unused")
				int         enabled  = Integer.parseInt(o.get("status").toString());
			} catch (ParseException pe) {
				Log.e("presenter_role_changed", "parse error");
			}
		}
	},
	MESSAGE_SPEAKER_CHANGED(1016) {
		public void onMessage(ConfMessageContext c, Message m) 
		{
			Bundle 		b   = m.getData();
			JSONParser  p   = new JSONParser();
			try {
				JSONObject  o   	 = (JSONObject) p.parse(b.getString("value"));
				int     	userId   = Integer.parseInt(o.get("user_id").toString());
				int         status  = Integer.parseInt(o.get("status").toString());
				
				// The status field goes in as the second argument, named target in
				// onSpeakerChanged.
				c.onSpeakerChanged(userId, status);
			} catch (ParseException pe) {
				Log.e("speaker_role_changed", "parse error");
			}
		}
	},
	MESSAGE_INVITE_YOU_TO_PRESENTER(1021) {
		public void onMessage(ConfMessageContext c, Message m) {
			c.onAcceptPresenterInvite();
		}
	},
	MESSAGE_INVITE_YOU_TO_SPEAK(1022) {
		public void onMessage(ConfMessageContext c, Message m) {
			c.onAcceptSpeakingInvite();
		}
	},
	MESSAGE_NETWORK_BANDWIDTH_CHANGED(1085) {
		public void onMessage(ConfMessageContext c, Message m) {
			int state = m.arg1;
			c.onNetworkBandwidthChanged(state);
		}
	},
	MESSAGE_LOCAL_VIDEO_STATE_CHANGED(1024) {
		public void onMessage(ConfMessageContext c, Message m) {
			// An arg2 of 1 or more means on, and 0 or less means off. The remote-change variants
			// below use the same rule and the same context call.
			c.onLocalVideoStateChanged(m.arg2 >= 1);
		}
	},
	MESSAGE_REMOTE_CHANGE_LOCAL_VIDEO_STATE(1028) {
		public void onMessage(ConfMessageContext c, Message m) {
			c.onLocalVideoStateChanged(m.arg2 >= 1);
		}
	},
	MESSAGE_LOCAL_AUDIO_STATE_CHANGED(1023) {
		public void onMessage(ConfMessageContext c, Message m) {
			c.onLocalAudioState(m.arg2 >= 1);
		}
	},
	MESSAGE_REMOTE_CHANGE_LOCAL_AUDIO_STATE(1027) {
		public void onMessage(ConfMessageContext c, Message m) {
			c.onLocalAudioState(m.arg2 >= 1);
		}
	},
	MESSAGE_ROOM_VIDEO_SIZE_CHANGED(1065) {
		public void onMessage(ConfMessageContext c, Message m) {
			int width = m.arg1;
			int height = m.arg2;
			// Only five exact sizes map to a quality level, from 640x480 as 0 up to 1920x1080 as
			// 4. Any other size, for example 1024x768, makes no call.
			if (width == 1920 && height == 1080) {
				c.getRoomListener().updateVideoQuality(4);
			}
			else if (width == 1280 && height == 720) {
				c.getRoomListener().updateVideoQuality(3);
			}
			else if (width == 960 && height == 720) {
				c.getRoomListener().updateVideoQuality(2);
			}
			else if (width == 800 && height == 600) {
				c.getRoomListener().updateVideoQuality(1);
			}
			else if (width == 640 && height == 480) {
				c.getRoomListener().updateVideoQuality(0);
			}
		}
	},
	MESSAGE_LAYOUT_CHANGED(1056) {
		public void onMessage(ConfMessageContext c, Message m) {
			Bundle 		b   = m.getData();
			JSONParser  p   = new JSONParser();
			try {
				JSONObject  o   		 = (JSONObject) p.parse(b.getString("value"));
				// view_id is the raw layout id, which onLayoutChanged maps to a view.
				int   	    layoutId = Integer.parseInt(o.get("view_id").toString());
				c.onLayoutChanged(layoutId);
			} catch (ParseException pe) {
				Log.e("follow_presenter_layout", "parse error");
			}
		}
	};
	
	private int		mMessageType;
	private ConfMessageEnumType(int type)
	{
		this.mMessageType = type;
	}
	
	/**
	 * Scans all constants one by one. It returns null for an unknown code, so callers must check
	 * the result before calling onMessage.
	 */
	public static ConfMessageEnumType getMessageEnum(int type) 
	{
		for(ConfMessageEnumType l : ConfMessageEnumType.values()) {
			if(l.mMessageType == type) return l;
		}
		
		return null;
	}
	
	public abstract void onMessage(ConfMessageContext c, Message m);
}
