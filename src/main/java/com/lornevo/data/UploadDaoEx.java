/*
 * Builds the single-entry map sent with an upload, whose topic value is a hand-assembled JSON
 * string chosen by the type field. Text uploads get a fresh random cid. Image and file uploads
 * take their ids, name and length from mediaTopic and also overwrite content with the JSON they
 * build. Callers set the public fields before calling getContentJsonElement4Upload.
 */
package com.lornevo.data;

import android.text.TextUtils;

import com.lornevo.data.msgs.MediaTopic;
import com.lornevo.data.msgs.ThumbnailMediaTopic;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.UUID;

public class UploadDaoEx {
	public static final String TYPE_TEXT = "text";
	public static final String TYPE_IMAGE = "image";
	public static final String TYPE_FILE = "file";
	public static final String TYPE_VIDEO = "video";

	public int index;
	public String type;
	public String content;
	public MediaTopic mediaTopic;
	public String id;

	/**
	 * Quotes and escapes a value as a JSON string literal through Gson. A null value first becomes
	 * the text null, so jsonString(null) yields "null" with quotes.
	 */
	private static String jsonString(Object value) {
		return new JsonPrimitive(String.valueOf(value)).toString();
	}

	public HashMap<String, String> getContentJsonElement4Upload() {
		HashMap<String, String> map = new HashMap<String, String>();
		// TextUtils.equals accepts a null type. If type is null or unrecognised, no branch adds
		// anything and an empty map is returned.
		if (TextUtils.equals(TYPE_TEXT, type)) {
			map.put("topic", "{\"cid\":" + jsonString(UUID.randomUUID().toString()) + ",\"type\":\"text\",\"content\":" + jsonString(this.content) + "}");
		} else if (TextUtils.equals(TYPE_IMAGE, type)) {
			// This cast requires mediaTopic to be a ThumbnailMediaTopic, otherwise it throws
			// ClassCastException. The small and big arrays must each hold at least two entries.
			ThumbnailMediaTopic topic = (ThumbnailMediaTopic) this.mediaTopic;
			// A non-empty caption is escaped into the JSON. A null or empty caption is written as
			// an empty string literal instead.
			if (!TextUtils.isEmpty(topic.getCaption()))
				this.content = "{\"type\":\"image\",\"content\":{\"rid\":" + jsonString(topic.getResourceId()) + ",\"trid\":" + jsonString(topic.gettResourceId()) + ",\"caption\":"
						+ jsonString(topic.getCaption()) + ",\"length\":" + topic.getLength() + ",\"name\":" + jsonString(topic.getName()) + ",\"small\":[" + topic.getSmall()[0] + ","
						+ topic.getSmall()[1] + "],\"big\":[" + topic.getBig()[0] + "," + topic.getBig()[1] + "]},\"cid\":"
						+ jsonString(topic.getCid()) + "}";
			else
				this.content = "{\"type\":\"image\",\"content\":{\"rid\":" + jsonString(topic.getResourceId()) + ",\"trid\":" + jsonString(topic.gettResourceId()) + ",\"caption\":\"\",\"length\":"
						+ topic.getLength() + ",\"name\":" + jsonString(topic.getName()) + ",\"small\":[" + topic.getSmall()[0] + "," + topic.getSmall()[1] + "],\"big\":["
						+ topic.getBig()[0] + "," + topic.getBig()[1] + "]},\"cid\":" + jsonString(topic.getCid()) + "}";
			map.put("topic", this.content);
		} else if (TextUtils.equals(TYPE_FILE, type)) {
			// Length is appended unquoted as a JSON number, while rid, name and cid are escaped
			// strings.
			this.content = "{\"type\":\"file\",\"content\":{\"rid\":" + jsonString(this.mediaTopic.getResourceId()) + ",\"length\":" + this.mediaTopic.getLength() + ",\"name\":"
					+ jsonString(this.mediaTopic.getName()) + "},\"cid\":" + jsonString(this.mediaTopic.getCid()) + "}";
			map.put("topic", this.content);
		} else if (TextUtils.equals(TYPE_VIDEO, type)) {

		}
		return map;
	}
}
