/*
 * Carries metadata for a media attachment: byte length, resource id, duration and name. It also
 * holds a local file path, which neither JSON form writes. toJsonObject stores the metadata as
 * JSON text under "content". fromJsonObject parses that text back and drops any
 * backslash-separated directory from the name. The content-element pair reads a bare object, or a
 * string that parses to one. toForwardMessage fills in a missing length from the local file before
 * copying every field to the forward copy.
 */
package com.lornevo.data.msgs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;

public class MediaMessage extends Message {

    private static final long serialVersionUID = 2529170982212114501L;

    public static final String FIELD_RESOURCEID = "rid";

    public static final String FIELD_DURATION = "duration";
    // audio/multimedia length
    protected Long length;

    /**
     * Never serialized by either JSON form; it is only carried across by toForwardMessage, which
     * also uses it to measure the file's length.
     */
    protected String localPath;

    protected String resourceId;

    protected Integer duration;

    protected String name;

    public Long getLength() {
        return length;
    }

    public void setLength(Long length) {
        this.length = length;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    @Override
    public void fromJsonObject(JsonObject jsonObject) {
        if (jsonObject != null && jsonObject instanceof JsonObject) {
            super.fromJsonObject(jsonObject);
            JsonElement content = jsonObject.get("content");
            if (content != null) {
                // content must be a primitive holding JSON text, which is parsed and rebound to
                // jsonObject so the lookups below read the inner fields.
                JsonElement jsonEle = new JsonParser().parse(content.getAsString());
                jsonObject = jsonEle.getAsJsonObject();

                JsonElement jsonElement = jsonObject.get("length");
                if (jsonElement != null) {
                    // getAsLong accepts a JSON number or a numeric string; a non-numeric value
                    // throws NumberFormatException.
                    length = jsonElement.getAsLong();
                }
                jsonElement = jsonObject.get(FIELD_RESOURCEID);
                if (jsonElement != null) {
                    resourceId = jsonElement.getAsString();
                }
                jsonElement = jsonObject.get(FIELD_DURATION);
                if (jsonElement != null) {
                    duration = jsonElement.getAsInt();
                }
                jsonElement = jsonObject.get("name");
                if (jsonElement != null) {
                    String val = jsonElement.getAsString();
                    // keep only the file name after the last backslash
                    if (val.contains("\\")) {
                        // For example, a name of C:\media\clip.mp4 becomes clip.mp4.
                        // fromContentJsonElement does no such trimming.
                        name = val.substring(val.lastIndexOf("\\") + 1);
                    } else {
                        name = val;
                    }
                }
            }
        }
    }

    @Override
    public JsonObject toJsonObject() {
        JsonObject jsonObject = super.toJsonObject();
        // Unlike the location types, content is always written, as the text "{}" when every field
        // is null.
        JsonObject jsonEle = new JsonObject();
        if (length != null) {
            jsonEle.addProperty("length", length);
        }
        if (duration != null) {
            jsonEle.addProperty(FIELD_DURATION, duration);
        }
        if (resourceId != null) {
            jsonEle.addProperty(FIELD_RESOURCEID, resourceId);
        }
        if (name != null) {
            jsonEle.addProperty("name", name);
        }

        jsonObject.addProperty("content", jsonEle.toString());

        return jsonObject;
    }

    @Override
    public JsonElement toContentJsonElement() {
        // Each non-null field is added independently, so the result is an empty object when
        // nothing is set.
        JsonObject jsonObject = new JsonObject();

        if (length != null) {
            jsonObject.addProperty("length", length);
        }

        if (duration != null) {
            jsonObject.addProperty(FIELD_DURATION, duration);
        }
        if (name != null) {
            jsonObject.addProperty("name", name);
        }
        if (resourceId != null) {
            jsonObject.addProperty(FIELD_RESOURCEID, resourceId);
        }

        return jsonObject;
    }

    @Override
    public void fromContentJsonElement(JsonElement contentElement) {
        // A primitive is taken to be JSON text and parsed first, so the string form written by
        // toJsonObject is accepted as well as a bare object; anything that is still not an object
        // afterwards is ignored.
        if (contentElement.isJsonPrimitive()) {
            contentElement = new JsonParser().parse(contentElement.getAsString());
        }
        if (contentElement.isJsonObject()) {
            JsonObject jsonObject = contentElement.getAsJsonObject();
            JsonElement jsonElement = jsonObject.get("length");
            // Each field is read only when its value is a primitive, so JSON null or a nested
            // object or array under a key is skipped instead of failing the conversion.
            if (jsonElement != null && jsonElement.isJsonPrimitive()) {
                length = jsonElement.getAsLong();
            }
            jsonElement = jsonObject.get(FIELD_RESOURCEID);
            if (jsonElement != null && jsonElement.isJsonPrimitive()) {
                resourceId = jsonElement.getAsString();
            }
            jsonElement = jsonObject.get(FIELD_DURATION);
            if (jsonElement != null && jsonElement.isJsonPrimitive()) {
                duration = jsonElement.getAsInt();
            }
            jsonElement = jsonObject.get("name");
            if (jsonElement != null && jsonElement.isJsonPrimitive()) {
                name = jsonElement.getAsString();
            }
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    @Override
    public Message toForwardMessage() {
        // The cast requires super.toForwardMessage() to return a MediaMessage; any other type
        // throws ClassCastException.
        MediaMessage mediaMessage = (MediaMessage) super.toForwardMessage();
        // Only a missing length is derived. If localPath is non-empty and names an existing
        // regular file, its size in bytes is stored on this message as well as on the copy, so
        // later forwards skip the file lookup.
        if (length == null) {
            if (localPath != null && localPath != null && !"".equals(localPath)) {
                File file = new File(localPath);
                if (file.exists() && file.isFile()) {
                    length = file.length();
                }
            }
        }
        // All five fields are set unconditionally, so a null here replaces whatever the superclass
        // copy held for that field.
        mediaMessage.setDuration(duration);
        mediaMessage.setLength(length);
        mediaMessage.setName(name);
        mediaMessage.setResourceId(resourceId);
        mediaMessage.setLocalPath(localPath);
        return mediaMessage;
    }

}
