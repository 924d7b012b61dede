/*
 * Base class for nodes that point to an uploaded resource: a resource id, a local file path, an
 * original source path and a length. toJsonObject and fromJsonObject add rid, localPath and length
 * on top of Node's fields, and rsize is accepted in place of a missing length. toNodePageJson
 * writes only the resource id and type. ImageNode extends all three methods.
 */
package com.lornevo.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class MediaNode extends Node {

    /**
     * 每次修改本类一定要修改这个字段，否则旧的缓存可以反序列化成功，只是部分数据会为空
     */
    private static final long serialVersionUID = 1353643591318000850L;

    /**
     * Gson maps "rid" to resourceId through this annotation, and the manual methods use the same
     * key.
     */
    @SerializedName("rid")
    protected String resourceId;

    protected String resourceLocalPath;//原始路径
    /**
     * toJsonObject does not write this field and fromJsonObject does not read it, so it is set and
     * read only through its accessors.
     */
    protected String sourceLocalPath;//原始资源路径

    protected Long length;

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceLocalPath() {
        return resourceLocalPath;
    }

    public void setResourceLocalPath(String resourceLocalPath) {
        this.resourceLocalPath = resourceLocalPath;
    }

    public Long getLength() {
        return length;
    }

    public void setLength(Long length) {
        this.length = length;
    }

    public String getSourceLocalPath() {
        return sourceLocalPath;
    }

    public void setSourceLocalPath(String sourceLocalPath) {
        this.sourceLocalPath = sourceLocalPath;
    }


    @Override
    public JsonObject toJsonObject() {
        JsonObject ret = super.toJsonObject();
        ret.addProperty("rid", resourceId);
        ret.addProperty("localPath", resourceLocalPath);
        // A null length is written as JSON null.
        ret.addProperty("length", length);
        return ret;
    }

    @Override
    public void fromJsonObject(JsonObject json) {
        if (json != null && json instanceof JsonObject) {
            super.fromJsonObject(json);
            JsonElement jsonRid = json.get("rid");
            if (jsonRid != null && !jsonRid.isJsonNull()) {
                resourceId = jsonRid.getAsString();
            }
            JsonElement jsonLocalPath = json.get("localPath");
            if (jsonLocalPath != null && !jsonLocalPath.isJsonNull()) {
                resourceLocalPath = jsonLocalPath.getAsString();
            }
            JsonElement jsonLoading = json.get("length");
            if (jsonLoading != null && !jsonLoading.isJsonNull()) {
                length = jsonLoading.getAsLong();
            }
            // 没有 length 时回退到 rsize
            if (length == null){
                // Example: {"rsize": 2048} with no "length" gives length 2048, and when both keys
                // are present "length" wins. The fallback is skipped whenever length already holds
                // a value, including one kept from an earlier call.
                JsonElement jsonSize = json.get(FileNode.FIELD_RSIZE);
                if (jsonSize != null && !jsonSize.isJsonNull()) {
                    length = jsonSize.getAsLong();
                }
            }
        }
    }

    public JsonObject toNodePageJson() {
        JsonObject entry = new JsonObject();
        // "src" holds resourceId and is written only when resourceId is set. No other media fields are
        // included.
        if (resourceId != null) {
            entry.addProperty("src", resourceId);
        }
        if (type != null) {
            entry.addProperty("type", type);
        }

        return entry;
    }

}
