package com.oblerex.conference7.util;

public class View_3_S extends BaseView {


	View_3_S()
	{
		mView = VIEWS.VIEW_3V_S;
		mVideoCount = 4;
		Init();
	}

	View_3_S(int w, int h)
	{
		mView = VIEWS.VIEW_3V_S;
		mVideoCount = 4;
		Init();
		OnSurfaceChanged(w, h);
	}


	@Override
	protected void CalcScaleMatrices() {
		
		//3 side on 1/3
		int h = mSurfaceHeight/3;		
		int w = mSurfaceWidth/3;
			
		mModelMats[0] = CalcScaleMatrix(w, h, mScales[0]);		    	
		// Derived from the y scale, and taken before the 0.3333 factor.
		float mYOffset = 1.0f - mModelMats[0][5];
    	mYOffset *= 0.5f;
		
    	mModelMats[0][0] *= 0.333333f;
    	mModelMats[0][5] *= 0.3333f;
    	
    	mModelMats[0][12] = mModelMats[0][0] - 1.0f;
    	// With mYOffset 0 the three centres are 0.6, -0.06 and -0.72, each 0.66 apart.
    	mModelMats[0][13] = 0.6f - mYOffset;

    	//==============
    	
		mModelMats[1] = CalcScaleMatrix(w, h, mScales[1]);		    	

    	mModelMats[1][0] *= 0.333333f;
    	mModelMats[1][5] *= 0.3333f;
    	
    	mModelMats[1][12] = mModelMats[1][0] - 1.0f;
    	mModelMats[1][13] = -0.060000002f - mYOffset;

    	//==============

		mModelMats[2] = CalcScaleMatrix(w, h, mScales[2]);		    	

    	mModelMats[2][0] *= 0.333333f;
    	mModelMats[2][5] *= 0.3333f;
    	
    	mModelMats[2][12] = mModelMats[2][0] - 1.0f;
    	// Built from cell 1's final offset, so cell 1 must be set first. mYOffset is already
    	// included in it.
    	mModelMats[2][13] = mModelMats[1][13] - 0.66f;    	

    	//==============
	
		//2/3 of the width
		w = (int)(mSurfaceWidth * 0.666667f);
		mModelMats[3] = CalcScaleMatrix(w, mSurfaceHeight, mScales[3]);
	   	mModelMats[3][0] *= 0.666667f;
	   	// The large cell sits on the right, centred in the right two thirds.
	   	mModelMats[3][12] = 0.333333f;	   	

	}
	
}
