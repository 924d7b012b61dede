/*
 * Event with no fields of its own; parsing fills only the base event fields, and a null object is
 * ignored.
 */
package com.lornevo.messagecenter.event;

import com.google.gson.JsonObject;

public class AnswerTCEvent extends Event {
    private static final String TAG = "AnswerTCEvent";

    @Override
    public void fromJsonObject(JsonObject jo) {
        if (jo == null || !jo.isJsonObject())
            return;
        super.fromJsonObject(jo);
    }
}
