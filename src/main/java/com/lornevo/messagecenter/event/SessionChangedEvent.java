/*
 * Carries a session change for the UI as a session id, an integer action code and an untyped
 * payload, all set through setters since no JSON parsing is defined here.
 */
package com.lornevo.messagecenter.event;

public class SessionChangedEvent extends UIEvent{

	private static final long serialVersionUID = -2758420301714804299L;
	public static String ACTION_SENDLOCALTOPIC = "sendLocalTopic";
	private String sessionId;
	private int actionCode;
	private Object obj;
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public int getActionCode() {
		return actionCode;
	}
	public void setActionCode(int actionCode) {
		this.actionCode = actionCode;
	}
	public Object getObj() {
		return obj;
	}
	public void setObj(Object obj) {
		this.obj = obj;
	}
	
	 
	
}
