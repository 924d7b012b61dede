/*
 * Shows one video over the whole surface: its single matrix comes straight from CalcScaleMatrix,
 * with no offset.
 */
package com.oblerex.conference7.util;

public class View_1 extends BaseView {


	View_1()
	{
		mView = VIEWS.VIEW_1V;
		mVideoCount = 1;
		Init();
	}

	View_1(int w, int h)
	{
		mView = VIEWS.VIEW_1V;
		mVideoCount = 1;
		Init();
		OnSurfaceChanged(w, h);
	}


	@Override
	protected void CalcScaleMatrices() {
		mModelMats[0] = CalcScaleMatrix(mSurfaceWidth, mSurfaceHeight, mScales[0]);
	
	}
	
}
