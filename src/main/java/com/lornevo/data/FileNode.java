/*
 * Models a file attachment as a Node with a resource id, a display name, a byte size and a local
 * path. toJsonObject and fromJsonObject add rid, rname and rsize after Node's own fields.
 * toNodePageJson instead builds a new compact entry with the keys src, type, name and size. None
 * of these JSON methods carries the path field; it is reachable only through its accessors, but it
 * does count in equality.
 */
package com.lornevo.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class FileNode extends Node{
    public static final String FIELD_RNAME = "rname";
    public static final String FIELD_RSIZE = "rsize";
    /**
     * 每次修改本类一定要修改这个字段，否则旧的缓存可以反序列化成功，只是部分数据会为空
     */
    private static final long serialVersionUID = 1353643591318000850L;

    /**
     * Gson's reflective mapping uses this annotation, and the manual JSON methods below use the
     * same "rid" key by name.
     */
    @SerializedName("rid")
    protected String rid;
    private String name;
    private Long size;
    private String path;

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public JsonObject toJsonObject() {
        JsonObject ret = super.toJsonObject();
        // addProperty stores a null field as a JSON null, so all three keys are always present in
        // the output.
        ret.addProperty("rid", rid);
        ret.addProperty(FIELD_RNAME, name);
        ret.addProperty(FIELD_RSIZE, size);
        return ret;
    }

    @Override
    public void fromJsonObject(JsonObject json) {
        // A key that is missing or JSON null leaves the current field value as it is, so a partial
        // object updates only the fields it carries.
        if (json != null && json instanceof JsonObject) {
            super.fromJsonObject(json);
            JsonElement jsonRid = json.get("rid");
            if (jsonRid != null && !jsonRid.isJsonNull()) {
                rid = jsonRid.getAsString();
            }
            JsonElement jsonRname = json.get(FIELD_RNAME);
            if (jsonRname != null && !jsonRname.isJsonNull()) {
                name = jsonRname.getAsString();
            }
            JsonElement jsonRsize = json.get(FIELD_RSIZE);
            if (jsonRsize != null && !jsonRsize.isJsonNull()) {
                size = jsonRsize.getAsLong();
            }
        }
    }

    public JsonObject toNodePageJson() {
        JsonObject entry = new JsonObject();
        // "src" holds rid and is written only when rid is set.
        if (rid != null) {
            entry.addProperty("src", rid);
        }
        if (type != null) {
            entry.addProperty("type", type);
        }
        if (name != null) {
            entry.addProperty("name", name);
        }
        // A zero size is treated like an unknown one: size 0 writes no "size" key, while size 512
        // writes "size": 512.
        if (size != null && size != 0L) {
            entry.addProperty("size", size);
        }

        return entry;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FileNode that = (FileNode) o;
        // Only these four fields decide equality, and fields inherited from Node are not compared.
        // hashCode uses the same four fields, so equal objects hash alike.
        return Objects.equals(rid, that.rid) &&
                Objects.equals(name, that.name) &&
                Objects.equals(size, that.size) &&
                Objects.equals(path, that.path);
    }

    @Override
    public int hashCode() {

        return Objects.hash(rid, name, size, path);
    }
}
