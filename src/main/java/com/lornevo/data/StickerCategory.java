/*
 * Carries a sticker category's id and name and converts it to and from a Gson JsonObject under the
 * keys "id" and "name".
 */
package com.lornevo.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class StickerCategory {

    private static final String FIELD_NAME = "name";
    private static final String FIELD_ID= "id";
    private String name;
    private String id;
    
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }

    /**
     * A null object is ignored, and a missing key leaves its field unchanged.
     */
    public void fromJsonObject(JsonObject jsonObject) {
        if (jsonObject == null)
            return;

        JsonElement je = jsonObject.get(FIELD_ID);
        if (je != null) {
            id = je.getAsString();
        }

        je = jsonObject.get(FIELD_NAME);
        if (je != null) {
            name = je.getAsString();
        }
    }

    /**
     * Null fields are omitted, so a category holding only an id serializes to {"id":...} and reads
     * back with name untouched.
     */
    public JsonObject toJsonObject() {
        JsonObject jsonObject = new JsonObject();
        if (id != null)
            jsonObject.addProperty(FIELD_ID, id);

        if (name != null)
            jsonObject.addProperty(FIELD_NAME, name);

        return jsonObject;
    }
}
