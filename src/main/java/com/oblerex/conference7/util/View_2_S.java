/*
 * Stacks two small videos in the left third, above and below the midline, and puts a large third
 * video in the right two thirds.
 */
package com.oblerex.conference7.util;

public class View_2_S extends BaseView {


	View_2_S()
	{
		mView = VIEWS.VIEW_2V_S;
		mVideoCount = 3;
		Init();
	}

	View_2_S(int w, int h)
	{
		mView = VIEWS.VIEW_2V_S;
		mVideoCount = 3;
		Init();
		OnSurfaceChanged(w, h);
	}


	@Override
	protected void CalcScaleMatrices() {
		
		int w = mSurfaceWidth/3;
		int h = mSurfaceHeight/2;
		mModelMats[0] = CalcScaleMatrix(w, h, mScales[0]);

		// The offset is half the gap that cell 0's y scale leaves. With a scale of 0.8 it is 0.1,
		// so the cells center at 0.4 and -0.4 and span 0 to 0.8 and -0.8 to 0, each touching the
		// midline. Cell 1 reuses the same offset.
		float mYOffset = 1.0f - mModelMats[0][5];
    	mYOffset *= 0.5f;
    	
    	mModelMats[0][0] *= 0.333333f;
    	mModelMats[0][5] *= 0.5f;
    	
    	mModelMats[0][12] = mModelMats[0][0] - 1.0f;
    	mModelMats[0][13] = 0.5f - mYOffset;


		mModelMats[1] = CalcScaleMatrix(w, h, mScales[1]);

    	mModelMats[1][0] *= 0.333333f;
    	mModelMats[1][5] *= 0.5f;
    	
    	mModelMats[1][12] = mModelMats[1][0] - 1.0f;
    	mModelMats[1][13] = -0.5f + mYOffset;

		w = (int)(mSurfaceWidth * 0.666667f);
		mModelMats[2] = CalcScaleMatrix(w, mSurfaceHeight, mScales[2]);
	   	mModelMats[2][0] *= 0.666667f;
	   	// The large cell is centred in the right two thirds, at 1/3.
	   	mModelMats[2][12] = 0.333333f;	   	

	}
	
}
