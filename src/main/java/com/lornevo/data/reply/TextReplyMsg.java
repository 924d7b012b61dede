package com.lornevo.data.reply;

import com.lornevo.data.RepliedMsg;
import com.lornevo.data.msgs.Reserve;

import java.util.List;

/**
 * Reply to a text topic: its text, the users it mentions and their places in the text.
 */
public class TextReplyMsg extends RepliedMsg {

	private static final long serialVersionUID = 1L;

	private String content;
	private List<String> ats;
	private Reserve reserve;

	public TextReplyMsg() {
		setContentType("text");
	}

	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public void setAts(List<String> ats) { this.ats = ats; }
	public void setReserve(Reserve reserve) { this.reserve = reserve; }
}
