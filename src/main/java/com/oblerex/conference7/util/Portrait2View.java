/*
 * Lays out two video slots side by side in portrait mode. Both constructors tag the view as
 * two-slot with a 3:4 aspect, and the sized one applies the surface size at once.
 * CalcScaleMatrices then builds one model matrix per slot, sized against half the surface width.
 */
package com.oblerex.conference7.util;

//------------------------------------------------------------------------------------------------

public class Portrait2View extends BaseView {
    Portrait2View() {
        mView = BaseView.VIEWS.VIEW_2P;
        mVideoCount = 2;

        // set portrait aspect ratio for a single video view
        setAspectRatio(3.0f/4.0f);

        Init();
    }

    Portrait2View(int width, int height) {
        mView = BaseView.VIEWS.VIEW_2P;
        mVideoCount = 2;

        // set portrait aspect ratio for a single video view
        setAspectRatio(3.0f/4.0f);

        Init();

        OnSurfaceChanged(width, height);
    }

    //--------------------------------------------------------------------------------------------

    protected void CalcScaleMatrices () {
        mModelMats[0] = BaseView.CalcScaleMatrix(mSurfaceWidth/2, mSurfaceHeight, mScales[0]);
        // The x scale (element 0) is forced to 0.5 whatever CalcScaleMatrix returned, so each slot
        // spans half the width; x translations (element 12) of -0.5 and +0.5 centre the two slots
        // on the left and right halves.
        mModelMats[0][0] = +0.5f;
        mModelMats[0][12] = -0.5f;

        mModelMats[1] = BaseView.CalcScaleMatrix(mSurfaceWidth/2, mSurfaceHeight, mScales[1]);
        mModelMats[1][0] = +0.5f;
        mModelMats[1][12] = +0.5f;
    }

    //--------------------------------------------------------------------------------------------
}

//------------------------------------------------------------------------------------------------
