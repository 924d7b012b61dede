/*
 * Holds a location topic: coordinates, optional address, name and caption, and a zoom that starts
 * at 13. It converts the topic to and from JSON in two shapes. The full form extends the
 * superclass object with a "content" property written as JSON text. On reading, that property is
 * accepted either as text or as an object. The content-element pair works on a bare nested object,
 * and toForwardTopic copies every location field onto the copy the superclass builds.
 */
package com.lornevo.data.msgs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class LocationTopic extends Topic {

    private static final long serialVersionUID = -8384474754652382913L;

    public static final String FIELD_LATITUDE = "latitude";

    public static final String FIELD_ZOOM = "zoom";

    public static final String FIELD_LONGITUDE = "longitude";

    public static final String FIELD_ADDR = "address";

    public static final String FIELD_NAME = "name";

    /**
     * Initial zoom for every new instance; neither parser reads a zoom back, so a parsed topic
     * keeps this value unless setZoom is called.
     */
    public static final Integer DEFAULT_ZOOM = 13;

    /**
     * Key for the caption, which both writers emit and both parsers read, unlike zoom.
     */
    public static final String FIELD_CAPTION = "caption";

    private Double latitude;

    private Double longitude;

    private String address;

    private String name;

    private String caption;

    /**
     * Exposed as Integer here, so setZoom(null) is allowed, and then every writer and
     * toForwardTopic simply skip the zoom.
     */
    private Integer zoom = DEFAULT_ZOOM;

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Integer getZoom() {
        return zoom;
    }

    public void setZoom(Integer zoom) {
        this.zoom = zoom;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public JsonObject toJsonObject() {
        JsonObject jsonObject = super.toJsonObject();
        // Location content is written only when both coordinates are set; otherwise the result
        // holds just the superclass properties, with no "content" key.
        if (longitude != null && latitude != null) {
            JsonObject content = new JsonObject();
            // Coordinates are stored as strings, so 52.5 becomes "52.5"; toContentJsonElement
            // writes JSON numbers instead.
            content.addProperty(FIELD_LONGITUDE, "" + longitude);
            content.addProperty(FIELD_LATITUDE, "" + latitude);
            if (address != null) {
                content.addProperty(FIELD_ADDR, address);
            }
            if (name != null) {
                content.addProperty(FIELD_NAME, name);
            }
            if (zoom != null) {
                content.addProperty(FIELD_ZOOM, zoom);
            }
            if (caption != null) {
                content.addProperty(FIELD_CAPTION, caption);
            }
            // Stored as JSON text rather than as an object, which fromJsonObject handles by
            // parsing any non-object content.
            jsonObject.addProperty("content", content.toString());
        }
        return jsonObject;
    }

    @Override
    public void fromJsonObject(JsonObject jsonObject) {
        // A null argument returns before the superclass is called, leaving the topic unchanged.
        if (jsonObject == null) {
            return;
        }
        super.fromJsonObject(jsonObject);
        JsonElement content = jsonObject.get("content");
        if (content != null) {
            // content may arrive as an object or as a serialized JSON string
            if (!content.isJsonObject()) {
                content = new JsonParser().parse(content.getAsString());
            }
            // After the optional parse the content must be an object; getAsJsonObject throws for
            // anything else, for example a string holding a JSON array.
            jsonObject = content.getAsJsonObject();

            JsonElement jsonElement = jsonObject.get(FIELD_LONGITUDE);
            if (jsonElement != null) {
                // Double.valueOf over getAsString accepts a coordinate given either as a string or
                // as a JSON number.
                longitude = Double.valueOf(jsonElement.getAsString());
            }

            jsonElement = jsonObject.get(FIELD_LATITUDE);
            if (jsonElement != null) {
                latitude = Double.valueOf(jsonElement.getAsString());
            }

            jsonElement = jsonObject.get(FIELD_ADDR);
            if (jsonElement != null) {
                address = jsonElement.getAsString();
            }

            jsonElement = jsonObject.get(FIELD_NAME);
            if (jsonElement != null) {
                name = jsonElement.getAsString();
            }
            // The caption is read here, but zoom is not, so it stays at its current value.
            jsonElement = jsonObject.get(FIELD_CAPTION);
            if (jsonElement != null) {
                caption = jsonElement.getAsString();
            }
        }
    }

    @Override
    public void fromContentJsonElement(JsonElement contentElement) {
        // Unlike fromJsonObject, this does not parse string content: anything that is not already
        // an object is ignored, and absent keys leave their fields unchanged.
        if (contentElement.isJsonObject()) {
            JsonObject jsonObject = contentElement.getAsJsonObject();
            JsonElement jsonElement = jsonObject.get(FIELD_LATITUDE);
            if (jsonElement != null) {
                latitude = Double.valueOf(jsonElement.getAsString());
            }
            jsonElement = jsonObject.get(FIELD_LONGITUDE);
            if (jsonElement != null) {
                longitude = Double.valueOf(jsonElement.getAsString());
            }
            jsonElement = jsonObject.get(FIELD_ADDR);
            if (jsonElement != null) {
                address = jsonElement.getAsString();
            }
            jsonElement = jsonObject.get(FIELD_CAPTION);
            if(jsonElement!=null){
                caption = jsonElement.getAsString();
            }
            jsonElement = jsonObject.get(FIELD_NAME);
            if (jsonElement != null) {
                name = jsonElement.getAsString();
            }
        }
    }

    @Override
    public JsonElement toContentJsonElement() {
        // Each field is added on its own when non-null, so the result is always an object,
        // possibly empty if zoom was set to null.
        JsonObject jsonObject = new JsonObject();
        if (longitude != null) {
            jsonObject.addProperty(FIELD_LONGITUDE, longitude);
        }

        if (latitude != null) {
            jsonObject.addProperty(FIELD_LATITUDE, latitude);
        }

        if (address != null) {
            jsonObject.addProperty(FIELD_ADDR, address);
        }

        if (name != null) {
            jsonObject.addProperty(FIELD_NAME, name);
        }

        if (zoom != null) {
            jsonObject.addProperty(FIELD_ZOOM, zoom);
        }

        if (caption != null) {
            jsonObject.addProperty(FIELD_CAPTION, caption);
        }

        return jsonObject;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCaption(){
        // Returns "" instead of null. toForwardTopic checks the field, not this getter, so an
        // unset caption is not copied.
        return caption == null ? "" : caption;
    }

    @Override
    public Topic toForwardTopic() {
        // The cast requires super.toForwardTopic() to return a LocationTopic; any other type
        // throws ClassCastException.
        LocationTopic msg = (LocationTopic) super.toForwardTopic();
        // Coordinates are copied only as a pair, the same rule toJsonObject uses for writing
        // content.
        if (latitude != null && longitude != null) {
            msg.setLatitude(latitude);
            msg.setLongitude(longitude);
        }
        if (address != null) {
            msg.setAddress(address);
        }
        if (name != null) {
            msg.setName(name);
        }
        if (zoom != null) {
            msg.setZoom(zoom);
        }
        if(caption != null){
            msg.setCaption(caption);
        }
        return msg;
    }
}
