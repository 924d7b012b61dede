package com.lornevo.data.msgs;

import com.lornevo.data.SimpleContact;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ContactMessage extends Message {
    private static final long serialVersionUID = -7041010023600366760L;
    private SimpleContact simpleContact;

    public ContactMessage() {

    }

    public SimpleContact getSimpleContact() {
        return simpleContact;
    }

    public void setSimpleContact(SimpleContact simpleContact) {
        this.simpleContact = simpleContact;
    }

    /**
     * Content goes out as a string of JSON text, not as a nested object; fromJsonObject parses
     * that string back.
     */
    @Override
    public JsonObject toJsonObject() {
        JsonObject object = super.toJsonObject();
        if (simpleContact != null) {
            object.addProperty("content", simpleContact.toJsonObject().toString());
        }
        return object;
    }

    @Override
    public void fromJsonObject(JsonObject obj) {
        if (obj == null || !(obj instanceof JsonObject))
            return;
        super.fromJsonObject(obj);
        JsonElement elem;

        // Content must be a JSON string here; an object value makes getAsString throw.
        elem = obj.get("content");
        JsonParser jsonParser = null;
        if (elem != null) {
            jsonParser = new JsonParser();
            JsonObject gset = jsonParser.parse(elem.getAsString()).getAsJsonObject();
            SimpleContact sc = new SimpleContact();
            sc.fromJsonObject(gset);
            simpleContact = sc;
        }
        return;
    }

    /**
     * Accepts the object form that toContentJsonElement produces. Non-object values are ignored,
     * and elem must not be null.
     */
    @Override
    public void fromContentJsonElement(JsonElement elem) {
        if (elem.isJsonObject()) {
            SimpleContact simpleContact = new SimpleContact();
            simpleContact.fromJsonObject(elem.getAsJsonObject());
            this.simpleContact = simpleContact;
        }
    }

    /**
     * The cast needs super to build a ContactMessage, and the copy shares the same SimpleContact
     * reference.
     */
    public Message toForwardMessage() {
        ContactMessage tar = (ContactMessage) super.toForwardMessage();
        tar.setSimpleContact(getSimpleContact());
        return tar;
    }

    @Override
    public JsonElement toContentJsonElement() {
        return simpleContact != null ? simpleContact.toJsonObject() : null;
    }
}
