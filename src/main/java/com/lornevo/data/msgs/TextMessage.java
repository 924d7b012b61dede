/*
 * A plain-text message whose text is the "content" value itself, a JSON string rather than an
 * object. It reads, writes and forwards that one field on top of Message.
 */
package com.lornevo.data.msgs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class TextMessage extends Message {
	private static final long serialVersionUID = 6424544452386786089L;
	
	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public void fromJsonObject(JsonObject jsonObject) {
		if(jsonObject== null || !(jsonObject instanceof JsonObject)) {
			return;
		}
		
		super.fromJsonObject(jsonObject);
		
		JsonElement contentJsonElement = jsonObject.get("content");
		// Only a primitive content is taken; an object or array there leaves the text unchanged.
		if(contentJsonElement!=null && contentJsonElement.isJsonPrimitive()) {
			this.setText(contentJsonElement.getAsString());
		}
	}

	@Override
	public JsonObject toJsonObject() {
		JsonObject jsonObject = super.toJsonObject();
		
		// With no text, the "content" key is omitted rather than written as null.
		if(this.getText()!=null) {
			jsonObject.addProperty("content", text);
		}
		
		return jsonObject;
		
	}

	@Override
	public void fromContentJsonElement(JsonElement jsonElement) {
		this.setText(jsonElement.getAsString());
	}

	@Override
	public Message toForwardMessage() {
		TextMessage textMessage = (TextMessage) super.toForwardMessage();
	
		textMessage.setText(this.getText());
		
		return textMessage;
	}

	@Override
	public JsonElement toContentJsonElement() {
		return new JsonPrimitive(text);
	}

}
