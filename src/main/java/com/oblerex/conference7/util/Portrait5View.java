/*
 * Places five video slots in a portrait grid of third-width cells: three across the top row and
 * two centred below. For each slot, CalcScaleMatrices reads the x scale from CalcScaleMatrix and
 * turns it into a centring shift. It then shrinks the x and y scale by m and adds a fixed column
 * offset. Rows are spaced by multiples of xtr. The constructors set the slot count and the 3:4
 * aspect, and the sized one applies the surface size immediately.
 */
package com.oblerex.conference7.util;

//------------------------------------------------------------------------------------------------

public class Portrait5View extends BaseView {
    Portrait5View() {
        mView = VIEWS.VIEW_5P;
        mVideoCount = 5;

        // set portrait aspect ratio for a single video view
        setAspectRatio(3.0f/4.0f);

        Init();
    }

    Portrait5View(int width, int height) {
        mView = VIEWS.VIEW_5P;
        mVideoCount = 5;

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
        // With cells a third of the width, xtr for 1080x1920 is 1080/3*4/3/1920 = 0.25. That puts
        // the top row's centre at 0.75 and the second row's at 0.75 - 0.5 = 0.25.
        float xtr = mSurfaceWidth * 0.33333334f * 4.0f/3.0f / mSurfaceHeight;  //We keep the video dimensions when frame_size = ~tex_width/3 and frame_height
        float pos_y_start = 1.0f - xtr;
        float w, h, m = 0.3333f;
        float xw35 = -0.6666f, xw315 =  -0.0065999627f, xw325 =  0.66f;
        float xw_start = 0f, xw_next = 0f;

        mModelMats[0] = BaseView.CalcScaleMatrix(mSurfaceWidth, mSurfaceHeight, mScales[0]);
        w = mModelMats[0][0]; h = mModelMats[0][0];
        // xw_start shifts the cell right by half of the x range that the unscaled matrix leaves
        // unused: w = 1 gives 0, and w = 0.8 gives 0.1. It has to be read before the scale is
        // multiplied by m.
        xw_start = (1.0f - w) * 0.5f;
        mModelMats[0][0] *= m; mModelMats[0][5] *= m;
        mModelMats[0][12] = xw_start + xw35; mModelMats[0][13] = pos_y_start;

        mModelMats[1] = BaseView.CalcScaleMatrix(mSurfaceWidth, mSurfaceHeight, mScales[1]);
        w = mModelMats[1][0]; h = mModelMats[1][0];
        xw_start = (1.0f - w) * 0.5f;
        mModelMats[1][0] *= m; mModelMats[1][5] *= m;
        mModelMats[1][12] = xw_start + xw315; mModelMats[1][13] = pos_y_start;

        mModelMats[2] = BaseView.CalcScaleMatrix(mSurfaceWidth, mSurfaceHeight, mScales[2]);
        w = mModelMats[2][0]; h = mModelMats[2][0];
        xw_start = (1.0f - w) * 0.5f;
        mModelMats[2][0] *= m; mModelMats[2][5] *= m;
        // Placed one column step right of the middle column offset, with this cell's own centering.
        mModelMats[2][12] = xw_start + xw315 + xw325; mModelMats[2][13] = pos_y_start;

        mModelMats[3] = BaseView.CalcScaleMatrix(mSurfaceWidth, mSurfaceHeight, mScales[3]);
        w = mModelMats[3][0]; h = mModelMats[3][0];
        xw_start = (1.0f - w) * 0.5f;
        mModelMats[3][0] *= m; mModelMats[3][5] *= m;
        // The two bottom offsets, -0.3333 and 0.3267, lie roughly midway between the top row's
        // column offsets. This places the two cells in the gaps under the three above.
        xw_next = -0.3333f;
        mModelMats[3][12] = xw_start + xw_next; mModelMats[3][13] = pos_y_start - xtr * 2f;

        mModelMats[4] = BaseView.CalcScaleMatrix(mSurfaceWidth, mSurfaceHeight, mScales[4]);
        w = mModelMats[4][0]; h = mModelMats[4][0];
        xw_start = (1.0f - w) * 0.5f;
        mModelMats[4][0] *= m; mModelMats[4][5] *= m;
        xw_next = 0.32670003f;
        mModelMats[4][12] = xw_start + xw_next; mModelMats[4][13] = mModelMats[3][13];
    }

    //--------------------------------------------------------------------------------------------
}

//------------------------------------------------------------------------------------------------
