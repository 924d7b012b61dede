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

/**
 * GL ES 2.0 renderer: the counterpart of GL10Renderer with shaders. Each video slot is a textured
 * quad placed by the view's model matrix; the luminance plane of the frame is drawn, the active
 * speaker's quad blinks the border texture, and the name labels are added in a second pass.
 */
public class GL20Renderer extends GLRenderer {
	/**
	 * Slots of the largest view (Portrait9View), so every view's video count fits.
	 */
	private static final int MaxGroupCount = 9;

	private static final String VERTEX_SHADER =
		"uniform mat4 uModel;\n" +
		"attribute vec2 aPos;\n" +
		"attribute vec2 aTex;\n" +
		"varying vec2 vTex;\n" +
		"void main() {\n" +
		"  gl_Position = uModel * vec4(aPos, 0.0, 1.0);\n" +
		"  vTex = aTex;\n" +
		"}\n";

	private static final String FRAGMENT_SHADER =
		"precision mediump float;\n" +
		"uniform sampler2D uTex;\n" +
		"uniform sampler2D uBorder;\n" +
		"uniform float uBorderOn;\n" +
		"varying vec2 vTex;\n" +
		"void main() {\n" +
		"  gl_FragColor = texture2D(uTex, vTex) + uBorderOn * texture2D(uBorder, vTex);\n" +
		"}\n";

	private int mProgram;
	private int mPosLoc, mTexLoc, mModelLoc, mTexSamplerLoc, mBorderSamplerLoc, mBorderOnLoc;

	/**
	 * Per-slot textures: the video's luminance plane and its name label. Created on the GL thread
	 * in OnCreated.
	 */
	protected class Group {
		private int        mSourWidth=0;
		private int        mSourHeight=0;
		private int        mSourFormat=0;
		private ByteBuffer mData;
		private int[]      mTexIds = {0};
		private String     mName;
		private boolean    mActiveSpeaker = false;
		private int[]      mTextTexId = {0};
		private Bitmap     mTextBmp = Bitmap.createBitmap(mTextTexSize, mTextTexSize, Bitmap.Config.ARGB_8888);

		public Group() {
			mPaint.setColor(mTxtForeColor);
			mPaint.setTypeface(mFont);
			mPaint.setTextSize(mFontSize);

			GLES20.glGenTextures(1, mTexIds, 0);
			GLES20.glGenTextures(1, mTextTexId, 0);
			SetFilters(mTextTexId[0]);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mTextBmp, 0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		}

		/**
		 * A change of size or format only reallocates, as in GL10Renderer; the next frame is
		 * uploaded.
		 */
		protected void Update(int width, int height, int format, byte[] data, String name, boolean activeSpeaker) {
			mActiveSpeaker = activeSpeaker;

			if ((width != mSourWidth) || (height != mSourHeight) || (format != mSourFormat)) {
				mSourWidth = width;
				mSourHeight = height;
				mSourFormat = format;
				mData = null;
				SetFilters(mTexIds[0]);
				switch (format) {
					case GLRenderer.I420:
					case GLRenderer.NV12:
					case ImageFormat.NV21:
					case ImageFormat.YV12:
						mData = ByteBuffer.allocateDirect(width * height);
						GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, mData);
						break;
					case ImageFormat.RGB_565:
						GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, width, height, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, null);
						break;
				}
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
				return;
			}
			if (null == data) return;
			if (mData != null) {
				try {
					mData.clear();
					mData.put(data, 0, mSourWidth * mSourHeight);
					mData.position(0);
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexIds[0]);
					GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, mSourWidth, mSourHeight, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, mData);
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
				} catch (BufferOverflowException ex) {
					// Frame data larger than the texture buffer is skipped
				}
			}
			if (name != null && !name.equals(mName)) {
				mName = name;
				Canvas canvas = new Canvas(mTextBmp);
				canvas.drawColor(mTxtBackColor);
				mPaint.getTextBounds(mName, 0, mName.length(), mTxtBound);
				canvas.drawText(mName, (mTextTexSize-mTxtBound.width())/2, mTextTexSize-mTxtBound.height()/2, mPaint);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextTexId[0]);
				GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, mTextBmp);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
			}
		}
	}

	public Group mGroups[] = new Group[MaxGroupCount];

	/**
	 * Binds the texture and gives it linear filtering and edge clamping, which GL ES 2.0 needs for
	 * sizes that are not powers of two.
	 */
	private static void SetFilters(int texId) {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
	}

	private static int LoadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] status = {0};
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] == 0) {
			Log.e("GLES Info(2.0)", "Shader: " + GLES20.glGetShaderInfoLog(shader));
		}
		return shader;
	}

	@Override
	protected void LogGLInfo() {
		int[] value = new int[1];
		Log.i("GLES Info(2.0)", "Hardware: " + GLES20.glGetString(GLES20.GL_VENDOR) + " " + GLES20.glGetString(GLES20.GL_RENDERER));
		Log.i("GLES Info(2.0)", "Version: " + GLES20.glGetString(GLES20.GL_VERSION));
		GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, value, 0);
		Log.i("GLES Info(2.0)", "Max Texture Size: " + value[0] + " x " + value[0]);
	}

	@Override
	protected void InitBorderTexture() {
		GLES20.glGenTextures(1, mBorderTexId, 0);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.activespeaker, options);
		SetFilters(mBorderTexId[0]);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		bmp.recycle();
	}

	@Override
	protected void OnCreated() {
		mProgram = GLES20.glCreateProgram();
		GLES20.glAttachShader(mProgram, LoadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(mProgram, LoadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(mProgram);
		mPosLoc = GLES20.glGetAttribLocation(mProgram, "aPos");
		mTexLoc = GLES20.glGetAttribLocation(mProgram, "aTex");
		mModelLoc = GLES20.glGetUniformLocation(mProgram, "uModel");
		mTexSamplerLoc = GLES20.glGetUniformLocation(mProgram, "uTex");
		mBorderSamplerLoc = GLES20.glGetUniformLocation(mProgram, "uBorder");
		mBorderOnLoc = GLES20.glGetUniformLocation(mProgram, "uBorderOn");

		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1);
		for (int i = 0; i < MaxGroupCount; i++) {
			mGroups[i] = new Group();
		}
	}

	/**
	 * Draws slot i's quad with the given texture; the border is added when borderOn is 1.
	 */
	private void DrawQuad(int i, int texId, float borderOn) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mBorderTexId[0]);
		GLES20.glUniform1f(mBorderOnLoc, borderOn);
		GLES20.glUniformMatrix4fv(mModelLoc, 1, false, mCurView.mModelMats[i], 0);
		mRect.draw20();
	}

	@Override
	protected void OnDraw() {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		GLES20.glUseProgram(mProgram);
		GLES20.glVertexAttribPointer(mPosLoc, 2, GLES20.GL_FLOAT, false, 0, mRect.mVB);
		GLES20.glEnableVertexAttribArray(mPosLoc);
		GLES20.glVertexAttribPointer(mTexLoc, 2, GLES20.GL_FLOAT, false, 0, mRect.mTB);
		GLES20.glEnableVertexAttribArray(mTexLoc);
		GLES20.glUniform1i(mTexSamplerLoc, 0);
		GLES20.glUniform1i(mBorderSamplerLoc, 1);

		int videoCount = Math.min(mCurView.GetVideoCount(), MaxGroupCount);

		// First pass: the videos replace the framebuffer; the active speaker's border blinks with
		// a 40-frame period, as in GL10Renderer.
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ZERO);
		boolean borderPhase = (mFrameCounter/20)%2 == 1;
		for (int i = 0; i < videoCount; i++) {
			DrawQuad(i, mGroups[i].mTexIds[0], (mGroups[i].mActiveSpeaker && borderPhase) ? 1.0f : 0.0f);
		}

		// Second pass: the labels are added onto the videos.
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
		for (int i = 0; i < videoCount; i++) {
			DrawQuad(i, mGroups[i].mTextTexId[0], 0.0f);
		}

		GLES20.glDisableVertexAttribArray(mPosLoc);
		GLES20.glDisableVertexAttribArray(mTexLoc);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	}

	@Override
	protected void OnSize(int width, int height) {
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void UpdateOneFrame(int nID, int width, int height, int format, byte[] data, String name, boolean activeSpeaker) {
		if ((nID >= 0) && (nID < mCurView.GetVideoCount()) && (nID < MaxGroupCount)) {
			mGroups[nID].Update(width, height, format, data, name, activeSpeaker);
			mCurView.SetScale(nID, width, height);
		}
	}
}
