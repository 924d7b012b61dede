/*
 * Static helpers that query a Camera's parameters to test whether a preview size, a picture or
 * preview format or a frame rate is supported, and to choose the supported preview size nearest a
 * requested one. Each method fetches a fresh Camera.Parameters, so it needs an open camera.
 */
package com.oblerex.conference7;

import android.hardware.Camera;
import android.util.Log;

import java.util.List;

public class CameraUtil {
	static final String		TAG				= "CameraUtil";

    public static boolean isSupportPreviewSize(Camera camera, int nWidth, int nHeight) {

		Camera.Parameters	params = camera.getParameters();

		// Logs the current preview size and the picture size for diagnostics only; neither affects
		// the result.
		Log.d(TAG, "current preview size: " + params.getPreviewSize().width + ", " +  params.getPreviewSize().height);
		Camera.Size s = params.getPictureSize();
		Log.d(TAG, "current size: " + s.width + ", " + s.height);

		List<Camera.Size>	sizes = params.getSupportedPreviewSizes();

		// Needs an exact width and height match, so 640x480 does not match 480x640.
		if(sizes.size() > 0) {
			for(Camera.Size sizeItem : sizes) {
				if(sizeItem.width == nWidth && sizeItem.height == nHeight) {
					return true;
				}
			}
		}

		return false;
    }

    public static boolean isSupportPictureFmt(Camera camera, int nFmt) {
    	Camera.Parameters		params = camera.getParameters();
    	List<Integer>			lstFmt = params.getSupportedPictureFormats();
    	for(int nFmtItem : lstFmt) {
			Log.d(TAG, "supported format: " + nFmtItem);
    		if(nFmtItem == nFmt) {
    			return true;
			}
		}

    	return false;
	}
	public static boolean isSupportPreviewFmt(Camera camera, int nFmt) {
		Camera.Parameters		params = camera.getParameters();
		List<Integer> lstFmt = params.getSupportedPreviewFormats();
		for(int nFmtItem : lstFmt) {
			Log.d(TAG, "supported format: " + nFmtItem);
			if(nFmtItem == nFmt) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Frame rates in these ranges are scaled by 1000, so nFPS 30 is compared against 30000. The
	 * first range in list order whose maximum reaches that value wins, and it is copied into
	 * minFPS only when that array has at least two slots.
	 */
	public static boolean isSupportFpsEx(Camera camera, int nFPS, int[] minFPS) {
		Camera.Parameters		params = camera.getParameters();
		List<int[]>		sizes = params.getSupportedPreviewFpsRange();
		for(int[] arrFps : sizes) {
			if(arrFps[1] >= nFPS * 1000) {
				if(minFPS.length >= 2) {
					minFPS[0] = arrFps[0];
					minFPS[1] = arrFps[1];
				}
				return true;
			}
		}

		return false;
	}

	public static boolean isSupportFps(Camera camera, int nFPS) {
		Camera.Parameters		params = camera.getParameters();
		List<int[]>		sizes = params.getSupportedPreviewFpsRange();
		for(int[] arrFps : sizes) {
			// Same test as isSupportFpsEx, without reporting the matching range.
			if(arrFps[1] >= nFPS * 1000) {
				return true;
			}
		}

		return false;
	}

	public static Camera.Size getBestSize(Camera camera, int nWidth, int nHeight) {
		// Returned unchanged when no preview sizes are listed.
		Camera.Size		closestSize = camera.new Size(176, 144);
		double		MinDelta = Integer.MAX_VALUE;
		Camera.Parameters		params = camera.getParameters();

		List<Camera.Size>	sizes = params.getSupportedPreviewSizes();

		if(sizes.size() > 0) {
			for(Camera.Size sizeItem : sizes) {
				// Euclidean distance in pixels: for a 640x480 request, 320x240 scores 400 and
				// 800x600 scores 200, so 800x600 wins; on a tie the earlier size is kept.
				double		delta = Math.sqrt(Math.pow(sizeItem.width- nWidth,2) + Math.pow(sizeItem.height - nHeight,2));

				if(delta < MinDelta) {
					closestSize = sizeItem;
					MinDelta = delta;
				}
			}
		}

		return closestSize;
	}
}
