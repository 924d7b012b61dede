package com.oblerex.conference7.util;

/**
 * Base view class for holding the surface properties
 */
public abstract class BaseView {
	/**
	 * Suffix P views hold 1 to 9 videos and are chosen by getViewByVideoCount; getViewCapacity
	 * gives each view's slot count.
	 */
	public enum VIEWS {
		VIEW_UNKNOWN, VIEWS_0V_S, VIEW_1V, VIEW_2V, VIEW_4V, VIEW_1V_S, VIEW_2V_S, VIEW_3V_S, VIEW_4V_S, VIEW_1P, VIEW_2P, VIEW_3P, VIEW_4P, VIEW_5P
		, VIEW_6P, VIEW_7P, VIEW_8P, VIEW_9P
	}

	/**
	 * OpenGL model view matrices
	 */
	public float[][] mModelMats;
	/**
	 * Aspect ratio (width / height) of each video
	 */
	protected float[] mScales;

	protected int mVideoCount = 0;

	/**
	 * Default aspect ratio, about 4/3
	 */
	protected float mDefaultAspectRatio = 1.333333F;

	protected int mSurfaceWidth, mSurfaceHeight;

	protected VIEWS mView = VIEWS.VIEW_UNKNOWN;

	public void setAspectRatio(float ratio) {
		mDefaultAspectRatio = ratio;
	}

	/**
	 * OpenGL identity matrix
	 */
	public static float[] IdentityMatrix = {
		1, 0, 0, 0,
		0, 1, 0, 0,
		0, 0, 1, 0,
		0, 0, 0, 1
	};

	/**
	 * Recalculate the model matrices from the surface size and the scales
	 */
	protected abstract	void CalcScaleMatrices();
	/**
	 * Initialize the view
	 */
	protected void Init() {
		// mVideoCount must be set before Init, because both arrays are sized from it.
		mScales = new float[mVideoCount];
		mModelMats = new float[mVideoCount][16];

		for(int i=0; i< mVideoCount; i++) {
			mScales[i] = mDefaultAspectRatio;
			// Every entry refers to the one static IdentityMatrix array, not a copy, so writing
			// into an entry's elements changes it for all entries.
			mModelMats[i] = IdentityMatrix;
		}
	}

	/**
	 * Get the video count displayed in this view
	 */
	public int GetVideoCount() {
		return mVideoCount;
	}

	public VIEWS GetView() {
		return mView;
	}

	public void SetScale(int index, int width, int height) {
		// A height of 0 or less is treated as 1, so 640x0 gives a ratio of 640. index must be
		// below mVideoCount.
		float ratio = (float)width/(float)(height<=0?1:height);
		mScales[index] = ratio;
		CalcScaleMatrices();
	}

	/**
	 * Store the new surface size and recalculate the scale matrices
	 * @param width
	 * @param height
	 */
	public void OnSurfaceChanged(int width, int height) {
		mSurfaceWidth = width;
		mSurfaceHeight = height;
		CalcScaleMatrices();
	}

	/**
	 * Calculate the scale matrix of a rectangle. The surface ratio is width:height
	 * @param surfaceWidth: width in pixel of the surface
	 * @param surfaceHeight: height in pixel of the surface
	 * @param aspectRatio: ratio of the rectangle
	 * @return scale matrix [16]
	 */
	protected static float[] CalcScaleMatrix(float surfaceWidth, float surfaceHeight, float aspectRatio) {
		float[] scale = new float[] {1,0,0,0, 0,1,0,0, 0,0,1,0, 0,0,0,1};
		float surfaceRatio = surfaceWidth / surfaceHeight;
		float xScale, yScale;

		// For a 1920x1080 surface (1.78) and a 4:3 video, xScale = 1.333*1080/1920 = 0.75 with
		// full height. A wider video instead shrinks yScale, giving bands above and below.
		if(aspectRatio < surfaceRatio) {
			xScale = (aspectRatio * surfaceHeight / surfaceWidth);
			yScale = 1;
		} else if ( aspectRatio > surfaceRatio){
			xScale = 1;
			yScale = surfaceWidth / aspectRatio / surfaceHeight;
		} else {
			xScale = 1.0f;
			yScale = 1.0f;
		}

		scale[0] = xScale;
		scale[5] = yScale;
		return scale;
	}

	public static int getViewCapacity(VIEWS view) {
		switch(view) {
		case VIEW_1V:
		// VIEW_UNKNOWN, VIEWS_0V_S and VIEW_1P have no case of their own and also get a capacity
		// of 1.
		default:
			return 1;
		case VIEW_1V_S:
			return 2;
		case VIEW_2V:
			return 2;
		case VIEW_2V_S:
			return 3;
		case VIEW_2P:
			return 2;
		case VIEW_3V_S:
			return 4;
		case VIEW_3P:
			return 3;
		case VIEW_4V:
		case VIEW_4P:
			return 4;
		case VIEW_4V_S:
		case VIEW_5P:
			return 5;
		case VIEW_6P:
			return 6;
		case VIEW_7P:
			return 7;
		case VIEW_8P:
			return 8;
		case VIEW_9P:
			return 9;

		}
	}

	/**
	 * Based on number of video, use default view plan
	 * @param videoCount: number of videos to be shown
	 */
	public static VIEWS getViewByVideoCount(int videoCount) {
		switch(videoCount) {
		case 9:
			return VIEWS.VIEW_9P;
		case 8:
			return VIEWS.VIEW_8P;
		case 7:
			return VIEWS.VIEW_7P;
		case 6:
			return VIEWS.VIEW_6P;
		case 5:
			return VIEWS.VIEW_5P;
		case 4:
			return VIEWS.VIEW_4P;
		case 3:
			return VIEWS.VIEW_3P;
		case 2:
			return VIEWS.VIEW_2P;
		// Counts of 0, negative counts and counts above 9 all fall back to VIEW_1P.
		default:
		case 1:
			return VIEWS.VIEW_1P;
		}
	}
}
