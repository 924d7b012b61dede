/*
 * Renders the streams of a video conference with OpenGL ES 1.0 fixed-function calls. Each stream
 * is kept in a Group that owns a video texture and a 512x512 name-label texture. Frames arrive
 * through UpdateOneFrame, which passes the bytes to the matching Group. Update rebuilds the buffer
 * and texture storage when size or format changes; otherwise it copies the first width*height
 * bytes into the texture. OnDraw draws each video of the current view as a textured quad, blinks a
 * border on the active speaker, and then adds the name labels in a second, additive pass. All GL
 * work needs mGL, which onSurfaceCreated sets.
 */
package com.oblerex.conference7.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.lornevo.R;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GL10Renderer extends GLRenderer {
	/**
	 * Per-stream state: source size and format, the staging buffer, the video texture id, and the
	 * label bitmap with its texture. The mSour* fields start at zero, so the first Update with a
	 * real size or format always builds the texture storage.
	 */
	protected class Group {//Surface Video Group 
		//Video Texture Data:
		private int        mSourWidth=0;
		private int        mSourHeight=0;
		private int        mSourFormat=0;
		/**
		 * Direct buffer holding one frame's leading width*height bytes for upload; it stays null
		 * for formats that have no allocation case.
		 */
		private ByteBuffer mData;
		private int[]      mTexIds = {0};
		private String     mName;
		
		private boolean    mActiveSpeaker = false;//Active Speaker or not
		//Video Name Text Data:
		private int[]      mTextTexId = {0};
		/**
		 * Label canvas, mTextTexSize pixels square. It is redrawn whenever the name changes and
		 * then copied into mTextTexId.
		 */
		private Bitmap     mTextBmp = Bitmap.createBitmap(mTextTexSize,mTextTexSize, Bitmap.Config.ARGB_8888);
		
		/**
		 * Must run on the GL thread after mGL is set, because it creates both textures. Each Group
		 * sets the same values on the shared mPaint. The label texture gets its full-size storage
		 * here from the blank bitmap, so later name changes can use texSubImage2D.
		 */
		public Group() {
			mPaint.setColor(mTxtForeColor);
			mPaint.setTypeface(mFont);
			mPaint.setTextSize(mFontSize);
			
			// Only the id is created here; storage for the video texture is defined in
			// InitTextures once a frame size is known.
			mGL.glGenTextures(1, mTexIds, 0);
			//===================Init Text Texture============
			mGL.glGenTextures(1, mTextTexId, 0);
			mGL.glBindTexture(GL10.GL_TEXTURE_2D, mTextTexId[0]);
			mGL.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			mGL.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mTextBmp, 0);
			//======================Unbind============
			mGL.glBindTexture(GL10.GL_TEXTURE_2D, 0); 
		}
		
		/**
		 * Sizes the staging buffer at one byte per pixel, so a 640x480 frame gets 307200 bytes.
		 * YUYV, UYVY and any unlisted format leave mData null.
		 */
		protected void AllocTexMemory(){
            mData = null;
            	
            switch(mSourFormat) {
                case GLRenderer.I420:
                    mData = ByteBuffer.allocateDirect(mSourWidth*mSourHeight);
                    break;
                case GLRenderer.YUYV:
                	break;
                case GLRenderer.UYVY:
                	break;
                case GLRenderer.NV12:
                	mData = ByteBuffer.allocateDirect(mSourWidth*mSourHeight);          
                	break;
                case ImageFormat.NV21:
                	mData = ByteBuffer.allocateDirect(mSourWidth*mSourHeight);  
                	break;
                case ImageFormat.YV12:
                	mData = ByteBuffer.allocateDirect(mSourWidth*mSourHeight);
                	break;
            }        
        }
		
		/**
		 * Defines texture storage for the given size. The planar YUV formats become a
		 * single-channel GL_LUMINANCE texture, so the Y plane renders as grayscale. RGB_565 gets
		 * an empty 16-bit RGB texture. mData comes fresh from allocateDirect, which zero-fills, so
		 * a luminance texture starts black.
		 */
		protected void InitTextures(int width, int height, int format){
            switch(format) {
                case GLRenderer.I420:
                    //----------------------------------Y-----------------
                    mGL.glBindTexture(GL10.GL_TEXTURE_2D, mTexIds[0]);
                    mGL.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
                    mGL.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);	
                    mGL.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
                    mGL.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);               
                    mGL.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_LUMINANCE, width, height, 0, GL10.GL_LUMINANCE, GL10.GL_UNSIGNED_BYTE, mData);                            
                    break;
                case ImageFormat.RGB_565:
                    //-----------------------------RGB---565......
                	mGL.glBindTexture(GL10.GL_TEXTURE_2D, mTexIds[0]);
                	mGL.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
                	mGL.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);	
                	mGL.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
                	mGL.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
                	// A null pixel pointer only reserves the storage; no pixels are uploaded.
                	mGL.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGB, width, height, 0, GL10.GL_RGB, GL10.GL_UNSIGNED_SHORT_5_6_5 , null);   
                	mGL.glBindTexture(GL10.GL_TEXTURE_2D, 0);                       
                    break;
                case GLRenderer.NV12:
                case ImageFormat.NV21:
                case ImageFormat.YV12:
                	mGL.glBindTexture(GL10.GL_TEXTURE_2D, mTexIds[0]);
                	mGL.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
                	mGL.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);	
                	mGL.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
                	mGL.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
                	mGL.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_LUMINANCE, width, height, 0, GL10.GL_LUMINANCE, GL10.GL_UNSIGNED_BYTE, mData);                            
                	break;
            }
        }
		
		/**
		 * Called once per frame. A change of width, height or format rebuilds the storage and
		 * returns early, so that frame's pixels are not uploaded and the next frame of the same
		 * shape is the first one shown. With null data only the active-speaker flag is stored, and
		 * the name is not redrawn either.
		 */
		protected void Update(int width, int height, int format, byte[] data, String name, boolean activeSpeaker){
			mActiveSpeaker = activeSpeaker;
			
			if((width != mSourWidth) || (height != mSourHeight) || (format != mSourFormat)) {
                mSourWidth = width;
                mSourHeight = height;
                mSourFormat = format;
                AllocTexMemory();
                InitTextures(width,height, format);
                return;
            }
            if(null==data) return;
            int val = 0;
            try {
                switch(mSourFormat) {
                    case GLRenderer.I420:
                    case GLRenderer.NV12:
                    case ImageFormat.NV21:
                    case ImageFormat.YV12:
                    	// Copies only the leading width*height bytes, which for these formats is
                    	// the Y plane. For example, a 320x240 frame copies 76800 bytes and ignores
                    	// the chroma after them.
                    	val = mSourWidth * mSourHeight;
                    	// clear sets position to 0 and limit to capacity before put; position(0)
                    	// afterwards rewinds the buffer so GL reads from its start.
                    	mData.clear();
	                    mData.put(data, 0, val);
	                    mData.position(0);
	                    mGL.glBindTexture(GL10.GL_TEXTURE_2D, mTexIds[0]);
	                    // The sub-image upload reuses the storage made by InitTextures. It is
	                    // valid because this branch is reached only while size and format are
	                    // unchanged.
	                    mGL.glTexSubImage2D(GL10.GL_TEXTURE_2D,0,0,0, mSourWidth, mSourHeight, GL10.GL_LUMINANCE,GL10.GL_UNSIGNED_BYTE,mData);
	                    mGL.glBindTexture(GL10.GL_TEXTURE_2D, 0);
                        break;
                    case GLRenderer.YUYV:
                    	break;
                    case GLRenderer.UYVY:
                    	break;
                }
            } catch (BufferOverflowException ex) { 
                // Frame data larger than the texture buffer is skipped
            }
            //=================Update Video User Name================
            if(name != null && mName != name) {
                // Names are compared by reference, so an equal name in a new String object still
                // redraws. A null name skips the redraw.
                mName = name;

                Canvas canvas = new Canvas(mTextBmp);
                canvas.drawColor(mTxtBackColor);

                mPaint.getTextBounds(mName, 0, mName.length(), mTxtBound);

                // Centres the text horizontally and puts the baseline half a text height above the
                // bottom edge. A 200x30 bound gives x = (512-200)/2 = 156 and y = 512-15 = 497.
                canvas.drawText(mName, (mTextTexSize-mTxtBound.width())/2, mTextTexSize-mTxtBound.height()/2, mPaint);

                //---------------------Update Texture-----------------
                GLES20.glBindTexture(GL10.GL_TEXTURE_2D, mTextTexId[0]);                  
                // Overwrites the whole label texture in place with the redrawn bitmap.
                GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, mTextBmp);                           
                GLES20.glBindTexture(GL10.GL_TEXTURE_2D, 0);
            }
        }
	};
		
	/**
	 * One Group per possible stream, created in OnCreated. Indexes used by OnDraw and
	 * UpdateOneFrame must stay below GroupCount.
	 */
	public Group mGroups[] = new Group[GroupCount];
	
	@Override
	protected void LogGLInfo() {
		// The single slot in value is reused as the output of both integer queries.
		int []value = new int[1];
		
		Log.i("GLES Info(1.0)", "Hardware: "+ mGL.glGetString(GL10.GL_VENDOR)+" "+mGL.glGetString(GL10.GL_RENDERER));
		Log.i("GLES Info(1.0)", "Version: "+ mGL.glGetString(GL10.GL_VERSION));
		mGL.glGetIntegerv(GL10.GL_MAX_TEXTURE_UNITS, value, 0);
		Log.i("GLES Info(1.0)", "Max Vertex Texture Unit: " + value[0]);
		mGL.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, value, 0);
		// The limit is a single number, logged as a square size.
		Log.i("GLES Info(1.0)", "Max Texture Size: "+value[0]+ " x " + value[0]);
	}
	@Override
	public void OnCreated() {
		// Blending is enabled once here, and OnDraw changes the blend function for each pass. The
		// Groups are built here because their constructor needs a live GL context.
		mGL.glEnable(GL10.GL_BLEND);
		mGL.glClearColor(0.0f, 0.0f, 0.0f, 1);
		for(int i=0;i<GroupCount;i++) {
			mGroups[i] = new Group();
		}
	}
	@Override
	public void OnDraw() {
		// Draw background color
    	mGL.glClear(GL10.GL_COLOR_BUFFER_BIT);	
    	
    	//-----------------------------------------------------------------------	
        mGL.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        // Vertex and texture-coordinate arrays come from the shared quad mRect. Unit 1 reuses unit
        // 0's coordinates, so the border texture maps over the same area as the video.
        mGL.glVertexPointer(2, GL10.GL_FLOAT, 0, mRect.mVB);
        mGL.glClientActiveTexture(GL10.GL_TEXTURE0);
        mGL.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        mGL.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mRect.mTB);
        mGL.glClientActiveTexture(GL10.GL_TEXTURE1);
        mGL.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        mGL.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mRect.mTB);
                	
    	// videoCount comes from the current view and indexes mGroups directly, so it must not
    	// exceed GroupCount.
    	int videoCount = mCurView.GetVideoCount();
    	
    	// The first pass overwrites the framebuffer: source colour is taken in full and
    	// destination colour is discarded.
    	mGL.glBlendFunc(GL10.GL_ONE, GL10.GL_ZERO);
    	for(int i=0;i<videoCount;i++) {			//Foreach VideoSequence
    		// Draw video's mGroup + texture
            mGL.glActiveTexture(GL10.GL_TEXTURE0);
            // REPLACE makes the quad show the video texel unchanged.
            mGL.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
            mGL.glEnable(GL10.GL_TEXTURE_2D);
            mGL.glBindTexture(GL10.GL_TEXTURE_2D, mGroups[i].mTexIds[0]);
            if(mGroups[i].mActiveSpeaker) {
                mGL.glActiveTexture(GL10.GL_TEXTURE1);
                // For the active speaker, unit 1 adds its texel to the video colour.
                mGL.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_ADD);
                mGL.glEnable(GL10.GL_TEXTURE_2D);
                // The border is bound only while mFrameCounter/20 is odd, so it blinks. Frames
                // 20–39 and 60–79 show it; frames 0–19 and 40–59 do not.
                if((mFrameCounter/20)%2==1) {
                     mGL.glBindTexture(GL10.GL_TEXTURE_2D, mBorderTexId[0]); 
                }           
            }          
            //----Set Matrix
            mGL.glPushMatrix();
            // Only entries 12 and 13 (x, y offset) and entries 0 and 5 (x, y scale) of the view's
            // matrix are applied to the quad.
            mGL.glTranslatef(mCurView.mModelMats[i][12], mCurView.mModelMats[i][13], 0);
            mGL.glScalef(mCurView.mModelMats[i][0], mCurView.mModelMats[i][5], 1);
            mRect.draw(mGL);
            mGL.glPopMatrix();
            //======= Disable texture units
            mGL.glActiveTexture(GL10.GL_TEXTURE0);
            mGL.glBindTexture(GL10.GL_TEXTURE_2D, 0);
            mGL.glDisable(GL10.GL_TEXTURE_2D);
            if(mGroups[i].mActiveSpeaker) {
                mGL.glActiveTexture(GL10.GL_TEXTURE1);                        
                mGL.glBindTexture(GL10.GL_TEXTURE_2D, 0);
                mGL.glDisable(GL10.GL_TEXTURE_2D);
            }                         
        }
    	
    	// The second pass adds label colours onto the video. The label background is black and
    	// adds nothing, so only the text shows.
    	mGL.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
    	for(int i=0;i<videoCount;i++) {    		
            mGL.glActiveTexture(GL10.GL_TEXTURE0);
            mGL.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
            mGL.glEnable(GL10.GL_TEXTURE_2D);
            // Label quads use the same placement as the video quads, so each name lands on its own
            // stream's tile.
            mGL.glBindTexture(GL10.GL_TEXTURE_2D, mGroups[i].mTextTexId[0]);         
            //----Set Matrix
            mGL.glPushMatrix();
            mGL.glTranslatef(mCurView.mModelMats[i][12], mCurView.mModelMats[i][13], 0);
            mGL.glScalef(mCurView.mModelMats[i][0], mCurView.mModelMats[i][5], 1);
            mRect.draw(mGL);
            mGL.glPopMatrix();
            mGL.glActiveTexture(GL10.GL_TEXTURE0);
            mGL.glBindTexture(GL10.GL_TEXTURE_2D, 0);
            mGL.glDisable(GL10.GL_TEXTURE_2D);
        }
    	
       // Restore state
       	mGL.glClientActiveTexture(GL10.GL_TEXTURE0);  
        // Each unit's coordinate array is disabled with that unit selected as client-active, which
        // undoes the setup at the start of the frame.
        mGL.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        mGL.glClientActiveTexture(GL10.GL_TEXTURE1);  
        mGL.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        mGL.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
	@Override
	public void OnSize(int width, int height) {
		// The viewport covers the whole surface; placement within it comes from the view's
		// matrices.
		mGL.glViewport(0, 0, width, height);
	}
	@Override
	protected void InitBorderTexture() {
		// inScaled false keeps the drawable at its stored pixel size instead of scaling it for
		// screen density. The bitmap is recycled after upload because texImage2D has already
		// copied its pixels into the texture.
		mGL.glGenTextures(1, mBorderTexId, 0);
		BitmapFactory.Options options = new BitmapFactory.Options();;		
        options.inScaled = false;
        Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.activespeaker, options);
        mGL.glBindTexture(GL10.GL_TEXTURE_2D, mBorderTexId[0]);
        mGL.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        mGL.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);         
        mGL.glBindTexture(GL10.GL_TEXTURE_2D, 0); //Unbind
        bmp.recycle();
	}
	@Override
	public void UpdateOneFrame(int nID, int width, int height, int format, byte[] data, String name, boolean activeSpeaker) {
		// Ids at or beyond the current view's video count are dropped. After the update, the
		// frame's width and height are passed to the view's SetScale for that tile.
		if(nID < mCurView.GetVideoCount()) {
            mGroups[nID].Update(width, height, format, data, name, activeSpeaker);
            mCurView.SetScale(nID, width, height);
        }
	}

}
