/*
 * Extends Topic with details of a call that did not connect: conference ID, reason, call-back and
 * re-entry codes, and the caller. fromJsonObject passes the content element on to
 * fromContentJsonElement, which lets Topic read it first and then picks these fields out when the
 * content is a JSON object.
 */
package com.lornevo.data.msgs;

import com.lornevo.Json;
import com.lornevo.data.SimpleUser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class MiscallTopic extends Topic {
	/**
	 * 呼叫的会议ID
	 */
	private String conferenceId;
	
	public String getConferenceId() { return conferenceId; }
	public void setConferenceId(String conferenceId) { this.conferenceId = conferenceId; }
	
	/**
	 * 未接通原因
	 */
	private int reason;
	
	public int getReason() { return reason; }
	public void setReason(int reason) { this.reason = reason; }
	
	/**
	 * 会议回拨
	 */
	private int callBack;
	
	public int getCallBack() { return callBack; }
	public void setCallBack(int callBack) { this.callBack = callBack; }
	
	/**
	 * 能否重新加入会议
	 */
	private int reEnter;
	
	public int getReEnter() { return reEnter; }
	public void setReEnter(int reEnter) { this.reEnter = reEnter; }
	
	/**
	 * 主叫信息
	 */
	private SimpleUser caller;
	
	public SimpleUser getCaller() { return caller; }
	public void setCaller(SimpleUser caller) { this.caller = caller; }
	
    /**
     * 传入参数为 消息对象
     * @param jo json对象
     */
	@Override
    public void fromJsonObject(JsonObject jo) {
        super.fromJsonObject(jo); //首先调用父类的此方法
        if(jo==null) return;

        super.fromJsonObject(jo);
        JsonElement ctEl = jo.get("content"); //获取到 content 内容
        // The content element is passed on whatever its form; only an object form yields fields in
        // this class.
        if (ctEl != null) {//这里需要从 content 中获取 会议信息
            fromContentJsonElement(ctEl);
        }
    }

    @Override
    public void fromContentJsonElement(JsonElement contentElement) {
        super.fromContentJsonElement(contentElement);
        // Content given as a string is not parsed here, so these fields are read only from an
        // object.
        if (contentElement != null && contentElement.isJsonObject()) {
            JsonObject jsonObject = contentElement.getAsJsonObject();
            if (jsonObject != null) {
                JsonElement cel = jsonObject.get("conferenceId");
                // A missing or null key keeps the previous value, which is 0 or null on a new
                // instance.
                if (cel != null && !cel.isJsonNull()) {
                    conferenceId = cel.getAsString();
                }

                cel = jsonObject.get("reason");
                if (cel != null && !cel.isJsonNull()) {
                    reason = cel.getAsInt();
                }

                cel = jsonObject.get("callBack");
                if (cel != null && !cel.isJsonNull()) {
                    callBack = cel.getAsInt();
                }

                cel = jsonObject.get("reEnter");
                if (cel != null && !cel.isJsonNull()) {
                    reEnter = cel.getAsInt();
                }

                cel = jsonObject.get("caller");
                if (cel != null && !cel.isJsonNull()) {
                    // caller must be a JSON object; any other kind makes getAsJsonObject throw
                    // IllegalStateException.
                    caller = Json.getInstance().fromJson(cel.getAsJsonObject(), SimpleUser.class);
                }
            }
        }
    }
}
