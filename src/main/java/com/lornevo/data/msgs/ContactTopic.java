package com.lornevo.data.msgs;

import com.lornevo.data.SimpleContact;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class ContactTopic extends Topic {
    private static final long serialVersionUID = 2973460983754794398L;

    private SimpleContact simpleContact;

    public ContactTopic() {

    }

    public SimpleContact getSimpleContact() {
        return simpleContact;
    }

    public void setSimpleContact(SimpleContact simpleContact) {
        this.simpleContact = simpleContact;
    }

    /**
     * As in ContactMessage, content is written as a string of JSON text rather than a nested
     * object.
     */
    @Override
    public JsonObject toJsonObject() {
        JsonObject object = super.toJsonObject();
        if (simpleContact != null)
            object.addProperty("content", simpleContact.toJsonObject().toString());
        return object;
    }

    @Override
    public void fromJsonObject(JsonObject obj) {
        if (obj == null || !(obj instanceof JsonObject))
            return;
        super.fromJsonObject(obj);
        JsonElement elem;

        // Without a content key, simpleContact keeps its current value.
        elem = obj.get("content");
        JsonParser jsonParser = null;
        if (elem != null) {
            if (!elem.isJsonObject()) {
                jsonParser = new JsonParser();
                elem = jsonParser.parse(elem.getAsString());
            }
            JsonObject gset = elem.getAsJsonObject();
            SimpleContact sc = new SimpleContact();
            sc.fromJsonObject(gset);
            simpleContact = sc;
        }
        return;
    }

    /**
     * Takes the object form. elem must not be null, and non-object values are ignored.
     */
    @Override
    public void fromContentJsonElement(JsonElement elem) {
        if (elem.isJsonObject()) {
            SimpleContact simpleContact = new SimpleContact();
            simpleContact.fromJsonObject(elem.getAsJsonObject());
            this.simpleContact = simpleContact;
        }
    }

    @Override
    public JsonElement toContentJsonElement() {
        return simpleContact != null ? simpleContact.toJsonObject() : null;
    }

    /**
     * The cast needs super to build a ContactTopic; the contact reference is shared, not copied.
     */
    public Topic toForwardTopic() {
        ContactTopic topic = (ContactTopic) super.toForwardTopic();
        topic.setSimpleContact(getSimpleContact());
        return topic;
    }
}
