/*
 * Extends MediaNode with image data: a thumbnail resource id and local path, a raw width and
 * height, a two-slot size array and an in-memory Uri. toJsonObject adds trid and thumblocalpath to
 * the media fields, and fromJsonObject also reads rw and rh. toNodePageJson adds a thumb key, and
 * takes the dimensions from the big array rather than from rw and rh.
 */
package com.lornevo.data;

import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class ImageNode extends MediaNode {

    /**
     * 每次修改本类一定要修改这个字段，否则旧的缓存可以反序列化成功，只是部分数据会为空
     */
    private static final long serialVersionUID = 4025671029343073521L;

    /**
     * Starts as an empty array, so toNodePageJson writes no dimensions until a two-element array
     * is set. Index 0 is written as rw and index 1 as rh.
     */
    private int[] big = new int[0];
    @SerializedName("trid")
    private String thumbRid;
    private String thumbLocalPath;//缩略图路径

    /**
     * Transient, so both Gson and Java serialization skip it, and it reads back null after
     * deserialization.
     */
    private transient Uri mUri;

	public Uri getUri() {
		return mUri;
	}

	public void setUri(Uri uri) {
		this.mUri = uri;
	}
	public String getThumbRid() {
		return thumbRid;
	}

	public void setThumbRid(String thumbRid) {
		this.thumbRid = thumbRid;
	}


    public String getThumbLocalPath() {
        return thumbLocalPath;
    }

    public void setThumbLocalPath(String thumbLocalPath) {
        this.thumbLocalPath = thumbLocalPath;
    }

    public int[] getBig() {
        return big;
    }

    public void setBig(int[] big) {
        this.big = big;
    }

    public int getRw() {
        return rw;
    }

    public void setRw(int rw) {
        this.rw = rw;
    }

    public int getRh() {
        return rh;
    }

    public void setRh(int rh) {
        this.rh = rh;
    }

    private int rw;

    private int rh;

    @Override
    public JsonObject toJsonObject() {
        JsonObject ret = super.toJsonObject();
        // rw and rh are not added here, even though fromJsonObject reads them.
        ret.addProperty("trid", thumbRid);
        ret.addProperty("thumblocalpath", thumbLocalPath);
        return ret;
    }

    @Override
    public void fromJsonObject(JsonObject json) {
        if (json != null && json instanceof JsonObject) {
            super.fromJsonObject(json);
            JsonElement jsonTrid = json.get("trid");
            if (jsonTrid != null && !jsonTrid.isJsonNull()) {
                thumbRid = jsonTrid.getAsString();
            }
            JsonElement jsonThumbLocalPath = json.get("thumblocalpath");
            if (jsonThumbLocalPath != null && !jsonThumbLocalPath.isJsonNull()) {
                thumbLocalPath = jsonThumbLocalPath.getAsString();
            }
            JsonElement jsonRw = json.get("rw");
            if (jsonRw != null && !jsonRw.isJsonNull()) {
                rw = jsonRw.getAsInt();
            }
            JsonElement jsonRh = json.get("rh");
            if (jsonRh != null && !jsonRh.isJsonNull()) {
                rh = jsonRh.getAsInt();
            }
        }
    }

    @Override
    public JsonObject toNodePageJson() {
        JsonObject entry = super.toNodePageJson();

        if (entry != null) {
            // A null thumbRid is still added, as a JSON null.
            entry.addProperty("thumb", thumbRid);
            // Example: big {640, 480} yields "rw": 640 and "rh": 480. An array of any other length
            // adds neither key.
            if (big != null && big.length == 2) {
                entry.addProperty("rw", big[0]);
                entry.addProperty("rh", big[1]);
            }
        }
        return entry;
    }

}
