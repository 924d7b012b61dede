/*
 * Full-screen viewer for one image file named by the intent's "imagePath", shown in a
 * pinch-zoomable GestureImageView that is added to the layout at runtime. Tapping the image shows
 * or hides the top bar. Unless "onlyShow" is set, the save button compresses the file into a large
 * image and a thumbnail and returns their paths and sizes as the activity result; back just
 * finishes.
 */
package com.lornevo.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lornevo.R;
import com.lornevo.activities.base.BaseNewActivity;
import com.lornevo.util.BitmapUtil;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.Utils;
import com.polites.android.GestureImageView;

import java.text.SimpleDateFormat;

public class CommonImageViewerActivity extends BaseNewActivity implements View.OnClickListener{
	private GestureImageView view;
	private FrameLayout rootLayout;
	private RelativeLayout topBarLayout;
	private Button saveBtn, backBtn;
	private String filePath = null;
	private boolean onlyShow = false;
	
	private int window_width, window_height;

	@Override
	protected void onActivityCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before setContentView, as the window requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.commonimageviewer);

		// The tap listener reads topBarLayout when tapped, and initView assigns that field just
		// after this call.
		initGestureImageView();
		// getExtras is used directly, so the launching intent must carry extras; a missing
		// "onlyShow" reads as false.
		filePath = getIntent().getExtras().getString("imagePath");
		onlyShow = getIntent().getExtras().getBoolean("onlyShow");

		initView();
	}
	
	private void initGestureImageView() {
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		view = new GestureImageView(this);
		view.setLayoutParams(p);
		ViewGroup layout = (ViewGroup) findViewById(R.id.layout);
		layout.addView(view);
		view.setClickable(true);
		view.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (topBarLayout.isShown()) {
					topBarLayout.setVisibility(View.GONE);
				} else {
					topBarLayout.setVisibility(View.VISIBLE);
				}
			}
		});

	}
	
	private void initView() {
		rootLayout = (FrameLayout) findViewById(R.id.root_Layout);
		topBarLayout = (RelativeLayout) findViewById(R.id.topbar_layout);
		saveBtn = (Button) findViewById(R.id.iv_save_btn);
		backBtn = (Button) findViewById(R.id.iv_back_btn);
		saveBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		// In onlyShow mode only the save button is hidden, and the bar keeps its layout
		// visibility; otherwise the bar is forced visible.
		if (onlyShow) {
			saveBtn.setVisibility(View.GONE);
		} else {
			topBarLayout.setVisibility(View.VISIBLE);
		}

		WindowManager wm = getWindowManager();
		window_width = wm.getDefaultDisplay().getWidth();
		window_height = wm.getDefaultDisplay().getHeight();
		android.graphics.Bitmap bm = BitmapUtil.ReadBitmapByPath(this, filePath, window_width, window_height);
		int orientation_angle = ImageUtil.getExifOrientationAttribute(filePath);
		// The bitmap is rotated only for a positive EXIF angle; otherwise the decoded one is
		// shown.
		android.graphics.Bitmap rotateImage = (orientation_angle>0)?ImageUtil.rotateBitmap(bm, orientation_angle):bm;
		this.view.setImageBitmap(rotateImage);
	}

	@Override
	public void onClick(View v) {
		if (v == saveBtn) {
			String timeStampStr = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
					.format(new java.util.Date());

			String bigFileName = timeStampStr + "_bigger.jpg";
			String smallFileNanme = timeStampStr + "_small.jpg";

			String bigFilePath = DataUtil.getImagePath(Utils
					.getSDAbsPath())
					+ bigFileName;
			String smallFilePath = DataUtil.getThumbnailPath(Utils
					.getSDAbsPath())
					+ smallFileNanme;
			
			// With no SD card the method returns, and the activity stays open with no result set.
			if (Utils.isSDCardExist(this) == false) {
				return;
			}
			int orientation_angle = ImageUtil.getExifOrientationAttribute(filePath);
			
			// The large image comes from the viewed file with its EXIF angle, and the thumbnail
			// from the large file with -1; the viewed file itself is never deleted here.
			int[] bigWH = Utils.compressAndSaveImage(filePath, bigFilePath, 10, orientation_angle);

			int[] smallWH = Utils.compressAndSaveImage(bigFilePath, smallFilePath, 9, -1);

			Intent resultIntent = new Intent();

			resultIntent.putExtra("sourceFilePath", filePath);
			resultIntent.putExtra("bigFilePath", bigFilePath);
			resultIntent.putExtra("smallFilePath", smallFilePath);
			resultIntent.putExtra("smallWH", smallWH);
			resultIntent.putExtra("bigWH", bigWH);
			setResult(RESULT_OK, resultIntent);
			finish();
		} else if (v == this.backBtn) {
			finish();
		}
	}
}
