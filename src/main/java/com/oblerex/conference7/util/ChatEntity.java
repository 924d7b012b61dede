/*
 * Holds one chat message: its text, the caller-supplied time string, the sender, and whether it is
 * drawn on the left.
 */
package com.oblerex.conference7.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ChatEntity {
	private boolean isLeft;
	private String time;
	private String message;
	
	private String sender;
	
	private String date;

	public ChatEntity() {
		
	}
	
	public ChatEntity(String msg, String atime, boolean left, String asender) {

		message = msg;
		time = atime;
		sender = asender;
		isLeft = left;
		
		// The date comes from the clock at construction, not from atime. It uses a full month name
		// and a two-digit day in the default locale. The no-argument constructor leaves it null.
		date = fmtDate();
	}

	private String fmtDate() {
		SimpleDateFormat simpleDate =  new SimpleDateFormat("MMMM dd",Locale.getDefault());
		return simpleDate.format(System.currentTimeMillis());
	}
	
	public String getDate() {
		return date;
	}
	
	public String getMessage() {
		return message;
	}

	public String getTime() {
		return time;
	}

	public String getSender() {
		return sender;
	}

	public boolean isLeft() {
		return isLeft;
	}

}
