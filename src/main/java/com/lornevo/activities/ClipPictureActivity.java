/*
 * Lets the user pan and pinch-zoom a picture under a square ClipView frame and save the framed
 * region. onCreate reads the path from the intent and waits for the first layout pass so the image
 * view's top is known. initClipView then decodes the bitmap, rotates it by its EXIF angle,
 * overlays the ClipView, and once the frame has drawn, scales and centres the image on it. onTouch
 * edits the shared matrix. The done menu item or a click captures the window, crops the frame area
 * into a temp file, then compresses that into a large image and a thumbnail and returns their
 * paths and sizes as the result.
 */
package com.lornevo.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;

import com.lornevo.R;
import com.lornevo.activities.base.AppBarNewUtil;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.ui.ClipView;
import com.lornevo.util.AppBuffer;
import com.lornevo.util.BitmapUtil;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.Utils;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;

public class ClipPictureActivity extends BaseNewActivity implements View.OnTouchListener, View.OnClickListener {
	private static final String TAG = "ClipPictureActivity";
	private String imagePath;
	private ImageView srcPic;
	/**
	 * matrix is the live transform on srcPic; savedMatrix snapshots it when a gesture starts, so
	 * each move is recomputed from the snapshot instead of piling up small changes.
	 */
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private int mode = NONE;
	private PointF start = new PointF();
	private PointF mid = new PointF();
	/**
	 * Finger distance when the second pointer went down; it is the base of the zoom ratio.
	 */
	private float oldDist = 1f;
	private ClipView clipview;
	private android.graphics.Bitmap bitmap;
	/**
	 * Read from the intent; when true, the picture at imagePath is deleted once the cropped images
	 * are written.
	 */
	private boolean isNeedDeleteSource = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate: ");
		// Window features must be requested before content is added, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clipimageview);
		initActionBar();
		srcPic = (ImageView) findViewById(R.id.src_pic);
		srcPic.setOnTouchListener(this);
		imagePath = getIntent().getStringExtra("imagePath");
		isNeedDeleteSource = getIntent().getBooleanExtra("isNeedDeleteSource", false);

		srcPic.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			public void onGlobalLayout() {
				// Removing the listener in its first callback makes the clip view set up only
				// once; srcPic's top is then passed on as the offset above the frame.
				srcPic.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				initClipView(srcPic.getTop());
			}
		});

	}

	@SuppressLint("NewApi")
	private void initActionBar(){
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null){
			actionBar.setDisplayHomeAsUpEnabled(true);
			AppBarNewUtil.setBackgroundDrawable(actionBar, this);
			AppBarNewUtil.setHomeAsUpIndicatorLogic(actionBar, R.drawable.actionbar_back);

			actionBar.setDisplayShowHomeEnabled(false);
		}
	}

	private void initClipView(int top) {
		WindowManager wm = getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// Decoding is bounded by the screen width and height.
		bitmap = BitmapUtil.ReadBitmapByPath(this, imagePath, width, height);
		int orientation_angle = ImageUtil.getExifOrientationAttribute(imagePath);
		if (orientation_angle>0) {
			bitmap = ImageUtil.rotateBitmap(bitmap, orientation_angle);
		}

		clipview = new ClipView(this);
		clipview.setCustomTopBarHeight(top);
		// A ratio of 1.0 makes the frame square.
		clipview.setClipRatio(1.0);

		clipview.addOnDrawCompleteListener(new ClipView.OnDrawListenerComplete() {

			@Override
			public void onDrawCompelete() {
				// The listener is removed at once so this first placement does not override the
				// user's pan and zoom on later draws.
				clipview.removeOnDrawCompleteListener();
				int clipHeight = clipview.getClipHeight();
				int clipWidth = clipview.getClipWidth();
				int midX = clipview.getClipLeftMargin() + (clipWidth / 2);
				int midY = clipview.getClipTopMargin() + (clipHeight / 2);

				int imageWidth = bitmap.getWidth();
				int imageHeight = bitmap.getHeight();
				// scale the image so that its shorter side fills the clip frame, then center it there
				float scale = (clipWidth * 1.0f) / imageWidth;
				// Example: a 600x600 frame and a 1200x800 image take this branch, giving scale
				// 600/800 = 0.75 and a 900x600 image that fills the height; an 800x1200 image
				// keeps 600/800 = 0.75 and fills the width, and a square image uses the width.
				if(imageWidth>imageHeight){
					scale = (clipHeight * 1.0f) / imageHeight;
				}
				float imageX = midX - (imageWidth * scale / 2);
				// The top offset set from srcPic's top is subtracted so the y position is relative
				// to srcPic.
				float imageY = midY - (imageHeight * scale / 2)-clipview.getCustomTopBarHeight();

				srcPic.setScaleType(ImageView.ScaleType.MATRIX);
				matrix.postScale(scale, scale);
				matrix.postTranslate(imageX, imageY);
				srcPic.setImageMatrix(matrix);
				srcPic.setImageBitmap(bitmap);
			}
		});
		this.addContentView(clipview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		ImageView view = (ImageView) v;
		// Masking strips the pointer index so second-finger down and up events match their cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_MOVE:

			if (mode == DRAG) {
				matrix.set(savedMatrix);
				// The offset from the down point is applied to the snapshot, so the image follows
				// the finger exactly.
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				// Distances of 10 px or less are ignored; otherwise, e.g. fingers that start 100
				// px apart and move to 150 px give scale 1.5 around their midpoint.
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		case MotionEvent.ACTION_UP:

			mode = NONE;
			break;
		// Lifting any finger ends the gesture, so moves are ignored until a fresh first-finger
		// down.
		case MotionEvent.ACTION_POINTER_UP:

			mode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:

			oldDist = spacing(event);
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;
		}
		// The matrix is applied after every event, and returning true keeps the following move
		// events coming to this view.
		view.setImageMatrix(matrix);
		return true;
	}

	/**
	 * Reads pointers 0 and 1; it is called only on a second-finger down or during ZOOM, when two
	 * pointers are present.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	@Override
	public void onClick(View v) {
		dealWithClipButton();
	}

	public void dealWithClipButton() {
		Bitmap bmp = getBitmap();
		ByteArrayOutputStream byos = new ByteArrayOutputStream(); 
		bmp.compress(Bitmap.CompressFormat.PNG, 100, byos); 
		byte[] buf = byos.toByteArray();
		// A timestamped name in the temp directory holds the full-quality crop before compression.
		String fileName = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new java.util.Date()) + "_cliped.jpg";
		String tempFilePath = DataUtil.getTempPath(Utils.getSDAbsPath()) + fileName;
		Utils.writeImageByteToDisk(buf, tempFilePath);
		compressMultiImageAndSetResult(tempFilePath);
	}

	public void compressMultiImageAndSetResult(String sourceFilePath) {
		String timeStampStr = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new java.util.Date());

		String bigFileName = timeStampStr + "_bigger.jpg";
		String smallFileNanme = timeStampStr + "_small.jpg";

		String bigFilePath = DataUtil.getImagePath(Utils.getSDAbsPath()) + bigFileName;
		String smallFilePath = DataUtil.getThumbnailPath(Utils.getSDAbsPath()) + smallFileNanme;

		// The paths are built first; with no SD card the method returns without setting a result
		// or finishing.
		if (Utils.isSDCardExist(this) == false) {
			return;
		}
		int orientation_angle = ImageUtil.getExifOrientationAttribute(sourceFilePath);
		// The large image is made from the crop using its EXIF angle, and the thumbnail is made
		// from the large file with -1 as the angle.
		int[] bigWH = Utils.compressAndSaveImage(sourceFilePath, bigFilePath, 10,orientation_angle);
		int[] smallWH = Utils.compressAndSaveImage(bigFilePath, smallFilePath, 9, -1);
		Utils.cleanTempPhoto(sourceFilePath);
		if (isNeedDeleteSource) {
			Utils.cleanTempPhoto(imagePath);
		}
		// Callers read the paths and the width/height arrays under these extra keys.
		Intent resultIntent = new Intent();

		resultIntent.putExtra("sourceFilePath", sourceFilePath);
		resultIntent.putExtra("bigFilePath", bigFilePath);
		resultIntent.putExtra("smallFilePath", smallFilePath);
		resultIntent.putExtra("smallWH", smallWH);
		resultIntent.putExtra("bigWH", bigWH);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	@SuppressLint("SdCardPath")
	private Bitmap getBitmap() {

		// Captures the whole window from its drawing cache and cuts out the frame rectangle.
		View view = this.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		int actionBarHeight = this.getSupportActionBar().getHeight();
		// The frame's top margin plus the status bar height (frame.top) plus the action bar height
		// gives its row in the window capture; e.g. 300 + 60 + 140 = 500.
		Bitmap b = Bitmap.createBitmap(view.getDrawingCache(),
				clipview.getClipLeftMargin(), clipview.getClipTopMargin() + statusBarHeight
						+ actionBarHeight, clipview.getClipWidth(), clipview.getClipHeight());
		view.destroyDrawingCache();
		return b;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.updateuser_actionbar_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_updateuser_done:
			dealWithClipButton();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only ContactStackList is cleared here.
		if (AppBuffer.ContactStackList.contains(this))
			AppBuffer.ContactStackList.remove(this);
	}

}
