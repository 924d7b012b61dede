/*
 * Holds a shared location (coordinates, an optional address and name, and a map zoom that starts
 * at 13) and converts it to and from JSON in two shapes. toJsonObject and fromJsonObject extend
 * the superclass object and keep the location under a "content" property as a JSON text string.
 * toContentJsonElement and fromContentJsonElement use a plain nested object instead.
 * toForwardMessage copies the location fields onto the copy the superclass builds.
 */
package com.lornevo.data.msgs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class LocationMessage extends Message {

    private static final long serialVersionUID = -2218067131784153258L;

    public static final String FIELD_LATITUDE = "latitude";

    public static final String FIELD_ZOOM = "zoom";

    public static final String FIELD_LONGITUDE = "longitude";

    public static final String FIELD_ADDR = "address";

    public static final String FIELD_NAME = "name";

    /**
     * Initial zoom for every new instance; neither fromJsonObject nor fromContentJsonElement reads
     * a zoom back, so a parsed message keeps this value unless setZoom is called.
     */
    public static final Integer DEFAULT_ZOOM = 13;

    private Double latitude;

    private Double longitude;

    private String address;

    private String name;

    private Integer zoom = DEFAULT_ZOOM;

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    @Override
    public JsonObject toJsonObject() {
        JsonObject jsonObject = super.toJsonObject();
        // Location content is written only when both coordinates are set; with either one missing
        // the result carries only what the superclass put in, with no "content" property.
        if (longitude != null && latitude != null) {
            JsonObject content = new JsonObject();
            // Coordinates are stored as strings here, so 52.5 becomes "52.5", whereas
            // toContentJsonElement writes them as JSON numbers.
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
            // The nested object is stored as its JSON text, not as an object, which is why
            // fromJsonObject has to parse it back.
            jsonObject.addProperty("content", content.toString());
        }
        return jsonObject;
    }

    @Override
    public void fromJsonObject(JsonObject jsonObject) {
        if (jsonObject != null && jsonObject instanceof JsonObject) {
            super.fromJsonObject(jsonObject);
            JsonElement content = jsonObject.get("content");
            if (content != null) {
                // content must be a primitive holding JSON text; it is parsed and jsonObject is
                // rebound to the inner object, so the lookups below read the nested fields rather
                // than the outer ones.
                JsonElement jsonEle = new JsonParser().parse(content.getAsString());
                jsonObject = jsonEle.getAsJsonObject();

                JsonElement jsonElement = jsonObject.get(FIELD_LONGITUDE);
                if (jsonElement != null) {
                    // Double.valueOf over getAsString accepts a coordinate written either as a
                    // string ("52.5") or as a number, so both serialized forms parse.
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
            }
        }
    }

    @Override
    public void fromContentJsonElement(JsonElement contentElement) {
        // Anything other than a JSON object, including a string that holds JSON, is ignored and
        // leaves every field unchanged; an absent key also leaves its field as it was.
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
            jsonElement = jsonObject.get(FIELD_NAME);
            if (jsonElement != null) {
                name = jsonElement.getAsString();
            }
        }
    }

    @Override
    public JsonElement toContentJsonElement() {
        // Each field is written on its own when non-null, so a message without coordinates still
        // yields an object, possibly holding only zoom.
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
        return jsonObject;
    }

    @Override
    public Message toForwardMessage() {
        // The cast requires super.toForwardMessage() to return a LocationMessage; any other type
        // throws ClassCastException here.
        LocationMessage msg = (LocationMessage) super.toForwardMessage();
        // Coordinates are copied only as a pair, matching toJsonObject's rule that a location
        // needs both.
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
        return msg;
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
}
