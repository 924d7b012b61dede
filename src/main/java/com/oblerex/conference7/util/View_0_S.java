/*
 * Shows one video over the whole surface: its single matrix comes straight from CalcScaleMatrix,
 * with no offset.
 */
package com.oblerex.conference7.util;

public class View_0_S extends BaseView {


	View_0_S()
	{
		mView = VIEWS.VIEWS_0V_S;
		mVideoCount = 1;
		Init();
	}

	View_0_S(int w, int h)
	{
		mView = VIEWS.VIEWS_0V_S;
		mVideoCount = 1;
		Init();
		OnSurfaceChanged(w, h);
	}


	@Override
	protected void CalcScaleMatrices() {
		mModelMats[0] = CalcScaleMatrix(mSurfaceWidth, mSurfaceHeight, mScales[0]);
	
	}
	
}
