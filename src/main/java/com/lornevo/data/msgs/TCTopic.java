/*
 * Stores five strings (url, title, desp, icon, btnTitle) that map to an object under the topic's
 * "content" using the FIELD_TC_ keys. fromJsonObject fills the base fields and then passes
 * "content" to fromContentJsonElement, which does all the field reading. toContentJsonElement
 * builds the reverse object, and toForwardTopic copies the set fields onto the base copy.
 */
package com.lornevo.data.msgs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class TCTopic extends Topic {
	private static final long serialVersionUID = 1L;

	
	public static final String FIELD_TC_URL = "url";
	public static final String FIELD_TC_TITLE = "title";
	public static final String FIELD_TC_DESP = "desp";
	public static final String FIELD_TC_ICON = "icon";
	public static final String FIELD_TC_BTNTITLE = "btnTitle";
	
	
	private String url;
	private String title;
	private String desp;
	private String icon;
	private String btnTitle;
	
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesp() {
		return desp;
	}

	public void setDesp(String desp) {
		this.desp = desp;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getBtnTitle() {
		return btnTitle;
	}

	public void setBtnTitle(String btnTitle) {
		this.btnTitle = btnTitle;
	}
	

	@Override
	public void fromJsonObject(JsonObject jsonObject) {
		if(jsonObject == null || !(jsonObject instanceof JsonObject)) {
			return;
		}
		
		super.fromJsonObject(jsonObject);
		
		// The content has to be a JSON object; a string holding JSON is rejected by
		// fromContentJsonElement and changes nothing.
		JsonElement contentElement = jsonObject.get("content");
		if(contentElement!=null) {
			this.fromContentJsonElement(contentElement);
		}
	}

	@Override
	public void fromContentJsonElement(JsonElement jsonElement) {
		if(jsonElement == null || !(jsonElement.isJsonObject())) {
			return;
		}
		
		JsonObject contentJsonObject = jsonElement.getAsJsonObject();
		if(contentJsonObject==null) {
			return;
		}
		
		// Each key overwrites its field only when it is present and not JSON null, so missing keys
		// keep their earlier values. A numeric value is taken in its string form.
		JsonElement tmpElement = null;
		
		tmpElement = contentJsonObject.get(FIELD_TC_URL);
		if(tmpElement !=null && !tmpElement.isJsonNull()) {
			this.setUrl(tmpElement.getAsString());
		}
		
		tmpElement = contentJsonObject.get(FIELD_TC_TITLE);
		if(tmpElement !=null && !tmpElement.isJsonNull()) {
			this.setTitle(tmpElement.getAsString());
		}
		
		tmpElement = contentJsonObject.get(FIELD_TC_DESP);
		if(tmpElement!=null && !tmpElement.isJsonNull() ) {
			this.setDesp(tmpElement.getAsString());
		}
		
		tmpElement = contentJsonObject.get(FIELD_TC_ICON);
		if(tmpElement!=null && !tmpElement.isJsonNull()) {
			this.setIcon(tmpElement.getAsString());
		}
		
		tmpElement = contentJsonObject.get(FIELD_TC_BTNTITLE);
		if(tmpElement!=null && !tmpElement.isJsonNull()) {
			this.setBtnTitle(tmpElement.getAsString());
		}
	}

	@Override
	public JsonElement toContentJsonElement() {
		JsonObject contentJsonObject = new JsonObject();
		
		if(this.url !=null) {
			contentJsonObject.addProperty(TCTopic.FIELD_TC_URL, url);
		}
		if(this.title != null) {
			contentJsonObject.addProperty(TCTopic.FIELD_TC_TITLE, title);
		}
		if(this.desp != null) {
			contentJsonObject.addProperty(TCTopic.FIELD_TC_DESP, desp);
		}
		if(this.icon != null) {
			contentJsonObject.addProperty(TCTopic.FIELD_TC_ICON, icon);
		}
		if(this.btnTitle != null) {
			contentJsonObject.addProperty(TCTopic.FIELD_TC_BTNTITLE, btnTitle);
		}
		return contentJsonObject;
	}
	
	@Override
	public Topic toForwardTopic() {
		TCTopic textTopic = (TCTopic) super.toForwardTopic();
		
		if(this.url != null) {
			textTopic.setUrl(url);
		}
		
		if(this.title !=null) {
			textTopic.setTitle(title);
		}
		
		if(this.desp != null) {
			textTopic.setDesp(desp);
		}
		
		if(this.icon != null) {
			textTopic.setIcon(icon);
		}
		
		if(this.btnTitle != null) {
			textTopic.setBtnTitle(btnTitle);
		}
		
		
		return textTopic;
	}
}
