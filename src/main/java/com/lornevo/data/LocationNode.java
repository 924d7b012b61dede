/*
 * Models a map location as a Node with longitude, latitude, place name and address. There are two
 * parsers. fromJsonObject reads the la, lo, name and address keys that toJsonObject writes.
 * fromNoteMessageJsonObject reads a different message shape, with a lola coordinate pair and a
 * locName key, and sets the node type to location. toNodePageJson builds a new entry from the type
 * and the location fields that are not null.
 */
package com.lornevo.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class LocationNode extends Node{
    /**
     * 每次修改本类一定要修改这个字段，否则旧的缓存可以反序列化成功，只是部分数据会为空
     */
    private static final long serialVersionUID = 3022878933034897249L;

    private Double longitude;
    private Double latitude;
    /**
     * These Gson names apply only to reflective mapping. The manual JSON methods write name under
     * "name", and only fromNoteMessageJsonObject reads "locName".
     */
    @SerializedName("address")
    private String address;
    @SerializedName("locName")
    private String name;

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
        JsonObject ret = super.toJsonObject();
        // Null coordinates or text are written as JSON nulls, so all four keys are always present.
        ret.addProperty("la", latitude);
        ret.addProperty("lo", longitude);
        ret.addProperty("name", name);
        ret.addProperty("address", address);
        return ret;
    }

    @Override
    public void fromJsonObject(JsonObject json) {
        if (json != null && json instanceof JsonObject) {
            super.fromJsonObject(json);
            JsonElement jsonLa = json.get("la");
            if (jsonLa != null && !jsonLa.isJsonNull()) {
                latitude = jsonLa.getAsDouble();
            }
            JsonElement jsonLo = json.get("lo");
            if (jsonLo != null && !jsonLo.isJsonNull()) {
                longitude = jsonLo.getAsDouble();
            }
            JsonElement jsonName = json.get("name");
            if (jsonName != null && !jsonName.isJsonNull()) {
                name = jsonName.getAsString();
            }
            JsonElement JsonAddress = json.get("address");
            if (JsonAddress != null && !JsonAddress.isJsonNull()) {
                address = JsonAddress.getAsString();
            }
        }
    }

    public void fromNoteMessageJsonObject(JsonObject json) {
        if (json != null && json instanceof JsonObject) {
            // type is set after Node's parsing, so it replaces any type that call read.
            super.fromJsonObject(json);
            type = "location";
            // "lola" 为 [经度, 纬度]
            JsonElement jsonLola = json.get("lola");
            // Example: "lola": [116.4, 39.9] sets longitude 116.4 and latitude 39.9. A non-array,
            // or an array with fewer than two items, leaves both fields unchanged, and items past
            // the second are ignored.
            if (jsonLola != null && jsonLola.isJsonArray()) {
                JsonArray arrLola = jsonLola.getAsJsonArray();
                if (arrLola != null && arrLola.size() >= 2) {
                    longitude = arrLola.get(0).getAsDouble();
                    latitude = arrLola.get(1).getAsDouble();
                }
            }

            JsonElement JsonAddress = json.get("address");
            // An absent key leaves address, and likewise name, unchanged.
            if (JsonAddress != null ) {
                address = JsonAddress.getAsString();
            }

            JsonElement jsonLocName = json.get("locName");
            if (jsonLocName != null ) {
                name = jsonLocName.getAsString();
            }
        }
    }

    public JsonObject toNodePageJson() {
        // Unlike toJsonObject, null fields are skipped and no Node field other than type is
        // included.
        JsonObject entry = new JsonObject();
        if (type != null) {
            entry.addProperty("type", type);
        }

        if (latitude != null) {
            entry.addProperty("la", latitude);
        }

        if (longitude != null) {
            entry.addProperty("lo", longitude);
        }

        if (name != null) {
            entry.addProperty("name", name);
        }

        if (address != null) {
            entry.addProperty("address", address);
        }

        return entry;
    }
}
