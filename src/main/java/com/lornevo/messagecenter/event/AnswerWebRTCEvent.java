/*
 * Call-answer event that reads 'teid', 'terminal', 'csid' and 'eventUid' as strings and 'atype' as
 * an int after the base fields. It builds its id from teId and the type.
 */
package com.lornevo.messagecenter.event;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class AnswerWebRTCEvent extends Event {

    private static final long serialVersionUID = 4038747587716300115L;
    /**
     * Named int codes kept next to aType, which parsing fills from 'atype'.
     */
    public static int ANSWERTYPE_ANSWERED = 1 ;
    public static int ANSWERTYPE_REJECTED = 0 ;
    private int aType ;

    private String teId ;
    private String csid ;
    private String terminal ;
    private String eventUid ;
    private static final String TAG = "AnswerWebRTCEvent";
    @Override
    public void fromJsonObject(JsonObject jo) {
        if (jo == null || !jo.isJsonObject())
            return;
        super.fromJsonObject(jo);

        JsonElement teid = jo.get("teid");
        // Each key is optional; an absent key leaves its field unchanged.
        if(teid != null)
            this.teId = teid.getAsString() ;

        JsonElement terminal = jo.get("terminal");
        if(terminal != null)
            this.terminal = terminal.getAsString() ;

        JsonElement csid = jo.get("csid");
        if(csid != null)
            this.csid = csid.getAsString() ;

        JsonElement atype = jo.get("atype");
        // Read as an int; an absent key keeps the current value, which is zero on a fresh event.
        if (atype != null)
            this.aType = atype.getAsInt();

        JsonElement eventUid = jo.get("eventUid");
        if (eventUid != null)
            this.eventUid = eventUid.getAsString();
    }

    @Override
    public String getId() {
        // Recomputed on each call, so two events with the same teId and type share an id even when
        // their eventUid values differ.
        return teId + "_" + getType();
    }

    @Override
    public void setId(String id) {
        // Stores the id through the base class, but getId above never reads the stored value.
        super.setId(id);
    }

    public String getTeId() {
        return teId;
    }

    public void setTeId(String teId) {
        this.teId = teId;
    }

    public String getCsid() {
        return csid;
    }

    public void setCsid(String csid) {
        this.csid = csid;
    }

    public int getaType() {
        return aType;
    }

    public void setaType(int aType) {
        this.aType = aType;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public String getEventUid() {
        return eventUid;
    }

    public void setEventUid(String eventUid) {
        this.eventUid = eventUid;
    }
}
