/*
 * Call-answer event that reads the strings 'teid', 'terminal' and 'csid' after the base fields and
 * builds its id from teId and the type.
 */
package com.lornevo.messagecenter.event;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class AnswerVoipCallEvent extends Event {

    private static final long serialVersionUID = 4038747587716300115L;
    private int aType;

    private String teId;
    private String csid;
    private String terminal;

    @Override
    public void fromJsonObject(JsonObject jo) {
        if (jo == null || !jo.isJsonObject())
            return;
        super.fromJsonObject(jo);

        JsonElement teid = jo.get("teid");
        // Each key is optional; an absent key leaves its field unchanged.
        if (teid != null)
            this.teId = teid.getAsString();

        JsonElement terminal = jo.get("terminal");
        if (terminal != null)
            this.terminal = terminal.getAsString();

        JsonElement csid = jo.get("csid");
        if (csid != null)
            this.csid = csid.getAsString();
    }

    @Override
    public String getId() {
        // Recomputed on every call, so events that share teId and type also share an id. A missing
        // teId gives an id starting with 'null_'.
        return teId + "_" + getType();
    }

    @Override
    public void setId(String id) {
        // Stores the id through the base class, but getId above ignores the stored value.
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
}
