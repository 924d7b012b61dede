package com.lornevo.data;

import android.net.Uri;

import java.io.Serializable;

/**
 * A picture picked or taken for sending: its source path or uri, the big and small files made
 * from it with their sizes ([width, height]) and a caption. type 0 is a picture, 2 the "add more"
 * tile of the picker; drawableId is the tile's image.
 */
public class ImageData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int type;
	private String imagePath;
	private transient Uri uri;
	private String bigFilePath;
	private String smallFilePath;
	private int[] bigWH;
	private int[] smallWH;
	private String caption;
	private int drawableId;

	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public String getImagePath() { return imagePath; }
	public void setImagePath(String imagePath) { this.imagePath = imagePath; }
	public void setUri(Uri uri) { this.uri = uri; }
	public String getBigFilePath() { return bigFilePath; }
	public void setBigFilePath(String bigFilePath) { this.bigFilePath = bigFilePath; }
	public String getSmallFilePath() { return smallFilePath; }
	public void setSmallFilePath(String smallFilePath) { this.smallFilePath = smallFilePath; }
	public int[] getBigWH() { return bigWH; }
	public void setBigWH(int[] bigWH) { this.bigWH = bigWH; }
	public int[] getSmallWH() { return smallWH; }
	public void setSmallWH(int[] smallWH) { this.smallWH = smallWH; }
	public String getCaption() { return caption; }
	public void setCaption(String caption) { this.caption = caption; }
	public int getDrawableId() { return drawableId; }
	public void setDrawableId(int drawableId) { this.drawableId = drawableId; }
}
