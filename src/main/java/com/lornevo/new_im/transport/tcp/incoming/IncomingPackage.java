package com.lornevo.new_im.transport.tcp.incoming;

import org.json.JSONObject;

/**
 * Base incoming JSON frame: its "chatType", as OutgoingPakage writes it.
 */
public class IncomingPackage {
    public static final String INCOMING_PACKAGE_TYPE = "chatType";
    private Integer type;

    public void fromJSONObject(JSONObject jsonObject) {
        if (jsonObject.has(INCOMING_PACKAGE_TYPE)) {
            type = jsonObject.optInt(INCOMING_PACKAGE_TYPE);
        }
    }

    public Integer getType() {
        return type;
    }
}
