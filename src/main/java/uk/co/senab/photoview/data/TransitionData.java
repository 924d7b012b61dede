/*
 * A serializable holder for a view's id, its on-screen position and size, and a url.
 */
package uk.co.senab.photoview.data;

import java.io.Serializable;

public class TransitionData implements Serializable{

	public String id;
	public int left;
	public int top;
	public int width;
	public int height;
	public String url;
}
