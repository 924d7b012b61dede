/*
 * Holds a sticker reference (suit id, resource id, name, width and height) and moves it between
 * these fields and the topic's "content". toJsonObject writes all five keys into a string under
 * "content", while toContentJsonElement returns an object with only the non-null keys.
 * fromJsonObject accepts content either as an object or as a string holding JSON;
 * fromContentJsonElement takes an object directly. The suffix is never serialized and is derived
 * from the name instead.
 */
package com.lornevo.data.msgs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class StickerTopic extends Topic {

	public static final String STICKER_SUITID = "suitID";
	public static final String STICKER_RID = "rid";
	public static final String STICKER_NAME = "name";
	public static final String STICKER_WIDTH = "width";
	public static final String STICKER_HEIGHT = "height";
	
	private static final long serialVersionUID = 3737340750865616573L;
		
	private String suitId;
	
	private String rid;
	
	private String name;
	
	/**
	 * This is the extension including the dot, taken from the last '.' of the name; for example,
	 * "a.b.png" gives ".png".
	 */
	private String suffix;
	
	private Integer width;
	
	private Integer height;

	public String getSuitId() {
		return suitId;
	}

	public void setSuitId(String suitId) {
		this.suitId = suitId;
	}

	/**
	 * The value is computed lazily and then cached, so once it is set a later name change does not
	 * update it. A name without a dot leaves it null.
	 */
	public String getSuffix() {
		if(suffix==null && name!=null && name.contains(".")) {
			suffix = name.substring(name.lastIndexOf("."), name.length());
		}
		
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getWidth() {
		return width;
	}

	public void setWidth(Integer width) {
		this.width = width;
	}

	public Integer getHeight() {
		return height;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

	@Override
	public void fromJsonObject(JsonObject jsonObject) {
		if(jsonObject == null || !(jsonObject instanceof JsonObject)) {
			return;
		}
		
		super.fromJsonObject(jsonObject);
		
		JsonElement contentJsonElement = jsonObject.get("content");
		if(contentJsonElement!=null) {
			
			// Content that is not an object is read as a string and parsed, so the string form
			// written by toJsonObject reads back here.
			if(!contentJsonElement.isJsonObject()) {
				JsonParser parser = new JsonParser();
				contentJsonElement = parser.parse(contentJsonElement.getAsString());
			}
			
			JsonObject contentJsonObject = contentJsonElement.getAsJsonObject();
			if(contentJsonObject==null || contentJsonObject.isJsonNull()) {
				return;
			}
			JsonElement tmpJsonElement = contentJsonObject.get(STICKER_SUITID);
			if(tmpJsonElement!=null && ! tmpJsonElement.isJsonNull()) {
				suitId = tmpJsonElement.getAsString();
			}
			
			tmpJsonElement = contentJsonObject.get(STICKER_RID);
			if(tmpJsonElement!=null && ! tmpJsonElement.isJsonNull()) {
				rid = tmpJsonElement.getAsString();
			}
			
			tmpJsonElement = contentJsonObject.get(STICKER_NAME);
			if(tmpJsonElement!=null && ! tmpJsonElement.isJsonNull()) {
				name = tmpJsonElement.getAsString();
				// The suffix is overwritten only when the new name contains a dot; otherwise an
				// earlier suffix stays.
				if(name!=null && name.contains(".")) {
					suffix = name.substring(name.lastIndexOf("."), name.length());
				}
			}
			
			tmpJsonElement = contentJsonObject.get(STICKER_WIDTH);
			// Width and height are taken whenever the key exists and is not JSON null. A value that
			// is not a number makes getAsInt throw.
			if(tmpJsonElement!=null && ! tmpJsonElement.isJsonNull()) {
				width = tmpJsonElement.getAsInt();
			}
			
			tmpJsonElement = contentJsonObject.get(STICKER_HEIGHT);
			if(tmpJsonElement!=null && ! tmpJsonElement.isJsonNull()) {
				height = tmpJsonElement.getAsInt();
			}
		
		}
	}

	@Override
	public JsonObject toJsonObject() {
		JsonObject jsonObject = super.toJsonObject();
		
		JsonObject contentJsonObject = new JsonObject();
		contentJsonObject.addProperty(STICKER_SUITID, suitId);
		contentJsonObject.addProperty(STICKER_RID, rid);
		contentJsonObject.addProperty(STICKER_NAME, name);
		contentJsonObject.addProperty(STICKER_WIDTH, width);
		contentJsonObject.addProperty(STICKER_HEIGHT, height);
		
		jsonObject.addProperty("content", contentJsonObject.toString());
		
		return jsonObject;
	}
	
	@Override
	public void fromContentJsonElement(JsonElement jsonElement) {
		if(jsonElement.isJsonObject()) {
			JsonObject contentJsonObject = jsonElement.getAsJsonObject();
			JsonElement tmpJsonElement = contentJsonObject.get(STICKER_SUITID);
			if(tmpJsonElement!=null && ! tmpJsonElement.isJsonNull()) {
				suitId = tmpJsonElement.getAsString();
			}
			
			tmpJsonElement = contentJsonObject.get(STICKER_RID);
			if(tmpJsonElement!=null && ! tmpJsonElement.isJsonNull()) {
				rid = tmpJsonElement.getAsString();
			}
			
			tmpJsonElement = contentJsonObject.get(STICKER_NAME);
			if(tmpJsonElement!=null && ! tmpJsonElement.isJsonNull()) {
				name = tmpJsonElement.getAsString();
				if(name!=null && name.contains(".")) {
					suffix = name.substring(name.lastIndexOf("."), name.length());
				}
			}
			
			tmpJsonElement = contentJsonObject.get(STICKER_WIDTH);
			if(tmpJsonElement!=null) {
				width = tmpJsonElement.getAsInt();
			}
			
			tmpJsonElement = contentJsonObject.get(STICKER_HEIGHT);
			if(tmpJsonElement!=null) {
				height = tmpJsonElement.getAsInt();
			}
		}
	}
	
	@Override
	public JsonElement toContentJsonElement() {
		JsonObject contentJsonObject = new JsonObject();
		if(suitId!=null) {
			contentJsonObject.addProperty(STICKER_SUITID, suitId);
		}
		if(rid!=null) {
			contentJsonObject.addProperty(STICKER_RID, rid);
		}
		if(name!=null) {
			contentJsonObject.addProperty(STICKER_NAME, name);
		}
		if(width!=null) {
			contentJsonObject.addProperty(STICKER_WIDTH, width);
		}
		if(height!=null) {
			contentJsonObject.addProperty(STICKER_HEIGHT, height);
		}
		
		return contentJsonObject;
	}

	@Override
	public Topic toForwardTopic() {
		StickerTopic imageMessage = (StickerTopic) super.toForwardTopic();
		imageMessage.setSuitId(this.getSuitId());
		imageMessage.setRid(this.getRid());
		imageMessage.setName(this.getName());
		imageMessage.setWidth(this.width);
		imageMessage.setHeight(this.height);
	
		return imageMessage;
	}
	
}
