package com.oblerex.conference7.util;

//------------------------------------------------------------------------------------------------

public class Portrait1View extends BaseView {
    Portrait1View() {
        mView = BaseView.VIEWS.VIEW_1P;
        mVideoCount = 1;

        // set portrait aspect ratio for a single video view
        setAspectRatio(3.0f/4.0f);

        Init();
    }

    Portrait1View(int width, int height) {
        mView = BaseView.VIEWS.VIEW_1P;
        mVideoCount = 1;

        // set portrait aspect ratio for a single video view
        setAspectRatio(3.0f/4.0f);

        Init();

        OnSurfaceChanged(width, height);
    }

    //--------------------------------------------------------------------------------------------

    protected void CalcScaleMatrices () {
        // One cell sized from the whole surface and its own scale entry. Entry 13 is the vertical
        // offset, and the surface runs from -1 to +1.
        mModelMats[0] = BaseView.CalcScaleMatrix(mSurfaceWidth, mSurfaceHeight, mScales[0]);
        // +0.175 lifts the cell by 0.175 of the 2-unit height, about 8.75% of the surface, with no
        // horizontal shift.
        mModelMats[0][13] = +0.175f; //break down in Y axis (vertical)
    }

    //--------------------------------------------------------------------------------------------
}

//------------------------------------------------------------------------------------------------
