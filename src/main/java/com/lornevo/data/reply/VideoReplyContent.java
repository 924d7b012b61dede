package com.lornevo.data.reply;

import java.io.Serializable;

/**
 * Content of a reply to a video topic (VideoReplyMsg).
 */
public class VideoReplyContent implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long length;
	private String name;
	private String rid;
	private String trid;
	private Integer[] small;
	private Integer[] big;
	private Integer duration;

	public Long getLength() { return length; }
	public void setLength(Long length) { this.length = length; }
	public void setName(String name) { this.name = name; }
	public String getRid() { return rid; }
	public void setRid(String rid) { this.rid = rid; }
	public String getTrid() { return trid; }
	public void setTrid(String trid) { this.trid = trid; }
	public Integer[] getSmall() { return small; }
	public void setSmall(Integer[] small) { this.small = small; }
	public Integer[] getBig() { return big; }
	public void setBig(Integer[] big) { this.big = big; }
	public Integer getDuration() { return duration; }
}
