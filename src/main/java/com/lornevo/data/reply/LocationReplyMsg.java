package com.lornevo.data.reply;

import com.google.gson.annotations.SerializedName;
import com.lornevo.data.RepliedMsg;

import java.io.Serializable;

/**
 * Reply to a location topic.
 */
public class LocationReplyMsg extends RepliedMsg {

	private static final long serialVersionUID = 1L;

	public static class LocationReplyContent implements Serializable {

		private static final long serialVersionUID = 1L;

		@SerializedName("la")
		private Double latitude;
		@SerializedName("lo")
		private Double longitude;
		private String name;
		private String address;
		private String caption;
		private Integer zoom;

		public Double getLatitude() { return latitude; }
		public void setLatitude(Double latitude) { this.latitude = latitude; }
		public Double getLongitude() { return longitude; }
		public void setLongitude(Double longitude) { this.longitude = longitude; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public void setAddress(String address) { this.address = address; }
		public String getCaption() { return caption; }
		public void setCaption(String caption) { this.caption = caption; }
		public void setZoom(Integer zoom) { this.zoom = zoom; }
	}

	private LocationReplyContent content;

	public LocationReplyMsg() {
		setContentType("location");
	}

	public LocationReplyContent getContent() { return content; }
	public void setContent(LocationReplyContent content) { this.content = content; }
}
