package com.lornevo.data;

import java.io.Serializable;

/**
 * The topic that a topic replies to, as carried on the replying topic: its id, session (teid),
 * sequence, time, type, sender and whether it was recalled. Subclasses add the content of each
 * type.
 */
public class RepliedMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The sender of the replied topic.
	 */
	public static class User implements Serializable {

		private static final long serialVersionUID = 1L;

		private String id;
		private String icon;
		private String name;

		public String getId() { return id; }
		public void setId(String id) { this.id = id; }
		public String getIcon() { return icon; }
		public void setIcon(String icon) { this.icon = icon; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
	}

	private String id;
	private String teid;
	private Long seq;
	private long createTime;
	private String contentType;
	private boolean recall;
	private User user;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getTeid() { return teid; }
	public void setTeid(String teid) { this.teid = teid; }
	public Long getSeq() { return seq; }
	public void setSeq(Long seq) { this.seq = seq; }
	public long getCreateTime() { return createTime; }
	public void setCreateTime(long createTime) { this.createTime = createTime; }
	public String getContentType() { return contentType; }
	public void setContentType(String contentType) { this.contentType = contentType; }
	public boolean isRecall() { return recall; }
	public void setRecall(boolean recall) { this.recall = recall; }
	public User getUser() { return user; }
	public void setUser(User user) { this.user = user; }
}
