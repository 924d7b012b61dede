package com.lornevo.data.msgs;

import java.io.Serializable;
import java.util.List;

/**
 * Extra data of a text topic, sent as JSON text under "reserve": where in the text each mention
 * (@user) stands.
 */
public class Reserve implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * One mention: it starts at start, is len characters long and names the user at position
	 * userno of the topic's "at" list.
	 */
	public static class TextAtInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		private int start;
		private int len;
		private int userno;

		public int getStart() { return start; }
		public int getLen() { return len; }
		public int getUserno() { return userno; }
	}

	private List<TextAtInfo> atInfos;
}
