/*
 * Carries a session-list change for the UI as an integer event type and a teId, both set only
 * through setters.
 */
package com.lornevo.messagecenter.event;

/**
 * 会话发生改变后发送此事件
 * 
 */
public class SessionListChangedEvent extends UIEvent {

	private static final long serialVersionUID = -2758420301714804299L;
	private int eventType;
	private String teId;
	
	public int getEventType() {
		return eventType;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	public String getTeId() {
		return teId;
	}

	public void setTeId(String teId) {
		this.teId = teId;
	}
}
