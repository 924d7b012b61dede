/*
 * Lays out two videos side by side. Cell 0 fills the left third, and cell 1 fills the right two
 * thirds, centered at x = 1/3.
 */
package com.oblerex.conference7.util;

public class View_1_S extends BaseView {


	View_1_S()
	{
		mView = VIEWS.VIEW_1V_S;
		mVideoCount = 2;
		Init();
	}

	View_1_S(int w, int h)
	{
		mView = VIEWS.VIEW_1V_S;
		mVideoCount = 2;
		Init();
		OnSurfaceChanged(w, h);
	}


	@Override
	protected void CalcScaleMatrices() {
		
		int fullWidth = mSurfaceWidth;
		int fullHeight = mSurfaceHeight;
		
		int w = fullWidth/3;
		mModelMats[0] = CalcScaleMatrix(w, fullHeight, mScales[0]);

	   	mModelMats[0][0] *= 0.333333f;
	   		    	
	   	// Setting the offset to the scale minus 1 pins the left edge at -1. For a scale of 1/3 the
	   	// cell spans -1 to -1/3.
	   	mModelMats[0][12] = mModelMats[0][0] - 1.0f;

		w = (int)(fullWidth * 0.666667f);
		mModelMats[1] = CalcScaleMatrix(w, fullHeight, mScales[1]);

	   	mModelMats[1][0] *= 0.666667f;
	   		    	
	   	// Centred in the right two thirds, at 1/3.
	   	mModelMats[1][12] = 0.333333f;
	}
	
}
