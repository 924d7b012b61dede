/*
 * Holds the settings of one call or conference, read from a JSON object whose key names are the
 * FIELD_ constants. It also keeps the whole source JSON as a string so it can be handed back
 * later. fromJsonObject fills each field only when its key is present, so fields whose keys are
 * missing keep earlier values. remoteTitle and remoteLocalIconPath are never read from JSON and
 * change only through their setters. clone copies every field into a new instance.
 */
package com.lornevo.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Serializable;

/**
 * Implementing Cloneable lets the super.clone call in clone succeed, even though the copy itself
 * is built by hand.
 */
public class VoipConfig implements Serializable, Cloneable {

	private static final long serialVersionUID = 5582602663631379229L;

	/**
	 * Key lookups are case-sensitive. Most keys are capitalised, but the topic entity id key is
	 * lower-case teid.
	 */
	public static final String FIELD_CONFERENCE_SESSIONID = "SessionID";
	public static final String FIELD_CONFERENCE_HOSTID = "HostID";
	public static final String FIELD_CONFERENCE_HOSTCOMPANY = "HostCompany";
	public static final String FIELD_CONFERENCE_CLIENTID = "ClientID";
	public static final String FIELD_CONFERENCE_CLIENTNAME = "ClientName";
	public static final String FIELD_CONFERENCE_CLIENTDISPLAYNAME = "ClientDisplayName";
	public static final String FIELD_CONFERENCE_CLIENTCOMPANY = "ClientCompany";
	public static final String FIELD_CONFERENCE_TITLE = "Title";
	public static final String FIELD_CONFERENCE_VIDEOCALL = "VideoCall";
	public static final String FIELD_CONFERENCE_CALLTYPE = "CallType";
	public static final String FIELD_CONFERENCE_TOPICENTITYID = "teid";
	public static final String FIELD_CONFERENCE_SENDERID = "SenderID";
	public static final String FIELD_CONFERENCE_SENDERDISPLAYNAME = "SenderDisplayName";
	/* 多人视频通话 */
	public static final int VIDEOCALL_GROUP = 0;
	/* 一对一视频通话 */
	public static final int VIDEOCALL_SINGLE = 1;
	/* 视频呼叫 */
	public static final int CALLTYPE_VIDEO = 0;
	/* 语音呼叫 */
	public static final int CALLTYPE_AUDIO = 1;
	/* 接口呼叫 */
	public static final int CALLTYPE_VOICECALL = 2;
	/* 普通讲话组 */
	public static final int CALLTYPE_PTT_NORMAL = 3;
	/* 交互讲话组 */
	public static final int CALLTYPE_PTT_INTERACTIVE = 4;

	/**
	 * Because the raw JSON is kept as a String, it is written by Java serialization along with the
	 * rest of the object. Each getConfigJosnObj call parses a new JsonObject from it.
	 */
	private String configjsonObjStr;
	/* 会话ID */
	private String sessionId;
	/* 主持人ID */
	private String hostId;
	/* 主持人公司 */
	private String hostCompany;
	/* 一对一接收人ID */
	private String clientId;
	private String clientName;
	private String clientDisplayName;
	private String clientCompany;
	private String title;
	/* 视频会议类型 */
	private Integer videoCall;
	/* 通话类型（0： 视频呼叫 1： 语音呼叫 2： 接口呼叫 3： 普通讲话组 4：交互讲话组） */
	private Integer callType;
	/* 发起人ID */
	private String senderId;
	/* 发起人昵称 */
	private String senderDisplayName;
	/* 关联的话题ID */
	private String topicEntityId;
	private String remoteTitle;
	private String remoteLocalIconPath;

	public void fromJsonObject(JsonObject json) {
		// isJsonObject is true for any JsonObject, so only a null argument returns early, leaving
		// every field unchanged.
		if (json == null || json.isJsonObject() != true)
			return;
		// The full input is stored before any field is read, so keys this class does not parse are
		// still kept for getConfigJosnObj.
		this.configjsonObjStr = json.toString();
		JsonElement jsElement = json.get(VoipConfig.FIELD_CONFERENCE_SESSIONID);
		if (jsElement != null) {
			this.sessionId = jsElement.getAsString();
		}
		jsElement = json.get(VoipConfig.FIELD_CONFERENCE_HOSTID);
		if (jsElement != null) {
			this.hostId = jsElement.getAsString();
		}
		jsElement = json.get(VoipConfig.FIELD_CONFERENCE_HOSTCOMPANY);
		if (jsElement != null) {
			this.hostCompany = jsElement.getAsString();
		}
		jsElement = json.get(VoipConfig.FIELD_CONFERENCE_CLIENTID);
		if (jsElement != null) {
			this.clientId = jsElement.getAsString();
		}
		jsElement = json.get(VoipConfig.FIELD_CONFERENCE_CLIENTNAME);
		if (jsElement != null) {
			this.clientName = jsElement.getAsString();
		}
		jsElement = json.get(VoipConfig.FIELD_CONFERENCE_CLIENTDISPLAYNAME);
		if (jsElement != null) {
			this.clientDisplayName = jsElement.getAsString();
		}
		jsElement = json.get(VoipConfig.FIELD_CONFERENCE_CLIENTCOMPANY);
		if (jsElement != null) {
			this.clientCompany = jsElement.getAsString();
		}
		jsElement = json.get(VoipConfig.FIELD_CONFERENCE_TITLE);
		if (jsElement != null) {
			this.title = jsElement.getAsString();
		}
		jsElement = json.get(VoipConfig.FIELD_CONFERENCE_VIDEOCALL);
		if (jsElement != null) {
			// The value is stored as given and is not checked against VIDEOCALL_GROUP (0) or
			// VIDEOCALL_SINGLE (1). Gson's getAsInt also parses a numeric string, so "1" becomes
			// 1.
			this.videoCall = jsElement.getAsInt();
		}
		jsElement = json.get(VoipConfig.FIELD_CONFERENCE_CALLTYPE);
		if (jsElement != null) {
			// Stored unchecked. The constants give 0 for video, 1 for audio, 2 for
			// CALLTYPE_VOICECALL, 3 for a normal PTT group and 4 for an interactive PTT group.
			this.callType = jsElement.getAsInt();
		}
		jsElement = json.get(VoipConfig.FIELD_CONFERENCE_SENDERID);
		if (jsElement != null) {
			this.senderId = jsElement.getAsString();
		}
		jsElement = json.get(VoipConfig.FIELD_CONFERENCE_SENDERDISPLAYNAME);
		if (jsElement != null) {
			this.senderDisplayName = jsElement.getAsString();
		}
		jsElement = json.get(VoipConfig.FIELD_CONFERENCE_TOPICENTITYID);
		if (jsElement != null) {
			this.topicEntityId = jsElement.getAsString();
		}
	}
	
	public JsonObject getConfigJosnObj(){
		// Returns null until fromJsonObject or setConfigJosnObj has stored a string. Every call
		// parses that string again, so a caller may modify the returned object without affecting
		// this config.
		if (configjsonObjStr != null) {
			JsonParser parser=new JsonParser();
			return parser.parse(configjsonObjStr).getAsJsonObject();
		}
		return null;
	}
	
	public void setConfigJosnObj(JsonObject obj){
		// A null argument is ignored and any earlier JSON stays in place. Only the raw string is
		// replaced; the parsed fields such as sessionId keep their values.
		if (obj != null) {
			this.configjsonObjStr = obj.toString();
		}
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getHostId() {
		return hostId;
	}

	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

	public String getHostCompany() {
		return hostCompany;
	}

	public void setHostCompany(String hostCompany) {
		this.hostCompany = hostCompany;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public String getClientDisplayName() {
		return clientDisplayName;
	}

	public void setClientDisplayName(String clientDisplayName) {
		this.clientDisplayName = clientDisplayName;
	}

	public String getClientCompany() {
		return clientCompany;
	}

	public void setClientCompany(String clientCompany) {
		this.clientCompany = clientCompany;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Integer getVideoCall() {
		return videoCall;
	}

	public void setVideoCall(Integer videoCall) {
		this.videoCall = videoCall;
	}

	public Integer getCallType() {
		return callType;
	}

	public void setCallType(Integer callType) {
		this.callType = callType;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getSenderDisplayName() {
		return senderDisplayName;
	}

	public void setSenderDisplayName(String senderDisplayName) {
		this.senderDisplayName = senderDisplayName;
	}

	public String getTopicEntityId() {
		return topicEntityId;
	}

	public void setTopicEntityId(String topicEntityId) {
		this.topicEntityId = topicEntityId;
	}

	public String getRemoteTitle() {
		return remoteTitle;
	}

	public void setRemoteTitle(String remoteTitle) {
		this.remoteTitle = remoteTitle;
	}

	public String getRemoteLocalIconPath() {
		return remoteLocalIconPath;
	}

	public void setRemoteLocalIconPath(String remoteLocalIconPath) {
		this.remoteLocalIconPath = remoteLocalIconPath;
	}
	
	@Override
	public Object clone() {
		VoipConfig voipConfig;
		try {
			// The result of super.clone is discarded and a fresh instance is filled instead.
			// Because this class implements Cloneable, the call does not throw here.
			super.clone();
			voipConfig = new VoipConfig();
			// Every field is assigned here, including the two that fromJsonObject never sets. Any
			// field added to the class must also be copied in this block, or clones will silently
			// lose it.
			voipConfig.configjsonObjStr = this.configjsonObjStr;
			voipConfig.topicEntityId = this.topicEntityId;
			voipConfig.sessionId = this.sessionId;
			voipConfig.hostId = this.hostId;
			voipConfig.hostCompany = this.hostCompany;
			voipConfig.clientId = this.clientId;
			voipConfig.clientName = this.clientName;
			voipConfig.clientDisplayName = this.clientDisplayName;
			voipConfig.clientCompany = this.clientCompany;
			voipConfig.title = this.title;
			voipConfig.senderId = this.senderId;
			voipConfig.senderDisplayName = this.senderDisplayName;
			voipConfig.videoCall = this.videoCall;
			voipConfig.callType = this.callType;
			voipConfig.remoteLocalIconPath = this.remoteLocalIconPath;
			voipConfig.remoteTitle = this.remoteTitle;
			return voipConfig;
		} catch (CloneNotSupportedException exception) {
			exception.printStackTrace();
			// If cloning fails, the trace is printed and an empty config is returned instead of
			// throwing, so callers always receive a non-null VoipConfig.
			return new VoipConfig();
		}
	}
}
