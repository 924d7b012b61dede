/*
 * Holds one user's read position in a topic and fills it from either of two JSON shapes that
 * differ only in the key used for the topic entity id. Keys missing from the input leave the
 * matching field at its earlier value. The time field is never read from JSON and is set only
 * through its setter.
 */
package com.lornevo.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class TopicRead extends DataObject {

	private String userId;
	private String topicEntityId;
	private Long sequence;
	private Long time;

	@Override
	public void fromJsonObject(JsonObject json) {
		if (json != null && json instanceof JsonObject) {
			JsonElement jsElement = json.get("uid");
			if (jsElement != null)
				this.userId = jsElement.getAsString();
			jsElement = json.get("seq");
			if (jsElement != null)
				this.sequence = jsElement.getAsLong();
			// Regular payloads carry the topic entity id under teid.
			jsElement = json.get("teid");
			if (jsElement != null)
				this.topicEntityId = jsElement.getAsString();
		}
	}
	
	public void fromSyncJsonObject(JsonObject json) {
		if (json != null && json instanceof JsonObject) {
			JsonElement jsElement = json.get("uid");
			if (jsElement != null)
				this.userId = jsElement.getAsString();
			jsElement = json.get("seq");
			if (jsElement != null)
				this.sequence = jsElement.getAsLong();
			// Sync payloads carry the topic entity id under eid. Apart from that key, this reads
			// exactly like fromJsonObject.
			jsElement = json.get("eid");
			if (jsElement != null)
				this.topicEntityId = jsElement.getAsString();
		}
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTopicEntityId() {
		return topicEntityId;
	}

	public void setTopicEntityId(String topicEntityId) {
		this.topicEntityId = topicEntityId;
	}

	public Long getSequence() {
		return sequence;
	}

	public void setSequence(Long sequence) {
		this.sequence = sequence;
	}

	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

}
