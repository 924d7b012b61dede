package com.lornevo.data;

import java.io.Serializable;

/**
 * A folder of pictures for the image picker: its path, how many pictures it holds and the first
 * of them. Its name is the last part of the path.
 */
public class ImageFolder implements Serializable {

	private static final long serialVersionUID = 1L;

	private String dir;
	private String firstImagePath;
	private int count;

	public String getDir() { return dir; }
	public void setDir(String dir) { this.dir = dir; }
	public String getFirstImagePath() { return firstImagePath; }
	public void setFirstImagePath(String firstImagePath) { this.firstImagePath = firstImagePath; }
	public int getCount() { return count; }
	public void setCount(int count) { this.count = count; }

	public String getName() {
		return dir == null ? null : dir.substring(dir.lastIndexOf('/') + 1);
	}
}
