/*
 * Builds an outgoing packet whose JSON holds only the chatType key, taken from its own type field.
 * A null type gives an empty JSON object.
 */
package com.lornevo.new_im.transport.tcp.outgoing;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentityPackage extends OutgoingPakage {

    public static final String OUTGOING_PACKAGR_TYPE = "chatType";
    /**
     * A separate field from the parent's private type; the overridden getter and setter read and
     * write only this one.
     */
    private Integer type;
    
    @Override
    public JSONObject toJSONObject() {
    	JSONObject jsonObj = new JSONObject();
		try {
			if (type != null) {
				jsonObj.put(OUTGOING_PACKAGR_TYPE, type);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
    }

    @Override
    public Integer getType() {
        return type;
    }

    @Override
    public void setType(Integer type) {
        this.type = type;
    }
}
