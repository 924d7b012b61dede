package com.lornevo.data.reply;

import com.lornevo.data.RepliedMsg;

import java.io.Serializable;

/**
 * Reply to an image topic: the image's resource ids and sizes ([width, height]).
 */
public class ImageRepliedMsg extends RepliedMsg {

	private static final long serialVersionUID = 1L;

	public static class ImageReplyContent implements Serializable {

		private static final long serialVersionUID = 1L;

		private Long length;
		private String name;
		private String rid;
		private String trid;
		private Integer[] small;
		private Integer[] big;
		private String caption;

		public Long getLength() { return length; }
		public void setLength(Long length) { this.length = length; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public String getRid() { return rid; }
		public void setRid(String rid) { this.rid = rid; }
		public String getTrid() { return trid; }
		public void setTrid(String trid) { this.trid = trid; }
		public Integer[] getSmall() { return small; }
		public void setSmall(Integer[] small) { this.small = small; }
		public Integer[] getBig() { return big; }
		public void setBig(Integer[] big) { this.big = big; }
		public String getCaption() { return caption; }
		public void setCaption(String caption) { this.caption = caption; }
	}

	private ImageReplyContent content;

	public ImageRepliedMsg() {
		setContentType("image");
	}

	public ImageReplyContent getContent() { return content; }
	public void setContent(ImageReplyContent content) { this.content = content; }
}
