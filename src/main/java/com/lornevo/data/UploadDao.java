/*
 * Bundles the inputs of one upload: an index, a url, two string-to-string maps, a size and the
 * MediaTopic being sent. The constructor and setters store the references they are given, so a
 * caller that later changes a passed map changes what this object holds.
 */
package com.lornevo.data;

import com.lornevo.data.msgs.MediaTopic;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Java serialization of an instance also writes topic and both maps, so their contents must be
 * serializable for it to succeed.
 */
public class UploadDao implements Serializable {

	private int index;
	private String url;
	private HashMap<String, String> jsonMap;
	private HashMap<String, String> pathMap;
	private long size;
	private MediaTopic topic;

	public UploadDao(int index, String url, HashMap<String, String> jsonMap, HashMap<String, String> pathMap, long size, MediaTopic topic) {
		this.index = index;
		this.url = url;
		this.jsonMap = jsonMap;
		this.pathMap = pathMap;
		this.size = size;
		this.topic = topic;
	}

	public MediaTopic getTopic() {
		return topic;
	}

	public void setTopic(MediaTopic topic) {
		this.topic = topic;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public HashMap<String, String> getJsonMap() {
		return jsonMap;
	}

	public void setJsonMap(HashMap<String, String> jsonMap) {
		this.jsonMap = jsonMap;
	}

	public HashMap<String, String> getPathMap() {
		return pathMap;
	}

	public void setPathMap(HashMap<String, String> pathMap) {
		this.pathMap = pathMap;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

}
