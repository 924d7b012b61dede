package com.lornevo.data.reply;

import com.google.gson.annotations.SerializedName;
import com.lornevo.data.RepliedMsg;

import java.io.Serializable;

/**
 * Reply to a file topic.
 */
public class FileReplyMsg extends RepliedMsg {

	private static final long serialVersionUID = 1L;

	public static class FileReplyContent implements Serializable {

		private static final long serialVersionUID = 1L;

		private Long length;
		private String name;
		private String caption;
		@SerializedName("rid")
		private String resourceId;
		private String localPath;

		public Long getLength() { return length; }
		public void setLength(Long length) { this.length = length; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public String getCaption() { return caption; }
		public void setCaption(String caption) { this.caption = caption; }
		public String getResourceId() { return resourceId; }
		public void setResourceId(String resourceId) { this.resourceId = resourceId; }
		public String getLocalPath() { return localPath; }
		public void setLocalPath(String localPath) { this.localPath = localPath; }
	}

	private FileReplyContent content;

	public FileReplyMsg() {
		setContentType("file");
	}

	public FileReplyContent getContent() { return content; }
	public void setContent(FileReplyContent content) { this.content = content; }
}
