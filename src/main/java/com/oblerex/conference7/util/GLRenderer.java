/*
 * Abstract GLSurfaceView renderer holding the state shared by concrete renderers: the GL handle,
 * the current layout view, the shared quad, the text paint and colours, the border texture id and
 * the frame counter. The surface callbacks fix the call order. onSurfaceCreated stores the GL
 * object and then calls LogGLInfo, InitBorderTexture and OnCreated. onSurfaceChanged stores the
 * size and tells the view before OnSize. onDrawFrame calls OnDraw, then counts the frame and
 * refreshes the FPS text.
 */
package com.oblerex.conference7.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class GLRenderer implements GLSurfaceView.Renderer {
	protected Context   mContext;//Context for Resources
	protected GL10      mGL;
	/**
	 * Side length in pixels of each name-label bitmap and texture.
	 */
	protected static final int  mTextTexSize = 512;
	//Color for String 
	protected int     mTxtForeColor,mTxtBackColor;
	protected int     mFontSize=32;
	protected Paint   mPaint;
	protected Typeface mFont;
	protected Rect     mTxtBound;
	
    protected int[]   mBorderTexId = {0};
    //Log FPS
    protected int     mFrameCounter=0;
	protected String  mFPS = "FPS:0";	
	protected long    mStartTime = 0;
	
	protected Rectangle mRect;
	
	protected boolean mFirstDraw = true;
	
	public boolean  mSurfaceCreated = false;
	protected   int mSurfaceWidth,mSurfaceHeight;
	
	/**
	 * Number of video groups a subclass prepares.
	 */
	protected static final int GroupCount = 4;
	
	protected BaseView mCurView;
	
	//Support Format:
	public static final int I420=0x30323449;
	public static final int YUYV=0x56595559;
	public static final int UYVY=0x59565955;
	public static final int NV12=0x3231564E;
	public void setContext(Context context){
		mContext = context;
	}
	/**
	 * Builds a new view from the stored surface size, which is zero until onSurfaceChanged has
	 * run. Any unlisted value falls back to View_0_S.
	 */
	public void SwitchViews(BaseView.VIEWS view) {
		switch(view) {
			case VIEW_1V:	mCurView = new View_1(mSurfaceWidth,mSurfaceHeight);break;
		    case VIEW_2V:	mCurView = new View_2(mSurfaceWidth,mSurfaceHeight);break;
		    case VIEW_4V:	mCurView = new View_4(mSurfaceWidth,mSurfaceHeight);break;
		    case VIEW_1V_S:	mCurView = new View_1_S(mSurfaceWidth,mSurfaceHeight);break;
		    case VIEW_2V_S:	mCurView = new View_2_S(mSurfaceWidth,mSurfaceHeight);break;
		    case VIEW_3V_S:	mCurView = new View_3_S(mSurfaceWidth,mSurfaceHeight);break;
		    case VIEW_4V_S:	mCurView = new View_4_S(mSurfaceWidth,mSurfaceHeight);break;
		   
		    case VIEW_1P:   mCurView = new Portrait1View(mSurfaceWidth,mSurfaceHeight);break;
		    case VIEW_2P:   mCurView = new Portrait2View(mSurfaceWidth,mSurfaceHeight);break;
		    case VIEW_3P:	mCurView = new Portrait3View(mSurfaceWidth,mSurfaceHeight);break;
		    case VIEW_4P:	mCurView = new Portrait4View(mSurfaceWidth,mSurfaceHeight);break;
		    case VIEW_5P:	mCurView = new Portrait5View(mSurfaceWidth,mSurfaceHeight);break;
		    case VIEW_6P:	mCurView = new Portrait6View(mSurfaceWidth,mSurfaceHeight);break;
		    case VIEW_7P:   mCurView = new Portrait7View(mSurfaceWidth,mSurfaceHeight);break;
		    case VIEW_8P:	mCurView = new Portrait8View(mSurfaceWidth,mSurfaceHeight);break;
		    case VIEW_9P:	mCurView = new Portrait9View(mSurfaceWidth,mSurfaceHeight);break;
		    default:		mCurView = new View_0_S(mSurfaceWidth,mSurfaceHeight);break;
		}
	}
	
	/**
	 * The first view uses Portrait1View's no-size constructor; onSurfaceChanged later passes it
	 * the real size. The font, colours and paint set here are applied to the text by each Group.
	 */
	public GLRenderer(){
       //------------Video Textures-----------------
       mCurView = new Portrait1View();
       
       mRect = new Rectangle();	
       
       mFont = Typeface.create(Typeface.DEFAULT,Typeface.NORMAL);
       mTxtForeColor = Color.rgb(255, 201, 14);
       mTxtBackColor = Color.BLACK;
       mTxtBound = new Rect();//Store String Bound Rect
       mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}
		
	protected abstract void InitBorderTexture();
	
	//Override by subclass to print GL' Hardware' Info
	protected abstract void LogGLInfo();
	//Create something 
	protected abstract void OnCreated();
	//Draw Frames,Must be Overriden!
	protected abstract void OnDraw();
	protected abstract void OnSize(int width, int height);
	//Update Video Frames one by one,Must be Overriden!
	public abstract void UpdateOneFrame(int nID, int width, int height, int format, byte[] data, String name, boolean activeSpeaker);
		
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// mGL must be stored before the three setup hooks, because each of them issues GL calls
		// through it.
		mGL = gl;
		
		LogGLInfo();
		//Create something 
		InitBorderTexture();
		OnCreated();
		
		mSurfaceCreated = true;
	}
	@Override
	public void onDrawFrame(GL10 gl) {
		OnDraw();
		
		mFirstDraw = false;
		
		mFrameCounter++;
		UpdateFPS();
	}
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mSurfaceWidth = width;
		// Height is clamped to at least 1, so the view and OnSize never receive a zero height.
		mSurfaceHeight = (height > 0)?height:1; 
		
		mCurView.OnSurfaceChanged(mSurfaceWidth, mSurfaceHeight);
		OnSize(mSurfaceWidth,mSurfaceHeight);
	}
	/**
	 * On every fifth frame, divides 5000 ms by the time since the last sample. Five frames in 250
	 * ms gives 5000/250 = 20; integer division truncates, so five frames in 300 ms shows 16.
	 */
	public void UpdateFPS() {	
		if(mFrameCounter%5 == 0) {
			long now = System.currentTimeMillis();       
	        mFPS = "FPS=" + (5000)/(now-mStartTime); 
	        mStartTime = now;
		}
	}
}
