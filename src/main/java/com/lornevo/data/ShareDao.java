package com.lornevo.data;

import java.io.Serializable;

/**
 * One item shared into the app: text content (with its share type) or a file (path, name, type,
 * size).
 */
public class ShareDao implements Serializable {

	private static final long serialVersionUID = 1L;

	private String shareType;
	private String content;
	private String path;
	private String name;
	private String type;
	private long size;

	public String getShareType() { return shareType; }
	public void setShareType(String shareType) { this.shareType = shareType; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getPath() { return path; }
	public void setPath(String path) { this.path = path; }
	public void setName(String name) { this.name = name; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public void setSize(long size) { this.size = size; }
}
