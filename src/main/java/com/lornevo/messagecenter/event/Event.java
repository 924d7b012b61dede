/*
 * Decodes incoming JSON messages into typed event objects and holds the fields every event shares.
 * getEventFromJsonObject reads the numeric eventType and picks a subclass from typeMapping; for
 * command events it picks from commandMapping, keyed by commandType. It then creates the subclass
 * by reflection and lets that subclass's fromJsonObject fill it, while conference types go through
 * the Json helper instead. Each subclass override calls this class's fromJsonObject first, which
 * calls DataObject's, so shared keys are read before subclass keys.
 */
package com.lornevo.messagecenter.event;

import com.lornevo.Json;
import com.lornevo.data.DataObject;
import com.lornevo.messagecenter.event.conference.AnswerConferenceEvent;
import com.lornevo.messagecenter.event.conference.EndConferenceEvent;
import com.lornevo.messagecenter.event.conference.EnterConferenceEvent;
import com.lornevo.messagecenter.event.conference.StartConferenceEvent;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.Hashtable;

/**
 * Base of the event hierarchy. A subclass can come out of getEventFromJsonObject only once its
 * class is put in one of the maps below or added to the conference switch.
 */
public class Event extends DataObject {
	
	public final static String  EVENT_ACTION_ISFRISTFROMUILOGIN="ACTION_ISFIRSTFROMUILOGIN";
	private static final long serialVersionUID = 2455570476365508565L;
	/**
	 * Gson's annotation gives this field the JSON name eventTime, the same key fromJsonObject
	 * reads through FIELD_EVENT_TIME.
	 */
	@SerializedName("eventTime")
	private long time;
	/**
	 * These are numeric eventType codes. Only the codes put in typeMapping, TYPE_COMMAND and the
	 * four conference codes yield an object from getEventFromJsonObject, so TYPE_DELETETOPIC (12),
	 * TYPE_USERGROUP (41) or TYPE_PARTICIPANT (31) give null.
	 */
	public final static int TYPE_ADDTOPICENTITY = 1;
	public final static int TYPE_UPDATE_TOPIC_ENTITY = 2;
	public final static int TYPE_DELETETOPICENTITY = 3;
	public static final int TYPE_ADDTOPIC = 11;
	public static final int TYPE_TOPICREAD = 21;
	public static final int TYPE_UPDATETOPIC = 13;
	public static final int TYPE_DELETETOPIC = 12;
	public static final int TYPE_ADDURLENTITY = 51;
	public static final int TYPE_UPDATEURLENTITY = 52;
	public static final int TYPE_DELETEURLENTITY = 53;
	public static final int TYPE_USERGROUP = 41;
	public static final int TYPE_COMMAND = 61;
	public static final int TYPE_TARGET_USERUPDATE=45;
	public static final int TYPE_SHARELOCATIONEVENT_EVENT = 101;
	public static final int TYPE_REQUESTLOCATION = 42;  //发起接受位置请求
	public static final int TYPE_SERVICE_PER_CHANGED_EVENT = 301; // 当前用户权限变化
	public static final int TYPE_PARTICIPANT = 31;   //会话中，无人联系时间监听
	 
	/*
	 * 实时语音接口
	 */
	/**
	 * 主动被邀请接口
	 */
	public static final int TYPE_INVITED_VOIPCALL_EVENT = 91;
	/**
	 * 拒绝邀请事件
	 */
	public static final int TYPE_REJECT_VOIPCALL_EVENT = 92;
	/**
	 * 终止通话事件
	 */
	public static final int TYPE_CANCELVOIPBYCALLER_EVENT = 93;
	/**
	 * 已经应答事件
	 */
	public static final int TYPE_ANSWERVOIPCALL_EVENT = 94;
	
	/*
	 * 实时音视频接口
	 */
	/**
	 * 实时视频邀请
	 */
	public static final int TYPE_INVITE_WEBRTC_EVENT = 201;
	/**
	 * 拒绝实时视频
	 */
	public static final int TYPE_REJECTE_WEBRTC_EVENT = 202;
	/**
	 * 取消实时视频
	 */
	public static final int TYPE_CANCEL_WEBRTC_EVENT = 203;
	/**
	 * 应答实时视频
	 */
	public static final int TYPE_ANSWERE_WEBRTC_EVENT = 204;
	
    public static final int TYPE_READ_NOTEORCOMMENT_EVENT =81;//回执事件
    public static final int TYPE_ADD_NOTE_EVENT =82;//评论
    public static final int TYPE_ADD_COMMENT_EVENT =83;
    
    public static final int TYPE_TC_START_EVENT =96;
    public static final int TYPE_TC_REJECTED_EVENT =97;
    public static final int TYPE_TC_ANSWERED_EVENT =99;
    public static final int TYPE_TC_CANCELLED_EVENT =98;
    
    /*
     * 群组会议
     */
    public static final int TYPE_START_CONFERENCE = 111;
    /**
     * The conference codes appear in neither map; getEventFromJsonObject reaches them through its
     * fallback switch.
     */
    public static final int TYPE_END_CONFERENCE = 112;
    public static final int TYPE_ANSWER_CONFERENCE = 113;
    public static final int TYPE_ENTER_CONFERENCE = 114;
    
    public static final String MODEL_SYNC = "syncDataModel";
    
	/**
	 * Maps eventType to the subclass instantiated for it. Hashtable rejects null keys and values,
	 * and all puts happen in the static block below, before any caller can reach the map.
	 */
	private static final Hashtable<Integer, Class<? extends Event>> typeMapping;
	static {
		typeMapping = new Hashtable<Integer, Class<? extends Event>>();
		typeMapping.put(TYPE_ADDTOPICENTITY, AddTopicEntityEvent.class);
		typeMapping.put(TYPE_UPDATE_TOPIC_ENTITY, UpdateTopicEntityEvent.class);
		typeMapping.put(TYPE_DELETETOPICENTITY, DeleteTopicEntityEvent.class);
		
		typeMapping.put(TYPE_ADDTOPIC, AddTopicEvent.class);
		typeMapping.put(TYPE_TOPICREAD, TopicReadEvent.class);
		typeMapping.put(TYPE_UPDATETOPIC, UpdateTopicEvent.class);
		typeMapping.put(TYPE_TARGET_USERUPDATE, UserUpdateEvent.class);
		
		typeMapping.put(TYPE_ADDURLENTITY, AddUrlEntityEvent.class);
		typeMapping.put(TYPE_UPDATEURLENTITY,UpdateUrlEntityEvent.class);
		typeMapping.put(TYPE_DELETEURLENTITY,DeleteUrlEntityEvent.class);
		
		
		typeMapping.put(TYPE_COMMAND, CommandEvent.class);
		typeMapping.put(TYPE_READ_NOTEORCOMMENT_EVENT, NoteOrCommentReadEvent.class);
		typeMapping.put(TYPE_ADD_NOTE_EVENT, AddNoteEvent.class);
		typeMapping.put(TYPE_ADD_COMMENT_EVENT, AddCommentEvent.class);
		
		typeMapping.put(TYPE_REQUESTLOCATION, RequestLocationEvent.class);
		typeMapping.put(TYPE_INVITED_VOIPCALL_EVENT, InvitedVoipCallEvent.class);
		typeMapping.put(TYPE_REJECT_VOIPCALL_EVENT, RejectVoipCallEvent.class);
		typeMapping.put(TYPE_CANCELVOIPBYCALLER_EVENT, CancelVoipByCallerEvent.class);
		typeMapping.put(TYPE_ANSWERVOIPCALL_EVENT, AnswerVoipCallEvent.class);
		typeMapping.put(TYPE_SHARELOCATIONEVENT_EVENT, ShareLocationEvent.class);
		
		typeMapping.put(TYPE_INVITE_WEBRTC_EVENT, InvitedWebRTCEvent.class);
		typeMapping.put(TYPE_REJECTE_WEBRTC_EVENT, RejectWebRTCEvent.class);
		typeMapping.put(TYPE_CANCEL_WEBRTC_EVENT, CancelWebRTCEvent.class);
		typeMapping.put(TYPE_ANSWERE_WEBRTC_EVENT, AnswerWebRTCEvent.class);
		
		typeMapping.put(TYPE_SERVICE_PER_CHANGED_EVENT, ServicePerChangedEvent.class);
		
		typeMapping.put(TYPE_TC_START_EVENT, InvitedTCEvent.class);
		typeMapping.put(TYPE_TC_ANSWERED_EVENT, AnswerTCEvent.class);
		typeMapping.put(TYPE_TC_REJECTED_EVENT, RejectTCEvent.class);
		typeMapping.put(TYPE_TC_CANCELLED_EVENT, CancelTCEvent.class);
	}
	
	/**
	 * Consulted only when eventType is TYPE_COMMAND. It maps the commandType string to a subclass,
	 * so sync gives SyncCommandEvent and location gives the plain CommandEvent.
	 */
	private static final Hashtable<String, Class<? extends Event>> commandMapping;
	static {
		commandMapping = new Hashtable<String, Class<? extends Event>>();
		// COMMANDTYPE_SYNC and COMMANDTYPE_LOCATION are declared further down, but as compile-time
		// String constants their values are already seen here. If they were made non-final, these
		// keys would be null and Hashtable.put would throw.
		commandMapping.put(Event.COMMANDTYPE_SYNC, SyncCommandEvent.class);
		commandMapping.put(Event.COMMANDTYPE_LOCATION, CommandEvent.class);
	}
	
	public static final String FIELD_EVENT_TYPE = "eventType";
	public static final String FIELD_EVENT_TIME = "eventTime";
	public static final String FIELD_EVENT_DOMAIN = "domain";
	public static final String FIELD_EVENT_COMMANDTYPE = "commandType";
	public static final String FIELD_EVENT_SYNCED = "synced";
	
	public static final String COMMANDTYPE_SYNC = "sync";
	public static final String COMMANDTYPE_LOCATION = "location";
	
	/**
	 * Adds nothing to DataObject's output, so the JSON holds only what that method serializes.
	 */
	@Override
	public JsonObject toJsonObject() {
		JsonObject jobject=super.toJsonObject();
		return jobject;
	}
	
	/**
	 * Returns a filled subclass instance, or null when eventType is missing or not a primitive,
	 * when no class matches, or when reflection fails. For example, {eventType:61,
	 * commandType:"sync"} gives SyncCommandEvent, {eventType:61} without commandType gives null,
	 * and {eventType:112} misses typeMapping and becomes EndConferenceEvent through the switch.
	 */
	public static Event getEventFromJsonObject(JsonObject jobject) {
		JsonElement typeElement = jobject.get(FIELD_EVENT_TYPE);
		if (typeElement == null || !typeElement.isJsonPrimitive()) {
			return null;
		}
		Event event = null;
		// A primitive that is not numeric, such as the string "abc", makes getAsInt throw rather
		// than return null.
		int type = typeElement.getAsInt();
		Class<? extends Event> cls = null;
		if (type == TYPE_COMMAND) {
			JsonElement cmdElement = jobject.get(FIELD_EVENT_COMMANDTYPE);
			if (cmdElement != null) {
				String cmd = cmdElement.getAsString();
				cls = commandMapping.get(cmd);
			}
		} else {
			cls = typeMapping.get(type);
			
		}
		// Each mapped class needs an accessible no-argument constructor. If newInstance fails, the
		// trace is printed and null is returned, while an exception thrown by fromJsonObject
		// propagates to the caller.
		if (cls != null) {
			try {
				//使用反射生成不同Event子类
				event = cls.newInstance();
				event.fromJsonObject(jobject);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} else {
			// Reached only when no map matched. Conference events are built by the Json helper
			// from the whole object, so fromJsonObject is not called for them here, and any other
			// unmatched code leaves event null.
			switch (type) {
			case TYPE_START_CONFERENCE:
				event = Json.getInstance().fromJson(jobject, StartConferenceEvent.class);
				break;
			case TYPE_END_CONFERENCE:
				event = Json.getInstance().fromJson(jobject, EndConferenceEvent.class);
				break;
			case TYPE_ANSWER_CONFERENCE:
				event = Json.getInstance().fromJson(jobject, AnswerConferenceEvent.class);
				break;
			case TYPE_ENTER_CONFERENCE:
				event = Json.getInstance().fromJson(jobject, EnterConferenceEvent.class);
				break;
			default:
				break;
			}
		}
		return event;
	}
	
	/**
	 * Of this per-event state, type, domain, commandType and synced come from JSON, while
	 * isAbandoned, action and modelType change only through their setters.
	 */
	private int type;
	private String domain;
	private String commandType;
	private boolean synced;
	private boolean isAbandoned;
	private int heartBeatTime;
	private String action;
	private String modelType;
	
	@Override
	public void fromJsonObject(JsonObject jobject) {
		// Each key is applied only when present, so missing keys keep the values already in the
		// object.
		if (jobject == null || !(jobject instanceof JsonObject)) {
			return;
		}
		super.fromJsonObject(jobject);
		JsonElement typeElement = jobject.get(FIELD_EVENT_TYPE);
		if (typeElement != null) {
			type = typeElement.getAsInt();
		}
		JsonElement domainElement = jobject.get(FIELD_EVENT_DOMAIN);
		if (domainElement != null) {
			domain = domainElement.getAsString();
		}
		JsonElement timeElement = jobject.get(FIELD_EVENT_TIME);
		if (timeElement != null) {
			time = timeElement.getAsLong();
		}
		JsonElement cmdElement = jobject.get(FIELD_EVENT_COMMANDTYPE);
		if (cmdElement != null) {
			commandType = cmdElement.getAsString();
		}
		JsonElement syncedElement = jobject.get(FIELD_EVENT_SYNCED);
		// For a non-boolean primitive, Gson's getAsBoolean parses the text, so any string other
		// than "true" reads as false.
		if (syncedElement != null)
			synced = syncedElement.getAsBoolean();
	}
	
	public boolean isSynced() {
		return synced;
	}

	public void setSynced(boolean synced) {
		this.synced = synced;
	}

	/**
	 * Takes a boxed Long and unboxes it into the primitive field, so passing null throws
	 * NullPointerException.
	 */
	public void setTime(Long resouceTime) {
		this.time=resouceTime;
		
	}
	public long getTime() {
		return this.time;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getDomain() {
		return domain;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	public String getCommandType() {
		return commandType;
	}
	public void setCommandType(String commandType) {
		this.commandType = commandType;
	}
	public boolean isAbandoned() {
		return isAbandoned;
	}
	public void setAbandoned(boolean isAbandoned) {
		this.isAbandoned = isAbandoned;
	}
	
	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getModelType() {
		return modelType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}

	/**
	 * Prints the JSON from toJsonObject; InvitedTCEvent replaces this with a plain field listing.
	 */
	@Override
	public String toString() {
		return toJsonObject().toString();
	}
}
