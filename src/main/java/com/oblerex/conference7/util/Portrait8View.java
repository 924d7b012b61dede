/*
 * Arranges eight video slots in portrait mode as three rows of third-width cells: three, three,
 * then two centred below. For each slot, CalcScaleMatrices takes the matrix from CalcScaleMatrix,
 * derives a centring shift from its x scale, shrinks the x and y scale by m, and adds a column
 * offset. The rows step down by 2*xtr. The constructors set the slot count and the 3:4 aspect, and
 * the sized one applies the surface size at once.
 */
package com.oblerex.conference7.util;

//------------------------------------------------------------------------------------------------

public class Portrait8View extends BaseView {
    Portrait8View() {
        mView = VIEWS.VIEW_8P;
        mVideoCount = 8;

        // set portrait aspect ratio for a single video view
        setAspectRatio(3.0f/4.0f);

        Init();
    }

    Portrait8View(int width, int height) {
        mView = VIEWS.VIEW_8P;
        mVideoCount = 8;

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
        // xtr is half the height of a third-width 3:4 cell, where the surface height spans 2. For
        // 1080x1920 it is 0.25, which puts the row centres at 0.75, 0.25 and -0.25. Float
        // arithmetic turns a zero height into infinity rather than an exception.
        float xtr = mSurfaceWidth * 0.33333334f * 4.0f/3.0f / mSurfaceHeight;  //We keep the video dimensions when frame_size = ~tex_width/3 and frame_height
        float pos_y_start = 1.0f - xtr;
        float w, h, m = 0.3333f;
        float xw35 = -0.6666f, xw315 =  -0.0065999627f, xw325 =  0.66f;
        float xw_start = 0f, xw_next = 0f;

        mModelMats[0] = BaseView.CalcScaleMatrix(mSurfaceWidth, mSurfaceHeight, mScales[0]);
        w = mModelMats[0][0]; h = mModelMats[0][0];
        // xw_start moves the cell right by half the x range that the unscaled matrix leaves
        // unused: w = 0.8 gives 0.1. It must be computed before the scale is multiplied by m.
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
        // One column step right of the middle column offset, with this cell's own centering.
        mModelMats[2][12] = xw_start + xw315 + xw325; mModelMats[2][13] = pos_y_start;

        mModelMats[3] = BaseView.CalcScaleMatrix(mSurfaceWidth, mSurfaceHeight, mScales[3]);
        w = mModelMats[3][0]; h = mModelMats[3][0];
        xw_start = (1.0f - w) * 0.5f;
        mModelMats[3][0] *= m; mModelMats[3][5] *= m;
        xw_next = -0.6666f;
        // The second row reuses the top row's column offsets, so slots 3 to 5 sit under slots 0 to
        // 2. Slots 4 and 5 copy slot 3's y, so slot 3 must be filled first.
        mModelMats[3][12] = xw_start + xw_next; mModelMats[3][13] = pos_y_start - xtr * 2f;

        mModelMats[4] = BaseView.CalcScaleMatrix(mSurfaceWidth, mSurfaceHeight, mScales[4]);
        w = mModelMats[4][0]; h = mModelMats[4][0];
        xw_start = (1.0f - w) * 0.5f;
        mModelMats[4][0] *= m; mModelMats[4][5] *= m;
        xw_next = -0.0065999627f;
        mModelMats[4][12] = xw_start + xw_next; mModelMats[4][13] = mModelMats[3][13];

        mModelMats[5] = BaseView.CalcScaleMatrix(mSurfaceWidth, mSurfaceHeight, mScales[5]);
        w = mModelMats[5][0]; h = mModelMats[5][0];
        xw_start = (1.0f - w) * 0.5f;
        mModelMats[5][0] *= m; mModelMats[5][5] *= m;
        xw_next = 0.66f;
        // One column step right of the middle column offset, with this cell's own centering.
        mModelMats[5][12] = xw_start + xw315 + xw_next; mModelMats[5][13] = mModelMats[3][13];

        mModelMats[6] = BaseView.CalcScaleMatrix(mSurfaceWidth, mSurfaceHeight, mScales[6]);
        w = mModelMats[6][0]; h = mModelMats[6][0];
        xw_start = (1.0f - w) * 0.5f;
        mModelMats[6][0] *= m; mModelMats[6][5] *= m;
        xw_next = -0.3333f;
        // The bottom row's offsets, -0.3333 and 0.3267, fall roughly midway between the upper
        // rows' column offsets, so the two cells centre in the gaps.
        mModelMats[6][12] = xw_start + xw_next; mModelMats[6][13] = -0.35f;
        // The final y is two cell heights below the top row and so follows the surface size. For
        // 1080x1920 it is 0.75 - 1.0 = -0.25.
        mModelMats[6][13] = pos_y_start - xtr * 4f;

        mModelMats[7] = BaseView.CalcScaleMatrix(mSurfaceWidth, mSurfaceHeight, mScales[7]);
        w = mModelMats[7][0]; h = mModelMats[7][0];
        xw_start = (1.0f - w) * 0.5f;
        mModelMats[7][0] *= m; mModelMats[7][5] *= m;
        xw_next = 0.32670003f;
        // Slot 7 copies slot 6's y so the two bottom cells share one row. This depends on slot 6
        // being filled first.
        mModelMats[7][12] = xw_start + xw_next; mModelMats[7][13] = mModelMats[6][13];
    }

    //--------------------------------------------------------------------------------------------
}

//------------------------------------------------------------------------------------------------
