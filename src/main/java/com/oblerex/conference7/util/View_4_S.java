package com.oblerex.conference7.util;

public class View_4_S extends BaseView {


	View_4_S()
	{
		mView = VIEWS.VIEW_4V_S;
		mVideoCount = 5;
		Init();
	}

	View_4_S(int w, int h)
	{
		mView = VIEWS.VIEW_4V_S;
		mVideoCount = 5;
		Init();
		OnSurfaceChanged(w, h);
	}


	/**
	 * Four small videos stacked in the left third, each a quarter of the height, and the large
	 * video in the right two thirds, as in View_3_S.
	 */
	@Override
	protected void CalcScaleMatrices() {
		int w = mSurfaceWidth/3;
		int h = mSurfaceHeight/4;

		for (int i = 0; i < 4; i++) {
			mModelMats[i] = CalcScaleMatrix(w, h, mScales[i]);
			mModelMats[i][0] *= 0.333333f;
			mModelMats[i][5] *= 0.25f;
			mModelMats[i][12] = mModelMats[i][0] - 1.0f;
			// Row centres at 0.75, 0.25, -0.25 and -0.75.
			mModelMats[i][13] = 0.75f - 0.5f * i;
		}

		w = (int)(mSurfaceWidth * 0.666667f);
		mModelMats[4] = CalcScaleMatrix(w, mSurfaceHeight, mScales[4]);
	   	mModelMats[4][0] *= 0.666667f;
	   	mModelMats[4][12] = 0.333333f;
	}
	
}
