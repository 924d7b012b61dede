/*
 * Lays out four video slots as a two-by-two portrait grid. CalcScaleMatrices takes each slot's
 * matrix from CalcScaleMatrix and halves its x and y scale. It then sets x to -0.5 or +0.5, and y
 * to pos_y_start for the top row or one cell height lower for the bottom row. The constructors set
 * the slot count and the 3:4 aspect, and the sized one applies the surface size at once.
 */
package com.oblerex.conference7.util;

//------------------------------------------------------------------------------------------------

public class Portrait4View extends BaseView {
    Portrait4View() {
        mView = BaseView.VIEWS.VIEW_4P;
        mVideoCount = 4;

        // set portrait aspect ratio for a single video view
        setAspectRatio(3.0f/4.0f);

        Init();
    }

    Portrait4View(int width, int height) {
        mView = BaseView.VIEWS.VIEW_4P;
        mVideoCount = 4;

        // set portrait aspect ratio for a single video view
        setAspectRatio(3.0f/4.0f);

        Init();

        OnSurfaceChanged(width, height);
    }

    //--------------------------------------------------------------------------------------------

    protected void CalcScaleMatrices () {
        float srfw, srfh;
        srfw = mSurfaceWidth;
        srfh = mSurfaceHeight;
        // xtr is half the height of a half-width 3:4 cell, measured where the surface height spans
        // 2. For 1080x1920 it is 0.375, so the top row is centred at 0.625 and the bottom row at
        // 0.625 - 0.75 = -0.125.
        float xtr = mSurfaceWidth * 0.5f * 4.0f/3.0f / mSurfaceHeight;  //We keep the video dimensions when frame_size = tex_width/2 and frame_height
        float pos_y_start = 1.0f - xtr;
        float w, h;

        mModelMats[0] = BaseView.CalcScaleMatrix(mSurfaceWidth, mSurfaceHeight, mScales[0]);
        w = mModelMats[0][0]; h = mModelMats[0][0];
        mModelMats[0][0] *= 0.5f; mModelMats[0][5] *= 0.5f;
        mModelMats[0][12] = -0.5f; mModelMats[0][13] = pos_y_start;

        mModelMats[1] = BaseView.CalcScaleMatrix(mSurfaceWidth, mSurfaceHeight, mScales[1]);
        w = mModelMats[1][0]; h = mModelMats[1][0];
        mModelMats[1][0] *= 0.5f; mModelMats[1][5] *= 0.5f;
        mModelMats[1][12] =  0.5f; mModelMats[1][13] = pos_y_start;

        mModelMats[2] = BaseView.CalcScaleMatrix(mSurfaceWidth, mSurfaceHeight, mScales[2]);
        w = mModelMats[2][0]; h = mModelMats[2][0];
        mModelMats[2][0] *= 0.5f; mModelMats[2][5] *= 0.5f;
        mModelMats[2][12] = -0.5f; mModelMats[2][13] = pos_y_start - xtr * 2f;

        mModelMats[3] = BaseView.CalcScaleMatrix(mSurfaceWidth, mSurfaceHeight, mScales[3]);
        w = mModelMats[3][0]; h = mModelMats[3][0];
        mModelMats[3][0] *= 0.5f; mModelMats[3][5] *= 0.5f;
        // Slot 3 copies slot 2's y so both bottom cells stay on one row. This needs mModelMats[2]
        // to be filled before this line.
        mModelMats[3][12] =  0.5f; mModelMats[3][13] = mModelMats[2][13];
    }

    //--------------------------------------------------------------------------------------------
}

//------------------------------------------------------------------------------------------------
