/*
 * Splits the surface into left and right halves. Each half is centered at -0.5 or 0.5 with an x
 * scale of 0.5.
 */
package com.oblerex.conference7.util;

public class View_2 extends BaseView {


	View_2()
	{
		mView = VIEWS.VIEW_2V;
		mVideoCount = 2;
		Init();
	}

	View_2(int w, int h)
	{
		mView = VIEWS.VIEW_2V;
		mVideoCount = 2;
		Init();
		OnSurfaceChanged(w, h);
	}


	@Override
	protected void CalcScaleMatrices() {
		mModelMats[0] = CalcScaleMatrix(mSurfaceWidth/2, mSurfaceHeight, mScales[0]);
	   	// Overwrites the x scale with a fixed value rather than multiplying it, so only the y
	   	// scale from CalcScaleMatrix takes effect.
	   	mModelMats[0][0] = 0.5f;
	   	mModelMats[0][12] = -0.5f;

		mModelMats[1] = CalcScaleMatrix(mSurfaceWidth/2, mSurfaceHeight, mScales[1]);
	   	mModelMats[1][0] = 0.5f;
	   	mModelMats[1][12] = 0.5f;

	}
	
}
