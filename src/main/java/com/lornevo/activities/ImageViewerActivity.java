/*
 * Shows one local image full screen, lets the user rotate it and zoom it in steps, and can hand
 * two recompressed copies of the source file back to the caller. onActivityCreate reads the
 * "imagePath" and "onlyShow" extras, then initData loads the bitmap only for a known image
 * extension, shrinks it to screen width, applies the EXIF rotation and displays it. Zoom and
 * rotate share the working bitmap bmp, the cumulative scale factors and the id counter, and each
 * step replaces the ImageView inside the container with a new one. Saving works from the original
 * file, not from the on-screen edits, and tapping the container toggles the title and bottom bars.
 */
package com.lornevo.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lornevo.R;
import com.lornevo.util.DataUtil;
import com.lornevo.util.ImageUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageViewerActivity extends BaseActivity implements View.OnClickListener {
    private static final String tag = "ImageViewerActivity";
    /**
     * Working image after downscaling, EXIF rotation and every user rotation; each zoom step
     * scales from this bitmap, not from the last scaled copy, so repeated steps do not compound
     * resampling loss.
     */
    private Bitmap bmp = null;
    /**
     * Latest scaled copy shown after a zoom, or after a rotate while zoomed; recycled together
     * with bmp when the activity is destroyed.
     */
    private Bitmap temBmp = null;
    /**
     * Cumulative zoom factor applied to bmp, starting at 1 and multiplied by 0.8 or 1.25 per step,
     * so one smaller step followed by one bigger step returns exactly to 1.0.
     */
    private float scaleWidth = 1;
    private float scaleHeight = 1;
    private Button iv_back_btn;
    private Button iv_save_btn;
    private ImageButton iv_bigger_btn;
    private ImageButton iv_smaller_btn;
    private ImageButton iv_round_btn;
    private ImageView iv_image;
    private LinearLayout ivImageContainer;
    private RelativeLayout iv_bottom_layout;
    private RelativeLayout iv_title_layout;
    /**
     * Id of the ImageView currently in the container; 0 means the layout's own iv_image is still
     * shown, and each zoom step increments it and assigns it to the new view.
     */
    private int id = 0;
    /**
     * Net zoom steps, +1 per bigger and -1 per smaller, used to switch off the zoom buttons past
     * their limits.
     */
    private int num = 0;
    /**
     * Set by the first zoom; tells rotate that the image now lives in a generated view and no
     * longer in iv_image.
     */
    private Boolean zoomFlag = false;
    /**
     * True while the title and bottom bars are hidden.
     */
    private Boolean ivClickFlag = false;
    private int screenWidth = 0, screenHeight = 0;
    private String filePath = null;
    private boolean onlyShow = false;
    private String bigFileName = null;
    private String smallFileName = null;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.imageviewer);
        // The starting intent must carry an extras bundle; if "imagePath" is absent, filePath
        // stays null, nothing is loaded and the rotate and zoom clicks return early because bmp
        // stays null.
        filePath = getIntent().getExtras().getString("imagePath");
        onlyShow = getIntent().getExtras().getBoolean("onlyShow");
        initData();
    }

    private void initData() {
        iv_save_btn = (Button) findViewById(R.id.iv_save_btn);
        if (onlyShow) {
            iv_save_btn.setVisibility(View.GONE);
        }
        iv_back_btn = (Button) findViewById(R.id.iv_back_btn);
        iv_round_btn = (ImageButton) findViewById(R.id.iv_round_btn);
        iv_smaller_btn = (ImageButton) findViewById(R.id.iv_smaller_btn);
        iv_bigger_btn = (ImageButton) findViewById(R.id.iv_bigger_button);
        iv_image = (ImageView) findViewById(R.id.iv_image);
        ivImageContainer = (LinearLayout) findViewById(R.id.iv_image_container);
        iv_bottom_layout = (RelativeLayout) findViewById(R.id.iv_bottom_layout);
        iv_title_layout = (RelativeLayout) findViewById(R.id.iv_title_layout);

        ivImageContainer.setOnClickListener(this);
        iv_round_btn.setOnClickListener(this);
        iv_smaller_btn.setOnClickListener(this);
        iv_bigger_btn.setOnClickListener(this);
        iv_save_btn.setOnClickListener(this);
        iv_back_btn.setOnClickListener(this);
        
        // Screen size must be known before loading, because CompressBmp caps the image at
        // screenWidth.
        Display d = getWindowManager().getDefaultDisplay();
        screenWidth =d.getWidth();
        screenHeight = d.getHeight();
        
        if (filePath != null) {
            // The extension test is case-insensitive, so "IMG.JPG" passes; any other extension
            // shows a toast and closes the screen.
            if (filePath.toLowerCase().endsWith(".jpg") || filePath.toLowerCase().endsWith(".png") || filePath.toLowerCase().endsWith(".gif")
                    || filePath.toLowerCase().endsWith(".jpeg") || filePath.toLowerCase().endsWith(".bmp")) {

                // If decoding returns null, bmp stays null and the layout's own image content is
                // left in place.
                bmp = ImageUtil.getBitmap(getContentResolver(), filePath);
                if(bmp != null) {
                	bmp = CompressBmp(bmp);
                    // Rotation runs after the width cap, so a 4000x3000 photo on a 1080-wide
                    // screen becomes 1080x810 and, after a quarter turn, 810x1080.
                    int exifAttribute = ImageUtil.getExifOrientationAttribute(filePath);
                    if (exifAttribute > 0){
                        bmp = ImageUtil.rotateBitmap(bmp, exifAttribute);
                    }
                    LogEx.d("imageSize", "aftercompress imageSize  heigtht===" + bmp.getHeight() +"width===" +bmp.getWidth());
                    iv_image.setImageBitmap(bmp);
	            }
            } else {
                Toast.makeText(this, getString(R.string.image_select_error_notice), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Downscales only images wider than the screen, keeping the aspect ratio: 3000x2000 on a
     * 1080-wide screen gives a factor of 0.36 and a 1080x720 result; narrower images come back
     * unchanged. The input is recycled when a copy is made, so callers must use only the returned
     * bitmap.
     */
    private Bitmap CompressBmp(Bitmap oldbmp){
    	int width =oldbmp.getWidth();
    	int height = oldbmp.getHeight();
    	
    	if (width > screenWidth){
    		int newWidth = screenWidth;
    		// This local shadows the zoom field of the same name, so loading never alters the zoom
    		// state.
    		float scaleWidth = ((float)screenWidth)/width;
    		
    		// The cast truncates any fractional pixel of height.
    		int newHeight = (int)(height * scaleWidth);
    		 
			Bitmap newBmp= Bitmap.createScaledBitmap(oldbmp, newWidth, newHeight, true);
			oldbmp.recycle();
			oldbmp =newBmp; 
    	}

		return oldbmp;
    }
    
    /**
     * Multiplies the cumulative factors by 0.8 and rescales the whole of bmp; after two steps the
     * factor is 0.64, so a 1080-wide bmp shows about 691 pixels wide.
     */
    private void small() {
        zoomFlag = true;

        int w = bmp.getWidth();
        int h = bmp.getHeight();
        scaleWidth = (float) (scaleWidth * 0.8);
        scaleHeight = (float) (scaleHeight * 0.8);
        LogEx.d(tag, "smaller bmp.getWidth()=" + bmp.getWidth());
        LogEx.d(tag, "smaller bmp.bmpHeight()=" + bmp.getHeight());
        LogEx.d(tag, "after smaller scaleWidth=" + scaleWidth);
        Matrix m = new Matrix();
        m.postScale(scaleWidth, scaleHeight);

        temBmp = Bitmap.createBitmap(bmp, 0, 0, w, h, m, true);
        // The first zoom removes the layout's iv_image; later zooms remove the previous generated
        // view found by its id, and the new view takes the next id.
        if (id == 0) {
            ivImageContainer.removeViewInLayout(iv_image);
            id++;
            ImageView iv = new ImageView(this);
            iv.setId(id);
            iv.setImageBitmap(temBmp);
            ivImageContainer.addView(iv);
        } else {
            ivImageContainer.removeViewInLayout(findViewById(id));
            id++;
            ImageView iv = new ImageView(this);
            iv.setId(id);
            iv.setImageBitmap(temBmp);
            ivImageContainer.addView(iv);
        }

        num--;
        LogEx.d(tag, "smaller num=" + num);
        // Starting from 0, the third consecutive smaller step leaves num at -3 and a factor of
        // about 0.51, which disables this button.
        if (num < -2) {
            iv_smaller_btn.setClickable(false);
        }
        // Any smaller step makes room to zoom in again.
        iv_bigger_btn.setClickable(true);

    }

    /**
     * Mirror of small() with a factor of 1.25 per step.
     */
    private void big() {
        zoomFlag = true;

        int w = bmp.getWidth();
        int h = bmp.getHeight();
        scaleWidth = (float) (scaleWidth * 1.25);
        scaleHeight = (float) (scaleHeight * 1.25);
        LogEx.d(tag, "biger bmp.getWidth()=" + bmp.getWidth());
        LogEx.d(tag, "biger bmp.bmpHeight()=" + bmp.getHeight());
        LogEx.d(tag, "after biger scaleWidth=" + scaleWidth);
        Matrix m = new Matrix();
        m.postScale(scaleWidth, scaleHeight);
        temBmp = Bitmap.createBitmap(bmp, 0, 0, w, h, m, true);

        if (id == 0) {
            ivImageContainer.removeViewInLayout(iv_image);
            id++;
            ImageView iv = new ImageView(this);
            iv.setId(id);
            iv.setImageBitmap(temBmp);
            ivImageContainer.addView(iv);
        } else {
            ivImageContainer.removeViewInLayout(findViewById(id));
            id++;
            ImageView iv = new ImageView(this);
            iv.setId(id);
            iv.setImageBitmap(temBmp);
            ivImageContainer.addView(iv);
        }
        
        num++;
        LogEx.d(tag, "bigger num=" + num);
        // Starting from 0, the third consecutive bigger step leaves num at 3 and a factor of about
        // 1.95, which disables this button.
        if (num > 2) {
            iv_bigger_btn.setClickable(false);
        }
        iv_smaller_btn.setClickable(true);
    }

    /**
     * The -90 rotation is applied to bmp itself, so later zoom steps keep it; before any zoom
     * iv_image is still attached and is updated directly, otherwise the scaled view is rebuilt.
     */
    private void rotate() {
        bmp = ImageUtil.rotateBitmap(bmp, -90);

        if (!zoomFlag) {
            iv_image.setImageBitmap(bmp);
        } else {
            getTheSizeBeforPress();
        }

    }

    /**
     * Reapplies the current zoom factor to the freshly rotated bmp and swaps in a new view under
     * the same id, without incrementing it, so the next zoom still finds this view.
     */
    private void getTheSizeBeforPress() {

        int w = bmp.getWidth();
        int h = bmp.getHeight();
        LogEx.d(tag, "afterRound bmp.getWidth()=" + bmp.getWidth());
        LogEx.d(tag, "afterRound bmp.bmpHeight()=" + bmp.getHeight());
        Matrix m = new Matrix();
        m.postScale(scaleWidth, scaleHeight);
        temBmp = Bitmap.createBitmap(bmp, 0, 0, w, h, m, true);

        ivImageContainer.removeViewInLayout(findViewById(id));
        ImageView iv = new ImageView(this);
        iv.setId(id);
        iv.setImageBitmap(temBmp);
        ivImageContainer.addView(iv);

    }

    public void onClick(View v) {
        // Rotate and zoom dereference bmp, so they are ignored when no image was loaded.
        if ((v == iv_round_btn || v == iv_smaller_btn || v == iv_bigger_btn) && bmp == null) {
            return;
        }
        if (v == iv_round_btn) {

            rotate();

        } else if (v == iv_smaller_btn) {

            small();
        } else if (v == iv_bigger_btn) {
            big();
        }else if(v == iv_back_btn){
            finish();
        }else if(v == iv_save_btn){
            // File names come from the current time to the second, with _bigger and _small
            // suffixes so the two copies differ.
            String filePathForTemp =new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
            String bigFileName = filePathForTemp+"_bigger.jpg";
            String smallFileName = filePathForTemp +"_small.jpg";
            String bigFolderPath =DataUtil.getImagePath(Utils.getSDAbsPath());
            String smallFolderPath =DataUtil.getThumbnailPath(Utils.getSDAbsPath());
            // Without external storage the screen stays open and returns no result.
            if (!Utils.isSDCardExist(this)){
                return;
            }
            int exifOrientationAttribute = ImageUtil.getExifOrientationAttribute(filePath);
            // Both copies are made from the original file with its EXIF orientation, differing
            // only in the third argument and target folder; the returned arrays go back to the
            // caller as "bigWH" and "smallWH".
            int[] bigWH = Utils.compressAndSaveImage(filePath, bigFolderPath+bigFileName,10, exifOrientationAttribute);
            int[] smallWH  = Utils.compressAndSaveImage(filePath, smallFolderPath+smallFileName,1, exifOrientationAttribute);
            Intent intent=new Intent();

            intent.putExtra("bigFilePath", bigFolderPath+bigFileName);
            intent.putExtra("smallFilePath", smallFolderPath+smallFileName);
            intent.putExtra("smallWH",smallWH);
            intent.putExtra("bigWH", bigWH);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }else if(v == ivImageContainer){
            // Each tap on the image area flips the bars between shown and hidden.
            if(ivClickFlag){
                iv_bottom_layout.setVisibility(View.VISIBLE);
                iv_title_layout.setVisibility(View.VISIBLE);
                ivClickFlag = false;
            }else {
                iv_bottom_layout.setVisibility(View.GONE);
                iv_title_layout.setVisibility(View.GONE);
                ivClickFlag = true;
            }
              
        }

    }

    @Override
    protected void onActivityDestroy() {
        // Either bitmap may already be recycled or never created, hence both checks.
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
        if (temBmp != null && !temBmp.isRecycled()) {
            temBmp.recycle();
        }

    }

}
