/*
 * Shows a full-screen, swipeable viewer for the image URLs passed in the launching intent. Each
 * page is an ImageDragDetailFragmentEx that reports events back through DragViewCallBack: a tap
 * toggles the save bar and page indicator, the start of a downward drag hides them, and finishing
 * the drag closes the activity. The page change listener keeps curViewPos current. The save button
 * reads curViewPos, has Glide download the original image on a background task, copies the cached
 * file into the image directory as a .jpg, then asks the gallery to rescan it.
 */
package com.lornevo.ui.photoviewer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lornevo.R;
import com.lornevo.runtime.Runtime;
import com.lornevo.util.DataUtil;
import com.lornevo.util.LogEx;
import com.lornevo.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class ImagePagerActivity extends FragmentActivity implements View.OnClickListener, ImageDragDetailFragmentEx.DragViewCallBack {

    /**
     * Bundle key for the selected page, so the pager reopens on the same image after the activity
     * is recreated.
     */
    private static final String STATE_POSITION = "STATE_POSITION";
    /**
     * Intent extra with the index of the first page to show; a negative value hides the page
     * indicator.
     */
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";

    private static final String TAG = ImagePagerActivity.class.getName();

    private HackyViewPager mPager;

    /**
     * Starts from the intent extra (default 0) and is replaced by the saved page when there is
     * saved state.
     */
    private int pagerPosition;
    private TextView indicator;

    private ArrayList<String> urls;

    private RelativeLayout saveLayout;
    private ImageView saveIv;
    private TextView saveTv;

    /**
     * Index of the selected page, written by onPageSelected and read when saving, so the save
     * button always acts on the visible image.
     */
    private int curViewPos = 0;
    private File mImageFile;

    /**
     * Set once a drag-to-exit has started, so a tap that arrives while the activity is finishing
     * no longer toggles the overlays.
     */
    private boolean exitFlag;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView below, or the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //全面屏手机上，显示内容延伸至刘海区域 @{
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // From Android P on, content is also laid out into the display cutout along the short
        // edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(params);
        }
        //全面屏手机上，显示内容延伸至刘海区域 @}

        setContentView(R.layout.image_detail_pager);
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
        // A saved position overrides the intent extra, so rotation keeps the current image rather
        // than the one first opened.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // extend the content under the status and navigation bars
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Runs on every onStart, so the immersive layout is applied again after the activity
            // returns from the background.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN  // Current UI
                              | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // Status/Nav Bar Overlay Current UI
                              | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY // Status/Nav Bar Show With Auto Clean After showed for a while
                              | View.SYSTEM_UI_FLAG_LAYOUT_STABLE); // Stable layout insets
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    //***************************************************** [begin of 界面布局显示]
    private void initView() {
        View edit = findViewById(R.id.btn_edit);
        edit.setVisibility(View.GONE);
        mPager = (HackyViewPager) findViewById(R.id.pager);
        // The adapter holds the same urls list; a null list gives zero pages instead of a crash.
        ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
        mPager.setAdapter(mAdapter);
        indicator = (TextView) findViewById(R.id.indicator);
        if (pagerPosition < 0) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
        }
        // Arguments are the 1-based page number and the total, e.g. 5 URLs show page 1 of 5 before
        // any selection.
        CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
        indicator.setText(text);

        View caption = findViewById(R.id.media_caption_tv);
        caption.setVisibility(View.GONE);

        initFooterView();

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                curViewPos = position;
                // Converts the 0-based position to a 1-based number, e.g. position 2 of 5 shows as
                // 3 of 5.
                CharSequence text = getString(R.string.viewpager_indicator, position + 1, mPager.getAdapter().getCount());
                indicator.setText(text);
            }
        });

        mPager.setCurrentItem(pagerPosition);
    }
    //***************************************************** [end of 界面布局显示]

    private void initFooterView() {
        View shareToDyNsLayout = findViewById(R.id.media_share_layout);
        shareToDyNsLayout.setVisibility(View.GONE);

        saveLayout = findViewById(R.id.media_save_layout);
        // Replaces the layout's params for the save bar: full width, centred, with 40-pixel top
        // and bottom margins.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.setMargins(0, 40, 0, 40);
        saveLayout.setLayoutParams(layoutParams);

        saveIv = findViewById(R.id.save_icon);
        saveTv = findViewById(R.id.save_btn);

        saveIv.setOnClickListener(this);
        saveTv.setOnClickListener(this);

        RelativeLayout footer = findViewById(R.id.media_buttom_layout);
        // The footer's bottom padding follows the system window inset, so the save button stays
        // above the navigation bar that the layout flags let content run under; the insets are
        // returned unconsumed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            footer.setOnApplyWindowInsetsListener((v, insets) -> {
                v.setPadding(0, 0, 0, insets.getSystemWindowInsetBottom());
                return insets;
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the pager's current item directly, not curViewPos.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    // DragViewCallBack Implement @{
    @Override
    public void onPhotoTapClicked() {
        if (exitFlag) {
            return;
        }
        // Each overlay flips on its own, so a tap shows hidden ones and hides visible ones.
        saveLayout.setVisibility(saveLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        indicator.setVisibility(indicator.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPhotoDragDownStart() {
        // Both overlays are hidden while dragging and only come back through a later tap.
        if (saveLayout.getVisibility() == View. VISIBLE) {
            saveLayout.setVisibility(View.GONE);
        }

        if (indicator.getVisibility() == View.VISIBLE) {
            indicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDragPhotoExit() {
        exitFlag = true;
        // The exit uses no enter animation and a fade-out for the closing viewer.
        this.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }
    // DragViewCallBack Implement @}

    @Override
    public void onClick(View v) {
        if (v == saveIv || v == saveTv) {
            LogEx.d(TAG, "onClick saveBtn ");
            // The bounds check guards against a null list or a position outside it.
            if (urls != null && curViewPos > -1 && curViewPos < urls.size()) {
                savaImageLogical(urls.get(curViewPos));
            }
        }
    }

    private void savaImageLogical(String url) {
        if (url == null) {
            return;
        }
        // Only URLs starting with "http" are downloaded; any other URL just shows the saved notice
        // without copying anything.
        if (!url.startsWith("http")) {
            Toast.makeText(this, getString(R.string.runtime_gallery_res_saved_notice), Toast.LENGTH_LONG).show();
            return;
        }
        saveImageFromGlide(url);
    }

    private void saveImageFromGlide(String url) {
        // Each click starts a new task; execute() runs tasks one at a time on a shared background
        // thread.
        new MyAsyncTask(url).execute();
    }

    class MyAsyncTask extends AsyncTask {
        String imageUri;

        public MyAsyncTask(String imageUri) {
            this.imageUri = imageUri;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Takes the text after the last '/', without any query string, and drops its
            // extension. For a URL ending in "/photo.jpeg" the name is "photo".
            String path = imageUri.split("\\?")[0];
            // The query string is removed first, so ".../b.png?x=1" gives "b.png" and then "b";
            // because dot must be above 0, a name such as ".cfg" keeps its leading dot.
            String fileName = path.substring(path.lastIndexOf("/")+1);
            int dot = fileName.lastIndexOf('.');
            if (dot > 0) {
                fileName = fileName.substring(0, dot);
            }

            // Uses the context held by Runtime, not this activity, for the Glide request.
            Context mContext = Runtime.getInstance().getContext();
            try {
                // downloadOnly at original size fetches the source file into Glide's cache;
                // future.get() blocks this background thread until it finishes, or throws
                // ExecutionException if it fails.
                FutureTarget<File> future = Glide.with(mContext)
                        .load(imageUri)
                        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                File cacheFile = future.get();
                // The extension is always ".jpg", whatever the source format, so "b.png" is saved
                // as "b.jpg".
                String targetPath = DataUtil.getImagePath(Utils.getSDAbsPath()) + fileName +".jpg";
                File df = new File(targetPath);

                // If a file with that name already exists, nothing is copied and the same notice
                // is shown, so two URLs ending in the same file name share one saved file.
                if (df.exists() == true) {
                    // Toasts must be shown on the UI thread, not from doInBackground.
                    runOnUiThread(() -> {
                        Toast.makeText(ImagePagerActivity.this,
                                getString(R.string.runtime_gallery_res_saved_notice), Toast.LENGTH_LONG).show();
                    });
                    return null;
                } else {
                    Utils.copyFile(cacheFile.getAbsolutePath(), targetPath);
                }

                // Existence is checked again after copying so the gallery is refreshed and the
                // notice shown only if the copy produced a file.
                File newFile = new File(targetPath);
                if (newFile.exists()) {
                    // refresh the photo albulm galery of android @{
                    Utils.refreshOnefileInGallery(ImagePagerActivity.this, targetPath);
                    // refresh the photo albulm  galery of android @}

                    // popup the tips "image has been copied to "
                    runOnUiThread(() -> {
                        Toast.makeText(ImagePagerActivity.this,
                                getString(R.string.runtime_gallery_res_saved_notice), Toast.LENGTH_LONG).show();
                    });

                    LogEx.d(TAG, "copy ok the new file path ==== "+newFile.getAbsolutePath());

                } else {
                    LogEx.d(TAG, "copy error !!!");
                }

            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * FragmentStatePagerAdapter drops off-screen fragments and keeps their saved state, which
     * keeps memory use bounded for long lists.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        public ArrayList<String> fileList;

        ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList) {
            super(fm);
            this.fileList = fileList;
        }

        @Override
        public int getCount() {
            return fileList == null ? 0 : fileList.size();
        }

        @Override
        public Fragment getItem(int position) {
            String url = fileList.get(position);
            ImageDragDetailFragmentEx imageDetailFragment = ImageDragDetailFragmentEx.newInstance(url, true, null);
            // Each new page gets this activity as its drag callback, so tap and drag events reach
            // the overlay handlers above.
            imageDetailFragment.setDragViewCallBack(ImagePagerActivity.this);

            return imageDetailFragment;
        }
    }

}
