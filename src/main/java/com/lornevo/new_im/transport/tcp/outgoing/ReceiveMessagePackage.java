/*
 * Builds the JSON for an outgoing chat message by adding message keys to the chatType object from
 * the parent. Each field is written only when non-null, so unset fields are left out of the JSON
 * rather than sent as null. The getters for content type, group id and client id return an empty
 * string in place of null. The mentioned-ids getter returns a fresh empty list in place of null.
 * The JSON still omits those keys, because toJSONObject reads the fields directly.
 */
package com.lornevo.new_im.transport.tcp.outgoing;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveMessagePackage extends OutgoingPakage {
	public static final String RECEIVE_MESSAGE_PACKAGE_CONTENTTYPE = "contentType";
	public static final String RECEIVE_MESSAGE_PACKAGE_CONTENT = "content";
	public static final String RECEIVE_MESSAGE_PACKAGE_CHATGROUPID = "tid";
	public static final String RECEIVE_MESSAGE_PACKAGE_LOGITUDE = "lo";
	public static final String RECEIVE_MESSAGE_PACKAGE_LATITUDE = "la";

	public static final String RECEIVE_MESSAGE_PACKAGE_CLIENTID = "cid";
	public static final String RECEIVE_MESSAGE_PACKAGE_PARTICIPANTIDS = "pids";
	public static final String RECEIVE_MESSAGE_PACKAGE_RESORCEIDS = "rids";

	public static final String RECEIVE_MESSAGE_PACKAGE_MENTIONEDIDS = "mids";
	public static final String RECEIVE_MESSAGE_PACKAGE_MENTIONEDALL = "ma";

	/**
	 * Fifteen minutes in milliseconds, 15 × 60 × 1000 = 900000.
	 */
	public static final long RETRY_TIME = TimeUnit.MINUTES.toMillis(15);
	/**
	 * Type 15, set through setType by the caller; this class does not assign it.
	 */
	public final static Integer RECEIVEMESSAGE_TYPE = 15;

	private String contentType;
	private JSONObject content;
	private String chatGroupId;
	private Double longitude;
	private Double Latitude;
	private String clientId;
	private String[] participantIds;
	private String[] rids;
	private List<String> mentionedIds;
	private Boolean mentionedAll;
	/**
	 * Held for callers only; toJSONObject does not write it.
	 */
	private Long sendTime;

	@Override
	public JSONObject toJSONObject() {
		// Starting from the parent's object keeps chatType in the same JSON as the message keys.
		JSONObject jsonObj = super.toJSONObject();
		// A JSONException from any put stops the keys after it, and the partly filled object is
		// still returned.
		try {
			if (contentType != null) {
				jsonObj.put(RECEIVE_MESSAGE_PACKAGE_CONTENTTYPE, contentType);
			}
			if (content != null) {
				// set content
				jsonObj.put(RECEIVE_MESSAGE_PACKAGE_CONTENT, content);
			}

			if (chatGroupId != null) {
				jsonObj.put(RECEIVE_MESSAGE_PACKAGE_CHATGROUPID, chatGroupId);
			}

			if (longitude != null) {
				jsonObj.put(RECEIVE_MESSAGE_PACKAGE_LOGITUDE, longitude);
			}

			if (Latitude != null) {
				jsonObj.put(RECEIVE_MESSAGE_PACKAGE_LATITUDE, Latitude);
			}

			if (clientId != null) {
				jsonObj.put(RECEIVE_MESSAGE_PACKAGE_CLIENTID, clientId);
			}

			// Copies the array element by element into a JSONArray, keeping order; an empty array
			// gives an empty JSON array, not a missing key.
			if (participantIds != null) {
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < participantIds.length; i++) {
					jsonArray.put(i, participantIds[i]);
				}
				jsonObj.put(RECEIVE_MESSAGE_PACKAGE_PARTICIPANTIDS, jsonArray);
			}

			if (rids != null) {
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < rids.length; i++) {
					jsonArray.put(i, rids[i]);
				}
				jsonObj.put(RECEIVE_MESSAGE_PACKAGE_RESORCEIDS, jsonArray);
			}

			// Reads the field, not getMentionedIds, so a null list omits the key, while an empty
			// list still writes an empty array.
			if (mentionedIds != null) {
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < mentionedIds.size(); i++) {
					jsonArray.put(i, mentionedIds.get(i));
				}
				jsonObj.put(RECEIVE_MESSAGE_PACKAGE_MENTIONEDIDS, jsonArray);
			}

			if (mentionedAll != null) {
				jsonObj.put(RECEIVE_MESSAGE_PACKAGE_MENTIONEDALL, mentionedAll);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	public String getContentType() {
		return contentType == null ? "" : contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public JSONObject getContent() {
		return content;
	}

	public void setContent(JSONObject content) {
		this.content = content;
	}

	public String getChatGroupId() {
		return chatGroupId == null ? "" : chatGroupId;
	}

	public void setChatGroupId(String chatGroupId) {
		this.chatGroupId = chatGroupId;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Double getLatitude() {
		return Latitude;
	}

	public void setLatitude(Double latitude) {
		Latitude = latitude;
	}

	public String getClientId() {
		return clientId == null ? "" : clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String[] getParticipantIds() {
		return participantIds;
	}

	public void setParticipantIds(String[] participantIds) {
		this.participantIds = participantIds;
	}

	public String[] getRids() {
		return rids;
	}

	public void setRids(String[] rids) {
		this.rids = rids;
	}

	public List<String> getMentionedIds() {
		// A null field yields a new list each call, so adding to the returned list does not store
		// anything in this packet.
		return mentionedIds == null ? new ArrayList<String>() : mentionedIds;
	}

	public void setMentionedIds(List<String> mentionedIds) {
		this.mentionedIds = mentionedIds;
	}

	public Boolean getMentionedAll() {
		return mentionedAll;
	}

	public void setMentionedAll(Boolean mentionedAll) {
		this.mentionedAll = mentionedAll;
	}

	public Long getSendTime() {
		return sendTime;
	}

	public void setSendTime(Long sendTime) {
		this.sendTime = sendTime;
	}
}
