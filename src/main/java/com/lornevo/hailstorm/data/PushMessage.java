/*
 * Decodes a push sent by the server from JSON: a push code, a quiet flag, a list of events, an
 * optional back topic, a ping marker, a synced flag and a heartbeat time. fromJsonObject reads
 * each key on its own, so a message may carry any subset of them. Events are built one at a time
 * through Event.getEventFromJsonObject.
 */
package com.lornevo.hailstorm.data;

import com.lornevo.messagecenter.event.Event;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PushMessage extends Data {
    public static final String FIELD_PUSHCODE = "c";
    public static final String FIELD_QUIET = "q";
    public static final String FIELD_EVENTS = "events";
    public static final String FIELD_BACK_PING = "ping";
    public static final String FIELD_BACK_TOPIC = "topic";
    public static final String FIELD_EVENT_SYNCED = "synced";

    private Long pushCode;
    private boolean isNeedQuiet;
    private List<Event> events;
    private SocketBackTopic backT; 
    /**
     * Only ever set to true in fromJsonObject, so an instance that has seen a ping keeps it across
     * later parses.
     */
    private boolean isPing = false;
    private boolean synced;
    /**
     * Stays 0 unless a heartbeat object with a time arrives.
     */
    private int heartBeatTime;

    public PushMessage() {
        super(HailPack.TYPE_OUT_PUSHMESSAGE);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lornevo.hailstorm.data.Data#fromJsonObject(com.google.gson.JsonObject)
     */
    @Override
    public void fromJsonObject(JsonObject o) throws JSONException {
        // A missing or null code keeps the earlier value.
        JsonElement jsonC = o.get(FIELD_PUSHCODE);
        if (null != jsonC && !jsonC.isJsonNull()) {
            pushCode = jsonC.getAsLong();
        }
        
        // Unlike the push code, a missing or null quiet flag resets it to false.
        JsonElement jsonQ = o.get(FIELD_QUIET);
        if (null != jsonQ && !jsonQ.isJsonNull()) {
            isNeedQuiet = jsonQ.getAsBoolean();
        } else {
            isNeedQuiet = false;
        }
        
        JsonElement je = o.get(FIELD_EVENTS);
        // A new list is made on every parse, so getEvents never returns null afterwards. Entries
        // that are not objects, or for which Event returns null, are dropped.
        events = new ArrayList<Event>();
        if (null != je && je.isJsonArray()) {
            JsonArray ja = je.getAsJsonArray();
            if (null != ja) {
                for (JsonElement jele : ja) {
                    if (jele.isJsonObject()) {
                        Event event = Event.getEventFromJsonObject(jele.getAsJsonObject());
                        if (null != event) {
                            events.add(event);
                        }
                    }
                }
            }
        }
        
        je = o.get(FIELD_BACK_TOPIC);
        if (null != je && je.isJsonObject()) {
            JsonObject js = je.getAsJsonObject();
            SocketBackTopic t = new SocketBackTopic();
            t.fromJsonObject(js);
            backT = t;
        }
        // Presence alone counts, so {"ping":false} and {"ping":null} both set isPing to true.
        if (null != o.get(FIELD_BACK_PING)) {
            isPing = true;
        }
        
        //EntitySync status
        je = o.get(FIELD_EVENT_SYNCED);
        // A JSON null here makes getAsBoolean throw UnsupportedOperationException, and the string
        // "true" is read as true.
        if (null != je) {
        	synced = je.getAsBoolean();
        }
        // getAsJsonObject casts, so a heartbeat that is not an object throws ClassCastException;
        // {"heartbeat":{"time":30}} gives 30.
        JsonObject hbObj = o.getAsJsonObject("heartbeat");
        if (null != hbObj && hbObj.get("time") != null) {
            heartBeatTime = hbObj.get("time").getAsInt();
        }
    }
    
    /* (non-Javadoc)
     * @see com.lornevo.hailstorm.data.Data#resurrect(java.io.InputStream)
     */
    @Override
    public void resurrect(InputStream i) throws IOException {

    }
    
    /**
     * @return the synced
     */
    public boolean isSynced() {
        return synced;
    }

    public List<Event> getEvents() {
        return events;
    }

    public void setEvents(List<Event> events) {
        this.events = events;
    }

    /* (non-Javadoc)
     * @see com.lornevo.hailstorm.data.Data#toJsonObject()
     */
    @Override
    public JsonObject toJsonObject() {
        return null;
    }

    /* (non-Javadoc)
     * @see com.lornevo.hailstorm.data.Data#persistent(java.io.OutputStream)
     */
    @Override
    public void persistent(OutputStream o) throws IOException {
    }

    public Long getPushCode() {
        return pushCode;
    }

    public void setPushCode(Long pushCode) {
        this.pushCode = pushCode;
    }
    
    
    public boolean isNeedQuiet() {
        return isNeedQuiet;
    }

    public void setNeedQuiet(boolean isNeedQuiet) {
        this.isNeedQuiet = isNeedQuiet;
    }

    public SocketBackTopic getBackT() {
        return backT;
    }

    public void setBackT(SocketBackTopic backT) {
        this.backT = backT;
    }

    public boolean isPing() {
        return isPing;
    }

    public void setPing(boolean isPing) {
        this.isPing = isPing;
    }

    public int getHeartBeatTime () {
        return heartBeatTime;
    }
}
