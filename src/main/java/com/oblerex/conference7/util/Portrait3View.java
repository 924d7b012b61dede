/*
 * Arranges three video slots in portrait mode: two side by side in a top row and one centred below
 * them. For each slot, CalcScaleMatrices takes the matrix from CalcScaleMatrix, halves its x and y
 * scale (elements 0 and 5), and then sets its x and y translation (elements 12 and 13). The
 * constructors set the slot count and the 3:4 aspect, and the sized one applies the surface size
 * immediately.
 */
package com.oblerex.conference7.util;

//------------------------------------------------------------------------------------------------

public class Portrait3View extends BaseView {
    Portrait3View() {
        mView = BaseView.VIEWS.VIEW_3P;
        mVideoCount = 3;

        // set portrait aspect ratio for a single video view
        setAspectRatio(3.0f/4.0f);

        Init();
    }

    Portrait3View(int width, int height) {
        mView = BaseView.VIEWS.VIEW_3P;
        mVideoCount = 3;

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
        // xtr is half the height of a half-width 3:4 cell, in units where the surface height spans
        // 2. For 1080x1920 it is 1080*0.5*4/3/1920 = 0.375, so pos_y_start = 0.625 puts the top
        // row's upper edge at 1. The arithmetic is float, so a zero height gives infinity rather
        // than an exception.
        float xtr = mSurfaceWidth * 0.5f * 4.0f/3.0f / mSurfaceHeight;  //We keep the video dimensions when frame_size = tex_width/2 and frame_height
        float pos_y_start = 1.0f - xtr;
        float w, h;

        mModelMats[0] = BaseView.CalcScaleMatrix(mSurfaceWidth, mSurfaceHeight, mScales[0]);
        w = mModelMats[0][0]; h = mModelMats[0][5];
        mModelMats[0][0] *= 0.5f; mModelMats[0][5] *= 0.5f;
        mModelMats[0][12] = -0.5f; mModelMats[0][13] = pos_y_start;

        mModelMats[1] = BaseView.CalcScaleMatrix(mSurfaceWidth, mSurfaceHeight, mScales[1]);
        w = mModelMats[1][0]; h = mModelMats[1][5];
        mModelMats[1][0] *= 0.5f; mModelMats[1][5] *= 0.5f;
        mModelMats[1][12] =  0.5f; mModelMats[1][13] = pos_y_start;

        mModelMats[2] = BaseView.CalcScaleMatrix(mSurfaceWidth, mSurfaceHeight, mScales[2]);
        w = mModelMats[2][0]; h = mModelMats[2][5];
        mModelMats[2][0] *= 0.5f; mModelMats[2][5] *= 0.5f;
        // Moving down 2*xtr, one full cell height, puts the third slot right under the top row.
        // With the numbers above, its centre is at -0.125.
        mModelMats[2][12] = 0f; mModelMats[2][13] = pos_y_start - xtr * 2f;
    }

    //--------------------------------------------------------------------------------------------
}

//------------------------------------------------------------------------------------------------
