package com.lornevo.data.msgs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class LinkTopic extends Topic {
	private static final long serialVersionUID = 1L;
	/**
	 * Keys inside the content object, shared by parsing and by toContentJsonElement.
	 */
	public static final String FIELD_LINK_URL = "url";
	public static final String FIELD_LINK_TITLE = "title";
	public static final String FIELD_LINK_DESP = "desp";
	public static final String FIELD_LINK_ICON = "icon";
	private String url; // 转发的url
	private String title;// 转发url的标题
	private String desp; // 转发url的描述信息
	private String icon;// 转发的url的图标信息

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

	public LinkTopic() {
		super();
	}

	public void fromJsonObject(JsonObject obj) {
		if (obj == null || !(obj instanceof JsonObject)) {
			return;
		}
		super.fromJsonObject(obj);
		JsonElement elem = obj.get("content");
		if (elem != null) {
			fromContentJsonElement(elem);
		}
		return;
	}

	/**
	 * Unlike CancelcallTopic, this does not call Topic's fromContentJsonElement. A key present
	 * with JSON null is not skipped and makes getAsString throw.
	 */
	public void fromContentJsonElement(JsonElement elem) {
		if (elem == null || !elem.isJsonObject()) {
			return;
		}
		JsonObject obj;
		JsonElement elemTmp;
		obj = elem.getAsJsonObject();
		if (obj != null) {
			elemTmp = obj.get(FIELD_LINK_URL);
			if (elemTmp != null)
				url = elemTmp.getAsString();
			elemTmp = obj.get(FIELD_LINK_TITLE);
			if (elemTmp != null)
				title = elemTmp.getAsString();
			elemTmp = obj.get(FIELD_LINK_DESP);
			if (elemTmp != null)
				desp = elemTmp.getAsString();
			elemTmp = obj.get(FIELD_LINK_ICON);
			if (elemTmp != null)
				icon = elemTmp.getAsString();
		}
		return;
	}

	/**
	 * Always returns an object, which is empty when every field is null; it never returns null.
	 * Its keys match those fromContentJsonElement reads.
	 */
	public JsonElement toContentJsonElement() {
		JsonObject elemObj = new JsonObject();
		if (url != null)
			elemObj.addProperty(FIELD_LINK_URL, url);
		if (title != null)
			elemObj.addProperty(FIELD_LINK_TITLE, title);
		if (desp != null)
			elemObj.addProperty(FIELD_LINK_DESP, desp);
		if (icon != null)
			elemObj.addProperty(FIELD_LINK_ICON, icon);
		return elemObj;
	}

	/**
	 * The cast needs super to build a LinkTopic; only non-null fields are set on the copy.
	 */
	public Topic toForwardTopic() {
		LinkTopic tar = (LinkTopic) super.toForwardTopic();
		if (url != null)
			tar.setUrl(url);
		if (title != null)
			tar.setTitle(title);
		if (desp != null)
			tar.setDesp(desp);
		if (icon != null)
			tar.setIcon(icon);
		return tar;
	}
}
