package com.oblerex.conference7.util;

public class View_4 extends BaseView {


	View_4()
	{
		mView = VIEWS.VIEW_4V;
		mVideoCount = 4;
		Init();
	}

	View_4(int w, int h)
	{
		mView = VIEWS.VIEW_4V;
		mVideoCount = 4;
		Init();
		OnSurfaceChanged(w, h);
	}


	/**
	 * Two by two: each video gets a quarter of the surface, centred at (+-0.5, +-0.5).
	 */
	@Override
	protected void CalcScaleMatrices() {
		for (int i = 0; i < 4; i++) {
			mModelMats[i] = CalcScaleMatrix(mSurfaceWidth/2, mSurfaceHeight/2, mScales[i]);
			mModelMats[i][0] *= 0.5f;
			mModelMats[i][5] *= 0.5f;
			mModelMats[i][12] = (i % 2 == 0) ? -0.5f : 0.5f;
			mModelMats[i][13] = (i < 2) ? 0.5f : -0.5f;
		}
	}
	
}
