/*
 * Event that adds a topic entity. It sets its own type on creation and, when parsed, builds the
 * entity and stamps it with latestRedDotSeq.
 */
package com.lornevo.messagecenter.event;

import com.lornevo.data.msgs.TopicEntity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class AddTopicEntityEvent extends Event {

	private static final long serialVersionUID = 7077369305114951219L;
	public static final String FIELD_ADDTOPICENTITYEVENT_TOPICENTITY = "te";
	
	private long latestRedDotSeq;
	private TopicEntity topicEntity;
	
	public AddTopicEntityEvent() {
		super();
		setType(TYPE_ADDTOPICENTITY);
	}
	
	@Override
	public void fromJsonObject(JsonObject jo) {
		if (jo == null) return;
		super.fromJsonObject(jo);
		
		JsonElement JSLatestRedDotSeq = jo.get("latestRedDotSeq");
		// Without this key the sequence keeps its prior value, which is zero on a fresh event.
		if (JSLatestRedDotSeq != null)
			latestRedDotSeq = JSLatestRedDotSeq.getAsLong();

		JsonElement te = jo.get(FIELD_ADDTOPICENTITYEVENT_TOPICENTITY);
		if (te != null && !te.isJsonNull()) {
			TopicEntity topicEntity = new TopicEntity();
			// The entity parses the whole event object, not just the 'te' element; 'te' only
			// decides whether this step runs.
			topicEntity.fromEventJsonObject(jo);
			topicEntity.setLatestRedDotSeq(latestRedDotSeq);
			this.topicEntity = topicEntity;
		}
	}

	public TopicEntity getTopicEntity() {
		return topicEntity;
	}

	public void setTopicEntity(TopicEntity topicEntity) {
		this.topicEntity = topicEntity;
	}
}
