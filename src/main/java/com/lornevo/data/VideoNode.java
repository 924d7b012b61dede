/*
 * Extends MediaNode with a video's thumbnail resource id, local thumbnail path and duration,
 * adding them to the parent's JSON under trid, thumblocalpath and duration. Reading and writing
 * use the same three keys, so a toJsonObject then fromJsonObject round trip keeps them. The Uri is
 * transient: it is not kept by Java serialization and is never written to or read from JSON.
 */
package com.lornevo.data;

import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * 视频数据对象
 * 
 */
public class VideoNode extends MediaNode {
	/**
	 * 序列化ID
	 */
	private static final long serialVersionUID = -2011258695464883041L;

	/**
	 * 视频缩略图的资源ID
	 */
	@SerializedName(value = "trid")
	private String thumbRid;
	/**
	 * 视频时长
	 */
	private Integer duration;
	/**
	 * 视频缩略图的本地地址
	 */
	private String thumbLocalPath;

	/**
	 * 视频的Uri
	 */
	private transient Uri mUri;

	@Override
	public JsonObject toJsonObject() {
		// Starts from the parent's JSON so the video keys sit beside the shared MediaNode fields.
		// Null values are added as JSON null, which fromJsonObject skips when reading back.
		JsonObject json = super.toJsonObject();
		json.addProperty("trid", this.thumbRid);
		json.addProperty("thumblocalpath", this.thumbLocalPath);
		json.addProperty("duration", this.duration);
		return json;
	}

	@Override
	public void fromJsonObject(JsonObject json) {
		if (json != null && json instanceof JsonObject) {
			// Parent fields are read first; the id check below runs only after them.
			super.fromJsonObject(json);
			JsonElement trid = json.get("trid");
			if (trid != null && !trid.isJsonNull())
				this.thumbRid = trid.getAsString();
			JsonElement thumbLocalPath = json.get("thumblocalpath");
			if (thumbLocalPath != null && !thumbLocalPath.isJsonNull())
				this.thumbLocalPath = thumbLocalPath.getAsString();
			JsonElement dr = json.get("duration");
			if (dr != null && !dr.isJsonNull())
				this.duration = dr.getAsInt();
			// When no id was read, the id field is filled from resourceId.
			if (this.getId() == null)
				this.id = this.resourceId;
		}
	}

	/**
	 * 获得视频缩略图的资源ID
	 * 
	 * @return 视频缩略图的资源ID
	 */
	public String getThumbRid() {
		return this.thumbRid;
	}

	/**
	 * 设置视频缩略图的资源ID
	 * 
	 * @param thumbRid
	 *            视频缩略图的资源ID
	 */
	public void setThumbRid(String thumbRid) {
		this.thumbRid = thumbRid;
	}

	/**
	 * 获得视频缩略图的本地路径
	 * 
	 * @return 视频缩略图的本地路径
	 */
	public String getThumbLocalPath() {
		return this.thumbLocalPath;
	}

	/**
	 * 设置视频缩略图的本地路径
	 * 
	 * @param thumbLocalPath
	 *            视频缩略图的本地路径
	 */
	public void setThumbLocalPath(String thumbLocalPath) {
		this.thumbLocalPath = thumbLocalPath;
	}

	/**
	 * 获得视频时长
	 * 
	 * @return 视频时长
	 */
	public Integer getDuration() {
		return this.duration;
	}

	/**
	 * 设置视频时长
	 * 
	 * @param duration
	 *            视频时长
	 */
	public void setDuration(Integer duration) {
		this.duration = duration;
	}

	@Override
	public JsonObject toNodePageJson() {
		JsonObject json = super.toNodePageJson();
		// If the parent returns null, no thumb key is added and null is passed through to the
		// caller.
		if (json != null) {
			// Page JSON names the thumbnail resource id thumb rather than trid.
			json.addProperty("thumb", this.thumbRid);
		}
		return json;
	}

	public Uri getUri() {
		return mUri;
	}

	public void setUri(Uri mUri) {
		this.mUri = mUri;
	}
}
