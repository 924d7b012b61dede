/*
 * Adds a local thumbnail path to MediaMessage. fromJsonObject here only defers to MediaMessage and
 * sets no path; toForwardMessage copies the path onto the forwarded message.
 */
package com.lornevo.data.msgs;

import com.google.gson.JsonObject;

public class ThumbnailMediaMessage extends MediaMessage {
	private static final long serialVersionUID = 5332585553126282272L;

	private String thumbnailLocalPath;

	public String getThumbnailLocalPath() {
		return thumbnailLocalPath;
	}

	public void setThumbnailLocalPath(String thumbnailLocalPath) {
		this.thumbnailLocalPath = thumbnailLocalPath;
	}
	
	@Override
	public void fromJsonObject(JsonObject jsonObject) {
		super.fromJsonObject(jsonObject);
	}
	
	@Override
	public Message toForwardMessage() {
		// The cast needs MediaMessage.toForwardMessage to return a ThumbnailMediaMessage.
		ThumbnailMediaMessage imageMessage = (ThumbnailMediaMessage) super.toForwardMessage();
		
		imageMessage.setThumbnailLocalPath(this.thumbnailLocalPath);
	
		return imageMessage;
	}
}
