package com.lornevo.data.reply;

import com.lornevo.data.RepliedMsg;

import java.io.Serializable;

/**
 * Reply to a link topic.
 */
public class LinkReplyMsg extends RepliedMsg {

	private static final long serialVersionUID = 1L;

	public static class LinkReplyContent implements Serializable {

		private static final long serialVersionUID = 1L;

		private String title;
		private String url;
		private String icon;
		private String desp;

		public String getTitle() { return title; }
		public void setTitle(String title) { this.title = title; }
		public String getUrl() { return url; }
		public void setUrl(String url) { this.url = url; }
		public String getIcon() { return icon; }
		public void setIcon(String icon) { this.icon = icon; }
		public void setDesp(String desp) { this.desp = desp; }
	}

	private LinkReplyContent content;

	public LinkReplyMsg() {
		setContentType("link");
	}

	public LinkReplyContent getContent() { return content; }
	public void setContent(LinkReplyContent content) { this.content = content; }
}
