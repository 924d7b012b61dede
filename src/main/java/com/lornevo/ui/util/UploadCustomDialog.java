/*
 * Centred, fixed-size dialog that shows the progress of a media upload as a bar and a number, with
 * an optional title and a cancel button. The constructor inflates the layout, sizes the window and
 * looks up the views, so every setter below relies on those lookups having succeeded.
 */
package com.lornevo.ui.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lornevo.R;

public class UploadCustomDialog extends Dialog{

	/**
	 * Sizes are in dp and are scaled by the screen density; at a density of 2.0 the window is 600
	 * by 400 pixels.
	 */
	private static int default_width = 300;
	private static int default_height = 200;

	private TextView curPercentTv;
	private ProgressBar pbar;
	private Button cancel;
	private TextView titleTv;
	
	
	public UploadCustomDialog(Context context) {
		 super(context, R.style.Theme_dialog);
		 this.setContentView(R.layout.media_upload_view);

		 WindowManager.LayoutParams lp = getWindow().getAttributes();
	     float density = getDensity(context);
	     lp.width = (int)(default_width * density);
	     lp.height = (int)(default_height * density);
	     lp.gravity = Gravity.CENTER;//重心
	     getWindow().setAttributes(lp);       
	        
	     // 点击外部不取消
	     this.setCanceledOnTouchOutside(false);    

	     curPercentTv = (TextView) this.findViewById(R.id.mediaUploadCurrentPercentageTextView);
	     cancel = (Button)this.findViewById(R.id.mediaUploadCancelButton);
	     pbar = (ProgressBar)this.findViewById(R.id.mediaUploadCurrentProgressBar);
	     // With a maximum of 100, the value passed to updateProgressBar is read as a percentage.
	     pbar.setMax(100);
	     
	     titleTv = (TextView) this.findViewById(R.id.uploadDialogTitle);
	}
	

	 public void setCancelButtonOnClickListener(View.OnClickListener clickListener) {
		 cancel.setOnClickListener(clickListener);
	 }
	 
	 /**
	  * Takes a View visibility constant such as View.VISIBLE or View.GONE and passes it straight
	  * through.
	  */
	 public void setCancelBtnVisiable(int visiable) {
		 cancel.setVisibility(visiable);
	 }
	 
	 /**
	  * A null or empty title is ignored, so the title view keeps its previous text and visibility.
	  */
	 public void setTitle(String title) {
		 if(title != null && !"".equals(title)) {
			 titleTv.setVisibility(View.VISIBLE);
			 titleTv.setText(title);
		 }
	 }
	 
	 public void updateProgressBar(int progress) {
		 this.pbar.setVisibility(View.VISIBLE);
	     this.pbar.setProgress(progress);
	     // Shows the bare number, so 42 displays as "42" with no percent sign.
	     this.curPercentTv.setText(progress + "");
	 }
	 
	private float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;

	}
}
