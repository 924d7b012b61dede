package com.oblerex.conference7.util;

/**
 * Three-by-three grid of portrait cells. Rows stack down from the top edge and each column is a
 * third of the width.
 */
public class Portrait9View extends BaseView {
	
	Portrait9View()
	{
		mView = VIEWS.VIEW_9P;	
		mVideoCount = 9;
		setAspectRatio(0.75f);
		Init();
	}
	
	Portrait9View(int w, int h)
	{
		mView = VIEWS.VIEW_9P;	
		mVideoCount = 9;
		setAspectRatio(0.75f);
		Init();
		OnSurfaceChanged(w, h);
	}
	
    @Override
    protected void CalcScaleMatrices()
    {
     	// cell height (3:4 portrait cell, one third of the width) relative to the surface height
     	float w = mSurfaceWidth * 0.33333334f;
     	// Example: a 720x1280 surface gives w 240, h 320 and xDestScale 0.25.
     	float h = w * 4/3;
    	float xDestScale = h / mSurfaceHeight;
		
		//Top left
    	mModelMats[0] = CalcScaleMatrix(mSurfaceWidth, mSurfaceHeight, mScales[0]);

    	// Reads the x scale before it is multiplied by 0.3333 below. Scaling first would change
    	// this offset.
    	float xOffset = -2.0f * 0.3333f + (1.0f - mModelMats[0][0]) * 0.5f;
    	// Centres the row one half cell height below the top edge. With xDestScale 0.25 the three
    	// rows land at 0.75, 0.25 and -0.25.
    	float yOffset = 1.0f - xDestScale;

    	mModelMats[0][0] *= 0.3333f;
    	mModelMats[0][5] *= 0.3333f;
    	
    	mModelMats[0][12] = xOffset;
    	mModelMats[0][13] = yOffset;

    	//Top middle
		mModelMats[1] = CalcScaleMatrix(mSurfaceWidth, mSurfaceHeight, mScales[1]);

		// offset of the middle column: left column start plus one column width
		xOffset = (1.0f - mModelMats[1][0]) * 0.5f + (0.66f - 2.0f * 0.3333f);
		yOffset = 1.0f - xDestScale;
		
		mModelMats[1][0] *= 0.3333f;
		mModelMats[1][5] *= 0.3333f;
		
    	mModelMats[1][12] = xOffset;
    	mModelMats[1][13] = yOffset;
    	
    	
    	//Top right
		mModelMats[2] = CalcScaleMatrix(mSurfaceWidth, mSurfaceHeight, mScales[2]);

		xOffset = (1.0f - mModelMats[2][0]) * 0.5f;
		yOffset = 1.0f - xDestScale;
    	
		mModelMats[2][0] *= 0.3333f;
		mModelMats[2][5] *= 0.3333f;
		
    	// One column step right of the middle column offset, with this cell's own centering.
    	mModelMats[2][12] = (0.66f - 2.0f * 0.3333f)+2.0f*0.33f + xOffset;
    	mModelMats[2][13] = yOffset;
    	
    	
    	//Middle left
		mModelMats[3] = CalcScaleMatrix(mSurfaceWidth, mSurfaceHeight, mScales[3]);
    	
		xOffset = -2.0f * 0.3333f + (1.0f - mModelMats[3][0]) * 0.5f;
		
		mModelMats[3][0] *= 0.3333f;
		mModelMats[3][5] *= 0.3333f;
		
    	mModelMats[3][12] = xOffset;
    	// One full cell height (2 * xDestScale) below the top row.
    	mModelMats[3][13] = 1.0f - xDestScale - 2.0f*xDestScale;
    	
    	//Middle middle
		mModelMats[4] = CalcScaleMatrix(mSurfaceWidth, mSurfaceHeight, mScales[4]);
		
		xOffset = (1.0f - mModelMats[4][0]) * 0.5f + (0.66f - 2.0f * 0.3333f);
		
		mModelMats[4][0] *= 0.3333f;
		mModelMats[4][5] *= 0.3333f;
		
    	mModelMats[4][12] = xOffset;
    	mModelMats[4][13] = 1.0f - xDestScale - 2.0f*xDestScale;
    	
    	//Middle right
		mModelMats[5] = CalcScaleMatrix(mSurfaceWidth, mSurfaceHeight, mScales[5]);
		
		xOffset = (1.0f - mModelMats[5][0]) * 0.5f;
		
		mModelMats[5][0] *= 0.3333f;
		mModelMats[5][5] *= 0.3333f;
		
    	// One column step right of the middle column offset, with this cell's own centering.
    	mModelMats[5][12] = (0.66f - 2.0f * 0.3333f)+2.0f*0.33f + xOffset;
    	mModelMats[5][13] = 1.0f - xDestScale - 2.0f*xDestScale;
    	
    	

    	//Bottom left
    	mModelMats[6] = CalcScaleMatrix(mSurfaceWidth, mSurfaceHeight, mScales[6]);
    	xOffset = -2.0f * 0.3333f + (1.0f - mModelMats[6][0]) * 0.5f;
    	mModelMats[6][0] *= 0.3333f;
    	mModelMats[6][5] *= 0.3333f;
    	mModelMats[6][12] = xOffset;
    	// Two full cell heights below the top row.
    	mModelMats[6][13] = 1.0f - xDestScale - 4.0f*xDestScale;
    	
    	
    	//Bottom middle
		mModelMats[7] = CalcScaleMatrix(mSurfaceWidth, mSurfaceHeight, mScales[7]);

		xOffset = (1.0f - mModelMats[7][0]) * 0.5f + (0.66f - 2.0f * 0.3333f);
		
		mModelMats[7][0] *= 0.3333f;
		mModelMats[7][5] *= 0.3333f;
		
    	mModelMats[7][12] = xOffset;
    	mModelMats[7][13] = 1.0f - xDestScale - 4.0f*xDestScale;
    	
    	//Bottom right
		mModelMats[8] = CalcScaleMatrix(mSurfaceWidth, mSurfaceHeight, mScales[8]);
		
		xOffset = (1.0f - mModelMats[8][0]) * 0.5f;
    	mModelMats[8][0] *= 0.3333f;
    	mModelMats[8][5] *= 0.3333f;
        // One column step right of the middle column offset, with this cell's own centering.
        mModelMats[8][12] = (0.66f - 2.0f * 0.3333f)+2.0f*0.33f + xOffset;
        mModelMats[8][13] = 1.0f - xDestScale - 4.0f*xDestScale;    	
    }

}
