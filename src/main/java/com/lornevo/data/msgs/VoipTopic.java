/*
 * Topic subtype whose content is one text string, stored under the "content" key of its JSON and
 * as a JSON primitive in the content-element form; forwarding copies the text.
 */
package com.lornevo.data.msgs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class VoipTopic extends Topic {
    private static final long serialVersionUID = -5476758622669837891L;

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void fromJsonObject(JsonObject object) {
        if (object != null) {
            if (object instanceof JsonObject) {
                // Content is read only when it is a primitive, so an object or array leaves text
                // unchanged.
                super.fromJsonObject(object);

                JsonElement je = object.get("content");
                if (je != null) {
                    if (je.isJsonPrimitive()) {
                        String json = je.getAsString();
                        // A 12000-character value is cut to its first 9999 characters.
                        if (json.length() > 10000) {
                            json = json.substring(0, 10000 - 1);
                        }

                        this.text = json;
                    }
                }
            }
        }
    }

    @Override
    public JsonObject toJsonObject() {
        JsonObject object = super.toJsonObject();

        // A null text omits the key rather than writing JSON null.
        if (this.text != null) {
            object.addProperty("content", this.text);
        }

        return object;
    }

    @Override
    public void fromContentJsonElement(JsonElement contentJsonElement) {
        this.text = contentJsonElement.getAsString();
    }

    @Override
    public JsonElement toContentJsonElement() {
        return this.text == null ? null : new JsonPrimitive(this.text);
    }

    @Override
    public Topic toForwardTopic() {
        // The cast requires super.toForwardTopic to return a VoipTopic.
        VoipTopic topic = (VoipTopic)super.toForwardTopic();
        topic.setText(this.getText());
        return topic;
    }
}
