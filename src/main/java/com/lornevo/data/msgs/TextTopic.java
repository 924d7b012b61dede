/*
 * A text topic that reads its text from "content", which may be a plain string or an object
 * carrying a caption, body text and a matched file name. It writes the text back as a plain
 * string, along with mentioned user ids under "at". The text is the only field copied when
 * forwarding or passed through the content-element methods.
 */
package com.lornevo.data.msgs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.List;

public class TextTopic extends Topic {
	private static final long serialVersionUID = -5476758622669837891L;
	
	private String text;
	
	private String searchedHighLightFileName;
	
	private List<String> uidList;


	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}


	public String getSearchedHighLightFileName() {
		return searchedHighLightFileName;
	}

	public void setSearchedHighLightFileName(String searchedHighLightFileName) {
		this.searchedHighLightFileName = searchedHighLightFileName;
	}

	public List<String> getUidList() {
		return uidList;
	}

	public void setUidList(List<String> uidList) {
		this.uidList = uidList;
	}
	
	@Override
	public void fromJsonObject(JsonObject jsonObject) {
		if(jsonObject == null || !(jsonObject instanceof JsonObject)) {
			return;
		}
		
		super.fromJsonObject(jsonObject);
		
		JsonElement contentElement = jsonObject.get("content");
		// A string content is taken only while text is still unset, so a text set earlier wins.
		// Strings longer than 10000 characters are cut, so a 12000-character value keeps its first
		// 9999.
		if(contentElement!=null && contentElement.isJsonPrimitive() && this.text ==null) {
			String temp = contentElement.getAsString();
			if(temp.length()>10000) {
				temp = temp.substring(0,(10000-1));
			} 

			this.setText(temp);
		} else if(contentElement!=null && contentElement.isJsonObject()) {
			
			JsonObject contentJsonObject = contentElement.getAsJsonObject();
			
			
			JsonElement tmpElement = null;
			// When both "caption" and "content" exist, "content" is read second and replaces the
			// caption.
			tmpElement = contentJsonObject.get("caption");
			if(tmpElement!=null) {
				this.setText(tmpElement.getAsString());
			}
			
			tmpElement = contentJsonObject.get("content");
			if(tmpElement!=null) {
				this.setText(tmpElement.getAsString());
			}
			
			tmpElement = contentJsonObject.get("filename");
			if(tmpElement!=null) {
				this.setSearchedHighLightFileName(tmpElement.getAsString());
			}
			
			tmpElement = contentJsonObject.get("repliedMsg");
			if(tmpElement!=null) {
				tmpElement.getAsJsonObject();
			}
			
		}
	}

	@Override
	public String toString() {
		return super.toString() + "TextTopic{" +
				"text='" + text + '\'' +
				", searchedHighLightFileName='" + searchedHighLightFileName + '\'' +
				", uidList=" + uidList +
				'}';
	}

	@Override
	public JsonObject toJsonObject() {
		JsonObject jsonObject = super.toJsonObject();
		
		if(this.getText()!=null) {
			jsonObject.addProperty("content", text);
		}
		
		// Each uid string is parsed as JSON text, so "1001" is added as the number 1001 rather
		// than as a quoted string.
		if(this.uidList!=null && uidList.size()>0) {
			
			JsonParser parser = new JsonParser();
			
			JsonArray array = new JsonArray();
			for(String uid: uidList) {
				JsonElement uidEle = parser.parse(uid);
				
				array.add(uidEle);
			}
			jsonObject.add("at", array);
		}
		
		return jsonObject;
		
	}

	@Override
	public void fromContentJsonElement(JsonElement jsonElement) {
		this.setText(jsonElement.getAsString());
	}
	
	@Override
	public JsonElement toContentJsonElement() {
		// This returns null when no text is set, so callers must handle a null element.
		return text == null ? null : new JsonPrimitive(text);
	}

	@Override
	public Topic toForwardTopic() {
		TextTopic textTopic = (TextTopic) super.toForwardTopic();
	
		textTopic.setText(this.getText());
		
		return textTopic;
	}
}
