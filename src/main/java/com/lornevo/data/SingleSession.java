package com.lornevo.data;

/**
 * A one-to-one session: a Session that also names the other side (the receiver).
 */
public class SingleSession extends Session {

	private static final long serialVersionUID = 1L;

	private String receiverName;
	private String receiverId;

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}
}
