/*
 * A reply message whose content is a VideoReplyContent; constructing one sets its content type to
 * video.
 */
package com.lornevo.data;

import com.lornevo.data.reply.VideoReplyContent;

public class VideoReplyMsg extends RepliedMsg {
	
	private VideoReplyContent content;
	
	public VideoReplyContent getContent() {
		return content;
	}
	
	public void setContent(VideoReplyContent content) {
		this.content = content;
	}
	
	public VideoReplyMsg(){
		this.setContentType("video");
	}
	
	
}
