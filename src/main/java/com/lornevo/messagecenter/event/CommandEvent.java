/*
 * Event naming a command through 'commandType', with a static factory that maps a command string
 * to its event subclass.
 */
package com.lornevo.messagecenter.event;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class CommandEvent extends Event {

    private static final long serialVersionUID = -7303553421804290286L;
    public static final String COMMANDTYPE_SYNC = "sync";

    public static final String FIELD_COMMENTEVENT_COMMANDTYPE = "commandType";

    private String commandType;

    /*
    工厂方法
     */
    public static CommandEvent getCommandType(String commType){
        // Calling equals on the constant means a null input simply yields null. Only 'sync' gives
        // a SyncCommandEvent; any other string gives null.
        if(COMMANDTYPE_SYNC.equals(commType)){
            return new SyncCommandEvent();
        }

        return null;
    }


    @Override
    public void fromJsonObject(JsonObject jo) {
        if (jo == null || !jo.isJsonObject())
            return;
        super.fromJsonObject(jo);

        // An absent key leaves commandType unchanged.
        JsonElement jeCommandType = jo.get(FIELD_COMMENTEVENT_COMMANDTYPE);
        if(jeCommandType != null)
            commandType = jeCommandType.getAsString();
    }

    /**
     * These override accessors declared on Event, so code that holds a plain Event reference reads
     * this field.
     */
    @Override
    public String getCommandType() {
        return commandType;
    }

    @Override
    public void setCommandType(String commandType) {
        this.commandType = commandType;
    }
}
